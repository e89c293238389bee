/*
 * Shows one order's details to a merchant or buyer and offers the actions that fit the order's
 * status and the page type passed in the Intent. setupViews binds the views, registers a receiver
 * that closes the page on a broadcast, reads orderId, shop_id and type, and then requests the
 * order. The response is parsed into orderDetailEntity, which the later steps read. The status
 * label is set first; showText then fills the text views, the collapsible goods list and the
 * logistics rows, and ends with initBtn, which shows and wires the buttons. Clicks go through
 * onClick either to network calls (cancel, confirm receipt, mark delivered) or to other
 * activities, and a successful call broadcasts refresh intents and finishes the page.
 */
package com.ixdelix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.ChatUserActivity;
import com.ixdelix.IndexActivity;
import com.ixdelix.LoginActivity;
import com.ixdelix.R;
import com.ixdelix.WebViewActivity;
import com.ixdelix.adapter.MerchantGoodsItemAdapter;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.LogisticsData;
import com.ixdelix.entity.OrderDetailEntity;
import com.ixdelix.entity.OrderDetailGoodsEntity;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.widget.DialogManager;
import com.ixdelix.widget.ListViewForScrollView;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends IndexActivity and uses its inherited helpers, such as the title bar setup, the progress
 * dialog, getData and the base onClick, together with the inherited fields mContext, mLeftLayout
 * and mTitleLayout.
 */
public class MerchantOrderDetailActivity extends IndexActivity {

	/**
	 * Starts as the orderId Intent extra and is replaced by the id the server returns. The cancel,
	 * confirm-receipt and mark-delivered requests send this value.
	 */
	private String mOrderId;
	/**
	 * 商品list
	 */
	private ListViewForScrollView mGoodsListView;
	/**
	 * Rows that back the goods adapter: one item while the list is collapsed, every item while it
	 * is expanded. It is cleared before each refill so that items never appear twice.
	 */
	List<OrderDetailGoodsEntity> mData = new ArrayList<OrderDetailGoodsEntity>();
	private MerchantGoodsItemAdapter mAdapter;

	/**
	 * 页面类型
	 */
	private int mType;

