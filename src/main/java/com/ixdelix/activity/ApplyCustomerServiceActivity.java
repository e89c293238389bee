/*
 * Lets a buyer file an after-sales request (return or exchange) for one order item, and lets the
 * seller agree to or refuse it, on one screen that also shows any request already on record.
 * setupViews reads the intent extras, binds the views and then calls showText. showText fills the
 * item header and, when the item needs it, calls lookreturn to fetch the stored request. commit
 * (buyer) and ReplyReason (seller) each post a parameter map through getData and show a progress
 * dialog until the callback runs. The user role decides which form becomes visible: mOrderType 1
 * (buyer) gets the apply form, 2 (seller) the reply form.
 */
package com.ixdelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.IndexActivity;
import com.ixdelix.R;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.OrderDetailGoodsEntity;
import com.ixdelix.entity.ServiceDetail;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.cynora.framework.XZImageLoader;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.HashMap;
import java.util.Map;

/**
 * 申请售后页面
 */
public class ApplyCustomerServiceActivity extends IndexActivity {
	private Button mComitBtn;//提交
	private EditText mReasonEdit;//申请原因
	private RadioGroup mTypeGroup;//选择类型 
	/**
	 * Sent as the "type" parameter by commit; it stays 1 (return) unless the exchange radio button
	 * is checked.
	 */
	private int mSelectType = 1;	//默认1退货2换货
	private ImageView mGoodsHeaderIV;
	private TextView mGoodsNameTV;
	private TextView mSpecificationsTV;
	private TextView mSingleGoodsPriceTV;
	private TextView mSingleGoodsCountTV;
	private LinearLayout mCustomerApplyServiceLayout;
	private OrderDetailGoodsEntity mOrderDetailGoodsEntity;
	private XZImageLoader mImageLoader;
	private TextView mReasonText;//用户申请原因
	private LinearLayout mServiceResultLayout;
	private TextView mFinishTimeTV;//处理时间
	private TextView mFinishStateTV;//商家回复的状态 0未回复，1同意，2拒绝
	private TextView mServiceStateTV;//服务类型。1是退货，2是换货
	private Button mAgreeBtns;
	private Button mRefuseBtns;
	private EditText mReplyReasonEdit;
	private String mInputReason;//用户输入的原因
	private String mGoodsId,mOrderId;
	/**
	 * Read from the "user_order_type" extra with a default of 0, and 0 opens neither the apply
	 * form nor the reply form.
	 */
	private int mOrderType;//订单类型，1用户，2卖家
	private LinearLayout mReplyServiceLayout;
	private TextView mSellerReplyTV;//未回复或者是说明
	private TextView mResultTimeTV;//服务申请时间
	private TextView mReplyReasonTV;
	private String mInputReplyReason;//用户输入回复的原因
	private LinearLayout mReturnGoodsLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_customer_service);
	
	}

	@Override
	public void setupViews() {
		setTitleLayout("申请售后");
		mImageLoader = new XZImageLoader(mContext);
		// The item entity, goods id and order id extras may each be absent; showText and the
		// request methods fall back between them or stop with a toast.
		mOrderDetailGoodsEntity = (OrderDetailGoodsEntity) getIntent().getSerializableExtra("entity");
		mGoodsId = getIntent().getStringExtra("goodsId");
		mOrderId = getIntent().getStringExtra("order_id");
		mOrderType = getIntent().getIntExtra("user_order_type", 0);
		mComitBtn = (Button) findViewById(R.id.commit_btns);
		mComitBtn.setOnClickListener(ApplyCustomerServiceActivity.this);
		mReasonEdit = (EditText) findViewById(R.id.reason_edit);
		mTypeGroup = (RadioGroup) findViewById(R.id.select_type_group);
		mTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int id) {
				// Maps the checked button to the request type: my_addr_btn gives 1, since_some_btn
				// gives 2, and any other id falls back to 1.
				switch (id) {
				case R.id.my_addr_btn:
					mSelectType = 1;
					break;
				case R.id.since_some_btn:
					mSelectType = 2;
					break;
				default:
					mSelectType = 1;
					break;
				}
			}
		});
		mGoodsHeaderIV = (ImageView) findViewById(R.id.goods_icon);
		mGoodsNameTV = (TextView) findViewById(R.id.goods_name);
		mSpecificationsTV = (TextView) findViewById(R.id.specifications);
		mSingleGoodsPriceTV = (TextView) findViewById(R.id.single_goods_price);
		mSingleGoodsCountTV = (TextView) findViewById(R.id.single_goods_count);
		mCustomerApplyServiceLayout = (LinearLayout)findViewById(R.id.customer_apply_service);
		mReturnGoodsLayout = (LinearLayout) findViewById(R.id.return_goods_layout);
		mReasonText = (TextView) findViewById(R.id.reason_text);
		mServiceResultLayout = (LinearLayout)findViewById(R.id.service_result_layout);
		mReplyServiceLayout = (LinearLayout)findViewById(R.id.reply_service_layout);
		
		mReplyReasonEdit = (EditText) findViewById(R.id.reply_reason_edit);
		
		mAgreeBtns = (Button) findViewById(R.id.agree_btns);
		mRefuseBtns = (Button) findViewById(R.id.refuse_btns);
		mAgreeBtns.setOnClickListener(this);
		mRefuseBtns.setOnClickListener(this);
		
		mSellerReplyTV = (TextView) findViewById(R.id.seller_reply_text);
		mServiceStateTV = (TextView) findViewById(R.id.tui);
		mResultTimeTV = (TextView) findViewById(R.id.tui_time);
		mFinishStateTV = (TextView) findViewById(R.id.state_tv);
		mFinishTimeTV = (TextView) findViewById(R.id.reply_time);
		mReplyReasonTV = (TextView) findViewById(R.id.reply_reason_text);
		
		// Runs last because it writes into the views bound above.
		showText();
	}
	
	private void showText() {
		// With no goods id extra, the entity's id is used instead; if that is missing too, nothing
		// is shown and no request is made.
		if (TextUtils.isEmpty(mGoodsId) || mGoodsId.equals("")	) {
			if (mOrderDetailGoodsEntity == null || TextUtils.isEmpty(mOrderDetailGoodsEntity.id)) {
				return;
			}
			mGoodsId = mOrderDetailGoodsEntity.id;
			
		} 
		
		// Without an entity only the server record can fill the screen, so the record is fetched
		// and the local fill is skipped.
		if (mOrderDetailGoodsEntity == null) {
			lookreturn();
			return;
		}
		// For item status 1 or 3 the stored request is fetched, but the header is still filled
		// from the entity below; the callback later overwrites it with the server's goods info.
		if (mOrderDetailGoodsEntity.status == 1 
				|| mOrderDetailGoodsEntity.status == 3) {
			lookreturn();
		} 
		if (!TextUtils.isEmpty(mOrderDetailGoodsEntity.logo)) {
			mImageLoader.loadImage(mContext, mGoodsHeaderIV, mOrderDetailGoodsEntity.logo);
		}
		mGoodsNameTV.setText(mOrderDetailGoodsEntity.name);
		mSpecificationsTV.setText("颜色分类：浅蓝；尺码：禁");
		mSingleGoodsPriceTV.setText("￥" + mOrderDetailGoodsEntity.goods_price);
		mSingleGoodsCountTV.setText("X" + mOrderDetailGoodsEntity.buycount);
	
		// Status 0 with a buyer shows the apply form and hides the seller-reply text.
		if (mOrderDetailGoodsEntity.status == 0) {
			if (mOrderType == 1) {
				mCustomerApplyServiceLayout.setVisibility(View.VISIBLE);
				mSellerReplyTV.setVisibility(View.GONE);
			}
			
		}
	}
	/**
	 * 查看用户售后
	 */
	private void lookreturn() {
		// Needs uid, order id and goods id; each missing value toasts its own message and sends no
		// request.
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			new XZToast(mContext, "用户不存在");
			return;
		}
		if(TextUtils.isEmpty(mOrderId)){
			new XZToast(mContext, "订单不存在");
			return;
		}
		if(TextUtils.isEmpty(mGoodsId)){
			new XZToast(mContext, "商品不存在");
			return;
		}
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", uid);
		param.put("order_id", mOrderId);
		param.put("goods_id", mGoodsId);
		
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onComplete(boolean flag, JSONObject result) {
				// The dialog is hidden before any check, so it closes on every outcome, including
				// a failed flag.
				hideProgressDialog();
				
				if (!flag) {
					return;
				}
				Log.e("售后", result.toString());
				AppState state = new AppState(result.getString("state"));
				if (state == null) {
					return;
				}
				// A non-zero code leaves the screen as it is, with no message.
				if (state.code != 0) {
					return;
				}
				
				ServiceDetail entity = JSON.parseObject(result.getString("data"), ServiceDetail.class);
				if (entity != null ) {
					mReasonText.setVisibility(View.VISIBLE);
					mReasonText.setText(entity.reason);
					mReturnGoodsLayout.setVisibility(View.VISIBLE);
					// Request time shown as yyyy-MM-dd HH:mm; type 1 reads as return and any other
					// value as exchange.
					mResultTimeTV.setText(FeatureFunction.formartTime(entity.createtime, "yyyy-MM-dd HH:mm"));
					mServiceStateTV.setText(entity.type == 1?"退货":"换货");
					
					String state_status = "";
					// Status 0 means no reply yet, and only a seller (mOrderType 2) gets the reply
					// form; otherwise the result block shows agree for status 1 and refuse for any
					// other value.
					if (entity.status == 0) {
						if (mOrderType == 2) {//商家
							mReplyServiceLayout.setVisibility(View.VISIBLE);
						}
						mSellerReplyTV.setText("卖家未回复");
					} else {
						mServiceResultLayout.setVisibility(View.VISIBLE);
						
						mSellerReplyTV.setText("卖家已经回复");
						if (entity.status == 1) {
							state_status = "同意";
						} else {
							state_status = "拒绝";
						}
						mFinishStateTV.setText(state_status);
						mFinishTimeTV.setText(FeatureFunction.formartTime(entity.finishtime, "yyyy-MM-dd HH:mm"));
						mReplyReasonTV.setText("说明:"+entity.shopreason);
					}
					// The server's goods info replaces the header that showText filled from the
					// entity, so the price shown becomes saleprice instead of goods_price.
					if (!TextUtils.isEmpty(entity.goodsInfo.logo)) {
						mImageLoader.loadImage(mContext, mGoodsHeaderIV, entity.goodsInfo.logo);
					}
					mGoodsNameTV.setText(entity.goodsInfo.name);
					mSpecificationsTV.setText("颜色分类：浅蓝；尺码：禁");
					mSingleGoodsPriceTV.setText("￥" + entity.goodsInfo.saleprice);
					mSingleGoodsCountTV.setText("X" + entity.goodsInfo.count);
				
					// A buyer whose request has no reply yet sees the apply form again, with the
					// reply text hidden.
					if (entity.status == 0) {
						if (mOrderType == 1) {
							mCustomerApplyServiceLayout.setVisibility(View.VISIBLE);
							mSellerReplyTV.setVisibility(View.GONE);
						}
						
					}
				}
				
			}

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.getMessage());
			}
			
		}, "https://www.shop.example/index.php" + GlobalInterface.LOOKRETURN, param);
	}
	/**
	 * 提交售后
	 */
	private void commit() {
		// Checks run in order: reason text, then uid, then order id; the first missing value
		// toasts and stops.
		mInputReason = mReasonEdit.getText().toString();
		if (TextUtils.isEmpty(mInputReason)) {
			new XZToast(mContext, "请输入原因");
			return;
		}
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			new XZToast(mContext, "用户不存在");
			return;
		}
		if(TextUtils.isEmpty(mOrderId)){
			new XZToast(mContext, "订单不存在");
			return;
		}
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", uid);
		// The order id goes under "id" here, while lookreturn and ReplyReason send it as
		// "order_id".
		param.put("id", mOrderId);
		// The entity's id wins when an entity exists; otherwise the goods id extra is sent.
		param.put("goods_id", mOrderDetailGoodsEntity != null ? mOrderDetailGoodsEntity.id : mGoodsId);
		param.put("type", String.valueOf(mSelectType));
		param.put("reason", mInputReason);
		
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onComplete(boolean flag, JSONObject result) {
				hideProgressDialog();
				
				if (!flag) {
					return;
				}
				
				AppState state = new AppState(result.getString("state"));
				if (state == null) {
					new XZToast(mContext, "提交数据失败");
					return;
				}
				String stateMsg = state.errorMsg;
				if (state.code != 0) {
					// On failure the server's errorMsg is shown if present, else a generic failure
					// text; on success a non-empty errorMsg is shown in place of the success text.
					stateMsg = TextUtils.isEmpty(stateMsg)?"提交数据失败":stateMsg;
					new XZToast(mContext, stateMsg);
					return;
				}
				stateMsg = TextUtils.isEmpty(state.errorMsg)?"提交售后成功":stateMsg;
				new XZToast(mContext, stateMsg);
				// Success broadcasts the close action before finishing; ReplyReason does the same
				// on its success path.
				sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_CLOSE_DELIVER_PAGE"));
				finish();
				
			}

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.getMessage());
			}
			
		}, "https://www.shop.example/index.php" + GlobalInterface.RETURNGOODS, param);
	}
	/**
	 * 商家处理售后
	 *@param status 1是同意，2是拒绝
	 */
	private void ReplyReason(int status) {
		// status is 1 from the agree button and 2 from the refuse button; the reply text is
		// required before uid and order id are checked.
		mInputReplyReason = mReplyReasonEdit.getText().toString();
		if (TextUtils.isEmpty(mInputReplyReason)) {
			new XZToast(mContext, "请输入原因");
			return;
		}
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			new XZToast(mContext, "用户不存在");
			return;
		}
		if(TextUtils.isEmpty(mOrderId)){
			new XZToast(mContext, "订单不存在");
			return;
		}
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", uid);
		param.put("order_id", mOrderId);
		param.put("goods_id", mOrderDetailGoodsEntity != null ? mOrderDetailGoodsEntity.id : mGoodsId);
		// Sent alongside the typed reply as "status" and "shopreason"; the success and failure
		// handling matches commit.
		param.put("status", String.valueOf(status));
		param.put("shopreason", mInputReplyReason);
		
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onComplete(boolean flag, JSONObject result) {
				hideProgressDialog();
				if (!flag) {
					return;
				}
				AppState state = new AppState(result.getString("state"));
				if (state == null) {
					new XZToast(mContext, "提交数据失败");
					return;
				}
				String stateMsg = state.errorMsg;
				if (state.code != 0) {
					stateMsg = TextUtils.isEmpty(stateMsg)?"提交数据失败":stateMsg;
					new XZToast(mContext, stateMsg);
					return;
				}
				stateMsg = TextUtils.isEmpty(state.errorMsg)?"处理售后成功":stateMsg;
				new XZToast(mContext, stateMsg);
				sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_CLOSE_DELIVER_PAGE"));
				finish();
			}

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.getMessage());
			}
			
		}, "https://www.shop.example/index.php" + GlobalInterface.PROCESSRETURN, param);
	
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		// super.onClick runs first, then the clicked id selects back, submit, agree or refuse.
		switch (view.getId()) {
		case R.id.leftlayout:
			finish();
			break;
		case R.id.commit_btns:
			commit();
			break;
		case R.id.agree_btns:
			ReplyReason(1);
			break;
		case R.id.refuse_btns:
			ReplyReason(2);
			break;
		}
	}
}
