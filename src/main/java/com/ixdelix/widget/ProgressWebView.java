/*
 * Shows web pages so that links followed inside them open in this same view. The constructor adds
 * a full-size RelativeLayout child, takes focus, and installs two clients. One is a WebViewClient
 * that loads each requested URL itself. The other is a chrome client whose progress callback only
 * passes on to the base class.
 */
package com.ixdelix.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.cynora.framework.view.XZProgressDialog;

public class ProgressWebView extends WebView {
	private WebChromeClient myWebChromeClient;
	private Context context;
	private XZProgressDialog mProgressDialog;

	@SuppressWarnings("deprecation")
	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		RelativeLayout view = new RelativeLayout(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout.LayoutParams paramsView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(view, paramsView);

		requestFocus();
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true marks the navigation as handled, so
				// every link opens in this same view.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}
		});

		myWebChromeClient = new WebChromeClient();
		setWebChromeClient(myWebChromeClient);
	}

	/**
	 * Held in myWebChromeClient; onProgressChanged gets load progress from 0 to 100 and passes it
	 * only to the base class.
	 */
	public class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}
}
