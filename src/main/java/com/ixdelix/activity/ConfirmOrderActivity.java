/*
 * Drives the order confirmation screen. It reads cart or buy-now data from the launching Intent,
 * shows each shop's goods, shipping choices, balance deductions and total, and submits the order.
 * The cart path asks the server for a settlement first. The buy-now path renders the entity it was
 * passed, and initViewData then requests one settlement refresh. Every toggle (gold, wallet, shop
 * balance, pay type, fare, address) calls getConfirOrderData with the current is_* flags, mFare
 * and mAddressId, and its response replaces mConfirOrderEntity and re-renders. A receiver
 * registered in onCreate and unregistered in onDestroy feeds in address refreshes and pickup point
 * choices.
 */
package com.ixdelix.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.IndexActivity;
import com.ixdelix.LoginActivity;
import com.ixdelix.R;
import com.ixdelix.SinceSsomeListActivity;
import com.ixdelix.adapter.ConfirmAdapter;
import com.ixdelix.entity.ComfirmPayEntity;
import com.ixdelix.entity.ConfirOrderListEntity;
import com.ixdelix.entity.ConfirmOrderEntity;
import com.ixdelix.entity.FareTransport;
import com.ixdelix.entity.OrderCommentFeeEntity;
import com.ixdelix.entity.OrderFareListEntity;
import com.ixdelix.entity.SinceSome;
import com.ixdelix.entity.UserAdressEntity;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.ListViewItemListener;
import com.ixdelix.listener.LookMoreGoodsListener;
import com.ixdelix.listener.SwitchButtonChangeListener;
import com.ixdelix.widget.MMAlert;
import com.ixdelix.widget.MeasureListView;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.api.HttpRequest;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提交订单页
 *
 */
public class ConfirmOrderActivity extends IndexActivity {
	
	/** 广播是否刷新地址 */
	public static final String ACTION_REFRESH_ADDRESS = "com.lovelife.intent.action.refresh.shop_car.list.address";
	
	/**
	 * Inflated in setupViews and added once as the list header in updateListView; it holds the
	 * contact, address and delivery-type views.
	 */
	private View headerView;
	private MeasureListView mListView;
	private TextView mShopNameTV,mContactNameTextView,mContactPhoneTextView,
					mAccpetAddrTextView, mAllGoodsPriceTV,mTransportPriceTV,mShopBalanceTV,mPanderMoneyTV,orderTotalPrice,
					mCynoraWalletBanlanceTV ;
	private RelativeLayout mAcceptTypeLayout;
	private ImageView mAccpetIcon;
	private ScrollView scrollView;
	private LinearLayout bottomLayout;
	
	private RadioGroup mAcceptTypeGroup;
	
	private UserAdressEntity addressEntity;
	private ConfirmAdapter confirmAdapter;
	/**
	 * One entry per shop. initViewData refills this same object in place because the adapter is
	 * constructed with this list instance, so notifyDataSetChanged is enough to show new data.
	 */
	private ArrayList<ConfirOrderListEntity> confirmOrderList = new ArrayList<ConfirOrderListEntity>();
	/**
	 * Id of the current delivery address, handed to the address picker as "selected" so it can
	 * mark the current choice.
	 */
	private String selected = "";
	
	// 从上个页面传过来的数据
	private ConfirmOrderEntity mConfirOrderEntity;
	/**
	 * Buy-now extras from the Intent, forwarded unchanged to submitGoBuyAtOnceOrder; they stay
	 * null on the cart path.
	 */
	private String goodsId,count,extend,actionid;
	/**
	 * Set only by the pickup broadcast; onClick uses it only to decide whether to pass the current
	 * service_id to the pickup list.
	 */
	private SinceSome mSinceSome;
	/**
	 * mAddressId is sent as "addressid" on every settlement request. mFare is the JSON array of
	 * the chosen fares. suname, suphone, service_time and service_id come either from the order's
	 * service on the radio switch or from the pickup broadcast.
	 */
	private String mAddressId, mFare, mContactName, mContactPhone, mSinceSomeTime, suname, suphone, service_time, service_id;
	
	/**
	 * Makes initViewData trigger the settlement request only once; without it every response would
	 * re-render and fire another request in an endless loop.
	 */
	private boolean isFirstLoade;
	private boolean isShopCart = false; // 从购物车进来
	/**
	 * When true, tapping the address row does not open the address picker.
	 */
	private boolean isMerge = false;
	
