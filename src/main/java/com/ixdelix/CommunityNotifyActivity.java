/*
 * Lists a community's notices in one of two modes chosen by the isSendNotify extra. In send mode
 * the community id comes from the communityId extra, the title bar shows a 发布 button that opens
 * SendCommunityNotifyActivity, and the adapter receives the flag; otherwise the id comes from the
 * saved current community. loadNotify fetches rows into notifyList, and the refresh broadcast can
 * switch mCid to another community before reloading. Row clicks go through mItemListener, which
 * opens the detail screen or deletes a notice on the server and then drops it locally.
 */
package com.ixdelix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.activity.SendCommunityNotifyActivity;
import com.ixdelix.adapter.CommunityNotifyAdapter;
import com.ixdelix.entity.CommunityEntity;
import com.ixdelix.entity.CommunityNotifyEntity;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.ListViewItemListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunityNotifyActivity  extends BaseListActivity {
    private CommunityNotifyAdapter notifyAdapter;
    /**
     * Shared by the adapter and by the positions mItemListener receives; every change must be
     * followed by updateListView.
     */
    private List<CommunityNotifyEntity> notifyList = new ArrayList<CommunityNotifyEntity>();
    /**
     * 0 means no community, which makes loadNotify stop with a toast.
     */
    public int mCid;
    private boolean isSendNotify;  // 用于判断进入该模块，true：发布通知  false：查看通知
    /**
     * Raw id string from the intent; parsed into mCid in send mode and forwarded unchanged to
     * SendCommunityNotifyActivity.
     */
    private String communityId; 
    /**
     * Broadcast action whose communityId extra selects the community to reload.
     */
    public static final String COMMUNITY_NOTIFY_LIST = "com.lovelife.intent.action.refresh.notify.list";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_notify);
        // Paired with the unregister in onDestroy.
        registerRefreshBrocast();
    }

    @Override
    protected void onDestroy() {
        mContext.unregisterReceiver(refreshBrocastReceiver);
        super.onDestroy();
    }
    
    private void registerRefreshBrocast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(COMMUNITY_NOTIFY_LIST);
        mContext.registerReceiver(refreshBrocastReceiver, intentFilter);
    }
    
    @Override
    public void setupViews() {
        super.setupViews();
        Intent intent = getIntent();
        if(intent != null) {
            isSendNotify = intent.getBooleanExtra("isSendNotify", false);
            // An empty or absent extra leaves communityId null.
            if(!TextUtils.isEmpty(intent.getStringExtra("communityId"))){
                communityId = intent.getStringExtra("communityId");
            }
        }
        
       	if(!isSendNotify){
       		setRightTextTitleContent(R.drawable.back_btn, "", mContext.getResources().getString(R.string.community_notify));
       	}else{
       		setRightTextTitleContent(R.drawable.back_btn, "发布", mContext.getResources().getString(R.string.community_notify));
       	}
        
        mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
        mLeftLayout.setOnClickListener(this);
        mRightLayout.setOnClickListener(this);
        mListView.setDivider(null);
		// Send mode requires communityId to be numeric, since Integer.parseInt throws otherwise.
		if (isSendNotify) {
			mCid = Integer.parseInt(communityId);
		} else {
			CommunityEntity cid = Common.getCurrentCommunity(mContext);
			if (cid != null && cid.community != null) {
				mCid = cid.community.id;
			}
		}

        loadNotify(false);
    }
    
    /**
     * 加载通知列表
     */
    public void loadNotify(boolean isLoadMore){
        // Returns before the progress dialog is shown, so nothing needs hiding on this path.
        if(mCid == 0){
            new XZToast(mContext, "该社区不存在");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        String uid = Common.getUid(mContext);
        if (!TextUtils.isEmpty(uid)) {
            params.put("uid", uid);
        }
        
        params.put("cid", String.valueOf(mCid));
        
        showProgressDialog();
        
        CallBack<JSONObject> callBack = new CallBack<JSONObject>() {
            @Override
            public void onComplete(boolean success, JSONObject result) {
                hideProgressDialog();
                if (!success) {
                    return;
                }
				Log.i("Tag", String.valueOf(result.getString("data")));

				// A refresh replaces the rows and a load-more call appends; a null parse result
				// adds nothing but still refreshes the list view.
				if (!isLoadMore && notifyList.size() > 0)
					notifyList.clear();
				List<CommunityNotifyEntity> notifys = JSONArray.parseArray(
						result.getString("data"), CommunityNotifyEntity.class);
				if (notifys != null) {
					notifyList.addAll(notifys);
				}
                updateListView();
            }
            
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }
        };
       
        getListData(isLoadMore, callBack, "https://www.server.example/index.php" + GlobalInterface.ANNOUNCEMENTLIST, params);
    }

	// 刷新数据
	BroadcastReceiver refreshBrocastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Switches to the community named in the extra and reloads; a broadcast with an empty
            // extra is ignored entirely.
            if(COMMUNITY_NOTIFY_LIST.equals(action)){
            	String cid = intent.getStringExtra("communityId");
            	if(!TextUtils.isEmpty(cid)){
            		mCid = Integer.parseInt(cid);	
            		loadNotify(false);
            	}
            }
        }
    };
    
    /**
     * The adapter is built once, capturing isSendNotify and mItemListener; later changes to
     * notifyList only need notifyDataSetChanged.
     */
    private void updateListView() {
        if(notifyAdapter != null) {
            notifyAdapter.notifyDataSetChanged();
        } else {
            notifyAdapter = new CommunityNotifyAdapter(mContext,mItemListener, notifyList, isSendNotify);
            mListView.setAdapter(notifyAdapter);
        }
    }
    
    @Override
    protected void onRefreshStateChanged(int state,PullToRefreshBase refreshView){
        // 1：下拉刷新  2：上拉加载更多
        if(state == 1){
            loadNotify(false);
        }else if(state == 2){
            loadNotify(true);
        }
    }
    
    @Override
    public void onClick(View view) {
        super.onClick(view);
        hideKeyboard();
        switch (view.getId()) {
        case R.id.leftlayout:
            finish();
            break;
		case R.id.rightlayout:
			// The right button acts only in send mode; in view mode its text is empty.
			if (isSendNotify) {
				Intent intent = new Intent();
				intent.putExtra("communityId", communityId);
				intent.setClass(mContext, SendCommunityNotifyActivity.class);
				startActivity(intent);
			}
			break;
		}
    }
    
    /**
     * 查看通知详情或删除通知
     */
    ListViewItemListener mItemListener = new ListViewItemListener() {
        @Override
        public void onItemBtnLongClick(View view, int pos) {
        }
        
        // pos indexes notifyList directly; the detail screen receives the entity as the
        // Serializable extra notify, which CommunityNotifyDetailActivity reads back.
        @Override
        public void onItemBtnClick(View view, int pos) {
            switch (view.getId()) {
                case R.id.notify_contentLayout:
                    Intent intent = new Intent();
                    intent.putExtra("notify", (Serializable)notifyList.get(pos));
                    intent.setClass(mContext, CommunityNotifyDetailActivity.class);
                    startActivity(intent);
                    break;
                case R.id.deletebtn:
                	deleteNotifyMsg(pos);
                	break;
            }
        }
    };
    
	/**
	 * Deletes the notice at pos on the server using the uid and the entity's id, and removes the
	 * row locally only after a successful result; errors show the error's errorMsg through
	 * XZToast.
	 */
	protected void deleteNotifyMsg(final int pos) {
		String uid = Common.getUid(mContext);
		// checkIsLogin opens the login screen when uid is empty, and this method then stops before
		// sending anything.
		checkIsLogin(uid);
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("id", notifyList.get(pos).id);
		showProgressDialog();
		CallBack<JSONObject> callBack = new CallBack<JSONObject>() {
			@Override
			public void onComplete(boolean success, JSONObject result) {
				hideProgressDialog();
				if (!success) {
					return;
				}
				String msg = result.getString("data");
				Log.i(TAG, String.valueOf(msg));
				// Removes by the position captured when the delete was started.
				notifyList.remove(pos);
				updateListView();
			}

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}
		};
		
		getData(callBack, "https://www.server.example/index.php"
				+ GlobalInterface.DELETE_SERVICE_COMMUNITY_SEND_NOTIFY, params);
	}
    
    private void checkIsLogin(String uid) {
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
	}

}
