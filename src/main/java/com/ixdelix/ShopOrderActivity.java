/*
 * Hosts three order pages in a ViewPager with a tab row above it. A tap on a tab layout moves the
 * pager to that page, and the page-change listener then shows the matching underline view and
 * hides the other two. setTitleContent finds the title bar's views and attaches click handling,
 * and setTitleLayout then sets the back icon, the title text and a white background.
 */
package com.ixdelix;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelix.activity.BaseFragmentActivity;
import com.ixdelix.adapter.FragmentShopOrderAdpater;

//商家订单

public class ShopOrderActivity extends BaseFragmentActivity implements View.OnClickListener {


    ViewPager mviewpager;

    TextView text1;
    TextView text2;
    TextView text3;
    View view1;
    View view2;
    View view3;


    private FragmentShopOrderAdpater madpater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_order);
        // setupViews runs after setContentView because each findViewById in it needs the inflated
        // layout.
        setupViews();

    }

    @Override
    public void onClick(View v) {
        // hideKeyboard runs on every click, including taps on the right title layout, which has no
        // case below.
        hideKeyboard();
        switch (v.getId()) {
            case R.id.leftlayout:
                finish();
                break;
            case R.id.layout_1:
                // setCurrentItem changes the page and fires onPageSelected, so the listener
                // updates the underline, not this handler.
                mviewpager.setCurrentItem(0);
                break;
            case R.id.layout_2:
                mviewpager.setCurrentItem(1);
                break;
            case R.id.layout_3:
                mviewpager.setCurrentItem(2);
                break;
        }

    }

    public void setupViews() {
        setTitleLayout("我的订单");
        mviewpager = findViewById(R.id.mviewpager);
        text1 = findViewById(R.id.text1);
        view1 = findViewById(R.id.view1);
        text2 = findViewById(R.id.text2);
        view2 = findViewById(R.id.view2);
        text3 = findViewById(R.id.text3);
        view3 = findViewById(R.id.view3);
        findViewById(R.id.layout_1).setOnClickListener(this);
        findViewById(R.id.layout_2).setOnClickListener(this);
        findViewById(R.id.layout_3).setOnClickListener(this);


        madpater = new FragmentShopOrderAdpater(getSupportFragmentManager());
        // A limit of 3 keeps up to three pages on each side of the current one attached, so moving
        // among the tabs' pages 0 to 2 does not rebuild them.
        mviewpager.setOffscreenPageLimit(3);
        mviewpager.setAdapter(madpater);
        // Runs before the listener is added, so setView is not called for the first page and the
        // initial underline state comes from the layout.
        mviewpager.setCurrentItem(0);
        mviewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setView(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * A position outside 0 to 2 leaves all three underline views unchanged.
     */
    private void setView(int position) {
        switch (position) {
            case 0:
                view1.setVisibility(View.VISIBLE);
                view2.setVisibility(View.INVISIBLE);
                view3.setVisibility(View.INVISIBLE);
                break;
            case 1:
                view1.setVisibility(View.INVISIBLE);
                view2.setVisibility(View.VISIBLE);
                view3.setVisibility(View.INVISIBLE);
                break;
            case 2:
                view1.setVisibility(View.INVISIBLE);
                view2.setVisibility(View.INVISIBLE);
                view3.setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * Return the tab label views found in setupViews; each returns null before setupViews runs.
     */
    public TextView getText1() {
        return text1;
    }

    public TextView getText2() {
        return text2;
    }

    public TextView getText3() {
        return text3;
    }

    /****************************************************************************/
    /*                                        公共代码区                                      */
    /****************************************************************************/
    /**
     * 标题栏左按钮
     */
    protected ImageView mLeftBtn;

    /**
     * 标题栏右按钮
     */
    protected ImageView mRightBtn;

    /**
     * 标题栏
     */
    protected TextView titileTextView;

    /**
     * 标题栏右侧文字
     */
    protected TextView mRightTextBtn;

    protected TextView right_text;

    /**
     * 标题栏区域
     */
    protected RelativeLayout mTitleLayout;

    /**
     * 标题栏左键
     */
    protected RelativeLayout mLeftLayout;

    /**
     * 标题右键
     */
    protected RelativeLayout mRightLayout;


    /**
     * 设置title
     */
    protected void setTitleLayout(String title) {
        // Passing 0 as the right icon leaves right_btn's image untouched. The white background set
        // afterwards overrides the #f1f1f1 that setTitleContent applies last, so this order
        // matters.
        setTitleContent(R.drawable.black_back_icon, 0, title);
        // setTitleContent has already registered this listener, so this call repeats it.
        mLeftLayout.setOnClickListener(this);
        mTitleLayout.setBackgroundColor(Color.parseColor("#ffffff"));
    }


    protected void setTitleContent(int lid, int rid, String content) {

        // Each call redoes the lookups and listeners; both the left and the right layout send taps
        // to onClick.
        mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);

        mLeftBtn = (ImageView) findViewById(R.id.left_btn);

        mRightBtn = (ImageView) findViewById(R.id.right_btn);

        titileTextView = (TextView) findViewById(R.id.title);

        mLeftLayout = (RelativeLayout) findViewById(R.id.leftlayout);
        mLeftLayout.setOnClickListener(this);

        mRightLayout = (RelativeLayout) findViewById(R.id.rightlayout);
        mRightLayout.setOnClickListener(this);


        // An id of 0 leaves the image unchanged, and an empty or null title leaves the text
        // unchanged.
        if (lid != 0) {
            mLeftBtn.setImageResource(lid);
        }
        if (rid != 0) {
            mRightBtn.setImageResource(rid);
        }

        if (!TextUtils.isEmpty(content)) {
            titileTextView.setText(content);
        }
        mTitleLayout.setBackgroundColor(Color.parseColor("#f1f1f1"));
    }

}
