/*
 * Shows the signed-in user's profile page. It draws the header, phone line and shop rows from the
 * stored login result. It then refreshes balance, gold, coupon and fan counts from the server and
 * writes the merged values back to storage. setupViews draws the cached user first, then either
 * reuses a saved location or waits for one fresh fix before requesting user details with those
 * coordinates. A receiver registered in onCreate and removed in onDestroy lets other screens close
 * this page or trigger the same refreshes, and a missing uid sends the user to login instead.
 */
package com.ixdelix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixdelix.activity.ApplyToBeGoodsManagerActivity;
import com.ixdelix.activity.ManagerCommunityServerActivity;
import com.ixdelix.activity.MyColloectedActivity;
import com.ixdelix.activity.MyShopCarActivity;
import com.ixdelix.activity.MyTotalOrderActivity;
import com.ixdelix.entity.CommunityItem;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.SimpleShop;
import com.ixdelix.entity.User;
import com.ixdelix.entity.UserFriendsFanFollowEntity;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.widget.MMAlert;
import com.cynora.framework.XZImageLoader;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.util.ToolUtil;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人资料页
 */
public class ProfileActivity extends IndexActivity {
	/**
	 * User record read from Common's stored login result; setValue draws the page from it, and the
	 * network callbacks patch fields into it before saving it back.
	 */
	private User mUser;
	private XZImageLoader mImageLoader;
	private RelativeLayout mNickNameLayout;
	private LinearLayout mSettingLayout;
	private RelativeLayout mMovingLayout;
	private RelativeLayout mBindPhoneLayout;
	private RelativeLayout mCouponLayout;
	private LinearLayout mWalletLayout;
	private LinearLayout mDispatchingLayout;// 配送人员
	private RelativeLayout mShoppingCarLayout;
	private LinearLayout mAllOrderlayout;
	private RelativeLayout mOpenShopLayout;
	private TextView mUserNameTextView;
	private TextView mUserDescTextView;
	private ImageView mHeaderIcon;
	private ImageView mGenderIcon;
	private TextView mPhoneTextView;
	private TextView mMyGCount;
	private TextView mMyConpusNum;
	private TextView mWalletCount;
	private LinearLayout mShopListLayout;
	private LinearLayout mCollectionLayout;
	private LinearLayout mExperienceLayout;
	private LinearLayout mMyRedEnvelopeLayout;
	private LinearLayout mApplyToSupplier; 
	public SharedPreferences mPreferences;
	/**
	 * Communities filled by getServiceCommunityList; showCommunityTagChange looks up entries by
	 * the position chosen in the menu, so its order must match mCommunityMenuArray.
	 */
	private ArrayList<CommunityItem> mMyFocusCommunityList = new ArrayList<CommunityItem>();
	/**
	 * Coordinates kept as strings, empty until a cached or fresh location is known; while either
	 * is empty, loadUserData sends no lat or lng parameters.
	 */
	private String mLat = "";
	private String mLng = "";
	private LinearLayout mApplyToSellerLayout;// 申请成为卖家
	/**
	 * Non-null only while a location request is pending; the location callback and onDestroy both
	 * stop it and set it back to null.
	 */
	LocationClient mLocationClient;// 定位获取坐标
	/**
	 * Broadcast actions handled by mDesroyReceiver; every one except ACTION_AGREE_FRIEND is added
	 * to the filter in onCreate.
	 */
	public static final String ACTION_DESTROY_PROFILE_PAGE = "com.xizuelife.intent.action.ACTION_DESTROY_PROFILE_PAGE";
	public static final String ACTION_REFRESH_BIND_PHONE = "com.xizuelife.intent.action.ACTION_REFRESH_BIND_PHONE";
	public static final String ACTION_REFRESH_USER_GOLD = "com.xizuelife.intent.action.ACTION_REFRESH_USER_GOLD";
	public static final String ACTION_REFRESH_USER_BALANCE = "com.xizuelife.intent.action.ACTION_REFRESH_USER_BALANCE";
	public static final String ACTION_REFRESH_USER_FRIENDS_FOLLOW = "com.xizuelife.intent.action.ACTION_REFRESH_USER_FRIENDS_FOLLOW";
	public static final String ACTION_REFRESH_USER_BANLANCE_GOLD_INFO = "com.xizuelife.intent.action.ACTION_REFRESH_USER_BANLANCE_GOLD_INFO";
	public static final String ACTION_REFRESH_USER_CONPUS_NUM = "com.xizuelife.intent.action.ACTION_REFRESH_USER_CONPUS_NUM";
	public static final String ACTION_REFRESH_USER_INFO = "com.xizuelife.intent.action.ACTION_REFRESH_USER_INFO";
	public static final String ACTION_AGREE_FRIEND = "com.xizuelife.intent.action.ACTION_AGREE_FRIEND";
	/**
	 * Names from mMyFocusCommunityList in the same order, rebuilt on each successful community
	 * list response.
	 */
	private String[] mCommunityMenuArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageLoader = new XZImageLoader(mContext);
		// The receiver is a field set at construction, so it already exists when it is registered
		// here; onDestroy unregisters it.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_DESTROY_PROFILE_PAGE);
		filter.addAction(ACTION_REFRESH_BIND_PHONE);
		filter.addAction(ACTION_REFRESH_USER_GOLD);
		filter.addAction(ACTION_REFRESH_USER_BALANCE);
		filter.addAction(ACTION_REFRESH_USER_FRIENDS_FOLLOW);
		filter.addAction(ACTION_REFRESH_USER_CONPUS_NUM);
		filter.addAction(ACTION_REFRESH_USER_INFO);
		filter.addAction(ACTION_REFRESH_USER_BANLANCE_GOLD_INFO);
		registerReceiver(mDesroyReceiver, filter);
		setContentView(R.layout.profile_view);
	}

	/**
	 * Re-reads the stored login result and redraws the page with it through setValue.
	 */
	private void refreshUserinfo() {
		mUser = null;
		mUser = Common.getLoginResult(mContext);
		setValue();
	}

	@Override
	public void setupViews() {
		// Views are looked up by id below, so profile_view must already be the content view; the
		// user is read first because later steps read mUser fields.
		mUser = Common.getLoginResult(mContext);
		mPreferences = getSharedPreferences("remenber_shared",
				MODE_PRIVATE);
		setTitleLayout("我");

		mHeaderIcon = (ImageView) findViewById(R.id.user_head);
		mUserNameTextView = (TextView) findViewById(R.id.user_name);
		mUserDescTextView = (TextView) findViewById(R.id.user_desc);
		mGenderIcon = (ImageView) findViewById(R.id.gender_icon);
		mNickNameLayout = (RelativeLayout) findViewById(R.id.nickname_layout);
		mNickNameLayout.setOnClickListener(this);
		mSettingLayout = (LinearLayout) findViewById(R.id.setting_layout);
		mSettingLayout.setOnClickListener(this);
		mMovingLayout = (RelativeLayout) findViewById(R.id.moving_layout);
		mMovingLayout.setOnClickListener(this);
		mBindPhoneLayout = (RelativeLayout) findViewById(R.id.bind_phone_layout);
		mBindPhoneLayout.setOnClickListener(this);
		mCouponLayout = (RelativeLayout) findViewById(R.id.coupon_layout);
		mCouponLayout.setOnClickListener(this);
		mWalletLayout = (LinearLayout) findViewById(R.id.wallet_layout);
		mWalletLayout.setOnClickListener(this);
		mWalletCount = (TextView) findViewById(R.id.wallet_count);
		mMyRedEnvelopeLayout = (LinearLayout) findViewById(R.id.my_new_paper_layout);
		mMyRedEnvelopeLayout.setOnClickListener(this);
		mShoppingCarLayout = (RelativeLayout) findViewById(R.id.shopping_cart_layout);
		mShoppingCarLayout.setOnClickListener(this);
		mAllOrderlayout = (LinearLayout) findViewById(R.id.all_order_layout);
		mAllOrderlayout.setOnClickListener(this);
		findViewById(R.id.apply_toBe_goodsManager_layout)
				.setOnClickListener(this);
		mPhoneTextView = (TextView) findViewById(R.id.phone_text);
		mCollectionLayout = (LinearLayout) findViewById(R.id.my_collection_layout);
		mCollectionLayout.setOnClickListener(this);
		mMyGCount = (TextView) findViewById(R.id.coupon_count);
		mMyConpusNum = (TextView) findViewById(R.id.sale_coupon_count);
		mDispatchingLayout = (LinearLayout) findViewById(R.id.dispatching_personel);
		// The dispatching row is shown and clickable only when is_logistics equals 1; for any
		// other value it is hidden and gets no listener.
		if (mUser.is_logistics == 1) {
			mDispatchingLayout.setVisibility(View.VISIBLE);
			mDispatchingLayout.setOnClickListener(this);
		} else {
			mDispatchingLayout.setVisibility(View.GONE);
		}
		mExperienceLayout = (LinearLayout) findViewById(R.id.experience_layout);
		mExperienceLayout.setOnClickListener(this);
		mApplyToSupplier = (LinearLayout) findViewById(R.id.apply_to_gonghs);
		mApplyToSupplier.setOnClickListener(this);
		mApplyToSellerLayout = (LinearLayout) findViewById(R.id.apply_to_seller);
		mApplyToSellerLayout.setOnClickListener(this);
		
		mShopListLayout = (LinearLayout) findViewById(R.id.shop_list_layout);
		// This request runs in the background, and its result fills the coupon, wallet and gold
		// counters independently of the header that setValue draws next.
		getUserFriendsAndFollowerData();
		setValue();
		
		// A saved location lets the user detail request go out at once with its own progress
		// dialog; without one, getLocation waits for a single fix first.
		MapInfo mapInfo = Common.getCurrentLocation(mContext);
		if(mapInfo != null ) {
			mLat = mapInfo.getLat();
			mLng = mapInfo.getLon();
		}
		if (mapInfo == null) 
			getLocation();
		else 
			loadUserData(false, mLat, mLng, false);
	}

	/**
	 * 获取定位坐标
	 */
	private void getLocation() {
		// The dialog shown here stays up until the loadUserData callback hides it, which is why
		// the location callback passes slient as true.
		showProgressDialog();
		// If a client is already pending, no second request is started.
		if (mLocationClient == null) {
			mLocationClient = ToolUtil.getLocation(mContext,
					new BDLocationListener() {

						@Override
						public void onReceiveLocation(BDLocation location) {
							// When the fix is null, the previous mLat and mLng are kept, so on a
							// first run they stay empty and the request goes out without
							// coordinates.
							if (location != null) {
								mLat = String.valueOf(location.getLatitude());
								mLng = String.valueOf(location.getLongitude());
							}

							// Stopping and clearing the client after the first callback makes this
							// a one-shot request, and because getLocation only creates a client
							// when the field is null, a later call can start a new one.
							if (mLocationClient != null) {
								mLocationClient.stop();
								mLocationClient = null;
							}
							loadUserData(true, mLat, mLng, false);
							
							//保存最新的坐标
							MapInfo mapInfo = new MapInfo();
							mapInfo.setLat(String.valueOf(mLat));
							mapInfo.setLon(String.valueOf(mLng));
							// Whatever mLat and mLng now hold is saved, empty strings included, so
							// the next setupViews takes the cached branch.
							Common.saveCurrentLocation(mContext, mapInfo);
						}
					});
		}
	}

	/**
	 * Draws the header, phone line and shop rows from mUser; with no stored uid it opens
	 * LoginActivity and returns before reading mUser.
	 */
	private void setValue() {
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		// Falls back to the bundled default header image when head is empty.
		if (!TextUtils.isEmpty(mUser.head)) {
			mImageLoader.loadImage(mContext, mHeaderIcon, mUser.head);
		} else {
			mHeaderIcon.setImageResource(R.drawable.contact_default_header);
		}

		mUserNameTextView.setText(mUser.name);
		mUserDescTextView.setText(mUser.sign);
		// Only the second literal selects the female icon; every other value, including the first
		// literal, shows the male icon.
		if (mUser.gender.equals("男")) {
			mGenderIcon.setImageResource(R.drawable.male);
		} else if (mUser.gender.equals("女")) {
			mGenderIcon.setImageResource(R.drawable.female);
		} else {
			mGenderIcon.setImageResource(R.drawable.male);
		}
		// With a bound phone, the label joins the number and card_no; for example, phone P and
		// card C appear as "P (C)".
		if (TextUtils.isEmpty(mUser.bind_phone)) {
			mPhoneTextView.setText("未绑定");
		} else {
			mPhoneTextView.setText(mUser.bind_phone + " (" + mUser.card_no + ")");
		}
		if (mUser.shop_list != null && mUser.shop_list.size() > 0) {
			// Old rows are removed first, so repeated calls from network callbacks do not stack
			// duplicate shop rows.
			if (mShopListLayout.getChildCount() > 0) {
				mShopListLayout.removeAllViews();
			}

			// 去除重复的店铺类型
			List<SimpleShop> mSimpleShopList = new ArrayList<SimpleShop>();
			// Keeps only the first shop of each type, in list order. For types 1, 2, 1, 3 it keeps
			// three shops; the second type 1 shop is dropped, and its id is never attached to a
			// row.
			for (int j = 0; j < mUser.shop_list.size(); j++) {
				int mType = mUser.shop_list.get(j).type;
				boolean isAdd = false;
				if (mSimpleShopList != null && mSimpleShopList.size() > 0) {
					for (int x = 0; x < mSimpleShopList.size(); x++) {
						if (mSimpleShopList.get(x).type == mType) {
							isAdd = true;
							break;
						}
					}
				}

				if (!isAdd) {
					mSimpleShopList.add(mUser.shop_list.get(j));
				}
			}

			for (int i = 0; i < mSimpleShopList.size(); i++) {
				View mView = LayoutInflater.from(mContext).inflate(
						R.layout.profile_layout_item, null);
				ImageView mShopTypeIcon = (ImageView) mView
						.findViewById(R.id.shop_type_icon);
				TextView mShopTypeName = (TextView) mView
						.findViewById(R.id.shop_type_name);
				final int shopType = mSimpleShopList.get(i).type;
				final int shopid = mSimpleShopList.get(i).id;

				// Types 1, 2 and 3 each get their own label and icon; any other type keeps
				// whatever the item layout shows by default.
				if (shopType == 1) {
					mShopTypeName.setText("管理我的店铺");
					mShopTypeIcon.setImageResource(R.drawable.shop_icon);
				} else if (shopType == 2) {
					mShopTypeName.setText("管理我的周边店铺");
					mShopTypeIcon.setImageResource(R.drawable.neary_shop_icon);
				} else if (shopType == 3) {
					mShopTypeName.setText("管理我的便利店店铺");
					mShopTypeIcon.setImageResource(R.drawable.sale_icon);
				}

				// shopType and shopid are final copies, so each row opens MyShopActivity for its
				// own shop after the loop moves on.
				mView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(mContext, MyShopActivity.class);
						intent.putExtra("shoptype", shopType);
						intent.putExtra("shopid", shopid);
						startActivity(intent);
					}
				});

				mShopListLayout.addView(mView);
			}
		}
	}

	/**
	 * 获取用户相关信息接口
	 * 
	 * @param slient
	 * @param lat
	 * @param lng
	 * @param isOnResume
	 */
	private void loadUserData(boolean slient, final String lat, final String lng,
			boolean isOnResume) {
		// Requests the user detail for the stored uid, passing it as both uid and fuid so the
		// server returns the user's own record; slient skips the progress dialog when the caller
		// already shows one.
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("fuid", uid);// 自己
		// Coordinates are sent only when both are non-empty, so a half-known location sends
		// neither.
		if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
			params.put("lat", lat);
			params.put("lng", lng);
		}
		if (!slient) {
			showProgressDialog();
		}
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject result) {
				hideProgressDialog();
				if (!success) {
					return;
				}
				Log.e("用户资料", result.toString());
				// An empty data field or an empty JSON array means there is no record; a toast is
				// shown and the page is left unchanged.
				if (TextUtils.isEmpty(result.getString("data"))
						|| result.getString("data").equals("[]")) {
					new XZToast(mContext, "用户不存在");
					return;
				}
				// Only balance and gold are copied from the response into mUser, which is then
				// saved and redrawn; the other response fields are not used here.
				User user = JSONObject.parseObject(result.getString("data"),
						User.class);
				if (user != null) {
					mUser.balance = user.balance;
					mUser.gold = user.gold;
					Common.saveLoginResult(mContext, mUser);
					setValue();
				}
			}
		}, "https://www.app.example/index.php" + GlobalInterface.USERDETAIL, params);
	}

	/**
	 * 获取用户粉丝以及关注信息
	 */
	private void getUserFriendsAndFollowerData() {
		// Without a uid this returns quietly, whereas loadUserData opens the login screen.
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject result) {
				hideProgressDialog();
				if (!success) {
					return;
				}
				// The data field is parsed into coupon, balance, gold, fan and follow counts,
				// which are passed on only when parsing yields an object.
				UserFriendsFanFollowEntity mEntity = JSONObject.parseObject(
						result.getString("data"),
						UserFriendsFanFollowEntity.class);
				if (mEntity != null) {
					refreshUserFanData(mEntity);
				}
			}
		}, "https://www.app.example/index.php" + GlobalInterface.GET_USER_FRIENDS_FOLLOWER, params);
	}

	/**
	 * @param mEntity
	 * 刷新用户优惠券、余额、金币等信息
	 */
	private void refreshUserFanData(UserFriendsFanFollowEntity mEntity) {
		// The coupon count gets the unit suffix; a negative balance is shown as a formatted zero
		// instead of its value.
		mMyConpusNum.setText(mEntity.couponsCount + "张");
		if (mEntity.balance >= 0.0) {// 小数形式
			mWalletCount
					.setText(FeatureFunction.formatPrice(mEntity.balance) + "");
		} else {
			mWalletCount.setText(FeatureFunction.formatPrice(0.00d) + "");
		}
		// gold arrives as a string and is parsed only for the sign check; a negative value shows
		// "0", while a non-negative one is shown exactly as received.
		if (Integer.parseInt(mEntity.gold) >= 0) {
			mMyGCount.setText(mEntity.gold + "");
		} else {
			mMyGCount.setText("0");
		}
		
		// The stored login result is re-read instead of reusing mUser, the five counters are
		// written into it, and it is saved so other readers of Common see the new values.
		mUser = Common.getLoginResult(mContext);
		mUser.gold = mEntity.gold;
		mUser.fansCount = mEntity.fansCount;
		mUser.followcount = mEntity.followCount;
		mUser.couponsCount = mEntity.couponsCount;
		mUser.balance = mEntity.balance;
		Common.saveLoginResult(mContext, mUser); 
	}

	/**
	 * 获取用户管理的社区列表
	 */
	private void getServiceCommunityList() {
		// Fetches the communities this user manages, replaces mMyFocusCommunityList with them, and
		// rebuilds the name array used as menu items; an error leaves both unchanged.
		String mUID = Common.getUid(mContext);
		if (TextUtils.isEmpty(mUID)) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", mUID);
		getData(new CallBack<JSONObject>() {

			@Override
			public void onComplete(boolean success, JSONObject result) {
				if (!success) {
					return;
				}
				com.umeng.socialize.utils.Log.i("Tag", result.getString("data"));
				List<CommunityItem> mCommunities = JSONArray.parseArray(
						result.getString("data"), CommunityItem.class);
				// A response with no communities still clears the old list, which leaves a
				// zero-length menu array.
				if (mMyFocusCommunityList != null
						&& mMyFocusCommunityList.size() > 0) {
					mMyFocusCommunityList.clear();
				}
				if (mCommunities != null && mCommunities.size() > 0) {
					mMyFocusCommunityList.addAll(mCommunities);
				}
				mCommunityMenuArray = new String[mMyFocusCommunityList.size()];
				if (mMyFocusCommunityList.size() > 0) {
					for (int i = 0; i < mMyFocusCommunityList.size(); i++) {
						mCommunityMenuArray[i] = mMyFocusCommunityList.get(i).name;
					}
				}
			}

			@Override
			public void onError(VolleyError error) {
			}
		}, "https://www.app.example/index.php" + GlobalInterface.SERVICE_MANAGER_COMMUNITY, params);
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first, and the keyboard is hidden before any screen
		// opens.
		super.onClick(v);
		hideKeyboard();
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			break;
		// Opens the user's own profile by passing the stored uid as fuid together with the stored
		// user; nothing opens when there is no uid.
		case R.id.nickname_layout:
			String uid = Common.getUid(mContext);
			if (TextUtils.isEmpty(uid)) {
				return;
			}
			Intent intent11 = new Intent();
			intent11.setClass(mContext, OtherUserInfoActivity.class);
			intent11.putExtra("fuid", Common.getUid(mContext));
			intent11.putExtra("user", Common.getLoginResult(mContext));
			startActivity(intent11);
			break;
		case R.id.setting_layout:
			Intent intent = new Intent();
			intent.setClass(mContext, SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.moving_layout:
			Intent intent1 = new Intent();
			intent1.setClass(mContext, MyMovingActivity.class);
			intent1.putExtra("user", Common.getLoginResult(mContext));
			intent1.putExtra("fuid", Common.getUid(mContext));
			startActivity(intent1);
			break;
		case R.id.wallet_layout:
			Intent intent2 = new Intent();
			intent2.setClass(mContext, MyWallectActivity.class);
			startActivity(intent2);
			break;
		case R.id.bind_phone_layout:
			Intent intent4 = new Intent();
			intent4.setClass(mContext, BindPhoneActivity.class);
			// The current bound phone is passed along; the ACTION_REFRESH_BIND_PHONE branch of the
			// receiver updates the label after it changes.
			intent4.putExtra("phone", mUser.bind_phone);
			startActivity(intent4);
			break;
		case R.id.coupon_layout:
			Intent intent5 = new Intent();
			intent5.setClass(mContext, ShoppingVouchersActivity.class);
			startActivity(intent5);
			break;
		case R.id.my_new_paper_layout:
			Intent intent6 = new Intent();
			intent6.setClass(mContext, SendRedEnvelopeActivitiy.class);
			startActivity(intent6);
			break;
		case R.id.shopping_cart_layout:
			Intent intent7 = new Intent();
			intent7.setClass(mContext, MyShopCarActivity.class);
			startActivity(intent7);
			break;
		case R.id.neary_shop:
			Intent intent8 = new Intent();
			intent8.setClass(mContext, MyShopActivity.class);
			startActivity(intent8);
			break;
		case R.id.all_order_layout:
			Intent intent14 = new Intent();
			intent14.setClass(mContext, MyTotalOrderActivity.class);
			startActivity(intent14);
			break;
		case R.id.my_collection_layout:
			Intent intent15 = new Intent();
			intent15.setClass(mContext, MyColloectedActivity.class);
			startActivity(intent15);
			break;
		case R.id.experience_layout:// 体验商城
			startActivity(new Intent(mContext, ExperienceShopActivity.class));
			break;
		case R.id.apply_toBe_goodsManager_layout:// 申请成为商品管理员
			Intent intent9 = new Intent();
			intent9.setClass(mContext, ApplyToBeGoodsManagerActivity.class);
			startActivity(intent9);
			break;
		case R.id.apply_to_gonghs: // 申请成为供货商
			startActivity(new Intent(mContext, ApplyToSupplierActivity.class));
			break;
		case R.id.dispatching_personel:// 配送人员
			startActivity(new Intent(mContext, DispatchingActivity.class));
			break;
		case R.id.apply_to_seller: {// 申请成为卖家
			startActivity(new Intent(mContext, ApplyToSellerActivity.class));
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 对话框的自定义标签
	 * 
	 * @param items
	 */
	private void showCommunityTagChange(String[] items) {
		// The selected index maps directly onto mMyFocusCommunityList because mCommunityMenuArray
		// was built from that list in the same order.
		MMAlert.showAlert(mContext, null, items, null, new MMAlert.OnAlertSelectId() {
				@Override
				public void onClick(int selectIndex) {
					// Indexes past the end of the list are ignored, so a menu built from an older
					// list opens nothing for those entries.
					if (selectIndex <= mMyFocusCommunityList.size() - 1) {
						CommunityItem mItem = mMyFocusCommunityList.get(selectIndex);
						String mServiceCommunityName = mItem.name;
						String mCommunityID = String.valueOf(mItem.id);
						Intent intent1 = new Intent();
						intent1.putExtra("selectCommunityName", mServiceCommunityName);
						intent1.putExtra("selectId", mCommunityID);
						// The whole community list is sent along with the chosen name and id.
						intent1.putExtra("focusCommunityList", mMyFocusCommunityList);
						intent1.setClass(mContext, ManagerCommunityServerActivity.class);
						startActivity(intent1);
					}
				}
			});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a pending location request so its callback cannot run after the page is gone.
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		if (mDesroyReceiver != null) {
			unregisterReceiver(mDesroyReceiver);
		}
	}

	/**
	 * Routes the page's broadcasts. One action closes the page and one swaps in a new phone label.
	 * Five reload the counters through getUserFriendsAndFollowerData. ACTION_REFRESH_USER_INFO
	 * reloads user details with the last known coordinates and a progress dialog.
	 */
	private BroadcastReceiver mDesroyReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// An intent without an action is ignored.
			if (TextUtils.isEmpty(action)) {
				return;
			}
			if (action.equals(ACTION_DESTROY_PROFILE_PAGE)) {
				finish();
			} else if (action.equals(ACTION_REFRESH_BIND_PHONE)) {
				// The new phone replaces the whole label without the card number; an empty extra
				// leaves the label as it was.
				String phone = intent.getStringExtra("phone");
				if (!TextUtils.isEmpty(phone)) {
					mPhoneTextView.setText(phone);
				}
			} else if (action.equals(ACTION_REFRESH_USER_GOLD)) {
				getUserFriendsAndFollowerData();
			} else if (action.equals(ACTION_REFRESH_USER_BALANCE)) {
				getUserFriendsAndFollowerData();
			} else if (action.equals(ACTION_REFRESH_USER_FRIENDS_FOLLOW)) {
				getUserFriendsAndFollowerData();
			} else if (action
					.equals(ACTION_REFRESH_USER_BANLANCE_GOLD_INFO)) {
				getUserFriendsAndFollowerData();
			} else if (action.equals(ACTION_REFRESH_USER_CONPUS_NUM)) {
				getUserFriendsAndFollowerData();
			} else if (action.equals(ACTION_REFRESH_USER_INFO)) {
				loadUserData(false, mLat, mLng, false);
			}
		}
	};
}
