/*
 * Sends the wallet's pay password to the server after checking the input on the device. The
 * intent's flags pick both the title and the server path: "isNew" wins over "isSet", so a reset
 * after a forgotten password goes to the third step of that flow. The old password field is shown,
 * required and sent only when the password is changed. On success the screen posts UpdatePay and
 * closes; on failure it stays open so the user can try again.
 */
package com.ixdelix;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.event.UpdatePay;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * The wallet's pay password, six digits typed twice. "isSet" true sets a first password; with
 * "isNew" too it sets a new one after the identity check of a forgotten password; "isSet" false
 * changes the password and asks for the old one.
 */
public class PayPasswordManageActivity extends IndexActivity {

	private static final String SERVER = "https://www.app-host.example/index.php";

	private boolean mIsSet;
	private boolean mIsNew;
	private EditText mOldEdit;
	private EditText mNewEdit;
	private EditText mConfirmEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_password_manage);
	}

	@Override
	public void setupViews() {
		mIsSet = getIntent().getBooleanExtra("isSet", false);
		mIsNew = getIntent().getBooleanExtra("isNew", false);
		if (mIsNew) {
			setTitleLayout(getString(R.string.pay_pwd_title_reset));
		} else if (mIsSet) {
			setTitleLayout(getString(R.string.pay_pwd_title_set));
		} else {
			setTitleLayout(getString(R.string.pay_pwd_title_change));
		}
		mOldEdit = (EditText) findViewById(R.id.pay_pwd_old);
		mNewEdit = (EditText) findViewById(R.id.pay_pwd_new);
		mConfirmEdit = (EditText) findViewById(R.id.pay_pwd_confirm);
		mOldEdit.setVisibility(mIsSet ? View.GONE : View.VISIBLE);
		findViewById(R.id.pay_pwd_commit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden for every click, including the title bar's clicks passed on to
		// the base.
		hideKeyboard();
		if (v.getId() == R.id.pay_pwd_commit) {
			commit();
			return;
		}
		super.onClick(v);
	}

	private void commit() {
		String oldPassword = mOldEdit.getText().toString().trim();
		String password = mNewEdit.getText().toString().trim();
		String confirm = mConfirmEdit.getText().toString().trim();
		if (!mIsSet && TextUtils.isEmpty(oldPassword)) {
			new XZToast(mContext, getString(R.string.pay_pwd_input_old));
			return;
		}
		// The trimmed password must be exactly six digits: "12345" and "12a456" are both rejected.
		if (!password.matches("\\d{6}")) {
			new XZToast(mContext, getString(R.string.pay_pwd_input_new));
			return;
		}
		// Confirm is compared only after the six-digit check, so a short but matching pair still
		// gets the format message.
		if (!password.equals(confirm)) {
			new XZToast(mContext, getString(R.string.pay_pwd_not_same));
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Common.getUid(mContext));
		params.put("token", Common.getToken(mContext));
		params.put("password", password);
		String path;
		// Same order as the title in setupViews, so the title always matches the request that is
		// sent.
		if (mIsNew) {
			path = GlobalInterface.FORGETPAYPASSWORD3;
		} else if (mIsSet) {
			path = GlobalInterface.SETPAYPASSWORD;
		} else {
			path = GlobalInterface.UPDATEPAYPASSWORD;
			params.put("oldpassword", oldPassword);
		}
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject result) {
				hideProgressDialog();
				// A failed answer leaves the typed fields as they are for another try.
				if (!success) {
					return;
				}
				new XZToast(mContext, getString(R.string.pay_pwd_done));
				// The pay management screen shows "change" from now on.
				EventBus.getDefault().post(new UpdatePay());
				finish();
			}
		}, SERVER + path, params);
	}
}
