/*
 * Screen for paying a merchant an amount the user types, with a live breakdown of fee, total and
 * reward coins. setupViews binds the views, registers a receiver that closes the screen on a
 * finish broadcast, and loads the merchant and user record. showText then uses that record to
 * decide which panels appear and whether balances can be used. The text watcher keeps mInputMoney
 * and mTotalMoney current for the pay button. onClick validates the amount, then either pays from
 * balances through pay() or hands off to the payment-method screen. mShopUserInfo stays null until
 * the load succeeds, and the pay button refuses to proceed while it is null.
 */
package com.ixdelix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.IndexActivity;
import com.ixdelix.LoginActivity;
import com.ixdelix.R;
import com.ixdelix.WebViewActivity;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.ShopUserInfo;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.widget.RoundImageView;
import com.cynora.framework.XZImageLoader;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.api.HttpRequest;
import com.cynora.framework.view.XZToast;

import java.util.HashMap;
import java.util.Map;

/**
 * 向商家付款页面
 */
public class PayforSellerActivity extends IndexActivity {

	/**
	 * 是否选中关注商家
	 */
	private boolean mIsFollow = true;
	/**
	 * 是否选中开启商家余额
	 */
	private boolean mIsOpen = true;
	private CheckBox mFocusSellerCB;
	private CheckBox mOpensellerMoneyCB;
	private TextView mFocusSellerName;
	private TextView mPayBtn;
	private TextView mSellerNameTV;
	private RoundImageView mHeadr;
	private LinearLayout mOpenSellerLayout;
	private TextView mSellerTitle;
	private TextView mJMoney;
	private TextView mAllPayMeony;
	private EditText mMoneyEdit;
	/**
	 * Raw text of the amount field, with a lone "." treated as empty. It is used as the charged
	 * amount when the merchant's serviceCharge is 1.
	 */
	private String mInputMoney = "";
	private double mPayprice;
	/**
	 * 实际付款总额（含交易费）
	 */
	private String mTotalMoney;
	private String mShopId;
	private XZImageLoader mXzImageLoader;
	private LinearLayout mFocusSellerLayout;
	private TextView mReturnGMoney;
	private LinearLayout mJiaoMLayout;
	/**
	 * Null until getShopAndUserInfo succeeds; the watcher and showText both read its
	 * serviceCharge, balances and follow flag.
	 */
	private ShopUserInfo mShopUserInfo;
	private TextView mTipMsgTextView;
    /**
     * Any sender of this action closes every live instance through refreshBrocastReceiver; pay()
     * sends the same string after a balance payment.
     */
    protected static final String ACTION_FINISH_PAYFORSELLER = "com.xizuelife.intent.action.finish.payforsell.activity";
    private String mOrderId;


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payforseller);
    }
	
	/**
	 * Registered through mContext and unregistered in onDestroy, so the receiver lives as long as
	 * the screen.
	 */
	private void registerRefreshBrocast() {
		IntentFilter refreshFilter = new IntentFilter();
		refreshFilter.addAction(ACTION_FINISH_PAYFORSELLER);
		mContext.registerReceiver(refreshBrocastReceiver, refreshFilter);
	}

	/**
	 * 页面销毁前回调的方法
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (refreshBrocastReceiver != null) {
			unregisterReceiver(refreshBrocastReceiver);
		}
	}

	/**
	 * 关闭页面广播
	 */
	private BroadcastReceiver refreshBrocastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}

			// Other actions are ignored; only the finish action closes the screen.
			if (action.equals(ACTION_FINISH_PAYFORSELLER)) {
				finish();
			} 
		}
	};
	
	@Override
	public void setupViews() {
		setTitleLayout("输入付款金额");
		// A missing or "0" shop id is rejected later in getShopAndUserInfo before any request is
		// made.
		mShopId = getIntent().getStringExtra("shopid");
		Log.e("收款商家id", mShopId + "");
		mMoneyEdit = (EditText) findViewById(R.id.money);
		mMoneyEdit.addTextChangedListener(mTextWatcherListener);
		mSellerNameTV = (TextView) findViewById(R.id.seller_name);
		mHeadr = (RoundImageView) findViewById(R.id.header);
		mOpenSellerLayout = (LinearLayout) findViewById(R.id.open_seller_layout);
		mOpenSellerLayout.setOnClickListener(this);
		mOpensellerMoneyCB = (CheckBox) findViewById(R.id.open_seller_money);
		mSellerTitle = (TextView) findViewById(R.id.seller_title);
		mFocusSellerLayout = (LinearLayout) findViewById(R.id.focus_seller_layout);
		mFocusSellerCB = (CheckBox) findViewById(R.id.focus_seller);
		mFocusSellerName = (TextView) findViewById(R.id.focus_seller_name);
		mPayBtn = (TextView) findViewById(R.id.pay_btn);
		mPayBtn.setOnClickListener(this);
		mJMoney = (TextView) findViewById(R.id.j_money);
		mAllPayMeony = (TextView) findViewById(R.id.all_pay_meony);
		mJiaoMLayout = (LinearLayout) findViewById(R.id.jiao_m_layout);
		mReturnGMoney = (TextView) findViewById(R.id.return_g_money);
		mTipMsgTextView = (TextView) findViewById(R.id.tip_msg);
		mTipMsgTextView.setOnClickListener(this);
		registerRefreshBrocast();
		mXzImageLoader = new XZImageLoader(mContext);
		// Starts the load whose result fills mShopUserInfo; until it returns, amounts typed in are
		// priced with the 1% fee.
		getShopAndUserInfo();
		
	}
	
	/**
	 * Snapshot of the field taken before each edit, so an over-limit edit can be rolled back.
	 */
	private String mBefore = "";
	/**
	 * 文本输入框监听者
	 */
	private TextWatcher mTextWatcherListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			mBefore = s.toString();
		}

		@Override
		public void afterTextChanged(Editable s) {
			mInputMoney = s.toString();
			// A lone decimal point, the start of .5, is no amount yet.
			if (mInputMoney.equals(".")) {
				mInputMoney = "";
			}
			if (!TextUtils.isEmpty(mInputMoney)) {
				// Example: "250" gives 250.0; the fee, total and coins below all derive from this
				// value.
				double money = Double.parseDouble(mInputMoney);
				// Calling setText(mBefore) fires this watcher again with the earlier text, which
				// recomputes the labels from the old amount.
				if(money>100000){
					new XZToast(mContext, "最多只能支付10万");
					mMoneyEdit.setText(mBefore);
					return;
				}
				// The fee is 1% unless serviceCharge is 1. Before the record loads, the 1% still
				// goes into the total while the fee label is left as it was.
				double jiam = (mShopUserInfo != null && mShopUserInfo.serviceCharge == 1) ? 0 : money * 0.01;
				if (mShopUserInfo!=null) {
					if (mShopUserInfo.serviceCharge!=1) {
						if (jiam > 0) {
							mJMoney.setText("交易费： " + FeatureFunction.formatPrice(jiam) + "元");
						} else {
							mJMoney.setText("交易费： 0.00元");
						}
					} 
				}
				// With 250 and a 1% fee, this is 250 + 2.5 = 252.5 before formatPrice.
				double allPayJin = money + jiam;
				mTotalMoney = FeatureFunction.formatPrice(allPayJin);
				mAllPayMeony.setText("实际付款：" + FeatureFunction.formatPrice(allPayJin) + "元");
				// Coins are 20% of the amount before the fee: 250 gives 50. 7 gives 1.4, which
				// rounds to 1. 3 gives 0.6, which is not above 1, so 0 is shown.
				double returnGMoney = money*0.2;
				if (returnGMoney>1) {
					long moeny = Math.round(returnGMoney);
					mReturnGMoney.setText("返熊猫币：  "+moeny+"个");
				} else {
					mReturnGMoney.setText("返熊猫币： "+0+" 个");
				}

			} else {
				// An empty field resets every label and clears mTotalMoney, so the pay button sees
				// no amount.
				mJMoney.setText("交易费： " + 0 + "元");
				mAllPayMeony.setText("实际付款： " + 0 + "元");
				mReturnGMoney.setText("返熊猫币: 0个" );
				mTotalMoney = "";
			}
		}
	};
	
	
	
	private void showText() {
		if (mShopUserInfo == null) {
			return;
		}
		
		// The fee row, coin row and tip link are made visible only when serviceCharge is 0; other
		// values leave them as the layout declares.
		if (mShopUserInfo.serviceCharge==0) {
			mJiaoMLayout.setVisibility(View.VISIBLE);
			mReturnGMoney.setVisibility(View.VISIBLE);
			mTipMsgTextView.setVisibility(View.VISIBLE);
		}
		
		mSellerNameTV.setText("您正在给" + mShopUserInfo.name + "付款");
		// The logo field is a path that is appended to the static host.
		mXzImageLoader.loadImage(mContext, mHeadr, "http://static.shop.example" + mShopUserInfo.logo);
		
		// The follow option is offered only to users not yet following. mIs_follow ends at 1 in
		// both branches, matching mIsFollow starting true.
		if (mShopUserInfo.is_follow==0) {
			// 没关注
			mFocusSellerLayout.setVisibility(View.VISIBLE);
            mFocusSellerLayout.setOnClickListener(this);
            mFocusSellerName.setText("关注" + mShopUserInfo.name);
            mIs_follow = 1;
		} else {
			mIs_follow = 1;
		}
		
		// With both balances at 0 the balance option is hidden and forced off, so the pay button
		// always goes to the payment-method screen.
		if (mShopUserInfo.shopBalance==0 && mShopUserInfo.balance == 0) {
			mOpenSellerLayout.setVisibility(View.GONE);
			mIsOpen = false;
			
		} else {
			mIsOpen = true;
			String msg = "开启商家余额(" + "<font color= '" + "#ff0000" + "'><big>" + FeatureFunction.formatPrice(mShopUserInfo.shopBalance)
			+ "</big></font>)元，西竹余额(" + "<font color= '" + "#ff0000" + "'><big>" + FeatureFunction.formatPrice(mShopUserInfo.balance)
			+ "</big></font>)元";
	
			Spanned msgTxt = null;
			// API 24 and later take the flags overload of fromHtml; older versions use the
			// single-argument form.
			if (Build.VERSION.SDK_INT >= 24) {
				msgTxt = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY);
			} else {
				msgTxt = Html.fromHtml(msg);
			}
			mSellerTitle.setText(msgTxt);
		}
	}
	
	private int mIs_follow = 1;
	
	
	/**
	 * 获取商家用户信息
	 */
	private void getShopAndUserInfo() {
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			new XZToast(mContext, "用户不存在");
			return;
		}
		
		// A shop id of "0" is treated the same as a missing one.
		if (TextUtils.isEmpty(mShopId) || mShopId.equals("0")) {
			new XZToast(mContext, "商家不存在");
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("shopid", mShopId);
		showProgressDialog();
		CallBack<JSONObject> mCallBack = new CallBack<JSONObject>() {
			@Override
			public void onComplete(boolean isSuccess, JSONObject json) {
				hideProgressDialog();
				// A failed request returns silently after closing the dialog; only a parsed state
				// with a nonzero code shows a message.
				if (!isSuccess) {
					return;
				}

				Log.e("扫码向商家付款", json.toString());
				AppState state = JSONObject.parseObject(json.getString("state"), AppState.class);
				if (state == null) {
					new XZToast(mContext, "获取数据失败");
					return;
				}

				// Code 0 means success. Only then is the data object parsed and the screen filled
				// by showText.
				if (state.code == 0) {
					
					ShopUserInfo info = JSONObject.parseObject(json.getString("data"), ShopUserInfo.class);
					if (info!=null) {
						mShopUserInfo = info;
						showText();
					}
				} else {
					String msg = state.errorMsg;
					if (TextUtils.isEmpty(msg)) {
						msg = "获取数据失败";
					}
					new XZToast(mContext, msg);
				}

			}

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}
		};

		String url = "https://api.shop.example/index.php" + GlobalInterface.GETSHOPANDUSERINFO;
		getData(mCallBack, url, params);
	
	}

	/**
	 * 关注商家
	 */
	private void followShop(String shopId, int action) {
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("id", shopId);
		// Action 0 marks the shop as followed and 1 unfollows it, matching the branches in the
		// callback.
		map.put("action", String.valueOf(action));

		showProgressDialog();
		CallBack<JSONObject> callBack = new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean isSuccess, JSONObject json) {
				hideProgressDialog();
				if (!isSuccess) {
					return;
				}
				Log.e("json_data", json.getString("data"));
				// The follow checkbox and flags change only on code 0. The refresh broadcast for
				// follow state is sent whatever the code.
				AppState state = new AppState(json.getString("state"));
				if (state != null && state.code == 0) {
					if (action == 0) {
						mIs_follow = 1;
						mFocusSellerCB.setChecked(true);
						mIsFollow = true;
					} else if (action == 1) {
						mIs_follow = 0;
						mFocusSellerCB.setChecked(false);
						mIsFollow = false;
					}
				}
				mContext.sendBroadcast(new Intent("com.xizuelife.intent.action.action_refreshgoodslistfollowstate"));
				
			}
		};
		String url = "https://api.shop.example/index.php" + GlobalInterface.FOLLOW_SHOP;
		HttpRequest.getInstance(mContext).requestJSON(callBack, url, map);
	}
	
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		Intent intent;
		double totalprice;
		switch (view.getId()) {
		case R.id.leftlayout:
			finish();
			break;
			
		// Flips the balance choice; pay() and the payment-method screen read mIsOpen, not the
		// checkbox.
		case R.id.open_seller_layout:
			 // 切换是否使用商家余额
            if (mIsOpen == true)
			{
                mOpensellerMoneyCB.setChecked(false);
                mIsOpen = false;
			}
			else
			{
                mOpensellerMoneyCB.setChecked(true);
                mIsOpen = true;
			}
            break;
            
        case R.id.focus_seller_layout:
        	// Only the local follow flags change here; they travel with the payment request or
        	// intent.
        	if (mIsFollow) {
        		mFocusSellerCB.setChecked(false);
        		mIsFollow = false;
        		mIs_follow = 0;
        	} else {
        		mFocusSellerCB.setChecked(true);
        		mIsFollow = true;
        		mIs_follow = 1;
        	}
        	break;
			
		case R.id.pay_btn:
			// Without the merchant record the fee rule and balances are unknown, so payment is
			// refused.
			if (mShopUserInfo == null) {
				new XZToast(mContext, "获取数据失败");
				return;
			}
			intent = new Intent();
			// Merchants that charge a fee are paid the fee-inclusive mTotalMoney; with
			// serviceCharge 1 the raw input is used.
			if (mShopUserInfo.serviceCharge!=1) {
				if (TextUtils.isEmpty(mTotalMoney) || mTotalMoney.equals("0")) {
					new XZToast(mContext, "请输入支付金额");
					return;
				}
				totalprice = Double.parseDouble(mTotalMoney);
				intent.putExtra("totalprice", mTotalMoney);
			} else {
				if (TextUtils.isEmpty(mInputMoney) || mInputMoney.equals("0")) {
					new XZToast(mContext, "请输入支付金额");
					return;
				}
				totalprice = Double.parseDouble(mInputMoney);
				intent.putExtra("totalprice", mInputMoney);
			}
			
			// This catches totals such as "0.00" that pass the "0" string check.
			if (totalprice <= 0) {
				new XZToast(mContext, "请输入支付金额");
				return;
			}
			// The cap applies to the fee-inclusive total. An input of 100000 with a 1% fee gives
			// 101000 and is refused here, though the field accepted it.
			if(totalprice>100000){
				new XZToast(mContext, "最多只能支付10万");
				return;
			}
			// With balances off, the payment-method screen receives the amount, the follow choice
			// and is_balace "0".
			if (!mIsOpen) {
				
				intent.putExtra("is_follow",mIs_follow);
				intent.putExtra("is_balace", mIsOpen?"1":"0");
				intent.putExtra("shopid", mShopId);
				intent.setClass(mContext,
						PlaceOrderSuccessPayMethodActivity.class);
				intent.putExtra("type",1);
				startActivity(intent);
				
			} else {
				// Balances are used directly only when together they cover the total. For example,
				// 30 + 80 = 110 covers 101 and calls pay with type 7; anything short goes to the
				// payment-method screen with is_balace "1".
				if (mShopUserInfo.shopBalance+mShopUserInfo.balance>=totalprice) {
					pay(7, totalprice);
				} else {
					intent.putExtra("is_follow",mIs_follow);
					intent.putExtra("is_balace", mIsOpen?"1":"0");
					intent.putExtra("shopid", mShopId);
					intent.setClass(mContext,
							PlaceOrderSuccessPayMethodActivity.class);
					intent.putExtra("type",1);
					startActivity(intent);
				}
			}
			
			break;

		case R.id.tip_msg:
			intent = new Intent(mContext, WebViewActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("url", "http://www.shop.example/index.php/Shop/Api/goldEdtail2");
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * 使用余额下单付款
	 *
	 * @param payType 支付方式
	 * @param totalPrice 付款总额
	 */
	private void pay(int payType,double totalPrice) {
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			new XZToast(mContext, "用户不存在");
			return;
		}
		
		if (TextUtils.isEmpty(mShopId)) {
			new XZToast(mContext, "店铺不存在");
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		// is_follow is sent as "true" or "false" from mIsFollow, while the intent path sends the
		// int mIs_follow.
		params.put("is_balance", mIsOpen?"1":"0");
		params.put("is_follow", String.valueOf(mIsFollow)); 
		params.put("uid", uid); 
		params.put("shopid", mShopId);
		params.put("totalprice", String.valueOf(totalPrice));
		params.put("payment", String.valueOf(payType));  
		
		showProgressDialog();
		CallBack<JSONObject> callBack = new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			
				// Error code 2 gets the same handling as success state 2: finish broadcast,
				// success screen, then finish.
				if (error.errorCode==2) {
					sendBroadcast(new Intent(
							"com.xizuelife.intent.action.finish.payforsell.activity"));
					Intent intent = new Intent(mContext, SuccessForConfirmOrderActivity.class);
					intent.putExtra("paytype", 1);
					startActivity(intent);
					finish();
				} else {
					new XZToast(mContext, error.errorMsg);
				}
			}

			@Override
			public void onComplete(boolean isSuccess, JSONObject json) {
				hideProgressDialog();
				if (!isSuccess) {
					return;
				}
				Log.e("payforSell", json.toString());
				AppState state = new AppState(json.getString("state"));
				if (null == state) {
					new XZToast(mContext, "获取数据失败");
					return;
				}
				// State 1 shows the server's message. State 2 means paid: this screen and any
				// other instance close, user info is refreshed and the success screen opens. Other
				// codes do nothing.
				switch (state.code) {
				case 1:
					new XZToast(mContext, state.errorMsg);
					break;
				case 2:
					sendBroadcast(new Intent(
							"com.xizuelife.intent.action.finish.payforsell.activity"));
					sendBroadcast(new Intent(
							"com.xizuelife.intent.action.ACTION_REFRESH_USER_INFO"));
					Intent intent = new Intent(mContext, SuccessForConfirmOrderActivity.class);
					intent.putExtra("paytype", 1);
					startActivity(intent);
					finish();
					break;
				default:
					break;
				}
			}
		};
		String url = "https://api.shop.example/index.php" + GlobalInterface.APPCREATEORDER;
		getData(callBack, url, params);
	}
	
}
