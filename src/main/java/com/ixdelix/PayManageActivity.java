/*
 * Payment-settings screen with two entries, password management and identity verification. Each
 * opens only when the real-name verification status is "2"; otherwise the user gets a toast for
 * the status and is sent to AuthUserActivity. setupViews fetches that status, and each successful
 * response also asks whether a pay password exists, which sets isSet and the first entry's label.
 * The activity stays registered with EventBus for its whole life and fetches the status again
 * whenever an UpdatePay event arrives. The third entry is a local switch that only swaps its
 * image.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.AuthUserEnity;
import com.ixdelix.entity.ParamsKey;
import com.ixdelix.event.UpdatePay;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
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
 * 支付管理
 */
public class PayManageActivity extends IndexActivity{

    /**
     * Switch state for ll_three; it starts false and lives only in this field and the image.
     */
    boolean isOpen;
    ImageView iv_switch;
    TextView tv_one;
    /**
     * Null until the first successful status request; after that, a blank server value is stored
     * as "0".
     */
    String real_status;
    /**
     * True when the server's isset value is anything but "1". It chooses the first entry's label
     * and is passed to PayPasswordManageActivity as the "isSet" extra.
     */
    boolean isSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so UpdatePay events reach this screen
        // while it exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_pay_manage);
    }
    @Override
    public void setupViews() {
        setTitleLayout("支付管理");

        findViewById(R.id.ll_one).setOnClickListener(this);
        findViewById(R.id.ll_two).setOnClickListener(this);
        findViewById(R.id.ll_three).setOnClickListener(this);
        iv_switch = (ImageView) findViewById(R.id.iv_switch);
        tv_one = (TextView)findViewById(R.id.tv_one);
        getvVrifiedStatus();
    }
    /**
     * 当前用户是否设置了支付密码
     */
    public void isSetPayPassword(){
        String uid = Common.getUid(mContext);
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid",uid);
        params.put("token", Common.getToken(mContext));
        getData(new CallBack<JSONObject>(){

            @Override
            public void onError(VolleyError e) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean success, JSONObject json) {
                hideProgressDialog();
                if (!success) return;
                // An isset of "1" gives isSet false and the change-password label. Any other
                // value, including a missing field, gives true and the set-password label.
                String isSetValue = json.getJSONObject("data").getString("isset");
                if(isSetValue!=null && isSetValue.equals("1")){
                    isSet = false;
                }else{
                    isSet = true;
                }
                //未设置支付密码时显示设置，否则显示修改
                if(isSet){
                    tv_one.setText("设置支付密码");
                }else{
                    tv_one.setText("修改支付密码");
                }
            }
        }, "https://www.app-host.example/index.php"+GlobalInterface.ISSETPAYPASSWORD, params);
    }


    /*
   * 获取实名认证状态
   *
   */
    private void getvVrifiedStatus() {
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
                // The password check starts on every successful status response, before parsing,
                // so the label and the status arrive in separate callbacks.
                isSetPayPassword();
                Log.e("arrayStr", json.getString("data"));
                final AuthUserEnity enity = JSONObject.parseObject(json.getString("data"), AuthUserEnity.class);
                real_status = enity.getReal_status();
                if (TextUtils.isEmpty(real_status)) real_status = "0";
            }

            @Override
            public void onError(VolleyError e) {
                hideProgressDialog();
                new XZToast(mContext, e.errorMsg);
            }
        }, "https://www.app-host.example/index.php" + GlobalInterface.VERIFIED_STATUS, FeatureFunction.spellParams(keys));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideKeyboard();
        switch (v.getId()) {
            case R.id.leftlayout:
                finish();
                break;
            case R.id.ll_one://密码管理
                // An empty status triggers a new request and drops this click; the user must tap
                // again.
                if(TextUtils.isEmpty(real_status)){
                    getvVrifiedStatus();
                    new XZToast(mContext,"获取实名认证状态失败,正在重新获取中...");
                    return;
                }
                if(real_status.equals("2"))startActivity(new Intent(mContext, PayPasswordManageActivity.class).putExtra("isSet",isSet));
                else{
                    // Statuses 0, 1 and 3 each show their own toast, but any value other than "2",
                    // including unknown ones, still opens AuthUserActivity.
                    if(real_status.equals("0"))new XZToast(mContext,"请先完成实名认证");
                    if(real_status.equals("1"))new XZToast(mContext,"您的实名认证，正在审核中");
                    if(real_status.equals("3"))new XZToast(mContext,"您的实名认证，已被驳回，请重新申请");
                    startActivity(new Intent(mContext, AuthUserActivity.class));
                }
                break;
            case R.id.ll_two:
                if(TextUtils.isEmpty(real_status)){
                    getvVrifiedStatus();
                    new XZToast(mContext,"获取实名认证状态失败,正在重新获取中...");
                    return;
                }
                if(real_status.equals("2"))startActivity(new Intent(mContext,VerifyIdentityActivity.class));
                else{
                    if(real_status.equals("0"))new XZToast(mContext,"请先完成实名认证");
                    if(real_status.equals("1"))new XZToast(mContext,"您的实名认证，正在审核中");
                    if(real_status.equals("3"))new XZToast(mContext,"您的实名认证，已被驳回，请重新申请");
                    startActivity(new Intent(mContext, AuthUserActivity.class));
                }

                break;
            case R.id.ll_three:
                // The switch only flips isOpen and swaps between the open and closed images.
                if (isOpen) {
                    isOpen = false;
                } else {
                    isOpen = true;
                }
                if (isOpen) {
                    iv_switch.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_open));
                } else {
                    iv_switch.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_closed));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdatePay pay) {
        //更新实名认证状态
        getvVrifiedStatus();
    }
}
