/*
 * Shows the details of one coupon and lets the user grab it, use it, forward it with a comment,
 * send it to a friend or group, or share it. setupViews reads three boolean extras and binds the
 * views. It then either renders the coupon passed in the Intent through initData, or fetches the
 * coupon by id and renders it in the callback. Latitude and longitude come from the saved
 * location, or from a one-shot Baidu request when none is saved, and are attached to forward
 * requests. Picks made in the friend and group pickers come back through onActivityResult, which
 * wraps the coupon in a chat message and broadcasts it within the app package.
 */
package com.ixdelix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixdelix.EmojiBaseActivity;
import com.ixdelix.LoginActivity;
import com.ixdelix.MyGroupListActivity;
import com.ixdelix.R;
import com.ixdelix.TargetActivitiy;
import com.ixdelix.WatchLocationActivity;
import com.ixdelix.entity.Group;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.NearlyShopConpusEntity;
import com.ixdelix.entity.SendGoodsToFriendsEntity;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.widget.CircleImageView;
import com.ixdelix.widget.DialogManager;
import com.ixdelix.widget.MMAlert;
import com.ixdelix.widget.PullScrollView;
import com.cynora.framework.XZImageLoader;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.util.ToolUtil;
import com.cynora.framework.view.XZToast;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCMessage;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One coupon detail screen whose three mode flags decide which extra holds the coupon, how it is
 * loaded, and what the bottom button offers.
 */
@SuppressLint("ClickableViewAccessibility")
public class SameCityConpusDetailsActivity extends EmojiBaseActivity implements View.OnClickListener,View.OnTouchListener{
	private RelativeLayout conpusMainLayout;
	private ImageView conpusImage;
	private TextView conpusTypePrice;
	
	private PullScrollView conpusMainScrollView;
	private CircleImageView shopImageView;
	
	private TextView shopName;
	private TextView locationName;
	private TextView conpusDescriptiom;
	private TextView usedTime;
	private TextView conpusNumTv;
	
	private Button myUserBtn;
	private LinearLayout conpusNumLayout;
	private TextView conpusUserLimitTimeTv;//卡卷期限
	private LinearLayout userLayout;//底部布局
	private CircleImageView shopImage; // 商家图像
	/**
	 * The coupon on screen. When the screen loads by id, the server copy replaces it. Every click
	 * handler reads it, so it must be set before the user can tap anything.
	 */
	private NearlyShopConpusEntity conpusEntity;
	private boolean isMyCoupon;
	private boolean isShopUsedCoupon;//商家使用的优惠券
	private boolean isGetConpusById;//根据优惠券ID获取信息
	private LinearLayout mCommentMenuLayout;//评论布局
	private Button mEmojiBtn;//评论下的表情按钮
	private Button sendBtn;
	
