/*
 * Shows the user's orders as a pull-to-refresh list, filtered by a row of seven status tabs, and
 * fetches each page from the server with the current tab's id sent as "action". Tab clicks, the
 * refresh broadcast, pull gestures and a confirmed receipt all lead into getMyTotalOrderList,
 * which fills the shared allOrderList and hands it to updateListView. Row buttons report back
 * through allOrderSatusDealListener, which picks a follow-up screen or the receipt dialog from the
 * order status. setupViews must build the tab data before it initialises the scroll view, and the
 * broadcast receiver lives from onCreate to onDestroy.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.LoginActivity;
import com.ixdelix.R;
import com.ixdelix.adapter.TotalOrderAdapter;
import com.ixdelix.adapter.TotalOrderHorizatalScrollViewAdapter;
import com.ixdelix.entity.AllOrderListEntity;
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
 * Order rows are clicked through onItemClick below; mListView, mContext and the request helpers
 * getListData and getData are not declared here and come from BaseListActivity.
 */
public class MyTotalOrderActivity extends BaseListActivity implements AdapterView.OnItemClickListener{

	/**
	 * Backing list for the order adapter; it is cleared and refilled in place and never
	 * reassigned, so the adapter built once in updateListView keeps seeing current data.
	 */
	private ArrayList<AllOrderListEntity> allOrderList = new ArrayList<AllOrderListEntity>();
	/**
	 * Id of the selected tab, sent as the "action" parameter; "0" is the first tab, and every
	 * refresh or load-more reuses this value.
	 */
	private String action = "0";
	private MyHorizontalScrollView horizontalScrollView;
	private TotalOrderHorizatalScrollViewAdapter totalItemAdapter;
	private List<ShopDetailCategoryItem> mItemDatas = new ArrayList<ShopDetailCategoryItem>();
	/**
	 * Tab labels; initTopItemData gives each one its array index as id, so the seventh tab sends
	 * action "6".
	 */
	private String[] item_name = {"全部", "待付款", "待发货", "待收货", "待评价", "换货", "退货/退款"};
	/**
	 * Length in milliseconds of the slide animation played when a tab is selected.
	 */
	private int duration = 1000;
	
