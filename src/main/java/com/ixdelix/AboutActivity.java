package com.ixdelix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixdelix.global.FeatureFunction;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.util.HashMap;

public class AboutActivity extends IndexActivity implements View.OnClickListener {
	private TextView mVersionText;
	private TextView mCopyRightTextView;
	private TextView mWebViewTextView;
	private TextView mCustomerServicePhone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_page);
	}

	@Override
	public void onClick(View v) {
		hideKeyboard();
		switch (v.getId()) {
			case R.id.leftlayout:
				finish();
				break;
		}
	}

	@Override
	public void setupViews() {
		setTitleLayout(mContext.getString(R.string.about));
		mVersionText = (TextView) findViewById(R.id.version);
		mCopyRightTextView = (TextView) findViewById(R.id.copyright);
		mWebViewTextView = (TextView) findViewById(R.id.web_string);

		// The version name is appended to the app name with no separator.
		mVersionText.setText(mContext.getResources().getString(R.string.app_name) + FeatureFunction.getAppVersionName(this));
		mCopyRightTextView.setText(mContext.getResources().getString(R.string.copyright));
		mWebViewTextView.setText(mContext.getResources().getString(R.string.web_string));

		findViewById(R.id.customer_service).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, ChatUserActivity.class);

				// Reuses a stored session with id "10000" and chat type 100, and builds a new one
				// only when none exists.
				TCSession chatSession = TCChatManager.getInstance().getSessionByID(
						"10000", 100);

				if (chatSession == null) {
					chatSession = new TCSession();
					chatSession.setChatType(100);
					chatSession.setSessionName("示例客服");
					chatSession.setSessionHead("");
					chatSession.setFromId("10000");

					// A new session is marked as not followed ("0") in its extend map before it is
					// passed to the chat screen.
					HashMap<String, String> extendMap = new HashMap<>();
					String isfollow = "0";
					extendMap.put("isfollow", String.valueOf(isfollow));

					chatSession.setExtendMap(extendMap);
				}

				intent.putExtra("session", chatSession);
				startActivity(intent);
			}
		});
		// Same flow as the customer-service button, but for session id "10001".
		findViewById(R.id.customer_merchant).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, ChatUserActivity.class);

				TCSession chatSession = TCChatManager.getInstance().getSessionByID(
						"10001", 100);

				if (chatSession == null) {
					chatSession = new TCSession();
					chatSession.setChatType(100);
					chatSession.setSessionName("示例商务合作");
					chatSession.setSessionHead("");
					chatSession.setFromId("10001");

					HashMap<String, String> extendMap = new HashMap<>();
					String isfollow = "0";
					extendMap.put("isfollow", String.valueOf(isfollow));

					chatSession.setExtendMap(extendMap);
				}

				intent.putExtra("session", chatSession);
				startActivity(intent);

			}
		});
		mWebViewTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				// Opens url with a VIEW intent; the field initializer has already run by the time
				// this click can happen.
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				startActivity(intent);
			}
		});
		mCustomerServicePhone = (TextView) findViewById(R.id.customer_service_phone);
		mCustomerServicePhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in, so no call
				// permission is needed.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + "400-000-0000"));
				startActivity(intent);
			}
		});
	}

	private String url = "http://www.app.example";
}
