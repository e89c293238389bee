/*
 * Shows an info page about becoming a merchant in a WebView and sets the button under it from the
 * user's shop status. setupViews loads the page and, for a logged-in user, requests that user's
 * record. The reply's shop_status picks the button text. onClick later reads the same stored user
 * to choose which screen to open. Until that reply arrives, or when nobody is logged in, user
 * stays null and the button does nothing.
 */
package com.ixdelix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.HashMap;
import java.util.Map;

/**
 * 申请成为商家说明页
 * 
 */
public class ApplyBusinessIntroduceActivity extends IndexActivity implements
		View.OnClickListener {
	private Button next_btn;
	private User user;
	private String title;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.partner_activity);
		mContext = this;
	}

	@Override
	public void setupViews() {
		// The same title text is shown in the bar and also passed as the page's title query
		// parameter.
		this.title = "申请成为商家";
		this.setTitleLayout(title);
		next_btn = (Button) findViewById(R.id.next_btn);
		next_btn.setOnClickListener(this);

		mWebView = (WebView) findViewById(R.id.webview);
		initWebView();
		String url = "http://www.shopapp.example/index.php" + GlobalInterface.SHOWPAGE + "?title="
				+ title;
		mWebView.loadUrl(url);
		getUserData();

	}

	/**
	 * Returns at once when not logged in, leaving user null. The uid is sent as both uid and fuid,
	 * so the server is asked for the caller's own record.
	 */
	public void getUserData() {
		if (!Common.isLogin(mContext)) {
			return;
		}
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("uid", Common.getUid(mContext));
		requestParams.put("token", Common.getToken(mContext));
		requestParams.put("fuid", Common.getUid(mContext));
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();

			}

			@Override
			public void onComplete(boolean success, JSONObject obj) {
				if (!success) {
					return;
				}
				// An empty data field and an empty JSON array both mean no user record.
				// shop_status 0, 1, 2 and 3 map to apply, applying, already a merchant and apply
				// again. Any other value leaves the button text from the layout.
				if (!TextUtils.isEmpty(obj.getString("data"))
						&& !obj.getString("data").equals("[]")) {
					user = JSONObject.parseObject(obj.getString("data"),
							User.class);
					if (user.shop_status == 0) {
						next_btn.setText("申请成为商家");
					}
					if (user.shop_status == 1) {
						next_btn.setText("申请中");
					}
					if (user.shop_status == 2) {
						next_btn.setText("您已是商家");
					}
					if (user.shop_status == 3) {
						next_btn.setText("重新申请成为商家");
					}
				} else {
					new XZToast(mContext, "用户不存在");
				}
			}
		}, "https://www.shopapp.example/index.php" + GlobalInterface.USER_INFO, requestParams);
	}

	/**
	 * 初始化webView
	 * 
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	private void initWebView() {
		WebSettings webSettings = mWebView.getSettings();

		webSettings.setLoadWithOverviewMode(true); // 页面自适应 适应屏幕
		webSettings.setBuiltInZoomControls(true); // 页面支持缩放
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setGeolocationEnabled(true);// 启用地理定位
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);

		// This second group runs after the first, so where both set a value the later one holds:
		// zoom support ends off and the cache mode is LOAD_NO_CACHE.
		webSettings.setUseWideViewPort(true);
		webSettings.setAllowFileAccess(true); // 允许访问文件
		webSettings.setSupportZoom(false); // 关闭缩放
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setPluginState(WebSettings.PluginState.ON); // 设置启用Flash
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听物理返回键按下
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first steps through the page history and only leaves the activity once there is
			// none.
			if (mWebView != null && mWebView.canGoBack()) {
				// 如果WebView能返回则先返回上一级
				mWebView.goBack();
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			mWebView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		switch (v.getId()) {
		case R.id.next_btn:
			if (user == null) {
				break;
			}
			// Status 0 or 3 opens the application form and 2 opens the user's shop. Status 1, an
			// application under way, does nothing.
			if (user.shop_status == 0 || user.shop_status == 3) {
				Intent intent = new Intent(mContext, ApplyBusinessActivity.class);
				startActivity(intent);
			} else if (user.shop_status == 2) {
				Intent intent = new Intent(mContext, UserShopActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.leftlayout:
			finish();
			break;
		default:
			break;
		}
	}
}
