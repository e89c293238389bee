/*
 * Shows one editable text field whose title, label, starting text and group id arrive as Intent
 * extras, then acts on the "完成" button. With a groupId, a title of "群昵称" sends the text to
 * editUserCard and any other title sends it to editGroup. Without a groupId, the text goes back to
 * the caller through setResult. Both server paths show a progress dialog and post to an endpoint
 * built from GlobalInterface. On a zero state code they toast, post an UpdateTeam event on
 * EventBus, send broadcasts and close the screen. The hint extra serves both as the field label
 * and as the switch for which parameter and broadcast are used.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.AppState;
import com.ixdelix.event.UpdateTeam;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class EditInfoActivity extends IndexActivity {
    /**
     * These start as empty strings, but setupViews replaces them with getStringExtra results,
     * which are null when an extra is absent.
     */
    String title = "";
    String hint = "";
    String value = "";
    private EditText et_info;
    private TextView tv_hint;
    private String groupId;
    /**
     * Taken from the "isLook" extra, defaulting to false; when true the screen is read-only.
     */
    private boolean isLook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_info_view);
    }

    @Override
    public void setupViews() {
        title = getIntent().getStringExtra("title");
        hint = getIntent().getStringExtra("hint");
        value = getIntent().getStringExtra("value");
        groupId = getIntent().getStringExtra("groupId");
        isLook = getIntent().getBooleanExtra("isLook", false);
        tv_hint = (TextView) findViewById(R.id.tv_hint);
        et_info = (EditText) findViewById(R.id.et_info);
        setRightButtonTextTitle(R.drawable.black_back_icon, "完成", title);
        tv_hint.setText(hint);
        // The placeholder is "请输入" plus the hint. The same prefix is reused in the empty-input
        // toast in onClick.
        et_info.setHint("请输入" + hint);
        et_info.setText(value);
        // In look mode only the right-hand label is hidden and the field disabled, so the back
        // button still closes the screen.
        if (isLook) {
            right_text.setVisibility(View.GONE);
            et_info.setEnabled(false);
        }
    }

    /**
     * The hint decides what is sent: "群名" fills name and "群公告" fills content. The value parameter
     * shadows the field of the same name and is what the success branch broadcasts.
     */
    private void editGroup(final String value) {
        Map<String ,String > params = new HashMap<>();
        params.put("uid", Common.getUid(mContext));
        params.put("token", Common.getToken(mContext));
        params.put("groupid", groupId);
        if (hint.equals("群名")) {
            params.put("name", value);
        } else if (hint.equals("群公告")) {
            params.put("content", value);
        }
        showProgressDialog("修改中...");
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                new XZToast(mContext, error.errorMsg);
            }

            @Override
            public void onComplete(boolean isSucess, JSONObject result) {
                hideProgressDialog();
                // A failed request with no VolleyError only hides the dialog; no toast is shown
                // and the screen stays open.
                if (!isSucess) return;
                // The status arrives as a JSON string under "state" and is parsed into AppState.
                // Code 0 means success; any other code shows the server's errorMsg, or "修改失败" when
                // that is empty.
                AppState state = JSONObject.parseObject(result.getString("state"), AppState.class);
                if (state == null) {
                    new XZToast(mContext, "修改失败");
                } else {
                    if (state.code != 0) {
                        String msg = state.errorMsg;
                        if (TextUtils.isEmpty(msg)) msg = "修改失败";
                        new XZToast(mContext, msg);
                    } else {
                        new XZToast(mContext, "修改成功");
                        // UpdateTeam is posted on every success. The broadcast that follows
                        // depends on hint: a new name sends ACTION_UPDATE_TEMP_CHAT_NAME with the
                        // group id and chatType 200, and a new notice sends
                        // UPDATE_NOTICE_SEND_ALL_MSG with its content.
                        EventBus.getDefault().post(new UpdateTeam());
                        if(hint.equals("群名")){
                            Intent intent = new Intent("com.lovelife.intent.action.ACTION_UPDATE_TEMP_CHAT_NAME");
                            intent.putExtra("id", groupId);
                            intent.putExtra("chatType", 200);
                            intent.putExtra("name",value);
                            sendBroadcast(intent);
                        }else if(hint.equals("群公告")){
                            Intent intent = new Intent("com.lovelife.intent.action.UPDATE_NOTICE_SEND_ALL_MSG");
                            intent.putExtra("content", value);
                            sendBroadcast(intent);
                        }
                        // finish runs only on success, so after any error the user stays here with
                        // the typed text still in the field.
                        finish();
                    }
                }
            }
        }, "https://www.app-server.example/index.php" + GlobalInterface.COMPLETE_EDIT_GROUP, params);
    }
    /**
     * Saves the user's card name inside the group. Unlike editGroup, it always sends name and
     * always broadcasts the chat-name update, with the same group id and chatType 200.
     */
    private void editUserCard(final String value){
        Map<String ,String > params = new HashMap<>();
        params.put("uid", Common.getUid(mContext));
        params.put("token", Common.getToken(mContext));
        params.put("groupid", groupId);
        params.put("name", value);
        showProgressDialog("修改中...");
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                new XZToast(mContext, error.errorMsg);
            }

            @Override
            public void onComplete(boolean isSucess, JSONObject result) {
                hideProgressDialog();
                if (!isSucess) return;
                AppState state = JSONObject.parseObject(result.getString("state"), AppState.class);
                if (state == null) {
                    new XZToast(mContext, "修改失败");
                } else {
                    if (state.code != 0) {
                        String msg = state.errorMsg;
                        if (TextUtils.isEmpty(msg)) msg = "修改失败";
                        new XZToast(mContext, msg);
                    } else {
                        new XZToast(mContext, "修改成功");
                        Intent intent = new Intent("com.lovelife.intent.action.ACTION_UPDATE_TEMP_CHAT_NAME");
                        intent.putExtra("id", groupId);
                        intent.putExtra("chatType", 200);
                        intent.putExtra("name",value);
                        sendBroadcast(intent);
                        EventBus.getDefault().post(new UpdateTeam());

                        finish();
                    }
                }
            }
        }, "https://www.app-server.example/index.php" + GlobalInterface.EDITUSERCARD, params);
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.leftlayout:
                finish();
                hideKeyboard();
                break;
            // The keyboard is hidden first. An empty field only shows the "请输入" plus hint toast
            // and stops without saving or closing.
            case R.id.rightlayout:
                hideKeyboard();
                String text = et_info.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    new XZToast(mContext, "请输入" + hint);
                    return;
                }
                if (!TextUtils.isEmpty(groupId)) {
                    if(title.equals("群昵称")){
                        editUserCard(text);
                    }else{
                        editGroup(text);
                    }
                } else {
                    // Without a group, the text is handed back to the starting activity under the
                    // "value" extra with RESULT_OK.
                    Intent intent = new Intent();
                    intent.putExtra("value", text);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }
}
