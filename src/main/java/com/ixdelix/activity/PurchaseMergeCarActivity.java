/*
 * Shows the goods carried over for a group order (拼单) and lets the user tick, count, delete and
 * then submit them. setupViews copies the goods map from the launching Intent into
 * mergeCarGoodsList, and every later step works on that list through each item's isCheck and
 * currentCount. After each change, updataAllSelectBox or refreshBottomPrice syncs the two
 * select-all boxes and the rounded total. Paying first runs checkIsSelect, which rebuilds
 * mergeSendEntityList, then posts it to start or join a group order and opens order confirmation
 * with the returned action id. Deletes and count changes are broadcast so other screens can
 * update, and an incoming refresh broadcast closes this screen.
 */
package com.ixdelix.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.LoginActivity;
import com.ixdelix.R;
import com.ixdelix.adapter.PurchaseMergeCarAdapter;
import com.ixdelix.entity.PuechaseShopDetailFareInfo;
import com.ixdelix.entity.PurchaseMergeActionInfo;
import com.ixdelix.entity.PurchaseMergeCarEntity;
import com.ixdelix.entity.PurchaseShopDetailGoodsListEntity;
import com.ixdelix.entity.PurchaseShopDetailPromotionInfo;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.GoodNumChangedListener;
import com.ixdelix.listener.SelectAllCheckedListener;
import com.ixdelix.widget.DialogManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseMergeCarActivity extends BaseListActivity {

	/**
	 * Toggled by the title's right button; true while the delete bar replaces the pay bar.
	 */
	private boolean isEditMode = false;
	LinearLayout rightLayout;
	TextView rightEditTv;

	private RelativeLayout editBottomLayout;
	private CheckBox selectAllCheckBox, delectAllCheckBox;
	private LinearLayout normalBottomLayout;
	private TextView goodsPrice;
	private ImageView shopCarNullImage;

	/**
	 * Goods passed in by the launching Intent, keyed by a string; only read once in setupViews to
	 * fill mergeCarGoodsList.
	 */
	private HashMap<String, PurchaseShopDetailGoodsListEntity> mergeCarMap = new HashMap<String, PurchaseShopDetailGoodsListEntity>();

	private PurchaseMergeCarAdapter mergeCarAdapter;
	
	/**
	 * Single data source for the adapter, the totals and the request body; the adapter gets this
	 * same list instance, so edits here appear after notifyDataSetChanged.
	 */
	private List<PurchaseShopDetailGoodsListEntity> mergeCarGoodsList = new ArrayList<PurchaseShopDetailGoodsListEntity>();

	/**
	 * Scratch set of checked goods ids, rebuilt on every updataAllSelectBox call just to compare
	 * its size with the list size.
	 */
	private HashMap<String, Boolean> inCartMap = new HashMap<String, Boolean>();

	public static final String ACTION_REFRESH_MERGE_CAR_LIST = "com.lovelife.intent.action.ACTION_REFRESH_MERGE_CAR_LIST";

	private String shopId;

	/**
	 * Rebuilt by checkIsSelect from the checked goods; used as the goods parameter when paying and
	 * as the selection count in checkDelete.
	 */
	private List<PurchaseMergeCarEntity> mergeSendEntityList = new ArrayList<PurchaseMergeCarEntity>();

	/**
	 * Last total computed by refreshBottomPrice, already rounded to two decimals; checkIsSelect
	 * compares it to the minimum order amount.
	 */
	private double goodsTotalPrice = 0;

	private PuechaseShopDetailFareInfo fareInfo;// 起送信息
	
	/**
	 * 1 starts a new group order, 2 joins the one in pindanid; any other value, including the
	 * default 0, makes the pay button do nothing after validation.
	 */
	private int currentType;
	
	private String pindanid;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_merge_shop_car);

		// Registered here and unregistered in onDestroy; the two calls must stay paired or the
		// receiver leaks or unregister throws.
		registerRefreshBrocast();
	}

	@Override
	protected void onDestroy() {
		mContext.unregisterReceiver(refreshBrocastReceiver);
		super.onDestroy();
	}

	private void registerRefreshBrocast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_REFRESH_MERGE_CAR_LIST);
		mContext.registerReceiver(refreshBrocastReceiver, intentFilter);
	}

	@Override
	protected void onRefreshStateChanged(int mode, PullToRefreshBase refreshView) {

	}

	@Override
	public void setupViews() {
		super.setupViews();

		// Because mergeCarGoodsList is filled by iterating a HashMap, item order follows the map's
		// iteration order, not the order the goods were added.
		Intent data = getIntent();
		if (data != null) {
			shopId = data.getStringExtra("shopId");
			currentType = data.getIntExtra("currentType", 0);
			pindanid = data.getStringExtra("pindanid");
			fareInfo = (PuechaseShopDetailFareInfo) data.getSerializableExtra("fareInfo");
			HashMap<String, PurchaseShopDetailGoodsListEntity> _mergeCarMap = (HashMap<String, PurchaseShopDetailGoodsListEntity>) data
					.getSerializableExtra("mergeCarMap");
			if (_mergeCarMap != null) {
				mergeCarMap.putAll(_mergeCarMap);
				// 拿到使用拼单购买的商品，
				for (Map.Entry<String, PurchaseShopDetailGoodsListEntity> entry : mergeCarMap.entrySet()) {
					PurchaseShopDetailGoodsListEntity entity = entry.getValue();
					mergeCarGoodsList.add(entity);
				}
			}
		}

		// initTitle and initView must run before refreshShopCarView and updataAllSelectBox, which
		// use the views they look up.
		initTitle();
		initView();
		updataListView();
		if (mergeCarGoodsList.size() > 0) {
			refreshShopCarView(false);
		} else {
			refreshShopCarView(true);
		}
		updataAllSelectBox();

	}

	private void updataListView() {
		// Creates the adapter on the first call only; later calls just notify it, since it already
		// holds the same list.
		if (mergeCarAdapter == null) {
			mergeCarAdapter = new PurchaseMergeCarAdapter(mContext, mergeCarGoodsList, goodsNumChangedListener,
					selectAllCheckedListener);
			mListView.setAdapter(mergeCarAdapter);
		} else {
			mergeCarAdapter.notifyDataSetChanged();
		}

	}

	private void updataAllSelectBox() {
		// An empty list gives 0 == 0, so both select-all boxes end up checked.
		inCartMap.clear();
		for (int i = 0; i < mergeCarGoodsList.size(); i++) {
			if (mergeCarGoodsList.get(i).isCheck) {
				inCartMap.put(mergeCarGoodsList.get(i).id, true);
			} else {
				inCartMap.remove(mergeCarGoodsList.get(i).id);
			}
		}

		if (inCartMap.size() == mergeCarGoodsList.size()) {
			selectAllCheckBox.setChecked(true);
			delectAllCheckBox.setChecked(true);
		} else {
			selectAllCheckBox.setChecked(false);
			delectAllCheckBox.setChecked(false);
		}
		refreshBottomPrice();
	}

	private void refreshBottomPrice() {
		// Sums price times count for checked items only; currentCount must parse as an int or
		// Integer.parseInt throws. Example: 3.5 x "2" plus 1.25 x "1" gives 8.25.
		double goodsTotal = 0;
		// 滚动商品列表，计算总价
		if (mergeCarGoodsList.size() > 0) {
			for (int n = 0; n < mergeCarGoodsList.size(); n++) {
				// 如果选中了，才算
				if (mergeCarGoodsList.get(n).isCheck) {
					goodsTotal += mergeCarGoodsList.get(n).price * Integer.parseInt(mergeCarGoodsList.get(n).currentCount);
				}
			}
		}

		/* 保留两位小数点 最后一个参数表示四舍五入 */
		BigDecimal bigDecimal = new BigDecimal(goodsTotal);
		// 最后一个参数表示四舍五入
		double f1 = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		goodsTotalPrice = f1;

		goodsPrice.setText(FeatureFunction.formatPrice(f1));
	}

	private void initView() {
		selectAllCheckBox = (CheckBox) findViewById(R.id.select_all_checkbox);
		goodsPrice = (TextView) findViewById(R.id.price);
		shopCarNullImage = (ImageView) findViewById(R.id.shop_car_nullImage);

		editBottomLayout = (RelativeLayout) findViewById(R.id.layout_edit_bar);
		normalBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);

		delectAllCheckBox = (CheckBox) findViewById(R.id.edit_select_all_checkbox);
		// The activity is the click handler for every button here; onClick dispatches on the view
		// id.
		delectAllCheckBox.setOnClickListener(this);
		findViewById(R.id.btn_delete).setOnClickListener(this);
		findViewById(R.id.pay_layout).setOnClickListener(this);

		selectAllCheckBox.setOnClickListener(this);
		// Pull-to-refresh is turned off because the list comes only from the Intent.
		mContainerView.setMode(PullToRefreshBase.Mode.DISABLED);

	}

	/**
	 * true shows only the empty-cart image and hides the list, both bottom bars and the edit
	 * button; false restores them but leaves the edit bar as it is.
	 */
	private void refreshShopCarView(boolean isOnlyShopCarNullPage) {
		if (isOnlyShopCarNullPage) {
			shopCarNullImage.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			normalBottomLayout.setVisibility(View.GONE);
			editBottomLayout.setVisibility(View.GONE);

			rightLayout.setVisibility(View.GONE);
			rightEditTv.setVisibility(View.GONE);
		} else {
			shopCarNullImage.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			normalBottomLayout.setVisibility(View.VISIBLE);

			rightLayout.setVisibility(View.VISIBLE);
			rightEditTv.setVisibility(View.VISIBLE);

		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		hideKeyboard();
		switch (view.getId()) {

		case R.id.pay_layout:

			// checkIsSelect(false) also fills mergeSendEntityList, which both request methods then
			// send.
			if (checkIsSelect(false)) {
				// 这里先判断用户当前状态
				if (currentType == 1) {// 拼单
					startMerge();
				} else if(currentType == 2){
					joinMerge();
				}
			}

			break;
		case R.id.btn_delete:
			// Builds the selection here; the dialog's confirm callback later relies on that list
			// in checkDelete.
			if (checkIsSelect(true)) {
				String dialogTxt = "确认要删除吗？";
				String buttonTxt = "确定";
				showSelectDiaglog(view, dialogTxt, buttonTxt);
			}

			break;
		case R.id.select_all_checkbox:
			dealSelectAll(view);
			break;
		case R.id.edit_select_all_checkbox:
			dealEditSelectAll(view);
			break;
		case R.id.left_layout_btn:
			finish();
			break;

		case R.id.right_click_layout:
			// Uses INVISIBLE rather than GONE, so the hidden bar keeps its layout space.
			if (isEditMode) {
				rightEditTv.setText("编辑");
				normalBottomLayout.setVisibility(View.VISIBLE);
				editBottomLayout.setVisibility(View.INVISIBLE);
			} else {
				rightEditTv.setText("完成");
				normalBottomLayout.setVisibility(View.INVISIBLE);
				editBottomLayout.setVisibility(View.VISIBLE);
			}

			isEditMode = !isEditMode;

			break;

		default:
			break;
		}

	}

	private void showSelectDiaglog(View view, String dialogTxt, String buttonTxt) {
		DialogManager.showSelectGiveFriendsAlertDialog(PurchaseMergeCarActivity.this, mContext, view, dialogTxt, buttonTxt,
				new DialogManager.selectGiveFriendsListener() {

					@Override
					public void selectFriend() {
						DialogManager.dismiss();
						checkDelete();
					}

					@Override
					public void cancleSelect() {
						DialogManager.dismiss();
					}
				});
	}

	/**
	 * 加入拼单
	 */
	private void joinMerge() {
		// Without a logged-in uid, opens login and sends nothing; the user must tap pay again
		// afterwards.
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			// 跳转至登录页
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}

		// Same request as startMerge plus pindanid, which names the group order to join.
		String jsonRequestParameter = getJsonRequestParameter(mergeSendEntityList);

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("uid", uid);
		paramsMap.put("id", shopId);
		paramsMap.put("goods", jsonRequestParameter);
		paramsMap.put("pindanid", pindanid);

		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean success, JSONObject _dataSource) {
				hideProgressDialog();

				if (!success) {
					return;
				}
				// On success, reads the action id from the response's data field; if that parses
				// to null, nothing happens.
				PurchaseMergeActionInfo mergeActionInfo = JSONObject.parseObject(_dataSource.getString("data"), PurchaseMergeActionInfo.class);
				if (mergeActionInfo != null) {
					String actionid = mergeActionInfo.actionid;
					goConfirmOrderActivity(actionid);
				}
			}
		}, "https://shop.example/index.php" + GlobalInterface.PURCHASE_JOIN_MERGE, paramsMap);

	}

	private void startMerge() {
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			// 跳转至登录页
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}

		String jsonRequestParameter = getJsonRequestParameter(mergeSendEntityList);

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("uid", uid);
		paramsMap.put("id", shopId);
		paramsMap.put("goods", jsonRequestParameter);

		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean success, JSONObject _dataSource) {
				hideProgressDialog();
				if (!success) {
					return;
				}
				PurchaseMergeActionInfo mergeActionInfo = JSONObject.parseObject(_dataSource.getString("data"), PurchaseMergeActionInfo.class);
				if (mergeActionInfo != null) {
					String actionid = mergeActionInfo.actionid;
					goConfirmOrderActivity(actionid);
				}
			}
		}, "https://shop.example/index.php" + GlobalInterface.PURCHASE_START_MERGE, paramsMap);
	}
	
	/**
	 * isShopCart false tells the confirm screen the order comes from a group order action, not the
	 * cart.
	 */
	private void goConfirmOrderActivity(String actionid) {
		Intent intent = new Intent();
		intent.putExtra("isShopCart", false);
		intent.putExtra("action", actionid);
		intent.setClass(mContext, PurchaseConfirmOrderActivity.class);
		startActivity(intent);
	}

	/**
	 * Serializes the list with fastjson; on failure it prints the trace and returns null, which is
	 * then put into the goods parameter as is.
	 */
	private String getJsonRequestParameter(List<PurchaseMergeCarEntity> mergeCarEntityList) {
		try {
			return JSONObject.toJSON(mergeCarEntityList).toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private boolean checkIsSelect(boolean isdelect) {
		// Cleared first so repeated taps never keep items from an earlier selection.
		mergeSendEntityList.clear();
		if (mergeCarGoodsList.size() > 0) {
			for (int i = 0; i < mergeCarGoodsList.size(); i++) {
				if (mergeCarGoodsList.get(i).isCheck) {
					PurchaseShopDetailPromotionInfo promotionInfo = mergeCarGoodsList.get(i).promotion;
					// A promotion id is sent as promid only when present and non-empty; otherwise
					// the entry carries just id and count.
					if(promotionInfo != null &&!TextUtils.isEmpty(promotionInfo.id)){
						PurchaseMergeCarEntity mergeCarEntity = new PurchaseMergeCarEntity();
						mergeCarEntity.id = mergeCarGoodsList.get(i).id;
						mergeCarEntity.count = mergeCarGoodsList.get(i).currentCount;
						mergeCarEntity.promid = promotionInfo.id;
						mergeSendEntityList.add(mergeCarEntity);
					}else{
						PurchaseMergeCarEntity mergeCarEntity = new PurchaseMergeCarEntity();
						mergeCarEntity.id = mergeCarGoodsList.get(i).id;
						mergeCarEntity.count = mergeCarGoodsList.get(i).currentCount;
						mergeSendEntityList.add(mergeCarEntity);
					}
					
				}
			}
		}
		if (!isdelect) {
			
			// Checked before the empty-selection check, so with nothing ticked and a positive
			// minimum the minimum-amount message wins. Example: perdan 20 and total 15.5 shows
			// that message and returns false.
			if (fareInfo != null && goodsTotalPrice < fareInfo.perdan) {
				new XZToast(mContext, "本店每单" + fareInfo.perdan + "元起订，请继续添加商品");
				return false;
			}
		}

		if (mergeSendEntityList.size() <= 0) {
			if (!isdelect) {
				new XZToast(mContext, "请勾选您当前要拼单的商品");
			} else {
				new XZToast(mContext, "请勾选您当前要删除的商品");
			}
			return false;
		}
		return true;
	}

	// 检查是否应该删除
	private void checkDelete() {

		// 这个集合是记录要删除的商品id
		ArrayList<String> delectIdList = new ArrayList<String>();
		delectIdList.clear();
		// Works from the selection taken when delete was tapped; if it was empty, nothing is
		// removed.
		if (mergeCarGoodsList.size() > 0 && mergeSendEntityList.size() > 0) {

			// mergeSendEntityList holds only checked items, so equal sizes mean everything is
			// checked and the list can be cleared at once.
			if (mergeSendEntityList.size() == mergeCarGoodsList.size()) {
				// 则为全部删除
				for (int i = 0; i < mergeCarGoodsList.size(); i++) {
					delectIdList.add(mergeCarGoodsList.get(i).id);
				}
				mergeCarGoodsList.clear();
			} else {

				for (int i = 0; i < mergeCarGoodsList.size(); i++) {
					if (mergeCarGoodsList.get(i).isCheck) {
						delectIdList.add(mergeCarGoodsList.get(i).id);
						// Removing shifts later items down one index, so i-- makes the loop test
						// the item that moved into this slot.
						mergeCarGoodsList.remove(i);
						// 删除后下一个商品移到当前位置
						i--;
					}
				}
			}

			// 刷新列表
			updataAllSelectBox();
			updataListView();

			// 发送广播
			Intent intent = new Intent();
			// Sends the removed ids so the screen that owns the cart can drop them too.
			intent.putExtra("delectIdList", delectIdList);
			intent.setAction("com.lovelife.intent.action.ACTION_REFRESH_DELETE_GOODS");
			sendBroadcast(intent);

		}

		// Runs even when nothing was deleted, switching to the empty page once the list is empty.
		if (mergeCarGoodsList.size() > 0) {
			refreshShopCarView(false);
		} else {
			refreshShopCarView(true);
		}
	}

	private void dealEditSelectAll(View view) {
		// CheckBox toggles itself before the click listener runs, so isChecked is already the new
		// state.
		CheckBox checkBox = ((CheckBox) view.findViewById(R.id.edit_select_all_checkbox));
		boolean isChecked = checkBox.isChecked();
		// Keeps the pay-bar box in step with the edit-bar box; item states follow only when the
		// list is not empty.
		selectAllCheckBox.setChecked(isChecked);
		if (mergeCarGoodsList.size() > 0) {
			for (int i = 0; i < mergeCarGoodsList.size(); i++) {
				mergeCarGoodsList.get(i).isCheck = isChecked;
			}
			updataListView();
			refreshBottomPrice();
		}

	}

	private void dealSelectAll(View view) {
		// Mirror of dealEditSelectAll for the pay-bar box.
		CheckBox checkBox = ((CheckBox) view.findViewById(R.id.select_all_checkbox));
		boolean isChecked = checkBox.isChecked();
		delectAllCheckBox.setChecked(isChecked);
		if (mergeCarGoodsList.size() > 0) {
			for (int i = 0; i < mergeCarGoodsList.size(); i++) {
				mergeCarGoodsList.get(i).isCheck = isChecked;
			}
			updataListView();
			refreshBottomPrice();
		}
	}

	private void initTitle() {
		findViewById(R.id.left_layout_btn).setOnClickListener(this);

		rightLayout = (LinearLayout) findViewById(R.id.right_click_layout);
		rightEditTv = (TextView) findViewById(R.id.edit_shopCar_tv);

		rightLayout.setOnClickListener(this);
	}

	BroadcastReceiver refreshBrocastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The receiver is registered only for this action; on receipt the screen closes rather
			// than reloading.
			if (ACTION_REFRESH_MERGE_CAR_LIST.equals(action)) {
				finish();
			}
		}
	};
	
	SelectAllCheckedListener selectAllCheckedListener = new SelectAllCheckedListener() {

		@Override
		public void onCheckBoxChecked(View view, boolean ischecked, int position) {

			// position indexes mergeCarGoodsList directly, so the adapter's positions must match
			// this list.
			mergeCarGoodsList.get(position).isCheck = ischecked;
			updataListView();
			updataAllSelectBox();
		}

	};

	GoodNumChangedListener goodsNumChangedListener = new GoodNumChangedListener() {

		@Override
		public void onNumberChanged(View view, String count, int max, final int position, boolean isDialogWay) {
			// The dialog way asks for the number first and also pushes it into the adapter; the
			// direct way only updates the data source, the total and the broadcast.
			if (isDialogWay) {
				DialogManager.showAddOrDiscreaseNumAlertDialog((Activity) mContext, mContext, view, count, max, new DialogManager.changeNumberListener() {

					@Override
					public void numberChanged(String newCount) {
						hideKeyboard();
						DialogManager.dismiss();

						mergeCarGoodsList.get(position).currentCount = newCount;
						// Updates the adapter's copy for that row before notifying so the row
						// shows the new count.
						mergeCarAdapter.setmData(position, newCount);
						updataListView();
						refreshBottomPrice();
						sendCountChanged(position, newCount);
					}

					@Override
					public void cancleDialog() {
						hideKeyboard();
						DialogManager.dismiss();
					}
				});

			} else {
				// 更新数据源
				mergeCarGoodsList.get(position).currentCount = count;
				refreshBottomPrice();
				sendCountChanged(position, count);
			}
		}

		// 拿上当前对象发送广播，主展示页接受到后更新他
		private void sendCountChanged(int position, String count) {
			// Carries goods id, check state and new count so the main screen can update its own
			// copy of that item.
			Intent intent = new Intent();
			intent.setAction("com.lovelife.intent.action.ACTION_REFRESH_GOODS_CAR_COUNT");
			intent.putExtra("goodsid", mergeCarGoodsList.get(position).id);
			intent.putExtra("isCheck", mergeCarGoodsList.get(position).isCheck);
			intent.putExtra("count", count);
			sendBroadcast(intent);
		}

		@Override
		public void onGroupChildNumChanged(View view, String count, int max, int groupPosition, int childPosition, boolean isDialogWay) {
		}
	};

}
