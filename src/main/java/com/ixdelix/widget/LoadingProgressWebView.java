/*
 * Web view that turns on JavaScript, keeps link navigation inside itself and overlays a thin
 * progress bar fed by the chrome client's progress callbacks.
 */
package com.ixdelix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * 带加载进度条的WebView：顶部细进度条随页面加载前进，加载完隐藏；页面内的链接在本控件中打开。
 */
public class LoadingProgressWebView extends WebView {

	private final ProgressBar mProgressBar;

	public LoadingProgressWebView(Context context) {
		this(context, null);
	}

	public LoadingProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Horizontal style, so progress values 0 to 100 draw as a filling bar.
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		int height = (int) (3 * context.getResources().getDisplayMetrics().density);
		// Placed at x 0, y 0 with full width and 3dp height, for example 6 px at density 2.
		addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps the page in this view.
				view.loadUrl(url);
				return true;
			}
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressBar.setProgress(newProgress);
				// Hidden once progress reaches 100, and shown again when a new load reports less.
				mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
				super.onProgressChanged(view, newProgress);
			}
		});
	}
}
