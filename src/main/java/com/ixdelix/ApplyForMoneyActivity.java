/*
 * Lets a logged-in user request a withdrawal of balance to a chosen account. setupViews fills the
 * amount with the stored balance and the account fields with the account last saved after a
 * successful request. The submit click copies the trimmed inputs into fields that EXTRACT then
 * validates and sends. The account details are saved and the screen closed with RESULT_OK only
 * when the server answers with state code 0.
 */
package com.ixdelix;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.umeng.socialize.controller.utils.ToastUtil;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.HashMap;

/**
 * 申请提现
 * 
 */
public class ApplyForMoneyActivity extends IndexActivity {
	private EditText mApplyMoneyEdit;
	private Button mCommitBtn;
	private EditText mAccountNumberEdit;// 提现账号
	private EditText mAccountNameEdit;// 账户名称
	private RadioGroup mRadioGroup;
	private String mInputAccountName = "";
	private String mInputExtractAccount = "";
	private User mUser;
	/**
	 * Stays 0 until a radio button is checked, then becomes 1 for alipay_btn and 2 for weixin_btn.
	 * It is sent as bankType.
	 */
	private int mBankType;
	private String mInputApplyMoney;
	public SharedPreferences mApplyMoneyPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_for_money_view);
	}

	@Override
	public void setupViews() {
		setTitleContent(R.drawable.back_btn, 0,
				mContext.getResources().getString(R.string.apply_for_money));
		mTitleLayout.setBackgroundColor(mContext.getResources().getColor(
				R.color.new_top_title_color));

		mApplyMoneyEdit = (EditText) findViewById(R.id.money);
		mCommitBtn = (Button) findViewById(R.id.commint_btn);
		mCommitBtn.setOnClickListener(this);
		mRadioGroup = (RadioGroup) findViewById(R.id.select_bank);
		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						if (checkedId == R.id.alipay_btn) {
							mBankType = 1;
						} else if (checkedId == R.id.weixin_btn) {
							mBankType = 2;
						}
					}
				});
		mAccountNumberEdit = (EditText) findViewById(R.id.account_number);
		mAccountNameEdit = (EditText) findViewById(R.id.account_name);
		mUser = Common.getLoginResult(mContext);
		// The amount starts as the full balance, so submitting without editing it asks to withdraw
		// everything.
		mApplyMoneyEdit.setText(mUser.balance + "");
		// The same preference file and keys are written after a successful withdrawal, so the last
		// used account is filled in here.
		mApplyMoneyPreferences = getSharedPreferences("logintime_shared",
				Activity.MODE_PRIVATE);
		String account = mApplyMoneyPreferences.getString("account", "");
		String accountName = mApplyMoneyPreferences.getString("account_name", "");
		if(!TextUtils.isEmpty(account)){
			mAccountNumberEdit.setText(account);
		}
		if(!TextUtils.isEmpty(accountName)){
			mAccountNameEdit.setText(accountName);
		}
		
	}

	/**
	 * 
	 * @Description: 申请提现
	 */
	private void EXTRACT() {
		// Checks run in this order, and the first failure shows a toast and sends nothing: uid,
		// amount, user, number format, balance, account name, account number.
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			new XZToast(mContext, "用户不存在");
			return;
		}
		if (TextUtils.isEmpty(mInputApplyMoney)) {
			new XZToast(mContext, "请输入提现金额");
			return;
		}
		if (mUser == null || TextUtils.isEmpty(mUser.uid)) {
			new XZToast(mContext, "用户不存在");
			return;
		}
		double applyMoney;
		try {
			// The parsed value only feeds the balance check. For example, balance 50.0 with input
			// "80" fails as too little balance, and input "abc" fails here. The raw trimmed text,
			// not the parsed number, is sent as price.
			applyMoney = Double.parseDouble(mInputApplyMoney);
		} catch (NumberFormatException e) {
			new XZToast(mContext, "请输入正确的提现金额");
			return;
		}
		/* 判断当前余额是否足够 */
		if (mUser.balance < applyMoney) {
			new XZToast(mContext, "当前余额不足");
			return;
		}
		if (TextUtils.isEmpty(mInputAccountName)) {
			new XZToast(mContext, "请输入账号名称");
			return;
		}
		if (TextUtils.isEmpty(mInputExtractAccount)) {
			new XZToast(mContext, "请输入提现账号");
			return;
		}
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("uid", uid);
		requestParams.put("token", Common.getToken(mContext));
		requestParams.put("price", mInputApplyMoney);
		requestParams.put("account_name", mInputAccountName);
		requestParams.put("account_number", mInputExtractAccount);
		requestParams.put("bankType", String.valueOf(mBankType));
		// The progress dialog is hidden in both the error and the completion callback.
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				ToastUtil.showToast(mContext, error.getMessage());

			}

			@Override
			public void onComplete(boolean success, JSONObject obj) {
				hideProgressDialog();
				if (!success) {
					return;
				}
				AppState resultState = new AppState(obj.getString("state"));
				if (resultState == null) {
					new XZToast(mContext, "提交数据失败");
					return;
				}
				String msg = "";
				// Any nonzero code is a failure. The server's message is shown, or a default when
				// it is empty.
				if (resultState.code != 0) {
					msg = resultState.errorMsg;
					if (msg == null || msg.equals("")) {
						msg = "提交数据数据失败";
					}
					new XZToast(mContext, msg);
					return;
				}

				msg = resultState.errorMsg;
				if (msg == null || msg.equals("")) {
					msg = "提交数据成功，请注意查收";
				}
				// 保存账号信息
				SharedPreferences.Editor editor = mApplyMoneyPreferences.edit();
				editor.putString("account", mInputExtractAccount);
				editor.putString("account_name", mInputAccountName);
				editor.commit();
				new XZToast(mContext, msg);
				setResult(Activity.RESULT_OK);
				finish();

			}

		}, "https://www.shopapp.example/index.php" + GlobalInterface.EXTRACT, requestParams);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			break;
		case R.id.commint_btn:
			// EXTRACT reads these fields, so they must be set before it is called.
			mInputApplyMoney = mApplyMoneyEdit.getText().toString().trim();
			mInputAccountName = mAccountNameEdit.getText().toString().trim();
			mInputExtractAccount = mAccountNumberEdit.getText().toString()
					.trim();
			EXTRACT();
			break;

		}
	}

}
