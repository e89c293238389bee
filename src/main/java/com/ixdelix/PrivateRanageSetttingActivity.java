/*
 * Lets the user pick one of four visibility ranges for the friend circle or the square, with the
 * choice held in type as 0 to 3. setupViews reads the starting type and mode from the intent,
 * routes the four rows to onClick and draws the initial state. Each row tap sets type and calls
 * setValue, which redraws all four check icons so the chosen row alone is checked. Saving posts a
 * PrivacySettingEventt with type and mode and closes, while back closes without posting.
 */
package com.ixdelix;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixdelix.event.PrivacySettingEventt;

import org.greenrobot.eventbus.EventBus;

public class PrivateRanageSetttingActivity extends IndexActivity {

    private ImageView iv_one;
    private ImageView iv_two;
    private ImageView iv_three;
    private ImageView iv_four;

    /**
     * Selected option index: values 0 to 3 match rows rl_one to rl_four, and it defaults to 0 when
     * the extra is missing.
     */
    private int type;
    /**
     * Here it only picks the title text and is passed on in the save event.
     */
    boolean isFriendCircle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.private_ranage_setting_view);
    }

    @Override
    public void setupViews() {
        isFriendCircle=getIntent().getBooleanExtra("isFriendCircle",false);
        type=getIntent().getIntExtra("type",0);
        if (isFriendCircle){
            setRightButtonTextTitle(R.drawable.black_back_icon, "保存","允许查看朋友圈范围");
        }else {
            setRightButtonTextTitle(R.drawable.black_back_icon, "保存","允许查看广场范围");
        }
        iv_one = (ImageView) findViewById(R.id.iv_one);
        iv_two = (ImageView) findViewById(R.id.iv_two);
        iv_three = (ImageView) findViewById(R.id.iv_three);
        iv_four = (ImageView) findViewById(R.id.iv_four);
        // The activity itself listens, so these rows are handled by the switch in onClick.
        findViewById(R.id.rl_one).setOnClickListener(this);
        findViewById(R.id.rl_two).setOnClickListener(this);
        findViewById(R.id.rl_three).setOnClickListener(this);
        findViewById(R.id.rl_four).setOnClickListener(this);
        // Draws the incoming selection before any tap, so the screen opens showing the stored
        // choice.
        setValue();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The keyboard is hidden on every click, before the click is handled.
        hideKeyboard();
        switch (v.getId()) {
            case R.id.rl_one:
                type=0;
                setValue();
                break;
            case R.id.rl_two:
                type=1;
                setValue();
                break;
            case R.id.rl_three:
                type=2;
                setValue();
                break;
            case R.id.rl_four:
                type=3;
                setValue();
                break;
            // Leaving this way posts nothing, so a changed selection is discarded.
            case R.id.leftlayout:
                finish();
                break;
            case R.id.rightlayout:
                // Receivers get only the final type and the mode flag, not which rows were tapped
                // along the way.
                EventBus.getDefault().post(new PrivacySettingEventt(type,isFriendCircle));
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 选择
     */
    private void setValue() {
        // Each case sets all four icons, not just the changed ones, so the previous check is
        // cleared; e.g. type 2 checks iv_three and unchecks the other three. A value outside 0 to
        // 3 falls to default and leaves the icons unchanged.
        switch (type) {
            case 0:
                iv_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_gender_check));
                iv_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_gender_un_check));
                iv_three.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_gender_un_check));
                iv_four.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_gender_un_check));
                break;
            case 1:
                iv_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_gender_un_check));
                iv_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_gender_check));
                iv_three.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_gender_un_check));
                iv_four.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_gender_un_check));
                break;
            case 2:
                iv_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_gender_un_check));
                iv_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_gender_un_check));
                iv_three.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_gender_check));
                iv_four.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_gender_un_check));
                break;
            case 3:
                iv_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_gender_un_check));
                iv_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_gender_un_check));
                iv_three.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_gender_un_check));
                iv_four.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_gender_check));
                break;
            default:
                break;
        }
    }


}
