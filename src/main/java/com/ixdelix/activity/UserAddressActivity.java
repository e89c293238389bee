/*
 * Shows the signed-in user's saved addresses, loaded from the shop server by uid, and lets the
 * user pick, edit, add or delete one. A plain pick returns the tapped address to the calling
 * screen as the "userAdress" extra. In group-buy mode (isMerge) a tap only records the address.
 * The 确定 button then sends either a start-group or a join-group request, chosen by isAddJoin. A
 * non-empty actionid in that reply leads to goPayAtOnce, which fetches confirm-order data and
 * opens ConfirmOrderActivity. The chosen id is kept both in the selected field and in each entry's
 * own selected value, and the list reloads whenever ACTION_REFRESH_ADDRESS_LIST is broadcast.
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
import com.ixdelix.adapter.UserddressAdapter;
import com.ixdelix.entity.ConfirmOrderEntity;
import com.ixdelix.entity.GoodsMergeDistanceEntity;
import com.ixdelix.entity.MergeOrderActionEntity;
import com.ixdelix.entity.MergeOrderEntity;
import com.ixdelix.entity.UserAdressEntity;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.ListViewItemListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.api.HttpRequest;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户地址信息列表
 */
public class UserAddressActivity extends BaseListActivity {
	
	/**
	 * Action of the broadcast that makes this screen reload its list; any broadcast with this
	 * action triggers getUserAddressList between onCreate and onDestroy.
	 */
	public static final String ACTION_REFRESH_ADDRESS_LIST = "com.lovelife.intent.action.refresh.address.list";
	
	private UserddressAdapter addressAdapter;
	/**
	 * Backing list shared with the adapter, which is built once over this same instance; every
	 * reload therefore clears and refills it in place instead of replacing it, so
	 * notifyDataSetChanged sees the new rows.
	 */
	private List<UserAdressEntity> userAddressLists = new ArrayList<UserAdressEntity>();
	
	/**
	 * Id of the chosen address; it starts as the "selected" extra, changes on taps and deletes,
	 * and is copied into each entry so that the entry whose id equals it is the chosen one.
	 */
	private String selected = "";
	private boolean isMerge = false;
	private boolean isAddJoin = false;
	
