/*
 * Shows the profile of one shop that has not opened; the shop id arrives in the "id" intent extra.
 * setupViews sizes the logo, wires the views and then calls getShopDetail, which fills the name,
 * hours, address, notice, follow label, logo and perks line. The loaded mShopDetail is the state
 * shared by the click handlers, and followShop updates it. The phone, follow, goods and logo
 * clicks check mShopDetail for null, so they do nothing useful until that fetch succeeds. The
 * title's right button offers claiming the shop or reporting it as missing through commitData.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.activity.ClaimShopActivity;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.LoveLifeShopDetail;
import com.ixdelix.entity.Picture;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.widget.MMAlert;
import com.cynora.framework.XZImageLoader;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.api.HttpRequest;
import com.cynora.framework.util.ToolUtil;
import com.cynora.framework.view.XZToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 未开张的一页商店
 */

public class NotOpenShopActivity extends IndexActivity {
	
	private XZImageLoader mImageLoader;

	private ImageView mLogoIcon;
	private TextView mShopName, mTime, mVipRight;
	private Button mFollowBtn;
	private LinearLayout mGoodsLayout;
	
	private TextView mAdrr;
	private TextView mShopAds;
	private ImageView mPhoneIcon;							//提供商家电话

	/**
	 * Set only by a successful detail fetch. It stays null after an error, a failed response or a
	 * missing "data" object, so the click handlers test it before use.
	 */
	private LoveLifeShopDetail mShopDetail;
	private String mShopId;									//商店ID
	
