/*
 * Settings screen with three checkboxes that share one change listener, which branches on the
 * checkbox id. setupViews fills the title bar with the back icon, the new-message string and a
 * themed background, then finds the checkboxes and registers the listener on each. onClick
 * finishes the activity from the title's left area.
 */
package com.ixdelix;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * 新消息通知
 */
public class MsgTipActivity extends IndexActivity implements CompoundButton.OnCheckedChangeListener{

    /**
     * Found in setupViews; onCheckedChanged tells them apart by view id.
     */
    private CheckBox mVoiceCheckBox,mShakeCheckBox,mMovingCheckBox;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_tip_view);
    }

    @Override
    public void setupViews() {
        setTitleContent(R.drawable.back_btn, 0, mContext.getResources().getString(R.string.new_msg_hint));
        mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
        mVoiceCheckBox = (CheckBox)findViewById(R.id.voice_checkBox);
        mShakeCheckBox = (CheckBox)findViewById(R.id.shake_checkBox);
        mMovingCheckBox = (CheckBox)findViewById(R.id.moving_checkBox);
        mVoiceCheckBox.setOnCheckedChangeListener(this);
        mShakeCheckBox.setOnCheckedChangeListener(this);
        mMovingCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            case R.id.voice_checkBox:

                break;
            case R.id.shake_checkBox:

                break;
            case R.id.moving_checkBox:

                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideKeyboard();
        switch (v.getId()){
            case R.id.leftlayout:
                finish();
                break;
        }
    }
}