	/**
	 * 接受广播并退出当前页面
	 */
	BroadcastReceiver mFinishBroadcat = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {

			// Null or action-less intents are ignored. Only the close-deliver-page action, the one
			// registered in setupViews, finishes the activity.
			if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
				if (intent.getAction().equals(
						"com.xizuelife.intent.action.ACTION_CLOSE_DELIVER_PAGE")) {
					finish();
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only inflates the layout; the view lookups and the first request are made in setupViews.
		setContentView(R.layout.merchant_order_detail);

	}

	@Override
	public void setupViews() {
		setTitleLayout("订单详情");

		// Registered here and unregistered in onDestroy. Any page that sends this action closes
		// this one.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.xizuelife.intent.action.ACTION_CLOSE_DELIVER_PAGE");
		registerReceiver(mFinishBroadcat, filter);

		mGoodsListView = (ListViewForScrollView) findViewById(R.id.goods_list);
		// A cache color hint of 0 is transparent, so no solid background is drawn behind the rows
		// while they scroll.
		mGoodsListView.setCacheColorHint(0);

		mOrderStateTV = (TextView) findViewById(R.id.order_state);

		mOrdercodeTV = (TextView) findViewById(R.id.order_code);

		mOrderTransportTV = (TextView) findViewById(R.id.order_transport);
		mOrderTransportTimeTV = (TextView) findViewById(R.id.order_transport_time);

		mAcceptUserTV = (TextView) findViewById(R.id.accpet_user);

		mAccepPhoneTV = (TextView) findViewById(R.id.accpet_user_phone);

		mAccpetAddressTV = (TextView) findViewById(R.id.address);

		mGoodsNameTV = (TextView) findViewById(R.id.goods_name);

		mGoodsCountTv = (TextView) findViewById(R.id.goods_count_tv);

		mPayTypeTV = (TextView) findViewById(R.id.pay_type);

		mDistributionTimeTV = (TextView) findViewById(R.id.distribution_time);

		mDeliveryTimeTV = (TextView) findViewById(R.id.delivery_time);

		mGoodsPriceTV = (TextView) findViewById(R.id.goods_price);

		mReturnPriceTV = (TextView) findViewById(R.id.return_price);

		mTransportPriceTV = (TextView) findViewById(R.id.transprot_price);

		mPlaceAnOrderTimeTV = (TextView) findViewById(R.id.place_an_order_time);

		mAllMoneyTV = (TextView) findViewById(R.id.all_money);

		mMorderTransportLayout = (LinearLayout) findViewById(R.id.order_transport_layout);
		// The whole logistics container is clickable and leads to the express tracking page
		// through onClick.
		mMorderTransportLayout.setOnClickListener(this);

		mChatIconBtn = (ImageView) findViewById(R.id.chat_icon);
		mChatIconBtn.setOnClickListener(this);

		mTransportLayout = (LinearLayout) findViewById(R.id.transport_layout);
		mTransportTypeNameTV = (TextView) findViewById(R.id.transport_type_name);
		mTransportTypeOrderTV = (TextView) findViewById(R.id.transport_type_order);
		mTransportTypeOrderTV.setOnClickListener(this);
		
		mSongdaTitle = (TextView)findViewById(R.id.songda_title);

		Intent intent = getIntent();
		// orderId stays null when the extra is missing or empty, and in that case no request is
		// made below.
		if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("orderId"))) {
			mOrderId = intent.getStringExtra("orderId");
		}
		mShopId = getIntent().getIntExtra("shop_id", 0);
		// type selects the role. 1 looks up the cancel, pay and accept buttons, 2 looks up the
		// deliver button, and any other value looks up the service (mark delivered) button. The
		// other button fields stay null, and initBtn touches each one only under its matching
		// type.
		mType = getIntent().getIntExtra("type", 0);
		if (mType == 1) {
			mCancleOrderBtn = (TextView) findViewById(R.id.cancle_order);
			mPayOrderBtn = (TextView) findViewById(R.id.pay_order);
			mAcceptBtn = (TextView) findViewById(R.id.accept_btn);
		} else {
			if (mType == 2) {
				mDeliveryBtn = (TextView) findViewById(R.id.delivery_btn);
			} else {
				mServiceBtn = (TextView) findViewById(R.id.service_btn);
			}
		}
		if (!TextUtils.isEmpty(mOrderId)) {
			getOrderDetailData(mOrderId);
		}

	}

	/**
	 * 得到订单详情信息
	 * 
	 * @param id
	 *            订单的ID
	 */
	private void getOrderDetailData(String id) {
		// checkIsLogin opens the login page for an empty uid but does not end this method, so the
		// explicit return below is still needed.
		String uid = Common.getUid(mContext);
		checkIsLogin(uid);
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("id", id);
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError e) {
				// The progress dialog is hidden on every path, including errors, so it never stays
				// on screen.
				hideProgressDialog();
				new XZToast(mContext, "获取数据失败");
			}

			@Override
			public void onComplete(boolean isSucess, JSONObject result) {
				hideProgressDialog();
				if (!isSucess) {
					return;
				}
				Log.e("json_data", result.toString());
				// The response carries a state object and a data object. A non-zero state code is
				// treated as failure and shows the server's message, or the generic text when that
				// message is empty.
				AppState state = new AppState(result.getString("state"));
				String toast = "获取数据失败";
				if (state == null) {
					new XZToast(mContext, toast);
					return;
				}
				String msg = state.errorMsg;
				if (state.code != 0) {
					if (TextUtils.isEmpty(msg)) {
						msg = toast;
					}
					new XZToast(mContext, msg);
					return;
				}
				// The result is stored in the field before the two calls below because both of
				// them read orderDetailEntity, not en. The status label is set before showText
				// builds the rest.
				OrderDetailEntity en = JSONObject.parseObject(result.getString("data"), OrderDetailEntity.class);
				orderDetailEntity = en;
				if (orderDetailEntity != null) {
					mOrderId = orderDetailEntity.id;
					setOrderDetailBottomStatus(orderDetailEntity.status, orderDetailEntity.iscomment);
					showText();
				}

			}
		}, "https://www.market.example/index.php" + GlobalInterface.GET_ORDER_DETAIL, map);
	}

	/**
	 * Expanded state of the goods list, toggled by the count label. It starts false, meaning
	 * collapsed.
	 */
	boolean isOpen;
	private ImageView mChatIconBtn;
	private LinearLayout mTransportLayout;
	private TextView mTransportTypeNameTV;
	private TextView mTransportTypeOrderTV;

	/**
	 * 显示订单详情
	 * 
	 */
	private void showText() {
		// Returns without touching any view when the entity has no id or no goods, so those views
		// keep their layout text.
		if (orderDetailEntity == null || TextUtils.isEmpty(orderDetailEntity.id) ||

		orderDetailEntity.id.equals("") || orderDetailEntity.getList() == null ||

		orderDetailEntity.getList().size() <= 0) {
			return;
		}
		// Cleared so that a second call does not append the first item again.
		if (mData != null && mData.size() > 0) {
			mData.clear();
		}
		// The carrier-name and waybill row appears only when both values are present.
		if (!TextUtils.isEmpty(orderDetailEntity.farename) && !TextUtils.isEmpty(orderDetailEntity.sendnumber)) {
			mTransportLayout.setVisibility(View.VISIBLE);
			mTransportTypeNameTV.setText("快递名称：" + orderDetailEntity.farename);
			mTransportTypeOrderTV.setText("运单号:" + orderDetailEntity.sendnumber);
		}

		mOrdercodeTV.setText("订单号:" + orderDetailEntity.id);
		// Prefers the structured address. Without one it falls back to suname and suphone and
		// leaves the address line blank.
		if (orderDetailEntity.address!=null) {
			mAcceptUserTV.setText("收货人：" + orderDetailEntity.address.name);
			mAccepPhoneTV.setText(orderDetailEntity.address.phone);
			mAccpetAddressTV.setText(orderDetailEntity.address.detail);
		}else {
			mAcceptUserTV.setText("收货人：" + orderDetailEntity.suname);
			mAccepPhoneTV.setText(orderDetailEntity.suphone);
			mAccpetAddressTV.setText("");
		}
		mGoodsNameTV.setText("店铺:" + orderDetailEntity.shop.name);
		if (orderDetailEntity.getList().size() > 0) {
			mGoodsCountTv.setVisibility(View.VISIBLE);
			// goodsNumber counts the items beyond the first one shown. With 3 goods the label
			// reads 还有2件 (2 more).
			int goodsNumber = orderDetailEntity.getList().size() - 1;
			mGoodsCountTv.setText("还有" + goodsNumber + "件 ∨");
			// Each click flips isOpen and refills mData. Expanded holds every item and shows 0
			// remaining; collapsed holds only the first item and the original remaining count.
			// Example with 3 goods: the first click shows 3 rows and 还有0件, and the second goes
			// back to 1 row and 还有2件.
			mGoodsCountTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (isOpen) {
						isOpen = false;
					} else {
						isOpen = true;
					}
					if (mData != null && mData.size() > 0) {
						mData.clear();
					}

					int goodsNumber = orderDetailEntity.getList().size() - 1;

					if (isOpen) {
						mData.addAll(orderDetailEntity.getList());
						mGoodsCountTv.setText("还有0件∧ ");
					} else {
						mData.add(orderDetailEntity.getList().get(0));
						updateListView();
						mGoodsCountTv.setText("还有" + goodsNumber + "件∨");
					}

					updateListView();

				}
			});
		} else {
			mGoodsCountTv.setVisibility(View.GONE);
		}

		// Logistics rows are built for any status other than 0 and 1. The container is hidden when
		// farename equals one fixed carrier name and shown otherwise.
		if (!(orderDetailEntity.status.equals("0") || orderDetailEntity.status.equals("1"))) {
			if (!TextUtils.isEmpty(orderDetailEntity.farename) && orderDetailEntity.farename.equals("西竹配送")) {
				mMorderTransportLayout.setVisibility(View.GONE);
			} else {
				mMorderTransportLayout.setVisibility(View.VISIBLE);
			}
			// Old rows are removed first so that a repeated showText does not stack duplicate
			// logistics entries.
			if (mMorderTransportLayout.getChildCount() > 0) {
				mMorderTransportLayout.removeAllViews();
			}
			if (orderDetailEntity.logistics != null ) {
				if (orderDetailEntity.logistics.data != null ) {
					List<LogisticsData> logisticsDatas = orderDetailEntity.logistics.data;
					if (logisticsDatas != null && logisticsDatas.size() > 0) {
						for (int i = 0; i < logisticsDatas.size(); i++) {
							// Inflates one row per logistics entry, in list order, filled with
							// that entry's description and time.
							View view = LayoutInflater.from(mContext).inflate(R.layout.transport_list_item, null);
							TextView orderTransportTV = (TextView) view.findViewById(R.id.order_transport);
							TextView orderTransportTimeTV = (TextView) view.findViewById(R.id.order_transport_time);
							orderTransportTV.setText(logisticsDatas.get(i).context);
							orderTransportTimeTV.setText(logisticsDatas.get(i).time);
							mMorderTransportLayout.addView(view);
						}
					}
				}
			}

		}

		// An unpaid order shows 未支付 whatever payment says. Otherwise payment codes 0 to 5 and 7
		// map to fixed labels, and any other code leaves the text as it was.
		if (orderDetailEntity.ispay == 0) {
			mPayTypeTV.setText("未支付");
		} else {
			if (orderDetailEntity.payment == 0) {
				mPayTypeTV.setText("未支付");
			} else if (orderDetailEntity.payment == 1) {
				mPayTypeTV.setText("货到付款");
			} else if (orderDetailEntity.payment == 2) {
				mPayTypeTV.setText("支付宝支付");
			} else if (orderDetailEntity.payment == 3) {
				mPayTypeTV.setText("微信支付");
			} else if (orderDetailEntity.payment == 4) {
				mPayTypeTV.setText("银联支付");
			} else if (orderDetailEntity.payment == 5) {
				mPayTypeTV.setText("关爱钱包余额支付");
			} else if (orderDetailEntity.payment == 7) {
				mPayTypeTV.setText("余额支付");
			}

		}
		// A zero timestamp is skipped and leaves the text view unchanged. Non-zero values are
		// formatted as yyyy-MM-dd HH:mm:ss.
		if (orderDetailEntity.sendtime != 0) {
			mDistributionTimeTV.setText("配送时间:" + FeatureFunction.formartTime(orderDetailEntity.sendtime, "yyyy-MM-dd HH:mm:ss"));

		}
		if (orderDetailEntity.songhuotime != 0) {
			mDeliveryTimeTV.setText("送货时间:" + FeatureFunction.formartTime(orderDetailEntity.songhuotime, "yyyy-MM-dd HH:mm:ss"));
		}
		// gold must parse as an integer. When it is above 0, the coin amount is appended to the
		// money price; for example, gold "20" gives the formatted price followed by +20G币.
		if (Integer.parseInt(orderDetailEntity.gold) <= 0) {
			mGoodsPriceTV.setText(FeatureFunction.formatPrice(orderDetailEntity.totalprice));
		} else {
			mGoodsPriceTV.setText(FeatureFunction.formatPrice(orderDetailEntity.totalprice) + "+" + orderDetailEntity.gold + "G币");
		}
		mReturnPriceTV.setText("￥" + orderDetailEntity.fanxian);
		mTransportPriceTV.setText(orderDetailEntity.fareprice + "元");
		String payPrice = "实付款:￥" + orderDetailEntity.payprice;
		SpannableStringBuilder builder = new SpannableStringBuilder(payPrice);

		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		// Only the label part is coloured red. For "实付款:￥12.5", indexOf(":") is 3, so the span
		// covers characters 0 to 3, the colon included, and the amount keeps the default colour.
		builder.setSpan(redSpan, 0, payPrice.indexOf(":") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		mAllMoneyTV.setText(builder);

		mPlaceAnOrderTimeTV.setText("下单时间:" + FeatureFunction.formatAllLongTimeToString(orderDetailEntity.createtime));
		// The collapsed list starts with only the first item. On the first load, updateListView
		// creates the adapter here.
		if (orderDetailEntity.getList().size() > 0) {
			mData.add(orderDetailEntity.getList().get(0));
			updateListView();
		}
		// The buttons are configured after the data is shown, and initBtn reads status, ispay,
		// sendnumber and songda from the same entity.
		initBtn();
	}

	/**
	 * Shows and wires the action buttons from the numeric status, the payment flag and the page
	 * type. Status 0 unpaid with type 1 shows cancel and pay. Status 0 paid, or status 1, with
	 * type 2 shows deliver. Status 2 shows accept for type 1; for type 3 it shows mark-delivered,
	 * but only when there is no waybill (empty or "0") and songda is 0. Other combinations show
	 * nothing, and status must parse as an integer.
	 */
	private void initBtn() {
		int isPay = orderDetailEntity.ispay;
		int statePos = Integer.parseInt(orderDetailEntity.status);

		switch (statePos) {
		case 0:
			if (isPay == 0) {
				if (mType == 1) {
					mCancleOrderBtn.setOnClickListener(this);
					mPayOrderBtn.setOnClickListener(this);
					mCancleOrderBtn.setVisibility(View.VISIBLE);
					mPayOrderBtn.setVisibility(View.VISIBLE);
				} else {
					if (mType == 2) {
					}
				}
			} else {
				if (mType == 1) {
				} else {
					if (mType == 2) {
						mDeliveryBtn.setVisibility(View.VISIBLE);
						mDeliveryBtn.setOnClickListener(this);
					}
				}
			}
			break;
		case 1:
			if (mType == 1) {
			} else {
				if (mType == 2) {
					mDeliveryBtn.setVisibility(View.VISIBLE);
					mDeliveryBtn.setOnClickListener(this);
				}
			}
			break;
		case 2:
			if (TextUtils.isEmpty(orderDetailEntity.sendnumber) || orderDetailEntity.sendnumber.equals("0")) {
				if (mType == 3) {
					if (orderDetailEntity.songda == 0) {
						mServiceBtn.setVisibility(View.VISIBLE);
						mServiceBtn.setOnClickListener(this);
					}
				}
			}
			if (mType == 1) {
				mAcceptBtn.setVisibility(View.VISIBLE);
				mAcceptBtn.setOnClickListener(this);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 显示订单状态
	 * 
	 */
	private void setOrderDetailBottomStatus(String mStatus, int isComment) {
		// An empty status leaves the label unchanged; any other value must be an integer string.
		if (TextUtils.isEmpty(mStatus) || mStatus.equals("")) {
			return;
		}
		int statusInt = Integer.parseInt(mStatus);
		
		// Hides the delivered title when there is no waybill (empty or "0"). This method never
		// makes it visible.
		if (TextUtils.isEmpty(orderDetailEntity.sendnumber) || orderDetailEntity.sendnumber.equals("0")) {
			mSongdaTitle.setVisibility(View.GONE);
		}

		// Statuses 0, 1 and 5 read differently for type 1 and type 2 and stay unset for other
		// types. Statuses 2 to 4 and 6 to 8 share one label each, and unknown codes change
		// nothing.
		switch (statusInt) {
		case 0:
			if (mType == 1)
				mOrderStateTV.setText("等待付款");
			else {
				if (mType == 2)
					mOrderStateTV.setText("等待付款");
			}
			break;
		case 1:
			if (mType == 1)
				mOrderStateTV.setText("等待发货");
			else {
				if (mType == 2)
					mOrderStateTV.setText("待发货");
			}
			break;
		case 2:
			mOrderStateTV.setText("配送中");
			break;
		case 3:
			mOrderStateTV.setText("订单完成");
			break;
		case 4:
			mOrderStateTV.setText("售后中(退货 ）");
			break;
		case 5:
			if (mType == 1)
				mOrderStateTV.setText("完成");
			else {
				if (mType == 2)
					mOrderStateTV.setText("商家确认收货");
			}
			break;
		case 6:
			mOrderStateTV.setText("未生效订单");
			break;
		case 7:
			mOrderStateTV.setText("完成");
			break;
		case 8:
			mOrderStateTV.setText("售后中(换货)");
			break;
		}

	}

	/**
	 * Creates the adapter once from mData and the current status and id; later calls only notify
	 * it. The status and id given to the adapter are therefore those present on the first call.
	 */
	private void updateListView() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			return;
		}
		mAdapter = new MerchantGoodsItemAdapter(mContext, mData, mType, orderDetailEntity.status, orderDetailEntity.id);
		mGoodsListView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		// The base handler runs first, and the switch then handles this page's own ids.
		super.onClick(v);

		switch (v.getId()) {
		case R.id.service_btn:/* 送货 */
			surelorder();
			break;

		case R.id.leftlayout:
			// The title bar's back area is wired to this handler in setTitleLayout.
			finish();
			break;
		case R.id.cancle_order:/* 取消订单 */
			showSelectDiaglog(v, "确定要取消订单吗？", "确定", "", 1);
			break;
		case R.id.pay_order:/* 去付款 */
			// Payment takes place on a separate page that is keyed by the order id, passed as
			// orderCode.
			Intent intentplace = new Intent();
			intentplace.putExtra("orderCode", orderDetailEntity.id);
			intentplace.setClass(mContext, PlaceOrderSuccessPayMethodActivity.class);
			startActivity(intentplace);
			break;

		case R.id.delivery_btn:
			// The receiver name is address.name when that is set and suname otherwise. An empty
			// result blocks delivery with a toast.
			String userName = "";
			if(orderDetailEntity.address!=null){
				if(!TextUtils.isEmpty(orderDetailEntity.address.name)){
					userName = orderDetailEntity.address.name;
				}else{
					userName = orderDetailEntity.suname;
				}
				
			}else{
				userName = orderDetailEntity.suname;
			}
			if (TextUtils.isEmpty(userName)) {
				new XZToast(mContext, "该订单无收货人，订单无效");
				return;
			}
			// The deliver page gets the shop id, the order id and the resolved receiver name.
			Intent intent = new Intent(mContext, DeliverGoodsActivity.class);
			intent.putExtra("shopid", orderDetailEntity.shopid);
			intent.putExtra("orderid", orderDetailEntity.id);
			intent.putExtra("username", userName);
			startActivity(intent);
			break;
		case R.id.order_transport_layout:/* 物流 */
		case R.id.transport_type_order:/* 物流 */
			// Both the logistics container and the waybill text open the server-supplied tracking
			// URL in the web view with type 4. Without a URL, a toast is shown instead.
			if (orderDetailEntity != null && !TextUtils.isEmpty(orderDetailEntity.search_express_url)) {
				Intent intentexpress = new Intent(mContext, WebViewActivity.class);
				intentexpress.putExtra("url", orderDetailEntity.search_express_url);
				intentexpress.putExtra("type", 4);
				startActivity(intentexpress);
			} else {
				new XZToast(mContext, "运单号不存在");
				return;
			}
			break;
		case R.id.chat_icon:
			if (orderDetailEntity == null || orderDetailEntity.shop == null || TextUtils.isEmpty(orderDetailEntity.shop.id) || TextUtils.isEmpty(orderDetailEntity.shop.uid)) {
				new XZToast(mContext, "用户不存在");
				return;
			}
			Intent intentchat = new Intent();
			intentchat.setClass(mContext, ChatUserActivity.class);
			// Reuses an existing session for the shop's uid with chat type 100. Only when none
			// exists is a new session built from the shop data, with is_follow carried in its
			// extend map.
			TCSession session = TCChatManager.getInstance().getSessionByID(String.valueOf(orderDetailEntity.shop.uid), 100);
			if (session == null) {
				session = new TCSession();
				session.setChatType(100);
				session.setSessionName(orderDetailEntity.shop.name);
				session.setSessionHead(orderDetailEntity.shop.logo);
				session.setFromId(String.valueOf(orderDetailEntity.shopid));
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("isfollow", String.valueOf(orderDetailEntity.shop.is_follow));
				session.setExtendMap(map);
			}
			intentchat.putExtra("session", session);
			startActivity(intentchat);
			break;
		case R.id.accept_btn:
			// Mode 3 routes the confirmation to sureReceiveGoods.
			showSelectDiaglog(v, "确认收货吗？", "确定", "", 3);
			break;

		default:
			break;
		}

	}

	private TextView mOrdercodeTV;
	private LinearLayout mMorderTransportLayout;
	private TextView mOrderTransportTV;
	private TextView mOrderTransportTimeTV;
	private TextView mAcceptUserTV;
	private TextView mAccepPhoneTV;
	private TextView mAccpetAddressTV;
	private TextView mGoodsNameTV;
	private TextView mPayTypeTV;
	private TextView mDistributionTimeTV;
	private TextView mDeliveryTimeTV;
	private TextView mGoodsPriceTV;
	private TextView mReturnPriceTV;
	private TextView mTransportPriceTV;
	private TextView mPlaceAnOrderTimeTV;
	private TextView mOrderStateTV;
	private TextView mAllMoneyTV;
	private int mShopId;
	private TextView mDeliveryBtn;
	private TextView mCancleOrderBtn;
	private TextView mPayOrderBtn;
	private TextView mGoodsCountTv;
	private TextView mAcceptBtn;
	private TextView mServiceBtn;
	private OrderDetailEntity orderDetailEntity;
	private TextView mSongdaTitle;

	/**
	 * Marks the order delivered by sending uid and mOrderId. An empty uid or order id stops with a
	 * toast before any request is made. A non-zero state code shows the message and keeps the page
	 * open. Code 0 shows the server message (or 货物送达), broadcasts the dispatching-order action and
	 * closes the page.
	 */
	private void surelorder() {
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			new XZToast(mContext, "用户不存在");
			return;
		}
		if (TextUtils.isEmpty(mOrderId)) {
			new XZToast(mContext, "订单不存在");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("order_id", mOrderId);
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onComplete(boolean isSucess, JSONObject result) {
				hideProgressDialog();
				if (!isSucess) {
					return;
				}
				AppState state = new AppState(result.getString("state"));
				String toast = "提交数据失败";
				if (state == null) {
					new XZToast(mContext, toast);
					return;
				}
				String msg = state.errorMsg;
				if (state.code != 0) {
					if (TextUtils.isEmpty(msg)) {
						msg = "提交数据失败";
					}
					new XZToast(mContext, msg);
					return;
				}
				if (state.code == 0) {
					if (TextUtils.isEmpty(msg)) {
						msg = "货物送达";
					}
					new XZToast(mContext, msg);
					sendBroadcast(new Intent("com.xizuelife.intent.action.action_dispatchingorder"));
					finish();
				}

			}

			@Override
			public void onError(VolleyError e) {
				hideProgressDialog();
				// The Volley error's message is shown as the toast text.
				new XZToast(mContext, e.getMessage());
			}
		}, "https://www.market.example/index.php" + GlobalInterface.SURELORDER, map);

	}

	/**
	 * Opens a confirm dialog whose confirm handler dispatches on mode: 1 cancels the order and 3
	 * confirms receipt, both using mOrderId from the last load. Either button dismisses the dialog
	 * before any request starts.
	 */
	private void showSelectDiaglog(View v, String message, String btnLeftText, String btnRightText, final int mode) {
		DialogManager.showSelectGiveFriendsAlertDialog(this, mContext, v, message, btnLeftText, new DialogManager.selectGiveFriendsListener() {

			@Override
			public void selectFriend() {
				DialogManager.dismiss();
				if (mode == 1) {
					cancleOrder(mOrderId);
				} else if (mode == 2) {

				} else if (mode == 3) {
					sureReceiveGoods(mOrderId);
				}

			}

			@Override
			public void cancleSelect() {
				DialogManager.dismiss();
			}
		});
	}

	/**
	 * 申请退款
	 */
	private void applyGiveBackMoney(final View v, String orderId) {
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", orderId);
		map.put("uid", uid);
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError e) {
				hideProgressDialog();
				new XZToast(mContext, e.errorMsg);
			}

			@Override
			public void onComplete(boolean isSucess, JSONObject result) {
				hideProgressDialog();
				if (!isSucess) {
					return;
				}
				JSONObject stateObejct = JSON.parseObject(result.getString("state"));
				String msg = stateObejct.getString("msg");
				showSingleOKBtnDialog(v, msg, "确定");
			}
		}, "https://www.market.example/index.php" + GlobalInterface.APPLY_RETURN_MONEY, map);
	}

	private void showSingleOKBtnDialog(View v, String message, String btnOkText) {
		DialogManager.showSingleOkBtnAlertDialog(this, mContext, v, message, btnOkText, new DialogManager.singleBtnOkClickListener() {
			@Override
			public void okBtnClick() {
				Intent intent = new Intent("com.lovelife.intent.action.refresh.order.list");
				sendBroadcast(intent);
				sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_REFRESH_USER_BANLANCE_GOLD_INFO"));
				finish();
				DialogManager.dismiss();
			}
		});
	}

	/**
	 * 用戶确认收到订单
	 */
	private void sureReceiveGoods(String orderId) {
		// Sends uid and order id to confirm receipt. Any completed response, whatever its state
		// code, broadcasts an order-list refresh and closes the page.
		String uid = Common.getUid(mContext);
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
			public void onError(VolleyError e) {
				hideProgressDialog();
				new XZToast(mContext, e.errorMsg);
			}

			@Override
			public void onComplete(boolean isSucess, JSONObject result) {
				hideProgressDialog();
				if (!isSucess) {
					return;
				}
				Log.e("json_data", result.getString("data"));
				Intent intent = new Intent("com.lovelife.intent.action.refresh.order.list");
				sendBroadcast(intent);
				finish();
			}
		}, "https://www.market.example/index.php" + GlobalInterface.SURE_RECEIVE_GOODS, map);
	}

	/**
	 * 取消订单
	 */
	private void cancleOrder(String orderId) {
		// Follows the same flow as sureReceiveGoods, plus a second broadcast that refreshes the
		// balance and gold info.
		String uid = Common.getUid(mContext);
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
			public void onError(VolleyError e) {
				hideProgressDialog();
				new XZToast(mContext, e.errorMsg);
			}

			@Override
			public void onComplete(boolean isSucess, JSONObject result) {
				hideProgressDialog();
				if (!isSucess) {
					return;
				}
				Log.e("json_data", result.getString("data"));
				Intent intent = new Intent("com.lovelife.intent.action.refresh.order.list");
				sendBroadcast(intent);
				sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_REFRESH_USER_BANLANCE_GOLD_INFO"));
				finish();
			}
		}, "https://www.market.example/index.php" + GlobalInterface.CANCLE_ORDER, map);
	}

	@Override
	public void setTitleLayout(String titleStr) {
		// Shows the back icon with no right button (id 0), routes back clicks to this activity's
		// onClick, and paints the title bar a fixed hex colour.
		setTitleContent(R.drawable.back_btn, 0, titleStr);
		mLeftLayout.setOnClickListener(this);
		mTitleLayout.setBackgroundColor(Color.parseColor("#1FA66B"));
	}

	public void setTitleLayout(String title, int id) {
		// A variant with a right button resource id. Both title buttons route to onClick, and the
		// bar colour comes from a color resource.
		setTitleContent(R.drawable.back_btn, id, title);
		mLeftLayout.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		mTitleLayout.setBackgroundResource(R.color.new_top_title_color);
	}

	/**
	 * Only starts the login page when uid is empty and returns nothing, so every caller must still
	 * check uid itself.
	 */
	private void checkIsLogin(String uid) {
		if (TextUtils.isEmpty(uid)) {
			Intent it = new Intent();
			it.setClass(mContext, LoginActivity.class);
			startActivity(it);
			return;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that was registered in setupViews.
		if (mFinishBroadcat != null) {
			unregisterReceiver(mFinishBroadcat);
		}
	}
}
