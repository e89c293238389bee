/*
 * Gives fragments a shared title bar built from their inflated view. The setup methods look up the
 * title views by fixed ids and register this fragment as click listener on the left and right
 * areas. They apply an icon, text or background only when one is given. Because they call
 * getView(), they can run only once the fragment's view exists. setTitleBg and setTitleText do
 * nothing until a setup method has filled the fields.
 */
package com.ixdelix;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynora.framework.BaseFragment;

public class ParentFragment extends BaseFragment {

    protected RelativeLayout mLeftLayout;

    protected RelativeLayout mRightLayout;

    protected ImageView mLeftBtn;

    protected ImageView mRightBtn;

    protected RelativeLayout mTitleLayout;

    protected TextView titileTextView;

    protected TextView mRightTextBtn;


    /**
     * A drawable id of 0 or an empty title keeps whatever the layout already shows.
     */
    protected void setTitleContent(int leftDrawable, int rightDrawable, String title) {
        mTitleLayout = (RelativeLayout) getView().findViewById(R.id.title_layout);
        mLeftBtn = (ImageView) getView().findViewById(R.id.left_btn);
        mRightBtn = (ImageView) getView().findViewById(R.id.right_btn);
        titileTextView = (TextView) getView().findViewById(R.id.title);
        mLeftLayout = (RelativeLayout) getView().findViewById(R.id.leftlayout);
        mLeftLayout.setOnClickListener(this);
        mRightLayout = (RelativeLayout) getView().findViewById(R.id.rightlayout);
        mRightLayout.setOnClickListener(this);
        if (leftDrawable != 0)
            mLeftBtn.setImageResource(leftDrawable);
        if (rightDrawable != 0)
            mRightBtn.setImageResource(rightDrawable);
        if (!TextUtils.isEmpty(title))
            titileTextView.setText(title);
    }

    /**
     * The text button becomes visible only for non-empty rightText; otherwise its visibility is
     * left as the layout sets it. mRightBtn is not looked up here and stays as it was.
     */
    protected void setRightTextTitleContent(int leftDrawable, String rightText, String title) {
        mTitleLayout = (RelativeLayout) getView().findViewById(R.id.title_layout);
        mLeftBtn = (ImageView) getView().findViewById(R.id.left_btn);
        mRightTextBtn = (TextView) getView().findViewById(R.id.right_text_btn);
        titileTextView = (TextView) getView().findViewById(R.id.title);
        mLeftLayout = (RelativeLayout) getView().findViewById(R.id.leftlayout);
        mLeftLayout.setOnClickListener(this);
        mRightLayout = (RelativeLayout) getView().findViewById(R.id.rightlayout);
        mRightLayout.setOnClickListener(this);
        if (leftDrawable != 0)
            mLeftBtn.setImageResource(leftDrawable);
        if (!TextUtils.isEmpty(rightText)) {
            mRightTextBtn.setText(rightText);
            mRightTextBtn.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(title))
            titileTextView.setText(title);
    }

    protected void setTitleBg(int bgDrawable) {
        if (mTitleLayout != null)
            mTitleLayout.setBackgroundResource(bgDrawable);
    }

    protected void setTitleText(String title) {
        if (titileTextView != null && !TextUtils.isEmpty(title)) {
            titileTextView.setText(title);
        }

    }

    /**
     * 设置标题相关
     *
     * @param leftDrawable 左边的图片资源id
     * @param title        标题名
     * @param bg           背景颜色
     */
    protected void setTitleLayout(int leftDrawable, String title, int bg) {
        // Titles set through this form get a colour background. The four-argument form below uses
        // a drawable resource and also makes the right icon itself clickable.
        setTitleContent(leftDrawable, 0, title);
        mLeftLayout.setOnClickListener(this);
        mTitleLayout.setBackgroundColor(bg);
    }

    // 设置标题相关
    protected void setTitleLayout(int leftDrawable, String title, int rightDrawable, int bgDrawable) {
        setTitleContent(leftDrawable, rightDrawable, title);
        mLeftLayout.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        mTitleLayout.setBackgroundResource(bgDrawable);
    }

}
