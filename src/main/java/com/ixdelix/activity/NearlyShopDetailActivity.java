/*
 * Shows the detail screen for one nearby shop. setupViews reads the stored current location and
 * the shop id from the "id" extra, then wires the views. getShopDetailData posts uid, lat, lng and
 * id, parses the response's "data" field into a ShopDetailEntity kept in shopDetail, and
 * initViewData fills the views from it. The screen switches between an unclaimed layout (owner uid
 * empty or 0, with a claim action) and a claimed layout (member count, owner button, description).
 * Joining or leaving membership, and the refresh broadcast, all re-fetch the detail. Every click
 * handler except the back button reads shopDetail, so it relies on a fetch having completed.
 */
package com.ixdelix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.LocationClient;
import com.ixdelix.ChatUserActivity;
import com.ixdelix.IndexActivity;
import com.ixdelix.LoginActivity;
import com.ixdelix.OtherUserInfoActivity;
import com.ixdelix.R;
import com.ixdelix.WatchLocationActivity;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.ShopDetailEntity;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.widget.PullScrollView;
import com.cynora.framework.XZImageLoader;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.util.ToolUtil;
import com.cynora.framework.view.XZToast;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles its own clicks; onClick dispatches on the view id, so each view given this listener
 * needs a matching case there.
 */
public class NearlyShopDetailActivity extends IndexActivity implements View.OnClickListener {

	/**
	 * Header image height, always two thirds of the screen width (for example 1080 px wide gives
	 * 1080 * 2 / 3 = 720), used when initViewData sizes shopImageView.
	 */
	private int imageHeight;

	/**
	 * Empty until setupViews copies them from the stored location; every detail request, including
	 * refreshes, sends these same values.
	 */
	private String mLat = "";
	private String mLng = "";

	private LocationClient mLocationClient;

	private PullScrollView pullScrollView;

	private ImageView shopImageView;

	private TextView shopName;

	private String mLocationCity;

	private XZImageLoader mImageLoader;

	private int screemWidth;

	private TextView shopCategory;

	private TextView shopOpenTime;

	private LinearLayout shopConpusLayout;

	private TextView shopConpusDetail;

	private TextView shopAdress;

	private TextView shopDescription;

	private TextView addIntoVip;

	private static final String IS_VIP_MEMBER = "1";

	private static final String NOT_VIP_MEMNER = "0";

	private int isVipMember;

	private LinearLayout botttomBarLayout;

	private User mUser;

	/**
	 * Shop id taken from the "id" extra; reused for every re-fetch and passed on to
	 * ClaimShopActivity as "id".
	 */
	private String nearlyShopId;

	private ImageView vipMarkImageView;

	private RelativeLayout nearlyShopDetailLayout;

	private TextView vipNumTv;

	private LinearLayout callLayout;

	private LinearLayout chatLayout;

	private LinearLayout vipLayout;

	private boolean mIsRegisterReceiver;

	/**
	 * Sending a broadcast with this action makes the open screen re-fetch the detail with the
	 * stored location and shop id.
	 */
	public static final String ACTION_REFRESH_NEARLY_SHOP_DETAIL = "com.lovelife.intent.action.refresh.nearlyshop.detail";

	/**
	 * Last parsed detail; null until the first successful fetch and replaced on each later one.
	 */
	private ShopDetailEntity shopDetail;

	private LinearLayout shopTipsLayout;

    private LinearLayout bottomCallLayout;

    private LinearLayout bottomContentLayout;

    private LinearLayout hasClaimedLayout;

    private LinearLayout shopDescribLayout;

    private TextView  notCliamTv;

    /**
     * Claim state from the detail, read only when the shop has no owner: 1 shows the
     * claim-in-progress text and makes the claim label unclickable, 0 shows the claim prompt and
     * makes it clickable.
     */
    private int claiming = 0;

