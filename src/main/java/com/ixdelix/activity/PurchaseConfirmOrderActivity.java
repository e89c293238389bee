/*
 * Builds the order-confirmation screen for two entry paths: the shopping cart (the isShopCart
 * extra) or a merged settlement identified by the action extra. On setup it fetches the order
 * summary, copies its rows into the list adapter and fills a header (address, message, delivery
 * time) and a bottom bar with the total, fare and tax. Invoice choices come back from
 * InvoiceMessageActivity through onActivityResult and are stored on the row objects, which the
 * total and the submit check both read. Submitting validates times and invoice headers, then posts
 * to the cart or merge endpoint and opens the payment screen. mConfirOrderEntity is set only by
 * the load callbacks and is read by the total and submit logic.
 */
package com.ixdelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.LoginActivity;
import com.ixdelix.R;
import com.ixdelix.adapter.PurchaseConfirmAdapter;
import com.ixdelix.entity.InvoiceInfoEntity;
import com.ixdelix.entity.PurchaseComfirmPayEntity;
import com.ixdelix.entity.PurchaseConfirOrderListEntity;
import com.ixdelix.entity.PurchaseConfirmOrderEntity;
import com.ixdelix.entity.PurchaseConfirmOrerInvoiceInfo;
import com.ixdelix.entity.PurchaseInvoiceMessageInfo;
import com.ixdelix.entity.UserAdressEntity;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.ListViewItemListener;
import com.ixdelix.listener.SelectAllCheckedListener;
import com.ixdelix.whole.wheelview.WholeTimeCalendarDatePicker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * mListView, mContainerView, getData and the progress dialog helpers used below are inherited from
 * BaseListActivity, not declared here.
 */
