/*
 * Lets the user choose one of four payment options for an order and starts the payment. onCreate
 * registers a broadcast receiver. setupViews reads the intent extras, builds the views and, when
 * an order code is present, loads the order's payment detail, which fills in the price and the
 * balance labels. Taps on the option rows or checkboxes update checkIndex through selectPayMethod.
 * Submit then calls pay for the create-and-pay flow (mType 1) or goPayMethod for an existing
 * order. Results from the external payment handlers come back as broadcasts, which either open
 * SuccessForConfirmOrderActivity or show a dialog that broadcasts refreshes and closes this
 * screen.
 */
package com.ixdelix.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.ComfirmPayEntity;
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

public class PlaceOrderSuccessPayMethodActivity extends BasePayActivity {

	
    private View mView;
    /**
     * Copied from mUser.balance in initViewData and stays 0 until then; compared with the order
     * total when the balance option is tapped.
     */
    private double loveLifeWallet;
	/**
	 * The user's coin count kept as text and set in initViewData; it is parsed with
	 * Integer.parseInt both for display and for the balance-option check.
	 */
	private String gold;
	/**
	 * Remains null until the detail request succeeds; the balance option is rejected while it is
	 * null.
	 */
	private ComfirmPayEntity mComfirmPayEntity;
	/**
	 * Read from the intent only together with a non-empty orderCode, and shown as a toast once the
	 * detail loads.
	 */
	private String msg;
    /**
     * This field and the next four come from intent extras; pay sends them to the server unchanged
     * as request parameters.
     */
    private int mIsFollow;
    private String mTotalPrice;
    private String mIsBalace;
    private String mShopId;
    /**
     * The id for the detail and payment requests; it is also passed as order_id when a successful
     * payment opens the confirmation screen.
     */
    private  String orderCode; 
    private LinearLayout mPrice_layout;
    private TextView mPriceTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This separately inflated view is only passed as the view argument to the DialogManager
		// helpers.
		mView = View.inflate(mContext, R.layout.select_pay_method,null);
        setContentView(R.layout.select_pay_method);		
		// Registration happens here and is paired with unregistering in onDestroy, so payment
		// results are received for as long as the activity exists.
		registerRefreshBrocast();

	}




	private void registerRefreshBrocast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lovelife.intent.action.ACTION_ALIAY_SUCCESS");
		intentFilter.addAction("com.lovelife.intent.action.ACTION_WEIXIN_PAY_SUCCESS");
		intentFilter.addAction("com.lovelife.intent.action.ACTION_UNION_PAY_SUCCESS");
		intentFilter.addAction("com.lovelife.intent.action.ACTION_ALIAY_FAIL");
		// On API 33 and later a receiver registered at runtime must declare whether it is
		// exported; RECEIVER_NOT_EXPORTED stops broadcasts from other apps from reaching it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(refreshBrocastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(refreshBrocastReceiver, intentFilter);
		}
	}

	/**
	 * Its insertion order in initView defines the option indexes: 0 UnionPay, 1 Alipay, 2 WeChat,
	 * 3 balance. selectPayMethod and onClick both rely on those positions.
	 */
	private List<CheckBox> checkBoxsList = new ArrayList<CheckBox>();

	private LinearLayout balancePayLayout;
	private CheckBox unionPayCheckBox;
	private CheckBox aliPayCheckBox;
	private CheckBox weixinPayCheckBox;
	private CheckBox balancePayCheckBox;
	private TextView orderPriceTv;

	private TextView userGoldTv;
	private TextView userBalanceTv;
	private TextView orderNeedGoldTipTv;
	/**
	 * Starts at 1, the Alipay index, so submitting without tapping any option pays with that
	 * method.
	 */
	private int checkIndex = 1;
	/**
	 * The last accepted selection; onClick copies it back into checkIndex when the balance option
	 * is refused.
	 */
	private int lastSelectIndex = 1;