    /**
     * These three are looked up in initTitle, which must therefore run before initViewData touches
     * cliamTv and shopOwnerBtn.
     */
    TextView cliamTv;
    LinearLayout rightLayout;
    Button shopOwnerBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearly_shop_detail);
		// The receiver is registered here and unregistered in onDestroy, so refresh broadcasts are
		// handled for the activity's whole lifetime, even while other screens are in front of it.
		registerRefreshBrocast();
	}

	private void registerRefreshBrocast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_NEARLY_SHOP_DETAIL);
		mContext.registerReceiver(refreshBrocastReceiver, filter);
		// 标志此时已注册广播
		mIsRegisterReceiver = true;
	}

	@Override
	public void setupViews() {
		screemWidth = ScreenUtils.getScreenWidth(mContext);
		// Same two-thirds rule as described at the field, based on the width measured here.
		imageHeight = screemWidth * 2 / 3;
		MapInfo currentLocation = Common.getCurrentLocation(mContext);
		if (currentLocation != null) {
			mLat = currentLocation.getLat();
			mLng = currentLocation.getLon();
		}
		mImageLoader = new XZImageLoader(mContext, 0);
		nearlyShopId = getIntent().getStringExtra("id");
		// Views are wired and data requested only when the id extra and mLng are non-empty;
		// otherwise the inflated layout keeps no listeners and nothing is loaded.
		if (!TextUtils.isEmpty(nearlyShopId) && !TextUtils.isEmpty(mLng) && !TextUtils.isEmpty(mLng)) {
			// initTitle goes first because it assigns shopOwnerBtn and cliamTv, which initViewData
			// uses.
			initTitle();
			initView();
			getShopDetailData("" + mLat, "" + mLng, nearlyShopId);
		} else {
			return;
		}
	}

	private void initView() {
		callLayout = (LinearLayout) findViewById(R.id.call_layout);
		chatLayout = (LinearLayout) findViewById(R.id.chat_layout);
		vipLayout = (LinearLayout) findViewById(R.id.vip_layout);
		botttomBarLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        callLayout.setOnClickListener(this);
		chatLayout.setOnClickListener(this);
		vipLayout.setOnClickListener(this);
		findViewById(R.id.location_layout).setOnClickListener(this);
		shopConpusLayout = (LinearLayout) findViewById(R.id.shop_conpus_detail_layout);
		shopConpusLayout.setOnClickListener(this);
		int screenwidth = ScreenUtils.getScreenWidth(this);
		screenwidth = screenwidth - FeatureFunction.px2dip(this, 2.0F);
		// The three bottom items share the screen width minus px2dip(2) equally; for example a
		// reduced width of 1077 px gives each item 359 px, with integer division dropping any
		// remainder.
		int itemWidth = screenwidth / 3;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		callLayout.setLayoutParams(params);
		chatLayout.setLayoutParams(params);
		vipLayout.setLayoutParams(params);
		pullScrollView = (PullScrollView) findViewById(R.id.pullscrollview);

		// 获取到Header的图片的控件
		shopImageView = (ImageView) findViewById(R.id.shop_image);
		shopName = (TextView) findViewById(R.id.shop_name);
		shopCategory = (TextView) findViewById(R.id.shop_category);
		shopOpenTime = (TextView) findViewById(R.id.shop_bessenus_timeTv);
		shopConpusDetail = (TextView) findViewById(R.id.shop_conpusTv);
		shopAdress = (TextView) findViewById(R.id.shop_location_Tv);
		shopDescription = (TextView) findViewById(R.id.shop_descrip);
		addIntoVip = (TextView) findViewById(R.id.add_into_vip);
		vipNumTv = (TextView) findViewById(R.id.vip_Num);
		notCliamTv= (TextView) findViewById(R.id.vip_claim_Tv);
		vipMarkImageView = (ImageView) findViewById(R.id.vip_mark_image);
		nearlyShopDetailLayout = (RelativeLayout) findViewById(R.id.nearly_shop_detail_layout);
		shopTipsLayout = (LinearLayout) findViewById(R.id.shop_tips_layout);
        bottomCallLayout=(LinearLayout) findViewById(R.id.bottom_call_layout);
        bottomContentLayout=(LinearLayout) findViewById(R.id.bottom_content_layout);
        hasClaimedLayout=(LinearLayout) findViewById(R.id.has_claimed_layout);
        shopDescribLayout=(LinearLayout) findViewById(R.id.shop_des_layout);
        shopDescribLayout.setOnClickListener(this);
        bottomCallLayout.setOnClickListener(this);
		// 设置Header的图片控件
		pullScrollView.setmHeaderView(shopImageView);
	}

	// 接收刷新广播，根据店铺id刷新店铺的详细信息
	BroadcastReceiver refreshBrocastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_REFRESH_NEARLY_SHOP_DETAIL.equals(action)) {
				getShopDetailData("" + mLat, "" + mLng, nearlyShopId);
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (refreshBrocastReceiver != null) {
			unregisterReceiver(refreshBrocastReceiver);
		}
	}

	/**
	 * A missing login opens LoginActivity and sends nothing; an empty shop id also returns, before
	 * the progress dialog is shown. On a network error or an unsuccessful reply the dialog is
	 * hidden and the previous data stays on screen.
	 */
	private void getShopDetailData(String lat, String lng, String shopId) {

		String uid = Common.getUid(mContext);
        if(TextUtils.isEmpty(uid)){
            Intent intent=new Intent();
            intent.setClass(mContext,LoginActivity.class);
            startActivity(intent);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        if (TextUtils.isEmpty(shopId))
            return;
        params.put("uid", uid);
        params.put("lat", lat);
        params.put("lng", lng);
        params.put("id", shopId);
        showProgressDialog();
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError err) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean success, JSONObject model) {
                hideProgressDialog();
                if (!success) {
                    return;
                }
                String tempString = model.getString("data");
                // The local variable shadows the field, so the field is set explicitly; click
                // handlers then read the same object that was drawn.
                ShopDetailEntity shopDetail = JSONObject.parseObject(tempString, ShopDetailEntity.class);
                NearlyShopDetailActivity.this.shopDetail = shopDetail;
                initViewData(shopDetail);
            }
        }, "https://api.app.example/index.php" + GlobalInterface.SHOP_DETAIL, params);

    }

    /**
     * A null entity leaves the screen untouched. Otherwise the header image is sized to
     * screemWidth by imageHeight with a 50 px upward margin before the logo is loaded.
     */
    private void initViewData(ShopDetailEntity shopDetail) {
        if (shopDetail != null) {
            nearlyShopDetailLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screemWidth, imageHeight);
            params.setMargins(0, -50, 0, 0);
            shopImageView.setLayoutParams(params);
            // The large logo URL is loaded, but only when the logo field is non-empty.
            if (!TextUtils.isEmpty(shopDetail.getLogo())) {
                mImageLoader.loadImage(mContext, shopImageView, shopDetail.logolarge);
            }
            // 判断是否加入过会员
			isVipMember = Integer.parseInt(shopDetail.getIsmember());

			int isMemberInt = Integer.parseInt(shopDetail.isjoin);
			// isjoin 0 shows the care icon and the join label, 1 shows the star and the cancel
			// label; any other value keeps whatever icon and text were set before.
			if (isMemberInt == 0) {
				vipMarkImageView.setImageResource(R.drawable.shop_detail_care);
				addIntoVip.setText("加会员");
			} else if (isMemberInt == 1) {
				vipMarkImageView.setImageResource(R.drawable.shop_detail_vip_star);
				addIntoVip.setText("取会员");
            }

            shopName.setText(shopDetail.getName());
            shopCategory.setText(shopDetail.getCategoryName());
            shopOpenTime.setText(shopDetail.getShophours());
            shopAdress.setText(shopDetail.getAddress());
            shopDescription.setText(shopDetail.getDescription());
            // A coupon flag of 0 hides the coupon row; any other value shows it.
            if (shopDetail.iscoupons == 0) {
                shopConpusLayout.setVisibility(View.GONE);
            } else {
                shopConpusLayout.setVisibility(View.VISIBLE);
            }

            // The call/chat/member bar is hidden when the shop has no owner (uid empty or "0"),
            // has no user object, or belongs to the logged-in user.
            if (TextUtils.isEmpty(shopDetail.getUid()) || shopDetail.getUid().equals("0") || shopDetail.getUser()==null || shopDetail.getUid().equals(Common.getUid(mContext))) {
                botttomBarLayout.setVisibility(View.GONE);
            } else {
                botttomBarLayout.setVisibility(View.VISIBLE);
            }

            // Empty and "0" both yield 0 and select the unclaimed layout; a non-numeric uid makes
            // parseInt throw.
            int uid=TextUtils.isEmpty(shopDetail.getUid()) ? 0 : Integer.parseInt(shopDetail.getUid());
            claiming=shopDetail.getClaiming();
            if(uid==0){
                vipNumTv.setVisibility(View.GONE);
                notCliamTv.setVisibility(View.VISIBLE);
                cliamTv.setVisibility(View.VISIBLE);
                shopOwnerBtn.setVisibility(View.GONE);
                hasClaimedLayout.setVisibility(View.GONE);
                shopDescribLayout.setVisibility(View.GONE);
                bottomCallLayout.setVisibility(View.VISIBLE);
                bottomContentLayout.setVisibility(View.GONE);
                // A claiming value other than 0 or 1 leaves the tips row and claim texts as they
                // were last set.
                if (claiming==1){ //审核中
                    shopTipsLayout.setVisibility(View.GONE);
                    notCliamTv.setText("店铺认领中");
                    cliamTv.setText("认领中");
                    cliamTv.setClickable(false);
                }else if(claiming==0){
                    shopTipsLayout.setVisibility(View.VISIBLE);
                    notCliamTv.setText("该店铺还未认领");
                    cliamTv.setText("认领");
                    cliamTv.setClickable(true);
                    // The claim label gets its listener only in the claimable state, so the
                    // claim_tv case in onClick is reached only after a refresh has shown claiming
                    // 0.
                    cliamTv.setOnClickListener(this);
                }
            }else{
                // Claimed layout: shows the member count, the owner button and the description
                // row, and swaps the single call row for the full bottom content.
                vipNumTv.setVisibility(View.VISIBLE);
                vipNumTv.setText("会员"+shopDetail.membercount);
                notCliamTv.setVisibility(View.GONE);
                cliamTv.setVisibility(View.GONE);
                shopOwnerBtn.setVisibility(View.VISIBLE);
                hasClaimedLayout.setVisibility(View.VISIBLE);
                shopDescribLayout.setVisibility(View.VISIBLE);
                shopTipsLayout.setVisibility(View.GONE);
                bottomCallLayout.setVisibility(View.GONE);
                bottomContentLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click before the id is dispatched.
        hideKeyboard();
        switch (v.getId()) {
            case R.id.bottom_call_layout:
                // Both call rows dial the same contact number from the loaded detail.
                ToolUtil.callPhone(mContext, shopDetail.getContact());
                break;
            case R.id.call_layout:
                ToolUtil.callPhone(mContext, shopDetail.getContact());
                break;
            case R.id.chat_layout:
                String uid = Common.getUid(mContext);
                // Chat needs a login; without one LoginActivity opens and the break ends this
                // case.
                if (TextUtils.isEmpty(uid)) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, LoginActivity.class);
                    startActivity(intent);
                    break;
                }
                mUser = shopDetail.getUser();

                // Same owner checks as the bottom-bar rule in initViewData; a missing owner shows
                // a toast instead of opening chat.
                if (TextUtils.isEmpty(shopDetail.getUid()) || shopDetail.getUid().equals("0") || mUser == null) {
                    new XZToast(mContext, "用户不存在");
                    break;
                }

                Intent in = new Intent();
                in.setClass(mContext, ChatUserActivity.class);
                // An existing session for the owner's uid with chat type 100 is reused. Otherwise
                // a new one is built from the owner's name, head and uid, with the follow flag
                // stored as a string under "isfollow".
                TCSession session = TCChatManager.getInstance().getSessionByID(shopDetail.getUid(), 100);
                if (session == null) {
                    session = new TCSession();
                    session.setChatType(100);
                    session.setSessionName(mUser.name);
                    session.setSessionHead(mUser.head);
                    session.setFromId(mUser.uid);

                    HashMap<String, String> extendMap = new HashMap<String, String>();
                    extendMap.put("isfollow", String.valueOf(mUser.isfollow));
                    session.setExtendMap(extendMap);
                }
                in.putExtra("session", session);
                startActivity(in);
                break;
            case R.id.location_layout:
                Intent conpusIntent = new Intent();
                conpusIntent.setClass(mContext, WatchLocationActivity.class);
                // The map screen gets the shop's own coordinates and address, not the user's
                // location.
                conpusIntent.putExtra("lng", shopDetail.lng);
                conpusIntent.putExtra("lat", shopDetail.lat);
                conpusIntent.putExtra("addressName", shopDetail.getAddress());
                startActivity(conpusIntent);
                break;
            case R.id.shop_conpus_detail_layout:
                Intent conpusIntent2 = new Intent();
                // The coupon screen receives the shop's id under the key "shopperId".
                conpusIntent2.putExtra("shopperId", shopDetail.id);
                conpusIntent2.setClass(mContext, SamaCityConpusActivity.class);
                startActivity(conpusIntent2);
                break;
            case R.id.vip_layout:
                // Toggles membership from the isjoin flag; both calls re-fetch on success, and
                // that redraws the icon and label.
                int isMemberInt = Integer.parseInt(shopDetail.isjoin);
                if (isMemberInt == 0) {
                    // 添加会员
                    addVip();
                } else if (isMemberInt == 1) {

                    // 取消会员
                    cancleVip();
                }
                break;
            case R.id.shop_owmer_btn:
                // Opening the owner profile requires a login; it passes the owner uid as "fuid"
                // along with the owner user object.
                String uid1 = Common.getUid(mContext);
                if (TextUtils.isEmpty(uid1)) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, LoginActivity.class);
                    startActivity(intent);
                    break;
                }
                Intent intent2 = new Intent();
                intent2.putExtra("fuid", shopDetail.getUid());
                intent2.putExtra("user", shopDetail.getUser());

                intent2.setClass(mContext, OtherUserInfoActivity.class);
                startActivity(intent2);
                break;
            case R.id.left_layout_btn:
                finish();
                break;
            case R.id.shop_des_layout:
                Intent intent = new Intent();
                intent.putExtra("title", "店铺详情");
                intent.putExtra("shopDetail", shopDetail);
                intent.setClass(mContext, ShopIntroduceActivity.class);
                startActivity(intent);
                break;
            case R.id.claim_tv:
                String uid2 = Common.getUid(mContext);
                if (TextUtils.isEmpty(uid2)) {
                    Intent intent3 = new Intent();
                    intent3.setClass(mContext, LoginActivity.class);
                    startActivity(intent3);
                    break;
                }

                // The claim screen gets the string id from the intent as "id" and the detail's own
                // id as an int under "shopid"; a non-numeric id makes parseInt throw.
                String shopId=shopDetail.getId();
                Intent cliamIntent = new Intent();
                cliamIntent.putExtra("id", nearlyShopId);
                cliamIntent.putExtra("shopid", Integer.parseInt(shopId));
                cliamIntent.setClass(this, ClaimShopActivity.class);
                startActivity(cliamIntent);

                break;

            default:
                break;
        }
    }

    /***
     * 用户取消会员功能
     */
    private void cancleVip() {
        // An empty shop id returns silently, before the login check. On success the progress
        // dialog is not hidden here; the re-fetch in getShopDetailData hides it when it completes.
        // An error hides it and shows the error message as a toast.
        String id = shopDetail.getId();
        if (TextUtils.isEmpty(id)) {
            return;
        }
        String uid = Common.getUid(mContext);
        if(TextUtils.isEmpty(uid)){
            Intent intent=new Intent();
            intent.setClass(mContext,LoginActivity.class);
            startActivity(intent);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("id", id);
        showProgressDialog();
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError err) {
                hideProgressDialog();
                new XZToast(mContext, err.errorMsg);
            }

            @Override
            public void onComplete(boolean success, JSONObject result) {
                if (!success) {
                    hideProgressDialog();
                    return;
                }
                getShopDetailData("" + mLat, "" + mLng, nearlyShopId);

            }
        }, "https://api.app.example/index.php" + GlobalInterface.CANCLE_VIP, params);

    }

    /**
     * 用户加入会员功能
     */
    private void addVip() {

        // Same flow as cancleVip, including the early returns and dialog handling; only the
        // endpoint differs.
        String id = shopDetail.getId();
        if (TextUtils.isEmpty(id)) {
            return;
        }
        String uid = Common.getUid(mContext);
        if(TextUtils.isEmpty(uid)){
            Intent intent=new Intent();
            intent.setClass(mContext,LoginActivity.class);
            startActivity(intent);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("id", id);

        showProgressDialog();
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError err) {
                hideProgressDialog();
                new XZToast(mContext, err.errorMsg);
            }

            @Override
            public void onComplete(boolean success, JSONObject result) {
                if (!success) {
                    hideProgressDialog();
                    return;
                }
                getShopDetailData("" + mLat, "" + mLng, nearlyShopId);
            }
        }, "https://api.app.example/index.php" + GlobalInterface.ADD_INTO_VIP, params);

    }

    private void initTitle() {

        // Only the back and owner buttons get listeners here; the claim label gets its listener
        // later, in initViewData, when the shop can be claimed.
        findViewById(R.id.left_layout_btn).setOnClickListener(this);
        shopOwnerBtn=(Button)findViewById(R.id.shop_owmer_btn);
        cliamTv=(TextView)findViewById(R.id.claim_tv);
        rightLayout=(LinearLayout) findViewById(R.id.right_click_layout);
        shopOwnerBtn.setOnClickListener(this);

    }
}