	/**
	 * Taken from the extras and passed on unchanged to the order requests and to the confirm-order
	 * screen.
	 */
	private String goodsId, count, extend;
	private GoodsMergeDistanceEntity mergeDistanceDetail;
	/**
	 * Group being joined; its id is sent as proid, and a join submit stops when it is null.
	 */
	private MergeOrderEntity addMergeEntity;
	private UserAdressEntity mergeAddress; // 拼团选择的地址信息
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adress);
		registerRefreshBrocast(); // 注册刷新地址列表广播
	}
	
	private void registerRefreshBrocast(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_ADDRESS_LIST);
		// The receiver field is set when the activity is constructed, so it exists here; it is
		// unregistered in onDestroy, which keeps registration and removal paired.
		mContext.registerReceiver(refreshBrocastReceiver, filter);
	}

	BroadcastReceiver refreshBrocastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(ACTION_REFRESH_ADDRESS_LIST.equals(intent.getAction())) {
				getUserAddressList(); // 刷新地址列表
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (refreshBrocastReceiver != null) {
			mContext.unregisterReceiver(refreshBrocastReceiver);
		}
	}

	@Override
	public void setupViews() {
		super.setupViews();
		Intent intent = getIntent();
		if(intent != null){
			selected = intent.getStringExtra("selected");
			isMerge = intent.getBooleanExtra("isMerge", false);
			isAddJoin = intent.getBooleanExtra("isAddJoin", false);
			goodsId = intent.getStringExtra("mergeGoodsId");
			count = getIntent().getStringExtra("count");
			extend = getIntent().getStringExtra("extend");
			mergeDistanceDetail = (GoodsMergeDistanceEntity) getIntent().getSerializableExtra("mergeDistanceDetail");
			addMergeEntity = (MergeOrderEntity) getIntent().getSerializableExtra("addMergeEntity");
		}
		if(isMerge) {
			// Only group-buy mode shows the 确定 button and routes its clicks to onClick; otherwise
			// the right area stays hidden, so the rightlayout case is reached only with isMerge
			// true.
			setRightTextTitleContent(R.drawable.back_btn, "确定", mContext.getResources().getString(R.string.adress_title));
			mRightLayout.setVisibility(View.VISIBLE);
			mRightLayout.setOnClickListener(this);
		} else {
			setRightTextTitleContent(R.drawable.back_btn, "", mContext.getResources().getString(R.string.adress_title));
			mRightLayout.setVisibility(View.GONE);
		}
		mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
		findViewById(R.id.create_address_btn).setOnClickListener(this);
		
		// Pull-to-refresh is off, which is why onRefreshStateChanged does nothing; reloads come
		// only from here and from the broadcast.
		mContainerView.setMode(PullToRefreshBase.Mode.DISABLED); // 不支持下拉刷新
		getUserAddressList();
	}
	
	/**
	 * 获取用户地址列表
	 */
	private void getUserAddressList() {
		String uid = Common.getUid(mContext);
		// checkIsLogin only opens the login screen and returns nothing, so an empty uid stops
		// here before the request.
		this.checkIsLogin(uid);
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onComplete(boolean isSuccess, JSONObject result) {
				hideProgressDialog();
				// On failure the existing rows stay as they were.
				if(!isSuccess) {
					return;
				}
				Log.e("json_data", result.getString("data"));
				// The data field is parsed as an array of addresses; a null result leaves the list
				// empty rather than failing.
				List<UserAdressEntity> addressList = JSONArray.parseArray(result.getString("data"), UserAdressEntity.class);
				if(userAddressLists.size() > 0) {
					userAddressLists.clear();
				}
				if(addressList != null){
					userAddressLists.addAll(addressList);
				}
				// Each entry stores the same chosen id; for example with selected "7", entries
				// with ids "5" and "7" both hold "7", and only the one whose id is "7" counts as
				// chosen, which is the check getSelectAddress makes.
				if(!TextUtils.isEmpty(selected)){ // 默认选中地址id
					for(int i = 0; i < userAddressLists.size(); i++){
						userAddressLists.get(i).setSelected(selected);
					}
				}
				updateListView();
			}
			
			@Override
			public void onError(VolleyError error) {
				// A network error only closes the dialog; the list is left unchanged and no
				// message is shown.
				hideProgressDialog();
			}
		}, "https://www.shop.example/index.php" + GlobalInterface.USER_ADDRESS_LIST, params);
	}
	
	/**
	 * @Description: 删除给定用户地址
	 * @return void
	 */
	private void deleteAddress(String id) {
		String uid = Common.getUid(mContext);
		this.checkIsLogin(uid);
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onComplete(boolean isSuccess, JSONObject result) {
				hideProgressDialog();
				if(!isSuccess) {
					return;
				}
				Log.e("json_data", result.getString("data"));
				
			}
			
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}
		}, "https://www.shop.example/index.php" + GlobalInterface.DELETE_ADDRESS, params);
	}

	/**
	 * @Description: 判断用户是否登录
	 * @param id
	 * @return void
	 */
	private void checkIsLogin(String id) {
		if(TextUtils.isEmpty(id)){ // 没有登录
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			return;
			
		case R.id.rightlayout: // 确定
			// Refreshes mergeAddress from the entries' stored selection, so a preselected address
			// counts even when nothing was tapped.
			getSelectAddress();
			if(mergeAddress == null) {
				new XZToast(mContext, "请选择地址");
				return;
			}
			if(userAddressLists.size() <= 0) {
				new XZToast(mContext, "请选择地址");
				return;
			}
			// isAddJoin picks the request: false starts a new group, true joins the one in
			// addMergeEntity; both end in goPayAtOnce on success.
			if(!isAddJoin && isMerge) {
				submitMergeOrder(); // 提交发起团购地址
				
			} else if(isAddJoin && isMerge) { // 加入团购
				submitAddMergeOrder();
			}
			return;
			
		case R.id.create_address_btn:
			goToCreateOrEditAddressPage(false, null);
			return;
					
		default:
			break;
		}
	}
	
	/**
	 * 提交加入团购地址信息 
	 */
	private void submitAddMergeOrder() {
		String uid = Common.getUid(mContext);
		this.checkIsLogin(uid);
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		if(mergeAddress == null) {
			return;
		}
		// Joining needs the existing group, whose id goes out as proid below.
		if(addMergeEntity == null) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("lat", String.valueOf(mergeAddress.lat));
		params.put("lng", String.valueOf(mergeAddress.lng));
		params.put("id", goodsId);
		params.put("detail", mergeAddress.detail); 
		params.put("name", mergeAddress.name);
		params.put("phone", mergeAddress.phone);
		params.put("extend", extend);
		params.put("count", count);
		params.put("proid", addMergeEntity.id);
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onComplete(boolean isSuccess, JSONObject result) {
				hideProgressDialog();
				if(!isSuccess) {
					return;
				}
				// The reply's data must hold a non-empty actionid; otherwise the dialog closes and
				// nothing else happens, with no message.
				MergeOrderActionEntity orderActionEntity = JSONObject.parseObject(result.getString("data"), MergeOrderActionEntity.class);
				if(orderActionEntity != null) {
					if(!TextUtils.isEmpty(orderActionEntity.actionid)) { // 生成订单成功 跳转支付页面
						goPayAtOnce(goodsId, count, extend, orderActionEntity.actionid);
					}
				}
				
			}
			
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}
		}, "https://www.shop.example/index.php" + GlobalInterface.ADD_MERGE_ORDER, params);
	}

	/**
	 * 提交发起团购订单信息
	 */
	private void submitMergeOrder() {
		String uid = Common.getUid(mContext);
		this.checkIsLogin(uid);
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		if(mergeAddress == null) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("lat", String.valueOf(mergeAddress.lat)); // 发起团购 地址的纬度和经度 采用之前选择的地址的纬度和经度
		params.put("lng", String.valueOf(mergeAddress.lng));
		params.put("id", goodsId);
		params.put("detail", mergeAddress.detail); 
		params.put("name", mergeAddress.name);
		params.put("phone", mergeAddress.phone);
		params.put("extend", extend);
		params.put("count", count);
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onComplete(boolean isSuccess, JSONObject result) {
				hideProgressDialog();
				if(!isSuccess) {
					return;
				}
				MergeOrderActionEntity orderActionEntity = JSONObject.parseObject(result.getString("data"), MergeOrderActionEntity.class);
				if(orderActionEntity != null) {
					if(!TextUtils.isEmpty(orderActionEntity.actionid)) { // 生成订单成功 跳转支付页面
						goPayAtOnce(goodsId, count, extend, orderActionEntity.actionid);
					}
				}
			}
			
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}
		}, "https://www.shop.example/index.php" + GlobalInterface.GIVE_OUT_MERGE_ORDER, params);
	}
	
	/**
	 * 提交购买商品订单，并进入确认订单页
	 * @param id
	 * @param count 产品购买数量数
	 * @param extend 产品扩展属性 产品的扩展属性可能是个json的字符串 如{"颜色":"蓝色","尺寸":"S"}，但不是所有的产品都有扩展属性
	 * @param actionid 发起团购时的actionid
	 */
	private void goPayAtOnce(String id, String count, String extend, String actionid) {
		String uid = Common.getUid(mContext);
		this.checkIsLogin(uid);
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("id", id);
		params.put("count", count);
		params.put("extend", extend);
		params.put("actionid", actionid);
		// mergeAddress is not checked here; both callers return earlier when it is null, so the
		// call order keeps this dereference valid.
		params.put("addressid", mergeAddress.id);
		showProgressDialog();
		HttpRequest.getInstance(this).requestJSON(new CallBack<JSONObject>() {

			@Override
			public void onComplete(boolean isSuccess, JSONObject result) {
				hideProgressDialog();
				if(!isSuccess) {
					return;
				}
				Log.e("json_data", result.getString("data"));
				ConfirmOrderEntity confirOrderEntity = JSONObject.parseObject(result.getString("data"), ConfirmOrderEntity.class);
				if(confirOrderEntity != null) {
					Intent intent = new Intent();
					intent.putExtra("isShopCart", false);
					intent.putExtra("isMerge", true);
					intent.putExtra("goodsId", id);
					intent.putExtra("count", count);
					intent.putExtra("extend", extend);
					// The confirm screen gets the actionid from this reply, not the actionid
					// argument sent in the request.
					intent.putExtra("actionid", confirOrderEntity.actionid);
					intent.putExtra("confirOrderEntity", confirOrderEntity);
					intent.setClass(mContext, ConfirmOrderActivity.class);
					startActivity(intent); // 进入确认订单页 下一步是去付款
					// Closing here removes the address list from the back stack once the order
					// screen is open.
					finish();
				}
			}
			
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}
		}, "https://www.shop.example/index.php" + GlobalInterface.GO_BUY_AT_ONCE, params);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with request code 62 and RESULT_OK is passed up as isReplaceAddress true and
		// this screen closes; other codes or results are ignored.
		if((requestCode == 62) && resultCode == RESULT_OK) { // 替换/更换地址
			Intent intent = new Intent();
			intent.putExtra("isReplaceAddress", true);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * @Description: 进入联系人/地址创建或编辑页面
	 * @param isEditAddress 是否编辑地址信息
	 * @param userAdressEntity
	 * @return void
	 */
	private void goToCreateOrEditAddressPage(boolean isEditAddress, UserAdressEntity userAdressEntity) {
		Intent intent = new Intent();
		intent.putExtra("isEditAddress", isEditAddress);
		if(userAdressEntity != null) {
			intent.putExtra("userAdress", userAdressEntity);
		}
		intent.putExtra("isMerge", isMerge);
		intent.putExtra("isAddJoin", isAddJoin);
		// The group-buy flags, goods id and group details are forwarded unchanged, with
		// mergeDistanceDetail added only when present.
		if(mergeDistanceDetail != null) {
			intent.putExtra("mergeDistanceDetail", mergeDistanceDetail);
		}
		intent.putExtra("mergeGoodsId", goodsId);
		intent.putExtra("addMergeDistanceDetail", addMergeEntity);
		intent.setClass(mContext, AdressCreateOrEditActivity.class);
		// Launched with startActivity, so no result comes back from this page; the list reloads
		// only when ACTION_REFRESH_ADDRESS_LIST arrives.
		startActivity(intent);
	}

	@Override
	protected void onRefreshStateChanged(int refreshMod, PullToRefreshBase refreshView) {
		
	}
	
	ListViewItemListener mItemListener = new ListViewItemListener() {
		
		@Override
		public void onItemBtnLongClick(View type, int position) {

		}
		
		@Override
		public void onItemBtnClick(View type, int position) {
			// position indexes userAddressLists directly, which holds because the adapter was
			// built over this same list.
			switch (type.getId()){
				
	          case R.id.deletebtn:
	        	// The delete runs on the server first; the row disappears only after the reply
	        	// refills the list.
	        	String id = userAddressLists.get(position).id;
	        	deleteUserAdress(id, position); //删除地址
	            break;
	            
	          case R.id.address_edt_image: // 编辑地址
	        	UserAdressEntity mergeEdtAddress = userAddressLists.get(position);
	    		goToCreateOrEditAddressPage(true, mergeEdtAddress);
	            break;
	            
	          case R.id.address_layout: // 地址点击
	        	 
	  			// This local variable shadows the field of the same name; the field is set
	  			// explicitly below in group-buy mode.
	  			UserAdressEntity mergeAddress = userAddressLists.get(position);
	  			// Writing the tapped id into every entry clears any earlier choice, because a
	  			// different entry's id no longer matches.
	  			for(int i = 0; i < userAddressLists.size(); i++) {
	  				userAddressLists.get(i).setSelected(mergeAddress.id);
	  				if(i == position) {
	  					// Every entry's flag is set to the tapped id, so only the tapped entry
	  					// counts as chosen.
	  					mergeAddress.setSelected(userAddressLists.get(position).id);
	  					selected = mergeAddress.id;
	  					updateListView();
	  				}
	  			}
	  			
	  			if(isMerge) { // 拼团地址, 不直接返回
	  				UserAddressActivity.this.mergeAddress = mergeAddress; // 拼团记录下来地址
	  				
	  			} else {
		  			// Outside group-buy mode a tap is final: the entry goes back to the caller and
		  			// the screen closes.
		  			Intent intent = new Intent();
		  			intent.putExtra("userAdress", mergeAddress);
		  			setResult(RESULT_OK, intent);
		  			finish();	
	  			}
	            break;
	        }
		}
	};
	
	/**
	 * Builds the adapter on the first call and afterwards only notifies it, then pushes selected
	 * into it when set; callers must have refilled userAddressLists first.
	 */
	private void updateListView() {
		if(addressAdapter != null){
			addressAdapter.notifyDataSetChanged();
		} else {
			addressAdapter = new UserddressAdapter(mContext, mItemListener, userAddressLists);
			mListView.setAdapter(addressAdapter);
		}
		if(!TextUtils.isEmpty(selected)){
			addressAdapter.setSelectId(selected);
		}
	}
	
	/**
	 * 地址列表中选择需要的地址
	 */
	private void getSelectAddress() {
		
		// If several entries matched, the last one would win because the loop does not stop; none
		// matching leaves it null, which the confirm click reports as 请选择地址.
		UserAdressEntity mergeAddress = null;
		for(int i = 0; i < userAddressLists.size(); i++) {
			if(userAddressLists.get(i).id.equals(userAddressLists.get(i).selected)) {
				mergeAddress = userAddressLists.get(i);
			}
		}
		
		// Outside group-buy mode the field is left as it was.
		if(isMerge) { // 拼团地址
			this.mergeAddress = mergeAddress;
		}
	}
	
	/** 删除用户地址 */
	private void deleteUserAdress(String id, final int p) {
		String uid = Common.getUid(mContext);
		this.checkIsLogin(uid);
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("id", id); // 地址的id
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onComplete(boolean isSuccess, JSONObject result) {
				hideProgressDialog();
				if(!isSuccess) {
					return;
				}
				Log.e("json_data", result.getString("data"));
				List<UserAdressEntity> addressList;
				// The reply's data is taken as the address list that remains after the delete.
				addressList = JSONArray.parseArray(result.getString("data"), UserAdressEntity.class);
				if(!TextUtils.isEmpty(selected)) { // 选择地址情况
					// The deleted entry's id is read before the list is cleared; once the list is
					// refilled, position p may point to a different address or be out of range.
					if(selected.equals(userAddressLists.get(p).id)) { // 删除选中地址
						if(userAddressLists.size() > 0) {
							userAddressLists.clear();
						}
						if(addressList != null){
							userAddressLists.addAll(addressList);
						}
						if(userAddressLists.size() > 0) {
							// Example: deleting the chosen id "7" from ["3","7"] refills the list
							// with ["3"], so "3" becomes selected; if the refilled list is empty,
							// selected keeps the deleted id.
							selected = userAddressLists.get(0).id; // 默认选中新的地址列表的第一个地址
							// The adapter exists here, since the delete button belongs to a row
							// that the adapter drew.
							addressAdapter.setSelectId(userAddressLists.get(0).id);
						}
					} else { // 删除其它地址
						if(userAddressLists.size() > 0) {
							userAddressLists.clear();
						}
						if(addressList != null){
							userAddressLists.addAll(addressList);
						}
						addressAdapter.setSelectId(selected);
					}
					
				} else { // 没有选择地址
					if(userAddressLists.size() > 0) {
						userAddressLists.clear();
					}
					if(addressList != null){
						userAddressLists.addAll(addressList);
					}
				}
				
				// Stamps the chosen id onto the refilled entries, so getSelectAddress and the row
				// highlight agree with selected after the reload.
				if(!TextUtils.isEmpty(selected)){ // 默认选中地址id
					for(int i = 0; i < userAddressLists.size(); i++){
						userAddressLists.get(i).setSelected(selected);
					}
				}
				updateListView();
			}
			
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}
		}, "https://www.shop.example/index.php" + GlobalInterface.DELETE_ADDRESS, params);
	}
}