public class PurchaseConfirmOrderActivity extends BaseListActivity {
	/**
	 * Backing list handed to the adapter once; initViewData clears and refills this same instance
	 * so notifyDataSetChanged sees new rows, and it holds the same row objects as
	 * mConfirOrderEntity's list.
	 */
	private ArrayList<PurchaseConfirOrderListEntity> confirmOrderList = new ArrayList<PurchaseConfirOrderListEntity>();
	private PurchaseConfirmAdapter confirmAdapter;
	private View headerView;
	private TextView userName, userPhone, detailAddress;
	private EditText writeMessageEdt;
	// 选取的收货时间
	private long mInputStartTime, mInputEndTime;
	private RelativeLayout getGoodsTimeLayout;
	private TextView startTimeTv, endTimeTv, orderTotalPrice, transpotationCount;
	private LinearLayout bottomLayout;
	// 购物车确认订单的订单内容实体
	private PurchaseConfirmOrderEntity mConfirOrderEntity;
	/**
	 * Starts as the address from the loaded order and is replaced by the address returned in
	 * onActivityResult; only entries with a non-null id are accepted.
	 */
	private UserAdressEntity addressEntity;
	/**
	 * When isShopCart is false, a non-empty value selects the merged-settlement load and submit
	 * paths.
	 */
	private String action; // 合并现结action id
	// 是否是从购物车进入
	private boolean isShopCart = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_confirm_order);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void setupViews() {
		super.setupViews();

		// isShopCart is checked before action in both setup and submit, so the cart path wins when
		// both extras are present; with neither, no data is loaded.
		Intent intent = getIntent();
		if (intent != null) {
			isShopCart = intent.getBooleanExtra("isShopCart", false);
			action = intent.getStringExtra("action");
		}
		setTitleContent(R.drawable.back_btn, 0,
				mContext.getResources().getString(R.string.purchase_confirm_order));
		mTitleLayout.setBackgroundColor(mContext.getResources().getColor(
				R.color.purchase_theme_color));
		orderTotalPrice = (TextView) findViewById(R.id.confirm_order_total_price);
		transpotationCount = (TextView) findViewById(R.id.transpotation_count);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		// The submit button's clicks go to onClick, which runs checkIsOk.
		findViewById(R.id.submmit_order_layout).setOnClickListener(this);
		// 禁止下拉刷新
		mContainerView.setMode(PullToRefreshBase.Mode.DISABLED);
		headerView = View.inflate(mContext, R.layout.purchase_confirm_order_header,
				null);
		userName = (TextView) headerView.findViewById(R.id.user_name);
		userPhone = (TextView) headerView.findViewById(R.id.user_phone);
		detailAddress = (TextView) headerView.findViewById(R.id.user_adress);
		writeMessageEdt = (EditText) headerView.findViewById(R.id.order_liuyanEdt);
		getGoodsTimeLayout = (RelativeLayout) headerView
				.findViewById(R.id.get_goods_time_layout);
		startTimeTv = (TextView) headerView.findViewById(R.id.start_time);
		endTimeTv = (TextView) headerView.findViewById(R.id.end_time);
		getGoodsTimeLayout.setOnClickListener(this);
		startTimeTv.setOnClickListener(this);
		endTimeTv.setOnClickListener(this);
		// The header is added before updateListView first calls setAdapter, which older ListView
		// versions require for headers to appear.
		mListView.addHeaderView(headerView);
		// 吞掉头部的点击事件
		headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		// Each branch ends in initViewData after a successful response, which is what fills the
		// list and header.
		if (isShopCart) {
			// 从购物车过来的订单确认
			getConfirOrderData();
		} else if (!TextUtils.isEmpty(action)) {
			// 合并现结
			mergeNowSettlement(action);
		}
	}

	// 初始化界面显示的内容
	private void initViewData(PurchaseConfirmOrderEntity mConfirOrderEntity) {
		// The server list drives visibility: a non-empty list shows the header and bottom bar,
		// while an empty or null one removes the header from the ListView entirely and hides the
		// bottom bar.
		ArrayList<PurchaseConfirOrderListEntity> temList = mConfirOrderEntity
				.getList();
		if (temList != null && temList.size() > 0) {
			headerView.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
		} else if (temList == null || temList.size() == 0) {
			if (mListView.getHeaderViewsCount() > 0) {
				mListView.removeHeaderView(headerView);
			}
			bottomLayout.setVisibility(View.GONE);
		}
		// A null list leaves the previously shown rows in place, whereas an empty list clears
		// them.
		if (temList != null) {
			confirmOrderList.clear();
			confirmOrderList.addAll(temList);
			updateListView();
		}
		// 设置底部的合计
		setBottomGoodsPrice(temList);
		// The header keeps its previous text unless the address has an id.
		addressEntity = mConfirOrderEntity.address;
		if (addressEntity != null && addressEntity.id != null) {
			userName.setText(addressEntity.name);
			userPhone.setText(addressEntity.phone);
			detailAddress.setText(addressEntity.detail);
		}
	}

	// 设置底部合计价格和运费
	private void setBottomGoodsPrice(
			ArrayList<PurchaseConfirOrderListEntity> temList) {
		// 税费
		List<Double> taxPriceList = new ArrayList<Double>();
		// Only rows whose invoice box is checked and whose invoice has an id add tax. A rate
		// chosen in the invoice screen (sendInvoiceInfo) takes priority; otherwise the normal
		// percentage is used when both normal and value-added are present, and either one alone is
		// used when only one is present.
		if (temList != null && temList.size() > 0) {
			for (int i = 0; i < temList.size(); i++) {
				PurchaseConfirOrderListEntity purchaseConfirmOrderEntity = temList
						.get(i);
				PurchaseConfirmOrerInvoiceInfo invoiceInfo = temList.get(i).invoice;
				PurchaseInvoiceMessageInfo rateInfo = temList.get(i).sendInvoiceInfo;
				// 如果被选中且自发票信息有id
				if (purchaseConfirmOrderEntity.isInvoiceChecked && invoiceInfo != null
						&& !TextUtils.isEmpty(invoiceInfo.id)) {
					if (rateInfo == null) {
						String normal = invoiceInfo.normal;
						String valueAdd = invoiceInfo.valueadd;
						// Example: row price 200 with normal "6" and valueadd "9" adds only 200 *
						// 6 / 100 = 12.0.
						if (!TextUtils.isEmpty(normal) && !TextUtils.isEmpty(valueAdd)) {
							// 有普通、增值税发票
							double normalNumber = Double.parseDouble(invoiceInfo.normal);
							double inexactNormalTaxNumber = normalNumber / 100;
							taxPriceList.add(purchaseConfirmOrderEntity.price
									* inexactNormalTaxNumber);
						} else {
							// 有普通发票
							if (!TextUtils.isEmpty(normal)) {
								double normalNumber = Double
										.parseDouble(invoiceInfo.normal);
								double inexactNormalTaxNumber = normalNumber / 100;
								taxPriceList.add(purchaseConfirmOrderEntity.price
										* inexactNormalTaxNumber);
							}
							// 有增值税发票
							if (!TextUtils.isEmpty(valueAdd)) {
								double valueAddNumber = Double
										.parseDouble(invoiceInfo.valueadd);
								double inexactValueaddTaxNumber = valueAddNumber / 100;
								taxPriceList.add(purchaseConfirmOrderEntity.price
										* inexactValueaddTaxNumber);
							}
						}
					} else {
						// The rate string is a percentage, so a rate of "3" on a price of 150 adds
						// 4.5.
						double taxNumber = Double.parseDouble(rateInfo.rate);
						double inexactTaxNumber = taxNumber / 100;
						taxPriceList.add(purchaseConfirmOrderEntity.price
								* inexactTaxNumber);
					}

				}
			}
		}
		// Total is the order-level price plus the parsed fare; taxes are summed and rounded
		// half-up to two places. Example: price 300, fare "10", taxes 12 and 3.456 display as
		// "310.0元+税费15.46元", since the double total is concatenated unformatted.
		if (taxPriceList.size() > 0) {
			double sumTotalCount = mConfirOrderEntity.price
					+ Double.parseDouble(mConfirOrderEntity.fare);
			double txNumber = 0;
			for (int i = 0; i < taxPriceList.size(); i++) {
				txNumber += taxPriceList.get(i);
			}
			BigDecimal second = new BigDecimal(txNumber);
			BigDecimal txinexact = second.setScale(2,
					BigDecimal.ROUND_HALF_UP);
			txNumber = txinexact.doubleValue();
			orderTotalPrice.setText(sumTotalCount + "元+税费" + txNumber + "元");
		} else {
			double sumTotalCount = mConfirOrderEntity.price
					+ Double.parseDouble(mConfirOrderEntity.fare);
			orderTotalPrice.setText(sumTotalCount + "元");
		}
		// The fare note is hidden when fare is empty or not positive and shows "(其中运费10元)" for a
		// fare of "10".
		if (TextUtils.isEmpty(mConfirOrderEntity.fare)) {
			transpotationCount.setVisibility(View.GONE);
		} else {
			transpotationCount.setVisibility(View.VISIBLE);
			if (Double.parseDouble(mConfirOrderEntity.fare) <= 0) {
				transpotationCount.setVisibility(View.GONE);
			} else {
				transpotationCount.setVisibility(View.VISIBLE);
				transpotationCount.setText("(其中运费" + mConfirOrderEntity.fare + "元)");
			}
		}
	}

	// 合并现结
	private void mergeNowSettlement(String action) {
		// Without a stored uid the login screen is opened and no request is made.
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent mIntent = new Intent();
			mIntent.setClass(mContext, LoginActivity.class);
			startActivity(mIntent);
			return;
		}
		Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("uid", uid);
		mParams.put("actionid", action);
		// On a successful response the data field is deserialized into the order entity, stored in
		// mConfirOrderEntity and rendered; an error shows the Volley message as a toast.
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError ve) {
				hideProgressDialog();
				new XZToast(mContext, ve.errorMsg);
			}

			@Override
			public void onComplete(boolean flag, JSONObject result) {
				if (!flag) {
					return;
				}
				hideProgressDialog();
				if (flag) {
					String json_data = result.getString("data");
					Log.e("json_data", json_data);
					// 反序列化数据
					PurchaseConfirmOrderEntity confirOrderEntity = JSONObject
							.parseObject(result.getString("data"),
									PurchaseConfirmOrderEntity.class);
					if (confirOrderEntity != null) {
						mConfirOrderEntity = confirOrderEntity;
						initViewData(confirOrderEntity);
					}
				}
			}
		}, "https://www.mall.example/index.php"
				+ GlobalInterface.PURCHASE_MERGE_NOW_SETTLEMENT, mParams);
	}

	// 获取确认订单界面的数据
	private void getConfirOrderData() {
		// Same login gate as the merge path; the request sends only the uid.
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent mIntent = new Intent();
			mIntent.setClass(mContext, LoginActivity.class);
			startActivity(mIntent);
			return;
		}
		Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("uid", uid);
		showProgressDialog();
		// Unlike the merge load, an error here only hides the progress dialog without showing a
		// message.
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError ve) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean flag, JSONObject result) {
				hideProgressDialog();
				if (!flag) {
					return;
				}
				if (flag) {
					String json_data = result.getString("data");
					Log.e("json_data", json_data);
					// 反序列化数据
					PurchaseConfirmOrderEntity confirOrderEntity = JSONObject
							.parseObject(result.getString("data"),
									PurchaseConfirmOrderEntity.class);
					if (confirOrderEntity != null) {
						mConfirOrderEntity = confirOrderEntity;
						initViewData(confirOrderEntity);
					}
				}
			}
		}, "https://www.mall.example/index.php" + GlobalInterface.PURCHASE_SETTLEMENT,
				mParams);
	}

	/**
	 * The adapter is created lazily on the first call with the shared list and both listeners;
	 * later calls only notify it.
	 */
	private void updateListView() {
		if (confirmAdapter != null) {
			confirmAdapter.notifyDataSetChanged();
		} else {
			confirmAdapter = new PurchaseConfirmAdapter(mContext, mClickListener,
					confirmOrderList, selectAllCheckedListener);
			mListView.setAdapter(confirmAdapter);
		}
	}

	/**
	 * The position indexes confirmOrderList directly; toggling the invoice box flips the row flag
	 * and recomputes the bottom total, since only checked rows contribute tax.
	 */
	SelectAllCheckedListener selectAllCheckedListener = new SelectAllCheckedListener() {
		@Override
		public void onCheckBoxChecked(View view, boolean checked, int position) {
			confirmOrderList.get(position).isInvoiceChecked = checked;
			updateListView();
			setBottomGoodsPrice(confirmOrderList);
		}
	};

	/**
	 * Row button clicks from the adapter; only the invoice button is handled.
	 */
	ListViewItemListener mClickListener = new ListViewItemListener() {
		@Override
		public void onItemBtnClick(View view, int position) {
			switch (view.getId()) {
			case R.id.select_invoice_msg:
				// 弹出发票信息填写页面
				PurchaseConfirmOrerInvoiceInfo invoiceMsg = confirmOrderList.get(position).invoice;
				Intent intent = new Intent();
				// The row position travels to the invoice screen and back in the result extras, so
				// the answer is written to the same row.
				intent.putExtra("position", position);
				intent.putExtra("invoiceInfo", invoiceMsg);
				intent.setClass(mContext, InvoiceMessageActivity.class);
				// Request code 0x57 is matched in onActivityResult to apply the returned invoice
				// data.
				startActivityForResult(intent, 0x57);
				break;
			default:
				break;
			}
		}

		@Override
		public void onItemBtnLongClick(View view, int position) {

		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The keyboard is hidden before any click so the message field's keyboard doesn't cover
		// pickers or the next screen.
		hideKeyboard();
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			break;
		case R.id.submmit_order_layout:
			// 检查信息是否完整
			checkIsOk();
			break;
		case R.id.start_time:
			// The picker writes the chosen time into the given TextView; checkIsOk later reads it
			// back from that text.
			WholeTimeCalendarDatePicker startPicker = new WholeTimeCalendarDatePicker(
					mContext, startTimeTv);
			startPicker.show(v, mContext);
			break;
		case R.id.end_time:
			WholeTimeCalendarDatePicker endPicker = new WholeTimeCalendarDatePicker(
					mContext, endTimeTv);
			endPicker.show(v, mContext);
			break;
		}
	}

	// 校验各字段的合理性
	private void checkIsOk() {
		// 1、收货时间是否合法
		long curTimeStamp = FeatureFunction.getTimeStamp(FeatureFunction
				.getCurrentTimeString());
		// The start time must not be earlier than now, and when an end time is also set the start
		// must be strictly earlier than it. Example: start and end both 11:00 fail with
		// choose_time_error.
		if (!TextUtils.isEmpty(startTimeTv.getText().toString())) {
			// 开始时间
			mInputStartTime = FeatureFunction.getTimeStamp(startTimeTv.getText()
					.toString());
			if (curTimeStamp > mInputStartTime) {
				new XZToast(mContext,
						mContext.getString(R.string.choose_start_time_error));
				return;
			} else if (!TextUtils.isEmpty(endTimeTv.getText().toString())) {
				// 结束时间
				mInputEndTime = FeatureFunction.getTimeStamp(endTimeTv.getText()
						.toString());
				if (mInputStartTime >= mInputEndTime) {
					new XZToast(mContext,
							mContext.getString(R.string.choose_time_error));
					return;
				}
			}
		}
		// The end time is checked against now separately, which also covers an end time entered
		// without a start time.
		if (!TextUtils.isEmpty(endTimeTv.getText().toString())) {
			// 结束时间
			mInputEndTime = FeatureFunction.getTimeStamp(endTimeTv.getText()
					.toString());
			if (curTimeStamp > mInputEndTime) {
				new XZToast(mContext,
						mContext.getString(R.string.choose_end_time_error));
				return;
			}
		}
		// This list holds the same row objects as confirmOrderList, so checkbox flags, heads and
		// invoice data set from the adapter and onActivityResult are visible here.
		ArrayList<PurchaseConfirOrderListEntity> temList = mConfirOrderEntity
				.getList();
		// Any checked row whose invoice has an id but whose head is still empty blocks submission
		// with a single toast.
		boolean isInvoiceHeader = true;
		// 2、遍历发票信息head是否为空
		if (temList != null && temList.size() > 0) {
			for (int i = 0; i < temList.size(); i++) {
				PurchaseConfirOrderListEntity purchaseConfirmOrderEntity = temList
						.get(i);
				if (purchaseConfirmOrderEntity.isInvoiceChecked) {
					PurchaseConfirmOrerInvoiceInfo invoiceMsg = purchaseConfirmOrderEntity.invoice;
					if (invoiceMsg != null && !TextUtils.isEmpty(invoiceMsg.id)
							&& TextUtils.isEmpty(purchaseConfirmOrderEntity.head)) {
						isInvoiceHeader = false;
					}
				}
			}
		}
		if (!isInvoiceHeader) {
			new XZToast(mContext,
					mContext.getString(R.string.invoiece_head_null_error));
			return;
		}
		List<PurchaseInvoiceMessageInfo> invoiceinfoList = new ArrayList<PurchaseInvoiceMessageInfo>();
		// Only checked rows that have been through the invoice screen contribute; a checked row
		// without sendInvoiceInfo adds nothing to the request.
		for (int j = 0; j < temList.size(); j++) {
			if (temList.get(j).isInvoiceChecked) {
				PurchaseInvoiceMessageInfo sendInvoiceInfo = temList.get(j).sendInvoiceInfo;
				if (sendInvoiceInfo != null) {
					invoiceinfoList.add(sendInvoiceInfo);
				}
			}
		}
		// 发票 json串
		String strInvoice = getJsonRequestParameter(invoiceinfoList);
		// The message is trimmed, so whitespace-only input counts as empty and is not sent.
		String sendMessage = writeMessageEdt.getText().toString()
				.trim();
		// 收货时间
		String reciveTime = null;
		// Both times become "start-end", a single time is sent alone, and with neither the value
		// stays null and the parameter is omitted.
		if (!TextUtils.isEmpty(startTimeTv.getText().toString())
				&& !TextUtils.isEmpty(endTimeTv.getText().toString())) {
			reciveTime = startTimeTv.getText().toString() + "-"
					+ endTimeTv.getText().toString();
		} else if (!TextUtils.isEmpty(startTimeTv.getText().toString())
				&& TextUtils.isEmpty(endTimeTv.getText().toString())) {
			reciveTime = startTimeTv.getText().toString();
		} else if (TextUtils.isEmpty(startTimeTv.getText().toString())
				&& !TextUtils.isEmpty(endTimeTv.getText().toString())) {
			reciveTime = endTimeTv.getText().toString();
		}
		// Uses the same precedence between cart and merge as setupViews.
		if (isShopCart) {
			submitShopCartOrder(strInvoice, sendMessage, reciveTime);
		} else if (!TextUtils.isEmpty(action)) {
			submitMergeOrder(strInvoice, sendMessage, reciveTime);
		}
	}

	// 【生成订单-合并现结】
	private void submitMergeOrder(String strInvoice, String sendMessage,
			String reciveTime) {
		// Repeats the login gate because the uid may have been cleared while this screen was open.
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent mIntent = new Intent();
			mIntent.setClass(mContext, LoginActivity.class);
			startActivity(mIntent);
			return;
		}
		Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("uid", uid);
		mParams.put("actionid", action);
		// Optional parameters are added only when non-empty; an empty invoice list serializes to
		// "[]", which is non-empty and is still sent.
		if (!TextUtils.isEmpty(strInvoice)) {
			mParams.put("invoice", strInvoice);
		}
		if (!TextUtils.isEmpty(sendMessage)) {
			mParams.put("message", sendMessage);
		}
		if (!TextUtils.isEmpty(reciveTime)) {
			mParams.put("receivtime", reciveTime);
		}
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError ve) {
				hideProgressDialog();
				new XZToast(mContext, ve.errorMsg);
			}

			@Override
			public void onComplete(boolean flag, JSONObject result) {
				hideProgressDialog();
				if (!flag) {
					return;
				}
				if (flag) {
					// The pay screen receives the order id from data.order and the server message
					// from state.msg.
					String message = JSON
							.parseObject(
									result.getString("state"))
							.getString("msg");
					// 反序列化数据
					PurchaseComfirmPayEntity confirOrderEntity = JSONObject
							.parseObject(result.getString("data"),
									PurchaseComfirmPayEntity.class);
					if (confirOrderEntity != null) {
						String purchaseOrderCode = confirOrderEntity.order.id;
						Intent intent = new Intent();
						intent.putExtra("purchaseOrderCode", purchaseOrderCode);
						intent.putExtra("msg", message);
						intent.setClass(mContext,
								PurchaseGoPayActivity.class);
						startActivity(intent);
					}
					// Refresh broadcasts are sent and the screen finishes even when the data field
					// does not deserialize and no pay screen is opened.
					sendBroadcast(new Intent(
							"com.lovelife.intent.action.ACTION_REFRESH_MERGE_CAR_LIST"));
					sendBroadcast(new Intent(
							"com.lovelife.intent.action.ACTION_REFRESH_SHOP_CAR_COUNT"));
					sendBroadcast(new Intent(
							"com.lovelife.intent.action.ACTION_REFRESH_MERGE_CAR"));
					finish();
				}
			}
		}, "https://www.mall.example/index.php"
				+ GlobalInterface.PURCHASE_MERGE_NOW_SUBMITORDER, mParams);
	}

	// 将对象集合转成json格式字符串
	private String getJsonRequestParameter(
			List<PurchaseInvoiceMessageInfo> invoiceList) {
		// Serializes the invoice list with fastjson into a JSON array string; any exception is
		// printed and null is returned, which makes the callers omit the invoice parameter.
		try {
			return JSON.toJSON(invoiceList).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// 【生成订单-购物车】
	private void submitShopCartOrder(String strInvoice, String sendMessage,
			String reciveTime) {
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent mIntent = new Intent();
			mIntent.setClass(mContext, LoginActivity.class);
			startActivity(mIntent);
			return;
		}
		// The cart submission has no actionid and posts to the cart endpoint.
		Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("uid", uid);
		if (!TextUtils.isEmpty(strInvoice)) {
			mParams.put("invoice", strInvoice);
		}
		if (!TextUtils.isEmpty(sendMessage)) {
			mParams.put("message", sendMessage);
		}
		if (!TextUtils.isEmpty(reciveTime)) {
			mParams.put("receivtime", reciveTime);
		}
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError ve) {
				hideProgressDialog();
				new XZToast(mContext, ve.errorMsg);
			}

			@Override
			public void onComplete(boolean flag, JSONObject result) {
				hideProgressDialog();
				if (!flag) {
					return;
				}
				if (flag) {
					// The message and order id are handled the same way as in the merge
					// submission.
					String message = JSON
							.parseObject(
									result.getString("state"))
							.getString("msg");
					// 反序列化数据
					PurchaseComfirmPayEntity confirOrderEntity = JSONObject
							.parseObject(result.getString("data"),
									PurchaseComfirmPayEntity.class);
					if (confirOrderEntity != null) {
						String purchaseOrderCode = confirOrderEntity.order.id;
						Intent intent = new Intent();
						intent.putExtra("purchaseOrderCode", purchaseOrderCode);
						intent.putExtra("msg", message);
						intent.setClass(mContext,
								PurchaseGoPayActivity.class);
						startActivity(intent);
					}
					// Four broadcasts refresh cart-related and order-list screens before this
					// screen finishes.
					sendBroadcast(new Intent(
							"com.lovelife.intent.action.ACTION_REFRESH_SHOP_CAR_LIST"));
					sendBroadcast(new Intent(
							"com.lovelife.intent.action.ACTION_REFRESH_SHOP_CAR_COUNT"));
					sendBroadcast(new Intent(
							"com.lovelife.intent.action.ACTION_REFRESH_PURCHASE_SHOP_CART_NUM"));
					sendBroadcast(new Intent(
							"com.lovelife.intent.action.refresh.order.list"));
					finish();
				}
			}
		}, "https://www.mall.example/index.php"
				+ GlobalInterface.PURCHASE_SUBMIT_ORDER, mParams);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0x57:
			// 发票信息填写返回data设置数据集合
			if (resultCode == RESULT_OK) {
				if (data != null) {
					InvoiceInfoEntity serializableExtra = (InvoiceInfoEntity) data
							.getSerializableExtra("InvoiceEntity");
					String rate = data.getStringExtra("rate");
					// A missing position extra defaults to 0, the first row.
					int confirmPosition = data.getIntExtra("position", 0);
					// 发票抬头
					String head = data.getStringExtra("head");
					int contentChecked = data.getIntExtra("contentChecked", 0);
					// The returned head is the value checkIsOk requires to be non-empty for
					// checked invoices.
					confirmOrderList.get(confirmPosition).head = head;
					// 设置发票信息
					PurchaseInvoiceMessageInfo invoiceMsg = new PurchaseInvoiceMessageInfo();
					invoiceMsg.info = serializableExtra;
					invoiceMsg.rate = rate;
					invoiceMsg.shopid = confirmOrderList.get(confirmPosition).id;
					confirmOrderList.get(confirmPosition).setSendInvoiceInfo(
							invoiceMsg);
					// The displayed invoice object is updated in place, with type parsed from the
					// returned string to an int and the chosen content option stored.
					PurchaseConfirmOrerInvoiceInfo showInvoiceMsg = confirmOrderList
							.get(confirmPosition).invoice;
					showInvoiceMsg.type = Integer
							.parseInt(serializableExtra.type);
					showInvoiceMsg.header = serializableExtra.header;
					showInvoiceMsg.selectcontent = contentChecked;
					showInvoiceMsg.content = serializableExtra.content;
					confirmOrderList.get(confirmPosition)
							.setInvoice(showInvoiceMsg);
					updateListView();
					// The total is recomputed only for a checked row, since unchecked rows never
					// affect tax.
					if (confirmOrderList.get(confirmPosition).isInvoiceChecked) {
						setBottomGoodsPrice(confirmOrderList);
					}
				}
			}
			break;
		// An address result replaces the header fields and addressEntity only when the address has
		// an id.
		case 0x58:
			// 收货地址返回
			if (resultCode == RESULT_OK) {
				if (data != null) {
					UserAdressEntity address = (UserAdressEntity) data
							.getExtras().getSerializable("userAdress");
					if (address != null && address.id != null) {
						userName.setText(address.name);
						userPhone.setText(address.phone);
						detailAddress.setText(address.detail);
						addressEntity = address;
					}
				}
			}
			break;
		}
	}

	/**
	 * Pull-to-refresh is disabled in setupViews, so there are no state changes to react to.
	 */
	@Override
	protected void onRefreshStateChanged(int refreshState,
			PullToRefreshBase refreshView) {

	}

}