	private XZImageLoader mImageLoader;
	protected boolean mIsShowEmojiView;
	private String[] mMoreMenu;
	/**
	 * Non-null only while a location request is pending; the listener and onDestroy both stop it
	 * and set it back to null.
	 */
	LocationClient mLocationClient;
	/**
	 * Starts empty, so marketForward leaves lat and lng out of the request until a saved location
	 * or a live fix fills them.
	 */
	private String mLat = "";
	private String mLng = "";
	/**
	 * Set only by a live fix, never from the saved location, so after a saved location is used no
	 * address is sent.
	 */
	private String mAddress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.same_city_copus_details);
		// The order of these labels must match cases 0 to 3 in showFilterDialog.
		mMoreMenu = new String[]{"转发到动态",
				"发送给好友",
				"发送到群组",
				"分享"};
	}
	@Override
	public void setupViews() {
		setTitleContent(R.drawable.back_btn,R.drawable.add_icon_btn, getResources().getString(R.string.conpus_detail_title));
		mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
		// The right title button opens the four-item menu built in onCreate.
		mTitleLayout.findViewById(R.id.right_btn).setOnClickListener(this);
		mImageLoader = new XZImageLoader(mContext, 0);
		Intent intent = getIntent();
		isMyCoupon = intent.getBooleanExtra("isMyCoupon", false);
		isShopUsedCoupon = intent.getBooleanExtra("isShopUsedCoupon", false);
		isGetConpusById = intent.getBooleanExtra("isGetConpusById", false);
		// The extra key follows the mode: "myConpus" for the user's own coupons, "shopConpus"
		// otherwise.
		if(isMyCoupon){// 我的优惠券
			conpusEntity = (NearlyShopConpusEntity) intent.getSerializableExtra("myConpus");
		}else {
			conpusEntity = (NearlyShopConpusEntity) intent.getSerializableExtra("shopConpus");
		}
		// Views must be bound before initData, which writes to them.
		initView();
		// In by-id mode the passed entity only supplies the id and rendering waits for the server.
		// With a null entity or an empty id nothing is requested and nothing is rendered.
		if(!isGetConpusById){
			initData(false);
		}else{
			if(conpusEntity != null && !TextUtils.isEmpty(conpusEntity.id)){
				getConpusDetailData(conpusEntity.id);
			}
		}
		// The live location request runs only when no location is saved.
		MapInfo currentLocation = Common.getCurrentLocation(mContext);
		if (null != currentLocation) {
			mLat = currentLocation.getLat();
			mLng = currentLocation.getLon();
		}
		if (null == currentLocation) {
			getLocationData();
		}
	}
	
	/**
	 * 获取定位信息
	 */
	private void getLocationData() {
		// The guard keeps a second request from starting while one is pending.
		if (null == mLocationClient) {
			mLocationClient = ToolUtil.getLocation(mContext,
					new BDLocationListener() {
						@Override
						public void onReceiveLocation(BDLocation location) {
							if (null != location) {
								mLat = String.valueOf(location.getLatitude());
								mLng = String.valueOf(location.getLongitude());
								mAddress = location.getAddrStr();
							}
							// Stopping after the first callback makes this a single fix rather
							// than continuous tracking.
							if (null != mLocationClient) {
								mLocationClient.stop();
								mLocationClient = null;
							}
							// Only a real fix is saved, so a null one leaves the stored location
							// as it was.
							if (null != location) {
								MapInfo save = new MapInfo();
								save.setLat(String.valueOf(mLat));
								save.setLon(String.valueOf(mLng));
								Common.saveCurrentLocation(mContext, save);
							}
						}
					});
		}
	}

	@Override
	protected void onDestroy() {
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		super.onDestroy();
	}
	/**
	 * 根据优惠券id获取商家优惠券
	 */
	private void getConpusDetailData(String conpusid) {
		// Here the uid is optional; a logged-out user can still load the coupon.
		String uid = Common.getUid(mContext);
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", conpusid);
		if(!TextUtils.isEmpty(uid)){
			params.put("uid", uid);
		}
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}
			
			@Override
			public void onComplete(boolean isSuc, JSONObject obj) {
				hideProgressDialog();
				if (!isSuc) {
					return;
				}
				// The server's "data" object replaces the passed entity, and initData(true)
				// applies the by-id button rule.
				conpusEntity = JSONObject.parseObject(obj.getString("data"), NearlyShopConpusEntity.class);
				initData(true);
			}
		}, "https://www.app.example/index.php" + GlobalInterface.GET_CONPUS_DETAIL, params);
	}
	/**
	 * The parameter matches the field in both callers: false from setupViews when not loading by
	 * id, and true from the fetch callback.
	 */
	private void initData(boolean isGetConpusById) {
		conpusMainLayout.setVisibility(View.VISIBLE);
		if(isMyCoupon || isShopUsedCoupon){
			usedTime.setVisibility(View.VISIBLE);
		}else{
			usedTime.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(conpusEntity.imagelarge)){
			mImageLoader.loadImage(mContext, conpusImage, conpusEntity.imagelarge);
		}
		if(!TextUtils.isEmpty(conpusEntity.image)){
			mImageLoader.loadImage(mContext, shopImage, conpusEntity.image);
		}
		// This "元" text stays for any type other than 0 or 1. For example, title "A" with price
		// "8" gives "A8元" for type 0 and "A8折" for type 1.
		conpusTypePrice.setText(conpusEntity.title+conpusEntity.price+"元");
		
		if(Integer.parseInt(conpusEntity.type) == 0){
			conpusTypePrice.setText(conpusEntity.title+conpusEntity.price+"元");
		}else if(Integer.parseInt(conpusEntity.type) == 1){
			conpusTypePrice.setText(conpusEntity.title+conpusEntity.price+"折");
		}
		// Shop name and address come from the first entry of the shop list.
		shopName.setText(conpusEntity.shop.get(0).name);
		locationName.setText(conpusEntity.shop.get(0).address);
		conpusDescriptiom.setText(conpusEntity.content);
		if(!TextUtils.isEmpty(conpusEntity.id)){
			conpusNumLayout.setVisibility(View.VISIBLE);
			conpusNumTv.setText(conpusEntity.id);
		}else{
			conpusNumLayout.setVisibility(View.GONE);
		}
		// An endtime of zero or less leaves the expiry text as it was.
		if(conpusEntity.endtime > 0){
			conpusUserLimitTimeTv.setText(FeatureFunction.formatLongTimeToString(conpusEntity.endtime)+"结束");
		}
		
		if(conpusEntity.usetime <= 0){
			usedTime.setVisibility(View.GONE);
		}else{
			usedTime.setVisibility(View.VISIBLE);
			usedTime.setText("已使用的时间："+FeatureFunction
					.formatLongTimeToString(conpusEntity.usetime));
		}
		// 按ID获取的优惠券仅在可抢(isrob == 1)时显示抢按钮
		if(isGetConpusById){
			if(conpusEntity.isrob == 1){
				userLayout.setVisibility(View.VISIBLE);
				myUserBtn.setText("抢");
				myUserBtn.setClickable(true);
				myUserBtn.setBackgroundResource(R.drawable.green_btn_selector);
			}else{
				userLayout.setVisibility(View.GONE);
			}
		}else{
			// Coupons opened from the shop's used list get no bottom bar at all.
			if(isShopUsedCoupon){
				userLayout.setVisibility(View.GONE);
			}else{
				if(isMyCoupon){//选择使用优惠券 isuse  0未使用
					userLayout.setVisibility(View.VISIBLE);
					// An isuse of "0" means unused. Any other value shows a disabled "已使用" button.
					if(Integer.parseInt(conpusEntity.isuse) == 0){
						myUserBtn.setText("确认使用");
						myUserBtn.setClickable(true);
						myUserBtn.setBackgroundResource(R.drawable.green_btn_selector);
					}else{
						myUserBtn.setText("已使用");
						myUserBtn.setClickable(false);
						myUserBtn.setBackgroundResource(R.drawable.give_btn);
					}
				}else{
					userLayout.setVisibility(View.VISIBLE);
					myUserBtn.setText("抢");
					myUserBtn.setClickable(true);
					myUserBtn.setBackgroundResource(R.drawable.green_btn_selector);
				}
			}
		}
	}
	
	
	/**
	 * The keyboard's send action forwards the coupon only while the comment bar is shown.
	 * Returning true consumes the action; otherwise the default handling runs.
	 */
	private TextView.OnEditorActionListener mEditActionLister = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEND
					&& mCommentMenuLayout.getVisibility() == View.VISIBLE) {
				hideKeyboard();
				marketForward();
				return true;
			}
			return false;
		}
	};
	/**
	 * Focusing the edit box closes the emoji grid and clears the flag, so the next emoji tap opens
	 * the grid again.
	 */
	private View.OnFocusChangeListener sendTextFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				mIsShowEmojiView = false;
				hideEmojiGridView();
			}
		}
	};
	/**
	 * A tap on the edit box does the same, covering taps when it already has focus.
	 */
	private View.OnClickListener sendTextClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mIsShowEmojiView = false;
			hideEmojiGridView();
		}
	};
	private void initView() {
		conpusMainLayout = (RelativeLayout) findViewById(R.id.conpus_detail_layout);
		conpusImage = (ImageView) findViewById(R.id.conpus_image);
		shopImage = (CircleImageView) findViewById(R.id.shop_image);
		
		conpusTypePrice = (TextView) findViewById(R.id.conpus_type_price);
		shopName = (TextView)findViewById(R.id.shop_nameTv);
		conpusDescriptiom = (TextView)findViewById(R.id.detail_description_tv);
		usedTime = (TextView) findViewById(R.id.useed_time);
		
		locationName = (TextView) findViewById(R.id.location_name);
		conpusNumTv = (TextView)findViewById(R.id.conpus_numTv);
		conpusNumLayout = (LinearLayout) findViewById(R.id.conpus_num_layout);
		conpusUserLimitTimeTv = (TextView) findViewById(R.id.can_user_timeTv);
		userLayout = (LinearLayout) findViewById(R.id.my_bottom_layout);
		shopImage = (CircleImageView) findViewById(R.id.shop_image);
		shopImage.setOnClickListener(this);
		myUserBtn = (Button) findViewById(R.id.user_button);//使用优惠券
		myUserBtn.setOnClickListener(this);
		
		findViewById(R.id.map_ddress_layout).setOnClickListener(this);
		
		
		/**
		 * 评论布局开始
		 */
		mCommentMenuLayout = (LinearLayout) findViewById(R.id.comment_menu_layout);
		// Send, emoji and editor actions all feed marketForward through the listeners set here.
		mContentEdit = (EditText) findViewById(R.id.comment_edit);
		mContentEdit.setOnEditorActionListener(mEditActionLister);
		mContentEdit.setOnFocusChangeListener(sendTextFocusChangeListener);
		mContentEdit.setOnClickListener(sendTextClickListener);
		mEmojiBtn = (Button) findViewById(R.id.emoji_btn);
		mEmojiBtn.setOnClickListener(this);
		sendBtn = (Button) findViewById(R.id.send_btn);
		sendBtn.setOnClickListener(this);
		
		/**
		 * 评论布局结尾
		 */
		conpusMainScrollView = (PullScrollView) findViewById(R.id.conpus_main_scrollView);
		conpusMainScrollView.setOnTouchListener(this);
		// The pull-to-stretch scroll view uses the large coupon image as its header.
		conpusMainScrollView.setmHeaderView(conpusImage);
	}
	@Override
	public void onClick(View view) {
		// The keyboard is hidden before any click is handled.
		hideKeyboard();
		switch (view.getId()) {
		case R.id.leftlayout:
			finish();
			break;
			
		case R.id.map_ddress_layout:
			Intent intent = new Intent();
			intent.setClass(mContext, WatchLocationActivity.class);
			// The coordinates come from the coupon itself when it was passed in, and from its
			// first shop when fetched by id. The address always comes from the first shop.
			if(!isGetConpusById){
				intent.putExtra("lng", conpusEntity.lng);
				intent.putExtra("lat",conpusEntity.lat);
			}else{
				intent.putExtra("lng",conpusEntity.shop.get(0).lng);
				intent.putExtra("lat", conpusEntity.shop.get(0).lat);
			}
			intent.putExtra("addressName", conpusEntity.shop.get(0).address);
			startActivity(intent);
			break;
		case R.id.user_button:
			// Own coupons ask for confirmation and are used only when unused; a used one does
			// nothing here. Every other mode calls getConpus.
			if(isMyCoupon){
				if(Integer.parseInt(conpusEntity.isuse) == 0){
					showSelectDiaglog(view, "确定使用吗？", conpusEntity.id);
				}
			}else{
				getConpus(conpusEntity.id);
			}
			
			break;
		case R.id.emoji_btn:
			// The flag tracks whether the grid is open, so each tap toggles it.
			if(mIsShowEmojiView){
				mIsShowEmojiView = false;
				hideEmojiGridView();
			}else{
				mIsShowEmojiView = true;
				showEmojiGridView();
			}
			break;
		case R.id.send_btn:
			hideKeyboard();
			marketForward();
			break;
		case R.id.right_btn:
			showFilterDialog(mMoreMenu);
			break;
		case R.id.shop_image:
			Intent shopIntent = new Intent();
			shopIntent.putExtra("id", conpusEntity.shop.get(0).id);
			shopIntent.setClass(mContext, NearlyShopDetailActivity.class);
			startActivity(shopIntent);
			break;
		default:
			break;
		}
	}
	/**
	 * The dialog's selectFriend callback is the confirm action: it closes the dialog and then
	 * calls useConpus.
	 */
	private void showSelectDiaglog(View view, String string, final String conpusId) {
		DialogManager.showSelectGiveFriendsAlertDialog(SameCityConpusDetailsActivity.this, mContext, view, string,"", new DialogManager.selectGiveFriendsListener() {
			
			@Override
			public void selectFriend() {
				DialogManager.dismiss();
				useConpus(conpusId);
			}
			
			@Override
			public void cancleSelect() {
				DialogManager.dismiss();
			}
		});
	}
	
	/**
	 * 转发
	 */
	private void marketForward() {
		// Checks run in order: a coupon exists, the user is logged in, then the comment text is
		// valid.
		if (null == conpusEntity || TextUtils.isEmpty(conpusEntity.id)) {
			new XZToast(mContext, "优惠券不存在");
			return;
		}
		String uid = Common.getUid(mContext);
		if(TextUtils.isEmpty(uid)){
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		// content
		final String content = mContentEdit.getText().toString();
		// The text is rejected if it is empty once trimmed and stripped of \r, \t, \n and \f, or
		// longer than 5000 characters. For example, "  \n " becomes "" and shows the prompt.
		if (null == content
				|| content.trim().replaceAll("\r", "").replaceAll("\t", "")
						.replaceAll("\n", "").replaceAll("\f", "").equals("")
				|| content.length() > 5000) {
			new XZToast(mContext, "请输入评论内容");
			return;
		}
		// The text was read into content first, so clearing here is safe for the request. It is
		// put back if the request fails on the network.
		mContentEdit.setText("");
		// params
		showProgressDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("id", conpusEntity.id);
		// Latitude and longitude are sent only as a pair.
		if(!TextUtils.isEmpty(mLat) && !TextUtils.isEmpty(mLng))
		{
			params.put("lat", mLat);
			params.put("lng", mLng);
		}
		if(!TextUtils.isEmpty(mAddress)){
			params.put("address", mAddress);
		}
		params.put("content", content);
		getData(new CallBack<JSONObject>() {
			
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
				// The draft is put back only on a network error. When the server answers with
				// failure, the box stays cleared.
				mContentEdit.setText(content);
			}
			
			@Override
			public void onComplete(boolean isSuc, JSONObject obj) {
				hideProgressDialog();
				if(!isSuc){
					return;
				}
				hideEmojiGridView();
				mIsShowEmojiView = false;
				new XZToast(mContext, "转发成功");
				// This broadcast asks the moments list to reload so the forward appears there.
				mContext.sendBroadcast(new Intent("com.xizuelife.intent.action.refresh.moving.list"));
			}
		},  "https://www.app.example/index.php" + GlobalInterface.FORWARD_COUPONS, params);
	}
	
	private void showFilterDialog(final String[] meau) {
		if (null != meau && meau.length > 0) {
			MMAlert.showAlert(mContext, "", meau, "", new MMAlert.OnAlertSelectId() {
				@Override
				public void onClick(int whichButton) {
					switch (whichButton) {
					case 0:
						// Forwarding swaps the bottom bar for the comment bar, and the comment is
						// sent from there.
						userLayout.setVisibility(View.GONE);
						mCommentMenuLayout.setVisibility(View.VISIBLE);
						
						break;
					case 1:
						// 发送给好友
						Intent intent = new Intent();
						intent.putExtra("isGiveOutGMoney", false);
						intent.setClass(mContext, TargetActivitiy.class);
						// Request code 85 is matched in onActivityResult to read the chosen user.
						startActivityForResult(intent, 85);
						
						break;
					case 2:
						shareToGroup();
						break;
					case 3:
						shareContent(mContext.getResources().getString(
								R.string.share_title), mContext
								.getResources().getString(
										R.string.share_url), mContext.getResources()
								.getString(R.string.share_content), mContext
								.getResources().getString(
										R.string.share_download_url), 0, "", "",
								"");
						break;
					}
				}
			});
		}
	}
	/**
	 * The group picker opens only for a logged-in user. Request code 86 brings back the chosen
	 * group.
	 */
	private void shareToGroup() {
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("isSelectSend", true);
		intent.putExtra("title", "选择群组");
		intent.setClass(mContext, MyGroupListActivity.class);
		startActivityForResult(intent, 86);
	}
	/**
	 * Marks the coupon used on the server. On success it broadcasts refreshes for the coupon list
	 * and the coupon count, then closes this screen.
	 */
	private void useConpus(final String conpusId){
		String uid = Common.getUid(mContext);
		if(TextUtils.isEmpty(uid)){
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("couponsid", conpusId);
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}
			
			@Override
			public void onComplete(boolean isSuc, JSONObject obj) {
				hideProgressDialog();
				if(!isSuc){
					return;
				}
				sendBroadcast(new Intent("com.lovelife.intent.action.refresh.myconpus.list"));
				mContext.sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_REFRESH_USER_CONPUS_NUM"));
				finish();
			}
		}, "https://www.app.example/index.php" + GlobalInterface.USE_CONOUS, params);
	}
	/**
	 * Grabs the coupon for the user. The login check above means uid is always present, and
	 * couponsid is left out when the id is empty. On success the response is only logged and the
	 * screen stays as it is.
	 */
	private void getConpus(final String conpusId){
		String uid = Common.getUid(mContext);
		if(TextUtils.isEmpty(uid)){
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		if(!TextUtils.isEmpty(uid)){
			params.put("uid", uid);
		}
		if(!TextUtils.isEmpty(conpusId)){
			params.put("couponsid", conpusId);
		}
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}
			
			@Override
			public void onComplete(boolean isSuc, JSONObject obj) {
				hideProgressDialog();
				if(!isSuc){
					return;
				}
				Log.i("dtr", obj.toJSONString());
			}
		}, "https://www.app.example/index.php" + GlobalInterface.GET_CONOUS, params);
	}
	/**
	 * Any touch-down on the scroll view closes the comment bar, discards the draft, hides the
	 * emoji grid and keyboard, and brings back the bottom bar.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			userLayout.setVisibility(View.VISIBLE);
			mCommentMenuLayout.setVisibility(View.GONE);
			mContentEdit.setText("");
			hideEmojiGridView();
			mIsShowEmojiView = false;
			hideKeyboard();
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Picks that were cancelled, or that returned without data, are ignored.
		if (requestCode == 85 && resultCode == RESULT_OK) {
			if (null == data) {
				return;
			}
			User user = (User) data.getSerializableExtra("user");
			if (null != user) {
				sendConpusMsgToFriends(user);
			}
		}else if(requestCode == 86 && resultCode == RESULT_OK){
			if(null == data){
				return;
			}
			Group selectGroup = (Group) data.getSerializableExtra("selectGroup");
			if(null != selectGroup){
				sendConpusMsgToGroup(selectGroup);
			}
		}
	}
	
	
	/**
	 * Sends the coupon to a group chat as message type 15. It reuses the group session of chat
	 * type 200, or builds one from the group's id, name and logo when none exists.
	 */
	private void sendConpusMsgToGroup(Group group) {
		TCSession gsession = TCChatManager.getInstance().getSessionByID(
				group.getGroupID(), 200);
		if (null == gsession) {
			gsession = new TCSession();
			gsession.setChatType(200);
			gsession.setFromId(group.getGroupID());
			gsession.setSessionName(group.getGroupName());
			gsession.setSessionHead(group.getGroupLogoSmall());
		}
		TCMessage imMsg = new TCMessage();
		// A random UUID tag makes each sent message distinct.
		imMsg.setMessageTag(UUID.randomUUID().toString());
		imMsg.setToId(gsession.getFromId());
		imMsg.setToName(gsession.getSessionName());
		imMsg.setToHead(gsession.getSessionHead());
		// The sender fields come from the stored login result.
		imMsg.setFromId(Common.getLoginResult(mContext).uid);
		imMsg.setFromName(Common.getLoginResult(mContext).name);
		imMsg.setFromHead(Common.getLoginResult(mContext).head);
		imMsg.setChatType(gsession.getChatType());
		imMsg.setMessageType(15);
		imMsg.setSendTime(System.currentTimeMillis());
		
		SendGoodsToFriendsEntity goods = new SendGoodsToFriendsEntity();
		goods.id = String.valueOf(conpusEntity.id);
		// The card title wraps the coupon title in angle brackets before the content; title "T"
		// with content "C" gives "<<T>>C".
		goods.name = "<<"+conpusEntity.title+">>"+conpusEntity.content;
		if(!TextUtils.isEmpty(conpusEntity.image)){
			goods.logo = conpusEntity.image;
		}
		imMsg.setMessageExtendStr(SendGoodsToFriendsEntity.getInfo(goods));
		Intent recomandIntent = new Intent("com.research.intent.action.ACTION_SEND_RECOMAND");
		recomandIntent.putExtra("recomandMsg", imMsg);
		recomandIntent.putExtra("session", gsession);
		// Setting the package keeps the broadcast inside this app. The success toast shows as soon
		// as the broadcast is sent, before any delivery.
		recomandIntent.setPackage(getPackageName());
		sendBroadcast(recomandIntent);
		new XZToast(mContext, "发送成功");
	}
	/**
	 * Does the same for one friend, using chat type 100 with a session keyed by the user's uid.
	 */
	private void sendConpusMsgToFriends(User user) {
		TCSession session = TCChatManager.getInstance().getSessionByID(
				user.uid, 100);
		if (null == session) {
		    session= new TCSession();
		    session.setChatType(100);
			session.setSessionName(user.name);
			session.setSessionHead(user.head);
			session.setFromId(user.uid);
		}
		TCMessage imMsg = new TCMessage();
		imMsg.setMessageTag(UUID.randomUUID().toString());
		imMsg.setToId(session.getFromId());
		imMsg.setToName(session.getSessionName());
		imMsg.setToHead(session.getSessionHead());
		imMsg.setFromId(Common.getLoginResult(mContext).uid);
		imMsg.setFromName(Common.getLoginResult(mContext).name);
		imMsg.setFromHead(Common.getLoginResult(mContext).head);
		imMsg.setChatType(session.getChatType());
		imMsg.setMessageType(15);
		imMsg.setSendTime(System.currentTimeMillis());
		
		SendGoodsToFriendsEntity goods = new SendGoodsToFriendsEntity();
		goods.id = String.valueOf(conpusEntity.id);
		goods.name = "<<"+conpusEntity.title+">>"+conpusEntity.content;
		if(!TextUtils.isEmpty(conpusEntity.image)){
			goods.logo = conpusEntity.image;
		}
		imMsg.setMessageExtendStr(SendGoodsToFriendsEntity.getInfo(goods));
		Intent recomandIntent = new Intent("com.research.intent.action.ACTION_SEND_RECOMAND");
		recomandIntent.putExtra("recomandMsg", imMsg);
		recomandIntent.putExtra("session", session);
		recomandIntent.setPackage(getPackageName());
		sendBroadcast(recomandIntent);
		new XZToast(mContext, "发送成功");
	}
}
