/*
 * Collects a group red packet's amount, packet count, remark and options from form fields, then
 * sends it after a six-digit password. Text watchers on the money, count and remark fields and the
 * click handler all write to shared fields (money, count, remark, red_type, money_type,
 * receive_limit) and recompute isSumbit and the displayed total. Submit only fills and opens the
 * password dialog. Once six digits are entered, the dialog calls sendRedBox, which builds the
 * request from those same fields. On success it returns a RedPacketEntity to the calling screen as
 * the result and finishes.
 */
package com.ixdelix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.IndexActivity;
import com.ixdelix.PayManageActivity;
import com.ixdelix.R;
import com.ixdelix.entity.RedPacketEntity;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.widget.InputFilterMinMax;
import com.ixdelix.widget.VerificationCode.VerificationCodeView;
import com.ixdelix.widget.dialog.InputPasswordDialog;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
    * <p/>
    * Description: 发团队红包
    */

public class SendTeamRedPackegeActivity extends IndexActivity {
    /**
     * Number of packets parsed from et_number; reset to 0 before parsing, so an empty field counts
     * as 0.
     */
    private int count;
    private String remark;
    /**
     * Parsed from et_money. When money_type is 1 or red_type is 1 the display treats it as a
     * per-packet amount; otherwise it is shown directly as the total.
     */
    double money = 0;
    /**
     * 0 selects the ordinary type, which needs no remark, and 1 selects the task type, which needs
     * a non-empty remark and shows the ll_gender options; defaults to 0.
     */
    private int red_type;
    private String fuid;
    /**
     * Starts at 1; flipped between 1 and 0 by tv_change_red_type, which also converts money
     * between per-packet and total.
     */
    private int money_type = 1;
    /**
     * Read from the intent with a default of 1; used as the upper bound for the et_number filter
     * and in the group size label.
     */
    private int user_count;
    /**
     * Set to 0, 2 or 1 by the three ll_gender options and sent unchanged as receive_limit; stays 0
     * if none is tapped.
     */
    private int receive_limit;
    /**
     * Filled on submit from tv_money with the "¥ " prefix removed.
     */
    String totalMoney = "";
    /**
     * True only when money > 0, count > 0 and either red_type is 0 or remark is non-empty; submit
     * does nothing while it is false.
     */
    boolean isSumbit;
    TextView tv_change_red_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_team_red_package);

    }

    @Override
    public void setupViews() {
        // Sent as targetid in the request.
        fuid = getIntent().getStringExtra("fuid");
        // Must be read before initeView, because the count filter and the group size label are
        // built from it.
        user_count = getIntent().getIntExtra("user_count", 1);
        // The right-hand title button reaches onClick as rightlayout and opens the record screen.
        setRightButtonTextTitle(R.drawable.black_back_icon, "红包记录", "发红包");
        mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        right_text.setTextColor(Color.parseColor("#FF1717"));
        right_text.setPadding(0, 0, 0, 0);
        right_text.setBackground(null);

        initeView();
        iniDialog();
    }

    private InputPasswordDialog dialog;
    private TextView contetntTextView;
    private TextView moneyTextView;
    private VerificationCodeView verificationCodeView;

    /**
     * Builds the password dialog once and keeps its content, money and code views, so the submit
     * branch can fill them before each show.
     */
    private void iniDialog() {

        InputPasswordDialog.Builder builder = new InputPasswordDialog.Builder(this);
        dialog = builder.create();

        contetntTextView = builder.getContetntTextView();
        moneyTextView = builder.getMoneyTextView();
        verificationCodeView = builder.getVerificationCodeView();

        verificationCodeView.setInputCompleteListener(new VerificationCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                String code = verificationCodeView.getInputContent();
                // Ignores partial input; nothing is sent until exactly six characters are present.
                if (TextUtils.isEmpty(code) || code.length() != 6)
                    return;
                // Dismisses before sending, then clears the code so the next dialog starts empty.
                dialog.dismiss();
                sendRedBox(code);
                verificationCodeView.clearInputContent();
            }

            @Override
            public void deleteContent() {

            }
        });

    }

    TextView tv_now_red_type, tv_money_title, tv_team_count;
    EditText et_number, et_money, et_content;
    LinearLayout ll_one, ll_two, ll_red_type;
    TextView tv_submit, tv_money;
    ImageView iv_one, iv_two;
    private LinearLayout ll_gender;
    ImageView iv_gender_one, iv_gender_two, iv_gender_three;

    private InputFilterMinMax inputFilterMinMax;

    private void initeView() {
        et_money = (EditText) findViewById(R.id.et_money);
        ll_one = (LinearLayout) findViewById(R.id.ll_one);
        iv_one = (ImageView) findViewById(R.id.iv_one);
        ll_two = (LinearLayout) findViewById(R.id.ll_two);
        iv_two = (ImageView) findViewById(R.id.iv_two);
        et_content = (EditText) findViewById(R.id.et_content);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_money_title = (TextView) findViewById(R.id.tv_money_title);
        et_number = (EditText) findViewById(R.id.et_number);
        tv_team_count = (TextView) findViewById(R.id.tv_team_count);

        iv_gender_one = (ImageView) findViewById(R.id.iv_gender_one);
        iv_gender_two = (ImageView) findViewById(R.id.iv_gender_two);
        iv_gender_three = (ImageView) findViewById(R.id.iv_gender_three);

        tv_now_red_type = (TextView) findViewById(R.id.tv_now_red_type);
        tv_change_red_type = (TextView) findViewById(R.id.tv_change_red_type);

        ll_red_type = (LinearLayout) findViewById(R.id.ll_red_type);

        // et_number gets an InputFilterMinMax built with bounds 1.0 and user_count, and et_money
        // one built with 0.0 and 200.0.
        inputFilterMinMax = new InputFilterMinMax(1.0, user_count);

        et_number.setFilters(new InputFilter[]{inputFilterMinMax});
        et_money.setFilters(new InputFilter[]{new InputFilterMinMax(0.0, 200.0)});

        ll_gender = (LinearLayout) findViewById(R.id.ll_gender);

        // Shows the group size taken from the intent.
        tv_team_count.setText("本群人数共" + user_count + "人");

        ll_one.setOnClickListener(this);
        ll_two.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        tv_change_red_type.setOnClickListener(this);
        findViewById(R.id.ll_gender_one).setOnClickListener(this);
        findViewById(R.id.ll_gender_two).setOnClickListener(this);
        findViewById(R.id.ll_gender_three).setOnClickListener(this);
        et_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String moneyStr = et_money.getText().toString();
                money = 0;
                if (TextUtils.isEmpty(moneyStr))
                    moneyStr = "0";

                // Empty input was replaced by "0" above, so clearing the field sets money to 0 and
                // greys out submit.
                money = Double.valueOf(moneyStr);
                if (money > 0 && SendTeamRedPackegeActivity.this.count > 0 && (red_type == 0 || !TextUtils.isEmpty(remark))) {
                    isSumbit = true;
                    tv_submit.setBackground(mContext.getResources().getDrawable(R.drawable.red_select));
                } else {
                    isSumbit = false;
                    tv_submit.setBackground(mContext.getResources().getDrawable(R.drawable.red_un_select));
                }
                // Per-packet case: total is money × count, e.g. 2.5 and 4 give 10 before
                // formatting by FeatureFunction.formatToNumber. In the other case money is already
                // the total.
                if (money_type == 1 || red_type==1) {
                    tv_money.setText("¥ " + FeatureFunction.formatToNumber(new BigDecimal(money).multiply(new BigDecimal(SendTeamRedPackegeActivity.this.count))));
                } else {
                    tv_money.setText("¥ " + FeatureFunction.formatToNumber(new BigDecimal(money)));
                }

            }
        });
        et_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String moneyStr = et_number.getText().toString();
                SendTeamRedPackegeActivity.this.count = 0;
                if (TextUtils.isEmpty(moneyStr))
                    moneyStr = "0";
                // Same empty-to-0 rule as the money field. The total is recomputed here too,
                // because in the per-packet case it depends on count.
                SendTeamRedPackegeActivity.this.count = Integer.valueOf(moneyStr);
                if (money > 0 && SendTeamRedPackegeActivity.this.count > 0 && (red_type == 0 || !TextUtils.isEmpty(remark))) {
                    isSumbit = true;
                    tv_submit.setBackground(mContext.getResources().getDrawable(R.drawable.red_select));
                } else {
                    isSumbit = false;
                    tv_submit.setBackground(mContext.getResources().getDrawable(R.drawable.red_un_select));
                }
                if (money_type == 1 || red_type==1) {
                    tv_money.setText("¥ " + FeatureFunction.formatToNumber(new BigDecimal(money).multiply(new BigDecimal(SendTeamRedPackegeActivity.this.count))));
                } else {
                    tv_money.setText("¥ " + FeatureFunction.formatToNumber(new BigDecimal(money)));
                }

            }

        });

        // Remark changes only affect the submit check, since the remark plays no part in the
        // amount.
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                remark = et_content.getText().toString();
                if (money > 0 && count > 0 && (red_type == 0 || !TextUtils.isEmpty(remark))) {
                    isSumbit = true;
                    tv_submit.setBackground(mContext.getResources().getDrawable(R.drawable.red_select));
                } else {
                    isSumbit = false;
                    tv_submit.setBackground(mContext.getResources().getDrawable(R.drawable.red_un_select));
                }

            }
        });

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Runs for every click before dispatching on the view id.
        hideKeyboard();
        switch (v.getId()) {
            case R.id.leftlayout:
                finish();
                break;
            case R.id.ll_one:
                red_type = 0;
                // The ordinary type hides the ll_gender options and shows the row that toggles
                // money_type.
                ll_gender.setVisibility(View.GONE);
                ll_red_type.setVisibility(View.VISIBLE);
                iv_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_blue_icon));
                iv_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
                et_content.setHint("恭喜发财，大吉大利");
                // Switching type has to re-run the check, because red_type 1 needs a non-empty
                // remark and red_type 0 does not. It also tests count, like the watchers.
                if (money > 0 && count > 0 && (red_type == 0 || !TextUtils.isEmpty(remark))) {
                    isSumbit = true;
                    tv_submit.setBackground(mContext.getResources().getDrawable(R.drawable.red_select));
                } else {
                    isSumbit = false;
                    tv_submit.setBackground(mContext.getResources().getDrawable(R.drawable.red_un_select));
                }
                break;
            case R.id.ll_two:
                red_type = 1;
                ll_gender.setVisibility(View.VISIBLE);
                ll_red_type.setVisibility(View.GONE);
                iv_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
                iv_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_blue_icon));
                et_content.setHint("任务内容");
                // The task type forces money_type back to 1 through the toggle's own click path,
                // so a total is converted to a per-packet amount, e.g. 10 over 4 packets becomes
                // 2.5.
                if (money_type == 0)
                    tv_change_red_type.performClick();
                if (money > 0 && count > 0 && (red_type == 0 || !TextUtils.isEmpty(remark))) {
                    isSumbit = true;
                    tv_submit.setBackground(mContext.getResources().getDrawable(R.drawable.red_select));
                } else {
                    isSumbit = false;
                    tv_submit.setBackground(mContext.getResources().getDrawable(R.drawable.red_un_select));
                }
                break;
            case R.id.tv_submit:
                if (isSumbit) {
                    // compareTo returns 1 only when money is greater than 200; in that case a
                    // toast is shown and the dialog stays closed.
                    if (new BigDecimal(money).compareTo(new BigDecimal(200)) == 1) {
                        new XZToast(mContext, "红包总金额不能超过200");
                        return;
                    }

                    // The dialog's content line is prefixed by the type label. An ordinary packet
                    // with an empty remark shows the default greeting instead.
                    String content = "";
                    if (red_type == 0) {
                        if (!TextUtils.isEmpty(remark)) {
                            content = "普通红包:" + remark;
                        } else {
                            content = "普通红包: 恭喜发财，大吉大利";
                        }
                    } else {
                        content = "任务红包:" + remark;
                    }
                    contetntTextView.setText(content);
                     // Taken from tv_money so the dialog shows exactly the figure on screen.
                     totalMoney = tv_money.getText().toString();
                    moneyTextView.setText(totalMoney);

                    totalMoney = totalMoney.replace("¥ ", "");
                    // Focuses the code view and raises the keyboard before showing the dialog, so
                    // digits can be typed at once.
                    showSoftInputFromWindow(verificationCodeView.getEditText());
                    dialog.show();

                }
                break;
            case R.id.ll_gender_one:
                // The three gender options map to receive_limit 0, 2 and 1 in that order and swap
                // the check icons to match.
                receive_limit = 0;
                iv_gender_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_gender_check));
                iv_gender_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_gender_un_check));
                iv_gender_three.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_gender_un_check));
                break;
            case R.id.ll_gender_two:
                receive_limit = 2;
                iv_gender_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_gender_un_check));
                iv_gender_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_gender_check));
                iv_gender_three.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_gender_un_check));
                break;
            case R.id.ll_gender_three:
                receive_limit = 1;
                iv_gender_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_gender_un_check));
                iv_gender_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_gender_un_check));
                iv_gender_three.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_gender_check));
                break;
            case R.id.rightlayout:
                startActivity(new Intent(mContext, RedPackegeRecordActivity.class));
                break;
            case R.id.tv_change_red_type:
                // Flips money_type, then converts the current amount so the total on screen stays
                // the same.
                if (money_type == 1)
                    money_type = 0;
                else money_type = 1;
                if (money_type == 1) {
                    if (count > 0) {
                        // Total to per-packet: 10 with count 4 gives 2.5. setText fires the
                        // et_money watcher, which re-parses money from the formatted text. With
                        // count 0 the amount is left unchanged and only the labels switch.
                        money = money / count;
                        et_money.setText(FeatureFunction.formatToNumber(new BigDecimal(money)));
                        tv_money.setText("¥ " + FeatureFunction.formatToNumber(new BigDecimal(money).multiply(new BigDecimal(count))));
                    }
                    tv_now_red_type.setText("当前为普通红包，");
                    tv_change_red_type.setText("改为拼手气红包");
                    tv_money_title.setText("单个金额");

                } else {
                    if (count > 0) {
                        // Per-packet to total: 2.5 with count 4 gives 10, written back into
                        // et_money and shown as the total.
                        money *= count;
                        et_money.setText(FeatureFunction.formatToNumber(new BigDecimal(money)));
                        tv_money.setText("¥ " + FeatureFunction.formatToNumber(new BigDecimal(money)));
                    }
                    tv_now_red_type.setText("当前为拼手气红包，");
                    tv_change_red_type.setText("改为普通红包");
                    tv_money_title.setText("总金额");
                }

                break;
        }
    }

    /**
     * 输入键盘顶出
     */
    public void showSoftInputFromWindow(EditText editText) {
        // Makes the field focusable, requests focus, then asks the input method service to show
        // the keyboard with no flags.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }


    /*******************************************************************************
     * 以下方法是 和界面无关的具体实现方法
     *******************************************************************************/

    ///////////////////////开始请求接口///////////////////////////


    /**
     * 发红包
     *
     * @param pwd 密码
     */
    private void sendRedBox(final String pwd) {
        // Without a stored uid no request is made; only a login toast is shown.
        String uid = Common.getUid(mContext);
        if (TextUtils.isEmpty(uid)) {
            new XZToast(mContext, "请登录");
            return;
        }
        Map<String, String> map = new HashMap<String, String>();

        map.put("uid", uid);
        map.put("token", Common.getToken(mContext));
        // Sent as a fixed value with every request.
        map.put("type", "200");
        map.put("targetid", fuid);
        map.put("red_type", red_type + "");
        // Task packets always send money_type 1, matching how the total is computed for red_type
        // 1.
        if (red_type == 1)
            map.put("money_type", "1");
        else
            map.put("money_type", money_type + "");
        // Sent as Java's double text, so 2.5 becomes "2.5" and 10 becomes "10.0".
        map.put("money", money + "");
        map.put("count", count + "");
        map.put("receive_limit", receive_limit + "");
        // An empty remark is replaced by the default greeting, both here and in the returned
        // entity.
        if (!TextUtils.isEmpty(remark))
            map.put("remark", remark);
        else
            map.put("remark", "恭喜发财，大吉大利");

        // The six digits from the verification code view.
        map.put("password", pwd);

        showProgressDialog();
        // Both callback paths hide the progress dialog first.
        getData(new CallBack<JSONObject>() {
            @Override
            public void onComplete(boolean isSuccess, JSONObject jsonObject) {
                hideProgressDialog();
                // A failed response ends here with the screen left open for another try.
                if (!isSuccess)
                    return;
                // The data field is taken as the new packet's id. If it is empty, a failure toast
                // is shown and the screen stays open.
                String redId = jsonObject.getString("data");
                if (TextUtils.isEmpty(redId)) {
                    new XZToast(mContext, "发送失败");
                    return;
                }

                // Mirrors the values that were sent, including the forced money_type 1 and the
                // default remark.
                RedPacketEntity mPacketEntity = new RedPacketEntity();

                mPacketEntity.setRedId(redId);
                mPacketEntity.setRed_type(red_type);
                if(red_type==1)
                mPacketEntity.setMoney_type(1);
                else
                mPacketEntity.setMoney_type(money_type);
                mPacketEntity.setMoney(money + "");
                mPacketEntity.setCount(count);
                mPacketEntity.setReceive_limit(receive_limit);
                if (!TextUtils.isEmpty(remark))
                mPacketEntity.setRemark(remark);
                else
                mPacketEntity.setRemark("恭喜发财，大吉大利");
                Intent intent = new Intent();
                intent.putExtra("packetEntity", mPacketEntity);
                // The caller receives the entity under the extra "packetEntity" with RESULT_OK.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(VolleyError volleyError) {
                hideProgressDialog();
                // Error code 2 opens PayManageActivity with isSet set to true; any other error
                // only hides the progress dialog.
                if(volleyError.errorCode==2){
                    startActivity(new Intent(mContext, PayManageActivity.class).putExtra("isSet", true));
                }
            }
        }, "https://www.redpacket-api.example/index.php" + GlobalInterface.SENDREDBOX, map);
    }


}
