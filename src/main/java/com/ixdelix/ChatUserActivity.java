/*
 * Runs a one-to-one chat screen for the TCSession passed in the "session" extra: it loads the
 * newest stored messages, shows them in a ListView through UserChatAdapter, and pages older ones
 * in when the list is scrolled to the top. It sends text, voice, image, file, video, location,
 * red-packet and card messages. Apart from the goods recommendation, which is only broadcast, each
 * outgoing message gets a random UUID tag, is added to messageInfos by addTCMessage and is passed
 * to TCChatManager.sendMessage; the callbacks post to mHandler, and modifyMessageState finds the
 * entry by that tag and copies the result onto it. Incoming messages, voice read states and
 * clear-record requests arrive through chatReceiver and change the same list. Picker screens
 * report back through onActivityResult by request code, and the red-packet calls fill one dialog
 * built by initRedDialog.
 */
package com.ixdelix;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.PoiItem;
import com.android.volley.VolleyError;
import com.baidu.tts.tools.SharedPreferencesUtils;
import com.ixdelix.action.AudioPlayListener;
import com.ixdelix.action.ReaderImpl;
import com.ixdelix.activity.MapActivity;
import com.ixdelix.activity.RedPackegeDetailActivity;
import com.ixdelix.activity.SendRedPackegeActivity;
import com.ixdelix.activity.UserChatDetailActivity;
import com.ixdelix.adapter.UserChatAdapter;
import com.ixdelix.entity.ChatDetail;
import com.ixdelix.entity.ChatSetEnity;
import com.ixdelix.entity.GoodsListEntity;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.RedEnity;
import com.ixdelix.entity.RedPacketEntity;
import com.ixdelix.entity.SendGoodsToFriendsEntity;
import com.ixdelix.entity.User;
import com.ixdelix.event.UpdateUserEvent;
import com.ixdelix.global.AjaxCallBack;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.FileUtils;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.global.VoiceTask;
import com.ixdelix.listener.ListViewItemListener;
import com.ixdelix.net.Utility;
import com.ixdelix.util.GlideUtils;
import com.ixdelix.voicerecorder.widget.VoiceRecorderView;
import com.ixdelix.widget.ResizeLayout;
import com.ixdelix.widget.dialog.CustomCenterDialog;
import com.nanchen.compresshelper.CompressHelper;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.api.HttpRequest;
import com.cynora.framework.view.XZToast;
import com.cynora.thinkchatsdk.Interface.TCMessageListener;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.FileMessageBody;
import com.cynora.thinkchatsdk.entity.ImageMessageBody;
import com.cynora.thinkchatsdk.entity.LocationMessageBody;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.entity.TCMessage;
import com.cynora.thinkchatsdk.entity.TCSession;
import com.cynora.thinkchatsdk.entity.TextMessageBody;
import com.cynora.thinkchatsdk.entity.VideoMessageBody;
import com.cynora.thinkchatsdk.entity.VoiceMessageBody;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.utils.MediaStoreCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for the title's right button and the input-bar buttons, as the touch
 * listener for the message list, and as the long-click listener that consumes long presses on list
 * rows.
 */
public class ChatUserActivity extends PhotoEmoijBaseActivity implements AdapterView.OnItemLongClickListener, View.OnClickListener, View.OnTouchListener, ViewPager.OnPageChangeListener {

    /**
     * Extra key under which chatReceiver reads the TCMessage for both new-message and
     * voice-read-state broadcasts.
     */
    public static final String EXTRAS_MESSAGE = "tcmessage";
    public static final String ACTION_UPDATE_FILE_PROGRESS = "com.university.singlechat.intent.action.ACTION_UPDATE_FILE_PROGRESS";
    public static final String ACTION_SEND_FILE_COMPLETE = "com.university.singlechat.intent.action.ACTION_SEND_FILE_COMPLETE";
    public static final String ACTION_SEND_FILE_FAILED = "com.university.singlechat.action.ACTION_SEND_FILE_FAILED";
    public static final String ACTION_UPDATE_TEMP_CHAT_NAME = "com.university.singlechat.intent.action.ACTION_UPDATE_TEMP_CHAT_NAME";
    private static final String TAG = "ChatUser";
    /**
     * BIGGER and SMALLER travel in arg1 of MSG_RESIZE; mHandler returns early on BIGGER and
     * scrolls to the newest message only on SMALLER.
     */
    private static final int BIGGER = 1;
    private static final int SMALLER = 2;
    public static final String DESTORY_ACTION = "com.university.singlechat.intent.action.DESTORY_ACTION";

    public static final String ACTION_NOTIFY_CHAT_MESSAGE = "com.university.intent.action.ACTION_NOTIFY_CHAT_MESSAGE";
    public static final String ACTION_CLEAR_RECORD = "com.university.intent.singlechat.action.ACTION_CLEAR_RECORD";

    /**
     * 发送文件或语音
     */
    private static final int SEND_SUCCESS = 13454;
    private static final int SEND_FAILED = 13455;
    private static final int SHOW_KICK_OUT_DIALOG = 15454;
    /**
     * Sent from the type-9 upload progress callback so that mHandler redraws the list with the new
     * percentage.
     */
    public static final int UPDATE_PROGRESS = 15456;

    public static final int INIT_COMPONENT = 15455;

    private static final int MSG_RESIZE = 1234;

    /**
     * Request codes for onActivityResult; the video chooser (125) and the goods result (1956) use
     * bare literals there instead of named constants.
     */
    public static final int REQUEST_GET_BITMAP = 124;
    private static final int REQUEST_GET_IMAGE_BY_CAMERA = 1002;
    private static final int REQUEST_GET_URI = 101;
    private static final int RED_PACKET_CODE = 1101;
    private static final int RESQUEST_CODE = 100;

    public static final int REQUEST_FILE_SELECT = 11111;

    private ToggleButton mToggleBtn;
    private ToggleButton mEmojiToggleBtn;
    private Button mCameraBtn, mRedEnvelopeBtn;
    private Button mGalleryBtn;

    private Button mLocationBtn;
    private Button mVoiceSendBtn;
    private Button mVedioBtn;
    private Button mChatBoxSendBtn;
    private RelativeLayout mChatBoxLayout;
    private View mChatExpraLayout;
    private ListView mListView;
    private ResizeLayout mRootLayout, mListLayout;
    private UserChatAdapter mAdapter;
    //语音播放
    private AudioPlayListener mPlayListener;
    private VoiceRecorderView voiceRecorderView;
    private Button mCardBtn;


    /**
     * Backing list for the adapter, which receives this same instance in its constructor, so
     * in-place adds and inserts show up after a notify call; only ACTION_CLEAR_RECORD replaces it,
     * and that branch passes the new list to the adapter through setData.
     */
    private List<TCMessage> messageInfos;
    /**
     * Voice URLs whose download is in progress; downVoice skips a URL already listed, and both
     * download callbacks remove it so a later tap can retry.
     */
    private List<String> downVoiceList = new ArrayList<>();
    /**
     * 标记是否还有本地消息
     */
    private boolean mHasLocalData = true;
    /**
     * Per-conversation settings, read from preferences by getChatSeting or filled by chatDetail
     * after a server fetch.
     */
    ChatSetEnity chatSetEnity;

    private User user;

    private TCSession mSession;
    /**
     * 存储暂存的文件名
     **/
    private String TEMP_FILE_NAME = "header.jpg";

