/*
 * Collects feedback text and a contact, which must be an email address or a mobile number. It
 * checks both, then posts them with the user's uid and token. On success it thanks the user and
 * closes the screen.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.HashMap;
import java.util.Map;

public class FeedBackActivity extends IndexActivity implements View.OnClickListener{
	private EditText mContentText;
	private EditText mPhoneEdit;
	private Button mFeedBackBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.feedback_page);
	}
	
	public void setupViews() {
		setTitleLayout("反馈意见");
		mContentText = (EditText) findViewById(R.id.content);
		mPhoneEdit = (EditText) findViewById(R.id.phone);
		mFeedBackBtn = (Button) findViewById(R.id.feed_back_btn);
		mFeedBackBtn.setOnClickListener(this);
	}

	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			break;
		case R.id.feed_back_btn: {
			String content = mContentText.getText().toString().trim();
			String phone = mPhoneEdit.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				new XZToast(mContext, "请填写反馈内容");
				return;
			} 
			if (TextUtils.isEmpty(phone)) {
				new XZToast(mContext, "请填写联系方式");
				return;
			}
			// A contact containing "@" is checked as an email address, and any other contact as a
			// mobile number. Both failed checks show the same input_email_error message.
			if(phone.contains("@")){
				boolean isEmail = FeatureFunction.isEmail(phone);
				if(!isEmail){
					Toast.makeText(mContext, R.string.input_email_error,Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				boolean isMobile = FeatureFunction.isMobileNum(phone);
				if(!isMobile){
					Toast.makeText(mContext, R.string.input_email_error,Toast.LENGTH_SHORT).show();
					return;
				}
			}
			feedBackMessage(content, phone);
		}
			break;
		}
	}
	
	private void feedBackMessage(String content,String phone){
		// Without a stored uid, the login screen is opened and nothing is sent; the feedback
		// screen stays open with its text.
		String uid=Common.getUid(mContext);
		if(TextUtils.isEmpty(uid)){
			Intent intent=new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		Map<String,String> map=new HashMap<String,String>();
		map.put("content", content);
		map.put("contact", phone);
		map.put("uid", uid);
		map.put("token",Common.getToken(mContext));
		showProgressDialog();
		// The dialog is hidden on both paths. A network error shows the error's message. A false
		// result flag returns silently and keeps the screen open, while a true one shows a
		// thank-you toast and closes it.
		getData(new CallBack<JSONObject>() {
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}

			public void onComplete(boolean n, JSONObject object) {
				hideProgressDialog();
				if(n == false){
					return;
				}
				new XZToast(mContext, "感谢反馈，我们会尽快处理");
				finish();
			}
		}, "https://www.server.example/index.php"+ GlobalInterface.USER_FEEDBACK, map);
	}
}
