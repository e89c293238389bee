/*
 * Loads the URL passed in the "content" extra into a progress-showing web view, under a title from
 * resources; the left layout closes the screen.
 */
package com.ixdelix.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixdelix.IndexActivity;
import com.ixdelix.R;
import com.ixdelix.widget.LoadingProgressWebView;

/**
 * 广告加载web网络
 */
public class BannerLoadingWebView extends IndexActivity {

	private LoadingProgressWebView loadingProgressWebView;
	private String content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.banner_loading_webview);
	}

	@Override
	public void setupViews() {
		setTitleLayout(getResources().getString(R.string.banner_webview_title));
		loadingProgressWebView = (LoadingProgressWebView) findViewById(R.id.banner_webView);
		content =getIntent().getStringExtra("content");
		// If the extra is missing or empty, the web view stays blank.
		if (!TextUtils.isEmpty(content)) {
			loadingProgressWebView.loadUrl(content);
		}
	}
	@Override
	public void onClick(View view) {
		super.onClick(view);
		// The keyboard is hidden on every click before the id is checked.
		hideKeyboard();
		switch (view.getId()) {
		case R.id.leftlayout:
			finish();
			break;
		}
	}
}
