/*
 * Shows one purchase order's details and lets the user act on it. The flow starts in setupViews,
 * which binds the views in initView, reads orderId and shopId from the launching intent and loads
 * the order. getOrderDetailData fills the screen through initViewData and then, via mHandler
 * message 92, starts getShopServerList, which fetches the shop's service accounts used by the chat
 * button. The bottom actions (cancel, pay, confirm receipt) go through a confirm dialog or a
 * payment screen; after each server call the order is reloaded or the screen closes. A broadcast
 * receiver registered in onCreate and removed in onDestroy reloads the order whenever
 * ACTION_REFRESH_ORDER_DETAIL arrives.
 */
package com.ixdelix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.ChatUserActivity;
import com.ixdelix.IndexActivity;
import com.ixdelix.LoginActivity;
import com.ixdelix.R;
import com.ixdelix.adapter.PurchaseOrderDetailGoodsListAdapter;
import com.ixdelix.entity.InvoiceInfoEntity;
import com.ixdelix.entity.PurchaseOrderDetailEntity;
import com.ixdelix.entity.PurchaseOrderDetailGoodsEntity;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.widget.DialogManager;
import com.ixdelix.widget.MeasureListView;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.util.ToolUtil;
import com.cynora.framework.view.XZToast;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 采购订单详情
 * 
 */
public class PurchaseOrderDetailActivity extends IndexActivity {

	private RelativeLayout mainLayout;
	private LinearLayout orderStatusLayout, transportationMethodLayout, fareFeeLayout,
			submitOrderLayout, senddingOrderLayout, completedOrderLayout,
			transpotationLayout;
	private ImageView orderSubmitMarkImage, orderSenddingMarImage, orderCompleteImage;
	private View orderSubmitLine1, orderSubmitLine2, orderSeddingLine, orderCompleteLine;
	private TextView shopName, shopPhone, orderStatus, orderCode, orderCreateTime, sendTime,
			transpotationMethod, goodsPrice, transpotationPrice, hopeTimeTv,
			reveivePerson, receiveAddress, payMethod, payTime, userPhoneTv,
			sendingOrderTv, transpotationTv, smallTipsTv, mergeTipsTv;
	private LinearLayout payTimeLayout, payMethodLayout, bottomLayout, sendTimeLayout, orderMessegeLayout,
			cancleOrderLayout, goPayLayout, confirmGetGoodsLayout,
			hopeTimeLayout, invoieceLayout, invoieceDetailLayout;
	private RelativeLayout invoiceSwitchLayout, dispatchingPersonLayout;
	private LinearLayout getGoodsTimeLayout;
	private TextView getGoodsTime, orderMessageTv, invoieTypeTv, invoieHeadTv, 
			invoieContentTv, callTv, dispatchingPersonName, dispatchingCallTv;
	private ImageView invoieArrow;
	private Button serverChatBtn;
	
	/**
	 * The same list instance is handed to the goods adapter, so initViewData clears and refills it
	 * in place instead of replacing it; a new list object would not be seen by the adapter.
	 */
	private List<PurchaseOrderDetailGoodsEntity> goodsList = new ArrayList<PurchaseOrderDetailGoodsEntity>();
	/**
	 * Service accounts returned for the shop; chatWithServer uses only the first entry, and the
	 * chat button only starts a chat when this list is non-empty.
	 */
	private List<User> serverList = new ArrayList<User>();
	private PurchaseOrderDetailGoodsListAdapter goodsListAdapter;
	private MeasureListView goodsListView;