	/**
	 * Any component that broadcasts this action sends the screen back to the first tab and reloads
	 * it.
	 */
	public static final String ACTION_REFRESH_ORDER_LIST = "com.lovelife.intent.action.refresh.order.list";
	BroadcastReceiver refreshBrocastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(ACTION_REFRESH_ORDER_LIST.equals(intent.getAction())) {
				// Returns the tab row to its start and rebuilds it from the same adapter before
				// switching back to action "0".
				horizontalScrollView.scrollTo(0, 0);  
				horizontalScrollView.initDatas(totalItemAdapter);
				action = "0";
				getMyTotalOrderList("0", false);
			}
		}
	}; 
	
    MyHorizontalScrollView.OnItemClickListener onItemClickListener = new MyHorizontalScrollView.OnItemClickListener()
    {
        @Override
        public void onClick(View view, int pos)
        {
            LinearLayout ll = (LinearLayout) view.findViewById(R.id.shop_bg_lv);
            TextView v = (TextView) view.findViewById(R.id.item_name_tv);
            
            ll.setBackgroundResource(R.drawable.artical_selected_bg);
            v.setTextColor(Color.parseColor("#1e902b"));
            
            // The offset is the position times this item's width: position 3 with 200px-wide items
            // scrolls to x = 600.
            horizontalScrollView.scrollTo(pos * view.getWidth(), 0);
            
            // Slides the whole row in from one item width to its place with an overshoot, keeping
            // the same vertical coordinate.
            TranslateAnimation animation = new TranslateAnimation(view.getWidth(), 0,
					horizontalScrollView.getY(), horizontalScrollView.getY());
			animation.setInterpolator(new OvershootInterpolator());
			animation.setDuration(duration);
			horizontalScrollView.startAnimation(animation);
            
            ShopDetailCategoryItem mData = mItemDatas.get(pos);
            
            // Empties the list at once so rows from the old tab are not shown while the new
            // request runs.
            if(allOrderList != null && allOrderList.size() > 0) {
            	allOrderList.clear();
            	updateListView();
            }
            
            action = mData.id;
            
            getMyTotalOrderList(mData.id, false);
            
        }
    }; 	
	
	ListViewItemListener mListener = new ListViewItemListener() {
		
		@Override
		public void onItemBtnLongClick(View ListViewItemView,
				int ListViewItemPosition) {
			
		}
		
		@Override
		public void onItemBtnClick(View ListViewItemView,
				int ListViewItemPosition) {
			
			switch (ListViewItemView.getId()) {
			
			default:
				break;
			}
		}
	};
	
	private TotalOrderAdapter totalOrderAdapter;
	
	AllOrderSatusDealListener allOrderSatusDealListener = new AllOrderSatusDealListener() {
		
		@Override
		public void dealStatus(int position, int orderStatus, int payStatus, int shipFee, View view) {
			// position indexes allOrderList directly, so the caller must pass an index into that
			// list.
			String orderCode = allOrderList.get(position).id;
			
			switch (orderStatus) {
			// Status 0 opens the payment choice only when payStatus is also 0; any other payStatus
			// does nothing.
			case 0:
				//待付款状态
				if(payStatus == 0) {
					Intent intent = new Intent();
					intent.putExtra("orderCode", orderCode);
					intent.setClass(mContext, PlaceOrderSuccessPayMethodActivity.class);
					startActivity(intent);
				}
				break; 
			// Statuses 7 and 3 both open the comment list for this order.
			case 7:
			case 3:
				//进入订单评价列表
				Intent intent = new Intent();
				intent.putExtra("orderCode", orderCode);
				intent.setClass(mContext, OrderCommentListActivity.class);
				mContext.startActivity(intent);
				
				break;
			// Status 2 asks for confirmation first; the server call happens only after the
			// dialog's confirm button.
			case 2:
				//确认收货
				showSelectDiaglog(view, "确认收货吗？", "确定", orderCode);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_total_order);
		
		// Paired with the unregister in onDestroy; both use mContext, so the same context must be
		// kept for the two calls.
		registerRefreshBrocast();
	}
	
	private void registerRefreshBrocast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_ORDER_LIST);
		mContext.registerReceiver(refreshBrocastReceiver, filter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(refreshBrocastReceiver != null) {
			mContext.unregisterReceiver(refreshBrocastReceiver);
		}
	}
	
	@Override
	public void setupViews() {
		super.setupViews();
		setTitleContent(R.drawable.back_btn, 0, mContext.getResources().getString(R.string.my_total_order));
		mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
		// Must run before initScrollViewView, which passes totalItemAdapter to the scroll view;
		// that adapter is created only in initTopItemData.
		initTopItemData();
		
		initScrollViewView();
		getMyTotalOrderList(action, false);
		
		// setOverScrollMode first exists at API level 9, so older devices skip the call.
		if (Build.VERSION.SDK_INT >= 9) {
			mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		
		mListView.setOnItemClickListener(this);
	}
	
	private void initTopItemData() {
		// Clears first so a second call does not duplicate the tabs.
		if(mItemDatas.size() > 0) {
			mItemDatas.clear();
		}
		
		for (int i = 0; i < item_name.length; i++) {
			ShopDetailCategoryItem item = new ShopDetailCategoryItem();
			item.id = String.valueOf(i);
    		item.name = String.valueOf(item_name[i]);
    		mItemDatas.add(item);
		}
		
		totalItemAdapter = new TotalOrderHorizatalScrollViewAdapter(mContext, mItemDatas);
	}
	
	private void initScrollViewView() {
		horizontalScrollView = (MyHorizontalScrollView) findViewById(R.id.shop_detail_scrollView);
		horizontalScrollView.setOnItemClickListener(onItemClickListener);
		horizontalScrollView.initDatas(totalItemAdapter);
		
	}
	
	/**
	 * Without a stored uid this opens the login screen and sends nothing. When isLoadMore is false
	 * the response replaces the list; when it is true the response is appended to what is already
	 * shown. The response's "data" field is parsed as an array of AllOrderListEntity.
	 */
	private void getMyTotalOrderList(String action, final boolean isLoadMore) {
		String uid = Common.getUid(mContext);
		checkIsLogin(uid);
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("action", action);

		showProgressDialog();

		getListData(isLoadMore, new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean isNext, JSONObject json) {

				hideProgressDialog();

				// When isNext is false the list stays as it was; only the progress dialog is
				// hidden.
				if (!isNext) {
					return;
				}
				
				if(!isLoadMore) {
					if(allOrderList != null && allOrderList.size() > 0) {
						allOrderList.clear();
					}
				}
				
				Log.e("json_data", json.getString("data"));
				ArrayList<AllOrderListEntity> myorderLists = (ArrayList<AllOrderListEntity>) JSONArray.parseArray(
						json.getString("data"), AllOrderListEntity.class);
				// A null parse result adds nothing, but the view is still refreshed.
				if (myorderLists != null) {
					allOrderList.addAll(myorderLists);
				}
				
				updateListView();
				
			}

		}, "https://www.shop.example/index.php" + GlobalInterface.ALL_ORDER_LIST, params);

	}
	
	/**
	 * 更新界面
	 */
	private void updateListView() {
		// The first call creates the adapter over allOrderList and attaches it; later calls only
		// notify it of changes.
		if(totalOrderAdapter != null) {
			totalOrderAdapter.notifyDataSetChanged();
		} else {
			totalOrderAdapter = new TotalOrderAdapter(mContext, allOrderList, allOrderSatusDealListener, mListener, 1);
			mListView.setAdapter(totalOrderAdapter);
		}
	}
	
	/**
	 * 显示确认收货框
	 */
	private void showSelectDiaglog(View view, String messageText, String sureText, final String orderId) {
		// The listener method names come from the shared dialog helper: selectFriend is the
		// confirm action here, and cancleSelect only closes the dialog.
		DialogManager.showSelectGiveFriendsAlertDialog(this, mContext, view, messageText, sureText, new DialogManager.selectGiveFriendsListener() {

			@Override
			public void selectFriend() {
				DialogManager.dismiss();
				sureReceiveGoods(orderId);
			}

			@Override
			public void cancleSelect() {
				DialogManager.dismiss();
			}});
	}
	
	/**
	 * 确认收货
	 */
	private void sureReceiveGoods(String orderId) {
		// Sends uid and the order id; on success the current tab is reloaded from the first page.
		String uid = Common.getUid(mContext);
		checkIsLogin(uid);
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("id", orderId);

		showProgressDialog();

		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean isNext, JSONObject json) {
				hideProgressDialog();

				if (!isNext) {
					return;
				}
				
				Log.e("json_data", json.getString("data"));
					
				if(allOrderList != null && allOrderList.size() > 0) {
					allOrderList.clear();
				}
				getMyTotalOrderList(action, false);
			}

		}, "https://www.shop.example/index.php" + GlobalInterface.SURE_RECEIVE_GOODS, params);
	}
	
	@Override
	protected void onRefreshStateChanged(int refreshState, PullToRefreshBase refreshView) {
		// State 1 reloads the current tab from the start and state 2 fetches the next page to
		// append; other states are ignored.
		if (refreshState == 1) {
			getMyTotalOrderList(action, false);
		} else if (refreshState == 2) {
			getMyTotalOrderList(action, true);
		}
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		
		hideKeyboard();
		
		switch (view.getId()) {
		case R.id.leftlayout:
			// Notifies other screens with this broadcast before closing.
			Intent intent = new Intent("com.xizuelife.intent.action.ACTION_REFRESH_USER_BANLANCE_GOLD_INFO");
			sendBroadcast(intent);
			
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Only launches the login screen; each caller must still check the uid and return itself.
	 */
	private void checkIsLogin(String uid) {
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions run one ahead of allOrderList indexes, so position 1 opens the first
		// order, while position 0 and any position past the end are ignored.
		int pos = position - 1;
		if(pos >= 0 && pos < allOrderList.size()) {
			// Orders with isQROrder == 1 do not open a detail screen.
			if(allOrderList.get(pos).isQROrder == 1) {
				return;
			}
			
			String orderCode = allOrderList.get(pos).id;
			
			Intent intent = new Intent();
    		// The detail screen receives the order id under "orderId" and a type of 1.
    		intent.putExtra("orderId", orderCode);
    		intent.setClass(mContext, MerchantOrderDetailActivity.class);
    		intent.putExtra("type", 1);
    		mContext.startActivity(intent);
		}
	}
}
