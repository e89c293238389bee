/*
 * Chat record screen with a title. Tapping the left layout closes the screen. sendRedBox checks
 * for a logged-in uid, then posts the uid and token to the SENDREDBOX endpoint. It shows a toast
 * when "data" comes back empty.
 */
package com.ixdelix.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.IndexActivity;
import com.ixdelix.R;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.HashMap;
import java.util.Map;

public class ChatRecordActivity extends IndexActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_record);
	}

	@Override
	public void setupViews() {
		setTitleLayout("聊天记录");
		initeView();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The keyboard is hidden before any click is handled.
		hideKeyboard();
		switch (v.getId()) {
		// 左
		case R.id.leftlayout:
			finish();
			break;
		default:
			break;
		}
	}

	private void sendRedBox() {
		String uid = Common.getUid(mContext);
		// Without a uid only a toast is shown and no request is sent.
		if (TextUtils.isEmpty(uid)) {
			new XZToast(mContext, "请登录");
			return;
		}
		Map<String, String> parmas = new HashMap<String, String>();
		parmas.put("uid", uid);
		parmas.put("token", Common.getToken(mContext));
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			@Override
			public void onComplete(boolean success, JSONObject result) {
				hideProgressDialog();
				if (!success) {
					return;
				}
				// An empty "data" counts as a failure even when the request itself succeeded. A
				// non-empty reply has no further handling.
				if (TextUtils.isEmpty(result.getString("data"))) {
					new XZToast(mContext, "发送失败");
					return;
				}
			}

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}
		}, "https://www.shop.example/index.php" + GlobalInterface.SENDREDBOX, parmas);
	}

	private void initeView() {
	}
}
