/*
 * Shows a QR code card for either a group or a user, taken from the mGroup or user intent extra,
 * with mGroup winning when both are present. setupViews fills the header with the avatar and name.
 * groupQRcode or userQRcode then requests the code image from the server, checks the reply's state
 * object and loads the returned qrcode URL into the image view. The invitation code line shows the
 * group id after a successful group reply, or the user's uid straight away for a user card.
 */
package com.ixdelix;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.Group;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.util.GlideUtils;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.HashMap;
import java.util.Map;

public class QRCodeActivity extends IndexActivity {
    /**
     * Both come from Serializable intent extras, and only one of them drives the screen.
     */
    private Group mGroup;
    private User user;
    private ImageView iv_head, iv_qrcode;
    private TextView tv_name, tv_invitation_code;
    private LinearLayout ll_user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode_view);

    }

    public void setupViews() {
        mGroup = (Group) getIntent().getSerializableExtra("mGroup");
        user = (User) getIntent().getSerializableExtra("user");
        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
        ll_user = (LinearLayout) findViewById(R.id.ll_user);
        tv_invitation_code = (TextView) findViewById(R.id.tv_invitation_code);

        // When neither extra is present, no title, request or content is set up.
        if (mGroup != null) {
            setTitleLayout("群二维码");
            if (!TextUtils.isEmpty(mGroup.getGroupLogoSmall())) {
                GlideUtils.loadHeadRadius(mContext, mGroup.getGroupLogoSmall(), iv_head, 4);
            }
            if (!TextUtils.isEmpty(mGroup.getGroupName())) {
                tv_name.setText(mGroup.getGroupName());
            }
            groupQRcode();
        } else if (user != null) {
            userQRcode();
            setTitleLayout("二维码名片");
            if (!TextUtils.isEmpty(user.head)) {
                GlideUtils.loadHeadRadius(mContext, user.head, iv_head, 4);
            }
            if (!TextUtils.isEmpty(user.name)) {
                tv_name.setText(user.name);
            }
            if (!TextUtils.isEmpty(user.uid)) {
                tv_invitation_code.setText("邀请码：" + user.uid);
            }
            // ll_user is made visible only on this branch. The group branch leaves its visibility
            // as the layout sets it.
            ll_user.setVisibility(View.VISIBLE);


        }


    }

    /**
     * Requests the group's QR code with the current user id and the group id. A failed network
     * call shows a toast with the error message. A reply whose state cannot be parsed, or whose
     * code is nonzero, shows the server message or a fixed fallback text, and only code 0 reaches
     * the image load.
     */
    private void groupQRcode() {

        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", Common.getUid(mContext));
        map.put("groupid", mGroup.getGroupID());
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                new XZToast(mContext, error.errorMsg);
            }

            @Override
            public void onComplete(boolean success, JSONObject response) {
                hideProgressDialog();
                if (!success) {
                    return;
                }

                Log.e("二维码", response.toString());
                // The state field is parsed separately from data. A missing state yields null and
                // is treated as a failure.
                AppState state = JSONObject.parseObject(response.getString("state"), AppState.class);
                if (state == null) {
                    new XZToast(mContext, "获取数据失败");
                    return;
                }
                if (state.code != 0) {
                    String message = state.errorMsg;
                    if (TextUtils.isEmpty(message)) {
                        message = "获取数据失败";
                    }
                    new XZToast(mContext, message);
                    return;
                }

                // Reads qrcode from the data object. An empty value leaves the image view
                // unchanged.
                String qrcode = response.getJSONObject("data").getString("qrcode");
                if (!TextUtils.isEmpty(qrcode)) {
                    GlideUtils.load(mContext, qrcode, iv_qrcode);
                }
                // The group id serves as the invitation code and is shown only after the request
                // succeeds.
                if (!TextUtils.isEmpty(mGroup.getGroupID())) {
                    tv_invitation_code.setText("邀请码：" + mGroup.getGroupID());
                }

            }
        }, "https://www.app.example/index.php" + GlobalInterface.GROUPQRCODE, map);
    }

    /**
     * Requests a QR code for the user passed in the intent, sending that user's uid together with
     * the stored login token. The reply is checked the same way as in groupQRcode.
     */
    private void userQRcode() {

        Map<String, String> map = new HashMap<String, String>();
        Common.getUid(mContext);
        String token = Common.getToken(mContext);
        map.put("uid", user.uid);
        map.put("token", token);
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                new XZToast(mContext, error.errorMsg);
            }

            @Override
            public void onComplete(boolean success, JSONObject response) {
                hideProgressDialog();
                if (!success) {
                    return;
                }

                Log.e("二维码", response.toString());
                AppState state = JSONObject.parseObject(response.getString("state"), AppState.class);
                if (state == null) {
                    new XZToast(mContext, "获取数据失败");
                    return;
                }
                if (state.code != 0) {
                    String message = state.errorMsg;
                    if (TextUtils.isEmpty(message)) {
                        message = "获取数据失败";
                    }
                    new XZToast(mContext, message);
                    return;
                }

                String qrcode = response.getJSONObject("data").getString("qrcode");
                if (!TextUtils.isEmpty(qrcode)) {
                    GlideUtils.load(mContext, qrcode, iv_qrcode);
                }

            }
        }, "https://www.app.example/index.php" + GlobalInterface.USERQRCODE, map);
    }

    /**
     * Only the back layout is handled here; it closes the screen after the base class has handled
     * the click.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.leftlayout:
                finish();
                break;

        }


    }

}