	/**
	 * 1 means own address and 2 means pickup point; it decides which id checkAddressIsSelect
	 * checks and which key the submit methods send.
	 */
	private int mAccpetTypeId = 1; // 默认我的收货地址
	
	/**
	 * Sent to the server as numbers; is_hdfk is the index chosen in the pay-type dialog (0 online
	 * payment, 1 cash on delivery). By default the balances are used and payment is online.
	 */
	private int is_balance = 1, is_gold = 1, is_hdfk = 0, is_member =1; 
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_order);
		// Registered on mContext here and unregistered on the same context in onDestroy, so the
		// two calls must stay paired.
		registerRefreshBrocast();
	}
	
	/**
	 * 注册刷新地址广播
	 */
	private void registerRefreshBrocast(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_REFRESH_ADDRESS); // 刷新地址
		intentFilter.addAction("com.xizuelife.intent.action.get_since_some_data"); // 自提点
		// From API 33 the flag form is used; RECEIVER_NOT_EXPORTED keeps this receiver from
		// getting broadcasts sent by other apps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(refreshBrocastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(refreshBrocastReceiver, intentFilter);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(refreshBrocastReceiver != null){
			mContext.unregisterReceiver(refreshBrocastReceiver);
		}

	}
	

	/**
	 * 初始化页面内容
	 */
	@Override
	public void setupViews() {
		// Each extra is assigned only when present, so a missing one leaves its field at the
		// default (false or null).
		Intent intent = getIntent();
		if(intent != null){
			isShopCart = intent.getBooleanExtra("isShopCart",false);
			isMerge = intent.getBooleanExtra("isMerge",false);
			
			if(intent.getSerializableExtra("confirOrderEntity") != null){
				mConfirOrderEntity = (ConfirmOrderEntity) intent.getSerializableExtra("confirOrderEntity");
			}
			if(intent.getStringExtra("goodsId") != null){
				goodsId = intent.getStringExtra("goodsId");
			}
			if(intent.getStringExtra("count") != null){
				count = intent.getStringExtra("count");
			}
			if(intent.getStringExtra("extend") != null){
				extend = intent.getStringExtra("extend");
			}
			if (intent.getStringExtra("actionid") != null) {
				actionid = intent.getStringExtra("actionid");
			}
		}
		
		setTitleContent(R.drawable.back_btn, 0, mContext.getResources().getString(R.string.confirm_order));
		mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));

		orderTotalPrice = (TextView) findViewById(R.id.confirm_order_total_price);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		
		findViewById(R.id.submmit_order_layout).setOnClickListener(this);
		mListView = (MeasureListView) findViewById(R.id.listview);
		headerView = View.inflate(mContext, R.layout.confirm_order_header, null);
		
		// These views live in the activity layout, while the ones below are looked up on
		// headerView because the header is not attached yet and findViewById on the activity would
		// not find them.
		mAllGoodsPriceTV = (TextView) findViewById(R.id.price);
		mTransportPriceTV = (TextView) findViewById(R.id.transportation_money);
		mShopNameTV = (TextView) findViewById(R.id.shop_name);
		mShopBalanceTV = (TextView) findViewById(R.id.shop_banacle_m);
		mCynoraWalletBanlanceTV = (TextView) findViewById(R.id.cynora_wallet_banlance);
		mPanderMoneyTV = (TextView) findViewById(R.id.pander_money);

		mAcceptTypeLayout = (RelativeLayout) headerView.findViewById(R.id.accept_addr_layout);
		mAcceptTypeLayout.setOnClickListener(this);

		mContactNameTextView = (TextView) headerView.findViewById(R.id.contact_name);
		mContactPhoneTextView = (TextView) headerView.findViewById(R.id.contact_phone);
		mAccpetAddrTextView = (TextView) headerView.findViewById(R.id.addr);
		mAccpetIcon = (ImageView) headerView.findViewById(R.id.accpet_icon);
		mAcceptTypeGroup = (RadioGroup) headerView.findViewById(R.id.accpet_type_layout);
		// Checked before the listener is set, so this initial selection does not fire
		// onCheckedChanged.
		mAcceptTypeGroup.check(R.id.my_addr_btn);
		mAcceptTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			/**
			 * mAccpetTypeId:提货类型 1 我的收货地址， 2自提点地址
			 */
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				if(checkedId == R.id.my_addr_btn){ 
					mAccpetTypeId = 1;
					// Restores the own-address text, shown as map_detail followed by detail in
					// parentheses, e.g. "Main St(Room 3)"; initViewData shows only detail.
					mContactNameTextView.setText(addressEntity.name);
					mContactPhoneTextView.setText(addressEntity.phone);
					mAccpetAddrTextView.setText(addressEntity.map_detail +"(" +addressEntity.detail + ")" );
					mAccpetIcon.setVisibility(View.VISIBLE);
				}else if(checkedId == R.id.since_some_btn){
					mAccpetTypeId = 2;
					mAccpetIcon.setVisibility(View.VISIBLE);
					// Copying the service fields lets submitShopCartOrder's pickup checks pass; if
					// the order has no service, the fields keep their earlier values.
					if(mConfirOrderEntity !=null && mConfirOrderEntity.service != null){
						mContactNameTextView.setText(mConfirOrderEntity.service.suname);
						mContactPhoneTextView.setText(mConfirOrderEntity.service.suphone);
						mAccpetAddrTextView.setText(mConfirOrderEntity.service.address);
						
						suname = mConfirOrderEntity.service.suname;
						suphone = mConfirOrderEntity.service.suphone;
						service_time = mConfirOrderEntity.service.service_time;
						service_id = String.valueOf(mConfirOrderEntity.service.id); // 自提点id
					}
				}
			}
		});
		
		// The cart path has no entity in the Intent, so it fetches one. mFare and mAddressId are
		// still null here, so those keys are left out of this first request.
		if(isShopCart){
			getConfirOrderData(is_balance, is_gold, is_hdfk, mFare,  is_member,mAddressId);
		}else{
			if(mConfirOrderEntity != null){
				initViewData(mConfirOrderEntity);
			}
		}
	}
	
	/**
	 * Renders one settlement response into the header, shop list and price rows, and on the first
	 * call issues a settlement request of its own.
	 */
	private void initViewData(ConfirmOrderEntity mConfirOrderEntity) {
		ArrayList<ConfirOrderListEntity> list = mConfirOrderEntity.getList();
		// The submit bar is shown only when at least one shop is present.
		if(list != null && list.size() > 0){
			bottomLayout.setVisibility(View.VISIBLE);
		}else if(list == null || list.size() == 0){
			bottomLayout.setVisibility(View.GONE);
		}
		
		if(list != null){
			confirmOrderList.clear();
			confirmOrderList.addAll(list);
			updateListView();
		}
		
		// For each shop it takes the first fare with selected == 1 and stores its label, fee and
		// id on the shop. The label is "name(price)" when the fee is above 0, otherwise the alias.
		// Each pick is added to a list that is serialized again into mFare, so after two shops
		// with selected fares mFare is a JSON array of two entries.
		if(confirmOrderList.size() > 0){
			List<FareTransport> fareTransportationList = new ArrayList<FareTransport>();
			for(int i = 0; i < confirmOrderList.size(); i++){
				ArrayList<OrderFareListEntity> farelist2 = confirmOrderList.get(i).farelist;
				if(farelist2 != null && farelist2.size() > 0){
					for(int j = 0 ; j < farelist2.size(); j++){
						if(farelist2.get(j).selected == 1){
							String selectFareMethod; //选中的运输方式
							selectFareMethod = farelist2.get(j).fee > 0 ? farelist2.get(j).name+"("+FeatureFunction.formatPrice(farelist2.get(j).fee) +")" : farelist2.get(j).alias;
							confirmOrderList.get(i).selectFareMethod = selectFareMethod;
							confirmOrderList.get(i).feePrice = farelist2.get(j).fee;
							confirmOrderList.get(i).selectFareId = farelist2.get(j).id;
							
							FareTransport fareTransportation = new FareTransport(farelist2.get(j).fee, farelist2.get(j).id, confirmOrderList.get(i).id);
							fareTransportationList.add(fareTransportation);
							mFare = JSON.toJSONString(fareTransportationList);
							Log.e("fareString", mFare);
							break;
						}
					}
				}
			}
		}
		
		// The address comes from the response, so mAddressId follows whatever the server chose for
		// later requests.
		addressEntity = mConfirOrderEntity.address;
		mAddressId = addressEntity.id;
		mContactNameTextView.setText(addressEntity.name);
		mContactPhoneTextView.setText(addressEntity.phone);
		mAccpetAddrTextView.setText(addressEntity.detail);
		// Goods and freight are shown raw with a "元" suffix, deductions get a leading minus, and
		// only the total goes through formatPrice.
		mAllGoodsPriceTV.setText(""+mConfirOrderEntity.price + "元");
		mTransportPriceTV.setText(""+mConfirOrderEntity.farefee + "元");
		if(mConfirOrderEntity.list != null && mConfirOrderEntity.list.size() > 0){
			mShopNameTV.setText(mConfirOrderEntity.list.get(0).name + "商家余额");
		}
		mShopBalanceTV.setText("-"+mConfirOrderEntity.memeberprice + "元");
		mCynoraWalletBanlanceTV.setText("-"+mConfirOrderEntity.balanceprice + "元");
		mPanderMoneyTV.setText("-"+mConfirOrderEntity.de_gold + "个熊猫币");
		orderTotalPrice.setText(FeatureFunction.formatPrice(mConfirOrderEntity.totalprice) + "元");
		
		// Needed because the fare labels above are written after updateListView has already run.
		if(confirmAdapter != null){
			confirmAdapter.notifyDataSetChanged();
		}
		
		if(!isFirstLoade){
			isFirstLoade = true;
			getConfirOrderData(is_balance, is_gold, is_hdfk, mFare,  is_member,mAddressId);
		}
	}

	/**
	 * 立即购买获取确认订单详情
	 */
	private void goPayAtOnce(String id, String count, String extend, String addressId){
		String uid = Common.getUid(mContext);
		if(TextUtils.isEmpty(uid)){ // 去登录
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("id", id);
		params.put("count", count);
		params.put("extend", extend);
		if(!TextUtils.isEmpty(addressId)){
			params.put("addressid", addressId);
		}
		
		showProgressDialog();
		CallBack<JSONObject> callback = new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject json) {
				hideProgressDialog();
				if (!success) {
					return;
				}
				Log.e("json_data", json.getString("data"));
				ConfirmOrderEntity orderEntity = JSONObject.parseObject(
						json.getString("data"),ConfirmOrderEntity.class);
				mConfirOrderEntity = orderEntity;
				if(mConfirOrderEntity != null){
					initViewData(mConfirOrderEntity);
				}
			}
		};
		
		HttpRequest.getInstance(ConfirmOrderActivity.this).requestJSON(callback, "https://www.shop.example/index.php" + GlobalInterface.GO_BUY_AT_ONCE, params);
	}
	
	/**
	 * Central refresh: it sends the current flags, address and fares so the server recomputes
	 * deductions and totals. Failure or an unparsable response leaves the screen as it was, and an
	 * empty uid opens login and returns before any request.
	 */
	private void getConfirOrderData(int is_balance, int is_gold, int is_hdfk, String fare, int ismember, String addressid){
		String uid = Common.getUid(mContext);
		checkIsLogin(uid);
		if(TextUtils.isEmpty(uid)) return;
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		if(!TextUtils.isEmpty(addressid))
			params.put("addressid", addressid);
		
		params.put("is_balance", String.valueOf(is_balance));
		params.put("is_gold", String.valueOf(is_gold));
		params.put("is_hdfk", String.valueOf(is_hdfk));
		params.put("is_member", String.valueOf(ismember));
		// An empty fare, as on the first cart request, is left out instead of sent blank.
		if(!TextUtils.isEmpty(fare))
			params.put("fare", fare);
		
		
		showProgressDialog();
		CallBack<JSONObject> callback = new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject json) {
				hideProgressDialog();
				if (!success) {
					return;
				}
				Log.e("json_data", json.getString("data"));
				ConfirmOrderEntity orderEntity = JSONObject.parseObject(
						json.getString("data"),ConfirmOrderEntity.class);
				if(orderEntity != null){
					mConfirOrderEntity = orderEntity;
					initViewData(orderEntity);
				}
			}
		};
		getData(callback, "https://www.shop.example/index.php" + GlobalInterface.USER_SETTLEMENT, params);
	}
	
	/**
	 * 未登录时跳转到登录页
	 */
	private void checkIsLogin(String uid){
		if(TextUtils.isEmpty(uid)){ // 去登录
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * 更新ListView
	 */
	private void updateListView(){
		// The first call creates the adapter and attaches the header; later calls only notify. The
		// header is added before setAdapter, which older ListView versions require.
		if(confirmAdapter != null){
			confirmAdapter.notifyDataSetChanged();
		}else{
			if(mListView.getHeaderViewsCount() == 0 || mListView.getHeaderViewsCount()==1)
				mListView.addHeaderView(headerView);
			confirmAdapter = new ConfirmAdapter(mContext, mClickListener, confirmOrderList, mSwitchListener, mConfirOrderEntity);
			confirmAdapter.setmLookMoreGoodsListener(new LookMoreGoodsListener() {
				
				@Override
				public void onClick(int position) {
					// position indexes confirmOrderList; that shop's goods list is passed to the
					// goods list page.
					Intent intent = new Intent(mContext, ListOfGoodsActivity.class);
					intent.putExtra("goodslist", confirmOrderList.get(position).list);
					startActivity(intent);
				}
			});
			mListView.setAdapter(confirmAdapter);
		}
	}

	/**
	 * 熊猫币、钱包余额、商家余额开关监听
	 */
	SwitchButtonChangeListener mSwitchListener = new SwitchButtonChangeListener() {
		
		@Override
		public void onChangeListener(View view, int position, boolean isOpen) {
			switch (view.getId()) {
			case R.id.open_g: // 熊猫币
				
				if(isOpen) {
					is_gold = 1;
				}else {
					is_gold = 0;
				}
				
				getConfirOrderData(is_balance, is_gold, is_hdfk, mFare, is_member, mAddressId);
				break;

			case R.id.open_wall: // 熊学生活钱包
				
				if(isOpen) {
					is_balance = 1;
				}else {
					is_balance = 0;
				}
				getConfirOrderData(is_balance, is_gold, is_hdfk, mFare, is_member, mAddressId);
				
				break;
				
			case R.id.shop_banacle:

				if(isOpen) {
					is_member = 1;
				}else {
					is_member = 0;
				}
				getConfirOrderData(is_balance, is_gold, is_hdfk, mFare, is_member, mAddressId);
				break;
			}
		}
	};
	
	/**
	 * 发票按钮和支付方式监听
	 */
	ListViewItemListener mClickListener = new ListViewItemListener() {
		
		@Override
		public void onItemBtnLongClick(View view, int position) {
		}
		
		@Override
		public void onItemBtnClick(View view, int position) {
			switch (view.getId()) {
			case R.id.bill_msg_layout:// 发票按钮
				Intent intent = new Intent();
				intent.setClass(mContext, InvoiceMessageActivity.class);
				startActivity(intent);
				break;
			case R.id.pay_type_layout:// 支付方式按钮
				// The chosen index becomes is_hdfk; the adapter is told so it can show the choice,
				// and the settlement is then requested again.
				MMAlert.showAlert(mContext, null,
						new String[] { "在线支付", "货到付款" }, null,
						new MMAlert.OnAlertSelectId() {
							@Override
							public void onClick(int whichButton) {
								is_hdfk = whichButton;
								
								if(confirmAdapter != null){
									confirmAdapter.setBuyType(is_hdfk);
								}
								getConfirOrderData(is_balance, is_gold, is_hdfk, mFare, is_member, mAddressId);
							}
						});
				break;
				
			case R.id.select_distribute_method_layout: // 配送方式
				int shoptype = confirmOrderList.get(position).shoptype;
				// For these two shop types the tap is ignored and no dialog opens.
				if(shoptype == 2 || shoptype == 3){ // 这两类店铺不选择运输方式
					return;
				}
				showSelectTranspotationDialog(position);
				
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 选择运输方式
	 */
	String[] transpotationItem = null; 
	/**
	 * Lists the shop's fares as "name(price)", with the price shown even when the fee is 0. A pick
	 * stores the fare on the shop, redraws the list, rebuilds mFare from all shops and requests a
	 * new settlement.
	 */
	private void showSelectTranspotationDialog(final int position){
		if(confirmOrderList != null && confirmOrderList.get(position).getFarelist() != null){
			final ArrayList<OrderFareListEntity> fareList = confirmOrderList.get(position).getFarelist();
			transpotationItem = new String[fareList.size()];
			if(fareList.size() > 0){
				for(int i = 0; i < fareList.size(); i++){
					transpotationItem[i] = fareList.get(i).name + "(" + FeatureFunction.formatPrice(fareList.get(i).fee) +")";
				}
				MMAlert.showAlert(mContext, null, transpotationItem, null, new MMAlert.OnAlertSelectId() {
					
					@Override
					public void onClick(int whichButton) {
						
						// Ignores any index past the end of the fare list, so only real fare rows
						// change the selection.
						if(whichButton <= fareList.size()-1){
							String selectFareMethod; //选中的运输方式
							selectFareMethod = fareList.get(whichButton).name + "(" + FeatureFunction.formatPrice(fareList.get(whichButton).fee)+")";
							confirmOrderList.get(position).selectFareMethod = selectFareMethod; 
							confirmOrderList.get(position).selectFareId = fareList.get(whichButton).id;
							confirmOrderList.get(position).feePrice = fareList.get(whichButton).fee ;
							updateListView();
							
							mFare = buildFareString();
							Log.e("fareString", mFare);
							getConfirOrderData(is_balance, is_gold, is_hdfk, mFare, is_member, mAddressId);
						}
					}
				});
			}
		}
		
	}
	
	
	
	/**
	 * 按各店铺已选的运输方式生成运费参数
	 */
	private String buildFareString(){
		// For each shop it finds the fare whose id equals selectFareId, comparing both as strings,
		// and adds (fee, fare id, shop id). Shops without a farelist or without a match are left
		// out. Example: a shop with selectFareId 7 and a fare 7 costing 10 gives one entry with
		// 10, 7 and that shop's id.
		List<FareTransport> fareTransportationList = new ArrayList<FareTransport>();
		for(ConfirOrderListEntity shop : confirmOrderList){
			if(shop.farelist == null) continue;
			for(OrderFareListEntity fare : shop.farelist){
				if(String.valueOf(fare.id).equals(String.valueOf(shop.selectFareId))){
					fareTransportationList.add(new FareTransport(fare.fee, fare.id, shop.id));
					break;
				}
			}
		}
		return JSON.toJSONString(fareTransportationList);
	}
	
	@Override
	public void onClick(View v) {
		// The base class handles the click first, then the keyboard is hidden.
		super.onClick(v);
		hideKeyboard();

		switch (v.getId()) {
		case R.id.leftlayout: 
			ConfirmOrderActivity.this.finish();
			break;

		case R.id.accept_addr_layout: // 提货地址
			// The own-address picker is started for result with code 61, which onActivityResult
			// checks. The pickup list is started plainly, and its choice comes back through the
			// broadcast receiver.
			if(mAccpetTypeId == 1){ // 我的收货地址
				if (addressEntity.id != null)
					selected = addressEntity.id;
				if (!isMerge) {
					Intent intent = new Intent();
					if (!TextUtils.isEmpty(selected)) {
						intent.putExtra("selected", selected);
					}
					intent.setClass(mContext, UserAddressActivity.class);
					startActivityForResult(intent, 61);
				}
			}else if(mAccpetTypeId == 2){ // 自提点
				Intent intent = new Intent(mContext, SinceSsomeListActivity.class);
				if(mSinceSome != null)
					intent.putExtra("mapid", service_id); // 自提点id
				startActivity(intent);
			}
			break;

		case R.id.submmit_order_layout: // 底部提交订单按钮
			checkAddressIsSelect();
			break;
		default:
			break;
		}
	}

	/**
	 * 判断提交订单是否有地址数据
	 */
	private void checkAddressIsSelect(){
		// An empty id or "0" counts as no address; for example, an own address with id "0" shows a
		// toast and nothing is submitted.
		String addressid = "";
		if(mAccpetTypeId == 1){
			if(TextUtils.isEmpty(addressEntity.id) || addressEntity.id.equals("0")){
				new XZToast(mContext, "请选择我的收货地址");
				return;
			}
			addressid = addressEntity.id;
		}else if(mAccpetTypeId == 2){
			if(TextUtils.isEmpty(service_id) || service_id.equals("0")){
				new XZToast(mContext, "请选择自提点地址");
				return;
			}
			addressid = service_id;
		}
		
		// Also catches a delivery type other than 1 or 2, where addressid stays empty.
		if(TextUtils.isEmpty(addressid) || addressid.equals("0")){
			new XZToast(mContext, "请选择收货地址");
			return;
		}
		
		// The cart and buy-now flows use different submit requests; both send a fixed message text
		// and the current mFare.
		if(isShopCart){
			submitShopCartOrder("订单留言",addressid, mFare);
		}else{
			submitGoBuyAtOnceOrder("订单留言", goodsId, count, extend, actionid, addressid, mFare);
		}
	}
	
	/**
	 * 将扩展信息转换为JSON字符串
	 */
	private String getJsonRequestParameter(List<OrderCommentFeeEntity> orderCommentFeeList){
		// Serializes the list with fastjson and returns null if that throws.
		String orderCommectFee = null;
		try {
			orderCommectFee = JSONObject.toJSON(orderCommentFeeList).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return orderCommectFee;
	}
	
	/**
	 * Submits a buy-now order; the address id goes under "service_id" for pickup and "addressid"
	 * otherwise. On success it opens the payment method page with the new order id and the
	 * server's state message, finishes the screen and broadcasts refreshes.
	 */
	private void submitGoBuyAtOnceOrder(String message, String id,String count, String extend,
			String actionid, String addressid, String fare){
		String uid = Common.getUid(mContext);
		checkIsLogin(uid);
		if(TextUtils.isEmpty(uid)) return;
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("id", id);
		if(!TextUtils.isEmpty(message))
			params.put("message", message);
		params.put("count", count);
		params.put("extend", extend);
		if(!TextUtils.isEmpty(actionid))
			params.put("actionid", actionid);
		if(mAccpetTypeId ==2){
			params.put("service_id", addressid); // 自提点id
		}else{
			params.put("addressid", addressid);
		}
		params.put("fare", fare);
		
		showProgressDialog();
		CallBack<JSONObject> callback = new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean success, JSONObject json) {
				hideProgressDialog();
				if (!success) {
					return;
				}
				
				// The server's state message is passed on for the next page to show.
				JSONObject state = JSON.parseObject(json.getString("state"));
				String msg = state.getString("msg");
				
				ComfirmPayEntity payEntity = JSONObject.parseObject(json.getString("data"), ComfirmPayEntity.class);
				if(payEntity != null){
					String orderId = payEntity.order.id; // 获取提交订单返回的订单id号
					Intent intent = new Intent();
					intent.putExtra("orderCode", orderId);
					intent.putExtra("msg", msg);
					intent.setClass(mContext, PlaceOrderSuccessPayMethodActivity.class);
					startActivity(intent);
				}
				ConfirmOrderActivity.this.finish();
				sendBroadcast(new Intent("com.xizuelife.intent.action.refresh.shopcart"));
				sendBroadcast(new Intent("com.lovelife.intent.action.refresh.order.list"));
				sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_FINISH_ACTIVITY"));
			}
		};
		
		getData(callback, "https://www.shop.example/index.php" + GlobalInterface.GO_BUY_AT_ONCE_SUBMIT, params);
	}
	
	/**
	 * 购物车提交订单
	 */
	private void submitShopCartOrder(String message, String addressid, String fare){
		String uid = Common.getUid(mContext);
		checkIsLogin(uid);
		if(TextUtils.isEmpty(uid)) return;
		
		if(mAccpetTypeId ==2){ // 自提
			if(TextUtils.isEmpty(service_id)){
				new XZToast(mContext, "请输入提货地址");
				return;
			}else if(TextUtils.isEmpty(suname)){
				new XZToast(mContext, "请输入联系人姓名");
				return;
			}else if(TextUtils.isEmpty(suphone)){
				new XZToast(mContext, "请输入联系电话");
				return;
			}else if(TextUtils.isEmpty(service_time)){
				new XZToast(mContext, "请输入提货时间");
				return;
			}
		}
		
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		if(mAccpetTypeId ==1){
			params.put("addressid", addressid); // 收货地址id
			params.put("name", addressEntity.name); // 联系人姓名
			params.put("phone", addressEntity.phone); // 联系电话
		}else{
			params.put("service_id", addressid); // 自提点id
			params.put("suname", suname); // 提货联系人
			params.put("suphone", suphone); // 联系电话
			params.put("service_time", service_time); // 提货时间
		}
		
		params.put("message", message);// 订单留言
		params.put("fare", fare); // 运输方式
		params.put("is_balance", String.valueOf(is_balance)); // 钱包余额
		
		params.put("is_gold", String.valueOf(is_gold)); // 熊猫币
		// Any is_member value other than 1 is sent as "0".
		if(is_member == 1){
			params.put("is_member", "1"); // 商家余额
		}else{
			params.put("is_member", "0"); // 商家余额
		}
		
		showProgressDialog();
		CallBack<JSONObject> callback = new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean success, JSONObject json) {
				hideProgressDialog();
				if (!success) {
					return;
				}
				
				JSONObject state = JSON.parseObject(json.getString("state"));
				String msg = state.getString("msg");
				
				Log.e("提交订单", json.toString());
				ComfirmPayEntity payEntity = JSONObject.parseObject(json.getString("data"), ComfirmPayEntity.class);
				if(payEntity != null){
					// 如果需要支付的金额等于0，就跳转到支付成功页面，否则跳转到支付方式页面
					if(payEntity.payprice == 0){
						Intent intent = new Intent(mContext, SuccessForConfirmOrderActivity.class);
						if(payEntity.order != null && !TextUtils.isEmpty(payEntity.order.id) && !payEntity.order.id.equals("0")){ 
							intent.putExtra("order_id", payEntity.order.id); // 订单id
						}
						startActivity(intent);
					}else{
						String orderId = payEntity.order.id; // 获取提交订单返回的订单id号
						Intent intent = new Intent();
						intent.putExtra("orderCode", orderId);
						intent.putExtra("msg", msg);
						intent.setClass(mContext, PlaceOrderSuccessPayMethodActivity.class);
						startActivity(intent);
					}
				}
				
				// Tells other screens to refresh the cart, store goods, cart count and order list
				// before this screen closes.
				sendBroadcast(new Intent("com.lovelife.intent.action.refresh.shop_car.list"));
				sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_REFRESH_CONVENIENTSTORE_GOODS"));
				sendBroadcast(new Intent("com.xizuelife.intent.action.refresh.shopcart"));
				sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_SHOP_CART_NUM"));
				sendBroadcast(new Intent("com.lovelife.intent.action.refresh.order.list"));
				
				ConfirmOrderActivity.this.finish();
			}
		};
		getData(callback, "https://www.shop.example/index.php" + GlobalInterface.SUBMIT_ORDER, params);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == 61 && resultCode == Activity.RESULT_OK){
			if(data == null){ return; }
			Bundle bundle = data.getExtras();
			if(bundle.getBoolean("isReplaceAddress")){
				return;
			}else{
				UserAdressEntity useraddporess = (UserAdressEntity) bundle.getSerializable("userAdress");
				if(useraddporess != null ){
					mAddressId = useraddporess.id;
					if (useraddporess.id != null){
						mContactNameTextView.setText(useraddporess.name);
						mContactPhoneTextView.setText(useraddporess.phone);
						mAccpetAddrTextView.setText(useraddporess.detail);
						addressEntity = useraddporess;
					}else{
						return;
					}
					
					if(isShopCart){ // 更改地址，更新界面
						getConfirOrderData(is_balance, is_gold, is_hdfk, mFare, is_member, mAddressId);
					}
				}
			}
		}
	}

	
	/**
	 * The refresh action requests a new settlement with the current state. The pickup action
	 * stores the SinceSome, its contact extras and its id as service_id, then updates the header
	 * without changing mAccpetTypeId.
	 */
	BroadcastReceiver refreshBrocastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(ACTION_REFRESH_ADDRESS.equals(action)){ // 刷新地址
				getConfirOrderData(is_balance, is_gold, is_hdfk, mFare, is_member, mAddressId);
			}else if("com.xizuelife.intent.action.get_since_some_data".equals(action)){
				if(intent == null){ 
					new XZToast(mContext, "地址不存在");
					return;
				}
				mSinceSome = (SinceSome) intent.getSerializableExtra("sincesome");
				suname = intent.getStringExtra("name");
				suphone = intent.getStringExtra("phone");
				service_time = intent.getStringExtra("time");
				service_id = String.valueOf(mSinceSome.id);
				mContactNameTextView.setText(suname);
				mContactPhoneTextView.setText(suphone);
				mAccpetAddrTextView.setText(mSinceSome.address);
			}
		}
	};
	
}
