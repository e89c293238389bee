/*
 * Collects a contact name, a phone number and front and back identity-card photos, then runs a
 * paid partner application in two stages: first the photos and contact data are uploaded, then an
 * order is paid through Alipay or the wxpay path. tv_skip checks the inputs and opens
 * PayForBottomDialog. The dialog's confirm button stores the chosen method in the payment field
 * and calls authUserEnity, which uploads on a worker thread and hands the AppState result to
 * mHandler. On success mHandler calls pay_partner. The server reply then leads to payForAli,
 * answered through payHandler, or to payForWeixin, answered by a WeChartPayEvent.
 */
package com.ixdelix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.MorePicture;
import com.ixdelix.entity.SignInfo;
import com.ixdelix.event.UpdateUserEvent;
import com.ixdelix.event.WeChartPayEvent;
import com.ixdelix.global.Common;
import com.ixdelix.global.FileUtils;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.net.LoveLifeException;
import com.ixdelix.util.WXPayUtils;
import com.ixdelix.widget.dialog.PayForBottomDialog;
import com.nanchen.compresshelper.CompressHelper;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ApplyPartnerActivity extends IndexActivity {




    /**
     * Read both by the tv_skip check and again by the dialog's confirm button, so the values at
     * confirm time are the ones submitted.
     */
    EditText et_name;

    EditText et_phone;

    ImageView add_pic;

    /**
     * Previews for the chosen front and back photos, filled by onActivityResult.
     */
    ImageView iv_one;

    ImageView add_pic_two;

    ImageView iv_two;

    TextView tv_real_name;

    TextView tv_id_number;

    TextView tv_skip;

    LinearLayout ll_real_name;

    LinearLayout ll_id_number;
    /**
     * Built once in setupViews and reused: shown by tv_skip, dismissed by its confirm button and
     * again by payHandler after any Alipay result.
     */
    private PayForBottomDialog payForBottomDialog;
    /**
     * Selection marks inside the dialog, taken from the builder after create(); the click listener
     * only runs after these assignments.
     */
    private ImageView oneImageView;
    private ImageView twoImageView;
    /**
     * Starts true, so Alipay is the method used unless the wxpay row is tapped.
     */
    private boolean isZhifuBao = true;
    /**
     * Paths of the compressed front (card1) and back (card2) photos; while either is empty or
     * null, tv_skip refuses to open the payment dialog.
     */
    private String card1;
    private String card2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_partner);
    }

    @Override
    public void setupViews() {
        setTitleLayout("申请成为梦想合伙人");
        et_name = this.findViewById(R.id.et_name);
        et_phone = this.findViewById(R.id.et_phone);
        add_pic = this.findViewById(R.id.add_pic);
        iv_one = this.findViewById(R.id.iv_one);
        add_pic_two = this.findViewById(R.id.add_pic_two);
        iv_two = this.findViewById(R.id.iv_two);
        tv_real_name = this.findViewById(R.id.tv_real_name);
        tv_id_number = this.findViewById(R.id.tv_id_number);
        tv_skip = this.findViewById(R.id.tv_skip);
        ll_real_name = this.findViewById(R.id.ll_real_name);
        ll_id_number = this.findViewById(R.id.ll_id_number);
        tv_skip.setOnClickListener(this);
        findViewById(R.id.rl_add_one).setOnClickListener(this);
        findViewById(R.id.rl_add_two).setOnClickListener(this);

         // The listener handles three ids: the two payment rows, which switch the selection, and
         // the confirm button, which starts the application.
         PayForBottomDialog.Builder dialog = new PayForBottomDialog.Builder(mContext);
        payForBottomDialog = dialog.setClicklister(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    // Only one selection mark is visible at a time, mirroring isZhifuBao.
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
                    // Both branches only differ in the payment string; the upload runs before any
                    // payment is made, and pay_partner later reads the same field.
                    case R.id.ojbk_btn:
                        //确定跳转
                        String name = et_name.getText().toString();
                        String phone = et_phone.getText().toString();
                        if (!isZhifuBao) {//不是支付宝
                            payment = "wxpay";
                            authUserEnity(name,phone);
                        } else {//支付宝
                            payment = "alipay";
                            authUserEnity(name,phone);
                        }
                        payForBottomDialog.dismiss();
                        break;
                }
            }
        }).create();
         oneImageView  = dialog.getOneImageView();
        twoImageView = dialog.getTwoImageView();

    }

    /**
     * Shared between the dialog listener, the worker thread in authUserEnity and mHandler; it
     * holds "alipay" or "wxpay" once confirm is pressed.
     */
    String payment;



    /**
     * Passes the server's signed fields through unchanged, with the fixed package value
     * "Sign=WXPay"; the outcome is reported back as a WeChartPayEvent.
     */
    private void payForWeixin(SignInfo signInfo) {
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
    }
    /**
     * 支付成为梦想合伙人
     *
     * @param payment
     */
    public void pay_partner(final String payment) {
        // Not logged in means nothing happens and no message is shown.
        if (!Common.isLogin(mContext)) {
            return;
        }
        String url = "https://www.shop-server.example/index.php" + GlobalInterface.PAY_PARTNER;

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid",Common.getUid(mContext));
        params.put("token",Common.getToken(mContext));
        params.put("payment",payment);
        // partner_abt is fixed to "dream" and system to "android" for every request.
        params.put("partner_abt","dream");
        params.put("system","android");
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                // A network error hides the progress dialog and shows a network error message.
                hideProgressDialog();
                new XZToast(mContext, mContext.getResources().getString(R.string.network_error));
            }

            @Override
            public void onComplete(boolean result, JSONObject response) {
                hideProgressDialog();
                // A false result only hides the progress dialog, with no message.
                if (!result) return;
                // Uses the final parameter, not the field, because the anonymous callback needs a
                // final value; the two hold the same string when called from mHandler.
                if (payment.equals("alipay")) {
                    // For Alipay the order string sits two levels deep, under data.data.
                    JSONObject json = response.getJSONObject("data");
                    String orderinfo = json.getString("data");
                    payForAli(orderinfo);

                } else {
                    // For the wxpay path the data value is parsed into SignInfo; if parsing yields
                    // null, no payment starts.
                    SignInfo signInfo = JSONObject.parseObject(response.getString("data"), SignInfo.class);
                    if (signInfo != null) {
                        payForWeixin(signInfo);
                    }
                }
            }
        }, url, params);

    }


    /**
     * EventBus calls this on the main thread for each posted WeChartPayEvent; errCode 0 means
     * paid, -2 cancelled and -1 failed, and any other code is ignored without a message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void weixinPayResult(final WeChartPayEvent event) {
        int errCode = event.getErrCode();
        if (errCode == 0) {
            new XZToast(mContext, "支付成功，请等待后台审核");
            // The activity is finished first, then UpdateUserEvent tells other screens to refresh
            // user data.
            finish();
            //同时通知主界面更新数据
            UpdateUserEvent updateEvent = new UpdateUserEvent();
            EventBus.getDefault().post(updateEvent);
        } else if (errCode == -2) {
            new XZToast(mContext, "取消支付");
        } else if (errCode == -1) {
            new XZToast(mContext, "支付失败");
        }
    }

    /**
     * 支付宝支付业务
     *
     * @param str
     */
    private void payForAli(final String str) {
        // PayTask.payV2 blocks until the payment UI returns, so it runs on a new thread; its
        // result map is handed to payHandler through a Message.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(ApplyPartnerActivity.this);
                Map<String, String> result = alipay.payV2(str, true);
                Message msg = new Message();
                msg.what = ALI_PAY_REQ_CODE;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there;
     * msg.what is not checked, so every message is treated as an Alipay result map.
     */
    Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Map<String, String> map = (Map<String, String>) msg.obj;
            // resultStatus is parsed as an integer: 9000 shows success, 6001 shows cancel, and any
            // other number shows failure.
            String resultStatus = map.get("resultStatus");
            Log.e("测试支付宝回调", resultStatus);
            if (!TextUtils.isEmpty(resultStatus)) {
                try {
                    int status = Integer.parseInt(resultStatus);
                    switch (status) {
                        case 9000:
                            new XZToast(mContext, "支付成功，请等待后台审核");
                            // On success a short thread waits 200 ms, then posts UpdateUserEvent
                            // and finishes, which leaves time for the toast to appear first.
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    try {
                                        sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    //同时通知主界面更新数据
                                    UpdateUserEvent updateEvent = new UpdateUserEvent();
                                    EventBus.getDefault().post(updateEvent);
                                    ApplyPartnerActivity.this.finish();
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
                }catch (Exception ignored){

                }
            }
            // Runs for every result, including an empty status.
            payForBottomDialog.dismiss();
        }
    };



    @Override
    public void onClick(View view) {
        super.onClick(view);
        hideKeyboard();
        switch (view.getId()) {
            case R.id.leftlayout:
                finish();
                break;
            // Opens the photo picker for one image, with camera capture allowed; request code 18
            // ties the result to card1 in onActivityResult.
            case R.id.rl_add_one://添加身份证正面
                Matisse.from(this)
                        .choose(MimeType.ofImage())//只显示照片
                        .countable(false)
                        .maxSelectable(1)
                        .capture(true)
                        .captureStrategy(new CaptureStrategy(true, "com.chaju.fileprovider"))
                        .imageEngine(new GlideEngine())//图片加载方式
                        .forResult(18);
                break;
            // Same picker setup as above; request code 19 ties the result to card2.
            case R.id.rl_add_two://添加身份证反面
                Matisse.from(this)
                        .choose(MimeType.ofImage())//只显示照片
                        .countable(false)
                        .maxSelectable(1)
                        .capture(true)
                        .captureStrategy(new CaptureStrategy(true, "com.chaju.fileprovider"))
                        .imageEngine(new GlideEngine())//图片加载方式
                        .forResult(19);
                break;
            // The checks run in order (name, phone, front, back) and stop at the first missing
            // value, so only one toast shows per tap.
            case R.id.tv_skip:
                String name = et_name.getText().toString();
                String phone = et_phone.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    new XZToast(mContext, "请输入联系人");
                    return;
                }
                if (TextUtils.isEmpty(phone)) {
                    new XZToast(mContext, "请输入联系电话");
                    return;
                }
                if (TextUtils.isEmpty(card1)) {
                    new XZToast(mContext, "请选择身份证正面");
                    return;
                }
                if (TextUtils.isEmpty(card2)) {
                    new XZToast(mContext, "请选择身份证反面");
                    return;
                }

                // Only after all four values exist can the payment choice be made.
                payForBottomDialog.show();

                break;
        }
    }



    /**
     * Used as msg.what for the Alipay result message.
     */
    final int ALI_PAY_REQ_CODE = 101;
    /**
     * Receives the upload result from the authUserEnity thread. A null state or a non-zero code
     * shows the server's errorMsg, or a generic message when that is empty, and stops before any
     * payment.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 11121://提交申请结果
                    AppState partnerState = (AppState) msg.obj;
                    if (partnerState == null) {
                        new XZToast(mContext, mContext.getResources().getString(R.string.commit_data_error));
                        return;
                    }
                    String errorMsg = partnerState.errorMsg;
                    if (partnerState.code != 0) {
                        if (errorMsg == null || errorMsg.equals(""))
                            errorMsg = mContext.getResources().getString(R.string.commit_data_error);
                        new XZToast(mContext, errorMsg);
                        return;
                    }
                    // Payment is requested only after the upload succeeded with code 0.
                    pay_partner(payment);
                    break;
            }
        }
    };

    /**
     * Without a network the call stops at once. Otherwise the upload runs off the main thread, and
     * every result or error goes back through handlers, because views may only be touched on the
     * main thread.
     */
    private void authUserEnity(final String name, final String phone) {
        if (!Common.getNetWorkState()) {
            new XZToast(mContext, mContext.getResources().getString(R.string.network_error));
            return;
        }
        Thread thread = new Thread() {
            public void run() {
                try {
                    //显示加载框
                    Common.sendMsg(mBaseHandler, 69906, "正在提交数据,请稍后...");
                    // The two photos are sent under the keys card1 and card2, in that order,
                    // together with the selected payment, name and phone.
                    List<MorePicture> pictureList = new ArrayList<>();
                    pictureList.add(new MorePicture("card1", card1));
                    pictureList.add(new MorePicture("card2", card2));
                    AppState state = Common.getLoveLifeInfo().applyPartner(pictureList,payment,name,phone);
                    // The state is handed to mHandler even when null; mHandler handles that case.
                    Common.sendMsg(mHandler, 11121, state);
                    //隐藏加载框
                    mBaseHandler.sendEmptyMessage(69907);
                } catch (LoveLifeException e) {
                    e.printStackTrace();
                    // The exception's status code is used as a string resource id for the message.
                    Common.sendMsg(mBaseHandler, 11115, mContext.getResources().getString(e.getStatusCode()));
                } catch (Exception e) {
                    e.printStackTrace();
                    mBaseHandler.sendEmptyMessage(69907);
                    Common.sendMsg(mBaseHandler, 11115, mContext.getResources().getString(R.string.commit_data_error));
                }
            }
        };
        thread.start();
    }
    /**
     * Only RESULT_OK is handled; a cancelled pick leaves card1 and card2 unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 18://身份证正面
                    if (data == null) {
                        return;
                    }
                    List<Uri> obtainResult = Matisse.obtainResult(data);
                    // maxSelectable(1) limits this to one Uri; if more came, the last one would
                    // win.
                    for (Uri u : obtainResult) {

                        File file = FileUtils.uriToFile(u, mContext);
                        // The compressed copy's path is what gets uploaded, while the preview
                        // below loads the original Uri.
                        card1 = CompressHelper.getDefault(mContext).compressToFile(file).getPath();

                        Glide.with(mContext)
                                .load(u)
                                .into(iv_one);
                    }

                    break;
                case 19://身份证反面
                    if (data == null) {
                        return;
                    }
                    // Mirrors the front-side case but fills card2 and iv_two.
                    List<Uri> ob2 = Matisse.obtainResult(data);
                    for (Uri u : ob2) {

                        File file = FileUtils.uriToFile(u, mContext);
                        card2 = CompressHelper.getDefault(mContext).compressToFile(file).getPath();
                        Glide.with(mContext)
                                .load(u)
                                .into(iv_two);
                    }

                    break;
            }
        }
    }



}
