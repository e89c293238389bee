/*
 * Shows one order fetched from the server and runs the order actions it allows. setupViews reads
 * the "orderId" extra and calls getOrderDetailData. Its success callback parses the "data" object
 * into an OrderDetailEntity and hands it to initViewData. initViewData refills goodsList, rebinds
 * the adapter and sets the status timeline and the action bar from the numeric status. The
 * action-bar buttons and per-item buttons open a confirmation dialog whose mode (1 to 4) picks
 * cancel, refund, confirm receipt or item return, and every request reads the shared orderId
 * field. A receiver registered in onCreate and unregistered in onDestroy reloads the detail when
 * ACTION_REFRESH_ORDER_DETAIL arrives.
 */
package com.ixdelix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.IndexActivity;
import com.ixdelix.LoginActivity;
import com.ixdelix.R;
import com.ixdelix.adapter.OrderDetailGoodsListAdapter;
import com.ixdelix.entity.OrderDetailEntity;
import com.ixdelix.entity.OrderDetailGoodsEntity;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.ListViewItemListener;
import com.ixdelix.widget.DialogManager;
import com.ixdelix.widget.MeasureListView;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * initView looks up views in the layout set in onCreate, so setupViews has to run after
 * setContentView for the lookups to find anything.
 */
public class OrderDetailActivity extends IndexActivity {
	/**
	 * Any broadcast with this action makes the receiver below reload the detail for the current
	 * orderId.
	 */
	public static final String ACTION_REFRESH_ORDER_DETAIL = "com.lovelife.intent.action.ACTION_REFRESH_ORDER_DETAIL";
	private LinearLayout orderStatusLayout;
	private LinearLayout getGoodsTimeLayout;//收货时间布局
	private ImageView orderSubmitMarkImage;//提交订单
	private ImageView orderSenddingMarImage;//等待发货//发货中，退货申请
	private ImageView orderCompleteImage;//交易完成或退货完成
	private View orderSubmitLine1;
	private View orderSubmitLine2;
	private View orderSeddingLine;
	private View orderCompleteLine;
	
	private LinearLayout submitOrderLayout;//提交订单布局
	private TextView submitOrderTv;//提交订单//退货申请 状态图标下的文字
	private LinearLayout senddingOrderLayout;//等待发货布局
	private TextView sendingOrderTv;//等待发货///退货申请状态下不显示
	private LinearLayout completedOrderLayout;//交易完成布局
	private TextView completedOrderTv;//交易完成/退货完成

	private LinearLayout transportationMethodLayout;//运送方式布局

	private TextView shopName;
	private TextView sendTime;
	private TextView shopPhone;
	private TextView orderStatus;//订单状态
	private TextView orderCode;
	private TextView orderCreateTime;
	private TextView transpotationMethod;
	private TextView goodsPrice;
	private TextView transpotationPrice;
	private TextView reveivePerson;
	private TextView receiveAddress;
	private TextView payMethod;
	private TextView payTime;
	private LinearLayout bottomLayout;
	private LinearLayout cancleOrderLayout;
	private LinearLayout backGoodsPriceLayout;
	private LinearLayout goPayLayout;
	private LinearLayout goComment;
	private LinearLayout confirmGetGoodsLayout;
	private LinearLayout payMethodLayout;
	private LinearLayout payTimeLayout;
	private LinearLayout sendTimeLayout;
	private OrderDetailGoodsListAdapter goodsListAdapter;
	// 留言信息
	private LinearLayout orderMessegeLayout;
	private LinearLayout transpotationLayout;
	private TextView orderMessageTv;
	private TextView userPhoneTv;// 收货人手机号
	private TextView transpotationTv;// 运单号
	private TextView getGoodsTime;

	private MeasureListView goodsListView;//商品列表
	/**
	 * The single list instance given to the adapter; initViewData clears and refills it in place,
	 * so the adapter and the item listener's positions always refer to the same list that the two
	 * counting methods read.
	 */
	private List<OrderDetailGoodsEntity> goodsList = new ArrayList<OrderDetailGoodsEntity>();

	/**
	 * Holds the most recently parsed entity; it is assigned before initViewData runs.
	 */
	private OrderDetailEntity orderDetailEntity;

	/**
	 * Stays null when the launching intent carries no non-empty "orderId" extra, and then no load
	 * happens.
	 */
	private String orderId;

