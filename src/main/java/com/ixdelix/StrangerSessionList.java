/*
 * Lists the chat sessions from the chat SDK whose message extend map has "isfollow" equal to "0".
 * initSession filters the SDK's session list and refills mSessionList in place. updateListView
 * creates the adapter on its first call and only refreshes it after that. A broadcast with
 * UPDATE_COUNT_ACTION rebuilds the list; the receiver is registered in onCreate and unregistered
 * in onDestroy. Row buttons either delete a session in the SDK and in the list, or open
 * ChatUserActivity with the session.
 */
package com.ixdelix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.adapter.SessionAdapter;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.ListViewItemListener;
import com.cynora.framework.api.CallBack;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StrangerSessionList extends IndexActivity {
    /**
     * Any broadcast with this action while the screen exists makes it rebuild the list from the
     * SDK.
     */
    public final static String UPDATE_COUNT_ACTION = "com.lovelife.intent.action.UPDATE_STRANGER_COUNT_ACTION";
    public ListView mListView;
    public List<TCSession> mSessionList = new ArrayList<>();

    private SessionAdapter mAdapter;

    /**
     * On the matching action, the list is emptied and the adapter notified before initSession
     * refills it from the SDK.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals(UPDATE_COUNT_ACTION)) {
                if (mSessionList != null && mSessionList.size() > 0) {
                    mSessionList.clear();
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                initSession();
            }
        }
    };

    private ListViewItemListener mListener = new ListViewItemListener() {

        @Override
        public void onItemBtnLongClick(View view, int position) {

        }

        @Override
        public void onItemBtnClick(View view, int position) {
            switch (view.getId()) {
                case R.id.deletebtn:
                    // The SDK deletion must read the session before the local remove; after
                    // remove, the same position points to the next session.
                    TCChatManager.getInstance().deleteSession(mSessionList.get(position).getFromId(), mSessionList.get(position).getChatType());
                    mSessionList.remove(position);
                    updateListView();
                    break;

                case R.id.ll_content:
                    Intent intent = new Intent(mContext, ChatUserActivity.class);
                    // The session object itself is passed as the extra; no user data is fetched on
                    // this path.
                    intent.putExtra("session", mSessionList.get(position));
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter myFilter = new IntentFilter();
        myFilter.addAction(UPDATE_COUNT_ACTION);
        // The receiver is registered through mContext before the layout is set, and onDestroy
        // unregisters it through the same context.
        mContext.registerReceiver(mReceiver, myFilter);
        setContentView(R.layout.stranger_list_view);
    }

    @Override
    public void setupViews() {
        setTitleLayout("陌生人消息");
        mListView = (ListView) findViewById(R.id.session_list);

        initSession();
    }

    private void initSession() {
        // The SDK list is filtered into a new list first, so mSessionList, which the adapter
        // holds, is changed only by the clear and addAll below.
        List<TCSession> list = TCChatManager.getInstance().getSessionList(100);
        List<TCSession> sessionList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {   //陌生人条件isfollow == 0
                // Sessions whose extend map is empty are skipped; of the rest, only those whose
                // "isfollow" value is the string "0" are kept.
                if (!list.get(i).getTCMessage().getToExtendMap().isEmpty()) {
                    if (list.get(i).getTCMessage().getToExtendMap().get("isfollow").equals("0")) {
                        sessionList.add(list.get(i));
                    }
                }
            }
        }

        // The same list instance is cleared and refilled rather than replaced, so an existing
        // adapter keeps pointing at the current data.
        if (mSessionList != null && mSessionList.size() > 0) {
            mSessionList.clear();
        }

        if (sessionList != null && sessionList.size() > 0) {
            mSessionList.addAll(sessionList);
        }

        updateListView();

    }

    /**
     * The first call creates the adapter and attaches the row listener; later calls hand the same
     * list back and notify.
     */
    private void updateListView() {
        if (mAdapter != null) {
            mAdapter.setData(mSessionList);
            mAdapter.notifyDataSetChanged();
            return;
        }
        mAdapter = new SessionAdapter(mContext, mSessionList);
        mAdapter.setItemBtnClickListener(mListener);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Fetches the other user's details, writes their follow flag into the session's extend map,
     * then opens the chat screen with that session.
     */
    private void loadUserData(final TCSession session) {

        String uid = Common.getUid(mContext);

        // No request is sent when either id is empty.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(session.getFromId())) {
            return;
        }
        String url = "https://www.api-host.example/index.php" + GlobalInterface.USERDETAIL;
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("fuid", session.getFromId());
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean success, JSONObject jsonObject) {
                hideProgressDialog();
                if (!success) {
                    return;
                }

                User user = JSONObject.parseObject(jsonObject.getString("data"), User.class);

                Intent intent = new Intent(mContext, ChatUserActivity.class);
                intent.putExtra("session", session);
                HashMap<String, String> extendMap = new HashMap<>();
                // The flag is stored as a string, matching the string comparison with "0" that
                // initSession uses for filtering.
                extendMap.put("isfollow", String.valueOf(user.isfollow));

                session.setExtendMap(extendMap);
                startActivity(intent);
            }
        }, url, params);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideKeyboard();
        switch (v.getId()) {
            case R.id.leftlayout://返回
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate and uses the same context.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
    }

}
