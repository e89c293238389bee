/*
 * Splash screen that records shop and coupon ids from an optional launch URI, asks for the
 * required permissions, and only once they are granted starts the welcome sequence in funciton.
 * That sequence shows cached ads one per second through handler, counts down the skip button
 * through adsTimeHandler, fetches a fresh ad list into the same preferences for the next launch,
 * and fades the view in over three seconds. The end of the fade calls showMainpage, which opens
 * MainActivity and finishes this screen. startGuidePage and loginAuto pick between the guide,
 * auto-login and the main page, and onActivityResult picks up the guide result and a return from
 * request 200.
 */
package com.ixdelix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.GuideActivity;
import com.ixdelix.IndexActivity;
import com.ixdelix.LoveLifeApp;
import com.ixdelix.MainActivity;
import com.ixdelix.R;
import com.ixdelix.entity.AdsEntity;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.ParamsKey;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.PermissionsResultListener;
import com.umeng.socialize.controller.utils.ToastUtil;
import com.cynora.framework.XZImageLoader;
import com.cynora.framework.api.CallBack;
import com.cynora.thinkchatsdk.TCChatManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProWelcomeActivity extends IndexActivity {

	private User loginUser;
	private SharedPreferences mPreferences;
	private boolean isNetConnect = false;
	private String username;

	private XZImageLoader mImageLoader;
	private ImageView mWelComeIcon;

	private List<AdsEntity> mWelcomeUrl;
    /**
     * Number of cached ads still to show; it starts at the list size and is decremented on each
     * handler tick.
     */
    private int count = 0;      //循环广告时间次数
	private int mWelComeUrlId;  //广告页ID

	private Button mTimeBtn;    //广告对应时间
	/**
	 * Starts at 3, so the skip button shows 3, then 2, then 1.
	 */
	private int mAdsTimeCount = 3; //广告计时次数
	private View mView;

	private String mShopId;      //跳转商铺id
	private String mGoodsId;     //跳转的商品id
	private String mCounponId;   //跳转获取的优惠券id
	private static final int COMPLETE_INFO_REQUEST = 512;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = View.inflate(mContext, R.layout.welcome_activity, null);
		setContentView(mView);
		mImageLoader = new XZImageLoader(mContext,R.drawable.welcome);
		mWelComeIcon = (ImageView) findViewById(R.id.img_welcome);
		mTimeBtn = (Button) findViewById(R.id.time);
		Uri uri = getIntent().getData();
		// With a URI both the shop and coupon ids are saved; without one only the shop id is reset
		// to empty and the saved coupon id is left as it was.
		if (uri != null) {
			Log.e("uri", uri.toString());
			mShopId = uri.getQueryParameter("shop");
			mCounponId = uri.getQueryParameter("coupon");
			mGoodsId = uri.getQueryParameter("goods");
			Log.e("shopId","MainActivity"+mShopId);
			Common.saveCapterShopId(mContext, mShopId);
			Common.saveCapterCoponId(mContext,mCounponId);
		} else {
			Common.saveCapterShopId(mContext, "");
		}
		// The welcome sequence runs only after the permissions are granted; if they are denied, a
		// toast is shown and the screen stays put.
		requestPermission(FORCE_REQUIRE_PERMISSIONS, true, new PermissionsResultListener() {
			@Override
			public void onPermissionGranted() {
				funciton();
			}

			@Override
			public void onPermissionDenied() {
				ToastUtil.showToast(mContext,"拒绝申请权限不能打开运用");
			}
		});
	}

	@Override
	public void setupViews() {
	}

	/**
	 * Sets isNetConnect, starts the ad and countdown timers, refreshes the ad cache, loads the
	 * saved login data and starts the fade that leads to the main page.
	 */
	private void funciton(){
		ConnectivityManager manager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			isNetConnect = true;
		}
		// This cache is written by getWelComeUrl on an earlier launch, so the ads shown now come
		// from the previous response.
		String advertisements = mContext.getSharedPreferences("showgudie_welcome", Context.MODE_PRIVATE)
				.getString("welcomeurl","");
		if (!TextUtils.isEmpty(advertisements)) {
			mWelcomeUrl = JSON.parseArray(advertisements,
					AdsEntity.class);
			// Ad rotation starts only when the parsed list is not empty; the countdown starts in
			// every branch.
			if(mWelcomeUrl!=null&&mWelcomeUrl.size()>0){
				count = mWelcomeUrl.size();
				handler.sendEmptyMessageDelayed(1, 1000);
				adsTimeHandler.sendEmptyMessageDelayed(1,1000);
			}else{
				mWelComeIcon.setImageResource(R.drawable.welcome);
				adsTimeHandler.sendEmptyMessageDelayed(1,1000);
			}
		}
		 else {
			 mWelComeIcon.setImageResource(R.drawable.welcome);
			adsTimeHandler.sendEmptyMessageDelayed(1,1000);
		}
		// Runs after the cache has been read, so the new response only affects the next launch.
		getWelComeUrl();
		mPreferences = getSharedPreferences("remenber_shared", Context.MODE_PRIVATE);
		username = mPreferences.getString("username", "");
		loginUser = Common.getLoginResult(mContext);

		// The end of this 3000 ms fade, not the skip countdown, is what navigates to MainActivity.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.3F, 1.0F);
		alphaAnimation.setDuration(3000L);
		mView.startAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				showMainpage();
			}

			public void onAnimationRepeat(Animation animation) {
				Log.e("Prowel_onRepeat",true+"");
			}

			public void onAnimationStart(Animation animation) {
			}
		});
		mTimeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
	}

	/**
	 * Each tick shows the current value and then decrements it. Starting from 3, ticks at about 1
	 * s, 2 s and 3 s show 3, 2 and 1; after the third tick the value is 0 and no further tick is
	 * scheduled.
	 */
	private Handler adsTimeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mTimeBtn.setText("跳过" +mAdsTimeCount);
			mAdsTimeCount--;
			if(mAdsTimeCount > 0){
				adsTimeHandler.sendEmptyMessageDelayed(1, 1000);
			}else{
				mAdsTimeCount = 0;
			}
		}
	};

    /**
     * Shows ads from the end of the list backwards. An ad is loaded only if its endtime is after
     * its starttime and its logo is not empty. Example with 2 ads: at 1 s index 1 is shown, at 2 s
     * index 0 is shown, count reaches 0 and the default welcome drawable is restored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
			if ((count - 1 >= 0)) {        //开始 > 结束 > logo为空
				if ((mWelcomeUrl.get((count - 1)).endtime > mWelcomeUrl.get((count - 1)).starttime) && !(TextUtils.isEmpty(mWelcomeUrl.get((count - 1)).logo))) {
					mImageLoader.loadImage(mContext,mWelComeIcon,mWelcomeUrl.get((count - 1)).logo);
				}
			}
			count--;
            if(count > 0){
                handler.sendEmptyMessageDelayed(1, 1000);
            }else{
                count = 0;
				mWelComeIcon.setImageResource(R.drawable.welcome);
            }
        }
    };

	public void showMainpage() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	protected void onDestroy() {
		// Drops pending ad-rotation messages so that they do not reach the image view after the
		// activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Requests the ad list for position "4". On a state code of 0 the raw data string is stored
	 * under welcomeurl for funciton to read next time. Errors leave the existing cache unchanged.
	 */
	private void getWelComeUrl(){
		String address = "https://www.shop-host.example/index.php" + GlobalInterface.POSITION_LIST;
		Map<String, String> params = new HashMap<String, String>();
		params.put("position","4");
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {

			}

			@Override
			public void onComplete(boolean isOK, JSONObject arrayStr) {
				AppState appState = new AppState(arrayStr.getString("state"));
				if (appState != null && appState.code == 0) {
					SharedPreferences sharedPre = mContext.getSharedPreferences(
							"showgudie_welcome", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPre.edit();
					editor.putString("welcomeurl", arrayStr.getString("data"));
					editor.commit();
				}

			}
		},address,params);
	}

	/**
	 * Routing order: if the stored or current version name is empty, or compareVersion reports a
	 * newer version, the guide is shown (request 0x198d). Otherwise, with no saved user and no
	 * uid, the main page opens. Otherwise, when online, auto-login runs with the saved username.
	 * Offline, the main page opens.
	 */
	private void startGuidePage() {
		SharedPreferences sharedPre = getSharedPreferences("version_shared",
				Context.MODE_PRIVATE);
		String oldVersion = sharedPre.getString("app_version", "");
		String newVersion = FeatureFunction.getAppVersionName(mContext);
		if (oldVersion == null || oldVersion.equals("") || newVersion == null
				|| newVersion.equals("")
				|| FeatureFunction.compareVersion(newVersion, oldVersion)) {
			Intent intent = new Intent();
			intent.setClass(this, GuideActivity.class);
			startActivityForResult(intent, 0x198d);
		} else if (loginUser == null && TextUtils.isEmpty(Common.getUid(mContext))) {
			showMainpage();
		} else if (isNetConnect) {
			loginAuto(username, this.loginUser.password);
		} else {
			showMainpage();
		}
	}

	/**
	 * On error all stored login state is wiped (login preference, uid, saved result, chat session)
	 * before the main page opens. When isOK is false it returns without navigating.
	 */
	private void loginAuto(final String username, final String password) {
		String address = "https://www.shop-host.example/index.php" + GlobalInterface.LOGIN;
		List<ParamsKey> list = new ArrayList<ParamsKey>();
		list.add(new ParamsKey(true, "phone", username));
		list.add(new ParamsKey(true, "password", password));
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				SharedPreferences preferences = mContext.getSharedPreferences("login_shared", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.remove("login");
				editor.commit();
				Common.setUid("");
				Common.saveLoginResult(mContext, null);
				TCChatManager.getInstance().logoutXmpp();
				showMainpage();
			}

			@Override
			public void onComplete(boolean isOK, JSONObject jsonObject) {
				if (!isOK)
					return;
				Log.e("arrayStr", jsonObject.getString("data"));
				User login_user = JSONObject.parseObject(jsonObject.getString("data"), User.class);
				if (login_user != null) {
					// Copies the password onto the parsed user so that the saved login result
					// holds it; startGuidePage reads loginUser.password for the next auto-login.
					login_user.password = password;
					Common.saveLoginResult(mContext, login_user);
					Common.setUid(login_user.uid);
					LoveLifeApp.getInstance().loginChat();
					SharedPreferences.Editor editor = mPreferences.edit();
					editor.putBoolean("isRemenber", true);
					editor.putString("username", username);
					// Only the username and the remember flag stay in these preferences; the
					// password lives in the saved login result instead.
					editor.remove("password");
					editor.commit();
					showMainpage();
					//登录完成后发送广播刷新我的页面
					sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_DESTROY_PROFILE_PAGE"));
					sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_REFRESH_FOCUS_COMMUNITY_LIST"));
					sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_SHOP_CART_NUM"));
					sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_USER_HEAD"));
					sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_USER_HEAD"));
					sendBroadcast(new Intent("com.lovelife.intent.action.UPDATE_COUNT_ACTION"));
					sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_SUPPLY_DETAIL"));
					setResult(RESULT_OK);
				}

			}
		}, address, FeatureFunction.spellParams(list));
	}

	/**
	 * Request 0x198d is the guide opened by startGuidePage and leads to the main page only on
	 * RESULT_OK. Request 200 re-asks for the permissions and reruns funciton if they are granted.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0x198d) {
			if (resultCode == RESULT_OK) {
				showMainpage();
			}
		}
		if(requestCode == 200){
			requestPermission(FORCE_REQUIRE_PERMISSIONS, true, new PermissionsResultListener() {
				@Override
				public void onPermissionGranted() {
					funciton();
				}

				@Override
				public void onPermissionDenied() {
					ToastUtil.showToast(mContext,"拒绝申请权限不能打开运用");
				}
			});
		}
	}

	/**
	 * Releasing back ends the whole process with System.exit instead of only closing this screen.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if ((event.getAction() == KeyEvent.ACTION_UP)
				&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			finish();
			System.exit(0);
		}
		return super.dispatchKeyEvent(event);
	}
}
