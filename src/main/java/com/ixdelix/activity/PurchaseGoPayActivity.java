/*
 * Lets the user pick how to pay for a purchase order and sends that choice to the server.
 * setupViews reads the order code from the launching intent, wires the five payment rows and
 * checkboxes, and loads the order's price and options; initViewData then fills the price, the
 * wallet text and the pay-later row. Clicks on an option change checkIndex through
 * selectPayMethod. The submit row turns checkIndex into a payment code for goPayMethod, which
 * either finishes the screen directly or passes the server response to the inherited alipay,
 * wechatPay or initUnionPay calls. Success broadcasts from those flows reach
 * refreshBrocastReceiver, which shows the success dialog that sends refresh broadcasts and closes
 * the screen.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.LoginActivity;
import com.ixdelix.R;
import com.ixdelix.entity.PurchasePayEntity;
import com.ixdelix.entity.UnionPayEntity;
import com.ixdelix.entity.User;
import com.ixdelix.entity.WeiXinPayData;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.widget.DialogManager;
import com.ixdelix.wxapi.pay.BasePayActivity;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseGoPayActivity extends BasePayActivity {

	/**
	 * The position in this list is the checkIndex value: 0 union, 1 ali, 2 weixin, 3 balance, 4
	 * pay later, set by the add order in initView.
	 */
	private List<CheckBox> checkBoxsList = new ArrayList<CheckBox>();//选框列表
	/**
	 * Starts at 1, so submit uses the ali-pay option if the user never taps a row.
	 */
	private int checkIndex = 1;//用来标记当前是选中的支付方式
	/**
	 * Written only by selectPayMethod. The balance branch of onClick restores checkIndex from it
	 * when the wallet is too small.
	 */
	private int lastSelectIndex = 1;//用来记录上次选中的支付方式

	private String orderCode;
	private User mUser;
	/**
	 * Copied from mUser.balance only in initViewData, so it stays 0 until the order detail has
	 * loaded.
	 */
	private double loveLifeWallet;
	/**
	 * A separate inflation of the same layout that is never attached to the screen. It is used
	 * only as the view argument for the success dialog.
	 */
	private View mView;
	/**
	 * When true, the pay-later row is hidden whatever df value the server returns.
	 */
	private boolean isOrderFrom;
	private String msg;
	
	private LinearLayout balancePayLayout;
	private LinearLayout payLaterLayout;

	private CheckBox unionPayCheckBox;
	private CheckBox aliPayCheckBox;
	private CheckBox weixinPayCheckBox;
	private CheckBox balancePayCheckBox;
	private CheckBox payLaterCheckBox;

	private TextView orderPriceTv;
	private TextView userWalletNumTv;
	private TextView userBalanceTv;
	private TextView submitPayTv;

	/**
	 * Stays null until getOrderPayDetail succeeds. The balance click and the balance confirmation
	 * text read order.totalprice from it.
	 */
	private PurchasePayEntity mComfirmPayEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = View.inflate(mContext, R.layout.purchase_select_pay_method, null);
		setContentView(R.layout.purchase_select_pay_method);
		// Registering here, before any payment starts, lets success broadcasts from the external
		// pay flows reach refreshBrocastReceiver.
		registerRefreshBrocast();
	}

	private void registerRefreshBrocast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lovelife.intent.action.ACTION_ALIAY_SUCCESS");
		intentFilter.addAction("com.lovelife.intent.action.ACTION_WEIXIN_PAY_SUCCESS");
		intentFilter.addAction("com.lovelife.intent.action.ACTION_UNION_PAY_SUCCESS");
		mContext.registerReceiver(refreshBrocastReceiver, intentFilter);
	}

	@Override
	public void setupViews() {
		Intent intent = getIntent();
		// msg and isOrderFrom are read only when a non-empty order code is present; otherwise they
		// keep null and false.
		if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("purchaseOrderCode"))) {
			orderCode = intent.getStringExtra("purchaseOrderCode");
			msg = intent.getStringExtra("msg");
			isOrderFrom = intent.getBooleanExtra("isOrderFrom", false);
		}
		// initViewData reads mUser.balance without a null check, so a login result must be
		// available here.
		mUser = Common.getLoginResult(mContext);

		setTitleLayout(getResources().getString(R.string.select_pay_method));
		mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.purchase_theme_color));

		initView();

		// Without an order code nothing is fetched, so the price texts keep their layout defaults
		// and the balance option stays blocked by its null check.
		if (!TextUtils.isEmpty(orderCode)) {
			getOrderPayDetail(orderCode);
		}
	}

	/**
	 * The OK handler broadcasts refreshes for the order list, shop goods, merged cart, balance
	 * info and order detail, then finishes this screen.
	 */
	private void showSingleOKBtnDialog(View view, String title, String confirm) {
		DialogManager.showSingleOkBtnAlertDialog(this, mContext, view, title, confirm, new DialogManager.singleBtnOkClickListener() {

			@Override
			public void okBtnClick() {
				sendBroadcast(new Intent("com.lovelife.intent.action.refresh.order.list"));
				sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_SHOP_GOODS_LIST"));
				sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_MERGE_CAR"));
				sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_REFRESH_USER_BANLANCE_GOLD_INFO"));
				sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_ORDER_DETAIL"));
				finish();
				DialogManager.dismiss();
			}
		});
	}
	
	/**
	 * A success prompt built with AlertDialog. Its button sends the order-list refresh, a
	 * finish-activity broadcast and the order-detail refresh before closing.
	 */
	private void showPaySuccessDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getString(R.string.pay_successful_title));
		builder.setMessage(R.string.pay_successful);
		builder.setInverseBackgroundForced(true);
		builder.setNegativeButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendBroadcast(new Intent("com.lovelife.intent.action.refresh.order.list"));
				sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_FINISH_ACTIVITY"));
				sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_ORDER_DETAIL"));
				dialog.dismiss();
				finish();
			}
		});
		
		builder.create().show();
	}
	
	/**
	 * Confirms a balance payment. Confirming submits payment code 7 through goPayMethod, while
	 * cancelling only dismisses and leaves the balance option selected.
	 */
	private void showSelectDiaglog(View view, String title) {
		DialogManager.showSelectGiveFriendsAlertDialog(this, mContext, view, title, "确定",
				new DialogManager.selectGiveFriendsListener() {

					@Override
					public void selectFriend() {
						goPayMethod(orderCode, 7);
						DialogManager.dismiss();
					}

					@Override
					public void cancleSelect() {
						DialogManager.dismiss();
					}
				});

	}

	/**
	 * With no stored uid this opens LoginActivity and returns without sending a request. The
	 * progress dialog is hidden on both the error and the completion paths.
	 */
	private void getOrderPayDetail(String id) {
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("id", String.valueOf(id));

		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean isSuccess, JSONObject result) {
				hideProgressDialog();
				if (!isSuccess) {
					return;
				}
				Log.e("json_data", result.getString("data"));
				// The data field is parsed as a PurchasePayEntity. A null result is still stored,
				// and the screen is then left unfilled.
				PurchasePayEntity mComfirmPayEntity = JSONObject.parseObject(result.getString("data"),
						PurchasePayEntity.class);

				PurchaseGoPayActivity.this.mComfirmPayEntity = mComfirmPayEntity;
				if (PurchaseGoPayActivity.this.mComfirmPayEntity != null) {
					initViewData(mComfirmPayEntity);
				}
			}

		}, "https://www.shop-api.example/index.php" + GlobalInterface.PURCHASE_ORDER_PAY_DETAIL, map);
	}

	/**
	 * The pay-later row is shown only when isOrderFrom is false and df is above zero. For example,
	 * df 0 or isOrderFrom true both hide it.
	 */
	protected void initViewData(PurchasePayEntity mConfirmPayData) {
		if (!TextUtils.isEmpty(msg)) {
			new XZToast(mContext, msg);
		}
		orderPriceTv.setText(mConfirmPayData.order.totalprice + "元");
		// The wallet balance comes from the login result read in setupViews, not from this
		// response.
		loveLifeWallet = mUser.balance;
		userBalanceTv.setText("关爱钱包（余额" + loveLifeWallet + "元)");
		if (isOrderFrom) {
			payLaterLayout.setVisibility(View.GONE);
		}else {
			if (mConfirmPayData.df > 0) {
				payLaterLayout.setVisibility(View.VISIBLE);
			}else {
				payLaterLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The add order below fixes each option's index, and both selectPayMethod and the submit
	 * mapping depend on it.
	 */
	private void initView() {
		findViewById(R.id.unionPay_layout).setOnClickListener(this);
		findViewById(R.id.alipay_layout).setOnClickListener(this);
		findViewById(R.id.weixin_layout).setOnClickListener(this);
		balancePayLayout = (LinearLayout) findViewById(R.id.balance_layout);
		balancePayLayout.setOnClickListener(this);
		payLaterLayout = (LinearLayout) findViewById(R.id.pay_later_layout);
		payLaterLayout.setOnClickListener(this);
		findViewById(R.id.submmit_order_layout).setOnClickListener(this);
		
		unionPayCheckBox = (CheckBox) findViewById(R.id.unionPay_checkBox);
		aliPayCheckBox = (CheckBox) findViewById(R.id.ali_pay_checkBox);
		weixinPayCheckBox = (CheckBox) findViewById(R.id.weixin_pay_checkBox);
		balancePayCheckBox = (CheckBox) findViewById(R.id.balance_pay_checkBox);
		payLaterCheckBox = (CheckBox) findViewById(R.id.pay_later_checkBox);

		checkBoxsList.add(unionPayCheckBox);
		checkBoxsList.add(aliPayCheckBox);
		checkBoxsList.add(weixinPayCheckBox);
		checkBoxsList.add(balancePayCheckBox);
		checkBoxsList.add(payLaterCheckBox);
		
		unionPayCheckBox.setOnClickListener(this);
		weixinPayCheckBox.setOnClickListener(this);
		balancePayCheckBox.setOnClickListener(this);
		payLaterCheckBox.setOnClickListener(this);

		orderPriceTv = (TextView) findViewById(R.id.pay_order_price);
		userWalletNumTv = (TextView) findViewById(R.id.user_wallet_balance_num);
		userBalanceTv = (TextView) findViewById(R.id.user_balanceTv);
		submitPayTv = (TextView) findViewById(R.id.submit_pay_tv);
		submitPayTv.setText("付款");
	}

	/**
	 * Clicking an option only changes checkIndex and the checkbox states. Nothing is sent until
	 * the submit row is clicked.
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.leftlayout:
			finish();
			break;
		case R.id.alipay_layout:
		case R.id.ali_pay_checkBox:
			checkIndex = 1;
			selectPayMethod(checkIndex);
			break;
		case R.id.unionPay_layout:
		case R.id.unionPay_checkBox:
			checkIndex = 0;
			selectPayMethod(checkIndex);
			break;
		case R.id.weixin_layout:
		case R.id.weixin_pay_checkBox:
			checkIndex = 2;
			selectPayMethod(checkIndex);
			break;
		case R.id.balance_layout:
		case R.id.balance_pay_checkBox:
			// order details not loaded yet
			if (mComfirmPayEntity == null) {
				// A CheckBox toggles itself before its click listener runs, so it is unchecked
				// again here.
				checkBoxsList.get(3).setChecked(false);
				return;
			}
			// Example: a wallet of 30.0 and a total of 45.5 fail this test, so the previous
			// choice, say 2, is restored in checkIndex. The other boxes keep their state because
			// selectPayMethod is not called. A wallet equal to the total passes.
			if (loveLifeWallet < mComfirmPayEntity.order.totalprice) {
				checkBoxsList.get(3).setChecked(false);
				new XZToast(mContext, "关爱钱包余额不足，充值后可支付");
				checkIndex = lastSelectIndex;
				return;
			}
			checkIndex = 3;
			selectPayMethod(checkIndex);
			break;
		case R.id.pay_later_layout:
		case R.id.pay_later_checkBox:
			checkIndex = 4;
			selectPayMethod(checkIndex);
			break;
		// Maps checkIndex to the server's payment code: 0 sends 4, 1 sends 2, 2 sends 3 and 4
		// sends 1. Index 3 first asks for confirmation and then sends 7.
		case R.id.submmit_order_layout:
			if (checkIndex == 0) {
				goPayMethod(orderCode, 4);
			} else if (checkIndex == 1) {
				goPayMethod(orderCode, 2);
			} else if (checkIndex == 2) {
				goPayMethod(orderCode, 3);
			} else if (checkIndex == 3) {
				showSelectDiaglog(view, "确定余额支付" + mComfirmPayEntity.order.totalprice + "元吗？");
			}else if (checkIndex == 4) {
				goPayMethod(orderCode, 1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the uid, order id and payment code, then branches on the same code to continue the
	 * payment. It requires a login first, like getOrderPayDetail.
	 */
	private void goPayMethod(String id, final int payment) {
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("id", id);
		map.put("payment", String.valueOf(payment));

		showProgressDialog();
		PurchaseGoPayActivity.this.getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean isSuccess, JSONObject result) {
				hideProgressDialog();
				if(!isSuccess) {
					return;
				}
				// Code 1 has no external step: it broadcasts the refreshes and closes the screen
				// at once, without a dialog.
				if (payment == 1) {
					sendBroadcast(new Intent("com.lovelife.intent.action.refresh.order.list"));
					sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_SHOP_GOODS_LIST"));
					sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_MERGE_CAR"));
					sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_REFRESH_USER_BANLANCE_GOLD_INFO"));
					sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_ORDER_DETAIL"));
					finish();
				} else if (payment == 2) {
					// For code 2 the signed string sits one level deeper, in data.data, while
					// codes 3 and 4 parse data directly.
					String signString = result.getJSONObject("data").getString("data");
					alipay(signString);
				} else if (payment == 3) {
					WeiXinPayData mPayPrepayid = JSONObject
							.parseObject(result.getString("data"), WeiXinPayData.class);
					if (mPayPrepayid != null) {
						wechatPay(mPayPrepayid);
					}
				} else if (payment == 4) {
					UnionPayEntity mUnionPayEntityList = JSONObject.parseObject(result.getString("data"),
							UnionPayEntity.class);
					// The union flow starts only when the parsed entity has a non-empty tn;
					// otherwise the response is ignored.
					if (mUnionPayEntityList != null && !TextUtils.isEmpty(mUnionPayEntityList.tn)) {
						initUnionPay(mUnionPayEntityList.tn);
					}
				} else if (payment == 7) {
					// Code 7 has no external step after the request, so success is shown here.
					// Codes 2, 3 and 4 show it later, through refreshBrocastReceiver.
					showSingleOKBtnDialog(mView, mContext.getString(R.string.pay_successful), mContext.getString(R.string.ok));
				}
			}

		}, "https://www.shop-api.example/index.php" + GlobalInterface.PURCHASE_ORDER_PAY, map);
	}

	/**
	 * Uses the same login check and request shape as goPayMethod, but against the
	 * after-goods-received endpoint. On success it only sends refresh broadcasts and keeps this
	 * screen open.
	 */
	private void commentGetGoodsPay(String id, final int payment) {
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("id", id);
		map.put("payment", String.valueOf(payment));

		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean isSuccess, JSONObject result) {
				hideProgressDialog();
				if(!isSuccess) {
					return;
				}
				Log.e("json_data", result.getString("data"));
				sendBroadcast(new Intent("com.lovelife.intent.action.refresh.order.list"));
				sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_MERGE_CAR"));
				sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_REFRESH_USER_BANLANCE_GOLD_INFO"));
				sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_ORDER_DETAIL"));
			}

		}, "https://www.shop-api.example/index.php" + GlobalInterface.AFTER_GOODS_GETED_PAY, map);
	}

	@Override
	public void selectPayMethod(int checkIndex, int selectPosition, Intent data) {
	}

	/**
	 * Checks only the box at checkIndex and clears the rest, so an index outside 0 to 4 clears
	 * every box. The submit label reads 确认 for pay later (4) and 付款 otherwise.
	 */
	private void selectPayMethod(int checkIndex) {
		this.lastSelectIndex = checkIndex;
		for (int i = 0; i < checkBoxsList.size(); i++) {
			if (checkIndex == i) {
				checkBoxsList.get(i).setChecked(true);
			} else {
				checkBoxsList.get(i).setChecked(false);
			}
		}
		if (checkIndex == 4) {
			submitPayTv.setText("确认");
		}else {
			submitPayTv.setText("付款");
		}

	}
	
	BroadcastReceiver refreshBrocastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent paramAnonymousIntent) {
			String action = paramAnonymousIntent.getAction();
			// The action test repeats the filter from registerRefreshBrocast, so each of the three
			// success actions leads to the same dialog.
			if ("com.lovelife.intent.action.ACTION_ALIAY_SUCCESS".equals(action)||"com.lovelife.intent.action.ACTION_WEIXIN_PAY_SUCCESS".equals(action)||"com.lovelife.intent.action.ACTION_UNION_PAY_SUCCESS".equals(action)) {
				showSingleOKBtnDialog(mView, mContext.getString(R.string.pay_successful), mContext.getString(R.string.ok));
			}
		}
	};

}
