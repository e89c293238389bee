/*
 * Shows a partner-application info page in a WebView and lets a logged-in user pay the application
 * fee through Alipay or WeChat Pay. setupViews loads the page and then fetches the user record.
 * The record's partner_status sets the button text and decides whether a click does anything. On
 * success that request also fetches the real-name verification status into real_status. When that
 * status is "2", the button opens a bottom dialog where the user picks a channel and confirms;
 * pay_partner then asks the server for a signed order and hands it to the matching SDK. Results
 * return through payHandler for Alipay or weixinPayResult for WeChat, and a successful payment
 * posts UpdateUserEvent and closes the screen.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.ixdelix.entity.AuthUserEnity;
import com.ixdelix.entity.ParamsKey;
import com.ixdelix.entity.SignInfo;
import com.ixdelix.entity.User;
import com.ixdelix.event.UpdateUserEvent;
import com.ixdelix.event.WeChartPayEvent;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.util.WXPayUtils;
import com.ixdelix.widget.dialog.PayForBottomDialog;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 申请成为梦想合伙人步骤说明
 *
 */
public class PartnerInfoActivity extends IndexActivity implements View.OnClickListener {
    private WebView mWebView;
    private String title;
    private Button next_btn;
    /**
     * Set only by getUserData once the server returns a non-empty record; while it is null, the
     * button click does nothing.
     */
    private User user;
    /**
     * Channel key sent to the server, "wxpay" or "alipay", derived from isZhifuBao when the
     * dialog's confirm button is pressed.
     */
    private String payment;
    /**
     * Channel currently picked in the dialog: true (the default) means Alipay and false means
     * WeChat. Its value decides which check image is visible.
     */
    private boolean isZhifuBao = true;
    /**
     * Check images taken from the dialog builder after create(); their visibility mirrors
     * isZhifuBao.
     */
    private ImageView oneImageView;
    private ImageView twoImageView;
    /**
     * Verification status string from getvVrifiedStatus. It stays empty until that request
     * succeeds, and the button handler treats empty as a reason to request it again.
     */
    private String real_status;
    private PayForBottomDialog payForBottomDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.partner_activity);
        mContext = this;
    }

    @Override
    public void setupViews() {
        title = "申请成为梦想合伙人";
        setTitleLayout(title);
        next_btn = (Button) findViewById(R.id.next_btn);
        next_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //判断partner_status的状态
                if (user != null && (user.partner_status == 0 || user.partner_status == 3)) {
                    // An empty status means the earlier request failed or has not returned. It is
                    // requested again and this click is dropped, so the user must tap again once
                    // the status arrives.
                    if (TextUtils.isEmpty(real_status)) {
                        getvVrifiedStatus();
                        new XZToast(mContext, "获取实名认证状态失败,正在重新获取中...");
                        return;
                    }
                    //判断，若是实名认证审核通过，才能申请，且实名认证状态是2，审核通过
                    if (real_status.equals("2")) {
                        // A verified user goes straight to paying, while anyone with another
                        // status is sent to ApplyPartnerActivity.
                        PartnerInfoActivity.this.payForBottomDialog.show();
                    } else {
                        startActivity(new Intent(mContext, ApplyPartnerActivity.class));
                    }
                }
            }
        });
        mWebView = (WebView) findViewById(R.id.webview);
        // Settings must be applied before loadUrl so that the first page load already uses them.
        initWebView();

        // 调用loadUrl方法传入要显示的页面地址
        String url = "http://www.app-host.example/index.php" + GlobalInterface.SHOWPAGE + "?title=申请成为合伙人";
        mWebView.loadUrl(url);
        // getUserData starts getvVrifiedStatus in its success callback, so both statuses arrive
        // asynchronously after the page has started loading.
        getUserData();
        // The dialog is built here but shown only from the button handler.
        initDialog();
    }

    private void initDialog() {
        PayForBottomDialog.Builder builder = new PayForBottomDialog.Builder(mContext);
        // On confirm, the listener turns isZhifuBao into a payment key, starts pay_partner and
        // dismisses the dialog. The two layout clicks only switch the channel and its check image.
        payForBottomDialog = builder.setClicklister(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.layout_ali:
                        isZhifuBao = true;
                        oneImageView.setVisibility(View.VISIBLE);
                        twoImageView.setVisibility(View.GONE);
                        break;
                    case R.id.layout_wechart:
                        isZhifuBao = false;
                        oneImageView.setVisibility(View.GONE);
                        twoImageView.setVisibility(View.VISIBLE);
                        break;
                    case R.id.ojbk_btn:
                        if (!isZhifuBao) {
                            payment = "wxpay";
                        } else {
                            payment = "alipay";
                        }
                        pay_partner(payment);
                        payForBottomDialog.dismiss();
                        break;

                    default:
                        break;
                }
            }
        }).create();
        // These views are read after create() and used only inside the listener, which cannot fire
        // before the dialog is shown.
        oneImageView = builder.getOneImageView();
        twoImageView = builder.getTwoImageView();
    }

    /**
     * Requests a signed order for the "dream" partner fee and returns silently if the user is not
     * logged in. The response shape differs per channel: Alipay's order string sits at data.data,
     * while WeChat's data object is parsed into SignInfo.
     */
    public void pay_partner(final String payment) {
        if (!Common.isLogin(mContext)) return;
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", Common.getUid(mContext));
        params.put("token", Common.getToken(mContext));
        params.put("payment", payment);
        params.put("partner_abt", "dream");
        params.put("system", "android");
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError e) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean success, JSONObject json) {
                hideProgressDialog();
                // A failed response only hides the progress dialog; no message is shown.
                if (!success) return;
                //拿到签名
                if (payment.equals("alipay")) {
                    payForAli(json.getJSONObject("data").getString("data"));
                } else {
                    SignInfo info = JSONObject.parseObject(json.getString("data"), SignInfo.class);
                    if (info != null) {
                        payForWeixin(info);
                    }
                }
            }
        }, "https://www.app-host.example/index.php" + GlobalInterface.PAY_PARTNER, params);
    }

    /**
     * Copies the server-signed fields into the WeChat request and fixes the package value to
     * "Sign=WXPay". The request is sent through toWXPayNotSign with the server's sign, so that
     * sign must cover exactly these fields.
     */
    private void payForWeixin(SignInfo info) {
        new WXPayUtils.WXPayBuilder()
                .setAppId(info.getAppid())
                .setPartnerId(info.getPartnerid())
                .setPrepayId(info.getPrepayid())
                .setPackageValue("Sign=WXPay")
                .setNonceStr(info.getNoncestr())
                .setTimeStamp(info.getTimestamp())
                .setSign(info.getSign())
                .build().toWXPayNotSign(this);
    }

    /**
     * Handles the WeChat result delivered as WeChartPayEvent on the main thread. Code 0 toasts,
     * closes the screen and posts UpdateUserEvent; -2 and -1 only toast; any other code is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void weixinPayResult(WeChartPayEvent event) {
        int errCode = event.getErrCode();
        if (errCode == 0) {
            //支付成功
            new XZToast(mContext, "支付成功，请等待后台审核");
            finish();
            EventBus.getDefault().post(new UpdateUserEvent());
        } else if (errCode == -2) {
            //取消支付
            new XZToast(mContext, "取消支付");
        } else if (errCode == -1) {
            new XZToast(mContext, "支付失败");
        }
    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread. The result map returns
     * as message 101 to payHandler on the main thread.
     */
    private void payForAli(String str) {
        final String orderinfo = str;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(PartnerInfoActivity.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderinfo, true);

                Message msg = new Message();
                msg.what = 101;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created on the main thread together with the activity, so handleMessage runs there. A blank
     * resultStatus skips every toast, and a non-numeric one is swallowed by the catch. In every
     * case the dialog is dismissed at the end.
     */
    Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Map<String, String> map = (Map<String, String>) msg.obj;
            String result_code = map.get("resultStatus");
            Log.e("测试支付宝回调",result_code);
            if (!TextUtils.isEmpty(result_code)) {
                try {
                    int resultCode = Integer.parseInt(result_code);
                    switch (resultCode) {
                        case 9000://支付成功
                            new XZToast(mContext, "支付成功，请等待后台审核");
                            // After a 9000 result, a separate thread waits 200 ms, then posts
                            // UpdateUserEvent and finishes the activity.
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    try {
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    EventBus.getDefault().post(new UpdateUserEvent());
                                    finish();
                                }
                            }.start();
                            break;
                        case 6001://取消停止支付
                            new XZToast(mContext, "取消支付");
                            break;
                        // Any status other than 9000 or 6001 is reported as a failure.
                        default:
                            new XZToast(mContext, "支付宝支付失败");
                            break;
                    }
                } catch (Exception e) {

                }
            }
            payForBottomDialog.dismiss();
        }
    };

    // 获取用户数据
    public void getUserData() {
        if (!Common.isLogin(mContext)) return;
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", Common.getUid(mContext));
        params.put("token", Common.getToken(mContext));
        // fuid is set to the same uid, so the request asks for the logged-in user's own record.
        params.put("fuid", Common.getUid(mContext));
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError e) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean success, JSONObject json) {
                hideProgressDialog();
                if (!success) return;
                // A blank data field or the empty array "[]" means no user. Only otherwise is the
                // record parsed and stored in user.
                if (TextUtils.isEmpty(json.getString("data"))
                        || json.getString("data").equals("[]")) {
                    new XZToast(mContext, "用户不存在");
                } else {
                    // The verification status is fetched in parallel and lands in its own
                    // callback, independent of the parsing below.
                    getvVrifiedStatus();
                    user = JSONObject.parseObject(json.getString("data"), User.class);
                    // Statuses 0 to 3 map to the apply, pending, already-partner and reapply
                    // labels; any other value keeps the layout's text.
                    if (user.partner_status == 0)
                        next_btn.setText("申请成为梦想合伙人");
                    if (user.partner_status == 1)
                        next_btn.setText("梦想合伙人申请中");
                    if (user.partner_status == 2)
                        next_btn.setText("您已是梦想合伙人");
                    if (user.partner_status == 3)
                        next_btn.setText("重新申请成为梦想合伙人");
                }
            }

        }, "https://www.app-host.example/index.php" + GlobalInterface.USER_INFO, params);

    }

    /*
     * 获取实名认证状态
     *
     */
    private void getvVrifiedStatus() {
        // Reads uid and token through the application instance and encodes them with
        // FeatureFunction.spellParams. On success it stores real_status, which is null if the
        // server omits it; on error it toasts e.errorMsg.
        showProgressDialog();
        String uid = Common.getUid(LoveLifeApp.getInstance());
        String token = Common.getToken(LoveLifeApp.getInstance());
        //获取  用户的实名认证状态
        List<ParamsKey> keys = new ArrayList<ParamsKey>();
        keys.add(new ParamsKey(true, "uid", uid));
        keys.add(new ParamsKey(true, "token", token));
        getData(new CallBack<JSONObject>() {
            @Override
            public void onComplete(boolean success, JSONObject json) {
                hideProgressDialog();
                if (!success) return;
                Log.e("arrayStr", json.getString("data"));
                final AuthUserEnity enity = JSONObject.parseObject(json.getString("data"), AuthUserEnity.class);
                real_status = enity.getReal_status();
            }

            @Override
            public void onError(VolleyError e) {
                hideProgressDialog();
                new XZToast(mContext, e.errorMsg);
            }
        }, "https://www.app-host.example/index.php" + GlobalInterface.VERIFIED_STATUS, FeatureFunction.spellParams(keys));
    }

    /**
     * 设置WebView
     */
    private void initWebView() {
        // Later calls override earlier ones, so zoom support ends up off and the cache mode ends
        // up LOAD_NO_CACHE.
        WebSettings webSettings = mWebView.getSettings();
        /* 设置自适应大小  支持js*/
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        //适应屏幕，内容将自动缩放
        webSettings.setUseWideViewPort(true);
        //允许webview读取本地文件
        webSettings.setAllowFileAccess(true);

        webSettings.setSupportZoom(false);

        webSettings.setLoadWithOverviewMode(true);
        //设置支持插件的加载
        webSettings.setPluginState(WebSettings.PluginState.ON);

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView's history first and leaves the activity only when there
        // is no earlier page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//点击返回按钮的时候判断有没有上一页
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack(); // goBack()表示返回WebView的上一页面
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy so its resources are released while the
        // activity still exists.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The superclass handles every click first and the keyboard is hidden; only leftlayout is
        // handled here, by finishing.
        super.onClick(v);
        hideKeyboard();
        switch (v.getId()) {
            case R.id.leftlayout:
                finish();
                break;
            default:
                break;
        }
    }
}
