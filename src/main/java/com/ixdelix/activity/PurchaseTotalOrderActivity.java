/*
 * Shows the signed-in user's purchase orders in a pull-to-refresh list, filtered by a row of
 * status tabs across the top. Tab taps, the refresh broadcast, pull gestures and receipt
 * confirmation all lead to getMyTotalOrderList, which posts the uid plus the current action code
 * and fills the shared allOrderList. After each load, updateListView creates the adapter once and
 * only notifies it after that. The action field remembers the selected tab, so every later reload
 * queries the same filter. Row buttons look up orders in allOrderList by position to open the
 * shop, detail or payment screens, or to confirm receipt through a dialog and a second request.
 */
package com.ixdelix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.LoginActivity;
import com.ixdelix.R;
import com.ixdelix.adapter.PurchaseTotalOrderAdapter;
import com.ixdelix.adapter.TotalOrderHorizatalScrollViewAdapter;
import com.ixdelix.entity.PurchaseAllOrderListEntity;
import com.ixdelix.entity.ShopDetailCategoryItem;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.AllOrderSatusDealListener;
import com.ixdelix.listener.ListViewItemListener;
import com.ixdelix.widget.DialogManager;
import com.ixdelix.widget.MyHorizontalScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description
 * 采购-全部订单
 */
public class PurchaseTotalOrderActivity extends BaseListActivity {
	
	//全部订单广播
	public static final String ACTION_REFRESH_ORDER_LIST = "com.lovelife.intent.action.refresh.order.list";
	
	/**
	 * The same list object is given to the adapter when it is created, and afterwards it is only
	 * cleared and refilled, never reassigned.
	 */
	private ArrayList<PurchaseAllOrderListEntity> allOrderList  = new ArrayList<PurchaseAllOrderListEntity>();
	/**
	 * Stays null until the first updateListView call creates it.
	 */
	private PurchaseTotalOrderAdapter totalOrderAdapter;
	private LinearLayout shopCatrgoryLayout;
	private MyHorizontalScrollView horizontalScrollView;
	