    /**
     * Mode of the send button: 0 shows the add icon with the extra panel closed, 1 means the panel
     * is open, and 2 means the box holds text to send. afterTextChanged switches between 0 and 2,
     * onClick moves 0 to 1 and back, and hideExpra drops 1 to 0.
     */
    private int mSendState;
    /**
     * Shared by both resize listeners, so only the very first resize of either layout is forced to
     * SMALLER and scrolls the list to the end.
     */
    private boolean mIsFirst = true;
    /**
     * Path of the last image picked or shot; each image result overwrites it before sendFile reads
     * it.
     */
    private String mFilePath = "";
    private RelativeLayout voiceReLative;
    /**
     * Set once registerReceiver has run, so onDestroy never unregisters a receiver that was not
     * registered.
     */
    private boolean mIsRegisterReceiver = false;
    /**
     * Created by btnCameraAction and read when REQUEST_GET_IMAGE_BY_CAMERA returns, so the capture
     * must have started from that method for the photo URI to exist.
     */
    private MediaStoreCompat mediaStoreCompat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_main_view);

        // Registers for EventBus here and unregisters in onDestroy; the pair must stay balanced,
        // or the bus keeps a reference to a finished activity.
        registerFinishReceiver();
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)

    public void onMessageEvent(UpdateUserEvent event) {
        getUserData();
    }

    @Override
    public void setupViews() {
        destoryNewMsgTag();
        initRedDialog();

        setTitleContent(R.drawable.black_back_icon, R.drawable.near_more, "");
        titileTextView = (TextView) findViewById(R.id.title);
        mTitleLayout.findViewById(R.id.right_btn).setOnClickListener(this);
        registerReceiver();
        mListView = (ListView) findViewById(R.id.chat_main_list_msg);

        if (android.os.Build.VERSION.SDK_INT >= 9) {
            mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // A scroll state of 0 is the idle state; once the list stops with row 0 visible, it
            // loads up to 20 older messages anchored at the autoId of the oldest loaded message. A
            // page smaller than 20 means the store is exhausted and turns paging off for good.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == 0 && view.getFirstVisiblePosition() == 0) {
                    if (!mHasLocalData) {
                        return;
                    }
                    List<TCMessage> list = TCChatManager.getInstance().getMessageList(messageInfos.get(0).getAutoId(), mSession.getFromId(), mSession.getChatType(), 20);
                    if (list == null || list.size() < 20) {
                        mHasLocalData = false;
                    }
                    if (list == null || list.size() == 0) {
                        return;
                    }
                    // The older page goes in front, and setSelection(list.size()) keeps the row
                    // that used to be on top in view: with 20 rows inserted, the former row 0 is
                    // now row 20 and stays in place.
                    messageInfos.addAll(0, list);
                    mAdapter.notifyDataSetChanged();
                    mListView.setSelection(list.size());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        voiceReLative = (RelativeLayout) findViewById(R.id.voice_relayout);
        voiceRecorderView = (VoiceRecorderView) findViewById(R.id.voice_recorder);
        voiceRecorderView.setShowMoveUpToCancelHint("松开手指，发送");
        voiceRecorderView.setShowReleaseToCancelHint("手指上滑，取消发送");
        mListView.setOnItemLongClickListener(this);
        mContentEdit = (EditText) findViewById(R.id.chat_box_edit_keyword);
        mContentEdit.requestFocus();
        mContentEdit.setOnClickListener(this);
        mToggleBtn = (ToggleButton) findViewById(R.id.chat_box_btn_info);
        mToggleBtn.setOnClickListener(this);
        mEmojiToggleBtn = (ToggleButton) findViewById(R.id.chat_box_btn_emoji);
        mEmojiToggleBtn.setOnClickListener(this);
        mVoiceSendBtn = (Button) findViewById(R.id.chat_box_btn_voice);
        mVoiceSendBtn.setText(mContext.getResources().getString(R.string.pressed_to_record));
        mVoiceSendBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                voiceReLative.setVisibility(View.VISIBLE);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mPlayListener.stop();
                        mVoiceSendBtn.setBackgroundResource(R.drawable.send_voice_btn_d);
                        FeatureFunction.checkSDCard();
                        break;
                    case MotionEvent.ACTION_UP:
                        mVoiceSendBtn.setBackgroundResource(R.drawable.send_voice_btn_n);
                        voiceReLative.setVisibility(View.GONE);
                        break;
                }
                // The recorder view decides whether the touch is consumed and calls the callback
                // when a recording ends, with the file path and its length.
                return voiceRecorderView.onPressToSpeakBtnTouch(v, event, new VoiceRecorderView.EaseVoiceRecorderCallback() {
                    @Override
                    public void onVoiceRecordComplete(String voiceFilePath, int length) {
                        voiceReLative.setVisibility(View.GONE);
                        Log.e("voiceFilePath=", voiceFilePath + "  time = " + length);
                        // Accepts lengths from 2 to 60 only: length 1 is rejected as too short, 61
                        // as too long, and an empty path counts as too short as well.
                        if (TextUtils.isEmpty(voiceFilePath)) {
                            new XZToast(mContext, mContext.getResources().getString(R.string.record_time_too_short));
                            return;
                        }
                        if (length > 60) {
                            new XZToast(mContext, mContext.getResources().getString(R.string.record_time_too_long));
                            return;
                        }
                        if (length < 2) {
                            new XZToast(mContext, mContext.getResources().getString(R.string.record_time_too_short));
                            return;
                        }
                        // Sends the recording as message type 3, which sendFile turns into a
                        // VoiceMessageBody carrying the length.
                        if (new File(voiceFilePath).exists()) {
                            sendFile(3, voiceFilePath, length);
                        } else {
                            new XZToast(mContext, mContext.getResources().getString(R.string.file_not_exist));
                        }
                    }
                });
            }
        });
        mChatBoxSendBtn = (Button) findViewById(R.id.chat_box_send);
        mChatBoxSendBtn.setOnClickListener(this);
        mChatBoxLayout = (RelativeLayout) findViewById(R.id.RelativeLayout1);
        mChatExpraLayout = findViewById(R.id.chat_box_layout_expra);
        mCameraBtn = (Button) findViewById(R.id.chat_box_expra_btn_camera);
        mCameraBtn.setOnClickListener(this);
        mGalleryBtn = (Button) findViewById(R.id.chat_box_expra_btn_picture);
        mGalleryBtn.setOnClickListener(this);
        mCardBtn = (Button) findViewById(R.id.chat_box_expra_btn_card);
        mCardBtn.setOnClickListener(this);
        mRedEnvelopeBtn = (Button) findViewById(R.id.chat_box_expra_btn_new_paper);
        mRedEnvelopeBtn.setOnClickListener(this);
        mLocationBtn = (Button) findViewById(R.id.chat_box_expra_btn_location);
        mLocationBtn.setOnClickListener(this);
        findViewById(R.id.ll_three).setOnClickListener(this);
        findViewById(R.id.ll_six).setOnClickListener(this);
        findViewById(R.id.ll_seven).setOnClickListener(this);

        mRootLayout = (ResizeLayout) findViewById(R.id.rootlayout);
        // Resize of the root layout: a smaller height (keyboard or panel opening) or the first
        // resize gives SMALLER, and the scroll request is sent only if the newest message was
        // visible beforehand, so a reader scrolled up in the history is not pulled down.
        mRootLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {

            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                int change = BIGGER;
                if (mIsFirst) {
                    mIsFirst = false;
                    change = SMALLER;
                }
                if (h < oldh) {
                    change = SMALLER;
                }
                // 判断 是否可以显示最后一条
                if (mListView.getLastVisiblePosition() == (messageInfos.size() - 1)) {
                    Message msg = new Message();
                    msg.what = MSG_RESIZE;
                    msg.arg1 = change;
                    mHandler.sendMessage(msg);
                }
            }
        });
        mListLayout = (ResizeLayout) findViewById(R.id.listlayout);
        // Resize of the inner list layout, with the reverse rule: the list growing gives SMALLER.
        // The newest message counts as in view when the list holds one message or the last visible
        // row is the one before the newest.
        mListLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {

            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                int change = BIGGER;
                if (mIsFirst) {
                    mIsFirst = false;
                    change = SMALLER;
                }
                if (h > oldh) {
                    change = SMALLER;
                }
                int position = mListView.getLastVisiblePosition();
                // 判断 是否可以显示最后一条
                if ((messageInfos.size() == 1) || (position == (messageInfos.size() - 2))) {
                    Message msg = new Message();
                    msg.what = MSG_RESIZE;
                    msg.arg1 = change;
                    mHandler.sendMessage(msg);
                }
            }

        });
        // The session must be in the intent; every later step reads its from-id, chat type or name
        // without a null check.
        mSession = (TCSession) getIntent().getSerializableExtra("session");
        Common.setChatType(this, mSession.getChatType());
        ((TextView) findViewById(R.id.title)).setText(mSession.getSessionName());
        // Removes any notification posted for this conversation now that it is open on screen.
        clearNotification();
        // When the player asks for a voice file that is not yet downloaded, it starts downVoice
        // with tag 1, so downVoiceSuccess plays it once it arrives if it is still the selected
        // message.
        mPlayListener = new AudioPlayListener(this) {
            @Override
            public void down(TCMessage messageInfo) {
                super.down(messageInfo);
                downVoice(messageInfo, 1);
            }
        };

        // Fills messageInfos before the adapter is made, because the adapter is built around that
        // same list instance.
        initTCMessages();

        mListView.setOnTouchListener(this);

        mContentEdit.setOnFocusChangeListener(sendTextFocusChangeListener);
        mContentEdit.setOnClickListener(sendTextClickListener);
        mContentEdit.requestFocus();
        mContentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty: "   " sets state 0 and the add icon, while
                // " hi " sets state 2 and shows the send label with padding.
                String str = s.toString();
                if (str != null) {
                    str = str.trim();
                }

                if (TextUtils.isEmpty(str) || str.length() <= 0) {
                    mSendState = 0;
                    mChatBoxSendBtn.setBackgroundResource(R.drawable.add_btn);
                    mChatBoxSendBtn.setPadding(0, 0, 0, 0);
                    mChatBoxSendBtn.setText("");
                } else {
                    mSendState = 2;
                    mChatBoxSendBtn.setBackgroundResource(R.drawable.chat_send_btn);
                    mChatBoxSendBtn.setPadding(10, 3, 10, 3);
                    mChatBoxSendBtn.setText("发送");
                }
            }
        });
        mContentEdit.setHint(mContext.getResources().getString(R.string.input_message_hint));
        mAdapter = new UserChatAdapter(this.messageInfos, mContext, mPlayListener);
        mAdapter.setUserName(mSession.getSessionName());
        mAdapter.setItemBtnListener(new ListViewItemListener() {

            @Override
            public void onItemBtnLongClick(View v, int position) {
            }

            @Override
            public void onItemBtnClick(View v, int position) {
                // Only the send-state indicator of a row reacts, and it offers to resend that
                // message.
                if (v.getId() == R.id.chat_talk_msg_sendsate) {
                    // 重新发送
                    showResendDialog(messageInfos.get(position));
                }
            }
        });
        mListView.setAdapter(mAdapter);
        // Starts at the newest message; with an empty list this passes -1.
        mListView.setSelection(messageInfos.size() - 1);

        // With fewer than 20 messages loaded there is nothing older in the store, so paging is off
        // from the start; this also keeps the scroll listener from reading item 0 of an empty
        // list.
        if (messageInfos == null || messageInfos.size() < 20) {
            mHasLocalData = false;
        }
        // Refreshes the peer's profile and title from the server, then loads the chat settings
        // from cache or server.
        getUserData();
        hideKeyboard();
        getChatSeting();
    }

    private void destoryNewMsgTag() {
        // Broadcasts DESTORY_ACTION only for a session of chat type 100; every ChatUserActivity
        // whose chatReceiver is registered finishes when it receives that action.
        if (mSession != null && mSession.getChatType() == 100) {
            sendBroadcast(new Intent(DESTORY_ACTION));
        }
    }


    /**
     * 显示销毁提示框
     */
    private void showDestoryDialog(int sessionType, boolean isSelf) {

        final Dialog dlg = new Dialog(mContext, R.style.Destory_Dialog_Style);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.destory_dialog, null);
        layout.setMinimumWidth(ScreenUtils.getScreenWidth(mContext));

        TextView prompt = (TextView) layout.findViewById(R.id.prompt);
        Button ok = (Button) layout.findViewById(R.id.okbtn);

        if (sessionType == 0) {
            if (!isSelf) {
                prompt.setText(mSession.getSessionName() + mContext.getResources().getString(R.string.group_has_been_delete));
            } else {
                prompt.setText(mContext.getResources().getString(R.string.you_have_deleted) + mSession.getSessionName());
            }
        } else {
            if (!isSelf) {
                prompt.setText(mContext.getResources().getString(R.string.you_have_been_kick_out_group) + mSession.getSessionName());
            } else {
                prompt.setText(mContext.getResources().getString(R.string.you_have_exited) + mSession.getSessionName());
            }
        }
        ok.setText(mContext.getResources().getString(R.string.ok));

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                finish();
            }
        });
        WindowManager.LayoutParams layoutParams = dlg.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        dlg.onWindowAttributesChanged(layoutParams);
        dlg.setCanceledOnTouchOutside(false);// 点击外部不会消失
        dlg.setCancelable(false);
        dlg.setContentView(layout);
        dlg.show();

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A finger going down on the message list closes the emoji grid, the extra panel and the
        // keyboard, so reading the history clears the input area.
        if (v.getId() == mListView.getId() && event.getAction() == MotionEvent.ACTION_DOWN) {

            if (mChatExpraLayout.getVisibility() == View.VISIBLE || mEmotionLayout.getVisibility() == View.VISIBLE) {
                hideEmojiGridView();
                hideExpra();
            }
            hideKeyboard();
        }
        // Returns the activity's own onTouchEvent result for the event.
        return super.onTouchEvent(event);
    }


    /**
     * Flags a message to show its time when it is more than 5 minutes (300,000 ms) after the last
     * flagged one. Example: messages at T, T+2 min and T+6 min flag T and T+6 min; the T+2 min one
     * is 120,000 ms after T and stays unflagged. Flags are only set here, never cleared.
     */
    private void setShowTime() {
        long time = 0;
        for (TCMessage message : messageInfos) {
            if (message.getSendTime() > time + 5 * 60 * 1000) {
                time = message.getSendTime();
                message.setShowTime(true);
            }
        }
    }

    /**
     * Fetches the peer's profile with the login uid and token, then copies head and display name
     * into the session, preferring the friend remark over the name.
     */
    public void getUserData() {

        Map<String, String> params = new HashMap<>();
        params.put("uid", Common.getUid(mContext));
        params.put("token", Common.getToken(mContext));
        params.put("fuid", mSession.getFromId());
        showProgressDialog();
        CallBack<JSONObject> callBack = new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError err) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean success, JSONObject json) {

                hideProgressDialog();
                if (!success) {
                    return;
                }
                Log.e("用户资料", json.toString());
                // An empty data field or a literal "[]" means the user was not found; a toast is
                // shown and the session is left unchanged.
                if (TextUtils.isEmpty(json.getString("data")) || json.getString("data").equals("[]")) {
                    new XZToast(mContext, "用户不存在");
                    return;
                }
                user = JSONObject.parseObject(json.getString("data"), User.class);
                if (user == null) {
                    return;
                }
                mSession.setmSessionHead(user.head);
                if (!TextUtils.isEmpty(user.friend_remark)) {
                    mSession.setSessionName(user.friend_remark);
                } else {
                    mSession.setSessionName(user.name);
                }
                String str = "";
                // The title uses the plain name, with a not-a-friend suffix when is_friend is
                // anything other than 1, even when the session name became the remark.
                if (user.is_friend != 1) {
                    str = "(非好友)";
                }

                titileTextView.setText(user.name + str);


                // Saves the changed session and broadcasts so screens showing session lists can
                // refresh.
                TCChatManager.getInstance().updateSession(mSession);
                sendBroadcast(new Intent("com.lovelife.intent.action.UPDATE_COUNT_ACTION"));
            }
        };
        getData(callBack, "https://api.example/index.php" + GlobalInterface.USER_INFO, params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESQUEST_CODE:
                // The map picker returns a PoiItem under "locationInfo"; latitude and longitude
                // are turned into strings here and parsed back into doubles by sendMap.
                if (data != null && RESULT_OK == resultCode && data.getExtras() != null) {

                    PoiItem result = data.getParcelableExtra("locationInfo");

                    if (result == null) {
                        new XZToast(mContext, mContext.getResources().getString(R.string.get_location_failed));
                        return;
                    }
                    // The address joins province (unless it is the city, as Beijing is), city, district
                    // and snippet with no separators. The fifth argument is left empty.
                    MapInfo mapInfo = new MapInfo(result.getProvinceName(), result.getCityName(), result.getAdName(), (TextUtils.equals(result.getProvinceName(), result.getCityName()) ? "" : result.getProvinceName()) + result.getCityName() + "" + result.getAdName() + result.getSnippet(), "", result.getLatLonPoint().getLatitude() + "", result.getLatLonPoint().getLongitude() + "");
                    sendMap(mapInfo);
                }

                break;
            case REQUEST_GET_URI:
                if (resultCode == RESULT_OK) {
                    if (data == null) {
                        return;
                    }
                    // Each selected image is converted to a file, compressed, and sent as message
                    // type 2 with the compressed path; the picker allows one image, so the loop
                    // normally runs once.
                    List<Uri> mSelected = Matisse.obtainResult(data);
                    for (Uri selected : mSelected) {
                        File fileImage = FileUtils.uriToFile(selected, mContext);
                        mFilePath = CompressHelper.getDefault(mContext).compressToFile(fileImage).getPath();

                        if (!TextUtils.isEmpty(mFilePath)) {
                            sendFile(2, mFilePath, 0);
                        }

                    }

                }
                break;

            case REQUEST_GET_IMAGE_BY_CAMERA:
                if (resultCode == RESULT_OK) {
                    // Reads the photo through the URI that btnCameraAction's MediaStoreCompat
                    // stored when it started the capture.
                    File fileImage = FileUtils.uriToFile(mediaStoreCompat.getCurrentPhotoUri(), mContext);
                    mFilePath = CompressHelper.getDefault(mContext).compressToFile(fileImage).getPath();

                    if (!TextUtils.isEmpty(mFilePath)) {
                        sendFile(2, mFilePath, 0);
                    }
                }

                break;
            case REQUEST_GET_BITMAP:
                if (resultCode == RESULT_OK) {
                    mFilePath = data.getStringExtra("path");
                    if (!TextUtils.isEmpty(mFilePath)) {
                        sendFile(2, mFilePath, 0);
                    }
                }

                break;
            case RED_PACKET_CODE:
                if (data != null && RESULT_OK == resultCode && data.getExtras() != null) {
                    RedPacketEntity packetEntity = (RedPacketEntity) data.getSerializableExtra("packetEntity");
                    if (packetEntity != null) {
                        // Builds the red-packet message from the entity returned by the send
                        // screen; without an entity nothing is sent.
                        sendRedPactet(packetEntity.getRed_type(), packetEntity.getMoney(), packetEntity.getRemark(), packetEntity.getRedId());
                    }
                }
                break;
            case REQUEST_FILE_SELECT:
                if (resultCode == RESULT_OK && data != null) {

                    Uri uri = data.getData();
                    // Resolves the chosen document to a local path; a file that cannot be resolved
                    // or does not exist on disk is ignored, and otherwise it goes out as message
                    // type 9.
                    String filePath = FeatureFunction.uriToFile(mContext, uri);
                    if (TextUtils.isEmpty(filePath)) {
                        return;
                    }
                    if (new File(filePath).exists()) {
                        sendFile(9, filePath, 0);
                    }
                }

                break;

            case 1956:
                if (resultCode == RESULT_OK && data != null) {

                    GoodsListEntity recomandEntity = (GoodsListEntity) data.getSerializableExtra("goods_entity");
                    // An empty id or id "0" is treated as no goods chosen, so nothing is sent.
                    if (recomandEntity != null && !TextUtils.isEmpty(recomandEntity.id) && !recomandEntity.id.equals("0")) {
                        sendGoodsMsgToFriends(recomandEntity);
                    }
                }

                break;

            case 125:
                if (resultCode == RESULT_OK && data != null) {

                    String path = data.getStringExtra("video_url");
                    if (TextUtils.isEmpty(path)) {
                        return;
                    }
                    // The extension runs from the last dot to the end, so "/clips/a.b.mp4" gives
                    // ".mp4"; only an MP4 is accepted, and it must be at most 20 MB (20,971,520
                    // bytes).
                    String endStr = path.substring(path.lastIndexOf("."), path.length());
                    if (FeatureFunction.isMP4Video(endStr)) {
                        if (new File(path).length() > (20 * 1024 * 1024)) {
                            new XZToast(mContext, mContext.getResources().getString(R.string.vedio_too_large));
                            return;
                        }
                        sendFile(6, path, 0);
                    } else {
                        new XZToast(mContext, mContext.getResources().getString(R.string.please_choose_video_mp4));
                    }
                }
                break;
        }
    }


    /**
     * Turns a picked URI into a file path: a content URI is looked up through the DATA column, a
     * file URI gives its path directly, and an existing file is sent as message type 9.
     */
    private void getPath(Intent data) {
        String path = "";
        Uri uri = data.getData();
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
            Cursor cursor = getContentResolver().query(
                    uri, new String[]{MediaStore.Images.ImageColumns.DATA},
                    null, null, null);
            if (null == cursor) {
                return;
            }
            cursor.moveToFirst();
            path = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA));
        } else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
            path = uri.getPath();
        }

        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            sendFile(9, path, 0);
        }

    }

    private void initTCMessages() {
        // Clears the unread count for this conversation, and broadcasts the three count-refresh
        // actions only when the manager reports that it reset something.
        if (TCChatManager.getInstance().resetUnreadCount(mSession.getFromId(), mSession.getChatType())) {
            mContext.sendBroadcast(new Intent("com.lovelife.intent.action.UPDATE_COUNT_ACTION"));
            mContext.sendBroadcast(new Intent("com.lovelife.intent.action.UPDATE_STRANGER_COUNT_ACTION"));
            mContext.sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_HIDE_GROUP_UNREAD_COUNT"));
        }
        // Loads the 20 newest messages, passing -1 as the anchor where paging passes the oldest
        // loaded autoId; a null result becomes an empty list so later code can rely on a non-null
        // list.
        messageInfos = TCChatManager.getInstance().getMessageList(-1, mSession.getFromId(), mSession.getChatType(), 20);
        if (messageInfos == null) {
            messageInfos = new ArrayList<TCMessage>();
        }

    }


    private void getChatSeting() {
        // Cached settings live in preferences under the from-id plus "_100", the same key
        // chatDetail writes, so the server is asked only when nothing was cached or the JSON did
        // not parse.
        String json = SharedPreferencesUtils.getString(mContext, mSession.getFromId() + "_100");
        if (!TextUtils.isEmpty(json)) {
            chatSetEnity = JSONObject.parseObject(json, ChatSetEnity.class);
        }

        if (chatSetEnity == null) {
            chatDetail(mSession.getFromId());
        }
    }

    /**
     * 获取聊天设置
     *
     * @param id 群ID或者好友uid
     */
    private void chatDetail(final String id) {

        if (id == null) {
            return;
        }

        byte count = 0;

        String uid = Common.getUid(mContext);

        if (TextUtils.isEmpty(uid)) {
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            return;
        }

        Map<String, String> params = new HashMap<String, String>();

        params.put("uid", uid);
        params.put("token", Common.getToken(mContext));
        params.put("type", count + "");
        params.put("targetid", id);

        CallBack<JSONObject> listener = new CallBack<JSONObject>() {

            @Override
            public void onComplete(boolean success, JSONObject json) {

                if (!success) {
                    return;
                }

                String jsonStr = json.getString("data");

                ChatDetail myObject = JSONArray.parseObject(jsonStr, ChatDetail.class);
                if (myObject != null) {
                    // Keeps the settings in three places: the field, the preference cache and the
                    // session's extend JSON. The other keys in that JSON are kept and only is_top
                    // and getmsg are overwritten.
                    chatSetEnity = new ChatSetEnity(myObject.getmsg, myObject.is_top);
                    SharedPreferencesUtils.putString(mContext, id + "_100", JSONObject.toJSONString(chatSetEnity));
                    String sessionExtendStr = mSession.getSessionExtendStr();
                    JSONObject generalObject = null;
                    if (!TextUtils.isEmpty(sessionExtendStr)) {
                        generalObject = JSONObject.parseObject(sessionExtendStr);
                    }
                    if (generalObject == null) {
                        generalObject = new JSONObject();
                    }
                    generalObject.put("is_top", myObject.is_top);
                    generalObject.put("getmsg", myObject.getmsg);
                    mSession.setSessionExtendStr(JSONObject.toJSONString(generalObject));
                    TCChatManager.getInstance().updateSession(mSession);
                    sendBroadcast(new Intent("com.lovelife.intent.action.UPDATE_COUNT_ACTION"));

                }
            }

            @Override
            public void onError(VolleyError err) {

            }
        };
        HttpRequest httpRequest = HttpRequest.getInstance(mContext);
        httpRequest.requestJSON(listener, "https://api.example/index.php" + GlobalInterface.CHAT_DETAIL, params);
    }


    /**
     * Copies the session's "isfollow" value into the message's to-extend map; a missing key
     * becomes the string "null" through string concatenation.
     */
    private void addExendMap(TCMessage message) {
        HashMap<String, String> extendMap = new HashMap<>();
        extendMap.put("isfollow", mSession.getExtendMap().get("isfollow") + "");
        message.setToExtendMap(extendMap);
    }

    //发送信息
    private void sendText() {
        Log.d(TAG, "sendText()");
        String content = mContentEdit.getText().toString();
        // Text made only of spaces, tabs, carriage returns, newlines or form feeds is not sent and
        // the box is not cleared.
        if (content != null && !content.trim().replaceAll("\r", "").replaceAll("\t", "").replaceAll("\n", "").replaceAll("\f", "").equals("")) {

            // Text longer than 5000 characters is also not sent, and it stays in the box so it can
            // be shortened.
            if (content.length() > 5000) {
                return;
            }
            mContentEdit.setText("");
            TCMessage message = new TCMessage();
            // The random tag is what addTCMessage and modifyMessageState use to find this message
            // again when the send result comes back.
            message.setMessageTag(UUID.randomUUID().toString());
            message.setToId(mSession.getFromId());
            message.setToName(mSession.getSessionName());
            message.setToHead(mSession.getSessionHead());
            message.setFromId(Common.getLoginResult(mContext).uid);
            message.setFromName(Common.getLoginResult(mContext).name);
            message.setFromHead(Common.getLoginResult(mContext).head);
            addExendMap(message);
            message.setChatType(mSession.getChatType());
            message.setMessageType(1);
            message.setSendTime(System.currentTimeMillis());
            message.addBody(new TextMessageBody(content));
            sendBroad2Save(message);
        }
    }

    //发送红包
    private void sendRedPactet(int redType, String money, String remark, String id) {
        Log.d(TAG, "sendText()");
        String content = mContentEdit.getText().toString();
        if (content != null && content.trim().replaceAll("\r", "").replaceAll("\t", "").replaceAll("\n", "").replaceAll("\f", "") != "") {

            if (content.length() > 5000) {
                return;
            }
            mContentEdit.setText("");
            TCMessage message = new TCMessage();
            message.setMessageTag(UUID.randomUUID().toString());
            message.setToId(mSession.getFromId());
            message.setToName(mSession.getSessionName());
            message.setToHead(mSession.getSessionHead());
            message.setFromId(Common.getLoginResult(mContext).uid);
            message.setFromName(Common.getLoginResult(mContext).name);
            message.setFromHead(Common.getLoginResult(mContext).head);
            HashMap<String, String> extendMap = new HashMap<>();
            extendMap.put("red_type", redType + "");
            extendMap.put("money_type", "1");
            extendMap.put("money", money);
            extendMap.put("count", "1");
            extendMap.put("receive_limit", "0");
            extendMap.put("remark", remark);
            extendMap.put("redId", id);
            message.setMsgExtendMap(extendMap);
            message.setChatType(mSession.getChatType());

            message.setMessageType(5);
            message.setSendTime(System.currentTimeMillis());
            message.addBody(new TextMessageBody(content));
            sendBroad2Save(message);
        }
    }

    /**
     * 发送地理位置
     *
     * @param info
     */
    private void sendMap(MapInfo info) {

        TCMessage message = new TCMessage();
        message.setMessageTag(UUID.randomUUID().toString());
        message.setToId(mSession.getFromId());
        message.setToName(mSession.getSessionName());
        message.setToHead(mSession.getSessionHead());
        message.setFromId(Common.getLoginResult(mContext).uid);
        message.setFromName(Common.getLoginResult(mContext).name);
        message.setFromHead(Common.getLoginResult(mContext).head);
        addExendMap(message);
        message.setChatType(mSession.getChatType());
        message.setMessageType(4);
        message.setSendTime(System.currentTimeMillis());
        if (info == null) {
            return;
        }
        if (TextUtils.isEmpty(info.getLat()) || TextUtils.isEmpty(info.getLon())) {
            return;
        }
        message.addBody(new LocationMessageBody(Double.parseDouble(info.getLat()), Double.parseDouble(info.getLon()), info.getAddr()));
        sendBroad2Save(message);
    }

    // 发送语音、图片、文件或视频

    private void sendFile(int type, String path, int length) {
        TCMessage message = new TCMessage();
        message.setMessageTag(UUID.randomUUID().toString());
        message.setToId(mSession.getFromId());
        message.setToName(mSession.getSessionName());
        message.setToHead(mSession.getSessionHead());
        message.setFromId(Common.getLoginResult(mContext).uid);
        message.setFromName(Common.getLoginResult(mContext).name);
        message.setFromHead(Common.getLoginResult(mContext).head);
        addExendMap(message);
        message.setChatType(mSession.getChatType());
        message.setMessageType(type);
        message.setSendTime(System.currentTimeMillis());
        if (type == 3) {
            message.addBody(new VoiceMessageBody(path, length));
        } else if (type == 2) {
            message.addBody(new ImageMessageBody(path));
        } else if (type == 9) {
            message.addBody(new FileMessageBody(path));
        } else if (type == 6) {
            File file = new File(path);
            MediaMetadataRetriever media = new MediaMetadataRetriever();//创建MediaMetadataRetriever对象
            // For a video, the first frame becomes a JPEG thumbnail named after the file up to its
            // first dot, so "clip.v2.mp4" gives "clip.jpg".
            media.setDataSource(path);

            Bitmap bitmap = media.getFrameAtTime();
            String fileName = file.getName();
            String thumPath = FeatureFunction.saveTempBitmap(bitmap, fileName.substring(0, fileName.indexOf(".")) + ".jpg");
            //时长 毫秒
            int time = Integer.valueOf(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            try {
                media.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            message.addBody(new VideoMessageBody(path, time / 1000, thumPath));
        }
        addTCMessage(message);
        sendFilePath(message, 0);
    }

    private void sendFilePath(TCMessage message, int isResend) {
        sendMessage(message, isResend);
    }

    /**
     * Resends through the same path as a first send with flag 1; a failure is logged and shown as
     * a toast without changing the list.
     */
    private void resendFile(TCMessage message) {
        try {
            sendFilePath(message, 1);
        } catch (Exception e) {
            Log.d(TAG, "resendVoice:", e);
            new XZToast(mContext, mContext.getResources().getString(R.string.resend_failed));
        }

    }

    /**
     * Synchronized together with downVoiceList so the same voice URL is not downloaded twice at
     * once; the file lands in the audio folder from ReaderImpl, under a name that
     * FeatureFunction.generator derives from the URL.
     */
    private synchronized void downVoice(TCMessage msg, int viewtag) {

        if (!FeatureFunction.checkSDCard()) {
            return;
        }
        if (downVoiceList.contains(msg.getVoiceMessageBody().getVoiceUrl())) {
            return;
        }
        downVoiceList.add(msg.getVoiceMessageBody().getVoiceUrl());

        File audioPath = ReaderImpl.getAudioPath(this.getBaseContext());
        String name = FeatureFunction.generator(msg.getVoiceMessageBody().getVoiceUrl());

        final String uri = new File(audioPath, name).getAbsolutePath();
        HttpGet httpget = new HttpGet(msg.getVoiceMessageBody().getVoiceUrl());
        // The HTTP client gets a timeout value of 30,000 ms.
        DefaultHttpClient httpClient = (DefaultHttpClient) Utility.getNewHttpClient(30 * 1000L);
        SyncBasicHttpContext httpContext = new SyncBasicHttpContext(
                new BasicHttpContext());
        VoiceTask<File> worker = new VoiceTask<File>(httpClient, httpContext, new AjaxCallBack<File>() {
            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                new XZToast(mContext, mContext.getResources().getString(R.string.download_voice_error) + strMsg);
                downVoiceList.remove(msg.getVoiceMessageBody().getVoiceUrl());
            }

            @Override
            public void onSuccess(File t) {
                super.onSuccess(t);
                downVoiceSuccess(msg, viewtag);
                downVoiceList.remove(msg.getVoiceMessageBody().getVoiceUrl());
            }

        });

        // Worker threads are named "FinalHttp #1", "#2" and so on, at one below normal priority.
        ThreadFactory chatProfileFactory = new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);

            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "FinalHttp #" + mCount.getAndIncrement());
                t.setPriority(Thread.NORM_PRIORITY - 1);
                return t;
            }
        };

        // Each call makes its own pool of five threads; shutdown right after submission lets the
        // one queued download finish and then lets the threads end.
        ExecutorService executor = Executors.newFixedThreadPool(5,
                chatProfileFactory);
        worker.executeOnExecutor(executor, httpget, uri);
        executor.shutdown();

    }

    /**
     * Tag 1 means the download came from the player; it starts playback only if the finished
     * message is still the one the player last selected, so an older download does not start
     * playing later.
     */
    private void downVoiceSuccess(TCMessage info, int viewtag) {
        switch (viewtag) {
            case 1:
                if (mPlayListener.getMessageTag().equals(info.getMessageTag())) {
                    mPlayListener.play(info);
                }
                break;

        }
    }

    /**
     * A checked toggle swaps the text box, emoji button and send button for the hold-to-talk
     * button and closes the panel, keyboard and emoji grid; unchecked restores text input and lets
     * the emoji toggle decide between the grid and the keyboard.
     */
    private void togInfoSelect() {
        if (mToggleBtn.isChecked()) {
            // 显示录音
            mContentEdit.setVisibility(View.GONE);
            mEmojiToggleBtn.setVisibility(View.GONE);
            mVoiceSendBtn.setVisibility(View.VISIBLE);
            mChatBoxSendBtn.setVisibility(View.GONE);
            //隐藏键盘
            hideExpra();
            hideKeyboard();
            hideEmojiGridView();
        } else {
            // 显示文本输入
            mContentEdit.setVisibility(View.VISIBLE);
            mContentEdit.setFocusable(true);
            mVoiceSendBtn.setVisibility(View.GONE);
            mEmojiToggleBtn.setVisibility(View.VISIBLE);
            togInfoEmojiSelect();
            mChatBoxSendBtn.setVisibility(View.VISIBLE);
        }
    }

    private void togInfoEmojiSelect() {
        if (mEmojiToggleBtn.isChecked()) {
            // 显示表情选择
            showEmojiGridView();
            hideExpra();
        } else {
            // 隐藏表情选择
            hideEmojiGridView();
            showKeyBoard();
        }
    }

    /**
     * Only text (1) and voice, image or file (3, 2, 9) messages can be resent; file-backed ones
     * have their upload progress reset to 0 first so the row starts from an empty bar.
     */
    private void btnResendAction(TCMessage message) {
        if (message == null) {
            return;
        }
        switch (message.getMessageType()) {
            case 1:
                sendMessage(message, 1);
                break;
            case 3:
            case 2:
            case 9:
                if (message.getFileMessageBody() != null) {
                    message.getFileMessageBody().setUploadProgress(0);
                    mAdapter.notifyDataSetChanged();
                }
                resendFile(message);
                break;
        }
    }


    /**
     * 相机选择图片
     */
    private void btnCameraAction() {
        // Keeps the MediaStoreCompat in a field because the camera result is read through its
        // current photo URI.
        mediaStoreCompat=new MediaStoreCompat(this);
        mediaStoreCompat.setCaptureStrategy(new CaptureStrategy(true, "com.chaju.fileprovider"));
        mediaStoreCompat.dispatchCaptureIntent(mContext,REQUEST_GET_IMAGE_BY_CAMERA);
        hideExpra();
    }

    /**
     * 获取相册图片
     */
    private void btnPhotoAction() {
        // Opens the image picker for a single image without in-picker capture; the result comes
        // back under REQUEST_GET_URI.
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(false)
                .maxSelectable(1)
                .capture(false)
                .captureStrategy(new CaptureStrategy(true, "com.chaju.fileprovider"))
                .imageEngine(new GlideEngine())
                .forResult(REQUEST_GET_URI);
        hideExpra();
    }

    private void btnLocationAction() {
        hideExpra();
        Intent intent = new Intent(ChatUserActivity.this, MapActivity.class);
        startActivityForResult(intent, RESQUEST_CODE);
    }


    private void showExpra() {
        hideKeyboard();
        mChatExpraLayout.setVisibility(View.VISIBLE);
    }

    private void hideExpra() {
        mChatExpraLayout.setVisibility(View.GONE);
        // State 1 means the panel shows: once hidden, the button opens it again.
        if (mSendState == 1) {
            mSendState = 0;
        }
    }

    private TextView.OnEditorActionListener mEditActionLister = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            return false;
        }
    };

    /**
     * Built on the activity's thread, so every send callback and broadcast posted here changes the
     * list and the adapter on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RESIZE:
                    // arg1 1 is BIGGER, so growth never scrolls; only SMALLER moves the list to
                    // the newest message.
                    if (msg.arg1 == 1)
                        return;
                    if (messageInfos == null || messageInfos.size() == 0)
                        return;
                    mListView.setSelection(messageInfos.size() - 1);
                    break;
                case SHOW_KICK_OUT_DIALOG:

                    // Shows the kicked-out version of the dialog, whose OK button closes the
                    // activity.
                    showDestoryDialog(1, false);
                    break;
                case SEND_SUCCESS:
                    TCMessage info = (TCMessage) msg.obj;
                    int sendType = msg.arg1;
                    modifyMessageState(info);
                    break;
                case SEND_FAILED:
                    // 发送失败的标志
                    TCMessage tempInfo = (TCMessage) msg.obj;
                    modifyMessageState(tempInfo);
                    break;
                case UPDATE_PROGRESS:
                    mAdapter.notifyDataSetChanged();
                    break;

            }
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back first closes the emoji grid or extra panel if either is showing and consumes the
        // key; only when both are closed does back reach the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            hideKeyboard();

            // 表情包是否在显示中
            if (mChatExpraLayout.getVisibility() == View.VISIBLE ||
                    mEmotionLayout.getVisibility() == View.VISIBLE) {
                hideEmojiGridView();
                hideExpra();
                return true;
            }
        }


        return super.dispatchKeyEvent(event);
    }

    /**
     * Shows the message in the list before sending, so it appears right away with send state 2 and
     * is updated in place when the result comes back.
     */
    private void sendBroad2Save(TCMessage messageInfo) {
        addTCMessage(messageInfo);
        sendMessage(messageInfo, 0);
    }

    /**
     * 发送消息
     *
     * @param msg
     */
    private void sendMessage(final TCMessage msg, final int isResend) {

        // The current login token is put on the message before every send, including resends.
        msg.setToken(Common.getToken(mContext));
        TCChatManager.getInstance().sendMessage(msg, new TCMessageListener() {

            @Override
            public void onProgress(int progress) {
                // Only file messages (type 9) report progress; the value is stored on the message
                // body and the list is redrawn through mHandler.
                if (msg.getMessageType() == 9) {
                    msg.getFileMessageBody().setUploadProgress(progress);
                    mHandler.sendEmptyMessage(UPDATE_PROGRESS);
                }

            }

            @Override
            public void onError(TCMessage info, TCError error) {
                // Error code 3 removes this conversation's group entry and session from local
                // storage and shows the kicked-out dialog instead of marking the message failed.
                if (error.errorCode == 3) {

                    TCChatManager.getInstance().deleteGroupFromTable(mSession.getFromId(), mSession.getChatType());
                    TCChatManager.getInstance().deleteSession(mSession.getFromId(), mSession.getChatType());
                    mContext.sendBroadcast(new Intent("com.lovelife.intent.action.UPDATE_COUNT_ACTION"));

                    mHandler.sendEmptyMessage(SHOW_KICK_OUT_DIALOG);
                    return;

                }
                // Any other error goes to mHandler as SEND_FAILED with the message the SDK
                // returned, which then carries the failed send state onto the list entry.
                Message msg = new Message();
                msg.what = SEND_FAILED;
                msg.arg1 = isResend;
                msg.obj = info;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onError(TCError error) {

            }

            @Override
            public void doComplete(TCMessage info) {
                mContext.sendBroadcast(new Intent("com.lovelife.intent.action.UPDATE_COUNT_ACTION"));
                Message msg = new Message();
                msg.what = SEND_SUCCESS;
                msg.arg1 = isResend;
                msg.obj = info;
                mHandler.sendMessage(msg);
            }

            @Override
            public void doComplete() {

            }
        });

    }

    /**
     * 插入一条消息进列表
     *
     * @param info TCMessageInfo
     */
    private void addTCMessage(TCMessage info) {
        // Every message added here starts with send state 2; modifyMessageState later copies the
        // SDK's state over it.
        info.setSendState(2);

        // Adds the message only if no entry has the same tag, so a resent message is not listed
        // twice.
        if (messageInfos.size() != 0) {
            boolean addList = false;
            for (int i = 0; i < messageInfos.size(); i++) {
                if (messageInfos.get(i).getMessageTag().equals(info.getMessageTag())) {
                    addList = true;
                    break;
                }
            }
            if (!addList) {
                messageInfos.add(info);
            }
        } else {
            messageInfos.add(info);
        }
        setShowTime();
        mAdapter.notifyDataSetInvalidated();
        if (messageInfos != null && messageInfos.size() != 0) {
            // For a voice message the adapter is set again instead of only notified before
            // scrolling to the end.
            if (info.getMessageType() == 3) {
                mListView.setAdapter(mAdapter);
            }
            mListView.setSelection(messageInfos.size() - 1);
        }
        // Records the message as the latest in its session and broadcasts so count screens
        // refresh.
        TCChatManager.getInstance().addSession(info);
        mContext.sendBroadcast(new Intent("com.lovelife.intent.action.UPDATE_COUNT_ACTION"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resets the hold-to-talk background in case the screen leaves while the button is still
        // pressed and the touch-up never arrives.
        mVoiceSendBtn.setBackgroundResource(R.drawable.send_voice_btn_n);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only after registerReceiver has run, then broadcasts one last count refresh
        // and stops any voice playback.
        if (mIsRegisterReceiver) {
            unregisterReceiver();
        }

        mContext.sendBroadcast(new Intent("com.lovelife.intent.action.UPDATE_COUNT_ACTION"));

        mPlayListener.stop();

        EventBus.getDefault().unregister(this);

    }

    /**
     * Listens for six actions; on API 33 and later the receiver is registered as not exported, so
     * only broadcasts from the app itself reach it.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_NOTIFY_CHAT_MESSAGE);
        filter.addAction(DESTORY_ACTION);
        filter.addAction("com.lovelife.intent.action.ACTION_READ_VOICE_STATE");
        filter.addAction("com.lovelife.intent.action.ACTION_RECORD_AUTH");
        filter.addAction(ACTION_CLEAR_RECORD);
        filter.addAction("com.research.intent.action.ACTION_SEND_CARD");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(chatReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(chatReceiver, filter);
        }
        mIsRegisterReceiver = true;
    }

    private void unregisterReceiver() {
        unregisterReceiver(chatReceiver);
    }

    void clearNotification() {
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null && mSession != null) {
            // Cancels the notification whose id is the hash code of the peer's id, so it matches
            // only a notification posted under that id.
            nm.cancel(mSession.getFromId().hashCode());
        }
    }

    private void notifyMessage(final TCMessage msg) {
        if (msg == null) {
            return;
        }
        // Posted so the list changes run on the handler's thread; messages sent by the logged-in
        // user are skipped because sending already added them.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                try {

                    if (msg.getFromId().equals(Common.getUid(mContext))) {
                        return;
                    }
                    //首先抛入消息池
                    messageInfos.add(msg);
                    setShowTime();
                    mAdapter.notifyDataSetInvalidated();

                    // Scrolls only if the reader was at the end: with 10 messages after the add, a
                    // last visible position of 8 (the previous newest) scrolls to 9, while a
                    // reader higher up stays put. Any exception is swallowed.
                    if ((messageInfos.size() == 1) || (mListView.getLastVisiblePosition() == (messageInfos.size() - 2))) {
                        mListView.setSelection(messageInfos.size() - 1);
                    }

                } catch (Exception e) {

                }

            }
        });


    }

    private void changeVoiceState(final TCMessage info) {
        if (info == null) {
            return;
        }
        mHandler.post(new Runnable() {

            @Override
            public void run() {

                modifyMessageVoiceState(info);

            }
        });

    }

    /**
     * Finds the list entry with the same tag and copies send state, read state and send time onto
     * it; image, voice and video messages also take the returned body. Before a video's body is
     * replaced, the local thumbnail path is passed to deleteImgFile.
     */
    private void modifyMessageState(TCMessage msg) {
        for (int i = 0; i < messageInfos.size(); i++) {
            if (msg.getMessageTag().equals(messageInfos.get(i).getMessageTag())) {
                TCMessage info = messageInfos.get(i);
                info.setSendState(msg.getSendState());
                if (msg.getMessageType() == 2) {
                    info.setImageMessageBody(msg.getImageMessageBody());
                    info.mIsLazyLoad = true;
                } else if (msg.getMessageType() == 3) {
                    info.setVoiceMessageBody(msg.getVoiceMessageBody());
                } else if (msg.getMessageType() == 6) {
                    deleteImgFile(info.getVideoMessageBody().getVideoThumbUrl());
                    info.setVideoMessageBody(msg.getVideoMessageBody());
                }
                info.setReadState(msg.getReadState());
                info.setSendTime(msg.getSendTime());
                // The session is saved and the list redrawn once per match; an unknown tag changes
                // nothing.
                TCChatManager.getInstance().updateSession(mSession);
                mAdapter.notifyDataSetInvalidated();
                break;
            }
        }

    }


    /**
     * Copies only the voice read state onto the entry with the same tag.
     */
    private void modifyMessageVoiceState(TCMessage msg) {
        for (int i = 0; i < messageInfos.size(); i++) {
            if (msg.getMessageTag().equals(messageInfos.get(i).getMessageTag())) {
                TCMessage item = messageInfos.get(i);
                item.setVoiceReadState(msg.getVoiceReadState());
                break;
            }
        }

    }

    private BroadcastReceiver chatReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_NOTIFY_CHAT_MESSAGE.equals(action)) {
                TCMessage info = (TCMessage) intent.getSerializableExtra(EXTRAS_MESSAGE);
                // By Java precedence this reads as: (chat type 100 and sent by this peer) or
                // (addressed to this peer's id and of this session's chat type). A match is marked
                // read, saved, counted and shown.
                if (info.getChatType() == 100 && info.getFromId().equals(mSession.getFromId()) || info.getToId().equals(mSession.getFromId()) && info.getChatType() == mSession.getChatType()) {
                    info.setReadState(1);
                    TCChatManager.getInstance().updateMessageReadState(info);
                    mContext.sendBroadcast(new Intent("com.lovelife.intent.action.UPDATE_COUNT_ACTION"));
                    mContext.sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_UPDATE_GROUP_UNREAD_COUNT"));
                    notifyMessage(info);
                }
            } else if (action.equals(DESTORY_ACTION)) {
                finish();
            } else if ("com.lovelife.intent.action.ACTION_READ_VOICE_STATE".equals(action)) {
                TCMessage info = (TCMessage) intent.getSerializableExtra(EXTRAS_MESSAGE);
                TCChatManager.getInstance().updateMessageVoiceReadState(info);
                changeVoiceState(info);
            } else if (action.equals("com.lovelife.intent.action.ACTION_RECORD_AUTH")) {
                new XZToast(mContext, mContext.getResources().getString(R.string.record_auth_control));
            } else if (action.equals(ACTION_CLEAR_RECORD)) {
                // A clear for this peer reloads the newest 20 messages from the store and gives
                // the new list to the adapter, since the old list instance is dropped.
                String targetid = intent.getStringExtra("id");
                int chatType = intent.getIntExtra("chatType", 0);
                if (!TextUtils.isEmpty(targetid) && targetid.equals(mSession.getFromId())) {
                    messageInfos = TCChatManager.getInstance().getMessageList(-1, mSession.getFromId(), mSession.getChatType(), 20);
                    if (messageInfos == null) {
                        messageInfos = new ArrayList<TCMessage>();
                    }
                    if (mAdapter != null) {
                        mAdapter.setData(messageInfos);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            } else if (action.equals(ACTION_UPDATE_TEMP_CHAT_NAME)) {
                String targetid = intent.getStringExtra("id");
                int chatType = intent.getIntExtra("chatType", 0);
                String name = intent.getStringExtra("name");
                String headStr = intent.getStringExtra("head");
                if (!TextUtils.isEmpty(targetid) && targetid.equals(mSession.getFromId()) && chatType == mSession.getChatType()) {
                    getUserData();
                }
            } else if (action.equals("com.research.intent.action.ACTION_SEND_CARD")) {
                TCMessage messageInfo = (TCMessage) intent.getSerializableExtra("cardMsg");
                if (messageInfo != null) {
                    Log.e("send_card", "true++++++++");
                    addExendMap(messageInfo);
                    sendBroad2Save(messageInfo);
                }
            } else if (action.equals("com.research.intent.action.ACTION_BEAT_VIDEO")) {
                // Applies the same checks as the video result: the extension must be MP4 and the
                // file at most 20 MB before it is sent as type 6.
                String path = intent.getStringExtra("video_url");
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                String endStr = path.substring(path.lastIndexOf("."), path.length());
                if (FeatureFunction.isMP4Video(endStr)) {
                    if (new File(path).length() > (20 * 1024 * 1024)) {
                        new XZToast(mContext, mContext.getResources().getString(R.string.vedio_too_large));
                        return;
                    }
                    sendFile(6, path, 0);
                } else {
                    new XZToast(mContext, mContext.getResources().getString(R.string.please_choose_video_mp4));
                }
            } else if (action.equals(ACTION_SEND_FILE_COMPLETE)) {
                TCMessage messageInfo = (TCMessage) intent.getSerializableExtra("message");
                Message msg = new Message();
                msg.what = SEND_SUCCESS;
                msg.obj = messageInfo;
                mHandler.sendMessage(msg);
            } else if (action.equals(ACTION_SEND_FILE_FAILED)) {
                TCMessage messageInfo = (TCMessage) intent.getSerializableExtra("message");
                TCError error = (TCError) intent.getSerializableExtra("error");
                // As in sendMessage, error code 3 removes the conversation locally and shows the
                // kicked-out dialog rather than a failed state.
                if (error.errorCode == 3) {

                    TCChatManager.getInstance().deleteGroupFromTable(mSession.getFromId(), mSession.getChatType());
                    TCChatManager.getInstance().deleteSession(mSession.getFromId(), mSession.getChatType());
                    mHandler.sendEmptyMessage(SHOW_KICK_OUT_DIALOG);
                    return;

                }
                Message msg = new Message();
                msg.what = SEND_FAILED;
                msg.obj = messageInfo;
                mHandler.sendMessage(msg);
            } else if (action.equals(ACTION_UPDATE_FILE_PROGRESS)) {
                TCMessage messageInfo = (TCMessage) intent.getSerializableExtra("message");
                // Copies the upload progress onto the list entry with the same tag and redraws the
                // list.
                for (int i = 0; i < messageInfos.size(); i++) {
                    if (messageInfo.getMessageTag().equals(messageInfos.get(i).getMessageTag())) {
                        messageInfos.get(i).getFileMessageBody().setUploadProgress(messageInfo.getFileMessageBody().getUploadProgress());
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftlayout:
                hideKeyboard();
                finish();
                break;
            case R.id.ll_three:
                new XZToast(mContext, "功能正在开发，敬请期待");
                break;
            case R.id.ll_six:
                showFileChooser();

                break;
            case R.id.ll_seven:
                new XZToast(mContext, "功能正在开发，敬请期待");
                break;
            case R.id.right_btn:
            case R.id.rightlayout: {
                // The conversation details screen needs a login; without a uid the login screen
                // opens instead.
                if (TextUtils.isEmpty(Common.getUid(mContext))) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(mContext, UserChatDetailActivity.class);
                intent.putExtra("session", mSession);
                startActivity(intent);
                break;
            }
            case R.id.chat_box_send:
                // Cycles the send button: state 0 opens the extra panel (becomes 1), state 1
                // closes everything and focuses the text box (back to 0), and state 2 resets to 0
                // before sending the text; afterTextChanged then shows the add icon again for the
                // cleared box.
                if (mSendState == 0) {
                    showExpra();
                    hideEmojiGridView();
                    mSendState = 1;
                } else if (mSendState == 1) {
                    hideEmojiGridView();
                    hideExpra();
                    hideKeyboard();
                    mSendState = 0;
                    mContentEdit.setFocusable(true);
                    mContentEdit.requestFocus();
                } else if (mSendState == 2) {
                    mSendState = 0;
                    sendText();
                }

                break;
            case R.id.chat_box_expra_btn_picture:
                btnPhotoAction();
                break;
            case R.id.chat_box_expra_btn_camera:
                btnCameraAction();
                break;
            case R.id.chat_box_expra_btn_card: {
                hideExpra();
                Intent intent1 = new Intent();
                intent1.setClass(mContext, TargetActivitiy.class);
                // Opens the card picker with the target session; the chosen card comes back by the
                // ACTION_SEND_CARD broadcast, not through onActivityResult.
                intent1.putExtra("send_card", 1);
                intent1.putExtra("toSession", mSession);
                startActivity(intent1);
                break;
            }
            case R.id.chat_box_expra_btn_new_paper: {
                hideExpra();
                Intent intent = new Intent();
                intent.setClass(mContext, SendRedPackegeActivity.class);
                intent.putExtra("fuid", mSession.getFromId());
                // Passes the peer's uid; the created packet comes back under RED_PACKET_CODE.
                startActivityForResult(intent, RED_PACKET_CODE);
                break;
            }
            case R.id.chat_box_expra_btn_location:
                btnLocationAction();
                break;

            case R.id.chat_box_btn_emoji:
                togInfoEmojiSelect();
                break;
            case R.id.chat_box_btn_info:
                togInfoSelect();
                break;
        }
    }

    private void showFileChooser() {

        // Asks for any openable file type; if no app can handle it, a toast asks the user to
        // install a file manager.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            startActivityForResult(
                    Intent.createChooser(intent, "请选择文件"),
                    REQUEST_FILE_SELECT);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            Toast.makeText(this, "请 " + "安装文件管理器", Toast.LENGTH_SHORT).show();
        }
    }

    private void showKeyBoard() {

        mContentEdit.setFocusable(true);
        mContentEdit.setFocusableInTouchMode(true);
        mContentEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus has to be requested before showSoftInput, or the keyboard has no view to type
        // into.
        imm.showSoftInput(mContentEdit, 0);

    }

    private void getVideo() {
        Intent innerIntent = new Intent();
        innerIntent.setType("video/*");
        innerIntent.setAction(Intent.ACTION_GET_CONTENT);
        // The chosen video comes back under request code 125 in onActivityResult.
        startActivityForResult(Intent.createChooser(innerIntent, mContext.getResources().getString(R.string.choose_video)), 125);

    }

    /**
     * A URI with an authority is resolved through the content resolver, otherwise its path is used
     * directly. Above API 18 the id is the last path segment, and when that is not all digits the
     * part after the colon is used: "video:42" gives "42".
     */
    private void originalVedio(Intent data) {
        String path = "";
        Uri currImageURI = data.getData();
        if (!TextUtils.isEmpty(currImageURI.getAuthority())) {
            ContentResolver resolver = mContext.getContentResolver();
            String[] proj = {MediaStore.Images.Media.DATA};
            if (android.os.Build.VERSION.SDK_INT > 18) {// api 大于18 获取的Uri地址不同

                String id = currImageURI.getLastPathSegment();
                if (!id.matches("\\d+")) {
                    String[] temp = id.split(":");
                    id = temp[1];
                }
                String selection = MediaStore.Images.Media._ID + "=?";
                String[] selectionArgs = {id};
                Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, selection, selectionArgs, null);
                int column_index = cursor.getColumnIndex(proj[0]);

                if (cursor.moveToFirst()) {
                    path = cursor.getString(column_index);
                }
                cursor.close();

            } else {
                Cursor cursor = resolver.query(currImageURI, proj, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow("_data");

                cursor.moveToFirst();
                path = cursor.getString(column_index);
                cursor.close();
            }
            // The extension check and the 20 MB limit match the other video paths; the
            // authority-less branch below checks with isVideo instead of isMP4Video.
            String endStr = path.substring(path.lastIndexOf("."), path.length());
            if (FeatureFunction.isMP4Video(endStr)) {
                if (new File(path).length() > (20 * 1024 * 1024)) {
                    new XZToast(mContext, mContext.getResources().getString(R.string.vedio_too_large));
                    return;
                }
                sendFile(6, path, 0);
            } else {
                new XZToast(mContext, mContext.getResources().getString(R.string.please_choose_video_mp4));
            }
        } else {
            path = currImageURI.getPath();
            Log.d("may", "path=" + currImageURI.getPath());
            String endStr = path.substring(path.lastIndexOf("."), path.length());
            if (FeatureFunction.isVideo(endStr)) {
                if (new File(path).length() > (20 * 1024 * 1024)) {
                    new XZToast(mContext, mContext.getResources().getString(R.string.vedio_too_large));
                    return;
                }
                sendFile(6, path, 0);
            } else {
                new XZToast(mContext, mContext.getResources().getString(R.string.please_choose_video_mp4));
            }
        }


    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns true so a long press on a row is consumed and no click follows.
        return true;
    }


    /**
     * Reuses the picture-chooser layout as a bottom sheet: the first button is disabled and serves
     * as the question text, the second resends, the third cancels.
     */
    private void showResendDialog(final TCMessage messageInfo) {
        final Dialog dlg = new Dialog(mContext, R.style.MMThem_DataSheet);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.choose_picture_dialog, null);
        // A minimum width of 10,000 px makes the sheet as wide as the window allows.
        layout.setMinimumWidth(10000);
        Button camera = (Button) layout.findViewById(R.id.camera);
        camera.setText(mContext.getResources().getString(R.string.sure_to_resend_message));
        camera.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        camera.setTextColor(mContext.getResources().getColor(R.color.application_black));
        camera.setEnabled(false);
        Button gallery = (Button) layout.findViewById(R.id.gallery);
        gallery.setText(mContext.getResources().getString(R.string.send));
        Button cancel = (Button) layout.findViewById(R.id.cancelbtn);
        cancel.setText(mContext.getResources().getString(R.string.cancel));
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                btnResendAction(messageInfo);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        // 对话框显示在底部
        WindowManager.LayoutParams layoutParams = dlg.getWindow().getAttributes();
        layoutParams.x = 0;
        layoutParams.y = -1000;
        layoutParams.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(layoutParams);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);

        dlg.setContentView(layout);
        dlg.show();

    }

    private EditText.OnFocusChangeListener sendTextFocusChangeListener = new EditText.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Opening the keyboard through focus or a tap on the box closes the emoji grid and the
            // extra panel.
            if (hasFocus) {
                hideEmojiGridView();
                hideExpra();
            }
        }
    };
    private EditText.OnClickListener sendTextClickListener = new EditText.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideEmojiGridView();
            hideExpra();

        }
    };

    /**
     * Builds a type 91 goods message with its details in the extend string and hands it to another
     * component through the ACTION_SEND_RECOMAND broadcast; it is neither added to this list nor
     * sent here, and the success toast shows right after the broadcast.
     */
    private void sendGoodsMsgToFriends(GoodsListEntity entity) {

        TCMessage message = new TCMessage();
        message.setMessageTag(UUID.randomUUID().toString());
        message.setToId(mSession.getFromId());
        message.setToName(mSession.getSessionName());
        message.setToHead(mSession.getSessionHead());
        message.setFromId(Common.getLoginResult(ChatUserActivity.this).uid);
        message.setFromName(Common.getLoginResult(ChatUserActivity.this).name);
        message.setFromHead(Common.getLoginResult(ChatUserActivity.this).head);
        message.setChatType(mSession.getChatType());
        message.setMessageType(91);
        message.setSendTime(System.currentTimeMillis());
        SendGoodsToFriendsEntity goodsEntity = new SendGoodsToFriendsEntity();
        goodsEntity.id = entity.id;
        goodsEntity.name = entity.name;
        goodsEntity.logo = entity.logo;
        goodsEntity.checkedPriceIndex = 1;
        goodsEntity.isreward = 0;
        message.setMessageExtendStr(SendGoodsToFriendsEntity.getInfo(goodsEntity));
        Intent intent = new Intent("com.research.intent.action.ACTION_SEND_RECOMAND");
        intent.putExtra("recomandMsg", message);
        intent.putExtra("session", mSession);
        sendBroadcast(intent);
        new XZToast(mContext, "发送成功");
    }


    private RedEnity redEnity;

    private CustomCenterDialog bottomDialog;
    private ImageView iv_head;
    private TextView tv_user_name;
    private TextView tv_content;
    private LinearLayout ll_money;
    private TextView tv_take_money;
    private ImageView tv_open;
    private LinearLayout ll_detail;

    /**
     * Looks up a red packet's status and keeps messageInfo for receiveRedBox to update later. The
     * sender of the packet goes straight to the details screen; anyone else gets the status
     * dialog, with the packet id copied onto the entity so the dialog's buttons can use it.
     */
    public void lookRedBox(final String redId, TCMessage messageInfo) {
        this.messageInfo = messageInfo;
        final String uid = Common.getUid(mContext);

        if (TextUtils.isEmpty(uid)) {
            new XZToast(mContext, "请登录");
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("token", Common.getToken(mContext));
        params.put("red_id", redId);
        showProgressDialog();

        CallBack<JSONObject> listener = new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError err) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean success, JSONObject json) {
                hideProgressDialog();
                if (!success) {
                    return;
                }
                redEnity = JSONArray.parseObject(json.getString("data"), RedEnity.class);
                if (redEnity.uid.equals(Common.getUid(mContext))) {
                    Intent intent = new Intent(mContext, RedPackegeDetailActivity.class);
                    intent.putExtra("redId", redId);
                    mContext.startActivity(intent);
                } else {
                    redEnity.id = redId;
                    setRedDialog(redEnity);
                }

            }
        };
        getData(listener, "https://api.example/index.php" + GlobalInterface.LOOKREDBOX, params);

    }

    /**
     * Claims the packet. On success the message's extend map gets "isReceive" set to "1" and is
     * saved, and on a network error nothing is saved; both paths call lookRedBox again so the
     * dialog shows the new status.
     */
    public void receiveRedBox(final String redId) {

        final String uid = Common.getUid(mContext);

        if (TextUtils.isEmpty(uid)) {
            new XZToast(mContext, "请登录");
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("token", Common.getToken(mContext));
        params.put("redid", redId);
        showProgressDialog();

        CallBack<JSONObject> listener = new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError err) {
                hideProgressDialog();
                lookRedBox(redId, messageInfo);
            }

            @Override
            public void onComplete(boolean success, JSONObject json) {
                hideProgressDialog();
                if (!success) {
                    return;
                }
                HashMap<String, String> msgExtendMap = messageInfo.getMsgExtendMap();
                msgExtendMap.put("isReceive", "1");
                messageInfo.setMsgExtendMap(msgExtendMap);
                TCChatManager.getInstance().updateMessage(messageInfo);
                mAdapter.notifyDataSetChanged();
                lookRedBox(redId, messageInfo);

            }
        };
        getData(listener, "https://api.example/index.php" + GlobalInterface.RECEIVEREDBOX, params);
    }

    private TCMessage messageInfo;

    /**
     * Builds the red-packet dialog once and keeps its views in fields; setRedDialog only fills and
     * toggles them, so this must run before any packet is looked up.
     */
    private void initRedDialog() {

        View view = LayoutInflater.from(mContext).inflate(R.layout.red_package_tak, null);
        bottomDialog = new CustomCenterDialog.Builder(mContext)
                .setLayout(view)
                .create();
        iv_head = (ImageView) view.findViewById(R.id.iv_head);
        tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
        tv_content = (TextView) view.findViewById(R.id.tv_content);
        ll_money = (LinearLayout) view.findViewById(R.id.ll_money);
        tv_take_money = (TextView) view.findViewById(R.id.tv_take_money);
        tv_open = (ImageView) view.findViewById(R.id.tv_open);
        ll_detail = (LinearLayout) view.findViewById(R.id.ll_detail);

        view.findViewById(R.id.iv_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();

            }
        });
    }

    /**
     * Hides the amount, open button and details link, then shows parts by status. In statuses "0",
     * "1" and "2", a rob status of "1" shows the amount taken and a details link. Otherwise "0"
     * shows the remark and an open button that claims the packet, "1" shows the expiry time, and
     * "2" shows that all packets are taken.
     */
    private void setRedDialog(final RedEnity redEnity) {
        if (redEnity == null) {
            return;
        }

        GlideUtils.loadHeadRadius(mContext, redEnity.head, iv_head, 4);
        tv_user_name.setText(redEnity.name);

        tv_content.setVisibility(View.VISIBLE);
        ll_money.setVisibility(View.GONE);
        tv_open.setVisibility(View.GONE);
        ll_detail.setVisibility(View.GONE);
        switch (redEnity.getStatus()) {
            case "0":
                if (redEnity.getRob_status().equals("1")) {
                    tv_content.setVisibility(View.GONE);
                    ll_money.setVisibility(View.VISIBLE);
                    ll_detail.setVisibility(View.VISIBLE);
                    tv_take_money.setText(redEnity.getRob_money());

                    ll_detail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, RedPackegeDetailActivity.class);
                            intent.putExtra("redId", redEnity.id);
                            mContext.startActivity(intent);
                            bottomDialog.dismiss();
                        }
                    });

                } else {
                    tv_content.setText(redEnity.remark);

                    tv_open.setVisibility(View.VISIBLE);
                    tv_open.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            receiveRedBox(redEnity.id);
                        }
                    });
                }
                break;
            case "1":
                if (redEnity.getRob_status().equals("1")) {
                    tv_content.setVisibility(View.GONE);
                    ll_money.setVisibility(View.VISIBLE);
                    ll_detail.setVisibility(View.VISIBLE);
                    tv_take_money.setText(redEnity.getRob_money());

                    ll_detail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, RedPackegeDetailActivity.class);
                            intent.putExtra("redId", redEnity.id);
                            mContext.startActivity(intent);
                            bottomDialog.dismiss();
                        }
                    });

                } else {
                    tv_content.setText("该红包已于" + redEnity.getExpired_time() + "过期");
                }
                break;
            case "2":
                if (redEnity.getRob_status().equals("1")) {
                    tv_content.setVisibility(View.GONE);
                    ll_money.setVisibility(View.VISIBLE);
                    ll_detail.setVisibility(View.VISIBLE);
                    tv_take_money.setText(redEnity.getRob_money());

                    ll_detail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, RedPackegeDetailActivity.class);
                            intent.putExtra("redId", redEnity.id);
                            mContext.startActivity(intent);
                            bottomDialog.dismiss();
                        }
                    });

                } else {
                    tv_content.setText("手慢了，红包已抢完");
                }
                break;
            default:
                break;
        }
        // The dialog is shown only if not already open, so a lookup after claiming refreshes the
        // open dialog in place.
        if (!bottomDialog.isShowing()) {
            bottomDialog.show();
        }
    }


}
