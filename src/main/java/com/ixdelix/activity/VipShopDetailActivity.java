/*
 * Shows one shop's membership card, with shop info, the user's card details and welfare rows. It
 * lets the user join or leave the membership, call the shop or open a chat with its owner.
 * setupViews reads the shop id and name from the launching intent, binds views, then starts a
 * one-shot location request. Its result is saved and sent with the uid and shop id to the shop
 * detail endpoint. The parsed ShopDetailEntity is kept in shopDetail and drives initViewData, and
 * the click handlers do nothing until it is set. Join and cancel requests update the same views
 * directly and flip shopDetail.isjoin, so the next tap takes the opposite action.
 */
package com.ixdelix.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixdelix.ChangeCityListActivity;
import com.ixdelix.ChatUserActivity;
import com.ixdelix.IndexActivity;
import com.ixdelix.LoginActivity;
import com.ixdelix.R;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.Member;
import com.ixdelix.entity.ShopDetailEntity;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.cynora.framework.XZImageLoader;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.util.ToolUtil;
import com.cynora.framework.view.XZToast;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.util.HashMap;
import java.util.Map;

public class VipShopDetailActivity extends IndexActivity implements
		View.OnClickListener {

	/* 商铺名称 */
	private TextView shopName;
	/* 会员卡号 */
	private TextView vipCardNum;
	/* 会卡当前积分 */
	private TextView currentScore;
	/* 会卡累计消费 */
	private TextView totalConsume;
	/* 领卡日期 */
	private TextView getCardDate;
	/* 当前会卡会员人数 */
	private TextView vipNum;
	/* 商家店铺描述 */
	private TextView vipShopDes;
	/* 店铺地址 */
	private TextView shopAddress;
	/* 商家福利决定条目显示 */
	private LinearLayout vipWelfareLayout;
	/* 会卡福利条目 */
	private LinearLayout[] welfareLayout = new LinearLayout[3];
	/**
	 * Parallel to welfareLayout: initView looks up entry i into welfareLayout[i], so both arrays
	 * must keep the same length and order.
	 */
	private int welfareLayoutId[] = { R.id.discount_layout, R.id.G_layout,
			R.id.point_layout };
	/* 会卡福利 */
	private TextView vipDiscountWelfare;
	private TextView vipGWelfare;
	private TextView vipPointWelfare;
	/* 我个人会卡信息的显示维度 */
	private LinearLayout myVipCardMsgLayout;
	/* 店铺描述内容 */
	private LinearLayout vipShopDesLayout;
	/* 图片加载 */
	private XZImageLoader mImageLoader;
	/* 进入会员的文字显示 */
	private TextView addVipTv;
	/* 店铺对应的用户 */
	private User mUser;
	/* 店铺logo图像 */
	private ImageView shopImageView;
	/* 会员标识图标 */
	private ImageView vipMarkImageView;
	/* 会员卡号与手机号码 */
	private LinearLayout vipIDLayout;
	/* 不是会员 */
	private static final String NOT_VIP_MEMNER = "0";
	/* 是会员 */
	private static final String IS_VIP_MEMBER = "1";
	/* 店铺详情数据 */
	private ShopDetailEntity shopDetail;
	/* 定位 */
	double mLat = 0, mLng = 0;
	/* 当前位置 */
	private String mLocationCity;
	/* 商家ID */
	private String shopId;
	/* 百度定位 */
	private LocationClient mLocationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_shop_detail);
	}

	/**
	 * 初始化界面控件
	 */
	@Override
	public void setupViews() {
		// 获取跳转之后对应的店铺ID
		Intent intent = getIntent();
		// May be null or empty, in which case getShopDetailData returns without sending a request.
		shopId = intent.getStringExtra("id");
		setChildTitleContent(R.drawable.back_btn,
				R.drawable.vip_detail_share_btn_selector,
				intent.getStringExtra("shopName") + "会员卡");
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);

		// 图片加载
		mImageLoader = new XZImageLoader(mContext, 0);
		// Views must be bound before the location callback can reach initViewData.
		initView();

		// 获取商家的详情内容
		getLocationData();
	}

	private void initView() {
		shopImageView = (ImageView) findViewById(R.id.shop_logo);
		vipMarkImageView = (ImageView) findViewById(R.id.vip_mark);
		shopName = (TextView) findViewById(R.id.vip_shop_name);
		vipCardNum = (TextView) findViewById(R.id.card_num_tv);
		vipNum = (TextView) findViewById(R.id.vip_shop_num);
		currentScore = (TextView) findViewById(R.id.current_score);
		totalConsume = (TextView) findViewById(R.id.total_consume);
		getCardDate = (TextView) findViewById(R.id.getCard_date);
		vipDiscountWelfare = (TextView) findViewById(R.id.vip_discount_welfare);
		vipGWelfare = (TextView) findViewById(R.id.vip_G_welfare);
		vipPointWelfare = (TextView) findViewById(R.id.vip_point_welfare);
		vipShopDes = (TextView) findViewById(R.id.shop_des_tv01);
		addVipTv = (TextView) findViewById(R.id.add_vip_tv);
		shopAddress = (TextView) findViewById(R.id.shop_address);
		// Binds each welfare row by index from welfareLayoutId.
		for (int i = 0; i < welfareLayout.length; i++) {
			welfareLayout[i] = (LinearLayout) findViewById(welfareLayoutId[i]);
		}
		vipWelfareLayout = (LinearLayout) findViewById(R.id.vip_welfare_layout);
		myVipCardMsgLayout = (LinearLayout) findViewById(R.id.vip_msg_layout);
		vipShopDesLayout = (LinearLayout) findViewById(R.id.shop_des_layout);
		vipIDLayout = (LinearLayout) findViewById(R.id.vip_card_num_layout);
		findViewById(R.id.call_layout).setOnClickListener(this);
		findViewById(R.id.chat_layout).setOnClickListener(this);
		findViewById(R.id.add_vip_layout).setOnClickListener(this);
	}

	/**
	 * 添加数据
	 * 
	 * @param shopDetail
	 */
	private void initViewData(ShopDetailEntity shopDetail) {

		// 店铺LOGO
		if (!TextUtils.isEmpty(shopDetail.getLogo()))
			mImageLoader.loadImage(mContext, shopImageView, shopDetail.getLogo());

		// 店铺名称
		shopName.setText(shopDetail.getName());
		/* 使用手机号码跟会员卡数据的是一样的 */
		// 会员卡号
		vipCardNum.setText(Common.getLoginResult(mContext).phone + "(手机号)");
		// 会卡累计会员数量
		vipNum.setText("会员" + shopDetail.membercount);
		// 店铺地址
		shopAddress.setText(shopDetail.getAddress());
		// The description block is hidden when there is no text, instead of showing an empty row.
		if (TextUtils.isEmpty(shopDetail.getDescription())) {
			vipShopDesLayout.setVisibility(View.GONE);
		} else {
			vipShopDesLayout.setVisibility(View.VISIBLE);
			vipShopDes.setText(shopDetail.getDescription());
		}
		// 商家样式
		if (Integer.parseInt(shopDetail.getIsmember()) == 0)
			vipWelfareLayout.setVisibility(View.GONE);
		else
			vipWelfareLayout.setVisibility(View.VISIBLE);
		// 会员图标和加入会员的样式
		String isVip = shopDetail.isjoin;
		// isjoin must hold a decimal integer string or parseInt throws; 0 shows the follow icon
		// and join label, 1 the star and leave label, and any other number leaves these views as
		// they were.
		if (Integer.parseInt(isVip) == 0) {
			vipIDLayout.setVisibility(View.GONE);
			vipMarkImageView.setImageResource(R.drawable.shop_detail_care);
			addVipTv.setText("加入会员");
		} else if (Integer.parseInt(isVip) == 1) {
			vipIDLayout.setVisibility(View.VISIBLE);
			vipMarkImageView.setImageResource(R.drawable.shop_detail_vip_star);
			addVipTv.setText("取消会员");
		}
		/* 会员信息 */
		Member member = shopDetail.member;
		/* 有会员信息时显示详情 */
		if (null != member) {
			// The card block is shown and filled first, then hidden if points or price is null or
			// createtime is 0, so a partly filled card is not left visible.
			myVipCardMsgLayout.setVisibility(View.VISIBLE);
			// 会卡当前积分
			currentScore.setText(member.points + "分");
			totalConsume.setText("￥ " + member.price);
			// 领卡日期
			getCardDate.setText(FeatureFunction.getYearTime(member.createtime));
			// 如果有1个信息为空似为是空的
			if (null == member.points || null == member.price
					|| member.createtime == 0L) {
				myVipCardMsgLayout.setVisibility(View.GONE);
			}

		} else {
			myVipCardMsgLayout.setVisibility(View.GONE);
		}
	}

	/* 获取当前地址 */
	private void getLocationData() {
		showProgressDialog("正在加载数据，请稍后...");
		// Same one-shot pattern as elsewhere: a client is created only when none is pending, and
		// the callback stops and clears it after the first result.
		if (mLocationClient == null) {
			mLocationClient = ToolUtil.getLocation(mContext,
					new BDLocationListener() {

						@Override
						public void onReceiveLocation(BDLocation location) {
							// Without a fix, the user is sent to choose a city and the detail is
							// never requested.
							if (location == null) {
								hideProgressDialog();
								Intent intent = new Intent();
								intent.setClass(mContext,
										ChangeCityListActivity.class);
								startActivity(intent);
							} else {
								mLat = location.getLatitude();
								mLng = location.getLongitude();
								mLocationCity = location.getCity();
								getShopDetailData("" + mLat, "" + mLng, shopId);
							}
							if (mLocationClient != null) {
								mLocationClient.stop();
								mLocationClient = null;
							}
							// The fix is saved only when one arrived, after the detail request has
							// already been started.
							if (location != null) {
								MapInfo info = new MapInfo();
								info.setLat(String.valueOf(mLat));
								info.setLon(String.valueOf(mLng));
								Common.saveCurrentLocation(mContext, info);
							}
						}
					});
		}
	}

	@Override
	protected void onDestroy() {
		// Stops a location request that is still waiting, so its callback cannot start a request
		// after the screen is gone.
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		super.onDestroy();
	}

	/**
	 * 网络请求
	 * 
	 * @param lat
	 * @param lng
	 * @param shopId
	 */
	private void getShopDetailData(String lat, String lng, String shopId) {
		Map<String, String> params = new HashMap<String, String>();
		// Without a shop id, the dialog is closed and the screen stays empty.
		if (TextUtils.isEmpty(shopId)) {
			hideProgressDialog();
			return;
		}
		String uid = Common.getUid(mContext);
		// A missing uid opens the login screen; this screen is not finished and stays open
		// underneath.
		if (TextUtils.isEmpty(uid)) {
			hideProgressDialog();
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		if (!TextUtils.isEmpty(uid))
			params.put("uid", uid);
		params.put("lat", lat);
		params.put("lng", lng);
		params.put("id", shopId);

		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError e) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean isSucess, JSONObject obj) {
				hideProgressDialog();
				if (!isSucess) {
					return;
				}
				Log.i("Tag", obj.toJSONString());
				ShopDetailEntity shopEntity = JSONObject.parseObject(
						obj.getString("data"), ShopDetailEntity.class);
				// Kept in the field because the click handlers return early while it is null.
				shopDetail = shopEntity;
				initViewData(shopDetail);

			}
		}, "https://www.shop-host.example/index.php" + GlobalInterface.SHOP_DETAIL, params);

	}

	/**
	 * 底部栏点击事件
	 */
	@Override
	public void onClick(View v) {
		hideKeyboard();
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.add_vip_layout:
			if (shopDetail == null)
				break;
			// isjoin decides the action: 0 joins, 1 cancels, and any other number does nothing.
			int isvip = Integer.parseInt(shopDetail.isjoin);
			// 加入会员
			if (isvip == 0) {
				addVip();
				// 取消会员
			} else if (isvip == 1) {
				cancleVip();
			}
			break;
		case R.id.call_layout:
			if (shopDetail == null)
				break;
			// ACTION_CALL places the call to the shop's contact number directly rather than
			// opening the dialer.
			Intent phoneIntent = new Intent("android.intent.action.CALL");
			Uri data = Uri.parse("tel:" + shopDetail.getContact());
			phoneIntent.setData(data);
			startActivity(phoneIntent);
			break;
		case R.id.chat_layout:
			if (shopDetail == null)
				break;

			mUser = shopDetail.getUser();
			// An empty uid or "0" means the shop has no chat user, as does a missing user object.
			if (TextUtils.isEmpty(shopDetail.getUid())
					|| shopDetail.getUid().equals("0") || null == mUser) {
				new XZToast(mContext, "用户不存在");
				return;
			}

			Intent intent = new Intent();
			intent.setClass(mContext, ChatUserActivity.class);
			// 100: 单聊会话类型
			TCSession session = TCChatManager.getInstance().getSessionByID(
					shopDetail.getUid(), 100);
			// An existing single-chat session for this shop's uid is reused; otherwise a new one
			// is filled from the shop's user, with its follow state kept in the extend map.
			if (session == null) {
				session = new TCSession();
				session.setChatType(100);
				session.setSessionName(mUser.name);
				session.setSessionHead(mUser.head);
				session.setFromId(mUser.uid);
				HashMap<String, String> extend = new HashMap<String, String>();
				extend.put("isfollow", String.valueOf(mUser.isfollow));
				session.setExtendMap(extend);
			}
			intent.putExtra("session", session);
			startActivity(intent);
			break;
		}
	}

	/* 取消会员 */
	private void cancleVip() {
		String id = shopDetail.getId();
		// Leaving needs both the shop id and a logged-in uid; without a uid, the login screen
		// opens and no request is sent.
		if (TextUtils.isEmpty(id)) {
			return;
		}
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}

		Map<String, String> params = new HashMap<String, String>();

		params.put("uid", uid);
		params.put("id", id);

		showProgressDialog();

		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError e) {

				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean isSucess, JSONObject obj) {

				hideProgressDialog();
				if (!isSucess) {
					return;
				}
				// On success, the views are set to the non-member state locally instead of
				// reloading the detail.
				vipIDLayout.setVisibility(View.GONE);
				myVipCardMsgLayout.setVisibility(View.GONE);
				vipMarkImageView
						.setImageResource(R.drawable.shop_detail_care);
				addVipTv.setText("加入会员");
				// Setting isjoin to "0" makes the next tap on the join button call addVip.
				shopDetail.setIsjoin("0");
			}
		}, "https://www.shop-host.example/index.php" + GlobalInterface.CANCLE_VIP, params);
	}

	/* 添加/加入会员 */
	private void addVip() {
		String id = shopDetail.getId();
		// Joining has the same preconditions as leaving: a shop id and a logged-in uid.
		if (TextUtils.isEmpty(id)) {
			return;
		}
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}

		Map<String, String> params = new HashMap<String, String>();

		params.put("uid", uid);
		params.put("id", id);

		showProgressDialog();

		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError e) {

				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean isSucess, JSONObject obj) {

				hideProgressDialog();
				if (!isSucess) {

					return;
				}
				// 进入店铺进行页面设置的更新
				vipIDLayout.setVisibility(View.VISIBLE);
				// The card block is shown again with whatever values it already held; nothing is
				// fetched again.
				myVipCardMsgLayout.setVisibility(View.VISIBLE);
				vipMarkImageView
						.setImageResource(R.drawable.shop_detail_vip_star);
				addVipTv.setText("取消会员");
				// Setting isjoin to "1" makes the next tap on the join button call cancleVip.
				shopDetail.setIsjoin("1");
			}
		}, "https://www.shop-host.example/index.php" + GlobalInterface.ADD_INTO_VIP, params);
	}

}
