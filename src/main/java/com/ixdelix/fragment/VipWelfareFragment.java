/*
 * Shows one shop's detail page for its member benefits, keyed by the "shopid" argument. Setting up
 * the views registers a refresh receiver and starts two requests: one for shop detail and one for
 * the benefit list. When shop detail arrives, the fragment fills the header, sets the
 * follow/member button and service line, and then asks for the user's own consumption figures at
 * that shop. The follow button, chat, phone and logo clicks all read the shop detail held from the
 * last successful fetch. Following or unfollowing updates that detail in place and broadcasts so
 * other screens can refresh their follow state.
 */
package com.ixdelix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.ChatUserActivity;
import com.ixdelix.LoginActivity;
import com.ixdelix.R;
import com.ixdelix.ShowMultiImageActivity;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.LoveLifeShopDetail;
import com.ixdelix.entity.MyConsumption;
import com.ixdelix.entity.Picture;
import com.ixdelix.entity.VipBenfis;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.widget.MarqueeText;
import com.cynora.framework.BaseFragment;
import com.cynora.framework.XZImageLoader;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.api.HttpRequest;
import com.cynora.framework.util.ToolUtil;
import com.cynora.framework.view.XZToast;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VipWelfareFragment extends BaseFragment{
	private ImageView mLogoIcon;
	private TextView mShopNameTV;
	private Button mFocusBtn;
	private TextView mVipCountTV;
	private TextView mTimeTV;
	private TextView mAddrTV;
	private MarqueeText mShopAds;
	private ImageView mChatBtn;
	private ImageView mPhoneBtn;
	private TextView mTransportTV;
	private View mView;
	
	private String mShopId;
	/**
	 * Holds the last successfully parsed shop detail, or null before one arrives or if the
	 * response had no "data". The click handlers check for null before use, and the follow
	 * callback changes is_follow here directly.
	 */
	private LoveLifeShopDetail mShopDetail;
	private TextView mZKTV;
	private TextView mIntegralTV;
	private TextView mSumPriceTV;
	private TextView mSumCountTV;
	private TextView mGoldTV;
	private TextView mVipCardBalanceTV;
	/**
	 * Logo size in pixels, set in setupViews to a third of the screen width minus 20, with a 3:2
	 * aspect ratio.
	 */
	private int logoWidth;
	private int logHeight;
	
	private LinearLayout mMyConsumptionLayout;
	private LinearLayout mVipWelFareLayout;
	/**
	 * Benefit groups from the last benefit response; each reply clears it and refills it.
	 */
	private List<VipBenfis> mVipList = new ArrayList<VipBenfis>();
	
	private XZImageLoader mImageLoader;
	
	/**
	 * Listens for the follow-state refresh broadcast and refetches shop detail, which in turn
	 * refetches consumption figures.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;
			String action = intent.getAction();
			if (TextUtils.isEmpty(action))
				return;
			if (action.equals("com.xizuelife.intent.action.action_refreshvipwelfarefollowstate")) {
				getShopDetail();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loader is created with the fallback drawable, and the logo is loaded through it once
		// shop detail arrives.
		mImageLoader = new XZImageLoader(mContext, R.drawable.community_icon);
		if (getArguments() != null) {
			mShopId = getArguments().getString("shopid");
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.vip_welfare_fragment, container, false);
		return mView;
	}

	@Override
	public void onDestroyView() {
		// The receiver is registered in setupViews, so it is unregistered here to pair with that
		// view-bound registration.
		mContext.unregisterReceiver(mReceiver);
		super.onDestroyView();
	}
	
	@Override
	public void setupViews(View view) {
		super.setupViews(view);
		// Example: on a 1080 px wide screen, the width is 1080/3-20 = 340 and the height is
		// 340*2/3 = 226 under integer division.
		logoWidth = ScreenUtils.getScreenWidth(mContext)/3-20;
		logHeight = logoWidth*2/3;
		mLogoIcon = ((ImageView) view.findViewById(R.id.shop_logo));
		mLogoIcon.setOnClickListener(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(logoWidth, logHeight);		
		mLogoIcon.setLayoutParams(params);
		mLogoIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mShopNameTV = ((TextView) view.findViewById(R.id.shop_name));
		mFocusBtn = ((Button) view.findViewById(R.id.follow_btn));
		mFocusBtn.setOnClickListener(this);
		
		mVipCountTV = ((TextView) view.findViewById(R.id.vip_count));
		mTimeTV = ((TextView) view.findViewById(R.id.time));
		mTransportTV= ((TextView) view.findViewById(R.id.vip_right));
		mAddrTV = ((TextView) view.findViewById(R.id.addr));
		mShopAds = (MarqueeText) mView.findViewById(R.id.shop_ads);
		mChatBtn = ((ImageView) view.findViewById(R.id.chat_btn));
		mPhoneBtn = ((ImageView) view.findViewById(R.id.phone_btn));
		mChatBtn.setOnClickListener(this);
		mPhoneBtn.setOnClickListener(this);
		mVipWelFareLayout = ((LinearLayout) view.findViewById(R.id.vip_layout));
		
		mZKTV = ((TextView) view.findViewById(R.id.zk));
		mIntegralTV = ((TextView) view.findViewById(R.id.integral));
		mSumPriceTV = ((TextView) view.findViewById(R.id.sumprice));
		mSumCountTV = ((TextView) view.findViewById(R.id.sum_count));
		mGoldTV = ((TextView) view.findViewById(R.id.gold));
		mVipCardBalanceTV = ((TextView) view.findViewById(R.id.vip_card_balance));
		mMyConsumptionLayout = ((LinearLayout) view.findViewById(R.id.my_consumption_layout));
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.xizuelife.intent.action.action_refreshvipwelfarefollowstate");
		// Registration has to come before the first fetch completes, so follow changes made on
		// other screens can trigger a reload.
		mContext.registerReceiver(mReceiver, intentFilter);
		// The two requests run independently; each one shows and hides the progress dialog in its
		// own callbacks.
		getShopDetail();
		getVipBenefitsData();
	}
	
	private void getShopDetail() {
		String uid = Common.getUid(mContext);
		// Without a shop id no request is sent, and only a toast is shown.
		if (TextUtils.isEmpty(mShopId)) {
			new XZToast(mContext, "店铺不存在");
			return;
		}
		Map<String, String> paramsMap = new HashMap<String, String>();
		// The uid is optional here, so guests can still see shop detail; it is sent only when the
		// user is logged in.
		if (!TextUtils.isEmpty(uid)) {
			paramsMap.put("uid", uid);
		}
		paramsMap.put("id", String.valueOf(mShopId));
		showProgressDialog();
		CallBack<JSONObject> callBack = new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError e) {
				hideProgressDialog();
				new XZToast(mContext, e.getMessage());
			}

			@Override
			public void onComplete(boolean success, JSONObject data) {
				hideProgressDialog();
				// On failure the progress dialog is already hidden, and the previous mShopDetail
				// and views are left as they were.
				if (!success) return;
				
				Log.e("店铺详情会员福利", data.toString());
				mShopDetail = data.getObject("data", LoveLifeShopDetail.class);
				if (mShopDetail != null) {
					mShopNameTV.setText(mShopDetail.name);
					mVipCountTV.setText("会员数:"+mShopDetail.membercount);
					mTimeTV.setText("营业时间："+mShopDetail.open_start_time+"-"+mShopDetail.open_end_time);
					mAddrTV.setText(mShopDetail.address);
					if (mShopDetail.notice != null){
						if (TextUtils.isEmpty(mShopDetail.notice.content)) {
							mShopAds.setText("暂无公告");
						} else {
							mShopAds.setText("店内公告:"+mShopDetail.notice.content);
						}
					}
					
					// There are four button states. Followed at a member shop shows the
					// cancel-membership label and the consumption block. Followed at an ordinary
					// shop shows cancel-follow. Not followed shows become-member or plus-follow.
					// The consumption block is visible only in the first case.
					if (mShopDetail.is_follow == 1) {
						if (mShopDetail.is_open_member == 1) {
							mFocusBtn.setText("取消会员");
							mMyConsumptionLayout.setVisibility(View.VISIBLE);
						} else {
							mFocusBtn.setText("取消关注");
							mMyConsumptionLayout.setVisibility(View.GONE);
						}
					} else {
						if (mShopDetail.is_open_member == 1) {
							mFocusBtn.setText("成为会员");
							mMyConsumptionLayout.setVisibility(View.GONE);
						} else {
							mFocusBtn.setText("+关注");
							mMyConsumptionLayout.setVisibility(View.GONE);
						}
					}
					// An empty logo URL falls back to the default icon; otherwise the loader uses
					// a different drawable as its placeholder.
					if (!TextUtils.isEmpty(mShopDetail.logo)) {
						mImageLoader.loadImage(mLogoIcon, mShopDetail.logo, R.drawable.community_manager);
					} else {
						mLogoIcon.setImageResource(R.drawable.community_icon);
					}
					// The service line is built from three flags. Example: is_baoyou=1,
					// is_open_member=1, is_noreason=0 gives the free-delivery text followed by "
					// 会员商家".
					String serv = "";
					if (mShopDetail.is_baoyou == 1) {
						serv = "免运费送货上门";
					} else {
						serv = "有运费送货上门";
					}
					if (mShopDetail.is_open_member == 1){
						serv = serv + " 会员商家";
					}
					if (mShopDetail.is_noreason == 1) {
						serv = serv + "  无理由退货";
					}
					mTransportTV.setText(serv);
				}
				// This runs after any successful response, even when "data" was missing, so the
				// consumption figures are requested every time.
				getmyConsumption();
			}
		};
		getData(callBack, "https://www.shop-server.example/index.php"+GlobalInterface.SHOPDETAIL, paramsMap);
	}
	
	/**
	 * action 0 follows the shop and 1 unfollows it, matching how onClick picks the value from
	 * is_follow.
	 */
	private void followShop(String id, final int action) {
		String uid = Common.getUid(mContext);
		// Guests are sent to the login screen instead of making the request.
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("uid", uid);
		paramsMap.put("id", id);
		paramsMap.put("action", String.valueOf(action));
		showProgressDialog();
		HttpRequest.getInstance(mContext).requestJSON(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError e) {
				hideProgressDialog();
				new XZToast(mContext, e.errorMsg);
			}

			@Override
			public void onComplete(boolean success, JSONObject data) {
				hideProgressDialog();
				if (!success) return;
				
				Log.e("json_data", data.getString("data"));
				// mShopDetail is updated in place so the next button press sends the opposite
				// action without a refetch.
				if (action == 0){
					mShopDetail.is_follow = 1;
					if (mShopDetail.is_open_member == 1) {
						mFocusBtn.setText("取消会员");
						mMyConsumptionLayout.setVisibility(View.VISIBLE);
					} else {
						mFocusBtn.setText("取消关注");
						mMyConsumptionLayout.setVisibility(View.GONE);
					}
				} else if (action == 1){
					mMyConsumptionLayout.setVisibility(View.GONE);
					mShopDetail.is_follow = 0;
					if (mShopDetail.is_open_member == 1) {
						mFocusBtn.setText("成为会员");
					} else {
						mFocusBtn.setText("+ 关注");
					}
				}
				// Sent after either action so other lists can refresh their follow state; this
				// fragment's own receiver listens for a different action.
				mContext.sendBroadcast(new Intent("com.xizuelife.intent.action.action_refreshgoodslistfollowstate"));
			}
		}, "https://www.shop-server.example/index.php"+GlobalInterface.FOLLOW_SHOP, paramsMap);
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.follow_btn:
			 // Clicks are ignored until shop detail has loaded, because is_follow decides whether
			 // to follow or unfollow.
			 if (mShopDetail == null) return;
			 if (mShopDetail.is_follow == 1) {
					followShop(mShopId, 1);
			} else {
				followShop(mShopId, 0);
			}
			break;
		case R.id.chat_btn:{
			// An empty id or "0" means there is no shop account to chat with, so the click does
			// nothing.
			if (mShopDetail == null || TextUtils.isEmpty(mShopDetail.id) || mShopDetail.id.equals("0"))
				return;
			Intent intent = new Intent();
			intent.setClass(mContext, ChatUserActivity.class);
			// An existing chat session of type 100 for this shop id is reused. Otherwise a new one
			// is built from the shop's name, logo and id, with the current follow flag stored in
			// its extension map.
			TCSession session = TCChatManager.getInstance().getSessionByID(String.valueOf(mShopDetail.id), 100);
			if (session == null) {
				session = new TCSession();
				session.setChatType(100);
				session.setSessionName(mShopDetail.name);
				session.setSessionHead(mShopDetail.logo);
				session.setFromId(String.valueOf(mShopDetail.id));
				HashMap<String, String> extendMap = new HashMap<String, String>();
				extendMap.put("isfollow", String.valueOf(mShopDetail.is_follow));
				session.setExtendMap(extendMap);
			}
			intent.putExtra("session", session);
			startActivity(intent);
		
		}
			break;
		case R.id.phone_btn:{
			if (mShopDetail == null) {
				new XZToast(mContext, "店铺不存在");
				return;
			}
			callNumber(mShopDetail.contact);
		}
			break;
		case R.id.shop_logo: {
			// The logo viewer gets a one-item picture list, plus the "hide" and "pos" extras both
			// set to 1.
			if (mShopDetail == null) return;
			List<Picture> imageUrls = new ArrayList<Picture>();
			Picture p = new Picture();
			p.originUrl = mShopDetail.logo;
			imageUrls.add(p);
			Intent intent = new Intent(mContext, ShowMultiImageActivity.class);
			intent.putExtra("picList", (Serializable) imageUrls);
			intent.putExtra("hide", 1);
			intent.putExtra("pos", 1);
			mContext.startActivity(intent);
		}
			break;

		default:
			break;
		}
	}
	 /**
	  * An empty or null number is ignored silently, so a shop without a contact number gives no
	  * feedback.
	  */
	 private void callNumber(String phone) {
			if (!TextUtils.isEmpty(phone)) {
				ToolUtil.callPhone(mContext, phone);
			}
	}
	 
	 private void getmyConsumption() {
		 	String uid = Common.getUid(mContext);
		 	// Consumption data is per user, so without a uid no request is made.
		 	if (TextUtils.isEmpty(uid)) {
				new XZToast(mContext, "用户不存在");
				return;
			}
		 	if (TextUtils.isEmpty(mShopId)) {
				new XZToast(mContext, "用户不存在");
				return;
			}
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("id", mShopId);
			paramsMap.put("uid", uid);
			showProgressDialog();
			CallBack<JSONObject> callBack = new CallBack<JSONObject>() {
				@Override
				public void onError(VolleyError e) {
					hideProgressDialog();
					new XZToast(mContext, e.getMessage());
				}

				@Override
				public void onComplete(boolean success, JSONObject data) {
					hideProgressDialog();
					// Unlike the other callbacks, this one does not check the success flag; only a
					// state code of 0 fills the six consumption labels.
					AppState state = new AppState(data.getString("state"));
					if (state == null)
						return;
					if (state != null && state.code == 0) {
						MyConsumption myConsumption = data.getObject("data", MyConsumption.class);
						if (myConsumption != null) {
							// The labels show discount, points, total spent, visit count, coins
							// returned and member-card balance, each straight from the response.
							mZKTV.setText("折扣:"+myConsumption.zk+"折");
							mIntegralTV.setText("积分:"+myConsumption.integral);
							mSumPriceTV.setText("消费金额:"+myConsumption.sumprice);
							mSumCountTV.setText("消费:"+myConsumption.xfcs+"次");
							mGoldTV.setText("返熊猫币:"+myConsumption.gold);
							mVipCardBalanceTV.setText("会员卡商家余额:"+myConsumption.shopbalance);						}
					}
				}
			};
			getData(callBack, "https://www.shop-server.example/index.php"+GlobalInterface.MYCONSUMPTION, paramsMap);
	}
	 
	 /**
	  * The uid is optional, as it is for shop detail, while a missing shop id stops the request
	  * with a toast.
	  */
	 private void getVipBenefitsData() {
		 
		 	Map<String, String> paramsMap = new HashMap<String, String>();
			String uid = Common.getUid(mContext);
			if (TextUtils.isEmpty(mShopId)) {
				new XZToast(mContext, "该店铺不存在");
				return ;
			}
			if (!TextUtils.isEmpty(uid)) {
				paramsMap.put("uid", uid);
			}
		 	paramsMap.put("id", String.valueOf(mShopId));
			showProgressDialog();
			CallBack<JSONObject> callBack = new CallBack<JSONObject>() {
				@Override
				public void onError(VolleyError e) {
					hideProgressDialog();
					new XZToast(mContext, e.errorMsg);
				}

				@Override
				public void onComplete(boolean success, JSONObject data) {
					hideProgressDialog();
				
					if (!success) return;
					Log.e("会员福利", data.toString());
					AppState state = new AppState(data.getString("state"));
					if (state == null) {
						new XZToast(mContext, "获取数据失败");
						return;
					}
					// A non-zero state code shows the server's error message, or a generic failure
					// text when that message is empty, and leaves the list and views untouched.
					if (state.code != 0) {
						String errMsg = state.errorMsg;
						if (TextUtils.isEmpty(errMsg)) {
							errMsg = "获取数据失败";
						}
						
						new XZToast(mContext, errMsg);
						return;
					}
					// The "data" field is parsed as an array of benefit groups; a null or empty
					// result leaves mVipList empty after the clear.
					List<VipBenfis> list = JSONObject.parseArray(data.getString("data"), VipBenfis.class);
					if (mVipList != null && mVipList.size() > 0) {
						mVipList.clear();
					}
					if (list != null && list.size() >0) {
						mVipList.addAll(list);
					}
					//填充数据
					if (mVipList != null && mVipList.size() > 0) {
						// Each group with at least one rule becomes a titled section, with one row
						// per rule; groups without rules are skipped.
						for(int i =0;i<mVipList.size();i++) {
							if (mVipList.get(i).rule != null && mVipList.get(i).rule.size() > 0) {
								View tableItem = LayoutInflater.from(mContext).inflate(R.layout.vip_welfare_fragment_item, null);
								((TextView)tableItem.findViewById(R.id.tag_title)).setText(mVipList.get(i).name);
								LinearLayout itemLayout = ((LinearLayout)tableItem.findViewById(R.id.vip_welfare_layout_item));
								for (int j=0;j<mVipList.get(i).rule.size();j++) {
									View tableRowItem = LayoutInflater.from(mContext).inflate(R.layout.vip_benfits_item, null);
									TextView title = ((TextView)tableRowItem.findViewById(R.id.title));
									// Only the group at index 4 gets a date prefix. When week is 1
									// the row reads weekly day N plus desc, otherwise monthly day
									// N plus desc. Example: member_day 15 with week 0 gives
									// "每月15号" followed by desc.
									if (i == 4) {
										title.setText((mVipList.get(i).rule.get(j).week == 1?("每周星期"+mVipList.get(i).rule.get(j).member_day):(("每月"+mVipList.get(i).rule.get(j).member_day)+"号"))+mVipList.get(i).rule.get(j).desc);
									} else {
										title.setText(mVipList.get(i).rule.get(j).desc);
									}
									itemLayout.addView(tableRowItem);
								}
								// Sections are appended to the layout, which this method never
								// clears.
								mVipWelFareLayout.addView(tableItem);
							}
						}
					}
				}
			};
			getData(callBack, "https://www.shop-server.example/index.php"+GlobalInterface.MEMBERWELFARE, paramsMap);

	 }

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