	/**
	 * Both come from the launching intent, and only when orderId is non-empty. shopId is the id
	 * sent to the service-list request, so it is null if the caller did not pass it.
	 */
	private String orderId, shopId;
	private PurchaseOrderDetailEntity orderDetailEntity;
	/**
	 * Other screens can broadcast this action to make an open detail screen reload its order from
	 * the server.
	 */
	public static final String ACTION_REFRESH_ORDER_DETAIL = "com.lovelife.intent.action.ACTION_REFRESH_ORDER_DETAIL";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_order_detail);
		// Registered here and unregistered in onDestroy; the two calls must stay paired so the
		// receiver is never unregistered twice or left registered.
		registerRefreshBrocast();
	}

	@Override
	protected void onDestroy() {
		// Removes the receiver added in registerRefreshBrocast before the activity is torn down.
		mContext.unregisterReceiver(refreshBrocastReceiver);
		super.onDestroy();
	}
	
	/**
	* @Description: 注册广播
	*/
	private void registerRefreshBrocast() {
		// 注册广播接受者
		IntentFilter filter = new IntentFilter();
		filter.addAction(PurchaseOrderDetailActivity.ACTION_REFRESH_ORDER_DETAIL);
		mContext.registerReceiver(refreshBrocastReceiver, filter);
	}
	
	/**
	 * Binds the views first, because the load below fills them from its callback. No request is
	 * made when the intent carries no order id.
	 */
	@Override
	public void setupViews() {
		setTitleLayout(getResources().getString(R.string.purchase_order_detail));
		mTitleLayout.setBackgroundColor(getResources().getColor(R.color.purchase_theme_color));
		// 初始化ui
		initView();

		Intent intent = getIntent();
		if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("orderId"))) {
			orderId = intent.getStringExtra("orderId");
			shopId = intent.getStringExtra("shopId");
		}

		// 加载数据
		if (!TextUtils.isEmpty(orderId)) {
			getOrderDetailData(true, orderId);
		}
	}

	/**
	 * Fetches one order by uid and order id. With an empty uid it opens the login screen and
	 * returns without a request. isInit is true only for the first load from setupViews; reloads
	 * after a broadcast or a confirmed receipt pass false.
	 */
	private void getOrderDetailData(final boolean isInit, final String orderId) {
		final String uid = Common.getUid(mContext);
		checkIsLogin(uid);
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("id", orderId);
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			// On the first successful load the progress dialog is kept up, because
			// getShopServerList, started right after via mHandler message 92, hides it when its
			// own request finishes. Reloads and failures hide it here, and the shop service list
			// is requested again after every successful load.
			@Override
			public void onComplete(boolean success, JSONObject json) {
				if (!isInit || !success) {
					hideProgressDialog();
				}

				if (success) {
					Log.e("json_data", json.getString("data"));
					// The data field of the response is itself a JSON string, parsed a second time
					// into the order entity.
					PurchaseOrderDetailEntity purchaseOrderDetailEntity = JSONObject.parseObject(json.getString("data"), PurchaseOrderDetailEntity.class);
					// A null entity hides the whole content layout and skips filling it, but the
					// service-list request is still made.
					if (purchaseOrderDetailEntity != null) {
						mainLayout.setVisibility(View.VISIBLE);
					} else {
						mainLayout.setVisibility(View.GONE);
					}
					orderDetailEntity = purchaseOrderDetailEntity;
					if (orderDetailEntity != null) {
						initViewData(orderDetailEntity);
					}
					
					// 获取店铺客服列表
					Common.sendMsg(mHandler, 92, null);
				}
			}
		}, "https://www.store-server.example/index.php" + GlobalInterface.PURCHASE_ORDER_DETAIL, map);
	}

	// 获取店铺客服列表
	private void getShopServerList() {
		// Requests the shop's service accounts with shopId and ends the progress dialog left open
		// by the first order load. Without a uid it only opens the login screen.
		final String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("id", shopId);
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject json) {
				hideProgressDialog();

				if (success) {
					List<User> serverTypeList = JSONArray.parseArray(json.getString("data"), User.class);
					if (serverTypeList != null) {
						// Appends to serverList without clearing it first, so repeated loads add
						// to what is already there.
						serverList.addAll(serverTypeList);
					}
					// 联系客服
					if (serverTypeList != null && serverTypeList.size() > 0) {
						serverChatBtn.setVisibility(View.VISIBLE);
					} else {
						serverChatBtn.setVisibility(View.GONE);
					}
				}
			}
		}, "https://www.store-server.example/index.php" + GlobalInterface.PURCHASE_GET_SHOP_SERVER_LIST, map);
	}
	
	// 更新商品信息
	private void updateGoodsList(PurchaseOrderDetailEntity orderDetailInfo) {
		// The adapter is created once with the shared goodsList; later calls only give it the new
		// entity and notify it, since the list contents were already replaced by initViewData.
		if (goodsListAdapter == null) {
			goodsListAdapter = new PurchaseOrderDetailGoodsListAdapter(mContext, goodsList, orderDetailInfo);
			goodsListView.setAdapter(goodsListAdapter);
		} else {
			goodsListAdapter.setOederDetailInfo(orderDetailInfo);
			goodsListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Copies every field of the order onto the views. Most optional rows follow the same rule: an
	 * empty string or a time or amount of zero or less hides the row, otherwise the row is shown
	 * and filled. Times are formatted with FeatureFunction.formatAllLongTimeToString.
	 */
	protected void initViewData(PurchaseOrderDetailEntity entity) {
		shopName.setText(entity.shop.name);
		// 商品列表
		List<PurchaseOrderDetailGoodsEntity> goodListT = entity.getList();
		if (goodsList != null || goodsList.size() > 0) {
			// Empties the shared goods list before the new goods are added, so a reload does not
			// keep the previous goods.
			goodsList.clear();
		}
		if (goodListT != null) {
			goodsList.addAll(goodListT);
		}
		updateGoodsList(entity);
		if (entity.sendtime > 0) {
			sendTimeLayout.setVisibility(View.VISIBLE);
			sendTime.setText(FeatureFunction.formatAllLongTimeToString(entity.sendtime));
		} else {
			sendTimeLayout.setVisibility(View.GONE);
		}
		shopPhone.setText(entity.shop.contact);
		if (!TextUtils.isEmpty(entity.pindantip)) {
			mergeTipsTv.setVisibility(View.VISIBLE);
			mergeTipsTv.setText(entity.pindantip);
		} else {
			mergeTipsTv.setVisibility(View.GONE);
		}
		// The delivery person row needs a non-null shopper with a phone number; the name is shown
		// but the phone is used only when the call button is tapped.
		if (entity.shopper != null && !TextUtils.isEmpty(entity.shopper.phone)) {
			dispatchingPersonLayout.setVisibility(View.VISIBLE);
			dispatchingPersonName.setText(entity.shopper.name);
		} else {
			dispatchingPersonLayout.setVisibility(View.GONE);
		}
		// 订单状态
		int statusCode = Integer.parseInt(entity.status);
		// The status string must be a decimal number; status, payment and the paid flag drive both
		// the progress bar at the top and the action buttons at the bottom.
		int payment = entity.payment;
		int ispay = entity.ispay;
		setOrderDetailTopStatus(statusCode);
		setOrderDetailBottomStatus(statusCode, payment, ispay);
		orderCode.setText(entity.id);
		orderCreateTime.setText(FeatureFunction.formatAllLongTimeToString(entity.createtime));
		// 物流方式
		if (!TextUtils.isEmpty(entity.farename)) {
			transportationMethodLayout.setVisibility(View.VISIBLE);
			transpotationMethod.setText(entity.farename);
		} else {
			transportationMethodLayout.setVisibility(View.GONE);
		}
		// 商品总价
		goodsPrice.setText(FeatureFunction.formatPrice(entity.totalprice));// 价格格式化

		// 运费
		if (entity.fareprice <= 0) {
			// Unlike the goods total, the fare is shown as the raw value with the yuan suffix
			// appended, without formatPrice.
			fareFeeLayout.setVisibility(View.GONE);
		} else {
			fareFeeLayout.setVisibility(View.VISIBLE);
			transpotationPrice.setText(entity.fareprice + "元");
		}
		// 收货人信息
		reveivePerson.setText(entity.address.name);
		receiveAddress.setText(entity.address.detail);

		userPhoneTv.setText(entity.address.phone);
		// 支付方式和时间
		if (entity.ispay == 0) {
			// For an unpaid order only payment codes 0 (not paid) and 1 (cash on delivery) set a
			// label; other codes leave the label as it was. The small tip text is shown only for
			// cash on delivery.
			payTimeLayout.setVisibility(View.GONE);
			if (entity.payment == 0) {
				payMethod.setText("未支付");
				smallTipsTv.setVisibility(View.GONE);
			} else if (entity.payment == 1){
				payMethod.setText("货到付款");
				smallTipsTv.setVisibility(View.VISIBLE);
			}
		} else {
			// For a paid order codes 0 to 5 each have a label; an unknown code leaves the previous
			// label and tip state in place.
			if (entity.payment == 0) {
				payMethod.setText("未支付");
				smallTipsTv.setVisibility(View.GONE);
			} else if (entity.payment == 1) {
				payMethod.setText("货到付款");
				smallTipsTv.setVisibility(View.VISIBLE);
			} else if (entity.payment == 2) {
				payMethod.setText("支付宝支付");
				smallTipsTv.setVisibility(View.GONE);
			} else if (entity.payment == 3) {
				payMethod.setText("微信支付");
				smallTipsTv.setVisibility(View.GONE);
			}else if(entity.payment == 4){
				payMethod.setText("银联支付");
				smallTipsTv.setVisibility(View.GONE);
			} else if (entity.payment == 5) {
				smallTipsTv.setVisibility(View.GONE);
				payMethod.setText("关爱钱包余额支付");
			}
			// The pay time row appears only for a paid order with a positive pay time.
			if (entity.paytime > 0) {
				payTimeLayout.setVisibility(View.VISIBLE);
				payTime.setText(FeatureFunction.formatAllLongTimeToString(entity.paytime));
			} else {
				payTimeLayout.setVisibility(View.GONE);
			}
		}
		
		// 收货时间
		if (entity.receipttime <= 0) {
			// A receipt time of zero or less means the goods have not been received yet, so the
			// row stays hidden.
			getGoodsTimeLayout.setVisibility(View.GONE);
		} else {
			getGoodsTimeLayout.setVisibility(View.VISIBLE);
			getGoodsTime.setText(FeatureFunction.formatAllLongTimeToString(entity.receipttime));
		}
		
		// 订单留言
		if (!TextUtils.isEmpty(entity.message)) {
			orderMessegeLayout.setVisibility(View.VISIBLE);
			orderMessageTv.setText(entity.message);
		} else {
			orderMessegeLayout.setVisibility(View.GONE);
		}
		// 物流号码
		if (!TextUtils.isEmpty(entity.sendnumber)) {
			transpotationLayout.setVisibility(View.VISIBLE);
			transpotationTv.setText(entity.sendnumber);
		} else {
			transpotationLayout.setVisibility(View.GONE);
		}
		
		// 期望收货时间
		if (!TextUtils.isEmpty(entity.receivtime)) {
			hopeTimeLayout.setVisibility(View.VISIBLE);
			hopeTimeTv.setText(entity.receivtime);
		} else {
			hopeTimeLayout.setVisibility(View.GONE);
		}

		// 发票信息
		String invoieceString = entity.invoice;
		// The invoice arrives as a JSON string inside the order and is parsed separately. The
		// section is shown only when the parsed object has a non-empty type.
		if (!TextUtils.isEmpty(invoieceString)) {
			InvoiceInfoEntity invoiceInfoEntity = JSONObject.parseObject(invoieceString, InvoiceInfoEntity.class);
			if (invoiceInfoEntity != null && !TextUtils.isEmpty(invoiceInfoEntity.type)) {
				invoieceLayout.setVisibility(View.VISIBLE);
				// The type must be a decimal string: 0 selects the ordinary invoice label and 1
				// the VAT invoice label. Any other number leaves the type label unchanged while
				// header and content are still filled.
				if (Integer.parseInt(invoiceInfoEntity.type) == 0) {
					invoieTypeTv.setText("普通税票");
				} else if (Integer.parseInt(invoiceInfoEntity.type) == 1) {
					invoieTypeTv.setText("增值税票");
				}
				invoieHeadTv.setText(invoiceInfoEntity.header);
				invoieContentTv.setText(invoiceInfoEntity.content);
			} else {
				invoieceLayout.setVisibility(View.GONE);
			}
		} else {
			invoieceLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * @Description: 根据订单状态设置顶部进度
	 */
	private void setOrderDetailTopStatus(int status) {
		// Drives the three-step progress: submitted, sent and completed. Each step is a mark image
		// plus connecting lines, and a reached step uses the complete mark and orange lines. Any
		// status other than 0 to 3 leaves the views unchanged.
		switch (status) {
		// Statuses 0 and 1 look the same at the top: only the submitted mark is reached and every
		// line is gray.
		case 0: // 待付款
		case 1: // 待发货
			orderStatusLayout.setVisibility(View.VISIBLE);
			senddingOrderLayout.setVisibility(View.VISIBLE);
			orderSubmitMarkImage.setBackgroundResource(R.drawable.order_complete_mark);
			orderSenddingMarImage.setBackgroundResource(R.drawable.order_not_complete_mark);
			orderCompleteImage.setBackgroundResource(R.drawable.order_not_complete_mark);
			orderSubmitLine1.setBackgroundColor(getResources().getColor(R.color.gray_line_color));
			orderSubmitLine2.setBackgroundColor(getResources().getColor(R.color.gray_line_color));
			orderSeddingLine.setBackgroundColor(getResources().getColor(R.color.gray_line_color));
			orderCompleteLine.setBackgroundColor(getResources().getColor(R.color.gray_line_color));
			break;
		// Status 2 reaches the first two marks, and only the first two lines turn orange.
		case 2: // 待确认
			orderStatusLayout.setVisibility(View.VISIBLE);
			senddingOrderLayout.setVisibility(View.VISIBLE);
			orderSubmitMarkImage.setBackgroundResource(R.drawable.order_complete_mark);
			orderSenddingMarImage.setBackgroundResource(R.drawable.order_complete_mark);
			orderCompleteImage.setBackgroundResource(R.drawable.order_not_complete_mark);
			orderSubmitLine1.setBackgroundColor(getResources().getColor(R.color.orange_line_color));
			orderSubmitLine2.setBackgroundColor(getResources().getColor(R.color.orange_line_color));
			orderSeddingLine.setBackgroundColor(getResources().getColor(R.color.gray_line_color));
			orderCompleteLine.setBackgroundColor(getResources().getColor(R.color.gray_line_color));
			break;
		// Status 3 marks every step reached, with all four lines orange.
		case 3: // 完成
			orderStatusLayout.setVisibility(View.VISIBLE);
			senddingOrderLayout.setVisibility(View.VISIBLE);
			orderSubmitMarkImage.setBackgroundResource(R.drawable.order_complete_mark);
			orderSenddingMarImage.setBackgroundResource(R.drawable.order_complete_mark);
			orderCompleteImage.setBackgroundResource(R.drawable.order_complete_mark);
			orderSubmitLine1.setBackgroundColor(getResources().getColor(R.color.orange_line_color));
			orderSubmitLine2.setBackgroundColor(getResources().getColor(R.color.orange_line_color));
			orderSeddingLine.setBackgroundColor(getResources().getColor(R.color.orange_line_color));
			orderCompleteLine.setBackgroundColor(getResources().getColor(R.color.orange_line_color));
			break;
		}

	}

	/**
	 * Picks the status text and which bottom actions are visible; at most one of pay and
	 * confirm-receipt is shown. For example, status 2 with payment 1 and isPay 0 shows the
	 * waiting-for-payment text and the pay button, while status 2 with any other payment code
	 * shows the shipped text and the confirm-receipt button.
	 */
	private void setOrderDetailBottomStatus(int statusCode, int payment, int isPay) {
		switch (statusCode) {
		case 0: // 待付款
			// In status 0 the paid flag decides between the pay button and the
			// waiting-for-shipment text; the cancel action is offered either way.
			if (isPay == 0) {
				orderStatus.setText("等待付款");
				goPayLayout.setVisibility(View.VISIBLE);
				
			} else {
				orderStatus.setText("等待卖家发货");
				goPayLayout.setVisibility(View.GONE);
			}
			bottomLayout.setVisibility(View.VISIBLE);
			cancleOrderLayout.setVisibility(View.VISIBLE);
			confirmGetGoodsLayout.setVisibility(View.GONE);
			break;
		case 1: // 待发货
			orderStatus.setText("等待卖家发货");
			cancleOrderLayout.setVisibility(View.GONE);
			goPayLayout.setVisibility(View.GONE);
			confirmGetGoodsLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			break;
		case 2: // 待确认
			bottomLayout.setVisibility(View.VISIBLE);
			cancleOrderLayout.setVisibility(View.GONE);
			// Payment 1 is cash on delivery, so a shipped order can still be unpaid and must be
			// paid before receipt can be confirmed.
			if (payment == 1) {
				if (isPay == 0) {
					orderStatus.setText("等待付款");
					goPayLayout.setVisibility(View.VISIBLE);
					confirmGetGoodsLayout.setVisibility(View.GONE);
				} else {
					orderStatus.setText("已发货");
					goPayLayout.setVisibility(View.GONE);
					confirmGetGoodsLayout.setVisibility(View.VISIBLE);
				}
				
			} else {
				orderStatus.setText("已发货");
				goPayLayout.setVisibility(View.GONE);
				confirmGetGoodsLayout.setVisibility(View.VISIBLE);
			}
			break;
		// A completed order has no actions left, so the whole bottom bar is hidden.
		case 3: // 完成
			orderStatus.setText("完成");
			cancleOrderLayout.setVisibility(View.GONE);
			goPayLayout.setVisibility(View.GONE);
			confirmGetGoodsLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			break;
		}
	}

	// 判断是否登录
	private void checkIsLogin(String uid) {
		// An empty uid sends the user to the login screen; callers still check the uid themselves
		// and stop.
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
	}

	/**
	 * @Description: 初始化
	 */
	private void initView() {

		// Looks up every view from purchase_order_detail and wires the click targets to this
		// activity's onClick. It must run before any data is filled in.
		mainLayout = (RelativeLayout) findViewById(R.id.purchase_order_detailLayout);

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
		callTv = (TextView) findViewById(R.id.call_tv);
		// The shop phone text doubles as a call button, handled in onClick.
		callTv.setOnClickListener(this);
		// 连系客服
		serverChatBtn = (Button) findViewById(R.id.order_detail_chat_btn);
		serverChatBtn.setOnClickListener(this);
		
		cancleOrderLayout = (LinearLayout) findViewById(R.id.cancle_orderLayout);
		goPayLayout = (LinearLayout) findViewById(R.id.go_pay_atOnce_layout);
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
		smallTipsTv = (TextView) findViewById(R.id.small_tipsTv);
		mergeTipsTv = (TextView) findViewById(R.id.merge_tipsTv);
		// 收货时间
		getGoodsTimeLayout = (LinearLayout) findViewById(R.id.get_goods_time_layout);
		getGoodsTime = (TextView) findViewById(R.id.get_goods_time);
		hopeTimeLayout = (LinearLayout) findViewById(R.id.order_hope_time_layout);
		hopeTimeTv = (TextView) findViewById(R.id.order_hope_time_tv);
		submitOrderLayout = (LinearLayout) findViewById(R.id.submit_order_layout);
		senddingOrderLayout = (LinearLayout) findViewById(R.id.order_sendding_layout);
		sendingOrderTv = (TextView) findViewById(R.id.order_transpotatting);
		completedOrderLayout = (LinearLayout) findViewById(R.id.order_completed_layout);

		// 发票
		invoieceLayout = (LinearLayout) findViewById(R.id.invoiece_layout);
		invoiceSwitchLayout = (RelativeLayout) findViewById(R.id.invoiece_look_layout);
		// Tapping the invoice header expands or collapses the invoice details through
		// showTimeLayout.
		invoiceSwitchLayout.setOnClickListener(this);
		invoieceDetailLayout = (LinearLayout) findViewById(R.id.invoiece_detail_layout);
		invoieTypeTv = (TextView) findViewById(R.id.invoiece_typeTv);
		invoieHeadTv = (TextView) findViewById(R.id.invoiece_headTv);
		invoieContentTv = (TextView) findViewById(R.id.invoiece_contentTv);
		invoieArrow = (ImageView) findViewById(R.id.invoice_arrow);

		transportationMethodLayout = (LinearLayout) findViewById(R.id.transportation_method_layout);
		fareFeeLayout = (LinearLayout) findViewById(R.id.fare_fee_layout);
		
		// 派单员信息
		dispatchingPersonLayout = (RelativeLayout) findViewById(R.id.dispatching_person_layout);
		dispatchingPersonName = (TextView) findViewById(R.id.dispatching_person_Name);
		dispatchingCallTv = (TextView) findViewById(R.id.dispatching_person_call_tv);
		// Cancel, pay, confirm-receipt, the call buttons and the chat button all route to onClick
		// by view id.
		dispatchingCallTv.setOnClickListener(this);

		// 底部操作按钮
		cancleOrderLayout.setOnClickListener(this);
		goPayLayout.setOnClickListener(this);
		confirmGetGoodsLayout.setOnClickListener(this);

		// 商品列表
		goodsListView = (MeasureListView) findViewById(R.id.order_goods_list);
	}

	@Override
	public void onClick(View v) {
		// The base class handles its own clicks first; the left title button closes the screen.
		super.onClick(v);
		hideKeyboard();
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			break;
		case R.id.call_tv:
			// Both call actions read the loaded order entity and dial only when callNumber accepts
			// the number.
			callNumber(orderDetailEntity.shop.contact);
			break;
		case R.id.cancle_orderLayout:
			showSelectDiaglog(v, "确定要取消订单吗？", "确定", "", 1);
			break;
		case R.id.go_pay_atOnce_layout:
			// Payment happens on PurchaseGoPayActivity, which gets the order id and a flag marking
			// an order-based payment; this screen stays open underneath.
			Intent intent = new Intent();
			intent.putExtra("purchaseOrderCode", orderId);
			intent.putExtra("isOrderFrom", true);
			intent.setClass(mContext, PurchaseGoPayActivity.class);
			startActivity(intent);
			
			break;
		case R.id.confirm_get_goods_layout:
			// Mode 3 makes the confirm dialog call sureReceiveGoods; the cancel action above uses
			// mode 1 for cancleOrder.
			showSelectDiaglog(v, "你收货后系统将货款及时转给供货商", "确定", "", 3);
			break;
		case R.id.dispatching_person_call_tv:
			callNumber(orderDetailEntity.shopper.phone);
			break;
		case R.id.invoiece_look_layout: // 点击查看发票信息
			showTimeLayout();
			break;
		// 连系客服
		case R.id.order_detail_chat_btn:
			// Taps do nothing until the service list has at least one entry.
			if (serverList.size() > 0) {
				// 直接私信客服
				chatWithServer();
			}
			break;
		}
	}
	
	// 连系客服
	private void chatWithServer() {
		// Without a uid the user is sent to login. Otherwise the first service account is used,
		// and an empty uid or the value "0" is treated as a missing user and only shown as a
		// toast.
		if (TextUtils.isEmpty(Common.getUid(mContext))) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		User user = serverList.get(0);
		if (TextUtils.isEmpty(user.uid) || user.uid.equals("0")) {
			new XZToast(mContext, "用户不存在");
			return;
		}
		if (user != null) {
			Intent intent = new Intent();
			intent.setClass(mContext, ChatUserActivity.class);
			// Reuses an existing chat session with this account for chat type 100 when there is
			// one; otherwise a new session is built from the account's name, avatar and uid.
			TCSession session = TCChatManager.getInstance().getSessionByID(user.uid, 100);
			if (session == null) {
				session = new TCSession();
				session.setChatType(100);
				session.setSessionName(user.name);
				session.setSessionHead(user.head);
				session.setFromId(user.uid);
				// The follow state travels in the session's extend map as a string.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("isfollow", String.valueOf(user.isfollow));
				session.setExtendMap(map);
			}
			intent.putExtra("session", session);
			startActivity(intent);
		} else {
			new XZToast(mContext, "用户不存在");
		}
	}
	
	private void showTimeLayout() {
		// Toggles the invoice detail between shown and gone and swaps the arrow icon to match. An
		// INVISIBLE state matches neither branch and is left as it is.
		if (invoieceDetailLayout.getVisibility() == View.VISIBLE) {
			invoieceDetailLayout.setVisibility(View.GONE);
			invoieArrow.setImageResource(R.drawable.arrow_horizatal);
		} else if (invoieceDetailLayout.getVisibility() == View.GONE) {
			invoieceDetailLayout.setVisibility(View.VISIBLE);
			invoieArrow.setImageResource(R.drawable.arrow_down);
		}
	}
	
	/**
	* @Description: 拨打电话
	*
	* @param phoneNumber
	*/
	private void callNumber(String phoneNumber) {
		// Dials only numbers that FeatureFunction.isMobileNum accepts; any other number is
		// silently ignored.
		if (FeatureFunction.isMobileNum(phoneNumber)) {
			ToolUtil.callPhone(mContext, phoneNumber);
			return;
		}
	}

	/**
	 * 弹出对话框
	 * 
	 * @param targetView
	 *            目标view
	 * @param text
	 *            要显示的文字
	 * @param positive
	 *            确定框的内容
	 * @param negative
	 *            取消框的内容
	 * @param mode
	 *            1 取消订单，3 确认收货
	 */
	private void showSelectDiaglog(View targetView, String text, String positive, String negative, final int mode) {
		// The positive button dismisses the dialog and runs the action chosen by mode, always on
		// the current orderId; the cancel button only dismisses. Modes other than 1 and 3 do
		// nothing.
		DialogManager.showSelectGiveFriendsAlertDialog(this, mContext, targetView, text, positive, new DialogManager.selectGiveFriendsListener() {
			
			@Override
			public void selectFriend() {
				DialogManager.dismiss();
				if (mode == 1) {
					// 取消订单
					cancleOrder(orderId);
				} else if (mode == 3) {
					// 确认收货
					sureReceiveGoods(orderId);
				}
			}
			
			@Override
			public void cancleSelect() {
				DialogManager.dismiss();
			}
		});
	}
	
	/**
	 * 弹出对话框
	 * 
	 * @param targetView
	 *            目标view
	 * @param text
	 *            要显示的文字
	 * @param positive
	 *            确定框的内容
	 */
	private void showSingleOKBtnDialog(View targetView, String text, String positive) {
		// Pressing OK tells the order list and the user balance screens to refresh, then closes
		// this screen and dismisses the dialog.
		DialogManager.showSingleOkBtnAlertDialog(this, mContext, targetView, text, positive, new DialogManager.singleBtnOkClickListener() {
			
			@Override
			public void okBtnClick() {
				sendBroadcast(new Intent("com.lovelife.intent.action.refresh.order.list"));
				sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_REFRESH_USER_BANLANCE_GOLD_INFO"));
				finish();
				DialogManager.dismiss();
			}
		});
	}

	// 确认收货
	private void sureReceiveGoods(final String orderId) {
		// Sends the confirm-receipt request. The progress dialog shown here is not hidden on
		// success: the reload started below shows it again and hides it in its own callback,
		// because it passes isInit false.
		final String uid = Common.getUid(mContext);
		checkIsLogin(uid);
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("id", orderId);
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean success, JSONObject json) {
				if (!success) {
					hideProgressDialog();
					return;
				}

				Log.e("json_data", json.getString("data"));
				// Reloads this order so the new status and buttons appear, and asks the order list
				// to refresh as well.
				getOrderDetailData(false, orderId);
				sendBroadcast(new Intent("com.lovelife.intent.action.refresh.order.list"));
			}
		}, "https://www.store-server.example/index.php" + GlobalInterface.PURCHASE_SURE_RECEIVE_GOODS, map);
	}

	// 取消订单
	private void cancleOrder(String orderId) {
		// Sends the cancel request. On success the order list is told to refresh and this screen
		// closes, since there is nothing left to act on; on failure the screen stays as it is.
		final String uid = Common.getUid(mContext);
		checkIsLogin(uid);
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("id", orderId);
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean success, JSONObject json) {
				hideProgressDialog();

				if (!success) {
					return;
				}
				Log.e("json_data", json.getString("data"));
				sendBroadcast(new Intent("com.lovelife.intent.action.refresh.order.list"));
				finish();
			}
		}, "https://www.store-server.example/index.php" + GlobalInterface.PURCHASE_CANCLE_ORDER, map);
	}
	
	/**
	 * Receives message 92 from the order-detail callback and starts the shop service-list request,
	 * so it runs only after a successful order load.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 92) {
				getShopServerList();
			}
		};  
	};
	
	// 刷新订单详情界面
	BroadcastReceiver refreshBrocastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads with isInit false only when an order id was already read from the intent;
			// broadcasts with another action are ignored.
			if (ACTION_REFRESH_ORDER_DETAIL.equals(intent.getAction())) {
				if (!TextUtils.isEmpty(orderId)) {
					getOrderDetailData(false, orderId);
				}
			}
		}
	};
}
