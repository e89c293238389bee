/*
 * Logs a user in with the phone number passed in by the launching screen, a code typed into the
 * form and this device's ID. setupViews reads the intent extras and wires the two click targets,
 * and onClick checks the code before calling getLogin, which posts the request. The callback
 * stores the returned user through Common and starts the chat login. It then remembers the
 * username and moves on either to profile completion or to the main screen. The activity stays
 * registered with EventBus between onCreate and onDestroy, so a FinishEvent with tag 2 from
 * elsewhere closes it.
 */
package com.ixdelix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.ParamsKey;
import com.ixdelix.entity.User;
import com.ixdelix.event.FinishEvent;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChnageDeivceLoginActivity extends IndexActivity {

	private Button mLoginBtn;
	private EditText et_code;
	private static final int REGISTER_REQUEST = 1110;
	String phone;

	String password;

	/**
	 * Remembered-login store: after a successful login it holds the remember flag and the phone as
	 * username, never a password.
	 */
	public SharedPreferences mPreferences;
	/**
	 * Separate store for the time and type of the last full login, written only on the main-screen
	 * branch.
	 */
	public SharedPreferences mLoginTimePreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_device_login_view);
		// Registration lets onMessageEvent receive FinishEvents; it is undone in onDestroy so a
		// finished activity is not kept as a subscriber.
		EventBus.getDefault().register(this);
	}

	@Override
	public void setupViews() {
		// The phone is sent to the server as the account; the password is not sent and is only
		// copied onto the returned user.
		phone = getIntent().getStringExtra("phone");
		password = getIntent().getStringExtra("password");
		mPreferences = this.getSharedPreferences("remenber_shared", Context.MODE_PRIVATE);
		mLoginTimePreferences = this.getSharedPreferences("logintime_shared", Context.MODE_PRIVATE);
		mLoginBtn = (Button) findViewById(R.id.login_btn);
		et_code = (EditText) findViewById(R.id.et_code);
		mLoginBtn.setOnClickListener(this);
		findViewById(R.id.rl_finish).setOnClickListener(this);
	}

	/**
	 * Shows the progress dialog and posts phone, code and device ID; both callback paths hide the
	 * dialog before doing anything else.
	 */
	private void getLogin(String code) {
		showProgressDialog();
		List<ParamsKey> mParams = new ArrayList<ParamsKey>();
		mParams.add(new ParamsKey(true, "phone", phone));
		mParams.add(new ParamsKey(true, "code", code));
		String did = FeatureFunction.getDeviceID();
		mParams.add(new ParamsKey(true, "phone_type", did));
		CallBack<JSONObject> mCallBack = new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean flag, JSONObject jsonobject) {
				hideProgressDialog();
				// A false flag ends handling here with no message and no navigation, so the user
				// stays on this screen.
				if (!flag){
					return;
				}
				String arrayStr = jsonobject.getString("data");
				// The user is parsed from the response's data field; if that yields null, nothing
				// is saved and the screen stays open.
				User mUser = JSONObject.parseObject(arrayStr, User.class);
					if (mUser != null) {
						mUser.password = password;
						Common.saveLoginResult(mContext, mUser);
						Common.setUid(mUser.uid);
						Common.setToken(mUser.token);
						LoveLifeApp.getInstance().loginChat();
						// 保存账号密码
						SharedPreferences.Editor editor = mPreferences.edit();
						editor.putBoolean("isRemenber", true);
						editor.putString("username", phone);
						// Any stored password is removed, so the remembered form is refilled with
						// the username only.
						editor.remove("password");
						editor.commit();

						// An empty gender sends the user to CompleteInfoActivity and skips the
						// login-time record and the broadcasts.
						if (TextUtils.isEmpty(mUser.gender)) {
							startActivity(new Intent(mContext, CompleteInfoActivity.class));
							finish();
						} else {
							// 保存登录时间和登录类型
							SharedPreferences.Editor logintimeEditor = mLoginTimePreferences.edit();
							logintimeEditor.putLong("logintime", System.currentTimeMillis());
							logintimeEditor.putString("logintype", "手机号");
							logintimeEditor.commit();
							sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_REGISTER_SUCCESS"));
							sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_DESTROY_PROFILE_PAGE"));
							sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_REFRESH_FOCUS_COMMUNITY_LIST"));
							sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_SHOP_CART_NUM"));
							sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_USER_HEAD"));
							sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_USER_HEAD"));
							sendBroadcast(new Intent("com.lovelife.intent.action.UPDATE_COUNT_ACTION"));
							sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_SUPPLY_DETAIL"));


							startActivity(new Intent(mContext, MainActivity.class));
							// Tag 1 is for other subscribers; this activity's own handler reacts
							// only to tag 2.
							EventBus.getDefault().post(new FinishEvent(1));
							finish();
						}
					}
				}
		};
		getData(mCallBack, "https://www.app-server.example/index.php" + GlobalInterface.LOGIIN_CODE, FeatureFunction.spellParams(mParams));
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The keyboard is hidden before any click is handled, including the back target.
		hideKeyboard();
		switch (v.getId()) {
			case R.id.rl_finish:
				finish();
				break;
			case R.id.login_btn:
				String code = et_code.getText().toString();
				// An empty code shows a toast and sends no request.
				if (TextUtils.isEmpty(code)){
					new XZToast(mContext,"请输入验证码");
					return;
				}
				getLogin(code);
				break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(FinishEvent event) {
		// Any other tag, such as the 1 this screen posts itself, is ignored.
		int tag = event.getTag();
		if (tag == 2) {
			finish();
		}
	}
}
