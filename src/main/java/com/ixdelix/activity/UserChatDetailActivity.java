/*
 * Shows and edits the settings of one chat session, which must arrive in the intent under
 * "session"; without it the screen toasts and closes. After the views are bound, chatDetail()
 * fetches the server's settings into the chatDetail field, and setValue() draws them as two
 * switches. Tapping the do-not-disturb (getmsg) or pin (is_top) row flips that field and its image
 * locally, then setChatSetting() posts both current values. On success they are merged into the
 * session's extend JSON, saved through TCChatManager, broadcast, and cached in shared preferences.
 * Clearing the record goes through a confirmation dialog that deletes the session.
 */
package com.ixdelix.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.tts.tools.SharedPreferencesUtils;
import com.ixdelix.IndexActivity;
import com.ixdelix.OtherUserInfoActivity;
import com.ixdelix.R;
import com.ixdelix.ReportTypeListActivity;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.ChatDetail;
import com.ixdelix.entity.ChatSetEnity;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.util.GlideUtils;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.util.HashMap;
import java.util.Map;

public class UserChatDetailActivity extends IndexActivity {
    RecyclerView recyclerview;
    ImageView iv_head;
    TextView tv_user_name, tv_number, tv_money;
    View line;
    ImageView iv_team_chat_disturb, iv_team_chat_top;
    private ChatDetail chatDetail;
    private TCSession mSession;
    private Dialog mPhoneDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_detail_view);
    }

    @Override
    public void setupViews() {
        // The session is read as a Serializable extra, so the caller must put a TCSession under
        // this exact key; any other type would fail this cast.
        mSession = (TCSession) getIntent().getSerializableExtra("session");
        // Returning right after finish() keeps initeView() from dereferencing the null session.
        if (mSession == null) {
            new XZToast(mContext, "用户信息为空");
            finish();
            return;
        }
        setTitleLayout("聊天详情");
        initeView();
    }


    private void initeView() {
        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        iv_team_chat_disturb = (ImageView) findViewById(R.id.iv_team_chat_disturb);
        iv_team_chat_top = (ImageView) findViewById(R.id.iv_team_chat_top);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_money = (TextView) findViewById(R.id.tv_money);
        line = findViewById(R.id.line);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        findViewById(R.id.ll_chat_record).setOnClickListener(this);
        findViewById(R.id.rl_user).setOnClickListener(this);
        findViewById(R.id.ll_team_chat_disturb).setOnClickListener(this);
        findViewById(R.id.ll_team_chat_top).setOnClickListener(this);
        findViewById(R.id.ll_team_chat_bg).setOnClickListener(this);
        findViewById(R.id.tv_clear_record).setOnClickListener(this);
        findViewById(R.id.tv_complaint).setOnClickListener(this);
        // Head image and name are set only when present, so a session without them keeps the
        // layout defaults.
        if (mSession.getSessionHead() != null) {
            GlideUtils.loadHeadRadius(mContext, mSession.getSessionHead(), iv_head, 5);
        }
        if (mSession.getSessionName() != null) {
            tv_user_name.setText(mSession.getSessionName());
        }
        // Starts the request that fills chatDetail; until it succeeds, the two switch rows do
        // nothing.
        chatDetail();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideKeyboard();
        switch (v.getId()) {
            case R.id.leftlayout:
                finish();
                break;
            case R.id.ll_chat_record:
                startActivity(new Intent(mContext, ChatRecordActivity.class));
                break;
            case R.id.rl_user:
                Intent mUserAlbumIntent = new Intent(mContext, OtherUserInfoActivity.class);
                // Passes the session's fromId as "fuid" together with a fixed type of 2 to the
                // profile screen.
                mUserAlbumIntent.putExtra("fuid", mSession.getFromId());
                mUserAlbumIntent.putExtra("type", 2);
                mContext.startActivity(mUserAlbumIntent);
                break;
            case R.id.ll_team_chat_disturb: {
                // chatDetail is null before the detail request completes, or when it failed or the
                // user is not logged in, so the tap is ignored.
                if (chatDetail == null) {
                    break;
                }
                // Only the value 1 counts as on: 1 becomes 0 with the closed image, and any other
                // value becomes 1 with the open image.
                if (chatDetail.getmsg == 1) {
                    chatDetail.getmsg = 0;
                    iv_team_chat_disturb.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_closed));
                } else {
                    chatDetail.getmsg = 1;
                    iv_team_chat_disturb.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_open));
                }
                // The request carries both getmsg and is_top, so it also resends the unchanged pin
                // value.
                setChatSetting();
            }
            break;
            case R.id.ll_team_chat_top:
                if (chatDetail == null) {
                    break;
                }
                // Same toggle rule as do-not-disturb: 1 becomes 0, anything else becomes 1.
                if (chatDetail.is_top == 1) {
                    chatDetail.is_top = 0;
                    iv_team_chat_top.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_closed));
                } else {
                    chatDetail.is_top = 1;
                    iv_team_chat_top.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_open));
                }
                setChatSetting();
                break;
            case R.id.ll_team_chat_bg:
                startActivity(new Intent(mContext, ChatBackgroundActivity.class));
                break;
            case R.id.tv_clear_record: {
                // Clearing does not happen here; it runs only from the dialog's confirm button.
                createDialog(mContext, mContext.getResources().getString(R.string.are_you_clear_message), mContext.getResources().getString(R.string.ok));
            }
            break;
            case R.id.tv_complaint:
                // Opens the report list with type as the string "0" and the other user's id as
                // "fuid".
                startActivity(new Intent(mContext, ReportTypeListActivity.class).putExtra("type", "0").putExtra("fuid", mSession.getFromId()));
                break;
        }
    }

    /***
     * 创建提示框
     */
    protected void createDialog(Context context, String title, String lrigtbtn) {
        // The dialog is kept in mPhoneDialog so that both button handlers can dismiss it and clear
        // the reference.
        mPhoneDialog = new Dialog(context, R.style.dialog);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.card_dialog, null);
        mPhoneDialog.setContentView(view);
        mPhoneDialog.show();
        // With cancel disabled, back and outside taps do not close the dialog; only its two
        // buttons do.
        mPhoneDialog.setCancelable(false);
        Window dialogWindow = mPhoneDialog.getWindow();
        // The window size is set after show() so the dialog wraps its card layout.
        dialogWindow.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TextView tx_title = (TextView) view.findViewById(R.id.card_title);
        tx_title.setText(title);
        Button btn_rigth = (Button) view.findViewById(R.id.yes);
        btn_rigth.setText(lrigtbtn);
        btn_rigth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the session is deleted, so it closes even when
                // mSession is null.
                if (mPhoneDialog != null) {
                    mPhoneDialog.dismiss();
                    mPhoneDialog = null;
                }
                if (mSession != null) {
                    // Deletes the session by the peer id and chat type, then sends two broadcasts:
                    // a count update and a clear-record action carrying the peer id under "id".
                    TCChatManager.getInstance().deleteSession(mSession.getFromId(), mSession.getChatType());
                    sendBroadcast(new Intent("com.lovelife.intent.action.UPDATE_COUNT_ACTION"));
                    sendBroadcast(new Intent("com.university.intent.singlechat.action.ACTION_CLEAR_RECORD").putExtra("id", mSession.getFromId()));
                    new XZToast(mContext, "清除成功");
                }

            }
        });
        Button btn_left = (Button) view.findViewById(R.id.no);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPhoneDialog != null) {
                    mPhoneDialog.dismiss();
                    mPhoneDialog = null;
                }
            }
        });
    }

    /**
     * 获取聊天详情
     */
    private void chatDetail() {
        String uid = Common.getUid(mContext);
        // With no uid, no request is sent and chatDetail stays null, so the switches stay inert.
        if (TextUtils.isEmpty(uid)) {
            new XZToast(mContext, "请登录");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", Common.getToken(mContext));
        // type "0" and targetid select this one-to-one session on the server.
        params.put("type", "0");
        params.put("targetid", mSession.getFromId());
        showProgressDialog();
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                // On a network error only the progress dialog is hidden, and the switches keep
                // their layout images.
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean istrue, JSONObject result) {
                hideProgressDialog();
                if (!istrue) {
                    return;
                }
                // Only the "data" member is parsed into ChatDetail; a missing or unparsable value
                // leaves chatDetail null and skips setValue().
                chatDetail = JSONObject.parseObject(result.getString("data"), ChatDetail.class);
                if (chatDetail != null) {
                    setValue();
                }
            }
        }, "https://www.app-server.example/index.php" + GlobalInterface.CHAT_DETAIL, params);
    }


    /**
     * 保存聊天设置（置顶、免打扰）
     */
    private void setChatSetting() {
        Map<String, String> params = new HashMap<>();
        // Called only after chatDetail is non-null, because the toggle rows check it first.
        params.put("uid", Common.getUid(mContext));
        params.put("token", Common.getToken(mContext));
        params.put("targetid", mSession.getFromId());
        params.put("type", "0");
        params.put("is_top", chatDetail.is_top + "");
        params.put("getmsg", chatDetail.getmsg + "");
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                new XZToast(mContext, error.errorMsg);
            }

            @Override
            public void onComplete(boolean istrue, JSONObject result) {
                hideProgressDialog();
                if (!istrue) {
                    return;
                }
                // Success is read from the "state" object: a null state or a nonzero code shows an
                // error (the server's errorMsg, or a fallback), and only code 0 persists the
                // change.
                AppState appState = JSONObject.parseObject(result.getString("state"), AppState.class);
                if (appState == null) {
                    new XZToast(mContext, "修改失败");
                } else if (appState.code != 0) {
                    String errorMsg = appState.errorMsg;
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = "修改失败";
                    }
                    new XZToast(mContext, errorMsg);
                } else {
                    // Parses the existing extend string so that keys other than is_top and getmsg
                    // are kept; an empty or unparsed string starts a fresh object.
                    String sessionExtendStr = mSession.getSessionExtendStr();
                    JSONObject jsonObject = null;
                    if (!TextUtils.isEmpty(sessionExtendStr)) {
                        jsonObject = JSONObject.parseObject(sessionExtendStr);
                    }
                    if (jsonObject == null) {
                        jsonObject = new JSONObject();
                    }
                    jsonObject.put("is_top", chatDetail.is_top);
                    jsonObject.put("getmsg", chatDetail.getmsg);
                    mSession.setSessionExtendStr(JSONObject.toJSONString(jsonObject));
                    TCChatManager.getInstance().updateSession(mSession);
                    sendBroadcast(new Intent("com.lovelife.intent.action.UPDATE_COUNT_ACTION"));
                    ChatSetEnity chatSetEnity = new ChatSetEnity(chatDetail.getmsg, chatDetail.is_top);
                    // Caches the pair under the key fromId + "_100"; for a peer "42" the key is
                    // "42_100", holding ChatSetEnity built with getmsg first, then is_top.
                    SharedPreferencesUtils.putString(mContext, mSession.getFromId() + "_100", JSONObject.toJSONString(chatSetEnity));
                }

            }
        }, "https://www.app-server.example/index.php" + GlobalInterface.SET_CHAT_SETTING, params);
    }

    private void setValue() {
        // Shows the server values: 1 draws a switch as open, and 0 or any other value draws it
        // closed.
        if (chatDetail.getmsg == 1) {
            iv_team_chat_disturb.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_open));
        } else {
            iv_team_chat_disturb.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_closed));
        }
        if (chatDetail.is_top == 1) {
            iv_team_chat_top.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_open));
        } else {
            iv_team_chat_top.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_closed));
        }
    }

}
