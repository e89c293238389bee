/*
 * Shows a community's contacts in a pull-to-refresh list loaded from the server by community id.
 * The id comes from the launching intent when the "isMamager" extra is true, and otherwise from
 * the current community. A broadcast that carries a new id reloads the list for that community. In
 * manager mode the right title button opens CommunityMangerContactActivity, and each row's delete
 * button removes that contact on the server and then from the list. The receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.ixdelix.activity;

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
import com.ixdelix.LoginActivity;
import com.ixdelix.R;
import com.ixdelix.adapter.ContactWuguanAdapter;
import com.ixdelix.entity.CommunityEntity;
import com.ixdelix.entity.ContactUs;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.ListViewItemListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系我们
 *
 */
public class ContactWuGuanActivity extends BaseListActivity {
    /**
     * Broadcast action with a "communityId" extra; any sender can use it to make this screen
     * reload for that community.
     */
    public static final String COMMUNITY_CONTACT_LIST = "com.lovelife.intent.action.refresh.contact.list";
    /**
     * Backing list handed to the adapter; it is cleared and refilled in place, so
     * notifyDataSetChanged sees every change.
     */
    private List<ContactUs> mMenuList = new ArrayList<ContactUs>();
    private ContactWuguanAdapter contactAdapter;
	/**
	 * False unless the launching intent sets it. It sets the right button's text, decides whether
	 * that button does anything, and is passed to the adapter.
	 */
	private boolean isMamager;
	private String communityId;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tell_wuguan_list);
		// Pairs with unregisterReceiver in onDestroy; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		registerRefreshBrocast();
	}
	@Override
	protected void onDestroy() {
		mContext.unregisterReceiver(refreshBrocastReceiver);
		super.onDestroy();
	}
	/**
     * 注册物业电话更新的广播
     */
	private void registerRefreshBrocast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(COMMUNITY_CONTACT_LIST);
		mContext.registerReceiver(refreshBrocastReceiver, filter);
	}
    BroadcastReceiver refreshBrocastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (COMMUNITY_CONTACT_LIST.equals(intent.getAction())) {
				String tempCommunityId = intent.getStringExtra("communityId");
				// A missing or empty id is ignored, so the current communityId and list stay
				// unchanged.
				if(!TextUtils.isEmpty(tempCommunityId)){
					communityId=tempCommunityId;
					getData(false);
				}				
			}
		}
	};
	@Override
	public void setupViews() {
		super.setupViews();
		 Intent intent = getIntent();
		 if(intent !=null){
			 // A missing extra defaults to false, which is the ordinary user mode.
			 isMamager=intent.getBooleanExtra("isMamager", false);
			 if(isMamager){
				 communityId=intent.getStringExtra("communityId");
			 }			
		 }
		 if(!isMamager){
			setRightTextTitleContent(R.drawable.back_btn, "", mContext.getResources().getString(R.string.tel_us)); 
		 }else{
			 // Manager mode shows "添加" on the right button, which onClick turns into opening the
			 // add-contact screen.
			 setRightTextTitleContent(R.drawable.back_btn, "添加", mContext.getResources().getString(R.string.tel_us)); 
		 }
		
		mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
		mLeftLayout.setOnClickListener(this);
		mRightLayout.setOnClickListener(this);
		mListView.setDivider(null);
		// Non-managers take the id from the current community. If there is none, communityId stays
		// null and the request sends the text "null".
		if (!isMamager) {
			CommunityEntity entity = Common.getCurrentCommunity(mContext);
			if (entity != null && entity.community!=null) {
				communityId=String.valueOf(entity.community.id);
			}
		}	
		getData(false);
	}

	private void getData(final boolean isLoadMore) {
		// 获取社区信息
				CommunityEntity entity = Common.getCommunity(mContext);
				// This guard checks the stored community, but the request uses the communityId
				// field. A manager with an explicit id still needs a stored community, or nothing
				// is loaded.
				if (entity == null || entity.community == null
						|| entity.community.id == 0) {
					new XZToast(mContext, "请选择社区");
					return;
				}
				
				showProgressDialog();	
				Map<String, String> params = new HashMap<String, String>();
				params.put("cid", String.valueOf(communityId));
				getListData(isLoadMore, new CallBack<JSONObject>() {
					@Override
					public void onError(VolleyError error) {
						hideProgressDialog();
					}
					@Override
					public void onComplete(boolean state, JSONObject result) {
						hideProgressDialog();
						// A false state only hides the dialog, and the list keeps its previous
						// rows.
						if(!state){
							return;
						}
						Log.i("Tag", String.valueOf(result.getString("data")));
						 // The list is also cleared again below whenever it has rows. Each
						 // response therefore replaces the shown rows, load-more included, and a
						 // response with no rows leaves the list empty.
						 if(!isLoadMore && mMenuList.size()>0){
							 mMenuList.clear();
						 }
						 List<ContactUs> list = JSONArray.parseArray(
							     result.getString("data"), ContactUs.class);
							 if(mMenuList !=null && mMenuList.size()>0){
								 mMenuList.clear();
							 }
							if(list !=null && list.size()>0){
								mMenuList.addAll(list);
							 }
							updateListView();
					}
				}, "https://www.api-host.example/index.php" + GlobalInterface.CONTACTUS,params);			
	}
	/**
	 * The adapter is built on the first response around mMenuList; later calls only notify it.
	 */
	private void updateListView(){
		if(contactAdapter!=null){
			contactAdapter.notifyDataSetChanged();
		}else{
			contactAdapter= new ContactWuguanAdapter(mContext,mMenuList,mItemListener,isMamager);
			mListView.setAdapter(contactAdapter);	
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
		case R.id.rightlayout:
			// In non-manager mode the right button has no action.
			if(isMamager){
				Intent intent = new Intent();
				intent.putExtra("communityId", communityId);
				intent.setClass(mContext,
						CommunityMangerContactActivity.class);
				startActivity(intent);
			}
			
			break;
		default:
			break;
		}

	}
	
    /**
     * Receives button callbacks from the adapter's rows. Only the delete button is handled, and
     * long clicks do nothing.
     */
    ListViewItemListener mItemListener = new ListViewItemListener(){

		@Override
		public void onItemBtnClick(View v, int position) {
			switch (v.getId()) {
			case R.id.deletebtn:
				deleteContact(position);
				
				break;
			default:
				break;
			}
			
		}

		@Override
		public void onItemBtnLongClick(View v, int position) {
		}
    	
    };
    protected void deleteContact(final int position) {
    	String uid = Common.getUid(mContext);
		// This opens the login screen when uid is empty, and the request below is then not sent.
		checkIsLogin(uid);
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);		
		// position indexes mMenuList directly. An out-of-range value throws
		// IndexOutOfBoundsException before any request is sent.
		params.put("id", String.valueOf(mMenuList.get(position).id));
		showProgressDialog();
		getData( new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}
			@Override
			public void onComplete(boolean state, JSONObject result) {
				hideProgressDialog();
				if(!state){
					return;
				}					
               String msg=result.getString("data");						   
			   Log.i(TAG, String.valueOf(msg));
			   // The row is removed from the list only after the server reports success, and then
			   // the adapter is notified.
			   mMenuList.remove(position);
				updateListView();
			}
		}, "https://www.api-host.example/index.php"+ GlobalInterface.DELETE_SERVICE_COMMUNITY_CONTACT,params);
	}
    private void checkIsLogin(String uid){
    	if (TextUtils.isEmpty(uid)) {
    		Intent it = new Intent();
			it.setClass(mContext, LoginActivity.class);
			startActivity(it);			
		}
    }
	@Override
	protected void onRefreshStateChanged(int refreshViewState, PullToRefreshBase refreshView) {
		 // State 1 reloads from scratch and state 2 passes isLoadMore as true; any other value is
		 // ignored.
		 if (refreshViewState == 1) { //滑动刷新
				getData(false);			
			} else if (refreshViewState == 2) { //滑动拉动刷新
				getData(true);			
			}		
	}


}