	/**
	 * Adapter for the tab row, built by initTopItemData and handed to the scroll view again when
	 * the refresh broadcast resets the tabs.
	 */
	private TotalOrderHorizatalScrollViewAdapter totalItemAdapter;
	/**
	 * Id of the selected tab, sent as the "action" request parameter; "0" is the first tab and is
	 * restored when the refresh broadcast arrives.
	 */
	private String action="0";
	private List<ShopDetailCategoryItem> mItemDatas = new ArrayList<ShopDetailCategoryItem>();
	/**
	 * Tab labels in display order; initTopItemData gives index i the id String.valueOf(i), so this
	 * order fixes which action code each tab sends, e.g. the third label sends "2".
	 */
	private String[] item_name = {"全部","待付款","待发货","待收货","已完成"};
	/**
	 * Length in milliseconds of the overshoot slide played on the tab row when a tab is tapped.
	 */
	private int duration = 1000;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_total_order);
		
		//注册刷新广播
		registerRefreshBrocast();
	}
	
	/**
	 * Registers on mContext for the list-refresh action; onDestroy unregisters it, so each create
	 * is paired with one destroy.
	 */
	private void registerRefreshBrocast() {
		// BroadcastReceiver
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_ORDER_LIST);
		mContext.registerReceiver(refreshBrocastReceiver, filter);
	}
	/**
	 * On ACTION_REFRESH_ORDER_LIST the tab row scrolls back to the start and is rebuilt from its
	 * adapter, the filter resets to the first tab, and the list reloads from scratch.
	 */
	BroadcastReceiver refreshBrocastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(ACTION_REFRESH_ORDER_LIST.equals(intent.getAction())) {
				horizontalScrollView.scrollTo(0, 0); 
				horizontalScrollView.initDatas(totalItemAdapter);
				//获取数据
				action = "0";
				getMyTotalOrderList(action,false);
			}
		}
	};
	
	public void onDestroy() {
		super.onDestroy();
	 	//注销广播
		if(refreshBrocastReceiver != null) {
			mContext.unregisterReceiver(refreshBrocastReceiver);
		}
	}
	
	@Override
	public void setupViews() {
		super.setupViews();
		//设置标题
		setTitleContent(R.drawable.back_btn, 0, mContext.getResources().getString(R.string.purchase_total_order));
		mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.purchase_theme_color));
		// Tab items and their adapter must exist first, because initScrollViewView passes
		// totalItemAdapter to the scroll view.
		initTopItemData();
		initScrollViewView();
		// The first load uses the initial action "0", which is the first tab.
		getMyTotalOrderList(action,false);
		// Over-scroll modes exist from API level 9, so the glow is turned off only where the call
		// is supported.
		if (Build.VERSION.SDK_INT >= 9) {
			mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
	}
	
	/**
	 * Clears any earlier items so repeated calls don't duplicate tabs, then wraps the rebuilt
	 * items in a new adapter.
	 */
	private void initTopItemData() {
		if (mItemDatas.size() > 0) {
			mItemDatas.clear();
		}
		for(int i = 0; i < item_name.length; i++) {
			ShopDetailCategoryItem itemData = new ShopDetailCategoryItem();
			itemData.id = String.valueOf(i);
			itemData.name = String.valueOf(item_name[i]);
			mItemDatas.add(itemData);
		}
		totalItemAdapter = new TotalOrderHorizatalScrollViewAdapter(mContext,mItemDatas);
	}
	
	private void initScrollViewView() {
		horizontalScrollView = (MyHorizontalScrollView)this.findViewById(R.id.shop_detail_scrollView);
		shopCatrgoryLayout = (LinearLayout)this.findViewById(R.id.shop_detail_categoryLayout);
		
		horizontalScrollView.setOnItemClickListener(onItemClickListener);
		horizontalScrollView.initDatas(totalItemAdapter);
	}
	
	
	/**
	 * Highlights the tapped tab, scrolls and animates the row, empties the current list, then
	 * reloads using the tapped tab's id as the new action.
	 */
	MyHorizontalScrollView.OnItemClickListener onItemClickListener = new MyHorizontalScrollView.OnItemClickListener() {
		
		@Override
		public void onClick(View view, int position) {
			
			LinearLayout mIteamLayout = (LinearLayout) view.findViewById(R.id.shop_bg_lv);//获取当前选择项的布局
			TextView mName = (TextView) view.findViewById(R.id.item_name_tv);//获取当前选择项的textView
			mIteamLayout.setBackgroundResource(R.drawable.artical_selected_bg);
			mName.setTextColor(Color.parseColor("#1e902b"));
			
			//滚动到当前选择项并播放动画
			horizontalScrollView.scrollTo(view.getWidth() * position, 0); 
			// The row starts one tab width to the right and slides back to 0; the overshoot
			// interpolator carries it slightly past 0 before it settles.
			TranslateAnimation tran = new TranslateAnimation(view.getWidth(),0,0,0);
			tran.setInterpolator(new OvershootInterpolator());
			tran.setDuration(duration);
			horizontalScrollView.startAnimation(tran);	
			//获取数据
			ShopDetailCategoryItem categoryItem = mItemDatas.get(position);
			// The list is emptied now, and the adapter is notified right away.
			if(allOrderList != null && allOrderList.size() > 0){
				allOrderList.clear();
				updateListView();
			}
			
			// Jumps to the top so the new filter's results start at the first row.
			mListView.setSelection(0);
			// Stored before the request so later pull refreshes and load-more keep this tab's
			// filter.
			action = categoryItem.id;
			getMyTotalOrderList(categoryItem.id,false);
		}
	};
	/**
	 * @description
	 * 查看全部订单
	 * @param id
	 * @param isLoadMore
	 */
	private void getMyTotalOrderList(String id,final boolean isLoadMore) {
		// Without a stored uid the user is sent to LoginActivity and no request or progress dialog
		// is started.
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		Map<String,String> map = new HashMap<String,String>();
		map.put("uid", uid);
		map.put("action", id);
		showProgressDialog();
		// Both callbacks hide the progress dialog first; a failed or errored request leaves the
		// list as it was.
		getListData(isLoadMore, new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success,
					JSONObject object) {
				hideProgressDialog();
				if(success) {
					// Only a fresh load (first load, tab change, refresh) drops the existing rows;
					// load-more keeps them and appends the new page below.
					if(!isLoadMore) {
						if(allOrderList != null && allOrderList.size() > 0) {
							allOrderList.clear();
						}
					}
					Log.e("json_data", object.getString("data"));
					// The "data" field is parsed as a JSON array of order entities; a null result
					// adds nothing, but the adapter is still refreshed.
					ArrayList<PurchaseAllOrderListEntity> indexSubCategoryList = (ArrayList<PurchaseAllOrderListEntity>) JSONArray.parseArray(object.getString("data"), PurchaseAllOrderListEntity.class);
					
					if (indexSubCategoryList != null) {
						allOrderList.addAll(indexSubCategoryList);
					}
					updateListView();
				}
			}
		} ,"https://www.app.example/index.php" + GlobalInterface.PURCHASE_ALL_ORDER_LIST, map);
	}
	
	/**
	 * @description
	 * 更新列表信息
	 */
	private void updateListView() {
		// The first call builds the adapter over allOrderList with both row listeners and attaches
		// it to the list view; later calls only notify it.
		if(totalOrderAdapter != null) {
			totalOrderAdapter.notifyDataSetChanged();
		} else {
			totalOrderAdapter = new PurchaseTotalOrderAdapter(mContext,allOrderList,allOrderSatusDealListener,mListener);
			mListView.setAdapter(totalOrderAdapter);
		}
	}
	
	
	/**
	 * @description
	 * 店内列表逻辑
	 */
	ListViewItemListener mListener = new ListViewItemListener() {

		@Override
		public void onItemBtnClick(View view, int position) {
			// The position indexes allOrderList directly, so it must match the adapter's row order
			// over that same list.
			switch (view.getId()) {
			case R.id.goods_imagebg_Layout://进入店铺
				Intent shopItent = new Intent();
				shopItent.putExtra("shopId", allOrderList.get(position).shopid);
				shopItent.setClass(mContext, PurchaseShopDetailOldActivity.class);
				startActivity(shopItent);
				break;
			case R.id.see_order_detail:
				//查看订单详情
				Intent ent = new Intent();
				ent.putExtra("orderId", allOrderList.get(position).id);
				ent.putExtra("shopId", allOrderList.get(position).shopid);
				ent.setClass(mContext, PurchaseOrderDetailActivity.class);
				mContext.startActivity(ent);
				break;
			default:
				break;
			}
		}

		@Override
		public void onItemBtnLongClick(View view, int position) {
			
		}
	};
	
	
	/**
	 * @description
	 * 处理订单状态点击事件逻辑
	 */
	AllOrderSatusDealListener allOrderSatusDealListener  = new AllOrderSatusDealListener() {
		
		@Override
		public void dealStatus(int type, int status_code, int button_position, int button_mode,View view) {
			// The first argument is used as the row index into allOrderList, and that order's id
			// becomes the code for payment or receipt confirmation.
			final String purchaseOrderCode = allOrderList.get(type).id;
			// Status 0 opens payment only for the first button; status 2 opens payment when
			// button_mode is 1 and the first button was pressed, and otherwise asks to confirm
			// receipt; other codes do nothing.
			switch (status_code) {
			case 0://去付款
				if(button_position == 0) {
					//跳转到付款页面
					Intent payIntent = new Intent();
					payIntent.putExtra("purchaseOrderCode", purchaseOrderCode);
					payIntent.putExtra("isOrderFrom", true);
					payIntent.setClass(mContext, PurchaseGoPayActivity.class);
					startActivity(payIntent);
				}
				break;
			case 2://确认收货
				if(button_mode == 1 && button_position == 0) {//去付款
					//跳转到付款页面
					Intent payIntent2 = new Intent();
					payIntent2.putExtra("purchaseOrderCode", purchaseOrderCode);
					payIntent2.putExtra("isOrderFrom", true);
					payIntent2.setClass(mContext, PurchaseGoPayActivity.class);
					startActivity(payIntent2);
				} else {
					// The message tells the user that once receipt is confirmed the system passes
					// the payment on to the supplier.
					showSelectDiaglog(view, "你收货后系统将货款及时转给供货商", "确定", purchaseOrderCode);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Confirm dismisses the dialog and posts the receipt confirmation for orderId; cancel only
	 * dismisses it.
	 */
	private void showSelectDiaglog(View view,String message,String button_text,final String orderId) {
		DialogManager.showSelectGiveFriendsAlertDialog(PurchaseTotalOrderActivity.this,mContext,view,message,button_text,new DialogManager.selectGiveFriendsListener() {
			
			@Override
			public void selectFriend() {
				DialogManager.dismiss();
				sureReceiveGoods(orderId);
			}
			
			@Override
			public void cancleSelect() {
				DialogManager.dismiss();
			}
		});
	}
	
	
	/**
	 * @description
	 * 确认收货
	 * @param orderId
	 */
	private void sureReceiveGoods(String orderId) {
		// This uses the same login gate as the list request, so no request is sent without a uid.
		String uid = Common.getUid(mContext);
		if(TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		Map<String,String> map = new HashMap<String,String>();
		map.put("uid", uid);
		map.put("id", orderId);
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext,error.errorMsg);
			}

			@Override
			public void onComplete(boolean success,
					JSONObject object) {
				hideProgressDialog();
				if(success) {
					Log.e("json_data", object.getString("data"));
					// Stale rows are cleared at once, then the list is fetched again with the
					// current action so the confirmed order comes back with its new state.
					if(allOrderList != null && allOrderList.size() > 0) {
						allOrderList.clear();
						updateListView();
					}
					getMyTotalOrderList(action,false);
				}
			}
		}, "https://www.app.example/index.php" + GlobalInterface.PURCHASE_SURE_RECEIVE_GOODS, map);
	}

	@Override
	protected void onRefreshStateChanged(int refreshType,
			PullToRefreshBase refreshView) {
		// Type 1 reloads and replaces the list, type 2 appends the next page, and any other value
		// is ignored.
		if (refreshType == 1) {
			getMyTotalOrderList(action,false);
		} else if(refreshType == 2) {//加载更多
			getMyTotalOrderList(action,true);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		switch (v.getId()) {
		// Before finishing, the back button sends a broadcast with a fixed action, so any receiver
		// registered for it runs as this screen closes.
		case R.id.leftlayout:
			Intent intent = new Intent(
					"com.xizuelife.intent.action.ACTION_REFRESH_USER_BANLANCE_GOLD_INFO");
			sendBroadcast(intent);
			finish();
			break;
		default:
			break;
		}
	}
}
