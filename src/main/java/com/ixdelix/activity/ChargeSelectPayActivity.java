/*
 * Tops up either shopping coins (chargeType 0) or cash balance (chargeType 1) by the "money"
 * amount passed in the intent. Picking a payment method checks only its box and at once posts a
 * recharge request. The response is routed by payment code to alipay, wechatPay or initUnionPay. A
 * receiver registered in onCreate waits for the success broadcasts, adds the amount to the stored
 * user record and sets RESULT_OK. It then shows a dialog whose OK button closes the screen.
 */
package com.ixdelix.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.LoginActivity;
import com.ixdelix.R;
import com.ixdelix.entity.UnionPayEntity;
import com.ixdelix.entity.User;
import com.ixdelix.entity.WeiXinPayData;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.wxapi.pay.BasePayActivity;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChargeSelectPayActivity extends BasePayActivity {
	private CheckBox unionPayCheckBox;
	private CheckBox aliPayCheckBox;
	private CheckBox weixinPayCheckBox;
	private String mMoney;
	/**
	 * The order union, ali, weixin matches checkIndex values 0, 1 and 2 in selectPayMethod.
	 */
	private List<CheckBox> checkBoxsList = new ArrayList<CheckBox>();
	/**
	 * 微信：2; 支付宝支付：1;
	 */
	private int checkIndex = 1;
	/**
	 * Server payment code derived from checkIndex in recharge. The callback reads it again at
	 * response time, so a newer selection made before the response arrives decides the handler.
	 */
	private int payment=1;
	private int chargeType;

	BroadcastReceiver refreshBrocastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			User user = Common.getLoginResult(mContext);
			if ("com.lovelife.intent.action.ACTION_ALIAY_SUCCESS".equals(action)
					|| "com.lovelife.intent.action.ACTION_WEIXIN_PAY_SUCCESS".equals(action)
					|| "com.lovelife.intent.action.ACTION_UNION_PAY_SUCCESS".endsWith(action)) {
				// Coins are added as integers: gold "100" plus money "50" saves "150". A
				// non-integer value such as "50.5" makes Integer.parseInt throw
				// NumberFormatException.
				if (chargeType == 0) {
					user.gold = String.valueOf(Integer.parseInt(user.gold)
							+ Integer.parseInt(mMoney));
					Common.saveLoginResult(mContext, user);
					Common.setUid(user.uid);
					ChargeSelectPayActivity.this.setResult(RESULT_OK);
				} else if (chargeType == 1) {
					// Cash balance is added as a double, so decimal amounts are accepted here.
					user.balance += Double.parseDouble(mMoney);
					Common.saveLoginResult(mContext, user);
					Common.setUid(user.uid);
					ChargeSelectPayActivity.this.setResult(RESULT_OK);
				}
				// The dialog is shown for any matched action, whatever chargeType holds.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(mContext.getString(R.string.pay_successful_title));
				builder.setMessage(R.string.pay_successful);
				builder.setInverseBackgroundForced(true);
				builder.setNegativeButton(mContext.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}
						});
				builder.create().show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_select_pay_method_view);
		registerRefreshBrocast();
	}

	private void registerRefreshBrocast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lovelife.intent.action.ACTION_ALIAY_SUCCESS");
		filter.addAction("com.lovelife.intent.action.ACTION_WEIXIN_PAY_SUCCESS");
		filter.addAction("com.lovelife.intent.action.ACTION_UNION_PAY_SUCCESS");
		mContext.registerReceiver(refreshBrocastReceiver, filter);
	}

	@Override
	public void setupViews() {
		super.setupViews();
		if (getIntent() != null) {
			mMoney = getIntent().getStringExtra("money");
			// Defaults to 0, the coin top-up, when the extra is absent.
			chargeType = getIntent().getIntExtra("chargeType", 0);
		}
		setTitleContent(R.drawable.back_btn, 0, "选择付款方式");
		mLeftLayout.setOnClickListener(this);
		mTitleLayout.setBackgroundResource(R.color.new_top_title_color);
		initView();
	}

	private void initView() {
		findViewById(R.id.unionPay_layout).setOnClickListener(this);
		findViewById(R.id.alipay_layout).setOnClickListener(this);
		findViewById(R.id.weixin_layout).setOnClickListener(this);
		findViewById(R.id.ok_btn).setOnClickListener(this);

		unionPayCheckBox = (CheckBox) findViewById(R.id.unionPay_checkBox);
		aliPayCheckBox = (CheckBox) findViewById(R.id.ali_pay_checkBox);
		weixinPayCheckBox = (CheckBox) findViewById(R.id.weixin_pay_checkBox);

		checkBoxsList.add(unionPayCheckBox);
		checkBoxsList.add(aliPayCheckBox);
		checkBoxsList.add(weixinPayCheckBox);

		unionPayCheckBox.setOnClickListener(this);
		aliPayCheckBox.setOnClickListener(this);
		weixinPayCheckBox.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Clicking a checkbox or its row has the same effect. ok_btn has no case here, so only
		// super.onClick sees it.
		switch (v.getId()) {
		case R.id.unionPay_checkBox:
		case R.id.unionPay_layout:
			checkIndex = 0;
			selectPayMethod(checkIndex);
			break;
		case R.id.ali_pay_checkBox:
		case R.id.alipay_layout:
			checkIndex = 1;
			selectPayMethod(checkIndex);
			break;
		case R.id.weixin_layout:
		case R.id.weixin_pay_checkBox:
			checkIndex = 2;
			selectPayMethod(checkIndex);
			break;
		case R.id.leftlayout:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 向服务器发起充值请求，获取charge
	 * 
	 * @param payMethod
	 * @param type
	 */
	private void recharge(int payMethod, int type) {
		// An empty amount stops before login is checked or any request is made.
		if (TextUtils.isEmpty(mMoney)) {
			Toast.makeText(mContext, R.string.money_is_null, Toast.LENGTH_LONG).show();
			return;
		}
			String uid = Common.getUid(mContext);
			// Without a uid the login screen opens and the request is dropped. The user must pick
			// a method again afterwards.
			if (TextUtils.isEmpty(uid)) {
				Intent intent = new Intent();
				intent.setClass(mContext, LoginActivity.class);
				startActivity(intent);
				return;
			}
			
			// Maps the selection index to the server code, for example index 0 sends payment 3.
			if(payMethod==0){
				payment=3;
			}else if(payMethod==1){
				payment=1;
			}else if(payMethod==2){
				payment=2;
			}
			Map<String, String> parmas = new HashMap<String, String>();
			parmas.put("uid", uid);
			parmas.put("fee", mMoney);// 充值金额
			parmas.put("payment", String.valueOf(payment));// 支付方式，1为支付宝支付，2为微信支付，3为银联支付
			parmas.put("type", String.valueOf(type));// 0为充值购物币，1为充值现金
			showProgressDialog();
			getData(new CallBack<JSONObject>() {
				@Override
				public void onComplete(boolean success, JSONObject result) {
					hideProgressDialog();
					if (!success) {
						return;
					}else{
						Log.e("json_data", result.getString("data"));						
						if(payment==1){
						 // For code 1, "data" is an object, and its nested "data" string is the
						 // charge handed to alipay.
						 String charge=	result.getJSONObject("data").getString("data");
						 alipay(charge);
						}else if(payment==2){
							WeiXinPayData wxPayData = JSONObject.parseObject(
									result.getString("data"), WeiXinPayData.class);
							if (wxPayData != null) {
								wechatPay(wxPayData);
							}
						}else if(payment==3){
							// For codes 2 and 3, the whole "data" object is parsed. The code 3
							// path also needs a non-empty tn.
							UnionPayEntity unionPayEntity = JSONObject.parseObject(
									result.getString("data"), UnionPayEntity.class);
							if (unionPayEntity != null
									&& !TextUtils.isEmpty(unionPayEntity.tn)) {
								initUnionPay(unionPayEntity.tn);
							}
						}
					}
				}

				@Override
				public void onError(VolleyError error) {
					hideProgressDialog();
					new XZToast(mContext, error.errorMsg);
				}
			}, "https://www.shop.example/index.php"
					+ GlobalInterface.RECHARGE_G_OR_LOVELIFE_WALLET, parmas);
	}

	/**
	 * Dispatches a charge by index: 0 goes to initUnionPay and 1 goes to alipay. Other values do
	 * nothing.
	 */
	private void dealPay(String charge, int payMethod) {
		switch (payMethod) {
		case 0:
			initUnionPay(charge);
			break;
		case 1:
			alipay(charge);
		default:
			break;
		}
	}

	/**
	 * 选择付款方式
	 * 
	 * @param index
	 */
	private void selectPayMethod(int index) {
		// Checks exactly one box so the three act as a radio group, then requests a recharge right
		// away.
		for (int i = 0; i < checkBoxsList.size(); i++) {
			if (index == i) {
				checkBoxsList.get(i).setChecked(true);
			} else {
				checkBoxsList.get(i).setChecked(false);
			}
		}
		recharge(index, chargeType);
	}

	@Override
	public void selectPayMethod(int id, int status, Intent extras) {

	}

}
