/*
 * Dashboard for one managed community. setupViews takes the selected name, the id and the list of
 * managed communities from the intent, and builds the switcher menu from their names. It then
 * fetches the community's statistics and fills the member, fee and group fields. Choosing another
 * community from the menu refetches with the new id and retitles the screen. Each tile opens a
 * related screen and passes it the current selectId; fetching needs a logged-in uid, and without
 * one the login screen opens and no request is sent.
 */
package com.ixdelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.CommunityNotifyActivity;
import com.ixdelix.IndexActivity;
import com.ixdelix.LoginActivity;
import com.ixdelix.R;
import com.ixdelix.entity.CommunityItem;
import com.ixdelix.entity.ServicestationCommunityDetail;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.widget.MMAlert;
import com.cynora.framework.api.CallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ManagerCommunityServerActivity extends IndexActivity{

	private TextView communityTitle;
	private TextView todayMember; // 今日会员
	private TextView totalMember; // 总会员
	private TextView totalGetMoney; // 今日收费金额
	private TextView monthMoney; // 本月总收费金额
	private TextView groupNum; // 群组数量
	
	private LinearLayout todayMemberLayout;
	private LinearLayout totalMemberLayout;
	private LinearLayout totalGetMoneyLayout;
	private LinearLayout monthMoneyrLayout;
	
	private String selectCommunityName;
	/**
	 * Current community id; tile clicks and refetches read it, and switching in the menu
	 * overwrites it.
	 */
	private String selectId;
	/**
	 * Kept in the same order as mCommunityMenuArray, so a menu index picks the matching community
	 * here. The intent extra replaces this initial list and may be null.
	 */
	private ArrayList<CommunityItem> mMyFocusCommunityList = new ArrayList<CommunityItem>();  // 管理的小区列表
	private String[] mCommunityMenuArray; // 小区
	
	/**
	 * Last parsed detail; it is set only after a successful response and read by initViewData.
	 */
	private ServicestationCommunityDetail serviceDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_community_manage);
	}
	@Override
	public void setupViews() {
		Intent data = getIntent();
		if(data != null){
			selectCommunityName = data.getStringExtra("selectCommunityName");
			selectId = data.getStringExtra("selectId");
			mMyFocusCommunityList = (ArrayList<CommunityItem>) data.getSerializableExtra("focusCommunityList");
			intCommunityItem(mMyFocusCommunityList);
		}
		
		initTitle();
		setTitie(selectCommunityName);
		initView();
		// Runs after initView, so the text fields already exist when the response fills them.
		getCommunityDetailData(selectId);
	}
	private void getCommunityDetailData(String selectId2) {
		String uid = Common.getUid(mContext);
		// Opens the login screen when uid is empty; the check that follows then skips the request.
		checkIsLogin(uid);
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("id", selectId2);
		showProgressDialog();
		getData(new CallBack<JSONObject>(){

			@Override
			public void onComplete(boolean success, JSONObject t) {
				hideProgressDialog();
				if(!success){
					return;
				}
				Log.e("json_data", t.getString("data"));
				// The local variable shadows the field, so the parsed detail is stored through the
				// qualified name before initViewData reads it.
				ServicestationCommunityDetail serviceDetail = JSONObject.parseObject(t.getString("data"), ServicestationCommunityDetail.class);
				ManagerCommunityServerActivity.this.serviceDetail = serviceDetail;
				initViewData();
			}

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}
			
		}, "https://www.market.example/index.php"+GlobalInterface.SERVICE_COMMUNITY_DETAIL, params);
		
	}
	
	protected void initViewData() {
		if(serviceDetail != null){
			// Member and group counts are shown as received, and the two fee values go through
			// FeatureFunction.formatPrice first.
			todayMember.setText(serviceDetail.currentMember);
			totalMember.setText(serviceDetail.totalMember);
			totalGetMoney.setText(FeatureFunction.formatPrice(serviceDetail.todayfee));
			monthMoney.setText(FeatureFunction.formatPrice(serviceDetail.monthfee));
			groupNum.setText(serviceDetail.groupCount);
		}
	}
	/**
	 * Copies each community's name into mCommunityMenuArray by index. A null list leaves the array
	 * null and an empty one makes it zero length; in both cases the filter button does nothing.
	 */
	private void intCommunityItem(ArrayList<CommunityItem> mMyFocusCommunityList) {
		if(mMyFocusCommunityList != null){
			mCommunityMenuArray = new String[mMyFocusCommunityList.size()];
			if(mMyFocusCommunityList.size() > 0){
				for(int i=0;i<mMyFocusCommunityList.size();i++){
					mCommunityMenuArray[i] = mMyFocusCommunityList.get(i).name;
				}
			}
		}
	}
	
	/**
	 * Must run before setTitie, which writes to communityTitle.
	 */
	private void initTitle() {
		findViewById(R.id.left_layout_btn).setOnClickListener(this);
		findViewById(R.id.coummityManger_filterBtn).setOnClickListener(this);
		communityTitle = (TextView)findViewById(R.id.community_managerTitle);
	}
	private void initView() {
		todayMemberLayout = (LinearLayout)findViewById(R.id.today_member_layout);
		todayMemberLayout.setOnClickListener(this);
		todayMemberLayout = (LinearLayout)findViewById(R.id.total_member_layout);
		todayMemberLayout.setOnClickListener(this);
		totalGetMoneyLayout = (LinearLayout)findViewById(R.id.today_getMoney_Layout);
		monthMoneyrLayout = (LinearLayout)findViewById(R.id.month_total_getMoney_layout);
		todayMember = (TextView)findViewById(R.id.today_member_num);
		totalMember = (TextView)findViewById(R.id.member_total_num);
		totalGetMoney = (TextView)findViewById(R.id.today_getMoney);
		monthMoney = (TextView)findViewById(R.id.month_total_getMoney);
		groupNum = (TextView)findViewById(R.id.group_num);
		findViewById(R.id.group_sendMsg_layout).setOnClickListener(this);
		findViewById(R.id.notify_layout).setOnClickListener(this);                      
		findViewById(R.id.group_manager_layout).setOnClickListener(this);               
		findViewById(R.id.contact_layout).setOnClickListener(this);    
		
	}
	/**
	 * A null or empty name keeps whatever text the title view already shows.
	 */
	private void setTitie(String selectCommunityTitle) {
		if(!TextUtils.isEmpty(selectCommunityTitle)){
			communityTitle.setText(selectCommunityTitle);
		}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		int tmpId = v.getId();
		switch (tmpId) {
		case R.id.left_layout_btn:
			finish();
			break;
		case R.id.coummityManger_filterBtn:
			//切换小区
			if(mCommunityMenuArray != null && mCommunityMenuArray.length > 0){
				// Reached only when the menu has at least one name.
				showCommunityTagChange(mCommunityMenuArray);
			}
			break;
		case R.id.today_member_layout:
			Intent intent_today = new Intent();
			// The action extra tells ShopManagerVipMemberActivity which list to show: 3 here for
			// today's new members, and 4 below for all members.
			intent_today.putExtra("action", 3);  //今日新增会员
			intent_today.putExtra("communityId", selectId);
			intent_today.setClass(mContext, ShopManagerVipMemberActivity.class);
			startActivity(intent_today);
			break;
		case R.id.total_member_layout:
			Intent intent_total = new Intent();
			intent_total.putExtra("action", 4);  //总会员
			intent_total.putExtra("communityId", selectId);
			intent_total.setClass(mContext, ShopManagerVipMemberActivity.class);
			startActivity(intent_total);
			break;
		case R.id.group_manager_layout:
			Intent intent_group = new Intent();
			intent_group.setClass(mContext, CommunityManagerGroupListActivity.class);
			intent_group.putExtra("communityId", selectId);
			startActivity(intent_group);
			break;
		case R.id.notify_layout:
			//发送小区广播
			Intent intent_send_notify = new Intent();
			intent_send_notify.putExtra("isSendNotify", true);
			intent_send_notify.putExtra("communityId", selectId);
			intent_send_notify.setClass(mContext, CommunityNotifyActivity.class);
			startActivity(intent_send_notify);
			break;
		case R.id.group_sendMsg_layout:
			Intent intent_send = new Intent();
			intent_send.putExtra("send_type", 2);
			intent_send.putExtra("communityId", selectId);
			intent_send.setClass(mContext, VipSendGroupMsgActivity.class);
			startActivity(intent_send);
			break;
		case R.id.contact_layout:
			
			Intent contact_send = new Intent();
			contact_send.putExtra("communityId", selectId);
			contact_send.setClass(mContext, ContactWuGuanActivity.class);
			contact_send.putExtra("isMamager", true);
			startActivity(contact_send);
			break;
		default:
			break;
		} 
	}

	// 切换社区
	private void showCommunityTagChange(String[] mMenuArray) {
		// The names become the choices, and whichButton is the index of the chosen one.
		MMAlert.showAlert(mContext, null,
				mMenuArray, null, new MMAlert.OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						// Only indices 0 to size-1 act; with three communities, an index of 3 or
						// more is ignored.
						if (whichButton <= mMyFocusCommunityList.size() - 1) {
							selectId = String.valueOf(mMyFocusCommunityList.get(whichButton)
									.id);
							// The figures on screen change only when the new response arrives,
							// while the title changes at once.
							getCommunityDetailData(selectId);
							setTitie(mMyFocusCommunityList.get(whichButton).name);
						}
					}
				});
	}
	/**
	 * Only starts the login screen and does not stop the caller, which checks the uid again
	 * itself.
	 */
	private void checkIsLogin(String userId) {
		if(TextUtils.isEmpty(userId)){
			Intent login_intent = new Intent();
			login_intent.setClass(mContext, LoginActivity.class);
			startActivity(login_intent);
		}
	}
}
