/*
 * Shows the result screen after an order is placed or paid, choosing its text from the "paytype"
 * and "fail" intent extras. Paytype 1 shows the payment result and broadcasts a user-info refresh
 * unless fail is 1. Paytype 2 always reports success and then asks the server for the order's
 * amount and coins. Any other value reports the new order and shows its id when one was passed.
 * The back and confirm buttons broadcast intents so other screens can close or refresh before this
 * one finishes.
 */
package com.ixdelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.R;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.VipBenfis;
import com.ixdelix.global.GlobalInterface;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.api.HttpRequest;
import com.cynora.framework.view.XZToast;

import java.util.HashMap;

public class SuccessForConfirmOrderActivity extends BaseFragmentActivity {
	
	private VipBenfis mVipBenfis;
	private int isClear;
	private RelativeLayout mBackLayout;
	private TextView mTitleTV;
	private Button mCommitBtn;
	private Button mShareBtn;  //分享按钮
	private LinearLayout mGoldLayout;
	private TextView mHinMstTitle;
	private TextView mOrderIdTitle;
	private String mOrderId;
	private TextView mMoney; //金额
	private TextView mGold;  //熊猫币
	private int mPayType;  //0:普通，1：充值，2：支付
	private int mIsFail;  //1：失败
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.success_for_confirm_order);
		setupViews();
	}
	
	public void setupViews() {
		mBackLayout = (RelativeLayout) findViewById(R.id.leftlayout);
		mBackLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The back layout has its own listener that tells the pay-for-sell screen to
				// finish, then closes this one.
				sendBroadcast(new Intent("com.xizuelife.intent.action.finish.payforsell.activity"));
				finish();
			}
		});
		mTitleTV = (TextView) findViewById(R.id.title);
		mMoney = (TextView) findViewById(R.id.money);
		mGold = (TextView) findViewById(R.id.gold);
		mGoldLayout = (LinearLayout) findViewById(R.id.gold_layout);
		mShareBtn = (Button) findViewById(R.id.share_btn);
		mShareBtn.setOnClickListener(mClickListener);
		mOrderId = getIntent().getStringExtra("order_id");
		// Missing extras default to 0: an ordinary order that has not failed.
		mPayType = getIntent().getIntExtra("paytype", 0);
		mIsFail = getIntent().getIntExtra("fail", 0);
		mHinMstTitle = (TextView) findViewById(R.id.hintMsg_title);
		mOrderIdTitle = (TextView) findViewById(R.id.order_id);
		
		if(mPayType == 1){
			mTitleTV.setText("付款结果");
			mHinMstTitle.setText("付款成功");
			mShareBtn.setVisibility(View.VISIBLE);   //显示分享按钮
			mGold.setVisibility(View.VISIBLE);
			// A failed type-1 payment replaces the success text and skips the refresh broadcast;
			// the share button and coin view are still shown.
			if(mIsFail == 1){
				mHinMstTitle.setText("付款失败");
			}else{
				sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_REFRESH_USER_INFO"));
			}
		}else if(mPayType == 2){
			mTitleTV.setText("付款结果");
			mHinMstTitle.setText("付款成功");
			mShareBtn.setVisibility(View.VISIBLE);  //显示分享按钮
			sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_REFRESH_USER_INFO"));
			mGold.setVisibility(View.VISIBLE);
			// The money and coin views stay as laid out until this request returns; it needs
			// mOrderId, read above.
			getOrderResult();
		}else{
			mTitleTV.setText("下单成功");
			// The refresh broadcast is sent only when an order id came with the intent.
			if(!TextUtils.isEmpty(mOrderId)){
				mOrderIdTitle.setText(mOrderId);
				mHinMstTitle.setText("恭喜你，下单成功。订单号");
				sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_REFRESH_USER_INFO"));
			}else{
				mHinMstTitle.setText("恭喜你，下单成功。");
			}
			
		}
		mCommitBtn = (Button) findViewById(R.id.okk_btn);
		mCommitBtn.setOnClickListener(mClickListener);
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final int mId = v.getId();
			switch (mId) {
			case R.id.leftlayout:
				sendBroadcast(new Intent("com.xizuelife.intent.action.finish.payforsell.activity"));
				finish();
				break;
			case R.id.share_btn: //分享
				shareContent(mContext.getResources().getString(R.string.share_title), mContext.getResources().getString(R.string.share_url),
						mContext.getResources().getString(R.string.share_content), mContext.getResources().getString(R.string.share_download_url),
						0, "", "", "");
				break;
			// Sends four broadcasts, to refresh the order list, finish the order and payment
			// screens, refresh the order detail and update balance and coins, then closes this
			// screen.
			case R.id.okk_btn:
				//刷新订单列表页面
				sendBroadcast(new Intent("com.lovelife.intent.action.refresh.order.list"));
				//结束下单，付款页面
				sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_FINISH_ACTIVITY"));
				//刷新订单详情页面
				sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_ORDER_DETAIL"));
				//付款之后，更新页面的个人信息
				sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_REFRESH_USER_BANLANCE_GOLD_INFO"));
				finish();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * 查询支付结果
	 */
	private void getOrderResult(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("orderid", mOrderId);
		HttpRequest.getInstance(mContext).requestJSON(new CallBack<JSONObject>() {

			@Override
			public void onComplete(boolean success, JSONObject object) {
				// Success is judged by the code parsed from the "state" field; any code other than
				// 0 shows a failure toast.
				AppState oAppState = new AppState(object.getString("state"));
				if (oAppState != null && oAppState.code == 0) {
					JSONObject jsonData = object.getJSONObject("data");
					if(jsonData != null) {
						// Each value is shown only if its key is present, so a partial reply fills
						// just the matching view.
						if(jsonData.containsKey("totalprice")){
							mMoney.setText("金额：" + jsonData.getString("totalprice") + "元");
						}
						if(jsonData.containsKey("gold")){
							mGold.setText("熊猫币:+" + jsonData.getString("gold") + "个");
						}
					}
				}else{
					new XZToast(mContext, "获取数据失败");
				}				
			}

			@Override
			public void onError(VolleyError error) {
				new XZToast(mContext, error.errorMsg);
			}

		}, "https://www.shopapp.example/index.php" + GlobalInterface.SEARCHORDER, params);
	}
}
