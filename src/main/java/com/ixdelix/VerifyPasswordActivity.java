/*
 * Collects a phone number and a password, checks that neither is empty, and posts them with the
 * stored uid and token to the FORGETPAYPASSWORD2 endpoint. When the request succeeds it shows a
 * toast, closes itself and opens PayPasswordManageActivity with isSet and isNew both true.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.HashMap;
import java.util.Map;

//验证身份
public class VerifyPasswordActivity extends IndexActivity{
	EditText et_name;
	EditText et_id_number;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_password);
	}

	@Override
	public void setupViews() {
		setTitleLayout("");
		// Whatever the ids suggest, the text in et_name is sent as the phone number and the text
		// in et_id_number as the password.
		et_name=(EditText)findViewById(R.id.et_name);
		et_id_number=(EditText)findViewById(R.id.et_id_number);
		findViewById(R.id.tv_next).setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		switch (v.getId()) {
		case R.id.tv_next:
			String name=et_name.getText().toString();
			String id_number=et_id_number.getText().toString();
			// The checks run in order, so with both fields blank only the phone prompt appears;
			// text made only of spaces passes.
			if (TextUtils.isEmpty(name)) {
				new XZToast(mContext, "请输入手机号");
				return;
			}
			if (TextUtils.isEmpty(id_number)) {
				new XZToast(mContext, "请输入密码");
				return;
			}
			forgetPayPassword2(name,id_number);
			break;

		case R.id.leftlayout:
			finish();
			break;
		}
	}
	/**
	 * The parameters name and number carry the phone and password, sent under the keys phone and
	 * password with uid and token. Either callback hides the progress dialog.
	 */
	public void forgetPayPassword2(String name,String number) {
		final String uid = Common.getUid(mContext);
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("token", Common.getToken(mContext));
		params.put("phone", name);
		params.put("password", number);
		showProgressDialog();
		String url = "https://www.shop.example/index.php" + GlobalInterface.FORGETPAYPASSWORD2;
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}
			@Override
			public void onComplete(boolean isSuccess, JSONObject result) {
				hideProgressDialog();
				// A failed result returns without any toast from this class.
				if (!isSuccess) {
					return;
				}
				new XZToast(mContext, "验证通过");
				// Finishing first means pressing back from the management screen does not return
				// to this form.
				finish();
				startActivity(new Intent(mContext, PayPasswordManageActivity.class).putExtra("isSet", true).putExtra("isNew", true));

			}
		}, url, params);
	}
}
