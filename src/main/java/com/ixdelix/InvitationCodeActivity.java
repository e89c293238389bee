/*
 * Shows the user's referrer code, or lets them enter one if none is set. setupViews binds the
 * views and fetches the profile through getUserData. setData then shows either ll_one with the
 * existing code and a copy button, or ll_two with an input field. Saving sends the entered code
 * through setInvite, which on success posts UpdateUserEvent on the default EventBus and closes the
 * screen.
 */
package com.ixdelix;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.User;
import com.ixdelix.event.UpdateUserEvent;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.umeng.socialize.controller.utils.ToastUtil;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class InvitationCodeActivity extends IndexActivity implements View.OnClickListener {
    private LinearLayout ll_one;
    private LinearLayout ll_two;
    private TextView     tv_invitation_code;
    private EditText     et_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_code);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every click. super.onClick is not called, so the back button
        // is handled directly here.
        hideKeyboard();
        switch (v.getId()) {
            case R.id.leftlayout:
                finish();
                break;
            case R.id.tv_copy:
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies whatever the code view shows at that moment, which is empty if the
                // profile has not loaded.
                cmb.setText(tv_invitation_code.getText());
                Toast.makeText(this, "复制成功!", Toast.LENGTH_LONG).show();
                break;
            case R.id.tv_save:
                String invite = et_content.getText().toString();
                if (invite == null) {
                    invite = "";
                }
                // Input that is only whitespace is rejected, but the untrimmed text is what gets
                // sent; for example, " AB1 " goes out with its spaces.
                if (TextUtils.isEmpty(invite.trim())) {
                    ToastUtil.showToast(mContext, "请输入上级推荐码");
                    return;
                } else {
                    setInvite(invite);
                }
                break;

        }
    }

    @Override
    public void setupViews() {
        setTitleLayout("上级推荐码设置");
        ll_one = (LinearLayout) findViewById(R.id.ll_one);
        ll_two = (LinearLayout) findViewById(R.id.ll_two);
        tv_invitation_code = (TextView) findViewById(R.id.tv_invitation_code);
        et_content = (EditText) findViewById(R.id.et_content);
        findViewById(R.id.tv_copy).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        getUserData();
    }

    /**
     * Returns silently when no user is logged in. fuid is set to the user's own uid, so the
     * request fetches the current user's profile.
     */
    public void getUserData() {
        if (!Common.isLogin(mContext)) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", Common.getUid(mContext));
        params.put("token", Common.getToken(mContext));
        params.put("fuid", Common.getUid(mContext));

        showProgressDialog();
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject json) {
                hideProgressDialog();
                if (!isSuccess) {
                    return;
                }
                // A "data" value that is absent, empty or "[]" counts as no such user. Anything
                // else is parsed as a single User object.
                if (!TextUtils.isEmpty(json.getString("data")) && !json.getString("data").equals("[]")) {
                    User user = JSONObject.parseObject(json.getString("data"), User.class);
                    setData(user);
                } else {
                    new XZToast(mContext, "用户不存在");
                }
            }
        }, "https://www.shop.example/index.php" + GlobalInterface.USER_INFO, params);
    }

    /**
     * Any successful response closes the screen. The response body is not checked for a state
     * code.
     */
    public void setInvite(String invite) {
        if (!Common.isLogin(mContext)) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", Common.getUid(mContext));
        params.put("token", Common.getToken(mContext));
        params.put("invite_code", invite);

        showProgressDialog();
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject json) {
                hideProgressDialog();
                if (!isSuccess) {
                    return;
                }
                ToastUtil.showToast(mContext, "设置成功");
                // Notifies any EventBus subscribers of UpdateUserEvent before this screen closes.
                EventBus.getDefault().post(new UpdateUserEvent());
                finish();
            }
        }, "https://www.shop.example/index.php" + GlobalInterface.SETINVITE, params);
    }

    /**
     * user must be non-null. An empty invitecode means no referrer code is set, so the entry form
     * is shown instead.
     */
    public void setData(User user) {
        if (TextUtils.isEmpty(user.invitecode)) {
            ll_one.setVisibility(View.GONE);
            ll_two.setVisibility(View.VISIBLE);
        } else {
            ll_one.setVisibility(View.VISIBLE);
            ll_two.setVisibility(View.GONE);
            tv_invitation_code.setText(user.invitecode);
        }
    }
}