	/**
	 * Made visible only for status 5 and hidden for every other parsed status.
	 */
	private LinearLayout goodsReturnTotalPriceLayout;//退款或者退货总金额总布局
	private TextView goodsReturnTotalPriceTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		// Registering here keeps the receiver active for the whole lifetime of the screen; it is
		// paired with the unregister call in onDestroy.
		registerRefreshBrocast();
	}

	@Override
	protected void onDestroy() {
		// Must use the same context that registered the receiver in registerRefreshBrocast, or the
		// receiver stays registered after the screen is gone.
		mContext.unregisterReceiver(refreshBrocastReceiver);
		super.onDestroy();
	}

	private void registerRefreshBrocast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_ORDER_DETAIL);
		mContext.registerReceiver(refreshBrocastReceiver, filter);
	}

	/**
	 * Checks the action again and skips the reload while orderId is still empty, for example when
	 * a broadcast arrives before setupViews has read the extra.
	 */
	BroadcastReceiver refreshBrocastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_REFRESH_ORDER_DETAIL.equals(action)) {
				if(!TextUtils.isEmpty(orderId)) getOrderDetailData(orderId);
			}
		}
	};

	@Override
	public void setupViews() {
		setTitleLayout(getResources().getString(R.string.order_detail));
		initView();
		Intent intent=getIntent();
		// The extra is copied only when it is non-empty, so a blank extra leaves orderId at its
		// current value.
		if(intent!=null){
			if(!TextUtils.isEmpty(intent.getStringExtra("orderId"))){
				orderId = intent.getStringExtra("orderId");
			}
		}
		if(!TextUtils.isEmpty(orderId)) getOrderDetailData(orderId);
		
	}

	/**
	 * The parameter carries the order id and is sent as "id" together with the user id; with no
	 * uid, checkIsLogin opens the login screen and the early return skips the request.
	 */
	private void getOrderDetailData(String orderCode) {
		String uid = Common.getUid(mContext);
		checkIsLogin(uid);
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("id", orderCode);
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				// A failed load only closes the progress dialog, so the screen keeps whatever it
				// showed before, with no message.
				hideProgressDialog();
			}
			@Override
			public void onComplete(boolean isOk, JSONObject json) {
				hideProgressDialog();
				if (!isOk)
					return;
				Log.e("json_data", json.getString("data"));
				// The "data" field is parsed into the entity; if parsing yields null, the field is
				// still overwritten but the views keep their previous content.
				OrderDetailEntity orderDetailEntity = JSONObject.parseObject(json.getString("data"), OrderDetailEntity.class);
				OrderDetailActivity.this.orderDetailEntity = orderDetailEntity;
				if (OrderDetailActivity.this.orderDetailEntity != null) {
					initViewData(OrderDetailActivity.this.orderDetailEntity);
				}
			}
		}, "https://www.shop.example/index.php" + GlobalInterface.GET_ORDER_DETAIL, params);

	}

	/**
	 * 更新商品列表数据
	 */
	private void updateGoodsList(OrderDetailEntity orderDetailEntity) {
		// The adapter is built once around goodsList and the item listener; later loads only hand
		// it the new entity and notify it, because goodsList has already been refilled in place.
		if (goodsListAdapter == null) {
			goodsListAdapter = new OrderDetailGoodsListAdapter(mContext, goodsList, orderDetailEntity, mItemListener);
		} else {
			goodsListAdapter.setOederDetailInfo(orderDetailEntity);
			goodsListAdapter.notifyDataSetChanged();
		}
		// Runs on every load, so the first call attaches the new adapter and later calls re-attach
		// the same instance.
		goodsListView.setAdapter(goodsListAdapter);
	}

	/**
	 * Counts goods whose status is 2 and returns 0 for an empty list; for statuses [1, 2, 2] it
	 * returns 2, and setOrderDetailTopStatus marks the return as complete whenever the count is at
	 * least 1.
	 */
	private int getReplayStatus() {
		int returnStatus = 0;
		if(goodsList!=null&&goodsList.size()>0){
		for (int i = 0; i < goodsList.size(); i++) {
			if (goodsList.get(i).status == 2)
				returnStatus++;
		}
		}
		return returnStatus;
	}

	/**
	 * Counts goods whose extend value is 2 or less; for extend values [3, 1] it returns 1, which
	 * makes setOrderDetailBottomStatus show the refund button for status 1.
	 */
	private int getReturnGoodsStatus() {
		int returnStatus = 0;
		if(goodsList!=null&&goodsList.size()>0){
		for (int i = 0; i < goodsList.size(); i++) {
			if (goodsList.get(i).extend <= 2)
				returnStatus++;
		}
		}
		return returnStatus;
	}

	/**
	 * The goods list must be refilled before the two status methods run, because both methods
	 * count entries of goodsList to decide what to show.
	 */
	protected void initViewData(OrderDetailEntity orderDetailEntity) {
		// Dereferences shop directly, so the parsed entity must carry a shop object.
		shopName.setText(orderDetailEntity.shop.name);

		// A null list from the entity leaves goodsList empty after the clear, and the adapter then
		// shows no rows.
		List<OrderDetailGoodsEntity> data = orderDetailEntity.getList();
		if (goodsList != null || goodsList.size() > 0) {
			goodsList.clear();
		}
		if (data != null) {
			goodsList.addAll(data);
		}
		updateGoodsList(orderDetailEntity);

		shopPhone.setText(orderDetailEntity.shop.contact);// 店铺联系电话

		// The status arrives as a string and is parsed here; a non-numeric value throws
		// NumberFormatException and stops the rest of the binding.
		int status = Integer.parseInt(orderDetailEntity.status);
		int iscomment = orderDetailEntity.iscomment;
		setOrderDetailTopStatus(status);
		setOrderDetailBottomStatus(status, iscomment);// 底部状态显示
		// For status 5 the refund total is formatPrice of totalprice plus fareprice, followed by
		// the fare note; when gold parses to 3, "+3G币" is inserted before that note.
		if (status == 5) {
			goodsReturnTotalPriceLayout.setVisibility(View.VISIBLE);
			
			int golds = Integer.parseInt(orderDetailEntity.gold);
			// A gold value of 0 or less drops the gold part entirely; gold is parsed with
			// parseInt, so it must be an integer string.
			if(golds<=0){
				goodsReturnTotalPriceTv.setText(FeatureFunction.formatPrice((orderDetailEntity.totalprice+orderDetailEntity.fareprice))+"(运费"+orderDetailEntity.fareprice+"元)");
			}else{
				goodsReturnTotalPriceTv.setText(FeatureFunction.formatPrice((orderDetailEntity.totalprice+orderDetailEntity.fareprice))+"+"+orderDetailEntity.gold+"G币(运费"+orderDetailEntity.fareprice+"元)");
			}
		}else{
			goodsReturnTotalPriceLayout.setVisibility(View.GONE);
		}
		orderCode.setText(orderDetailEntity.id);
		orderCreateTime.setText(FeatureFunction.formatAllLongTimeToString(orderDetailEntity.createtime));
		// The delivery-method row appears only when farename is non-empty.
		if (!TextUtils.isEmpty(orderDetailEntity.farename)) {
			transportationMethodLayout.setVisibility(View.VISIBLE);
			transpotationMethod.setText(orderDetailEntity.farename);
 		}else{
 			transportationMethodLayout.setVisibility(View.GONE);
		}
		
		int golds = Integer.parseInt(orderDetailEntity.gold);
		// Same gold rule as the refund total: a value of 0 or less shows only the formatted price,
		// and a positive value appends the amount with the "G币" suffix.
		if(golds<=0){
			goodsPrice.setText(FeatureFunction.formatPrice(orderDetailEntity.totalprice));
		}else{
			goodsPrice.setText(FeatureFunction.formatPrice(orderDetailEntity.totalprice)+"+"+orderDetailEntity.gold+"G币");
		}
		// The fare is shown as received with a "元" suffix and does not pass through formatPrice.
		transpotationPrice.setText(orderDetailEntity.fareprice + "元");
		// With no address object the three receiver fields keep whatever text they already had.
		if (orderDetailEntity.address != null) {
			reveivePerson.setText(orderDetailEntity.address.name);
			receiveAddress.setText(orderDetailEntity.address.detail);
			userPhoneTv.setText(orderDetailEntity.address.phone);
		}

		// ispay == 0 hides both payment rows; otherwise payment codes 0 to 5 each map to a label,
		// and any other code leaves the previous label in place.
		if (orderDetailEntity.ispay == 0) {
			payMethodLayout.setVisibility(View.GONE);
			payTimeLayout.setVisibility(View.GONE);
		} else {
			if (orderDetailEntity.payment == 0) {
				payMethod.setText("未支付");
			} else if (orderDetailEntity.payment == 1) {
				payMethod.setText("货到付款");
			} else if (orderDetailEntity.payment == 2) {
				payMethod.setText("支付宝支付");
			} else if (orderDetailEntity.payment == 3) {
				payMethod.setText("微信支付");
			} else if (orderDetailEntity.payment == 4) {
				payMethod.setText("银联支付");
			} else if (orderDetailEntity.payment == 5) {
				payMethod.setText("关爱钱包余额支付");
			}

			// The payment rows become visible only when paytime is positive, so a paid order with
			// no pay time still hides its payment method.
			if (orderDetailEntity.paytime > 0) {
				payMethodLayout.setVisibility(View.VISIBLE);
				payTimeLayout.setVisibility(View.VISIBLE);
				payTime.setText(FeatureFunction.formatAllLongTimeToString(orderDetailEntity.paytime));
			} else {
				payMethodLayout.setVisibility(View.GONE);
				payTimeLayout.setVisibility(View.GONE);
			}
		}
		
		// The receipt-time row is shown only for a positive receipttime.
		if (orderDetailEntity.receipttime <= 0) {
			getGoodsTimeLayout.setVisibility(View.GONE);
		} else {
			getGoodsTimeLayout.setVisibility(View.VISIBLE);
			getGoodsTime.setText(FeatureFunction.formatAllLongTimeToString(orderDetailEntity.receipttime));
		}

		if (!TextUtils.isEmpty(orderDetailEntity.message)) {
			orderMessegeLayout.setVisibility(View.VISIBLE);
			orderMessageTv.setText(orderDetailEntity.message);
		} else {
			orderMessegeLayout.setVisibility(View.GONE);
		}
		// The tracking-number row appears only when sendnumber is non-empty.
		if (!TextUtils.isEmpty(orderDetailEntity.sendnumber)) {
			transpotationLayout.setVisibility(View.VISIBLE);
			transpotationTv.setText(orderDetailEntity.sendnumber);
		} else {
			transpotationLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Handed to the adapter; each position indexes goodsList, the same list the adapter was built
	 * on, so a position selects the tapped goods entry.
	 */
	ListViewItemListener mItemListener = new ListViewItemListener() {

		@Override
		public void onItemBtnLongClick(View view, int position) {

		}

		@Override
		public void onItemBtnClick(View view, int position) {
			switch (view.getId()) {
			// A single item's return goes through the confirmation dialog in mode 4, carrying that
			// item's id.
			case R.id.apply_back_goods_btn:// 申请退货
				String goodsId = goodsList.get(position).id;
				showSelectDiaglog(view, getResources().getString(R.string.apply_back_order_by_send),"确认退货",goodsId, 4);
				break;
			case R.id.order_detail_goodsImage://商品图片
				// Tapping a goods image opens its detail screen with the item id as the "goodsId"
				// extra.
				String currentGoodsId = goodsList.get(position).id;
				Intent intent = new Intent();
				intent.putExtra("goodsId", currentGoodsId);
				intent.setClass(mContext, GoodsDetailActivity.class);
				mContext.startActivity(intent);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Sends the order id as "id" and the item id as "extend_id"; unlike getOrderDetailData, a
	 * missing uid just returns without opening the login screen.
	 */
	private void applyGiveBackGoods(String goodsId, final String orderId) {
		final String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("id", orderId);
		params.put("extend_id", goodsId);
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				// Failures surface as a toast with the error's message text.
				new XZToast(mContext, error.errorMsg);
			}
			
			@Override
			public void onComplete(boolean isOk, JSONObject json) {
				hideProgressDialog();
				if(!isOk) return;
				// After a successful return the detail is reloaded through getOrderDetailData, and
				// the two refresh broadcasts are sent.
				getOrderDetailData(orderId);
				sendBroadcast(new Intent("com.lovelife.intent.action.refresh.order.list"));
				sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_REFRESH_USER_BANLANCE_GOLD_INFO"));
			}
		}, "https://www.shop.example/index.php" + GlobalInterface.APPLY_RETURN_GOODS, params);

	}

	/**
	 * 设置顶部状态
	 * 
	 * @param status
	 */
	private void setOrderDetailTopStatus(int status) {
		// Statuses 0 and 1 mark only the submit step, 2 also marks the sending step, and 3 marks
		// every step. Statuses 4 and 5 hide the sending stage and relabel the ends, 6 hides the
		// timeline, and other values leave the views unchanged.
		switch (status) {
		case 0:
		case 1:// 等待卖家发货
			orderStatusLayout.setVisibility(View.VISIBLE);
			senddingOrderLayout.setVisibility(View.VISIBLE);
			orderSubmitMarkImage.setBackgroundResource(R.drawable.order_complete_mark);
			orderSenddingMarImage.setBackgroundResource(R.drawable.order_not_complete_mark);
			orderCompleteImage.setBackgroundResource(R.drawable.order_not_complete_mark);

			orderSubmitLine1.setBackgroundColor(getResources().getColor(R.color.gray_line_color));
			orderSubmitLine2.setBackgroundColor(getResources().getColor(R.color.gray_line_color));
			orderSeddingLine.setBackgroundColor(getResources().getColor(R.color.gray_line_color));
			orderCompleteLine.setBackgroundColor(getResources().getColor(R.color.gray_line_color));
			// The labels are reset in statuses 0 to 3 because statuses 4 and 5 overwrite them, and
			// a reload can bring a different status into the same views.
			submitOrderTv.setText("提交订单");
			completedOrderTv.setText("交易完成");
			break;
		case 2:// 发货中
			orderStatusLayout.setVisibility(View.VISIBLE);
			senddingOrderLayout.setVisibility(View.VISIBLE);
			orderSubmitMarkImage.setBackgroundResource(R.drawable.order_complete_mark);
			orderSenddingMarImage.setBackgroundResource(R.drawable.order_complete_mark);
			orderCompleteImage.setBackgroundResource(R.drawable.order_not_complete_mark);

			orderSubmitLine1.setBackgroundColor(getResources().getColor(R.color.orange_line_color));
			orderSubmitLine2.setBackgroundColor(getResources().getColor(R.color.orange_line_color));
			orderSeddingLine.setBackgroundColor(getResources().getColor(R.color.gray_line_color));
			orderCompleteLine.setBackgroundColor(getResources().getColor(R.color.gray_line_color));
			submitOrderTv.setText("提交订单");
			completedOrderTv.setText("交易完成");
			break;
		case 3:// 货物已收货成功
			orderStatusLayout.setVisibility(View.VISIBLE);
			senddingOrderLayout.setVisibility(View.VISIBLE);
			orderSubmitMarkImage.setBackgroundResource(R.drawable.order_complete_mark);
			orderSenddingMarImage.setBackgroundResource(R.drawable.order_complete_mark);
			orderCompleteImage.setBackgroundResource(R.drawable.order_complete_mark);

			orderSubmitLine1.setBackgroundColor(getResources().getColor(R.color.orange_line_color));
			orderSubmitLine2.setBackgroundColor(getResources().getColor(R.color.orange_line_color));
			orderSeddingLine.setBackgroundColor(getResources().getColor(R.color.orange_line_color));
			orderCompleteLine.setBackgroundColor(getResources().getColor(R.color.orange_line_color));
			submitOrderTv.setText("提交订单");
			completedOrderTv.setText("交易完成");
			break;
		case 4:// 退货
			submitOrderTv.setText("退货申请");
			completedOrderTv.setText("退货完成");
			orderStatusLayout.setVisibility(View.VISIBLE);
			senddingOrderLayout.setVisibility(View.GONE);
			// For a return, the completion mark and its lines turn orange only when
			// getReplayStatus finds at least one goods entry with status 2.
			if (getReplayStatus() < 1) {
				orderSubmitLine1.setBackgroundColor(getResources().getColor(R.color.gray_line_color));
				orderCompleteLine.setBackgroundColor(getResources().getColor(R.color.gray_line_color));
				orderCompleteImage.setBackgroundResource(R.drawable.order_not_complete_mark);
			} else {
				orderSubmitLine1.setBackgroundColor(getResources().getColor(R.color.orange_line_color));
				orderCompleteLine.setBackgroundColor(getResources().getColor(R.color.orange_line_color));
				orderCompleteImage.setBackgroundResource(R.drawable.order_complete_mark);
			}
			orderSubmitMarkImage.setBackgroundResource(R.drawable.order_complete_mark);
			break;
		case 5:// 退款
			// For a refund the completion step is always marked, whatever the goods list holds.
			submitOrderTv.setText("退款申请");
			completedOrderTv.setText("退款成功");
			orderStatusLayout.setVisibility(View.VISIBLE);
			senddingOrderLayout.setVisibility(View.GONE);

			orderSubmitLine1.setBackgroundColor(getResources().getColor(R.color.orange_line_color));
			orderCompleteLine.setBackgroundColor(getResources().getColor(R.color.orange_line_color));
			orderCompleteImage.setBackgroundResource(R.drawable.order_complete_mark);
			orderSubmitMarkImage.setBackgroundResource(R.drawable.order_complete_mark);
			break;
		case 6:// 订单取消
			orderStatusLayout.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 底部状态值
	 * 
	 * @param status
	 */
	private void setOrderDetailBottomStatus(int status, int iscomment) {
		// Statuses 0 to 3 set all five action buttons explicitly, 4 and 5 only hide the whole bar,
		// and any other status leaves the label and the bar as they were.
		switch (status) {
		case 0:// 待付款
			orderStatus.setText("等待付款");
			bottomLayout.setVisibility(View.VISIBLE);
			cancleOrderLayout.setVisibility(View.VISIBLE);
			goPayLayout.setVisibility(View.VISIBLE);
			backGoodsPriceLayout.setVisibility(View.GONE);
			confirmGetGoodsLayout.setVisibility(View.GONE);
			goComment.setVisibility(View.GONE);
			break;
		case 1:// 等待卖家发货---需要申请退货
			orderStatus.setText("等待卖家发货");
			cancleOrderLayout.setVisibility(View.GONE);
			goPayLayout.setVisibility(View.GONE);
			confirmGetGoodsLayout.setVisibility(View.GONE);
			goComment.setVisibility(View.GONE);
			// For status 1 the bar and refund button appear only when getReturnGoodsStatus counts
			// at least one item with extend of 2 or less.
			if (getReturnGoodsStatus() > 0) {
				bottomLayout.setVisibility(View.VISIBLE);
				backGoodsPriceLayout.setVisibility(View.VISIBLE);
			} else {
				bottomLayout.setVisibility(View.GONE);
				backGoodsPriceLayout.setVisibility(View.GONE);
			}
			break;
		case 2:// 发货中
			orderStatus.setText("已发货");
			bottomLayout.setVisibility(View.VISIBLE);
			cancleOrderLayout.setVisibility(View.GONE);
			goPayLayout.setVisibility(View.GONE);
			backGoodsPriceLayout.setVisibility(View.GONE);
			confirmGetGoodsLayout.setVisibility(View.VISIBLE);
			goComment.setVisibility(View.GONE);
			break;
		case 3:// 货物已收货成功
			orderStatus.setText("完成");
			cancleOrderLayout.setVisibility(View.GONE);
			goPayLayout.setVisibility(View.GONE);
			backGoodsPriceLayout.setVisibility(View.GONE);
			confirmGetGoodsLayout.setVisibility(View.GONE);
			// A completed order shows the comment button and the bar only when iscomment equals 1.
			if (iscomment == 1) {
				goComment.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);
			} else {
				goComment.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
			}
			break;
		case 4:// 退货
			orderStatus.setText("退货");
			bottomLayout.setVisibility(View.GONE);
			break;
		case 5:// 退款
			orderStatus.setText("退款完成");
			bottomLayout.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Only launches the login screen; callers still check uid themselves to abort their request.
	 */
	private void checkIsLogin(String uid) {
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
	}

	/**
	 * The five action-bar layouts use this activity as their click listener, and onClick
	 * dispatches them by view id.
	 */
	private void initView() {
		orderStatusLayout = (LinearLayout) findViewById(R.id.order_status_layout);
		orderSubmitMarkImage = (ImageView) findViewById(R.id.imageView_mark1);
		orderSenddingMarImage = (ImageView) findViewById(R.id.imageView_mark2);
		orderCompleteImage = (ImageView) findViewById(R.id.imageView_mark3);
		orderSubmitLine1 = findViewById(R.id.imageView_line1);
		orderSubmitLine2 = findViewById(R.id.imageView_line2);
		orderSeddingLine = findViewById(R.id.imageView_line3);
		orderCompleteLine = findViewById(R.id.imageView_line4);
		shopName = (TextView) findViewById(R.id.shop_name);
		sendTime = (TextView) findViewById(R.id.send_time);
		shopPhone = (TextView) findViewById(R.id.user_phone);
		orderStatus = (TextView) findViewById(R.id.order_status);
		orderCode = (TextView) findViewById(R.id.order_code);
		orderCreateTime = (TextView) findViewById(R.id.order_createTime);
		transpotationMethod = (TextView) findViewById(R.id.transportation_method);
		goodsPrice = (TextView) findViewById(R.id.goods_price);
		transpotationPrice = (TextView) findViewById(R.id.goods_transpotation_price);
		reveivePerson = (TextView) findViewById(R.id.receive_person);
		receiveAddress = (TextView) findViewById(R.id.receive_address);
		payMethod = (TextView) findViewById(R.id.pay_method);
		payTime = (TextView) findViewById(R.id.pay_time);

		cancleOrderLayout = (LinearLayout) findViewById(R.id.cancle_orderLayout);
		backGoodsPriceLayout = (LinearLayout) findViewById(R.id.back_goodsPrice_layout);
		goPayLayout = (LinearLayout) findViewById(R.id.go_pay_atOnce_layout);
		goComment = (LinearLayout) findViewById(R.id.go_comment_layout);
		confirmGetGoodsLayout = (LinearLayout) findViewById(R.id.confirm_get_goods_layout);
		payMethodLayout = (LinearLayout) findViewById(R.id.pay_method_layout);
		payTimeLayout = (LinearLayout) findViewById(R.id.pay_time_layout);
		sendTimeLayout = (LinearLayout) findViewById(R.id.send_time_layout);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		orderMessegeLayout = (LinearLayout) findViewById(R.id.order_messege_layout);
		transpotationLayout = (LinearLayout) findViewById(R.id.transpotation_layout);
		orderMessageTv = (TextView) findViewById(R.id.order_messege_tv);
		userPhoneTv = (TextView) findViewById(R.id.receive_person_num);
		transpotationTv = (TextView) findViewById(R.id.transportation_num);
		getGoodsTimeLayout = (LinearLayout) findViewById(R.id.get_goods_time_layout);
		getGoodsTime = (TextView) findViewById(R.id.get_goods_time);

		goodsReturnTotalPriceLayout = (LinearLayout) findViewById(R.id.goods_return_total_layout);
		goodsReturnTotalPriceTv = (TextView) findViewById(R.id.goods_return_total_price);
		
		submitOrderLayout = (LinearLayout) findViewById(R.id.submit_order_layout);
		submitOrderTv = (TextView) findViewById(R.id.order_submit_order);
		senddingOrderLayout = (LinearLayout) findViewById(R.id.order_sendding_layout);
		sendingOrderTv = (TextView) findViewById(R.id.order_transpotatting);
		completedOrderLayout = (LinearLayout) findViewById(R.id.order_completed_layout);
		completedOrderTv = (TextView) findViewById(R.id.order_completed);

		transportationMethodLayout = (LinearLayout) findViewById(R.id.transportation_method_layout);
		
		cancleOrderLayout.setOnClickListener(this);
		backGoodsPriceLayout.setOnClickListener(this);
		goPayLayout.setOnClickListener(this);
		goComment.setOnClickListener(this);
		confirmGetGoodsLayout.setOnClickListener(this);

		goodsListView = (MeasureListView) findViewById(R.id.order_goods_list);

	}

	/**
	 * The refund, cancel and confirm-receipt buttons go through the confirmation dialog in modes
	 * 2, 1 and 3. Pay and comment open their screens with orderId as the "orderCode" extra.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		switch (v.getId()) {
		case R.id.back_goodsPrice_layout:
			showSelectDiaglog(v,getResources().getString(R.string.apply_back_order_by_unsend),"确认退款","", 2);
			break;
		case R.id.cancle_orderLayout:
			showSelectDiaglog(v, "确定要取消订单吗？","确定","", 1);
			break;
		case R.id.confirm_get_goods_layout:
			showSelectDiaglog(v, "确认收货吗？","确定","", 3);
			break;
		case R.id.go_pay_atOnce_layout:// 立即付款
			Intent intent = new Intent();
			intent.putExtra("orderCode", orderId);
			intent.setClass(mContext, PlaceOrderSuccessPayMethodActivity.class);
			startActivity(intent);
			break;
		case R.id.go_comment_layout:// 去评价
			Intent goCommentIntent = new Intent();
			goCommentIntent.putExtra("orderCode", orderId);
			goCommentIntent.setClass(mContext, OrderCommentListActivity.class);
			mContext.startActivity(goCommentIntent);
			break;
		case R.id.leftlayout:
			finish();
			break;
		}
	}

	/**
	 * goodsId matters only for mode 4, and the other callers pass an empty string; every mode
	 * reads orderId from the field rather than from an argument.
	 */
	private void showSelectDiaglog(final View v, String message, String yesMessageText, final String goodsId, final int mode) {
		DialogManager.showSelectGiveFriendsAlertDialog(OrderDetailActivity.this, mContext, v, message, yesMessageText, new DialogManager.selectGiveFriendsListener() {

			@Override
			public void selectFriend() {
				// The dialog is closed before the chosen request starts, so its progress dialog
				// does not overlap the confirmation.
				DialogManager.dismiss();
				if (mode == 1) {
					cancleOrder(OrderDetailActivity.this.orderId);
				} else if (mode == 2) {
					applyGiveBackMoney(v, OrderDetailActivity.this.orderId);
				} else if (mode == 3) {
					sureReceiveGoods(OrderDetailActivity.this.orderId);
 				}else if(mode==4){
 					applyGiveBackGoods(goodsId, OrderDetailActivity.this.orderId);
				}
			}

			@Override
			public void cancleSelect() {
				DialogManager.dismiss();
			}
		});
	}

	/**
	 * Used after a refund request; OK sends both refresh broadcasts and closes the screen before
	 * dismissing the dialog.
	 */
	private void showSingleOKBtnDialog(View v, String msg, String btnText) {
		DialogManager.showSingleOkBtnAlertDialog(OrderDetailActivity.this, mContext, v, msg, btnText, new DialogManager.singleBtnOkClickListener() {

			@Override
			public void okBtnClick() {
				sendBroadcast(new Intent("com.lovelife.intent.action.refresh.order.list"));
				sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_REFRESH_USER_BANLANCE_GOLD_INFO"));
				finish();
				DialogManager.dismiss();
			}
		});
	}

	/**
	 * 申请退款
	 */
	private void applyGiveBackMoney(final View v, final String orderId) {
		// No login redirect here; a missing uid just skips the refund request.
		final String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", orderId);
		params.put("uid", uid);
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean isOk, JSONObject json) {
				hideProgressDialog();
				if (!isOk)
					return;
				// The "state" field is itself parsed as JSON to pull out "msg", which is shown in
				// the one-button dialog instead of reloading the detail, since that dialog closes
				// the screen.
				String state = json.getString("state");
				JSONObject jsonObject = JSON.parseObject(state);
				String msg = jsonObject.getString("msg");
				showSingleOKBtnDialog(v, msg, "确定");
			}
		}, "https://www.shop.example/index.php" + GlobalInterface.APPLY_RETURN_MONEY, params);
	}

	/**
	 * 确认收货
	 */
	private void sureReceiveGoods(final String orderCode) {
		// Like getOrderDetailData, a missing uid opens the login screen and aborts the request.
		String uid = Common.getUid(mContext);
		checkIsLogin(uid);
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("id", orderCode);
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean isOk, JSONObject json) {
				hideProgressDialog();
				if (!isOk)
					return;
				Log.e("json_data", json.getString("data"));
				// After confirming receipt the detail is reloaded to show the new status, and only
				// the first of the two refresh broadcasts that other paths send is sent here.
				getOrderDetailData(orderCode);
				sendBroadcast(new Intent("com.lovelife.intent.action.refresh.order.list"));
			}
		}, "https://www.shop.example/index.php" + GlobalInterface.SURE_RECEIVE_GOODS, params);

	}

	/**
	 * 取消订单
	 */
	private void cancleOrder(String orderCode) {
		// Follows the same login check as sureReceiveGoods before sending uid and id.
		String uid = Common.getUid(mContext);
		checkIsLogin(uid);
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("id", orderCode);
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean isOk, JSONObject json) {
				hideProgressDialog();
				if (!isOk)
					return;
				Log.e("json_data", json.getString("data"));

				// A cancelled order is not reloaded; both refresh broadcasts go out and the screen
				// closes.
				sendBroadcast(new Intent("com.lovelife.intent.action.refresh.order.list"));
				sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_REFRESH_USER_BANLANCE_GOLD_INFO"));
				finish();
			}
		}, "https://www.shop.example/index.php" + GlobalInterface.CANCLE_ORDER, params);
	}

}
