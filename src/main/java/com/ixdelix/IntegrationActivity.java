/*
 * Lets the user set a points rule on a member benefit: a spend amount, the points it returns and
 * an optional description. setupViews reads the benefit and shop id from the launching intent and
 * binds the form. The submit button calls commitData, which validates the input, packs both
 * numbers into one rule string and posts it. On a success code it broadcasts a refresh action and
 * closes; otherwise it shows the server's message or a generic failure.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.Integration;
import com.ixdelix.entity.VipBenfis;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.HashMap;
import java.util.Map;

public class IntegrationActivity extends IndexActivity {

    private VipBenfis mVipBenfis;
    private EditText mProportionET;
    private EditText mDescET;
    private EditText mProportionEnd;
    private Button mCommitBtn;
    private int mShopId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.integration);
    }

    @Override
    public void setupViews() {
        setTitleLayout("店内积分");
        mVipBenfis = (VipBenfis) getIntent().getSerializableExtra("entity");
        // The key read here is "shopid". The value is 0 when the extra is absent, and commitData
        // rejects that.
        mShopId = getIntent().getIntExtra("shopid", 0);

        mProportionET = (EditText) findViewById(R.id.proportion);
        mDescET = (EditText) findViewById(R.id.desc);
        mProportionEnd = (EditText) findViewById(R.id.proportion_end);
        mCommitBtn = (Button) findViewById(R.id.commint_btn);
        mCommitBtn.setOnClickListener(this);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own toast: user,
     * shop, benefit, amount, then points. The inputs are checked only for emptiness, not for being
     * numeric.
     */
    private void commitData() {
        String uid = Common.getUid(mContext);
        if (TextUtils.isEmpty(uid)) {
            new XZToast(mContext, "用户不存在");
            return;
        }
        if (mShopId == 0) {
            new XZToast(mContext, "该店铺不存在");
            return;
        }
        if (mVipBenfis == null || mVipBenfis.id == 0) {
            new XZToast(mContext, "该福利不存在");
            return;
        }
        String proportion = mProportionET.getText().toString();
        String end = mProportionEnd.getText().toString();
        if (TextUtils.isEmpty(proportion)) {
            new XZToast(mContext, "请输入消费金额");
            return;
        }
        if (TextUtils.isEmpty(end)) {
            new XZToast(mContext, "请输入所返积分");
            return;
        }

        String desc = mDescET.getText().toString();

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("id", mShopId + "");
        params.put("w_id", mVipBenfis.id + "");

        Integration integration = new Integration();
        // For example, an amount of "100" and points of "5" give "100:5".
        integration.proportion = proportion + ":" + end;
        // A blank description leaves desc unset on the rule.
        if (!TextUtils.isEmpty(desc)) {
            integration.desc = desc;
        }
        // The rule goes out as the Integration object serialized to a JSON string by fastjson.
        params.put("rule", JSON.toJSONString(integration));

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
                if (!isSuccess) {
                    return;
                }
                // A null state shows a generic failure. A non-zero code with a message shows that
                // message. Code 0 broadcasts the benefits action and closes the screen. A non-zero
                // code with an empty message falls through to the generic failure.
                AppState state = json.getObject("state", AppState.class);
                if (state == null) {
                    new XZToast(mContext, "提交数据失败");
                } else {
                    if (state.code != 0 && !TextUtils.isEmpty(state.errorMsg)) {
                        new XZToast(mContext, state.errorMsg);
                    } else {
                        if (state.code == 0) {
                            new XZToast(mContext, "提交数据成功");
                            Intent intent = new Intent("com.xizuelife.intent.action.action_vipbenefits");
                            sendBroadcast(intent);
                            finish();
                        } else {
                            new XZToast(mContext, "提交数据失败");
                        }
                    }
                }
            }
        }, "https://www.shop.example/index.php" + GlobalInterface.ADDMEMBERWELFARE, params);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.leftlayout:
                finish();
                break;
            case R.id.commint_btn:
                commitData();
                break;

            default:
                break;
        }
    }
}
