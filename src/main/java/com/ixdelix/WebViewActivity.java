package com.ixdelix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixdelix.activity.LoadingWebView;
import com.ixdelix.global.GlobalInterface;

/**
 * A web page, shown by LoadingWebView: the "url" extra, or else the server's page of the "title"
 * extra (help, business cooperation, the register agreement). Without a title, "type" names the
 * page: 1 price comparison, 2 a note, 4 the parcel's track.
 */
public class WebViewActivity extends LoadingWebView {

	private static final String SHOW_PAGE_URL = "http://www.app.example/index.php" + GlobalInterface.SHOWPAGE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		String title = intent.getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			if (TextUtils.isEmpty(url)) {
				url = SHOW_PAGE_URL + "?title=" + Uri.encode(title);
			}
		} else {
			switch (intent.getIntExtra("type", 0)) {
			case 1:
				intent.putExtra("title", getString(R.string.web_title_compare));
				break;
			case 2:
				intent.putExtra("title", getString(R.string.web_title_note));
				break;
			case 4:
				intent.putExtra("title", getString(R.string.web_title_express));
				break;
			default:
				break;
			}
		}
		// LoadingWebView loads the address in "content".
		intent.putExtra("content", url);
		super.onCreate(savedInstanceState);
	}
}
