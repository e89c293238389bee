/*
 * Collects a top-up amount, lets the user pick Alipay or WeChat Pay in a bottom dialog, asks the
 * server for an order and starts the chosen payment SDK. The amount comes from the text field, or
 * from a "pay_money" extra that opens the dialog at once and sets type to 1. applyVip sends the
 * order request, and its callback hands the reply to payForAli or payForWeixin. Alipay results
 * come back through payHandler on the main thread and WeChat results through the WeChartPayEvent
 * subscriber. On success both post update events and close the screen.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.ixdelix.entity.SignInfo;
import com.ixdelix.event.UpdateApplyTeam;
import com.ixdelix.event.UpdateUserEvent;
import com.ixdelix.event.WeChartPayEvent;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.util.WXPayUtils;
import com.ixdelix.widget.dialog.PayForBottomDialog;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RechargeActivity extends IndexActivity {

    private TextView mNextBtn;
    private EditText mMoneyEdit;
    /**
     * Amount sent as the fee: set from the pay_money extra in setupViews, and replaced by the text
     * field's content on each next_btn tap.
     */
    private String  mInputMoney;
    private int chargeType;
    private PayForBottomDialog payForBottomDialog;
    /**
     * Method chosen in the dialog: true sends payment "1" (Alipay) and false sends "2" (WeChat).
     * It starts as true.
     */
    private boolean isZhifuBao = true;
    private ImageView oneImageView;
    private ImageView twoImageView;
    private String pay_money;
    /**
     * Set to 1 only when the screen opens with a non-empty pay_money extra; a successful payment
     * then posts UpdateApplyTeam as well as UpdateUserEvent.
     */
    int type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // weixinPayResult receives WeChat results only while this registration holds; onDestroy
        // removes it, so a destroyed activity gets no events.
        EventBus.getDefault().register(this);
        setContentView(R.layout.recharge_view);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setupViews() {
        Intent intent = getIntent();
        if(intent != null) {
            chargeType = intent.getIntExtra("chargeType", 0);
        }
        mInputMoney=getIntent().getStringExtra("pay_money");
        setTitleLayout("充值");
        mNextBtn = (TextView)findViewById(R.id.next_btn);
        mNextBtn.setOnClickListener(this);
        mMoneyEdit = (EditText)findViewById(R.id.money);
        mMoneyEdit.setText(mInputMoney);
        // The dialog has to exist before the show call below and before any next_btn tap.
        initDialog();
        // A pre-filled amount skips the button: the dialog opens at once and type becomes 1.
        if (!TextUtils.isEmpty(mInputMoney)){
            type=1;
            payForBottomDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideKeyboard();
        switch (v.getId()) {
            case R.id.leftlayout:
                finish();
                break;
            case R.id.next_btn:
                mInputMoney = mMoneyEdit.getText().toString();
                // getText().toString() does not return null, so the empty-string check is what
                // rejects a blank amount; the amount is not checked as a number here.
                if (mInputMoney==null || mInputMoney.equals("")) {
                    Toast.makeText(mContext, R.string.input_money, Toast.LENGTH_LONG).show();
                    return;
                }
                payForBottomDialog.show();
                break;
        }
    }

    private void initDialog() {
        PayForBottomDialog.Builder builder = new PayForBottomDialog.Builder(mContext);
        // The listener reads oneImageView and twoImageView as fields; they are assigned after
        // create() below, which is before any click can reach the listener.
        payForBottomDialog=builder.setClicklister(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.ojbk_btn:
                        // Confirm button: sends the order request for the selected method, then
                        // closes the dialog while the request runs.
                        if (isZhifuBao){
                            applyVip("1");

                        }else {
                            applyVip("2");
                        }
                        payForBottomDialog.dismiss();
                        break;
                    case R.id.layout_ali:
                        // Each toggle shows the check mark for the chosen method only.
                        isZhifuBao=true;
                        oneImageView.setVisibility(View.VISIBLE);
                        twoImageView.setVisibility(View.GONE);
                        break;
                    case R.id.layout_wechart:
                        isZhifuBao=false;
                        oneImageView.setVisibility(View.GONE);
                        twoImageView.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }).create();
        oneImageView=builder.getOneImageView();
        twoImageView=builder.getTwoImageView();
    }

    private void payForWeixin(SignInfo signInfo){

        // Every field comes from the server's SignInfo except the package value, which is fixed
        // here. The payment outcome arrives later as a WeChartPayEvent, not from this call.
        new WXPayUtils.WXPayBuilder()
                .setAppId(signInfo.getAppid())
                .setPartnerId(signInfo.getPartnerid())
                .setPrepayId(signInfo.getPrepayid())
                .setPackageValue("Sign=WXPay")
                .setNonceStr(signInfo.getNoncestr())
                .setTimeStamp(signInfo.getTimestamp())
                .setSign(signInfo.getSign())
                .build()
                .toWXPayNotSign(this);

        payForBottomDialog.dismiss();
    }

    private void payForAli(final String orderinfo){
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(RechargeActivity.this);
                // payV2 blocks until the Alipay flow ends, so it runs on its own thread; the
                // result map goes back to the main thread through payHandler instead of being
                // handled here.
                Map<String, String> result = alipay.payV2(orderinfo, true);

                Message msg = new Message();
                msg.what = ALI_PAY;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private static final int ALI_PAY = 101;
    /**
     * Created on the main thread, so handleMessage runs there and can show toasts and dismiss the
     * dialog.
     */
    Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Map<String, String> result = (Map<String, String>) msg.obj;
            // resultStatus is a numeric string. 9000 shows success and closes the screen, 6001
            // shows a cancel toast, and any other number shows a failure toast; an empty or
            // non-numeric status shows nothing.
            String resultStatus = result.get("resultStatus");
            Log.e("测试支付宝回调",resultStatus);
            if (!TextUtils.isEmpty(resultStatus)) {
                try {
                    switch (Integer.parseInt(resultStatus)) {
                        case 9000:
                            new XZToast(mContext, "支付成功");

                            // After a 200 ms pause on a separate thread, posts UpdateApplyTeam
                            // when type is 1, then UpdateUserEvent, and finishes the activity.
                            new Thread(){
                                @Override
                                public void run() {
                                    super.run();
                                    try
                                    {
                                        sleep(200);
                                    } catch (InterruptedException e)
                                    {
                                        e.printStackTrace();
                                    }

                                    if(type == 1){
                                        EventBus.getDefault().post(new UpdateApplyTeam());
                                    }
                                    EventBus.getDefault().post(new UpdateUserEvent());

                                    finish();

                                }
                            }.start();

                            break;
                        case 6001:
                            new XZToast(mContext, "取消支付");
                            break;
                        default:
                            new XZToast(mContext, "支付宝支付失败");
                            break;
                    }
                } catch (Exception e) {
                }
            }
            // Runs for every result, including an empty status.
            payForBottomDialog.dismiss();
        }
    };

    public void applyVip(final String payment) {
        // Without a login, nothing is sent and no message appears; the caller has already closed
        // the dialog.
        if (!Common.isLogin(mContext)) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("uid", Common.getUid(mContext));
        params.put("token", Common.getToken(mContext));
        // payment is "1" or "2" from the dialog, type is always "0", and fee is the raw amount
        // text.
        params.put("payment",payment+"");
        params.put("type","0");
        params.put("fee",mInputMoney);


        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onComplete(boolean success, JSONObject result) {
                hideProgressDialog();
                // A failed request, like onError, only hides the progress dialog.
                if (!success) {
                    return;
                }
                // The two methods read different reply shapes. Alipay's order string sits at
                // data.data, while WeChat's signed fields are a JSON string at data that is parsed
                // into SignInfo.
                if (payment.equals("1")){
                    JSONObject jsonObject=result.getJSONObject("data");
                    String data=jsonObject.getString("data");
                    payForAli(data);

                }else {
                    String data=result.getString("data");
                    SignInfo signInfo = JSONObject.parseObject(data, SignInfo.class);
                    // If parsing gives null, the payment is skipped without a message.
                    if(signInfo != null){
                        payForWeixin(signInfo);
                    }
                }


            }

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }
        }, "https://www.server-host.example/index.php" + GlobalInterface.PAY,params);


    }

    /**
     * MAIN thread mode lets this update the UI whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void weixinPayResult(WeChartPayEvent payRequest) {
        // 0 is success, -2 is cancel and -1 is failure; any other code is ignored and the screen
        // stays open.
        int code = payRequest.getErrCode();
        switch (code) {
            case 0:
                if(type == 1){
                    EventBus.getDefault().post(new UpdateApplyTeam());
                }
                new XZToast(mContext, "支付成功");
                finish();
                EventBus.getDefault().post(new UpdateUserEvent());
                break;
            case -2:
                new XZToast(mContext, "取消支付");
                break;
            case -1:
                new XZToast(mContext, "支付失败");
                break;
        }
    }


}
