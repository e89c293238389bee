/*
 * Screen that binds a new phone number through two server calls that share the same number check.
 * getCode asks for a code and locks its button for 60 seconds. bind sends uid, token, number and
 * code, then broadcasts the new number and closes. Both calls show a progress dialog that each
 * callback hides, on error or on completion.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds a phone number to the account: the bound number ("phone") is shown, a code is sent to the
 * new number, and the number is bound with that code. The profile hears of it through
 * ProfileActivity.ACTION_REFRESH_BIND_PHONE.
 */
public class BindPhoneActivity extends IndexActivity {

	/**
	 * Base address; each call appends a path from GlobalInterface.
	 */
	private static final String SERVER = "https://www.app.example/index.php";

	private EditText mPhoneEdit;
	private EditText mCodeEdit;
	private Button mCodeBtn;
	private CountDownTimer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_phone);
	}

	@Override
	public void setupViews() {
		setTitleLayout(getString(R.string.bind_phone_title));
		// Without a "phone" extra, bind_phone_none is shown instead of a number.
		String phone = getIntent().getStringExtra("phone");
		((TextView) findViewById(R.id.bind_phone_current)).setText(TextUtils.isEmpty(phone)
				? getString(R.string.bind_phone_none) : getString(R.string.bind_phone_current, phone));
		mPhoneEdit = (EditText) findViewById(R.id.bind_phone_input);
		mCodeEdit = (EditText) findViewById(R.id.bind_phone_code);
		mCodeBtn = (Button) findViewById(R.id.bind_phone_get_code);
		mCodeBtn.setOnClickListener(this);
		findViewById(R.id.bind_phone_commit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden for every click, including clicks passed on to super.
		hideKeyboard();
		switch (v.getId()) {
		case R.id.bind_phone_get_code:
			getCode();
			break;
		case R.id.bind_phone_commit:
			bind();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	private String inputPhone() {
		String phone = mPhoneEdit.getText().toString().trim();
		// After trimming, accepts only a 1 followed by ten digits, 11 in all. Anything else shows
		// a toast and returns null, which both callers take as a signal to stop.
		if (!phone.matches("1\\d{10}")) {
			new XZToast(mContext, getString(R.string.bind_phone_input_phone));
			return null;
		}
		return phone;
	}

	private void getCode() {
		String phone = inputPhone();
		if (phone == null) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("type", "0");
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject result) {
				hideProgressDialog();
				// The countdown starts only when the server reports success, so a failed request
				// leaves the button usable.
				if (success) {
					new XZToast(mContext, getString(R.string.bind_phone_code_sent));
					startCountDown();
				}
			}
		}, SERVER + GlobalInterface.GETCODE, params);
	}

	/** A new code can be asked for after 60 seconds. */
	private void startCountDown() {
		// The button stays disabled until onFinish re-enables it and restores its label.
		mCodeBtn.setEnabled(false);
		mTimer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Shows whole seconds left by integer division; 59500 ms shows 59.
				mCodeBtn.setText(getString(R.string.bind_phone_wait, millisUntilFinished / 1000));
			}

			@Override
			public void onFinish() {
				mCodeBtn.setEnabled(true);
				mCodeBtn.setText(R.string.bind_phone_get_code);
			}
		}.start();
	}

	private void bind() {
		// Reads the number again from the field, so it must still pass the same check as when the
		// code was requested.
		final String phone = inputPhone();
		if (phone == null) {
			return;
		}
		String code = mCodeEdit.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			new XZToast(mContext, getString(R.string.bind_phone_input_code));
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Common.getUid(mContext));
		params.put("token", Common.getToken(mContext));
		params.put("phone", phone);
		params.put("code", code);
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject result) {
				hideProgressDialog();
				if (!success) {
					return;
				}
				new XZToast(mContext, getString(R.string.bind_phone_done));
				Intent intent = new Intent(ProfileActivity.ACTION_REFRESH_BIND_PHONE);
				// setPackage keeps the broadcast inside this app, and the receiver finds the new
				// number in "phone".
				intent.setPackage(getPackageName());
				intent.putExtra("phone", phone);
				sendBroadcast(intent);
				// Closes only after success; on failure the screen stays open so the user can try
				// again.
				finish();
			}
		}, SERVER + GlobalInterface.BINDPHONE, params);
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops the ticks from updating the button after the activity is destroyed.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}
}
