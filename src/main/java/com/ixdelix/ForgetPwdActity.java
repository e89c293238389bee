/*
 * Resets an account password by phone number. The send-code button validates the phone number and
 * asks the server for a code, and a state code of 0 in the reply starts a 60-step countdown on the
 * handler. The confirm button strips spaces from all four fields, checks them in a fixed order,
 * then posts phone, password and code to the reset endpoint, closing the screen on success. The
 * handler's counter is shared across its delayed messages, and onDestroy clears the handler's
 * queue so no tick reaches the views after the screen is gone.
 */
package com.ixdelix;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.AppState;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @Description:修改密码页面
 */
public class ForgetPwdActity extends IndexActivity {

	private Button sendValidBtn;
	private EditText userPhoneNumEdt, userNewPassEdt, userNewPassConfirmEdt, userValidCodeEdt;// 账号、新密码、确认密码、验证码

	private String mInputAccount, mInputPwd, mInputConfirmPwd,
			mInputValidCode;

	/**
	 * Read from the starting intent's isEdit extra, defaulting to false; only when it is true is
	 * the title text replaced, otherwise the layout's own title stays.
	 */
	private boolean isEdit;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password_view);
	}

	@Override
	protected void onDestroy() {
		// Drops any pending countdown tick so the self-rescheduling handler stops updating
		// sendValidBtn once the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public void setupViews() {

		findViewById(R.id.rl_finish).setOnClickListener(this);
		isEdit = this.getIntent().getBooleanExtra("isEdit", false);
		tv_title = (TextView) findViewById(R.id.tv_title);
		userPhoneNumEdt = (EditText) findViewById(R.id.forget_account_edit);//输入账号框
		userNewPassEdt = (EditText) findViewById(R.id.forget_pwd_edit);//新密码
		userNewPassConfirmEdt = (EditText) findViewById(R.id.forget_confirm_pwd);//再次确认密码
		userValidCodeEdt = (EditText) findViewById(R.id.forget_valid_code);//验证码
		sendValidBtn = (Button) findViewById(R.id.get_valid_code_btn);
		sendValidBtn.setOnClickListener(this);
		findViewById(R.id.ok_btn).setOnClickListener(this);

		if (isEdit) {
			tv_title.setText("修改密码");
		}

	}

	@SuppressWarnings("static-access")
	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		switch (v.getId()) {

		case R.id.rl_finish:// 顶部关闭按钮
			finish();
			break;

		case R.id.ok_btn:// 确认按钮
			checkInput();//判断输入框是否为空
			break;

		case R.id.get_valid_code_btn:
			// Unlike checkInput, this path does not strip spaces before the empty and
			// mobile-format checks.
			mInputAccount = userPhoneNumEdt.getText().toString(); //先判断输入函账号是否为空
			if (TextUtils.isEmpty(mInputAccount)) {
				new XZToast(mContext, mContext.getResources().getString(
						R.string.please_input_account));
				return;
			} else {
				//判断是否为正确的手机格式
				boolean checkMobileNum = FeatureFunction
						.isMobileNum(mInputAccount);
				if (!checkMobileNum) {
					Toast.makeText(mContext, R.string.input_username_error,
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The countdown is not started here; getValidCode starts it only when the server
				// answers with state code 0.
				getValidCode();
			}
			break;
		}
	}

	/**
	 * 
	 * @Title: runTime
	 * @Description: 时间倒数的Handler
	 */
	public void runTime() {

		// Disabling the button for the whole countdown keeps a second tap from starting a second
		// message chain that would share the same counter.
		sendValidBtn.setEnabled(false);

		handler.sendEmptyMessageDelayed(1, 1000);
	}

	private Handler handler = new Handler() {
		// Shared by every tick of one countdown and reset to 60 at the end, so the next countdown
		// starts fresh.
		private int count = 60;

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			sendValidBtn.setPadding(5, 0, 5, 0);
			sendValidBtn.setText(getString(R.string.time_format, count));
			count--;
			// Trace: the first tick, one second after runTime, shows 60 and leaves 59; the tick
			// that shows 1 drops count to 0, so the else branch resets it and replaces the text at
			// once, re-enabling the button about 60 seconds after the request.
			if (count > 0) {
				handler.sendEmptyMessageDelayed(1, 1000);
			} else {
				count = 60;
				sendValidBtn.setEnabled(true);
				sendValidBtn.setPadding(5, 0, 5, 0);
				sendValidBtn.setText("重新发送验证码");
			}
		};
	};

	/**
	 * 
	 * @Title: checkInput
	 * @Description: 输入输出框内容验证
	 */
	private void checkInput() {
		
		// 去除空格
		mInputAccount = userPhoneNumEdt.getText().toString().replace(" ", "");
		// Spaces are removed anywhere in the text, not only at the ends, so "abc 12345" becomes
		// "abc12345" and passes the 8-character minimum below.
		mInputPwd = userNewPassEdt.getText().toString().replace(" ", "");
		mInputConfirmPwd = userNewPassConfirmEdt.getText().toString().replace(" ", "");
		mInputValidCode = userValidCodeEdt.getText().toString().replace(" ", "");

		if (TextUtils.isEmpty(mInputAccount)) {
			new XZToast(mContext, mContext.getResources().getString(
					R.string.please_input_account));
			return;
		} else {
			boolean checkMobileNum = FeatureFunction
					.isMobileNum(mInputAccount);
			if (!checkMobileNum) {
				Toast.makeText(mContext, R.string.input_username_error,
						Toast.LENGTH_SHORT).show();
				return;
			}
		}

		if (TextUtils.isEmpty(mInputPwd)) {
			new XZToast(mContext, mContext.getResources().getString(
					R.string.please_input_new_pwd));
			return;
		} else if (mInputPwd.length() < 8) {
			new XZToast(mContext, mContext.getResources().getString(
					R.string.input_password_error));
			return;
		} else if (mInputPwd.length() > 20) {
			new XZToast(mContext, mContext.getResources().getString(
					R.string.input_password_max_error));
			return;
		} else if (TextUtils.isEmpty(mInputConfirmPwd)) {
			new XZToast(mContext, mContext.getResources().getString(
					R.string.please_confirm_new_pwd));
			return;
		} else if (!mInputPwd.equals(mInputConfirmPwd)) {
			new XZToast(mContext, mContext.getResources().getString(
					R.string.confirm_equalse_pwd));
			return;
		} else if (TextUtils.isEmpty(mInputValidCode)) {
			new XZToast(mContext, mContext.getResources().getString(
					R.string.please_input_validcode));
			return;
		} 

		// Reached only when every check above passes; each failing check shows one message and
		// returns before any request.
		resetPassword();
	}
	
	/**
	 * 
	 * @Title: resetPassword
	 * @Description: 
	  * 修改密码 提交信息.
	 */
	private void resetPassword() {

		String url = "https://www.app-server.example/index.php"+GlobalInterface.FORGET_RESET_PASSWORD;
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", mInputAccount);
		params.put("password", mInputPwd);
		params.put("code", mInputValidCode);

		showProgressDialog();
		
		getData(new CallBack<JSONObject>() {

			@Override
			public void onComplete(boolean success, JSONObject result) {
				hideProgressDialog();
				// On an unsuccessful result only the dialog is hidden, and the screen stays open
				// for another try.
				if (!success) {
					return;
				}
				finish();
			}

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}
		}, url, params);
	}

	private void getValidCode() {
		String url = "https://www.app-server.example/index.php"+GlobalInterface.GETCODE;
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", mInputAccount);
		params.put("type", "1");

		getData(new CallBack<JSONObject>() {

			@Override
			public void onComplete(boolean success, JSONObject result) {

				hideProgressDialog();

				if (!success) {
					return;
				}

				// The state field is handed to AppState as a string; code 0 means the code was
				// sent and triggers the countdown.
				AppState appState = new AppState(result.getString("state"));
				if (appState != null && appState.code == 0) {
					runTime();
				}
				// 获取验证码
				JSONObject data = result.getJSONObject("data");
				mInputValidCode = data.getString("code");
			}

			@Override
			public void onError(VolleyError error) {

				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);

			}
		}, url, params);

	}


}
