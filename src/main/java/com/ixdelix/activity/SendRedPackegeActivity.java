/*
 * Sends one red packet to the user whose id arrives in the "fuid" extra. setupViews finds the
 * amount and message fields, builds the payment-password dialog and starts a fetch of the
 * real-name status. Text watchers and the two type rows recompute whether submit is enabled each
 * time the amount, remark or type changes. Submit opens the six-digit password dialog only when
 * the fetched status is "2". A completed code calls sendRedBox, which posts the request and hands
 * a RedPacketEntity back through setResult before finishing.
 */
package com.ixdelix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.AuthUserActivity;
import com.ixdelix.IndexActivity;
import com.ixdelix.LoveLifeApp;
import com.ixdelix.PayManageActivity;
import com.ixdelix.R;
import com.ixdelix.entity.AuthUserEnity;
import com.ixdelix.entity.ParamsKey;
import com.ixdelix.entity.RedPacketEntity;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.widget.InputFilterMinMax;
import com.ixdelix.widget.VerificationCode.VerificationCodeView;
import com.ixdelix.widget.dialog.InputPasswordDialog;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendRedPackegeActivity extends IndexActivity {

	EditText et_money;
	LinearLayout ll_one;
	ImageView iv_one;
	LinearLayout ll_two;
	ImageView iv_two;
	EditText et_content;
	TextView tv_money;
	TextView tv_submit;
	/**
	 * Gates submit clicks: true only when money > 0 and either red_type is 0 or remark is
	 * non-empty; the same rule is recomputed in four places.
	 */
	boolean isSumbit;
	/**
	 * Last amount parsed from et_money; it is reset to 0 whenever the field is emptied.
	 */
	double money = 0;
	/**
	 * 0 is the ordinary packet, where the message is optional, and 1 is the task packet, which
	 * needs a remark; as an int field it starts at 0.
	 */
	private int red_type;
	private String remark;
	private String fuid;
	private TextView contetntTextView;
	private TextView moneyTextView;
	private VerificationCodeView verificationCodeView;
	private InputPasswordDialog dialog;
	/**
	 * Null until getvVrifiedStatus succeeds; submit compares it against "0" to "3".
	 */
	private String real_status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_red_package);
	}

	@Override
	public void setupViews() {
		// Sent later as targetid in sendRedBox.
		fuid = getIntent().getStringExtra("fuid");
		setRightButtonTextTitle(R.drawable.black_back_icon, "红包记录", "发红包");
		mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		right_text.setTextColor(Color.parseColor("#FF1717"));
		right_text.setPadding(0, 0, 0, 0);
		right_text.setBackground(null);
		initeView();
		iniDialog();
		// Fetched at startup so the status is normally known before the first submit.
		getvVrifiedStatus();
	}

	private void iniDialog() {
		InputPasswordDialog.Builder builder = new InputPasswordDialog.Builder(this);
		dialog = builder.create();
		contetntTextView = builder.getContetntTextView();
		moneyTextView = builder.getMoneyTextView();
		verificationCodeView = builder.getVerificationCodeView();
		// Password mode is set on the code view before the dialog is first shown.
		verificationCodeView.setPwdMode(true);
		/* 输入完监听 */
		verificationCodeView.setInputCompleteListener(new VerificationCodeView.InputCompleteListener() {
			@Override
			public void inputComplete() {
				String content = verificationCodeView.getInputContent();
				// Only a full six-character code sends; the view is cleared first so reopening the
				// dialog starts empty.
				if (!TextUtils.isEmpty(content) && content.length() == 6) {
					dialog.dismiss();
					verificationCodeView.clearInputContent();
					sendRedBox(content);
				}
			}

			@Override
			public void deleteContent() {
				// 被删除时
			}
		});
	}

	private void initeView() {
		et_money = (EditText) findViewById(R.id.et_money);
		ll_one = (LinearLayout) findViewById(R.id.ll_one);
		iv_one = (ImageView) findViewById(R.id.iv_one);
		ll_two = (LinearLayout) findViewById(R.id.ll_two);
		iv_two = (ImageView) findViewById(R.id.iv_two);
		et_content = (EditText) findViewById(R.id.et_content);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		ll_one.setOnClickListener(this);
		ll_two.setOnClickListener(this);
		tv_submit.setOnClickListener(this);

		// Bounds of 0.0 and 200.0 are passed to the filter on the amount field.
		et_money.setFilters(new InputFilter[] { new InputFilterMinMax(0.0, 200.0) });
		et_money.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String moneyString = et_money.getText().toString();
				// Reset first so an emptied field leaves money at 0 and submit disabled.
				money = 0;
				if (!TextUtils.isEmpty(moneyString)) {
					BigDecimal big = new BigDecimal(moneyString);
					moneyString = FeatureFunction.formatToNumber(big);
				}
				// Empty text becomes "0", which is both parsed into money and shown in tv_money.
				if (TextUtils.isEmpty(moneyString)) {
					moneyString = "0";
				}

				money = Double.valueOf(moneyString);

				// Example: red_type 1, amount 5 and an empty remark gives false, so the button
				// stays unselected.
				if (money > 0 && (red_type == 0 || !TextUtils.isEmpty(remark))) {
					isSumbit = true;
					tv_submit.setBackground(mContext.getResources().getDrawable(R.drawable.red_select));
				} else {
					isSumbit = false;
					tv_submit.setBackground(mContext.getResources().getDrawable(R.drawable.red_un_select));
				}
				tv_money.setText(moneyString);
			}
		});
		et_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				remark = et_content.getText().toString();
				// Reuses the money already parsed by the amount watcher; only the remark part of
				// the rule changes here.
				if (Double.valueOf(money) > 0 && (red_type == 0 || !TextUtils.isEmpty(remark))) {
					isSumbit = true;
					tv_submit.setBackground(mContext.getResources().getDrawable(R.drawable.red_select));
				} else {
					isSumbit = false;
					tv_submit.setBackground(mContext.getResources().getDrawable(R.drawable.red_un_select));
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Runs on every click, including the title bar buttons.
		hideKeyboard();
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			break;
		case R.id.rightlayout:
			startActivity(new Intent(mContext, RedPackegeRecordActivity.class));
			break;
		case R.id.ll_one:
			red_type = 0;
			iv_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.green_checked));
			iv_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.green_un_checked));
			et_content.setHint("恭喜发财，大吉大利");
			// Re-evaluated because switching type changes whether an empty remark is allowed.
			if (Double.valueOf(money) > 0 && (red_type == 0 || !TextUtils.isEmpty(remark))) {
				isSumbit = true;
				tv_submit.setBackground(mContext.getResources().getDrawable(R.drawable.red_select));
			} else {
				isSumbit = false;
				tv_submit.setBackground(mContext.getResources().getDrawable(R.drawable.red_un_select));
			}
			break;
		case R.id.ll_two:
			red_type = 1;
			iv_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.green_un_checked));
			iv_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.green_checked));
			et_content.setHint("任务内容");
			// Type 1 needs a remark, so an empty message disables submit here even with a positive
			// amount.
			if (Double.valueOf(money) > 0 && (red_type == 0 || !TextUtils.isEmpty(remark))) {
				isSumbit = true;
				tv_submit.setBackground(mContext.getResources().getDrawable(R.drawable.red_select));
			} else {
				isSumbit = false;
				tv_submit.setBackground(mContext.getResources().getDrawable(R.drawable.red_un_select));
			}
			break;

		case R.id.tv_submit:

			if (isSumbit) {
				// Unknown status: toast, refetch and return without opening the dialog.
				if (TextUtils.isEmpty(real_status)) {
					new XZToast(mContext, "获取实名认证状态失败,正在重新获取中...");
					getvVrifiedStatus();
					return;
				} else if (real_status.equals("2")) {// 已经认证
					// With type 0 and no remark the default greeting is shown; type 1 always
					// prefixes the remark, which the gate requires to be non-empty.
					String whiteStr = red_type == 0 ? (!TextUtils.isEmpty(remark) ? "普通红包:" + remark : "普通红包: 恭喜发财，大吉大利") : "任务红包:" + remark;
					contetntTextView.setText(whiteStr);
					// money is a double, so 5 is shown as "¥  5.0".
					moneyTextView.setText("¥  " + money);

					showSoftInputFromWindow(verificationCodeView.getEditText());
					dialog.show();
					// This break skips the AuthUserActivity launch below.
					break;
				} else if (real_status.equals("0")) {// 未认证
					new XZToast(mContext, "请先完成实名认证");
				}
				// Statuses "0", "1" and "3" each toast and then fall through to AuthUserActivity;
				// any other non-empty value reaches it with no toast.
				if (real_status.equals("1")) {
					new XZToast(mContext, "您的实名认证，正在审核中");
				}
				if (real_status.equals("3")) {
					new XZToast(mContext, "您的实名认证，已被驳回，请重新申请");
				}
				startActivity(new Intent(mContext, AuthUserActivity.class));
			}
			break;
		}
	}

	/* 键盘弹出 */
	public void showSoftInputFromWindow(EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(editText, 0);
	}

	/**
	 * 发送红包
	 * 
	 * @param password
	 */
	private void sendRedBox(String password) {
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			new XZToast(mContext, "请登录");
			return;
		}

		// count, money_type and receive_limit are fixed at 1, 1 and 0; money is the double's
		// string, for example "5.0".
		Map<String, String> params = new HashMap<>();
		params.put("uid", uid);
		params.put("token", Common.getToken(mContext));
		params.put("type", "100");
		params.put("targetid", fuid);
		params.put("red_type", red_type + "");
		params.put("money_type", 1 + "");
		params.put("money", money + "");
		params.put("count", 1 + "");
		params.put("receive_limit", 0 + "");
		// An empty remark is replaced by the same default greeting used in the dialog and the
		// returned entity.
		if (!TextUtils.isEmpty(remark)) {
			params.put("remark", remark);
		} else {
			params.put("remark", "恭喜发财，大吉大利");
		}
		params.put("password", password);
		// The progress dialog is hidden in both callbacks.
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				// Error code 2 opens PayManageActivity with isSet true; other errors only hide the
				// progress dialog.
				if (error.errorCode == 2) {
					startActivity(new Intent(mContext, PayManageActivity.class).putExtra("isSet", true));
				}
			}

			@Override
			public void onComplete(boolean status, JSONObject datas) {
				hideProgressDialog();
				if (status) {
					// The data field is taken as the new packet's id; an empty value counts as
					// failure.
					String dataStr = datas.getString("data");
					if (!TextUtils.isEmpty(dataStr)) {
						RedPacketEntity packetEntity = new RedPacketEntity();
						packetEntity.setRedId(dataStr);
						packetEntity.setRed_type(red_type);
						packetEntity.setMoney_type(1);
						packetEntity.setMoney(money + "");
						packetEntity.setCount(1);
						packetEntity.setReceive_limit(0);
						if (!TextUtils.isEmpty(remark)) {
							packetEntity.setRemark(remark);
						} else {
							packetEntity.setRemark("恭喜发财，大吉大利");
						}

						Intent intent = new Intent();
						intent.putExtra("packetEntity", packetEntity);
						// A caller that started this screen for a result receives the entity under
						// "packetEntity".
						setResult(RESULT_OK, intent);
						finish();
					} else {
						new XZToast(mContext, "发送失败");
					}
				}
			}
		}, "https://www.api.example/index.php" + GlobalInterface.SENDREDBOX, params);
	}

	/**
	 * 获取vVrified状态
	 */
	private void getvVrifiedStatus() {
		showProgressDialog();
		// Reads uid and token through the application instance rather than the activity context.
		String uid = Common.getUid(LoveLifeApp.getInstance());
		String token = Common.getToken(LoveLifeApp.getInstance());

		List<ParamsKey> keys = new ArrayList<ParamsKey>();
		keys.add(new ParamsKey(true, "uid", uid));
		keys.add(new ParamsKey(true, "token", token));
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean status, JSONObject datas) {
				hideProgressDialog();
				if (status) {
					// Logged raw before parsing.
					String arrayStr = datas.getString("data");
					Log.e("arrayStr", arrayStr);
					// Only real_status is kept from the parsed object; on error the previous value
					// stays, and an empty one makes submit refetch.
					AuthUserEnity info = JSONObject.parseObject(datas.getString("data"), AuthUserEnity.class);
					real_status = info.getReal_status();
				}
			}
		}, "https://www.api.example/index.php" + GlobalInterface.VERIFIED_STATUS, FeatureFunction.spellParams(keys));
	}
}
