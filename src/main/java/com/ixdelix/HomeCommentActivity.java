/*
 * Shows the signed-in user's list of comment replies and keeps that list current. Loading starts
 * in setupViews and runs again on a pull-to-refresh, a load-more pull, or an
 * ACTION_NOTIFY_COMMENT_MESSAGE broadcast. Every path goes through getUserCommentList, which fills
 * the shared commentLists and rebinds the adapter. After each successful load it resets the stored
 * comment count, broadcasts that count and cancels the status-bar notification, which onResume
 * also cancels. Tapping a row opens the detail screen for that reply and its post.
 */
package com.ixdelix;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.adapter.ReplyMsgAdapter;
import com.ixdelix.entity.MovingCommentEntity;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;
import com.cynora.framework.api.CallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeCommentActivity extends BaseListActivity implements AdapterView.OnItemClickListener {

    /**
     * Once the receiver is registered, a broadcast with this action makes the screen reload the
     * list from scratch.
     */
    public static final String ACTION_NOTIFY_COMMENT_MESSAGE = "com.lovelife.intent.action.ACTION_NOTIFY_COMMENT_MESSAGE";

    /**
     * Backing list shared with mCommentAdapter. It is cleared and refilled in place and never
     * replaced, so the adapter always sees the current entries.
     */
    private List<MovingCommentEntity> commentLists = new ArrayList<MovingCommentEntity>();
    private ReplyMsgAdapter mCommentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reply_msg_view);
        // Registering in onCreate means broadcasts that arrive while the screen exists trigger a
        // reload, even before setupViews has run its first load.
        registerRefreshBrocast();
    }

    private void registerRefreshBrocast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_NOTIFY_COMMENT_MESSAGE);
        registerReceiver(refreshBrocastReceiver, filter);
    }

    BroadcastReceiver refreshBrocastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_NOTIFY_COMMENT_MESSAGE)) {
                // Passes false, so a broadcast replaces the list rather than appending to it.
                getUserCommentList(false);
            }
        }
    };

    private void clearNotification() {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // NotificationManager.cancel removes only a notification that was posted with this
            // same id and no tag.
            notificationManager.cancel(1000000023);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        clearNotification();
    }

    @Override
    public void setupViews() {
        super.setupViews();
        setTitleContent(R.drawable.back_btn, 0, "消息回复列表");
        mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
        mListView.setOnItemClickListener(this);
        getUserCommentList(false);
    }

    private void getUserCommentList(final boolean isLoadMore) {
        String uid = Common.getUid(mContext);
        // checkIsLogin only opens the login screen. The empty-uid return below is what stops the
        // request from being sent.
        checkIsLogin(uid);
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);

        // The progress dialog is hidden in both callbacks, so neither a failure nor an
        // unsuccessful response leaves it showing.
        showProgressDialog();
        getListData(isLoadMore, new CallBack<JSONObject>() {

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
                // A refresh empties the list first so the response replaces the old entries, while
                // a load-more keeps them and appends.
                if (!isLoadMore) {
                    if (commentLists != null && commentLists.size() > 0) {
                        commentLists.clear();
                    }

                }
                // "data" is parsed as an array of MovingCommentEntity. A null result adds nothing,
                // but the adapter is still refreshed.
                List<MovingCommentEntity> comment_temp_lists = JSONArray.parseArray(json.getString("data"), MovingCommentEntity.class);
                if (comment_temp_lists != null) {
                    commentLists.addAll(comment_temp_lists);
                }
                refreshCommentAdapter();
                SharedPreferences sharedPreferences = mContext.getSharedPreferences("moving_comment_notify_num", 0);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The count is removed and committed before the read below, so getInt falls back
                // to its default and the broadcast carries 0.
                editor.remove("moving_comment_notify_num");
                editor.commit();

                Intent mIntent = new Intent();
                mIntent.putExtra("notifyNum", sharedPreferences.getInt("moving_comment_notify_num", 0));
                mIntent.setAction("com.xizuelife.intent.action.ACTION_REFRESH_COMMENT_NOTIFY");
                sendBroadcast(mIntent);

                clearNotification();
            }
        }, "https://www.shop.example/index.php" + GlobalInterface.GET_MOVING_COMMENT_LIST, params);
    }

    /**
     * The adapter is built once around commentLists and only notified on later calls. setAdapter
     * runs in both branches and rebinds the same adapter.
     */
    private void refreshCommentAdapter() {
        if (mCommentAdapter == null) {
            mCommentAdapter = new ReplyMsgAdapter(mContext, commentLists);
        } else {
            mCommentAdapter.notifyDataSetChanged();
        }
        mListView.setAdapter(mCommentAdapter);
    }

    /**
     * Any newState other than 1 or 2 is ignored.
     */
    @Override
    protected void onRefreshStateChanged(int newState, PullToRefreshBase refreshView) {
        // 1 reloads the list, 2 loads more items
        if (newState == 1) {
            getUserCommentList(false);
        } else if (newState == 2) {
            getUserCommentList(true);
        }
    }

    /**
     * Opens LoginActivity when uid is empty. The return adds nothing, so callers must still check
     * the uid themselves.
     */
    private void checkIsLogin(String uid) {
        if (TextUtils.isEmpty(uid)) {
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            return;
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

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
        // The list-view position is shifted down by one before commentLists is indexed, so row 1
        // maps to the first entry; for example, position 3 reads index 2.
        position--;
        Intent intent = new Intent();
        intent.setClass(mContext, MovingDetailActivity.class);
        intent.putExtra("isComment", true);
        // Each entry needs non-null extend, extend.replay and extend.dynamics, because all three
        // are dereferenced without checks.
        intent.putExtra("replayUser", commentLists.get(position).extend.replay.user);
        intent.putExtra("replayCommentId", commentLists.get(position).extend.replay.id);
        intent.putExtra("communityId", commentLists.get(position).extend.dynamics.id);
        startActivity(intent);
    }
}
