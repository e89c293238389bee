/*
 * Displays one shop's purchase page: a header with logo and banner, a horizontal strip of
 * top-level categories, a left column of sub-categories, a pull-to-refresh goods list and a bottom
 * bar with the cart summary and an order button. Loading is chained through mHandler: the shop
 * detail request posts message 90 to load categories, the category response loads goods and posts
 * 92 to load customer-service users, and that response posts 91 to load the cart summary.
 * horizontalSelectedPosition and verticalSelectedPosition pick the category pair that every goods
 * request uses. currentType (0, 1 or 2) selects the ordering mode. That mode is shared by the
 * bottom button, the goods adapter and the add-to-cart request, and the merge-order screen's
 * result and broadcasts can change it.
 */
package com.ixdelix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.ChatUserActivity;
import com.ixdelix.LoginActivity;
import com.ixdelix.R;
import com.ixdelix.adapter.PurchaseShopDetailHorizontalAdapter;
import com.ixdelix.adapter.PurchaseShopDetailLeftListAdapter;
import com.ixdelix.adapter.PurchaseShopDetailRightAdapter;
import com.ixdelix.entity.PuechaseShopDetailFareInfo;
import com.ixdelix.entity.PurchaseShopDetailCarCountEntity;
import com.ixdelix.entity.PurchaseShopDetailGoodsListEntity;
import com.ixdelix.entity.PurchaseShopDetailPromotionInfo;
import com.ixdelix.entity.PurchaseShopDetailSencondEntity;
import com.ixdelix.entity.PurchaseShopDetaillEntity;
import com.ixdelix.entity.PurchaseShopHorizontalCategoryItem;
import com.ixdelix.entity.Shop;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.GoodNumChangedListener;
import com.ixdelix.listener.ListViewItemListener;
import com.ixdelix.listener.PurchaseAddShopCarListener;
import com.ixdelix.widget.DialogManager;
import com.ixdelix.widget.ListViewForScrollView;
import com.ixdelix.widget.MyHorizontalScrollView;
import com.ixdelix.widget.RoundImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;
import com.cynora.framework.XZImageLoader;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.util.ToolUtil;
import com.cynora.framework.view.XZToast;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseShopDetailActivity extends BaseListActivity {
	/**
	 * Broadcast actions this screen listens for; it registers all five in onCreate.
	 */
	public static final String ACTION_REFRESH_SHOP_CAR_COUNT = "com.lovelife.intent.action.ACTION_REFRESH_SHOP_CAR_COUNT";
	public static final String ACTION_REFRESH_SHOP_GOODS_LIST = "com.lovelife.intent.action.ACTION_REFRESH_SHOP_GOODS_LIST";
	public static final String ACTION_REFRESH_MERGE_CAR = "com.lovelife.intent.action.ACTION_REFRESH_MERGE_CAR";
	public static final String ACTION_REFRESH_GOODS_CAR_COUNT = "com.lovelife.intent.action.ACTION_REFRESH_GOODS_CAR_COUNT";
	public static final String ACTION_REFRESH_DELETE_GOODS = "com.lovelife.intent.action.ACTION_REFRESH_DELETE_GOODS";
	private MyHorizontalScrollView horizontalScrollView;
	private ListViewForScrollView leftListView;
	private TextView shopMergeNumTv;
	private TextView shopCallNumTv;
	private TextView chatTv;
	private LinearLayout shopMainLayout;
	private ScrollView leftScrollView;
	private TextView bottomRightTv;
	private ImageView shopLoadImageView;
	private RoundImageView mShopLogo;
	private TextView mShopName;
	private TextView purchaseGoodsPriceTv;
	/**
	 * Top-level categories from the server; each item also carries its own sub-category list,
	 * which verticalCategoryList copies.
	 */
	private List<PurchaseShopHorizontalCategoryItem> horizontalCatrgoryLists = new ArrayList<PurchaseShopHorizontalCategoryItem>();
	/**
	 * Sub-categories of the selected top-level category. It is cleared and refilled in place so
	 * the left adapter keeps the same list reference across notifyDataSetChanged.
	 */
	private ArrayList<PurchaseShopDetailSencondEntity> verticalCategoryList = new ArrayList<PurchaseShopDetailSencondEntity>();
	/**
	 * Goods shown in the right list. It is the same list object the goods adapter was built with,
	 * so its changes show after notifyDataSetChanged.
	 */
	private ArrayList<PurchaseShopDetailGoodsListEntity> goodsList = new ArrayList<PurchaseShopDetailGoodsListEntity>();
	/**
	 * Customer-service users. Only the first entry is used, to open a chat.
	 */
	private List<User> serverList = new ArrayList<User>();
	/**
	 * Indexes into horizontalCatrgoryLists and verticalCategoryList used by refresh, load-more and
	 * broadcast refreshes. Clicking a new top category resets the vertical index to 0.
	 */
	private int horizontalSelectedPosition, verticalSelectedPosition;
	private String shopId;
	private TextView shopActivityDesTv;
	private PurchaseShopDetailRightAdapter goodsListAdapter;
	private PurchaseShopDetailLeftListAdapter leftAdapter;
	private PurchaseShopDetailHorizontalAdapter horizontalScrollViewAdapter;
	private PurchaseShopDetaillEntity mShopDetail;
	private XZImageLoader mImageLoader;
	/**
	 * Ordering mode: 0 is plain cart ordering, 1 starts a merged order and 2 joins one (pindanid
	 * then holds its id). It is set from the shop detail type, from the merge screen's result and
	 * by the merge-car broadcast.
	 */
	private int currentType = 0;
	private View verticalLine;
	/**
	 * Length in milliseconds of the slide animation played when a sub-category is clicked.
	 */
	private int duration = 1000;
	private Dialog dlg;
	/**
	 * Id of the merged order being joined. It is passed to the merge screens and reset to "" when
	 * returning to mode 1.
	 */
	private String pindanid;
	public double pindanGoodsPrice = 0;
	private double totalPrice;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_shop_detail);
		// The receiver is registered here, before any data loads, so refresh broadcasts sent from
		// other screens reach this one.
		registerRefreshBrocast();
	}
	
	private void registerRefreshBrocast(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_SHOP_CAR_COUNT);
		filter.addAction(ACTION_REFRESH_SHOP_GOODS_LIST);
		filter.addAction(ACTION_REFRESH_GOODS_CAR_COUNT);
		filter.addAction(ACTION_REFRESH_DELETE_GOODS);
		filter.addAction(ACTION_REFRESH_MERGE_CAR);
		mContext.registerReceiver(refreshBrocastReceiver, filter);
	}
	/**
	 * Maps each refresh action to a reload. The cart-count action reloads the bottom summary
	 * through message 91. The goods-list action rebuilds the sub-category list for the current
	 * selection and then reloads the goods.
	 */
	BroadcastReceiver refreshBrocastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(ACTION_REFRESH_SHOP_CAR_COUNT.equals(action)){
				Common.sendMsg(mHandler, 91, null);
			}else if(ACTION_REFRESH_SHOP_GOODS_LIST.equals(action)){
				// Passing isAdapterRefresh true only notifies the existing left adapter, so this
				// branch relies on the category load having already created leftAdapter.
				updateVerticalCategoryListView(horizontalSelectedPosition, verticalSelectedPosition, false, true);
			}else if(ACTION_REFRESH_GOODS_CAR_COUNT.equals(action)){
				String goodsId = intent.getStringExtra("goodsid");
				String count = intent.getStringExtra("count");
				boolean isCheck = intent.getBooleanExtra("isCheck", false);
				
			}else if(ACTION_REFRESH_DELETE_GOODS.equals(action)){
				ArrayList<String> delectIdList = (ArrayList<String>) intent.getSerializableExtra("delectIdList");
				if(delectIdList!=null&&delectIdList.size()>0){
					for (int i = 0; i < delectIdList.size(); i++) {
					}
				}
			}else if(ACTION_REFRESH_MERGE_CAR.equals(action)){
				// Returns to start-merge mode and forgets the joined order. This only happens when
				// the screen is already in a merge mode; plain mode 0 is left untouched.
				if(currentType==1||currentType==2){
					currentType = 1;
					pindanid = "";
				}
			}
		}
		
	};
	/**
	 * Handles taps on the horizontal category strip. It highlights the tapped item, records it as
	 * the selection, and reloads the sub-categories and goods starting from sub-category 0.
	 */
	MyHorizontalScrollView.OnItemClickListener onItemClickListener = new MyHorizontalScrollView.OnItemClickListener() {
		@Override
		public void onClick(View view, int pos) {
			horizontalSelectedPosition = pos;
			verticalSelectedPosition = 0;
			LinearLayout shopBgLayout = ((LinearLayout) view.findViewById(R.id.shop_bg_lv));
			TextView textView = (TextView) view.findViewById(R.id.item_name_tv);
			shopBgLayout.setBackgroundResource(R.drawable.artical_selected_bg);
			textView.setTextColor(Color.parseColor("#1e902b"));
			// The scroll offset assumes all items share the tapped view's width. For example,
			// tapping position 3 with items 120px wide scrolls to x = 360.
			horizontalScrollView.scrollTo(view.getWidth() * pos, 0);
			
			// needToGoods false here, so the goods request shows its own progress dialog.
			updateVerticalCategoryListView(pos,0,false, false);
		}
	};

	@Override
	public void setupViews() {
		super.setupViews();
		mImageLoader = new XZImageLoader(mContext);
		// The shop id comes from the launching intent. Without it the views are still initialised,
		// but nothing is requested.
		shopId = getIntent().getStringExtra("shopId");
		initTitle();
		// Views must be looked up before the first request, because every response callback writes
		// into them.
		initMainView();
		if(TextUtils.isEmpty(shopId)){
			return;
		}
		getShopDetailData(true);

	}

	/**
	 * Requests the shop detail and fills the header. When isInit is true the progress dialog is
	 * left open and message 90 continues the load chain, and the goods response closes the dialog
	 * later. Otherwise the dialog is closed here.
	 */
	private void getShopDetailData(final boolean isInit) {
		String uid = Common.getUid(mContext);
		// Each request method first requires a logged-in user id and opens the login screen
		// instead when there is none.
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("id", shopId);
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}
			
			@Override
			public void onComplete(boolean success, JSONObject json) {
				if(!success)
					return;
				String result = json.getString("data");
				Log.i(TAG, result);
				PurchaseShopDetaillEntity mEntity = JSONObject.parseObject(
						json.getString("data"),
						PurchaseShopDetaillEntity.class);
				// The parsed entity may be null. The main layout is then hidden and
				// initShopDetailView does nothing.
				mShopDetail = mEntity;
				if (mShopDetail != null) {
					shopMainLayout.setVisibility(View.VISIBLE);
				} else {
					shopMainLayout.setVisibility(View.GONE);
				}
				initShopDetailView(mShopDetail);
				if(isInit){
					Common.sendMsg(mHandler, 90, null);
				}else{
					hideProgressDialog();
				}
			}
		}, "https://www.shop.example/index.php"+ GlobalInterface.PURCHASE_SHOP_DETAIL, params);
	}

	private void initMainView() {
		shopMergeNumTv = (TextView) findViewById(R.id.shop_merger_numTv);
		shopMergeNumTv.setOnClickListener(this);
		shopCallNumTv = (TextView) findViewById(R.id.call_tv);
		shopMainLayout = (LinearLayout) findViewById(R.id.purchase_shop_detail_main_layout);
		shopLoadImageView = (ImageView) findViewById(R.id.shop_image);
		horizontalScrollView = (MyHorizontalScrollView) findViewById(R.id.shop_detail_scrollView);
		verticalLine = findViewById(R.id.vertical_line);
		leftScrollView = (ScrollView) findViewById(R.id.left_scrollView);
		leftListView = (ListViewForScrollView) findViewById(R.id.purchase_shop_detail_left_menu);
		leftListView.setCacheColorHint(0);
		leftListView.setDivider(null);
		chatTv = (TextView) findViewById(R.id.chat_tv);
		purchaseGoodsPriceTv = (TextView) findViewById(R.id.purchase_shop_detail_priceTv);
		bottomRightTv = (TextView) findViewById(R.id.bottom_right_tv);
		
		shopCallNumTv.setOnClickListener(this);
		chatTv.setOnClickListener(this);
		bottomRightTv.setOnClickListener(this);
		findViewById(R.id.purchase_shop_car_layout).setOnClickListener(this);
		horizontalScrollView.setOnItemClickListener(onItemClickListener);
	}

	private void initTitle() {
		findViewById(R.id.left_layout).setOnClickListener(this);
		findViewById(R.id.add_btn).setOnClickListener(this);
		mShopLogo = (RoundImageView) findViewById(R.id.purchase_shop_logo);
		mShopName = (TextView) findViewById(R.id.purchase_shop_name);
		shopActivityDesTv = (TextView) findViewById(R.id.shop_activity_des_tv);
		findViewById(R.id.shop_detail_top_layout).setOnClickListener(this);
	}

	/**
	 * Copies header fields from the detail into the views and sets the ordering mode. Types other
	 * than 0 and 1 keep the current mode. Empty logo or banner URLs fall back to bundled
	 * drawables.
	 */
	private void initShopDetailView(PurchaseShopDetaillEntity mShopDetail) {
		if (mShopDetail != null) {
			if (mShopDetail.type == 0) {
				currentType = 0;
			} else if (mShopDetail.type == 1) {//拼单
				currentType = 1;
			}
			setOkBtn(currentType);
			if (!TextUtils.isEmpty(mShopDetail.logo)) {
				mImageLoader.loadImage(mContext, mShopLogo, mShopDetail.logo);
			} else {
				mShopLogo.setImageResource(R.drawable.login_icon);
			}
			mShopName.setText(mShopDetail.name);
			if (!TextUtils.isEmpty(mShopDetail.logoadlarge)) {
				mImageLoader.loadImage(mContext, shopLoadImageView,
						mShopDetail.logoadlarge);
			} else {
				shopLoadImageView.setBackgroundResource(R.drawable.shop_bg);
			}
			if(!TextUtils.isEmpty(mShopDetail.typetext)){
				shopActivityDesTv.setText(mShopDetail.typetext);
			}
		}
	}

	/**
	 * Sets the bottom button label for the mode and shows the merge-count text when the detail
	 * provides one. Modes 1 and 2 read mShopDetail, so the detail must already be loaded. Other
	 * values change nothing.
	 */
	private void setOkBtn(int type) {
		if (type == 0) {
			shopMergeNumTv.setVisibility(View.GONE);
			bottomRightTv.setText(R.string.purchase_shop_detail_selement);
		} else if (type == 1) {
			if(!TextUtils.isEmpty(mShopDetail.pindantext)){
				shopMergeNumTv.setVisibility(View.VISIBLE);
				shopMergeNumTv.setText(mShopDetail.pindantext);
			}else{
				shopMergeNumTv.setVisibility(View.GONE);
			}
			bottomRightTv.setText(R.string.purchase_start_merge);
		} else if (type == 2) {
			if(!TextUtils.isEmpty(mShopDetail.pindantext)){
				shopMergeNumTv.setVisibility(View.VISIBLE);
				shopMergeNumTv.setText(mShopDetail.pindantext);
			}else{
				shopMergeNumTv.setVisibility(View.GONE);
			}
			bottomRightTv.setText(R.string.purchase_join_merge);
		}
	}

	/**
	 * Loads the top-level categories, each with its sub-categories, and replaces
	 * horizontalCatrgoryLists in place. It then rebuilds the strip, selects category 0 /
	 * sub-category 0 and posts message 92 to load the service users.
	 */
	private void getShopCategoryDataList() {
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("id", shopId);
		getData(new CallBack<JSONObject>() {
			
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}
			
			@Override
			public void onComplete(boolean success, JSONObject json) {
				if(!success)
					return;
				String result = json.getString("data");
				Log.i(TAG, result);
				List<PurchaseShopHorizontalCategoryItem> lists = JSONArray.parseArray(
						json.getString("data"),
						PurchaseShopHorizontalCategoryItem.class);
				if(horizontalCatrgoryLists!=null&&horizontalCatrgoryLists.size()>0){
					horizontalCatrgoryLists.clear();
				}
				if (lists != null) {
					horizontalCatrgoryLists.addAll(lists);
				}
				updateHorizontalScrollView();
				// needToGoods true keeps the goods request from opening a second dialog, since the
				// one opened by getShopDetailData is still showing. isAdapterRefresh false builds
				// a new left adapter.
				updateVerticalCategoryListView(0, 0, true, false);
				Common.sendMsg(mHandler, 92, null);
			}
		}, "https://www.shop.example/index.php"
				+ GlobalInterface.PURCHASE_SHOP_CATEGORY_LIST, params);
	}

	/**
	 * Builds a new strip adapter over the category list every time the categories are reloaded.
	 */
	private void updateHorizontalScrollView() {
		horizontalScrollViewAdapter = new PurchaseShopDetailHorizontalAdapter(
				mContext, horizontalCatrgoryLists);
		horizontalScrollView.initDatas(horizontalScrollViewAdapter);
	}

	/**
	 * Runs the chained loads in order: 90 loads categories, 92 loads service users and 91 loads
	 * the cart summary. Message 91 is also posted by the refresh broadcast and after an item is
	 * added to the cart.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 90:
				getShopCategoryDataList();
				break;
			case 91:
				getBottomShopCartData();
				break;
			case 92:
				getShopServerList();
				break;
			}
		}
		
	};
	/**
	 * Refills verticalCategoryList from the chosen top category, then either rebuilds the left
	 * adapter or notifies it. The left column and divider are hidden when there are no
	 * sub-categories. Goods are then requested for the selected pair.
	 */
	private void updateVerticalCategoryListView(int horizontalSelectedPosition, int verticalPosition,boolean needToGoods, boolean isAdapterRefresh) {
		if (verticalCategoryList != null && verticalCategoryList.size() > 0) {
			verticalCategoryList.clear();
		}
		// Guarded by size only, so horizontalSelectedPosition must be a valid index when the list
		// is non-empty.
		if(horizontalCatrgoryLists.size()>0&&horizontalCatrgoryLists.get(horizontalSelectedPosition).getList()!=null){
			verticalCategoryList.addAll(horizontalCatrgoryLists.get(horizontalSelectedPosition).getList());
		}
		
		if(!isAdapterRefresh){
			leftAdapter = new PurchaseShopDetailLeftListAdapter(PurchaseShopDetailActivity.this,verticalCategoryList, 0,mVerticalItemListener);
			leftListView.setAdapter(leftAdapter);
		}else{
			leftAdapter.notifyDataSetChanged();
		}
		
		if(verticalCategoryList.size()<=0){
			leftScrollView.setVisibility(View.GONE);
			verticalLine.setVisibility(View.GONE);
		}else{
			leftScrollView.setVisibility(View.VISIBLE);
			verticalLine.setVisibility(View.VISIBLE);
		}
		if(horizontalCatrgoryLists.size()>0){
			if(verticalCategoryList.size()>0){
				// The goods request is skipped when either id is empty. In that case the list
				// keeps its previous goods.
				if(!TextUtils.isEmpty(horizontalCatrgoryLists.get(horizontalSelectedPosition).id)&&!TextUtils.isEmpty(verticalCategoryList.get(verticalPosition).id)){
					getGoodsListByCategoryId(horizontalCatrgoryLists.get(horizontalSelectedPosition).id, verticalCategoryList.get(verticalPosition).id,false, needToGoods,true);
				}
			}else{
				// A top category with no sub-categories is queried with an empty sub-category id.
				getGoodsListByCategoryId(horizontalCatrgoryLists.get(horizontalSelectedPosition).id,"",false, needToGoods,true);
			}
		}else{
			// With no categories at all there is no goods request to close the dialog, so it is
			// closed here, and the goods list is emptied and given a fresh adapter.
			hideProgressDialog();
			if(goodsList!=null&&goodsList.size()>0){
				goodsList.clear();
			}
			updataGoodsListView(true);
		}
	}

	/**
	 * Handles taps on a goods row's promotion mark by showing a dialog with the promotion's terms.
	 */
	ListViewItemListener mListViewItemListener = new ListViewItemListener() {

		@Override
		public void onItemBtnClick(View view, int position) {
			switch (view.getId()) {
			case R.id.promotion_mark:
				PurchaseShopDetailPromotionInfo promotion = goodsList.get(position).promotion;
				if(promotion!=null){
					// The server times are in seconds, so they are multiplied by 1000 to get
					// milliseconds for the comparison and formatting.
					long startTime = promotion.startime*1000L;
					long endtime = promotion.endtime;
					String endtimeStr = FeatureFunction.getYearTime(promotion.endtime*1000L);
					String startTime1 = FeatureFunction.getYearTime(promotion.startime*1000L);
					// Once the promotion has started, it shows the end time with the flag true, or
					// the start time with false when endtime is 0. A promotion that has not
					// started always shows its start time with false.
					if(FeatureFunction.getBirthdayTimeStamp(FeatureFunction.getCurrentYearTimeString())>=startTime){
						if(promotion.endtime==0){
							DialogManager.showPurchaseDetailAlertDialog(PurchaseShopDetailActivity.this, mContext,
									view, "促销说明",promotion.buy_num,String.valueOf(promotion.discount),promotion.sales_intro,String.valueOf(promotion.impos_num),promotion.beleft_num,startTime1, false, promotion.type);
						}else{
							DialogManager.showPurchaseDetailAlertDialog(PurchaseShopDetailActivity.this, mContext,
									view, "促销说明",promotion.buy_num,String.valueOf(promotion.discount),promotion.sales_intro,String.valueOf(promotion.impos_num),promotion.beleft_num,endtimeStr, true, promotion.type);
						}
					}else {
						DialogManager.showPurchaseDetailAlertDialog(PurchaseShopDetailActivity.this, mContext,
								view, "促销说明",promotion.buy_num,String.valueOf(promotion.discount),promotion.sales_intro,String.valueOf(promotion.impos_num),promotion.beleft_num,startTime1, false, promotion.type);
					}
				}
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
	 * Handles taps on a sub-category. It scrolls the left column so the row is near the top, plays
	 * an overshoot slide of one row height, then loads that pair's goods with a progress dialog
	 * and a fresh goods adapter.
	 */
	ListViewItemListener mVerticalItemListener = new ListViewItemListener() {
		
		@Override
		public void onItemBtnClick(View view, int position) {
			verticalSelectedPosition = position;
			// Assumes equal row heights. For example, row 4 with 80px rows scrolls to y = 320.
			leftScrollView.smoothScrollTo(0, view.getHeight()*position);
			TranslateAnimation animation = new TranslateAnimation(leftScrollView.getX(), leftScrollView.getX(), 
		            view.getHeight(), 0);
			animation.setInterpolator(new OvershootInterpolator());
			animation.setDuration(duration);
			leftScrollView.startAnimation(animation);
			getGoodsListByCategoryId(horizontalCatrgoryLists.get(horizontalSelectedPosition).id, verticalCategoryList.get(verticalSelectedPosition).id,false, false,true);
		}
		
		@Override
		public void onItemBtnLongClick(View view, int position) {
			
		}
	};
	/**
	 * Guards the add-to-cart button: goods with a stock count of 0 or less only show a toast and
	 * are not sent.
	 */
	PurchaseAddShopCarListener purchaseAddShopCarListener = new PurchaseAddShopCarListener() {
		
		@Override
		public void onAddCartBtnClick(View view, String count, int position) {
			switch (view.getId()) {
			case R.id.add_shop_car_btn:
				if(goodsList.get(position).count<=0){
					new XZToast(mContext, getResources().getString(R.string.stocks_less));
					return;
				}
				addGoodsToCar(count,position, currentType);
				
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Fetches the item count and total price of this shop's cart and writes them into the bottom
	 * bar. Errors are ignored, so the bar keeps its previous text.
	 */
	private void getBottomShopCartData() {
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("id", shopId);
		getData(new CallBack<JSONObject>() {
			
			@Override
			public void onError(VolleyError error) {
				
			}
			
			@Override
			public void onComplete(boolean success, JSONObject json) {
				if(!success)
					return;
				PurchaseShopDetailCarCountEntity entity = JSONObject.parseObject(
						json.getString("data"),
						PurchaseShopDetailCarCountEntity.class);
				initBottomData(entity);
			}
		}, "https://www.shop.example/index.php"
				+ GlobalInterface.PURCHASE_GET_CURRENT_SHOP_CART_DETAIL, params);
	}
	
	/**
	 * Loads the service users and appends them to serverList, then posts message 91 so the cart
	 * summary loads next.
	 */
	private void getShopServerList(){
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("id", shopId);
		getData(new CallBack<JSONObject>() {
			
			@Override
			public void onError(VolleyError error) {
				
			}
			
			@Override
			public void onComplete(boolean success, JSONObject json) {
				if(!success)
					return;
				List<User> lists = JSONArray.parseArray(
						json.getString("data"),
						User.class);
				if(lists!=null){
					serverList.addAll(lists);
				}
				Common.sendMsg(mHandler, 91, null);
			}
		}, "https://www.shop.example/index.php"
				+ GlobalInterface.PURCHASE_GET_SHOP_SERVER_LIST, params);
	}
	
	/**
	 * Shows the count and total, each followed by its unit string. A null entity leaves the bar
	 * unchanged.
	 */
	private void initBottomData(PurchaseShopDetailCarCountEntity entity) {
		if(entity!=null){
			purchaseGoodsPriceTv.setText(entity.number+getResources().getString(R.string.purchase_car_count)+entity.totalprice+getResources().getString(R.string.purchase_car_count_yuan));
		}
	}
	/**
	 * Loads goods for a parent/sub-category pair. A plain load replaces goodsList, and isLoadMore
	 * keeps the current goods and appends the new page. isSwitchTag chooses between a fresh
	 * adapter and extending the current one. needToGoods true suppresses the progress dialog, but
	 * the response always hides it.
	 */
	private void getGoodsListByCategoryId(final String parentCateId,final String cateId, final boolean isLoadMore,boolean needToGoods, final boolean isSwitchTag) {
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("id", shopId);
		params.put("pshopcateid", parentCateId);
		params.put("shopcateid", cateId);
		if(!needToGoods){
			showProgressDialog();
		}
		getListData(isLoadMore,new CallBack<JSONObject>() {
			
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}
			
			@Override
			public void onComplete(boolean success, JSONObject json) {
				hideProgressDialog();
				if(!success)
					return;
				String result = json.getString("data");
				Log.i(TAG, result);
				List<PurchaseShopDetailGoodsListEntity> entitys = JSONArray.parseArray(
						json.getString("data"),
						PurchaseShopDetailGoodsListEntity.class);
				
				// Cleared only when not loading more. A load-more page is appended after the
				// existing rows.
				if(!isLoadMore&&goodsList!=null&&goodsList.size()>0){
					goodsList.clear();
				}
				if (entitys != null) {
					goodsList.addAll(entitys);
				}
				updataGoodsListView(isSwitchTag);
			}
		}, "https://www.shop.example/index.php"
				+ GlobalInterface.PURCHASE_SHOP_GOODS_LIST, params);
	}

	/**
	 * Either builds a new goods adapter, or extends the existing adapter's per-row state to cover
	 * newly appended goods before notifying. For example, with 10 rows of state and 20 goods, it
	 * adds empty maps and circleMap entries 10 to 19 set to 0.
	 */
	private void updataGoodsListView(boolean isAdapterRefresh) {
		if(isAdapterRefresh){
			// The adapter receives currentType, so a mode change only affects rows after the
			// adapter is rebuilt.
			goodsListAdapter = new PurchaseShopDetailRightAdapter(mContext, goodsList, purchaseAddShopCarListener,goodsNumChangedListener,mListViewItemListener,currentType);
			mListView.setAdapter(goodsListAdapter);
		}else{
			if(goodsListAdapter==null){
				goodsListAdapter = new PurchaseShopDetailRightAdapter(mContext, goodsList, purchaseAddShopCarListener,goodsNumChangedListener,mListViewItemListener,currentType);
				mListView.setAdapter(goodsListAdapter);
			}else{
				List<Map<String, String>> data = goodsListAdapter.getmData();
				Map<Integer, Integer> circleMap = goodsListAdapter.getCircleMap();
				if (goodsList.size() > data.size()) {
					for (int i = data.size(); i < goodsList.size(); i++) {
						Map<String, String> map = new HashMap<String, String>();
						data.add(map);
						circleMap.put(i, 0);
					}
					goodsListAdapter.setmNewData(data);
					goodsListAdapter.setCircleMap(circleMap);
				}
				goodsListAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Opens the quantity dialog when an editable quantity field is tapped. The confirmed value is
	 * stored in the adapter under childPosition, and the list is redrawn without rebuilding the
	 * adapter.
	 */
	GoodNumChangedListener goodsNumChangedListener = new GoodNumChangedListener() {
		@Override
		public void onNumberChanged(View view, final String number,
				final int position, final int childPosition, boolean isNumberEditable) {
			if (view.getId() == R.id.goods_numEdt) {
				if (isNumberEditable) {
					DialogManager.showAddOrDiscreaseNumAlertDialog(
							(Activity) mContext, mContext, view, number,
							position,
							new DialogManager.changeNumberListener() {

								@Override
								public void numberChanged(String newNumber) {

									hideKeyboard();
									DialogManager.dismiss();
									goodsListAdapter.setmData(childPosition,
											newNumber);
									updataGoodsListView(false);
								}

								@Override
								public void cancleDialog() {
									hideKeyboard();
									DialogManager.dismiss();
								}
							});

				}
			}
		}

		@Override
		public void onGroupChildNumChanged(View view, String number,
				int groupPosition, int childPosition, int parentPosition,
				boolean isNumGroupEditable) {
			
		}
	};
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		switch (v.getId()) {
		case R.id.left_layout:
			finish();
			break;
		case R.id.shop_detail_top_layout:
			// Copies only the address, contact, description and coordinates into a Shop for the
			// introduction screen.
			Shop shop = new Shop();
			shop.address = mShopDetail.address;
			shop.contact = mShopDetail.contact;
			shop.description = mShopDetail.description;
			shop.lat = mShopDetail.lat;
			shop.lng = mShopDetail.lng;
			Intent intent1 = new Intent();
			intent1.putExtra("title", "企业简介");
			intent1.putExtra("shop", shop);
			intent1.putExtra("isPurchase", true);
			intent1.setClass(mContext, ShopIntroduceActivity.class);
			startActivity(intent1);
			break;
		case R.id.call_tv:
			callNumber(mShopDetail.contact);
			
			break;
		case R.id.chat_tv:
			// Chat opens only when at least one service user has loaded; otherwise a toast is
			// shown.
			if(serverList.size()>0){
				chatWithServer();
			}else{
				new XZToast(mContext, "目前排队的人较多，请稍后");
			}
			break;
		case R.id.shop_merger_numTv:
			Intent intent = new Intent();
			intent.putExtra("shopId", shopId);
			intent.putExtra("pindanid", pindanid);
			PuechaseShopDetailFareInfo fare = mShopDetail.fare;
			if(fare!=null){
				intent.putExtra("fareInfo", fare);
			}
			intent.setClass(mContext, PurchaseJionMergeActivity.class);
			// Request code 93 is matched in onActivityResult, where the merge screen's answer sets
			// the mode.
			startActivityForResult(intent, 93);
			break;
		case R.id.bottom_right_tv:
			// Mode 0 opens the plain cart. Merge modes first check the shop's per-order minimum.
			// For example, with perdan 50 and totalPrice 30 a toast is shown and nothing opens.
			if(currentType==0){
				Intent i = new Intent();
				i.setClass(mContext, PurchaseShopCarActivity.class);
				startActivity(i);
			}else{
				PuechaseShopDetailFareInfo info = mShopDetail.fare;
				if(info!=null){
					if(totalPrice<info.perdan){
						new XZToast(mContext, "本店每单"+info.perdan+"元起订，请继续添加商品");
						return;
					}
				}
				Intent i = new Intent();
				i.putExtra("shopId", shopId);
				i.putExtra("currentType", currentType);
				i.putExtra("pindanid", pindanid);
				i.setClass(mContext, PurchasePindanCarActivity.class);
				startActivity(i);
			}
			
			
			break;
		case R.id.add_btn:
			showMoreDialog();
			break;
		}
	}
	
	/**
	 * Opens a chat with the first service user. It reuses the chat manager's session for that uid
	 * with chat type 100, or builds a new one from the user's name, avatar, uid and follow flag.
	 * An empty uid or "0" gives a toast instead.
	 */
	private void chatWithServer(){
		if(TextUtils.isEmpty(Common.getUid(mContext))){
			Intent intent;
			intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		User currentUser = serverList.get(0);
		if (!TextUtils.isEmpty(currentUser.uid) && !currentUser.uid.equals("0") && currentUser != null) {
			Intent intent = new Intent();
			intent.setClass(mContext, ChatUserActivity.class);
			TCSession session = TCChatManager.getInstance().getSessionByID(currentUser.uid, 100);
			 if (session == null) {
				session = new TCSession();
				session.setChatType(100);
				session.setSessionName(currentUser.name);
				session.setSessionHead(currentUser.head);
				session.setFromId(currentUser.uid);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("isfollow", String.valueOf(currentUser.isfollow));
				session.setExtendMap(map);
			}
			intent.putExtra("session", session);
			startActivity(intent);
		}else{
			new XZToast(mContext, "用户不存在");
		}
	}
	
	/**
	 * Dials only when the contact passes the mobile-number check; other values are ignored
	 * silently.
	 */
	private void callNumber(String phone){
		if(FeatureFunction.isMobileNum(phone)){
			ToolUtil.callPhone(mContext, phone);
		}
	}
	
	/**
	 * Adds a quantity of one goods item to the cart, attaching the promotion id when the item has
	 * one. On success it posts message 91 to refresh the bottom bar. In mode 0 it also broadcasts
	 * the shop-cart-number refresh action.
	 */
	private void addGoodsToCar(String count, int position, final int currentType){
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		PurchaseShopDetailPromotionInfo promotion = goodsList.get(position).promotion;
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("id", goodsList.get(position).id);
		params.put("count", count);
		if(promotion!=null&&!TextUtils.isEmpty(promotion.id))
		params.put("promid", promotion.id);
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
				if(!success)
					return;
				Common.sendMsg(mHandler, 91, null);
				if(currentType==0){
					Intent intent = new Intent("com.lovelife.intent.action.ACTION_REFRESH_PURCHASE_SHOP_CART_NUM");
					sendBroadcast(intent);
				}
			}
		}, "https://www.shop.example/index.php"
				+ GlobalInterface.PURCHASE_SHOP_ADD_CART, params);
	}
	/**
	 * State 1 reloads the current category pair from scratch and state 2 loads the next page into
	 * the same list. Both pass isSwitchTag false so the existing adapter is reused. With no
	 * categories the pull indicator is simply completed.
	 */
	@Override
	protected void onRefreshStateChanged(int state, PullToRefreshBase refreshView) {
		if (state == 1) {// 下拉刷新
			if(horizontalCatrgoryLists.size()>0){
				if(verticalCategoryList.size()>0){
					getGoodsListByCategoryId(horizontalCatrgoryLists.get(horizontalSelectedPosition).id, verticalCategoryList.get(verticalSelectedPosition).id, false,false, false);
				}else{
					getGoodsListByCategoryId(horizontalCatrgoryLists.get(horizontalSelectedPosition).id,"", false,false, false);
				}
			}else{
				if(mContainerView!=null){
					mContainerView.onRefreshComplete();
				}
			}
		} else if (state == 2) {// 上拉加载
			if(horizontalCatrgoryLists.size()>0){
				if(verticalCategoryList.size()>0){
					getGoodsListByCategoryId(horizontalCatrgoryLists.get(horizontalSelectedPosition).id, verticalCategoryList.get(verticalSelectedPosition).id, true, false,false);
				}else{
					getGoodsListByCategoryId(horizontalCatrgoryLists.get(horizontalSelectedPosition).id,"", true, false,false);
				}
			}else{
				if(mContainerView!=null){
					mContainerView.onRefreshComplete();
				}
			}
		}
	}
	
	/**
	 * Builds a bottom sheet with only the collect and report buttons visible. The collect label
	 * follows mShopDetail.iscollect, 0 for not collected and 1 for collected.
	 */
	@SuppressLint("InflateParams")
	private void showMoreDialog() {
		dlg = new Dialog(this, R.style.MMThem_DataSheet);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.goods_detail_dialog, null);
		// A minimum width far larger than any screen makes the sheet fill the full width.
		layout.setMinimumWidth(10000);
		Button cancelbtn = (Button) layout.findViewById(R.id.goods_detail_cancelbtn);
		cancelbtn.setText(getResources().getString(R.string.cancel));
		layout.findViewById(R.id.forward_layout).setVisibility(View.GONE);
		layout.findViewById(R.id.send_to_friends_layout).setVisibility(View.GONE);
		layout.findViewById(R.id.share_group_Layout).setVisibility(View.GONE);
		layout.findViewById(R.id.findgrouplayout).setVisibility(View.GONE);
		Button collectionBtn = (Button) layout.findViewById(R.id.collection_btn);
		int iscollect = mShopDetail.iscollect;
		if(iscollect==0){
			collectionBtn.setText("收藏");
		}else if(iscollect==1){
			collectionBtn.setText("取消收藏");
		}
		collectionBtn.setOnClickListener(moreOnClickListener);
		Button reportBtn = (Button) layout.findViewById(R.id.report_btn);
		reportBtn.setOnClickListener(moreOnClickListener);
		cancelbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		Window win = dlg.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.x = 0;
		// Together with BOTTOM gravity, this keeps the sheet anchored to the bottom edge.
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.setContentView(layout);
		dlg.show();
	}
	
	/**
	 * Handles the sheet's buttons after a login check. Collect dismisses the sheet and toggles the
	 * collection. Report opens the report screen for this shop with type 9.
	 */
	View.OnClickListener moreOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String uid = Common.getUid(mContext);
			if (TextUtils.isEmpty(uid)) {
				Intent intent = new Intent();
				intent.setClass(mContext, LoginActivity.class);
				startActivity(intent);
				return;
			}
			switch (v.getId()) {
			case R.id.collection_btn:
				dlg.dismiss();
				collecteShop();
				break;
			case R.id.report_btn:
				dlg.dismiss();
				Intent intent = new Intent();
				intent.putExtra("type", 9);
				intent.putExtra("reportId", mShopDetail.id);
				intent.putExtra("isPurchase", true);
				intent.setClass(mContext, UserReportActivity.class);
				mContext.startActivity(intent);
				break;
			}
		}
	};

	/**
	 * Sends the current iscollect value as the action and flips it on success. A 0 becomes 1, and
	 * a 1 becomes 0 and broadcasts a refresh of the collection list. Until the server succeeds,
	 * the local flag is unchanged.
	 */
	private void collecteShop(){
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
		map.put("action", String.valueOf(mShopDetail.iscollect));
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
				if(!success)
					return;
				Log.e("json_data", json.getString("data"));
				if (mShopDetail.iscollect == 0) {
					new XZToast(mContext,"收藏成功");
					mShopDetail.iscollect = 1;
				} else if (mShopDetail.iscollect == 1) {
					mShopDetail.iscollect = 0;
					new XZToast(mContext,"取消成功");
					sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_SHOP_COLLECTION_LIST"));
				}
				
			}
		}, "https://www.shop.example/index.php"
				+ GlobalInterface.PURCHASE_COLLECT_SHOP, map);
	}
	/**
	 * Handles the merge screen's result. A returned join id switches to mode 2 with that id. An
	 * empty or missing id returns to mode 1 with pindanid reset. The bottom button is then
	 * relabelled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 93) {
			if(resultCode == Activity.RESULT_OK){
				if(data==null){
					return;
				}
				String joinMergeid = data.getStringExtra("joinMergeId");
				if(!TextUtils.isEmpty(joinMergeid)){
					currentType = 2;
					pindanid = joinMergeid;
				}else{
					pindanid = "";
					currentType = 1;
				}
				setOkBtn(currentType);
			}
		}
	}
}
