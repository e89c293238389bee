/*
 * Shows a commission summary passed in through the intent and lets the user move the withdrawable
 * amount to balance. setupViews reads the ExpectedIncomeEnity extra into a field and fills the
 * withdrawable, total and fee text views from it. A click on the withdraw view parses the same
 * move_money string and calls incomeToBalance only when the amount is above zero. incomeToBalance
 * posts that amount with uid, token and type; on success it shows a toast, closes the screen and
 * posts an UpdateTeam event.
 */
package com.ixdelix;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.ExpectedIncomeEnity;
import com.ixdelix.event.UpdateTeam;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 配送中心佣金
 */
public class DispatchProfitActivity extends IndexActivity {

    /**
     * Filled once in setupViews and read again by onClick and incomeToBalance, so the amount
     * checked and sent is the one shown on screen.
     */
    private ExpectedIncomeEnity expectedIncomeEnity;// 预计收益
    TextView tv_withdraw_money, tv_profit, tv_charge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispatch_profit);
    }

    @Override
    public void setupViews() {
        expectedIncomeEnity = (ExpectedIncomeEnity) getIntent().getSerializableExtra("expectedIncomeEnity");
        tv_withdraw_money = (TextView) findViewById(R.id.tv_withdraw_money);
        tv_profit = (TextView) findViewById(R.id.tv_profit);
        tv_charge = (TextView) findViewById(R.id.tv_charge);
        // Without the extra, the title and the three texts keep whatever the layout defines.
        if (expectedIncomeEnity != null) {
            setTitleLayout(expectedIncomeEnity.title);
            if (!TextUtils.isEmpty(expectedIncomeEnity.getMove_money()))
                tv_withdraw_money.setText(expectedIncomeEnity.getMove_money());
            if (!TextUtils.isEmpty(expectedIncomeEnity.getSum_money())) {
                tv_profit.setText(expectedIncomeEnity.getSum_money());
            }
            // The fee is inserted as given, so a handle_fee of "5" reads "需要收取5%手续费".
            tv_charge.setText("需要收取" + expectedIncomeEnity.getHandle_fee() + "%手续费");
        }

        findViewById(R.id.tv_withdraw).setOnClickListener(this);
    }


    /**
     * 收益到余额
     */
    public void incomeToBalance() {
        String uid = Common.getUid(mContext);
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("token", Common.getToken(mContext));
        // The amount is sent as the raw move_money string, the same string onClick has already
        // checked is positive.
        map.put("money", expectedIncomeEnity.getMove_money());
        map.put("type", expectedIncomeEnity.getType());
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError mErrorMsg) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject mContentJO) {
                hideProgressDialog();
                // A failed response closes the dialog and leaves the screen open with no message.
                if (!isSuccess)
                    return;
                new XZToast(mContext, "提现申请成功,请等待后台审核");
                finish();
                // Posted on the default EventBus after finish(), so any registered subscriber
                // receives UpdateTeam.
                EventBus.getDefault().post(new UpdateTeam());

            }
        }, "https://www.service.example/index.php" + GlobalInterface.INCOMETOBALANCE, map);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideKeyboard();
        switch (v.getId()) {
            case R.id.leftlayout:
                finish();
                break;
            case R.id.tv_withdraw:
                // Stays null when move_money is empty, which sends the click to the "no
                // withdrawable amount" toast.
                BigDecimal balanceEnough = null;
                String money = expectedIncomeEnity.getMove_money();
                if (!TextUtils.isEmpty(money))
                    balanceEnough = new BigDecimal(money);
                // compareTo returns 1 only for a strictly larger value: "12.50" calls
                // incomeToBalance, while "0", "0.00" or "-3" shows the toast.
                if (balanceEnough != null && balanceEnough.compareTo(BigDecimal.ZERO) == 1) {
                    incomeToBalance();
                } else {
                    new XZToast(mContext, "您暂无可提现金额");
                }
                break;
            default:
                break;
        }
    }

}