	/**
	 * Logo size in pixels, computed once in setupViews from the screen width.
	 */
	private int logoWidth, logHeight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.not_open_shop);
	}
	
	@Override
	public void setupViews() {
		
		mImageLoader = new XZImageLoader(mContext, R.drawable.community_icon);
		// The width is a third of the screen minus 20 px, and the height is two thirds of that
		// width; a 1080 px screen gives 340 by 226 after integer division.
		logoWidth = ScreenUtils.getScreenWidth(mContext)/3 - 20;
		logHeight = logoWidth * 2 / 3;
		
		// May be null or empty, in which case getShopDetail and commitData show a toast and send
		// nothing.
		mShopId = getIntent().getStringExtra("id");
		
		setTitleContent(R.drawable.back_btn, R.drawable.look_more_selector, "店铺简介");
		setTitleBg(R.color.new_top_title_color);
		mRightBtn.setOnClickListener(this);
		
		mLogoIcon = (ImageView)findViewById(R.id.shop_logo);
		mLogoIcon.setOnClickListener(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(logoWidth, logHeight);
		mLogoIcon.setLayoutParams(params);
		mLogoIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		mShopName = (TextView)findViewById(R.id.shop_name);
		mTime = (TextView)findViewById(R.id.time);
		mVipRight = (TextView)findViewById(R.id.vip_right);
		
		mFollowBtn = (Button)findViewById(R.id.follow_btn);
		mFollowBtn.setOnClickListener(this);
		
		mGoodsLayout = (LinearLayout)findViewById(R.id.goods_layout);
		mGoodsLayout.setOnClickListener(this);
		
		mAdrr = (TextView)findViewById(R.id.addr);
		mPhoneIcon = (ImageView)findViewById(R.id.phone_btn);
		mPhoneIcon.setOnClickListener(this);
		
		mShopAds = (TextView)findViewById(R.id.shop_ads);
		// Called last, so every view field is bound before the response callback writes to it.
		getShopDetail();
	}
	
	private void getShopDetail() {
		
		String uid = Common.getUid(mContext);
		// Without a uid no request is sent and the views keep their layout defaults.
		if (TextUtils.isEmpty(uid)) {
			new XZToast(mContext, "用户不存在");
			return;
		}
		
		if (TextUtils.isEmpty(mShopId)) {
			new XZToast(mContext, "店铺不存在");
			return;
		}
		
		Map<String, String> params = new HashMap<>();
		params.put("uid", uid);
		params.put("id", String.valueOf(mShopId));
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError response) {
				hideProgressDialog();
				new XZToast(mContext, response.getMessage());
				
			}
			
			@Override
			public void onComplete(boolean success, JSONObject data) {
				hideProgressDialog();
				// On a failed response only the progress dialog is hidden; nothing else is shown.
				if (!success) return; 
				mShopDetail = data.getObject("data", LoveLifeShopDetail.class);
				if (mShopDetail != null) {
					mShopName.setText(mShopDetail.name);
					mTime.setText("营业时间：" + mShopDetail.open_start_time 
							+ "-" + mShopDetail.open_end_time);
					mAdrr.setText(mShopDetail.address);
					// When notice is null, the notice view keeps whatever text the layout holds.
					if (mShopDetail.notice != null) {
						if (TextUtils.isEmpty(mShopDetail.notice.content)) {
							mShopAds.setText("暂无公告");
						} else {
							mShopAds.setText("店内公告:" + mShopDetail.notice.content);
						}
					}
					
					// The label comes from two flags: following a member shop gives
					// cancel-membership, following otherwise gives cancel-follow, not following a
					// member shop gives become-member, and the rest gives follow. followShop
					// repeats this table after a toggle.
					if (mShopDetail.is_follow == 1) {
						if (mShopDetail.is_open_member == 1) {
							mFollowBtn.setText("取消会员");
						} else {
							mFollowBtn.setText("取消关注");
						}
					} else {
						if (mShopDetail.is_open_member == 1) {
							mFollowBtn.setText("成为会员");
						} else {
							mFollowBtn.setText("+关注");
						}
					}
					
					if (!TextUtils.isEmpty(mShopDetail.logo)) {
						mImageLoader.loadImage(mContext, mLogoIcon, mShopDetail.logo);
					} else {
						mLogoIcon.setImageResource(R.drawable.community_icon);
					}
					
					// Always starts with a shipping phrase, then appends member and
					// no-reason-return tags. With is_baoyou=1, is_open_member=1 and is_noreason=0
					// the text is the free-shipping phrase followed by the member tag.
					String vipRightText = "";
					if (mShopDetail.is_baoyou == 1) {
						vipRightText += "免运费送货上门";
					} else {
						vipRightText += "有运费送货上门";
					}
					if (mShopDetail.is_open_member == 1) {
						vipRightText += " 会员商家"; 
					}
					
					if (mShopDetail.is_noreason == 1) {
						vipRightText += "  无理由退货";
					}
					mVipRight.setText(vipRightText);
				}
			}
		}, "https://www.shop-app.example/index.php" + GlobalInterface.SHOPDETAIL, params);
	}
	
	/**
	 * 提交服务数据
	 */
	private void commitData() {
		// Reports the shop as not existing by sending the uid, shop id and a fixed desc text. A
		// missing shop id gives a toast, while a missing uid returns silently.
		if (TextUtils.isEmpty(mShopId)) {
			new XZToast(mContext, "店铺不存在");
			return;
		}
		Map<String, String> params = new HashMap<>();
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) return;
		params.put("uid", uid);
		params.put("id", mShopId);
		params.put("desc", "店铺不存在");
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError response) {
				hideProgressDialog();
				new XZToast(mContext, response.errorMsg);
			}
			
			@Override
			public void onComplete(boolean success, JSONObject data) {
				hideProgressDialog();
				if (!success) return;
				AppState state = data.getObject("state", AppState.class);
				if (state == null) {
					new XZToast(mContext, "操作失败");
					return;
				}
				// The server's errorMsg takes priority. Only when it is empty does state.code pick
				// the text, with 0 meaning success and any other code failure.
				String msg = state.errorMsg;
				if (TextUtils.isEmpty(msg)) {
					if (state.code == 0) {
						msg = "操作成功";
					} else {
						msg = "操作失败";
					}
				}
				
				new XZToast(mContext, msg);
			}
		}, "https://www.shop-app.example/index.php" + GlobalInterface.SHOPNOEXIST, params);
	}
	
	/**
	 * Action 0 follows and action 1 unfollows. A missing uid opens LoginActivity instead of
	 * sending the request.
	 */
	private void followShop(String shopId, final int action) {
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		Map<String, String> commPar = new HashMap<>();
		commPar.put("uid", uid);
		commPar.put("id", shopId);
		commPar.put("action", String.valueOf(action));
		showProgressDialog();
		
		HttpRequest.getInstance(mContext).requestJSON(new CallBack<JSONObject>() {
			
			@Override
			public void onError(VolleyError response) {
				hideProgressDialog();
				new XZToast(mContext, response.errorMsg);
			}
			
			@Override
			public void onComplete(boolean success, JSONObject data) {
				hideProgressDialog();
				if (!success) return;
				Log.e("json_data", "" + data.getString("data") );
				// The local flag and the label change only after a successful reply, using the
				// same table as getShopDetail. Action values other than 0 and 1 change nothing.
				if (action == 0) {
					mShopDetail.is_follow = 1;
					if (mShopDetail.is_open_member == 1) {
						mFollowBtn.setText("取消会员");
					} else {
						mFollowBtn.setText("取消关注");
					}
				} else if (action == 1) {
					mShopDetail.is_follow = 0;
					if (mShopDetail.is_open_member == 1) {
						mFollowBtn.setText("成为会员");
					} else {
						mFollowBtn.setText("+ 关注");
					}
				}
			}
		}, "https://www.shop-app.example/index.php" + GlobalInterface.FOLLOW_SHOP, commPar);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			break;
		case R.id.right_btn:
			// Item 0 opens ClaimShopActivity and item 1 submits the not-exist report through
			// commitData.
			MMAlert.showAlert(mContext, "", new String[]{"认领店铺", "店铺不存在"}, null, new MMAlert.OnAlertSelectId() {
				
				@Override
				public void onClick(int whichButton) {
					if (whichButton == 0) {
						Intent intent = new Intent(mContext, ClaimShopActivity.class);
						startActivity(intent);
					} else if (whichButton == 1) {
						commitData();
					}
					
				}
			});
			break;
		case R.id.phone_btn:
			if (mShopDetail == null) {
				new XZToast(mContext, "店铺不存在");
				return;
			}
			callNumber(mShopDetail.contact);
			break;
		case R.id.follow_btn:
			if (mShopDetail == null) return;
			// The action is chosen from the current state, so each tap toggles: following sends 1,
			// and anything else sends 0.
			if (mShopDetail.is_follow == 1) {
				followShop(mShopId, 1);
			} else {
				followShop(mShopId, 0);
			}
			break;
		case R.id.goods_layout:	//去商品列表
			if (mShopDetail == null) return;
			Intent intent = new Intent();
			intent.putExtra("id", mShopDetail.id);
			intent.setClass(mContext, NearShopDetailActivity.class);
			// Opens the goods list keyed by the id from the loaded detail rather than mShopId,
			// with is_claim set to false.
			intent.putExtra("is_claim", false);
			startActivity(intent);
			break;
		case R.id.shop_logo:
			if (mShopDetail == null) return;
			// Wraps the logo URL in a one-item list for the image viewer, passed as Serializable
			// in the picList extra.
			List<Picture> mPicList = new ArrayList<Picture>();
			Picture picture = new Picture();
			picture.originUrl = mShopDetail.logo;
			mPicList.add(picture);
			Intent intent4 = new Intent(mContext, ShowMultiImageActivity.class);
			intent4.putExtra("picList", (Serializable) mPicList);
			intent4.putExtra("hide", 1);
			intent4.putExtra("pos", 1);
			mContext.startActivity(intent4);
		default:
			break;
		}
	}
	
	private void callNumber(String phone) {
		// A null or empty contact number is ignored without feedback.
		if (TextUtils.isEmpty(phone)) return;
		ToolUtil.callPhone(mContext, phone);
	}
}
