/*
 * Payment-method screen for topping up the amount passed as "money". recharge posts uid, method
 * code and price to the recharge endpoint and takes the order number from "data". Code "3" opens
 * the UnionPay plugin and "2" hands the number to alipay. onActivityResult handles the plugin's
 * pay_result and a forwarded 112/111 result.
 */
package com.ixdelix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.global.Common;
import com.ixdelix.wxapi.pay.BasePayActivity;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.HashMap;
import java.util.Map;

public class SelectPayTypeActivity extends BasePayActivity {

	private TextView mUnionPayBtn;
	private TextView mAlipayBtn;

	/**
	 * Amount text taken as is from the intent and sent as "price". Null or empty blocks recharge.
	 */
	private String mMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMoney = getIntent().getStringExtra("money");
		setContentView(R.layout.select_pay_type_view);
	}

	@Override
	public void setupViews() {
		setTitleContent(R.drawable.back_btn, 0, "选择付款方式");
		mLeftLayout.setOnClickListener(this);
		mTitleLayout.setBackgroundResource(R.color.new_top_title_color);

		mUnionPayBtn = (TextView) findViewById(R.id.unionPay);
		mAlipayBtn = (TextView) findViewById(R.id.alipay);

		mUnionPayBtn.setOnClickListener(this);
		mAlipayBtn.setOnClickListener(this);
	}

	/**
	 * Any type other than "3" or "2" still creates an order, but no payment screen opens.
	 */
	private void recharge(final String type) {
		if (TextUtils.isEmpty(mMoney)) {
			Toast.makeText(mContext, R.string.money_is_null, Toast.LENGTH_LONG)
					.show();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Common.getUid(LoveLifeApp.getInstance()));
		params.put("paymethod", type);
		params.put("price", mMoney);
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject json) {
				hideProgressDialog();
				if (!success)
					return;
				String orderNum = json.getString("data");
				if (type.equals("3")) {
					// The UnionPay plugin reports back through onActivityResult with a
					// "pay_result" extra.
					UPPayAssistEx.startPayByJAR(
							(Activity) mContext,
							PayActivity.class, null, null,
							orderNum, "01");
				} else if (type.equals("2")) {
					alipay(orderNum);
				}

			}
		}, "https://www.api.example/index.php/order/api/recharge", params);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			break;
		case R.id.unionPay:

			new XZToast(mContext, "等待服务器返回订单号");

			break;
		case R.id.alipay:

			new XZToast(mContext, "等待服务器返回订单号");
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A result code of 111 for request 112 is passed on unchanged to this screen's caller,
		// which then closes.
		if (requestCode == 112 && resultCode == 111) {
			setResult(111);
			finish();
			return;
		}
		if (data == null) {
			return;
		}
		String msg = "";
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		String pay_result = data.getExtras().getString("pay_result");
		// Success closes silently with no dialog. Any value other than fail or cancel shows the
		// dialog with an empty message.
		if (pay_result.equalsIgnoreCase("success")) {
			return;
		} else if (pay_result.equalsIgnoreCase("fail")) {
			msg = "支付失败！";
		} else if (pay_result.equalsIgnoreCase("cancel")) {

			msg = "用户取消了支付";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("支付结果通知");
		builder.setMessage(msg);
		builder.setInverseBackgroundForced(true);

		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}
}
