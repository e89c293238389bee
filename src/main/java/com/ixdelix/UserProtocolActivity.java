/*
 * Fetches the agreement page address from the REGISTAGREEMENT endpoint as soon as views are set
 * up, and loads that address into the WebView. The back layout closes the screen.
 */
package com.ixdelix;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.global.GlobalInterface;
import com.cynora.framework.api.CallBack;

public class UserProtocolActivity extends IndexActivity implements View.OnClickListener {

	WebView mWebView;
	private boolean mIsAgree = true;
	private boolean mIsHideAgreeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_protocol);
	}

	@Override
	public void setupViews() {
		mIsHideAgreeBtn = getIntent().getBooleanExtra("hide_btn",false);

		setTitleLayout(mContext.getResources().getString(R.string.user_protocl));

		mWebView = (WebView) findViewById(R.id.webview);
		// Sets UTF-8 as the default text encoding for pages that declare none.
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		mWebView.setPadding(5, 5, 5, 5);

		getProtocol();
	}

	private void getProtocol(){
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean isSuccess, JSONObject json) {
				hideProgressDialog();
				if (!isSuccess) {
					return;
				}
				// The response must carry data.url; only that address is loaded, and a failed
				// request leaves the WebView empty.
				JSONObject dataJson = json.getJSONObject("data");
				mWebView.loadUrl(dataJson.getString("url"));
			}
		}, "https://www.shop-api.example/index.php"+GlobalInterface.REGISTAGREEMENT, null);
	}

	@Override
	public void onClick(View v) {
		// The back layout finishes the screen after the keyboard is hidden.
		super.onClick(v);
		hideKeyboard();
		if(v.getId() == R.id.leftlayout){
			finish();
		}
	}
}
