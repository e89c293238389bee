/*
 * Handles phone-number sign-up: the user asks for an SMS code for a mobile number, then fills a
 * form that is checked locally and posted to the server. setupViews wires the views and opens the
 * preferences. getValidCode sets isGetCode on success and starts runTime, which locks the request
 * button for a Handler-driven countdown; onClick will not submit until isGetCode is set. A
 * successful register stores the returned uid and token through Common and records the account as
 * remembered. It also returns the account to the caller as the activity result and opens
 * CompleteInfoActivity.
 */
package com.ixdelix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.ParamsKey;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterActivity extends PhotoBaseActivity {
	private EditText mAccuontEdit, mPwdEdit, mValidCodeEdit, pwd_edit_two;
	private Button mOkBtn, mGetValicCodeBtn;
	private EditText invitePersonPhoneEdt;
	private String mInputAccount, mInputPwd, mInputValidCode,
			mInvitePersonPhoneNum;
	/**
	 * Preferences file used to remember the account name after a successful registration; register
	 * writes to it.
	 */
	public SharedPreferences mPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_view);

	}

	@Override
	protected void onDestroy() {
		// Drops pending countdown messages so the Handler does not update the button after the
		// activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void setupViews() {
		// Must be opened here because register later calls mPreferences.edit() without a null
		// check.
		mPreferences = getSharedPreferences("remenber_shared", MODE_PRIVATE);
		findViewById(R.id.rl_finish).setOnClickListener(this);
		findViewById(R.id.ll_bottom).setOnClickListener(this);
		pwd_edit_two = (EditText) findViewById(R.id.pwd_edit_two);
		mAccuontEdit = (EditText) findViewById(R.id.account_edit);
		mPwdEdit = (EditText) findViewById(R.id.pwd_edit);
		mValidCodeEdit = (EditText) findViewById(R.id.valid_code);
		mOkBtn = (Button) findViewById(R.id.ok_btn);
		mOkBtn.setOnClickListener(this);
		mGetValicCodeBtn = (Button) findViewById(R.id.get_valid_code_btn);
		mGetValicCodeBtn.setOnClickListener(this);
		invitePersonPhoneEdt = (EditText) findViewById(R.id.invite_people_phone_edit);
		mAccuontEdit
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
					}
				});
	}

	/**
	 * Set only after a successful code request; the OK button refuses to submit while it is false.
	 */
	boolean isGetCode;

	/**
	 * Disables the request button and queues the first tick one second later; the Handler
	 * re-enables it when the countdown ends.
	 */
	public void runTime() {
		mGetValicCodeBtn.setEnabled(false);
		handler.sendEmptyMessageDelayed(1, 1000);
	}

	// Counts down once per second before the code can be requested again
	private Handler handler = new Handler() {
		// Shared across every countdown: it is reset to 60 only when a countdown finishes, so a
		// new countdown always starts from 60.
		private int count = 60;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The displayed value is taken before the decrement, so the button shows 60, 59 … 1
			// over about sixty seconds.
			mGetValicCodeBtn
					.setText(getString(R.string.time_format, count));
			count--;
			// After the tick that shows 1, count drops to 0, so no further tick is queued and the
			// button is reset for a new request.
			if (count > 0) {
				handler.sendEmptyMessageDelayed(1, 1000);
			} else {
				count = 60;
				mGetValicCodeBtn.setEnabled(true);
				mGetValicCodeBtn.setText("重新发送验证码");
			}

		}
	};

	private void getValidCode() {
		Map<String, String> parmas = new HashMap<String, String>();
		parmas.put("phone", mInputAccount);
		// Request type sent as the fixed value "0".
		parmas.put("type", "0");
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject jsonObject) {
				hideProgressDialog();
				if (!success) {
					return;
				}
				// The response's "state" string is parsed into an AppState, and only code 0 counts
				// as success.
				AppState state = new AppState(jsonObject.getString("state"));
				if (state == null || state.code != 0) {
					return;
				}
				isGetCode = true;
				runTime();
				JSONObject jsonObject1 = jsonObject.getJSONObject("data");

				// Keeps the code from the response's "data" object, but the OK button replaces
				// this value with what the user typed before register runs.
				mInputValidCode = jsonObject1.getString("code");
			}
		}, "https://www.app.example/index.php" + GlobalInterface.GETCODE, parmas);
	}

	/**
	 * Asks the server whether the number is already registered and toggles the password field
	 * accordingly.
	 */
	private void checkphone() {
		Map<String, String> parmas = new HashMap<String, String>();
		parmas.put("phone", mInputAccount);
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {

				new XZToast(mContext, "获取数据失败");
			}

			@Override
			public void onComplete(boolean success, JSONObject jsonObject) {
				if (!success) {
					return;
				}
				Log.e("checkphone", jsonObject.toString());
				AppState state = new AppState(jsonObject.getString("state"));
				if (state == null || state.code != 0) {
					new XZToast(mContext, "获取数据失败");
				} else {
					JSONObject data = jsonObject.getJSONObject("data");
					// The password field is hidden only when "phone_regist" equals 1; if the key
					// is absent its visibility is left unchanged.
					if (data.containsKey("phone_regist")) {
						if (data.getInteger("phone_regist") == 1) {
							mPwdEdit.setVisibility(View.GONE);
						} else {
							mPwdEdit.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}, "https://www.app.example/index.php" + GlobalInterface.CHECKPHON, parmas);
	}

	private void register() {

		List<ParamsKey> params = new ArrayList<ParamsKey>();
		ParamsKey ph = new ParamsKey(true, "phone", mInputAccount);
		params.add(ph);
		ParamsKey pa = new ParamsKey(true, "password", mInputPwd);
		params.add(pa);
		ParamsKey ip = new ParamsKey(true, "code", mInputValidCode);
		params.add(ip);
		// The invite code is optional and is added only when the field is non-empty after spaces
		// are removed.
		if (!TextUtils.isEmpty(mInvitePersonPhoneNum)) {
			ParamsKey ifp = new ParamsKey(true, "invitecode",
					mInvitePersonPhoneNum);
			params.add(ifp);
		}
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();

				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean success, JSONObject jsonObject) {
				hideProgressDialog();
				if (!success) {
					return;
				}
				String arrayStr = jsonObject.getString("data");
				User user = JSONObject.parseObject(arrayStr, User.class);
				if (user != null) {
					// Copies the typed password into the parsed user object, since the server
					// response is read as the source of the User.
					user.password = mInputPwd;
					Common.setUid(user.uid);
					Common.setToken(user.token);
					SharedPreferences.Editor editor = mPreferences.edit();
					// Marks the account as remembered and saves the name, but removes any stored
					// password so only the username is kept.
					editor.putBoolean("isRemenber", true);

					editor.putString("username", mInputAccount);
					editor.remove("password");

					Intent resultIntent = new Intent();
					resultIntent.putExtra("mInputAccount", mInputAccount);
					// Hands the account back to the calling activity with RESULT_OK before this
					// screen closes.
					RegisterActivity.this.setResult(RESULT_OK, resultIntent);
					// The preference changes are written synchronously here, before the activity
					// finishes.
					editor.commit();
					finish();
					startActivity(new Intent(mContext,CompleteInfoActivity.class));
				}
			}
		}, "https://www.app.example/index.php" + GlobalInterface.REGIST,
				FeatureFunction.spellParams(params));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The keyboard is hidden on every click, before the view id is examined.
		hideKeyboard();
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			break;
		case R.id.get_valid_code_btn:
			mInputAccount = mAccuontEdit.getText().toString();
			if (TextUtils.isEmpty(mInputAccount)) {
				new XZToast(mContext, mContext.getResources().getString(
						R.string.please_input_account));
				return;
			} 
			else if(!FeatureFunction.isMobileNum(mInputAccount)){
				Toast.makeText(mContext, R.string.input_username_error,
						Toast.LENGTH_SHORT).show();
				return;
			}
			getValidCode();
			break;
		case R.id.ok_btn:
			if (!isGetCode) {
				new XZToast(mContext, "请先获取验证码");
				return;
			}
			// Spaces are removed from every field, so an input such as "138 0000 0000" becomes 11
			// characters.
			mInputAccount = mAccuontEdit.getText().toString().replace(" ", "");
			mInputPwd = mPwdEdit.getText().toString().replace(" ", "");
			mInputValidCode = mValidCodeEdit.getText().toString()
					.replace(" ", "");
			mInvitePersonPhoneNum = invitePersonPhoneEdt.getText().toString()
					.replace(" ", "");

			if (TextUtils.isEmpty(mInputAccount)) {
				new XZToast(mContext, mContext.getResources().getString(
						R.string.please_input_account));
				return;
			} else if (11 < mInputAccount.length()
					|| mInputAccount.length() < 11) {
				Toast.makeText(mContext, R.string.input_username_error,
						Toast.LENGTH_SHORT).show();
				return;
			} else if (TextUtils.isEmpty(mInputPwd)) {
				new XZToast(mContext, mContext.getResources().getString(
						R.string.please_input_pwd));
				return;
			} else if (mInputPwd.length() < 8) {
				new XZToast(mContext, mContext.getResources().getString(
						R.string.input_password_error));
				return;
			} else if (mInputPwd.length() > 20) {
				new XZToast(mContext, mContext.getResources().getString(
						R.string.input_password_max_error));
				return;
			} else if (!pwd_edit_two.getText().toString().equals(mInputPwd)) {
				new XZToast(mContext, "两次密码输入不一致");
				return;
			} else if (TextUtils.isEmpty(mInputValidCode)) {
				new XZToast(mContext, mContext.getResources().getString(
						R.string.please_input_validcode));
				return;
			} else {
				if (!TextUtils.isEmpty(mInvitePersonPhoneNum)) {
					if (!FeatureFunction.isMobileNum(mInputAccount)) {
						new XZToast(mContext, mContext.getResources()
								.getString(R.string.input_username_error));
						return;
					}
				}
				register();
			}
			break;
		case R.id.rl_finish:
			finish();
			break;
		case R.id.ll_bottom:
			// Opens the service-agreement page in a WebViewActivity, passing the page title as the
			// "title" extra.
			startActivity(new Intent(mContext, WebViewActivity.class).putExtra(
					"title", "注册服务协议"));
			break;
		default:
			break;
		}

	}
}
