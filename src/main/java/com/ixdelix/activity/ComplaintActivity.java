/*
 * Shows a complaint screen whose only handled click is the back button. sendRedBox posts the user
 * id and token to the SENDREDBOX endpoint. It shows a failure toast when the response's data field
 * is empty.
 */
package com.ixdelix.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.IndexActivity;
import com.ixdelix.R;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 类 名： ComplaintActivity.java
 * 包 名： com.ixdelix.activity
 *
 * 描 ：投诉
 */
public class ComplaintActivity extends IndexActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint);
    }

    @Override
    public void setupViews() {
        setTitleLayout("投诉");
        initeView();
    }


    private void initeView(){


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        this.hideKeyboard();
        switch (v.getId()) {
            case R.id.leftlayout:
                finish();
                break;

        }

    }


    private void sendRedBox(){
        String uid = Common.getUid(mContext);
        // With no logged-in uid, a login toast is shown and no request is sent.
        if (TextUtils.isEmpty(uid)) {
            new XZToast(mContext, "请登录");
            return;

        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        // The session token is sent along with the uid.
        map.put("token", Common.getToken(mContext));


        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError arg0) {
                hideProgressDialog();

            }

            @Override
            public void onComplete(boolean success, JSONObject json) {

                hideProgressDialog();
                // An unsuccessful response only hides the dialog, with no message.
                if (!success) {
                    return;
                }

                String data = json.getString("data");
                // A missing or empty data field shows the failure toast; a non-empty value leads
                // to no further action here.
                if (TextUtils.isEmpty(data)) {
                    new XZToast(mContext, "发送失败");
                    return;
                }

            }

        }, (new StringBuilder()).append("https://www.app-service.example/index.php")
                .append(GlobalInterface.SENDREDBOX).toString(), map);
    }



}
