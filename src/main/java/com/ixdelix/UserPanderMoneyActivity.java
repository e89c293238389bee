/*
 * Lets a logged-in user submit an account (phone) and an amount against the shop whose id arrives
 * in the "shop_id" extra, posting them to the consumption endpoint. A text watcher on the amount
 * field keeps mIsInputValidCode in step with the amount. When that flag is set, the code row is
 * visible, commitData demands a typed code, and the code is added to the request. The code button
 * checks the phone number, sends a code request and starts a 60-second countdown on itself, driven
 * by the Handler. onDestroy cancels any countdown that is still pending.
 */
package com.ixdelix;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.AppState;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class UserPanderMoneyActivity extends IndexActivity {

    private EditText mPhoneEditText;
    private EditText mMoneyEditText;
    private Button mCommitBtn;
    private Button mGetValicCodeBtn;
    private TextView mCodeTextView;
    /**
     * Read from the "shop_id" extra, which defaults to 0 when absent; commitData treats 0 as "shop
     * does not exist" and sends nothing.
     */
    private int mShopId;
    private String mInputAccount;
    /**
     * Kept as the raw field text and sent unparsed as the "gold" parameter.
     */
    private String mInputGold;
    private String mInputValidCode;
    /**
     * Written only by the amount watcher. It decides whether commitData requires a code and
     * whether the "code" parameter is sent, so it must match the visibility of the code row.
     */
    private boolean mIsInputValidCode;
    private RelativeLayout mValidCodeRelative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_pander_money);

    }

    @Override
    protected void onDestroy() {
        // Drops queued countdown ticks so the handler does not touch the button after the activity
        // is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void setupViews() {
        setTitleLayout("扣熊猫币");

        mShopId = getIntent().getIntExtra("shop_id", 0);
        mPhoneEditText = (EditText) findViewById(R.id.phone);
        mMoneyEditText = (EditText) findViewById(R.id.pander_money);
        mMoneyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                // BigDecimal compares the decimal value exactly: "100" and "100.00" compare equal
                // and keep the row hidden, while "100.5" is greater and shows it.
                if (!TextUtils.isEmpty(str)) {
                    // Amounts above 100 require a verification code
                    if (new BigDecimal(str).compareTo(BigDecimal.valueOf(100)) > 0) {
                        mValidCodeRelative.setVisibility(View.VISIBLE);
                        mIsInputValidCode = true;
                    } else {
                        mValidCodeRelative.setVisibility(View.GONE);
                        mIsInputValidCode = false;
                    }
                }else{
                    // Clearing the field hides the row and drops the code requirement, just as an
                    // amount of 100 or less does.
                    mValidCodeRelative.setVisibility(View.GONE);
                    mIsInputValidCode = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The text the user types here is what commitData sends as "code".
        mCodeTextView = (TextView) findViewById(R.id.verification_code);

        mCommitBtn = (Button) findViewById(R.id.commit_btn);
        mCommitBtn.setOnClickListener(this);

        mGetValicCodeBtn = (Button) findViewById(R.id.verification_code_btn);
        mGetValicCodeBtn.setOnClickListener(this);

        // Assigned after the watcher is registered; the watcher only reads it on later edits, once
        // this assignment has run.
        mValidCodeRelative = (RelativeLayout) findViewById(R.id.valid_code_relative);
    }

    /**
     * Checks, in order, login, shop id, account, amount, and a code when one is required. The
     * first failure shows a toast and returns before any request. On success it posts uid, id,
     * phone, gold and optionally code, then closes the screen.
     */
    private void commitData() {
        String uid = Common.getUid(mContext);
        if (TextUtils.isEmpty(uid)) {
            new XZToast(mContext, "请登录");
            return;
        }
        if (mShopId == 0) {
            new XZToast(mContext, "店铺不存在");
            return;
        }
        mInputAccount = mPhoneEditText.getText().toString();
        if (TextUtils.isEmpty(mInputAccount)) {
            new XZToast(mContext, mContext.getResources().getString(R.string.please_input_account));
            return;
        }

        mInputGold = mMoneyEditText.getText().toString();
        if (TextUtils.isEmpty(mInputGold)) {
            new XZToast(mContext, "请输入熊猫币");
            return;
        }

        // This overwrites mInputValidCode with the typed value, so any value getValidCode stored
        // is replaced whenever a code is required.
        if(mIsInputValidCode){
            mInputValidCode = mCodeTextView.getText().toString();
            if(TextUtils.isEmpty(mInputValidCode)){
                new XZToast(mContext, "请获取验证码");
                return;
            }
        }

        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("id", String.valueOf(mShopId));
        params.put("phone", mInputAccount);
        params.put("gold", mInputGold);
        if(mIsInputValidCode) {
            params.put("code", mInputValidCode);
        }

        // Shown here and hidden in both callbacks, so the dialog closes on error and on completion
        // alike.
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                new XZToast(mContext, error.errorMsg);
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject json) {
                hideProgressDialog();
                // An unsuccessful completion returns here without a toast from this screen.
                if (!isSuccess) {
                    return;
                }
                AppState appState = json.getObject("state", AppState.class);
                if (appState == null) {
                    new XZToast(mContext, "提交数据失败");
                    return;
                }
                // Result mapping: code 0 shows success and finishes; a non-zero code with errorMsg
                // shows the server text; a non-zero code without a message shows the generic
                // failure text.
                if (appState.code != 0 && !TextUtils.isEmpty(appState.errorMsg)) {
                    new XZToast(mContext, appState.errorMsg);
                } else {
                    if (appState.code == 0) {
                        new XZToast(mContext, "提交数据成功");
                        finish();
                    } else {
                        new XZToast(mContext, "提交数据失败");
                    }
                }
            }
        }, "https://www.shop-api.example/index.php" + GlobalInterface.USERCONSUMPTIONGOLD, params);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.leftlayout) {
            finish();
        } else if (id == R.id.commit_btn) {
            commitData();
        } else if (id == R.id.verification_code_btn) {
            // The account is read again here because the code can be requested before commitData
            // ever runs; it must be non-empty and pass isMobileNum.
            mInputAccount = mPhoneEditText.getText().toString();
            if (TextUtils.isEmpty(mInputAccount)) {
                new XZToast(mContext, mContext.getResources().getString(R.string.please_input_account));
                return;
            }

            if (!FeatureFunction.isMobileNum(mInputAccount)) {
                Toast.makeText(mContext, R.string.input_username_error, Toast.LENGTH_SHORT).show();
                return;
            }

            // The countdown starts before the code request is sent and runs whatever the request's
            // outcome, so the button stays disabled for the full period.
            runTime();
            getValidCode();
        }
    }

    /**
     * Disables the button and schedules the first tick one second later; the handler then drives
     * every later tick.
     */
    public void runTime() {
        mGetValicCodeBtn.setEnabled(false);
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * Countdown trace: the tick at 1 s shows 60 and count becomes 59; the tick at k s shows 61−k.
     * At 60 s it shows 1, count reaches 0 and the else branch at once replaces the label with the
     * resend text and re-enables the button.
     */
    private Handler handler = new Handler() {
        // Lives as long as the handler, across presses, and is reset only when a countdown ends.
        private int count = 60;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mGetValicCodeBtn.setPadding(5, 0, 5, 0);
            mGetValicCodeBtn.setText(getString(R.string.time_format, count));
            mGetValicCodeBtn.setBackgroundResource(R.drawable.give_btn);
            count--;
            if (count > 0) {
                handler.sendEmptyMessageDelayed(1, 1000);
            } else {
                // Restores 60 so that the next press counts down from the start again.
                count = 60;
                mGetValicCodeBtn.setEnabled(true);
                mGetValicCodeBtn.setPadding(5, 0, 5, 0);
                mGetValicCodeBtn.setText("重新发送验证码");
                mGetValicCodeBtn.setBackgroundResource(R.drawable.login_btn);
            }
        }

    };

    /**
     * Posts the phone with type "4". On success it stores data.code in mInputValidCode, which
     * commitData replaces with the typed value when a code is required.
     */
    private void getValidCode() {
        Map<String, String> params = new HashMap<>();
        params.put("phone", mInputAccount);
        params.put("type", "4");

        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                new XZToast(mContext, error.errorMsg);
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject json) {
                hideProgressDialog();
                if (!isSuccess) {
                    return;
                }

                JSONObject dataJson = json.getJSONObject("data");
                mInputValidCode = dataJson.getString("code");
            }
        }, "https://www.shop-api.example/index.php" + GlobalInterface.GETCODE, params);
    }
}
