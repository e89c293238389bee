/*
 * Logs a user in either by phone and password or by a texted code, and closes itself once a login
 * finishes elsewhere. Password login posts the phone, the password and the device id. On success
 * it saves the returned user through Common, remembers the phone number for the next visit and
 * starts the chat login, opening CompleteInfoActivity first when the profile has no gender. Code
 * login only asks the server for a code, then hands the phone and password to
 * ChnageDeivceLoginActivity. The screen registers with EventBus in onCreate and unregisters in
 * onDestroy.
 */
package com.ixdelix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.ixdelix.entity.ParamsKey;
import com.ixdelix.entity.User;
import com.ixdelix.event.FinishEvent;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Login with account and password, or with a code sent to the phone (ChnageDeivceLoginActivity
 * takes the code). On success the user, uid and token are kept through Common and the chat login
 * starts.
 */
public class LoginActivity extends IndexActivity {

	/**
	 * Request code for RegisterActivity; its result carries the new account in "mInputAccount".
	 */
	private static final int REGISTER_REQUEST = 1110;

	private EditText mAccountEdit, mPwdEdit;
	private SharedPreferences mPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_view);
		EventBus.getDefault().register(this);
	}

	@Override
	public void setupViews() {
		mPreferences = getSharedPreferences(Common.REMENBER_SHARED, Context.MODE_PRIVATE);
		mAccountEdit = (EditText) findViewById(R.id.account_edit);
		mPwdEdit = (EditText) findViewById(R.id.pwd_edit);
		// Only the account is refilled; the password field always starts empty.
		if (mPreferences.getBoolean(Common.ISREMENBER, false)) {
			mAccountEdit.setText(mPreferences.getString(Common.USERNAME, ""));
		}
		findViewById(R.id.rl_finish).setOnClickListener(this);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.code_login_btn).setOnClickListener(this);
		findViewById(R.id.register_btn).setOnClickListener(this);
		findViewById(R.id.forget_pwd_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		hideKeyboard();
		// All spaces are stripped before any check, so "138 0000 0000" becomes "13800000000".
		String account = mAccountEdit.getText().toString().replace(" ", "");
		String password = mPwdEdit.getText().toString().replace(" ", "");
		switch (v.getId()) {
		case R.id.rl_finish:
			finish();
			break;
		case R.id.login_btn:
			if (TextUtils.isEmpty(account)) {
				new XZToast(mContext, getString(R.string.please_input_account));
			} else if (TextUtils.isEmpty(password)) {
				new XZToast(mContext, getString(R.string.please_input_pwd));
			} else {
				login(account, password);
			}
			break;
		case R.id.code_login_btn:
			// Code login needs a valid mobile number in the account field, while the password may
			// be empty.
			if (TextUtils.isEmpty(account)) {
				new XZToast(mContext, getString(R.string.please_input_account));
			} else if (!FeatureFunction.isMobileNum(account)) {
				new XZToast(mContext, getString(R.string.input_username_error));
			} else {
				sendCode(account, password);
			}
			break;
		case R.id.register_btn:
			startActivityForResult(new Intent(mContext, RegisterActivity.class), REGISTER_REQUEST);
			break;
		case R.id.forget_pwd_btn:
			startActivity(new Intent(mContext, ForgetPwdActity.class));
			break;
		default:
			break;
		}
	}

	private void login(final String account, final String password) {
		List<ParamsKey> params = new ArrayList<ParamsKey>();
		params.add(new ParamsKey(true, "phone", account));
		params.add(new ParamsKey(true, "password", password));
		params.add(new ParamsKey(true, "phone_type", FeatureFunction.getDeviceID()));
		// The dialog is hidden on both the error path and the completion path.
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject jsonObject) {
				hideProgressDialog();
				// A failed call or a data field that parses to null leaves the screen open, with
				// nothing more done here.
				User user = success ? JSONObject.parseObject(jsonObject.getString("data"), User.class) : null;
				if (user == null) {
					return;
				}
				user.password = password;
				Common.saveLoginResult(mContext, user);
				Common.setUid(user.uid);
				Common.setToken(user.token);
				// The account is remembered and any stored password is removed, so only the
				// account is refilled next time.
				mPreferences.edit().putBoolean(Common.ISREMENBER, true).putString(Common.USERNAME, account)
						.remove(Common.PASSWORD).commit();
				// Runs only after the uid and token have been set on Common.
				LoveLifeApp.getInstance().loginChat();
				if (TextUtils.isEmpty(user.gender)) {
					startActivity(new Intent(mContext, CompleteInfoActivity.class));
				}
				// RESULT_OK tells a screen that started this one for a result that the login
				// succeeded.
				setResult(RESULT_OK);
				finish();
			}
		}, "https://www.app.example/index.php" + GlobalInterface.LOGIN, FeatureFunction.spellParams(params));
	}

	/** Asks for a login code, then lets ChnageDeivceLoginActivity log in with it. */
	private void sendCode(final String account, final String password) {
		List<ParamsKey> params = new ArrayList<ParamsKey>();
		params.add(new ParamsKey(true, "phone", account));
		params.add(new ParamsKey(true, "type", "1"));
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
			}

			@Override
			public void onComplete(boolean success, JSONObject jsonObject) {
				// Without success no screen opens, and errors are not reported here.
				if (!success) {
					return;
				}
				Intent intent = new Intent(mContext, ChnageDeivceLoginActivity.class);
				intent.putExtra("phone", account);
				intent.putExtra("password", password);
				startActivity(intent);
			}
		}, "https://www.app.example/index.php" + GlobalInterface.GETCODE, FeatureFunction.spellParams(params));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled registration, or one that returns no data, leaves the account field
		// unchanged.
		if (requestCode == REGISTER_REQUEST && resultCode == RESULT_OK && data != null) {
			mAccountEdit.setText(data.getStringExtra("mInputAccount"));
			// RegisterActivity kept the new user's uid and token: the user is logged in
			LoveLifeApp.getInstance().loginChat();
		}
	}

	/** A finished code login (1) or a completed profile (3) closes this screen. */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(FinishEvent event) {
		if (event.getTag() == 1 || event.getTag() == 3) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering before the activity is destroyed keeps EventBus from holding this screen
		// and calling it after it has finished.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
