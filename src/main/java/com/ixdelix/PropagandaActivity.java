/*
 * Shows a two-page promotional screen in a ViewPager, with two tab rows whose icons follow the
 * selected page. setupViews builds the title bar, wires up the tab rows and attaches a
 * FragmentPropagandaAdpater. Tapping a tab sets the pager item, and each page change calls setView
 * to swap the icons. The title-bar fields and helpers are declared here, and setTitleContent must
 * run before any of those fields are used.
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
import com.ixdelix.adapter.FragmentPropagandaAdpater;

/**
 *自定义宣传页
 */
public class PropagandaActivity extends BaseFragmentActivity implements View.OnClickListener{


    /**
     * Title bar views, filled in by setTitleContent. They stay null until setTitleLayout runs from
     * setupViews.
     */
    protected RelativeLayout mTitleLayout;
    protected ImageView mLeftBtn,mRightBtn;
    protected TextView titileTextView,right_text;
    protected RelativeLayout mLeftLayout,mRightLayout;
    protected TextView mRightTextBtn;

    ViewPager mviewpager;
    private FragmentPropagandaAdpater madpater;
    ImageView image1,image2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_propaganda);
        // Called directly here, so the pager and tab views exist before any click reaches onClick.
        setupViews();
    }

    @Override
    public void onClick(View view) {
        hideKeyboard();
        switch (view.getId()) {
            case R.id.leftlayout:
                finish();
                break;
            case R.id.layout_1:
                mviewpager.setCurrentItem(0);
                break;
            case R.id.layout_2:
                mviewpager.setCurrentItem(1);
                break;
        }
    }

    public void setupViews() {
        setTitleLayout("自定义宣传页");
        mviewpager = (ViewPager) findViewById(R.id.mviewpager);
        image1 = (ImageView) findViewById(R.id.image1);
        image2 = (ImageView) findViewById(R.id.image2);
        findViewById(R.id.layout_1).setOnClickListener(this);
        findViewById(R.id.layout_2).setOnClickListener(this);

        madpater=new FragmentPropagandaAdpater(getSupportFragmentManager());
        // Keeps pages up to two away from the current one alive, so pages are not rebuilt when
        // switching tabs.
        mviewpager.setOffscreenPageLimit(2);
        mviewpager.setAdapter(madpater);
        // Item 0 is set before the listener is added, so setView does not run for it and the icons
        // start as the layout defines them.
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
      * Marks the tab for the page index as checked and the other tab as unchecked. Indexes other
      * than 0 and 1 leave the icons unchanged.
      */
     private void setView(int index){
         switch (index){
             case 0:
                 image1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_blue_icon));
                 image2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
                 break;
             case 1:
                 image1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
                 image2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_blue_icon));
                 break;
         }

     }

    /**
     * Uses the black back icon with no right icon, then overrides the f1f1f1 background set by
     * setTitleContent with white. The call order therefore decides the final color.
     */
    protected void setTitleLayout(String title) {
        setTitleContent(R.drawable.black_back_icon, 0, title);
        mLeftLayout.setOnClickListener(this);
        mTitleLayout.setBackgroundColor(Color.parseColor("#ffffff"));
    }
    /**
     * Looks up the title views and makes both side layouts send clicks to onClick. It sets the
     * left icon, right icon and title only when given a nonzero id or non-empty text, and
     * otherwise keeps the layout defaults.
     */
    protected void setTitleContent(int leftId, int rightId, String title) {
        mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        mLeftBtn = (ImageView) findViewById(R.id.left_btn);
        mRightBtn = (ImageView) findViewById(R.id.right_btn);
        titileTextView = (TextView) findViewById(R.id.title);
        mLeftLayout = (RelativeLayout) findViewById(R.id.leftlayout);
        mLeftLayout.setOnClickListener(this);
        mRightLayout = (RelativeLayout) findViewById(R.id.rightlayout);
        mRightLayout.setOnClickListener(this);

        if (leftId != 0) {
            mLeftBtn.setImageResource(leftId);

        }
        if (rightId != 0) {
            mRightBtn.setImageResource(rightId);
        }
        if (!TextUtils.isEmpty(title)) {
            titileTextView.setText(title);
        }
        mTitleLayout.setBackgroundColor(Color.parseColor("#f1f1f1"));
    }

}
