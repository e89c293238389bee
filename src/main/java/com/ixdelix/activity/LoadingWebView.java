/*
 * Opens a web page whose URL arrives in the "content" extra, titled with the "title" extra or a
 * default string when that extra is empty. Nothing is loaded when content is empty, and the back
 * area closes the screen.
 */
package com.ixdelix.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixdelix.IndexActivity;
import com.ixdelix.R;
import com.ixdelix.widget.LoadingProgressWebView;

public class LoadingWebView extends IndexActivity{
	
	private LoadingProgressWebView loadingProgressWebView;
	private String content;
	private String title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.banner_loading_webview);
	}
	
	@Override
	public void setupViews() {
		content = getIntent().getStringExtra("content");
		title = getIntent().getStringExtra("title");
		if(!TextUtils.isEmpty(title)){
			setTitleLayout(title);
		}else{
			setTitleLayout(getResources().getString(R.string.banner_webview_title));
		}
		loadingProgressWebView = (LoadingProgressWebView)findViewById(R.id.banner_webView);
		// A missing or empty URL leaves the web view blank.
		if(!TextUtils.isEmpty(content)){
			loadingProgressWebView.loadUrl(content);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		int tmpId = v.getId();
		if(tmpId == R.id.leftlayout){
			finish();
		}
	} 
}
