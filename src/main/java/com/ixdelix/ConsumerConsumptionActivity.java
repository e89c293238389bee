/*
 * Lets the logged-in user enter a phone or card number, an amount and an optional gold amount,
 * then either query or submit a consumption for the shop id given in the Intent. Both buttons call
 * commitData, which validates the input, builds the parameter map and posts it to the
 * USERCONSUMPTION endpoint. The type value, 1 from look_btn and 2 from commit_btn, decides whether
 * the reply fills the two amount TextViews or is read as a success or failure state.
 */
package com.ixdelix;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.AppState;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.HashMap;
import java.util.Map;

public class ConsumerConsumptionActivity extends IndexActivity {

    private TextView mMoneyTv, mPMoneyTv;
    private EditText mPhoneEt, mBlanceEt,mGoldMoneyET;
    private Button mCommitBt, mLookBtn;

    /**
     * Defaults to 0 when the extra is missing, and commitData refuses to send while it is 0.
     */
    private int mShopId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consumer_consumption);
    }

    @Override
    public void setupViews() {
        setTitleLayout("消费记录");

        mShopId = getIntent().getIntExtra("shop_id", 0);

        mPhoneEt = (EditText) findViewById(R.id.phone);
        mBlanceEt = (EditText) findViewById(R.id.balance_money);
        mGoldMoneyET = (EditText) findViewById(R.id.pander_money);

        mMoneyTv = (TextView) findViewById(R.id.money);
        mPMoneyTv = (TextView) findViewById(R.id.p_meony);

        mCommitBt = (Button) findViewById(R.id.commit_btn);
        mLookBtn = (Button) findViewById(R.id.look_btn);

        mCommitBt.setOnClickListener(this);
        mLookBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.commit_btn:
                commitData(2);
                break;
            case R.id.look_btn:
                commitData(1);
                break;
            case R.id.leftlayout:
                finish();
                break;
        }
    }

    /**
     * Checks run in the order phone, amount, login, shop; the first failing one shows its toast
     * and returns before any request.
     */
    private void commitData(final int type){
        String phone = mPhoneEt.getText().toString();
        String blance = mBlanceEt.getText().toString();
        String goldMoney = mGoldMoneyET.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            new XZToast(mContext, "请输入手机号或卡号");
            return;
        }
        if (TextUtils.isEmpty(blance)) {
            new XZToast(mContext, "请输入消费金额");
            return;
        }
        String uid = Common.getUid(mContext);
        if (TextUtils.isEmpty(uid)) {
            new XZToast(mContext, "请登录后在操作");
            return;
        }
        if(mShopId == 0) {
            new XZToast(mContext, "店铺不存在");
            return;
        }
        Map<String, String> commitParams = new HashMap<>();
        commitParams.put("uid", uid);
        commitParams.put("id", String.valueOf(mShopId));
        commitParams.put("phone", phone);
        commitParams.put("price", blance);
        commitParams.put("type", String.valueOf(type));
        // Gold is sent only when non-empty and not exactly "0"; text such as "00" or "0.0" is
        // still sent.
        if (!TextUtils.isEmpty(goldMoney)&&!goldMoney.equals("0")) {
            commitParams.put("gold", goldMoney);
        }
        showProgressDialog();
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                new XZToast(mContext, error.errorMsg);
            }

            @Override
            public void onComplete(boolean isSuccess, final JSONObject json) {
                hideProgressDialog();
                if (!isSuccess) {
                    return;
                }
                // For queries, gold and price are each shown only when their key is present, gold
                // as an integer and price as a double after "￥", e.g. 12.5 shows "￥12.5".
                if(type == 1) {
                    JSONObject jsonObject = json.getJSONObject("data");
                    if(jsonObject != null) {
                        if(jsonObject.containsKey("gold")) {
                            mPMoneyTv.setText(""+jsonObject.getIntValue("gold"));
                        }
                        if(jsonObject.containsKey("price")) {
                            mMoneyTv.setText("￥"+jsonObject.getDoubleValue("price"));
                        }
                    }
                } else {
                    // For submits, a non-zero code shows the server message or a fallback and
                    // keeps the screen open; code 0 shows the message or "消费成功" and closes it.
                    AppState state = new AppState(json.getString("state"));
                    if(state == null) {
                        new XZToast(mContext, "提交数据失败");
                        return;
                    }
                    String msg = state.errorMsg;
                    if(state.code != 0) {
                        msg = TextUtils.isEmpty(msg) ? "提交数据失败" : msg;
                        new XZToast(mContext, msg);
                        return;
                    }
                    msg = TextUtils.isEmpty(msg) ? "消费成功" : msg;
                    new XZToast(mContext, msg);
                    finish();
                }
            }
        }, "https://www.service.example/index.php" + GlobalInterface.USERCONSUMPTION, commitParams);
    }

}