private User mUser;
	private TextView submitPayTv;

	/**
	 * A value of 1 selects the create-and-pay flow. In that flow the price layout is hidden,
	 * submit calls pay, and success opens SuccessForConfirmOrderActivity instead of showing a
	 * dialog.
	 */
	private int mType;
	@Override
	public void setupViews() {
		Intent intent = getIntent();
		if(intent != null && !TextUtils.isEmpty(intent.getStringExtra("orderCode"))){
			orderCode = intent.getStringExtra("orderCode");
			msg = intent.getStringExtra("msg");
		}
		mUser = Common.getLoginResult(mContext);
		// mType has to be read before initView runs, because initView uses it to decide whether
		// the price layout is visible.
		mType = getIntent().getIntExtra("type",0);
		mIsFollow = getIntent().getIntExtra("is_follow", 0);
		mTotalPrice = getIntent().getStringExtra("totalprice");
		mIsBalace = getIntent().getStringExtra("is_balace");
		mShopId = getIntent().getStringExtra("shopid");
		setTitleLayout(getResources().getString(R.string.select_pay_method));
		initView();
		// Without an order code no detail is fetched, so mComfirmPayEntity stays null and the
		// balance option cannot be selected.
		if (!TextUtils.isEmpty(orderCode)) {
			getOrderPayDetail(orderCode);
		}
	}
	
	/**
	 * On OK it broadcasts refreshes for the order list, order detail and user balance, plus a
	 * request to finish activities, and then closes this screen. It is used after a balance
	 * payment (payment 7) and after a third-party success broadcast when mType is not 1.
	 */
	private void showSingleOKBtnDialog(View view, String message, String btnName){
		DialogManager.showSingleOkBtnAlertDialog(this, mContext, view, message, btnName, new DialogManager.singleBtnOkClickListener()
		{

			@Override
			public void okBtnClick() {
				sendBroadcast(new Intent("com.lovelife.intent.action.refresh.order.list"));
	            sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_FINISH_ACTIVITY"));
	            sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_ORDER_DETAIL"));
	            sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_REFRESH_USER_BANLANCE_GOLD_INFO"));
	            finish();
	            DialogManager.dismiss();
			}
		});
	}
	/**
	 * 显示支付成功对话框
	 */
	private void showPaySuccessDialog() {

		// Works like showSingleOKBtnDialog but with a standard AlertDialog, and it does not
		// broadcast the user balance refresh.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getString(R.string.pay_successful_title));
		builder.setMessage(R.string.pay_successful);
		builder.setInverseBackgroundForced(true);
		builder.setNegativeButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				sendBroadcast(new Intent("com.lovelife.intent.action.refresh.order.list"));
	            sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_FINISH_ACTIVITY"));
	            sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_ORDER_DETAIL"));
				dialog.dismiss();
				finish();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	
	/**
	 * Balance payments go through this confirmation step: confirming calls goPayMethod with
	 * payment 7, and cancelling only dismisses the dialog.
	 */
	private void showSelectDiaglog(View view, String message){		
		DialogManager.showSelectGiveFriendsAlertDialog(this, mContext, view, message, "确定", new DialogManager.selectGiveFriendsListener() {
			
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
     * 订单支付详情
     * @param yi_gouId
     */
    private void getOrderPayDetail(String yi_gouId) {
  	    String uid = Common.getUid(mContext);
        // checkIsLogin opens the login screen but does not return a result, so the empty check on
        // the next line is what stops the request.
        checkIsLogin(uid);
        if (TextUtils.isEmpty(uid)) return;
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid",uid);
        params.put("id", String.valueOf(yi_gouId));
        showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError volleyError) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject jsonObject) {
				hideProgressDialog();
				if (!success) {
					return;
				}
				//获取数据成功
				Log.e("json_data", jsonObject.getString("data"));
				// The response's data field is parsed into the entity. When the request fails or
				// the entity is null, the views keep their layout defaults.
				ComfirmPayEntity bean = JSONObject.parseObject(jsonObject.getString("data"), ComfirmPayEntity.class);
				mComfirmPayEntity = bean;
				if (mComfirmPayEntity != null) {
					initViewData(mComfirmPayEntity);
				}
				
			
			}
		}, "https://www.shop.example/index.php" + GlobalInterface.ORDER_PAY_DETAIL, params);
	}


	/**
	 * Builds the price text from payprice and adds the coin amount only when order.gold is
	 * positive; for example, payprice 12.5 with gold 3 shows "12.5元+3G币". The balances come from
	 * the stored login user, not from the response.
	 */
	protected void initViewData(ComfirmPayEntity comfirmPayEntity) {

		if (!TextUtils.isEmpty(msg)) {
			new XZToast(mContext, msg);
		}
        if (comfirmPayEntity.order.gold <= 0) {
        	orderPriceTv.setText(comfirmPayEntity.payprice+"元");
		}else {
	        orderPriceTv.setText(comfirmPayEntity.payprice+"元"+"+"+comfirmPayEntity.order.gold+"G币");
		}
        
        loveLifeWallet = mUser.balance;
        // A negative wallet balance is shown as 0, but loveLifeWallet keeps the real value for the
        // later check.
        if (loveLifeWallet >= 0) {
            userBalanceTv.setText("关爱钱包（余额"+loveLifeWallet+"元)");
        }else{
            userBalanceTv.setText("关爱钱包（余额0元)");
        }
         gold = mUser.gold;
        if (Integer.parseInt(gold) >= 0) {
            userGoldTv.setText("熊猫币余额" + gold + "个");
        }else{
            userGoldTv.setText("熊猫币余额"+"0个");
        }
        // The coin-shortage tip is always hidden here; shortages are reported by toasts in onClick
        // instead.
        orderNeedGoldTipTv.setVisibility(View.GONE);
        
	}

	/**
	 * Each option's row and its checkbox both call onClick, where each pair shares one case, so a
	 * tap on either selects the same index.
	 */
	private void initView() {
		findViewById(R.id.unionPay_layout).setOnClickListener(this);
		findViewById(R.id.alipay_layout).setOnClickListener(this);
		findViewById(R.id.weixin_layout).setOnClickListener(this);
		balancePayLayout = (LinearLayout) findViewById(R.id.balance_layout);
		
		balancePayLayout.setOnClickListener(this);

		findViewById(R.id.pay_later_layout).setOnClickListener(this);
		findViewById(R.id.submmit_order_layout).setOnClickListener(this);

		unionPayCheckBox = (CheckBox) findViewById(R.id.unionPay_checkBox);
		aliPayCheckBox = (CheckBox) findViewById(R.id.ali_pay_checkBox);
		weixinPayCheckBox = (CheckBox) findViewById(R.id.weixin_pay_checkBox);
		balancePayCheckBox = (CheckBox) findViewById(R.id.balance_pay_checkBox);

		checkBoxsList.add(unionPayCheckBox);
		checkBoxsList.add(aliPayCheckBox);
		checkBoxsList.add(weixinPayCheckBox);
		checkBoxsList.add(balancePayCheckBox);

		unionPayCheckBox.setOnClickListener(this);
		aliPayCheckBox.setOnClickListener(this);
		weixinPayCheckBox.setOnClickListener(this);
		balancePayCheckBox.setOnClickListener(this);

		orderPriceTv = (TextView) findViewById(R.id.pay_order_price);
		mPriceTitle = (TextView) findViewById(R.id.price_title);
		mPrice_layout = (LinearLayout) findViewById(R.id.price_layout);
		if (mType == 1) {
			mPrice_layout.setVisibility(View.GONE);
		}else {
			mPrice_layout.setVisibility(View.VISIBLE);
		}
		userGoldTv = (TextView) findViewById(R.id.shop_G_balanceTv);
		userBalanceTv = (TextView) findViewById(R.id.user_balanceTv);
		orderNeedGoldTipTv = (TextView) findViewById(R.id.order_G_tipsTv);

		submitPayTv = (TextView) findViewById(R.id.submit_pay_tv);
		// This is only the starting label; selectPayMethod later replaces it with 确认 for balance
		// or 付款 for the other options.
		submitPayTv.setText(getResources().getString(R.string.order_go_pay));
	}
	
	/**
	 * 接收广播
	 */
	BroadcastReceiver refreshBrocastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 支付成功
			if ("com.lovelife.intent.action.ACTION_ALIAY_SUCCESS".equals(action) || "com.lovelife.intent.action.ACTION_WEIXIN_PAY_SUCCESS".equals(action) || "com.lovelife.intent.action.ACTION_UNION_PAY_SUCCESS".equals(action)) {
				// In the create-and-pay flow it broadcasts a finish to the sell-payment screen,
				// opens the confirmation screen with paytype 1 and the order code, and closes this
				// screen.
				if (mType == 1) {
					sendBroadcast(new Intent("com.xizuelife.intent.action.finish.payforsell.activity"));
					Intent intent2 = new Intent(mContext,SuccessForConfirmOrderActivity.class);
					intent2.putExtra("paytype", 1);
					intent2.putExtra("order_id", orderCode);
					startActivity(intent2);
			        finish();
				}else {
					showSingleOKBtnDialog(mView, mContext.getString(R.string.pay_successful), mContext.getString(R.string.ok));
				}

			} else if ("com.lovelife.intent.action.ACTION_ALIAY_FAIL".equals(action)) {
				// Only the Alipay failure action is registered, and it opens the confirmation
				// screen with fail set to 1 whatever mType is.
				sendBroadcast(new Intent("com.xizuelife.intent.action.finish.payforsell.activity"));
				Intent intent2 = new Intent(mContext,SuccessForConfirmOrderActivity.class);
				intent2.putExtra("paytype", 1);
				intent2.putExtra("fail", 1);
				startActivity(intent2);
		        finish();
			}
		}
	};
	/**
	 * This inherited callback does nothing here; option selection is handled by the private
	 * one-argument overload.
	 */
	@Override
	public void selectPayMethod(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.unionPay_layout:
		case R.id.unionPay_checkBox:
			checkIndex = 0;
			selectPayMethod(checkIndex);
			break;
		case R.id.alipay_layout:
		case R.id.ali_pay_checkBox:
			checkIndex = 1;
			selectPayMethod(checkIndex);
			break;
		case R.id.weixin_layout:
		case R.id.weixin_pay_checkBox:
			checkIndex = 2;
			selectPayMethod(checkIndex);
			break;
		case R.id.balance_layout:
		case R.id.balance_pay_checkBox:
			// 订单详情未加载时无法校验余额
			if (mComfirmPayEntity == null) {
				// The checkbox may already have toggled itself on the tap, so it is unchecked
				// explicitly and the previous choice is restored.
				checkBoxsList.get(3).setChecked(false);
				checkIndex = lastSelectIndex;
				return;
			}
			// Compares against order.totalprice, not payprice; for example, a wallet of 50 with a
			// total of 80 is refused with a toast and the earlier option stays selected.
			if (loveLifeWallet < mComfirmPayEntity.order.totalprice) {
				checkBoxsList.get(3).setChecked(false);
				new XZToast(mContext, "关爱钱包余额不足，充值后可支付");
				checkIndex = lastSelectIndex;
				return;
			}

			// A second guard for coins: parsing the stored coin text and comparing it with
			// order.gold, for example 2 coins against 5 required, is refused.
			if (Integer.parseInt(gold) < mComfirmPayEntity.order.gold) {
				checkBoxsList.get(3).setChecked(false);
				new XZToast(mContext, "G币余额不足，充值后可支付");
				checkIndex = lastSelectIndex;
				return;
			}
			
			checkIndex = 3;
			selectPayMethod(checkIndex);
			
			break;
		case R.id.submmit_order_layout:
			// In the create-and-pay flow only Alipay (index 1, payment 1) and WeChat (index 2,
			// payment 2) submit anything. The return keeps the existing-order branch from running.
			if (mType==1) {
				switch (checkIndex) {
				case 1:
					pay(1);
					break;
					
				case 2:
					pay(2);
					break;

				default:
					break;
				}
				return;
			}
			if (checkIndex == 0) {
				// 银联
				goPayMethod(orderCode, 4);
			} else if (checkIndex == 1) {
				// 支付宝
				goPayMethod(orderCode, 2);
			} else if (checkIndex == 2) {
				// For an existing order the codes differ from pay(): UnionPay is 4, Alipay 2,
				// WeChat 3, and balance 7.
				goPayMethod(orderCode, 3);
				
			} else if (checkIndex == 3) {
				// The balance option does not pay directly; it opens the confirmation dialog,
				// whose message mentions coins only when order.gold is positive.
				if (mComfirmPayEntity.order.gold <= 0) {
					showSelectDiaglog(v, "确定余额支付"+mComfirmPayEntity.order.totalprice+"元吗？");
				}else {
					showSelectDiaglog(v, "确定余额支付"+mComfirmPayEntity.order.totalprice+"元和"+mComfirmPayEntity.order.gold+"个G币吗？");
				}

			}
			break;
		case R.id.leftlayout:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 *订单支付方式 
	 */
	private void goPayMethod(String billId,final int payment) {
        String uid = Common.getUid(mContext);
        checkIsLogin(uid);
        if (TextUtils.isEmpty(uid)) return;
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid",uid);
        params.put("id", billId);
        params.put("payment", String.valueOf(payment));
        showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError volleyError) {
				hideProgressDialog();
				new XZToast(mContext, volleyError.errorMsg);
			}

			@Override
			public void onComplete(boolean arg0, JSONObject jsonObject) {
				hideProgressDialog();
				if (!arg0) {
					return;
				}
				//获取数据成功
				Log.e("付款", jsonObject.toString());
				if (payment == 2) {
					String data = jsonObject.getJSONObject("data").getString("data");
					alipay(data);
				}else if (payment == 3) {
					WeiXinPayData weiXinPay = JSONObject.parseObject(
							jsonObject.getString("data"), WeiXinPayData.class);
					if (weiXinPay != null) {
						wechatPay(weiXinPay);
					}
				}
				else if (payment == 4){
					UnionPayEntity unionPayEntity = JSONObject.parseObject(jsonObject.getString("data"), UnionPayEntity.class);
					if (unionPayEntity != null && !TextUtils.isEmpty(unionPayEntity.tn))
						initUnionPay(unionPayEntity.tn);
				}else if (payment == 7) {
					showSingleOKBtnDialog(mView, mContext.getString(R.string.pay_successful), mContext.getString(R.string.ok));
				}
				
			
			}
		}, "https://www.shop.example/index.php" + GlobalInterface.ORDER_PAY, params);
	}
	
	/**
	 *收货后支付
	 */
	private void commentGetGoodsPay(String billId,final int payment) {
        String uid = Common.getUid(mContext);
        checkIsLogin(uid);
        if (TextUtils.isEmpty(uid)) return;
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid",uid);
        params.put("id", billId);
        params.put("payment", String.valueOf(payment));
        showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError volleyError) {
				hideProgressDialog();
				new XZToast(mContext, volleyError.errorMsg);
			}

			@Override
			public void onComplete(boolean arg0, JSONObject jsonObject) {
				hideProgressDialog();
				if (!arg0) {
					return;
				}
				//获取数据成功
				Log.e("json_data", jsonObject.getString("data"));
				sendBroadcast(new Intent("com.lovelife.intent.action.refresh.order.list"));
	            sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_FINISH_ACTIVITY"));
			}
		}, "https://www.shop.example/index.php" + GlobalInterface.AFTER_GOODS_GETED_PAY, params);
	}

	/**
	 * Only starts LoginActivity when the uid is empty; callers must check the uid again to stop
	 * their own work.
	 */
	private void checkIsLogin(String uid){
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
	}

	/**
	 * Records the index as the last accepted choice and checks only the matching box, so at most
	 * one option appears selected.
	 */
	private void selectPayMethod(int index) {
		lastSelectIndex = index;
		for (int i = 0; i < checkBoxsList.size(); i++) {
			if(index == i){
				checkBoxsList.get(i).setChecked(true);
			}else {
				checkBoxsList.get(i).setChecked(false);
			}
		}
		// 余额支付
		if (index == 3) {
			submitPayTv.setText("确认");
		}else {
			submitPayTv.setText("付款");
		}

	}
	
	    
	/**
	 * 提交订单，生成订单并支付
	 */
	private void pay(final int payment) {
        String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			new XZToast(mContext, "用户不存在");
			return;
		}
		if (TextUtils.isEmpty(mShopId)) {
			new XZToast(mContext, "店铺不存在");
			return;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("is_balance", mIsBalace);
		params.put("is_follow", String.valueOf(mIsFollow));
		params.put("uid", uid);
		params.put("shopid", mShopId);
		params.put("totalprice", mTotalPrice);
		params.put("payment", String.valueOf(payment));
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onComplete(boolean arg0, JSONObject jsonObject) {
				hideProgressDialog();
				if (!arg0) {
					return;
				}
				Log.e("payforSell", jsonObject.toString());
				AppState state = new AppState(jsonObject.getString("state"));
				if (state != null) {
					switch (state.code) {
					case 0:
						// 成功
						if (payment == 1) {
							String data = jsonObject.getJSONObject("data").getString("data");
							// This two-argument alipay overload also passes mType.
							alipay(data,mType);
						}else if (payment == 2) {
							WeiXinPayData weiXinPay = JSONObject.parseObject(
									jsonObject.getString("data"), WeiXinPayData.class);
							if (weiXinPay != null) {
								wechatPay(weiXinPay);
							}
						}
						break;
					case 1:
						// 失败
						new XZToast(mContext, state.errorMsg);
						break;
					case 2:
						// 余额支付成功
						Intent intent = new Intent(mContext,SuccessForConfirmOrderActivity.class);
						sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_REFRESH_USER_INFO"));
						intent.putExtra("paytype", 1);
						startActivity(intent);
						break;

					default:
						break;
					}
				} else {
					new XZToast(mContext, "获取数据失败");
				}
			}

			@Override
			public void onError(VolleyError volleyError) {
				hideProgressDialog();
				// An error with code 2 is handled like a finished payment: the sell-payment screen
				// is told to finish, the confirmation screen opens, and this screen closes.
				if (volleyError.errorCode  == 2 ) {
					sendBroadcast(new Intent("com.xizuelife.intent.action.finish.payforsell.activity"));
					Intent intent2 = new Intent(mContext,SuccessForConfirmOrderActivity.class);
					intent2.putExtra("paytype", 1);
					startActivity(intent2);
			        finish();
				}
			}
		}, "https://www.shop.example/index.php" + GlobalInterface.APPCREATEORDER, params);
	}




	/**
	 * 注销广播
	 */
	@Override
	protected void onDestroy() {
		// The receiver is unregistered here because it was registered in onCreate for this
		// activity's lifetime.
		super.onDestroy();
		if (refreshBrocastReceiver != null) {
			unregisterReceiver(refreshBrocastReceiver);
		}
	}
}
