/*
 * Shows a membership application page in a WebView and lets a logged-in non-member pay for
 * membership. setupViews loads the page, builds the payment-choice dialog and fetches the user.
 * The fetched user gates the next button, whose tap opens the dialog. Confirming the dialog calls
 * applyVip with alipay or wxpay, and the server reply either reports a balance payment or passes
 * order data to payForAli or payForWeixin. Alipay results come back through payHandler, and wxpay
 * results arrive as a WeChartPayEvent over EventBus; success in either case posts UpdateUserEvent
 * and closes the page.
 */
package com.ixdelix;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.SignInfo;
import com.ixdelix.entity.User;
import com.ixdelix.event.UpdateUserEvent;
import com.ixdelix.event.WeChartPayEvent;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.util.WXPayUtils;
import com.ixdelix.widget.dialog.PayForBottomDialog;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OpenMemberActivity extends IndexActivity implements View.OnClickListener {

	private String title;
	private WebView mWebView;
	private Button next_btn;
	/**
	 * Null until getUserData succeeds, and the next button does nothing while it is null.
	 */
	private User user;//用户

	/**
	 * Toggled by the dialog's two rows and read when confirm is pressed, so with no toggle the
	 * payment type is alipay.
	 */
	private boolean isZhifuBao = true;//默认选择支付宝支付
	private PayForBottomDialog payForBottomDialog;//底部弹出框
	private ImageView oneImageView, twoImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.partner_activity);
		// Paired with the unregister in onDestroy, so weixinPayResult receives WeChartPayEvent
		// only while the activity lives.
		EventBus.getDefault().register(this);
		mContext = this;
	}

	@Override
	public void setupViews() {

		// 设置标题栏
		title = "申请成为会员";
		setTitleLayout(title);

		next_btn = (Button) findViewById(R.id.next_btn);
		next_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (user != null) {
					// A member (member_level above 0) gets no dialog; the label set in getUserData
					// already says so.
					if (user.member_level > 0) {
						return;
					}
					payForBottomDialog.show();
				}
			}
		});
		mWebView = (WebView) findViewById(R.id.webview);
		initWebView();
		String url = "http://www.shop-app.example/index.php" + GlobalInterface.SHOWPAGE + "?title=申请会员";
		mWebView.loadUrl(url);
		// The next button's handler calls show on this dialog, so it has to be built here during
		// setup.
		initDialog();
		getUserData();
	}

	/**
	 * 初始化弹出框
	 */
	private void initDialog() {
		PayForBottomDialog.Builder builder = new PayForBottomDialog.Builder(mContext);
		payForBottomDialog = builder.setClicklister(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ojbk_btn:
					if (isZhifuBao) {
						applyVip("alipay");
					} else {
						applyVip("wxpay");
					}
					payForBottomDialog.dismiss();
					break;
				case R.id.layout_ali:
					isZhifuBao = true;
					oneImageView.setVisibility(View.VISIBLE);
					twoImageView.setVisibility(View.GONE);
					break;
				case R.id.layout_wechart:
					isZhifuBao = false;
					oneImageView.setVisibility(View.GONE);
					twoImageView.setVisibility(View.VISIBLE);
					break;
				}
			}
		}).create();
		// The check-mark images are read from the builder after create. The row handlers show one
		// of them and hide the other.
		oneImageView = builder.getOneImageView();
		twoImageView = builder.getTwoImageView();
	}

	/**
	 * 微信支付
	 */
	private void payForWeixin(SignInfo mWzDatum) {
		new WXPayUtils.WXPayBuilder().setAppId(mWzDatum.getAppid())
				.setPartnerId(mWzDatum.getPartnerid()).setPrepayId(mWzDatum.getPrepayid())
				.setPackageValue("Sign=WXPay").setNonceStr(mWzDatum.getNoncestr()).setTimeStamp(mWzDatum.getTimestamp())
				.setSign(mWzDatum.getSign()).build().toWXPayNotSign(this);
		payForBottomDialog.dismiss();
	}

	/**
	 * 支付宝支付
	 */
	private void payForAli(final String orderinfo) {
		// The blocking payV2 call runs on a new thread. Its result map goes to payHandler as
		// message 101, so the toast and dismiss happen on the handler's thread.
		final Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(OpenMemberActivity.this);
				Map<String, String> result = alipay.payV2(orderinfo, true);
				Message msg = new Message();
				msg.what = 101;
				msg.obj = result;
				payHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 申请会员
	 */
	public void applyVip(final String payType) {
		if (!Common.isLogin(mContext)) return;
		Map<String, String> params = new HashMap<>();
		params.put("uid", Common.getUid(mContext));
		params.put("token", Common.getToken(mContext));
		params.put("payment", payType);
		params.put("system", "android");
		showProgressDialog();
		
		getData(new CallBack<JSONObject>() {
			
			@Override
			public void onError(VolleyError response) {
				hideProgressDialog();
			}
			
			@Override
			public void onComplete(boolean success, JSONObject data) {
				hideProgressDialog();
				if (!success) return;
				// A state code of 2 is reported as a balance payment, and in that case no payment
				// SDK is started.
				AppState appState = new AppState(data.getString("state"));
				if (appState.code == 2) {
					new XZToast(mContext, "您已使用余额支付成功");
					return;
				}
				// For alipay the order string is read from data.data. Any other type parses data
				// as SignInfo, and a null parse starts nothing.
				if (payType.equals("alipay")) {//支付宝支付
					String aliPayInfo = data.getJSONObject("data").getString("data");
					payForAli(aliPayInfo);
				} else {//微信
					SignInfo mWzDatum = JSONObject.parseObject(data.getString("data"), SignInfo.class);
					if (mWzDatum != null) {
						payForWeixin(mWzDatum);
					}
				}
			}
		}, "https://www.shop-app.example/index.php" + GlobalInterface.APPLYVIP, params);
	}

	//支付宝支付结果回调
	Handler payHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			Map<String, String> resultMap = (Map<String, String>) msg.obj;
			// resultStatus is a numeric string: 9000 is handled as success, 6001 as cancel and any
			// other number as failure. A non-numeric value is swallowed by the catch.
			String resultInfo = resultMap.get("resultStatus");
			Log.e("测试支付宝回调", resultInfo);
			if (!TextUtils.isEmpty(resultInfo)) {
				try {
					int resultStatus = Integer.parseInt(resultInfo);
					switch (resultStatus) {
					case 9000:
						new XZToast(mContext, "支付成功");
						// After a 200 ms pause on a background thread, the user-refresh event is
						// posted and the activity finishes.
						new Thread() {
							@Override
							public void run() {
								super.run();
								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								EventBus.getDefault().post(new UpdateUserEvent());
								finish();
							}
						}.start();
						break;
					case 6001:
						// "6001"代表用户中途取消
						new XZToast(mContext, "取消支付");
						break;
					default:
						new XZToast(mContext, "支付宝支付失败");
						break;
					}
				} catch (Exception e) {
				}
			}
			// Runs for every result, including an empty status.
			payForBottomDialog.dismiss();
		}
	};

	/**
	 * 接受微信支付回调结果
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void weixinPayResult(WeChartPayEvent weChartPayEvent) {
		int errCode=weChartPayEvent.getErrCode();
		// Only codes 0, -2 and -1 produce feedback; any other code is ignored and the page stays
		// open.
		if (errCode==0) {
			new XZToast(mContext, "支付成功");
			finish();
			EventBus.getDefault().post(new UpdateUserEvent());
		} else if (errCode==(-2)) {
			new XZToast(mContext, "取消支付");
		} else if (errCode==(-1)) {
			new XZToast(mContext, "支付失败");
		}
	}

	/**
	 * 获取用户信息
	 */
	public void getUserData() {
		if (!Common.isLogin(mContext)) return;
		Map<String, String> commPar = new HashMap<>();
		commPar.put("uid", Common.getUid(mContext));
		commPar.put("token", Common.getToken(mContext));
		commPar.put("fuid", Common.getUid(mContext));
		getData(new CallBack<JSONObject>() {
			
			@Override
			public void onError(VolleyError response) {
				hideProgressDialog();
			}
			
			@Override
			public void onComplete(boolean success, JSONObject result) {
				if (!success) {
					return;
				}
				// An empty data field or the literal "[]" counts as no user and leaves user null.
				if (TextUtils.isEmpty(result.getString("data"))
						|| result.getString("data").equals("[]")) {
					new XZToast(mContext, "用户不存在");
					return;
				}
				user = JSONObject.parseObject(result.getString("data"), User.class);
				// For example, level 1 shows the already-member label, and the next button then
				// returns without opening the dialog.
				if (user.member_level > 0) {
					next_btn.setText("您已是会员");
				} else {
					next_btn.setText("开通会员特权");
				}
			}
		}, "https://www.shop-app.example/index.php" + GlobalInterface.USER_INFO, commPar);
	}

	/**
	 * 初始化webView
	 */
	private void initWebView() {
		// 启用支持javascript
		WebSettings settings = mWebView.getSettings();
		// Later calls override earlier ones, so zoom support ends disabled and the cache mode ends
		// as LOAD_NO_CACHE.
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(true);
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setSupportZoom(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT); // 设置 缓存模式
		settings.setGeolocationEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setAllowFileAccess(true); // 允许访问文件
		settings.setSupportZoom(false); // 不支持缩放
		settings.setLoadWithOverviewMode(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView's history and leaves the activity only when there is no
		// earlier page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView != null && mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed and the EventBus subscription dropped before the superclass
		// teardown.
		if (mWebView != null)
			mWebView.destroy();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		// Only the title's left area is handled here, and it closes the page.
		if (v.getId() == R.id.leftlayout) {
			finish();
		}
	}
}
