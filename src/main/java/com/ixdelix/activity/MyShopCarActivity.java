/*
 * Shows the logged-in user's shopping cart as an expandable list of groups with goods under them.
 * Each tap on a check box, select-all, quantity control, delete or pay becomes a request to the
 * shop server, and every request first needs a uid from Common; without one, LoginActivity opens
 * instead. A successful response carries the whole cart: it is parsed into MyShopCarEntity, split
 * into a group list plus a child map keyed by group name, and pushed into the single
 * MyCarShopAdapter. resfreshCheckAllBtn and refreshGoodsCheckedPrice then redraw the select-all
 * boxes, empty view, coin label and price. The pay, delete and select-all clicks read the adapter
 * directly, so the first cart load started from setupViews must have built it before they run.
 */
package com.ixdelix.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.IndexActivity;
import com.ixdelix.LoginActivity;
import com.ixdelix.R;
import com.ixdelix.adapter.MyCarShopAdapter;
import com.ixdelix.entity.MyShopCarEntity;
import com.ixdelix.entity.ShopCarChildEntity;
import com.ixdelix.entity.ShopCarListEntity;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.GoodNumChangedListener;
import com.ixdelix.listener.NumChangeListener;
import com.ixdelix.listener.OnCheckedChanedListener;
import com.ixdelix.listener.ShopCarGoodsClickLisener;
import com.ixdelix.widget.DialogManager;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyShopCarActivity extends IndexActivity {
	
    /**
     * Flipped by each tap on the title's right layout; true means the delete bar is showing and
     * the title reads 完成.
     */
    private boolean isEditMode = false;
    /**
     * Group list handed to the adapter when it is first built; getShopCarDateList refills this
     * same list in place, while the other response paths pass new lists to the adapter's setters
     * instead.
     */
    private List<ShopCarListEntity> shopCarList = new ArrayList<ShopCarListEntity>();
    /**
     * Children per group, keyed by group name, so two groups with the same name share one entry
     * and the later group's list wins.
     */
    private Map<String, List<ShopCarChildEntity>> shopCarChildMap = new HashMap<String, List<ShopCarChildEntity>>();
    private MyCarShopAdapter myCapAdapter;
    private CheckBox selectAllCheckBox, delectAllCheckBox;
    private TextView goodsPrice;
	private TextView mPanderMoneyTV;
    private LinearLayout normalBottomLayout;
    private RelativeLayout editBottomLayout;
    private LinearLayout mGoodsEditLayout;
    private ExpandableListView listView;
    private ImageView shopCarNullImage;
    TextView rightEditTv;
    LinearLayout rightLayout;
	/**
	 * Goods ids last seen as checked. resfreshCheckAllBtn adds or removes one entry per child it
	 * sees, and the map outlives a single response, so an id missing from a later response stays
	 * here until deleteGoodsFromShopCar clears or removes it.
	 */
	private HashMap<String, Boolean> inCartMap = new HashMap<String, Boolean>();
	/**
	 * On this action the receiver below closes the screen.
	 */
	public static final String ACTION_REFRESH_SHOP_CAR_LIST = "com.lovelife.intent.action.refresh.shop_car.list";

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_shop_car);
		// Registered on mContext here and unregistered on the same context in onDestroy, so the
		// two must stay paired.
		registerRefreshBrocast();
	}
	
	@Override
	public void setupViews() {
		initTitle();
        initView();
        // The cart load comes last because its callback uses the list view, bottom bars and title
        // views that the two init calls look up.
        getShopCarDateList();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(refreshBrocastReceiver != null){
			mContext.unregisterReceiver(refreshBrocastReceiver);
		}
	}
	
	private void registerRefreshBrocast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_SHOP_CAR_LIST);
		mContext.registerReceiver(refreshBrocastReceiver, filter);
	}
	
	private void initTitle() {
		findViewById(R.id.left_layout_btn).setOnClickListener(MyShopCarActivity.this);
    	rightLayout = (LinearLayout)findViewById(R.id.right_click_layout);
    	rightEditTv = (TextView) findViewById(R.id.edit_shopCar_tv);
    	rightLayout.setOnClickListener(MyShopCarActivity.this);
	}
	
    /**
     * 初始化固定数据
     */
    private void initView() {
    	// Views are looked up once here; every later refresh writes to these fields.
    	listView = (ExpandableListView)findViewById(R.id.expandable_ListView);
    	selectAllCheckBox = (CheckBox) findViewById(R.id.select_all_checkbox);
    	goodsPrice = (TextView) findViewById(R.id.price);
		mPanderMoneyTV = (TextView)findViewById(R.id.g_money);
    	shopCarNullImage = (ImageView)findViewById(R.id.shop_car_nullImage);
    	editBottomLayout = (RelativeLayout)findViewById(R.id.layout_edit_bar);
    	normalBottomLayout = (LinearLayout)findViewById(R.id.bottom_layout);
		delectAllCheckBox = (CheckBox) findViewById(R.id.edit_select_all_checkbox);
    	// Both select-all boxes use click listeners, not checked-change listeners, so the
    	// setChecked calls in resfreshCheckAllBtn do not fire new requests.
    	delectAllCheckBox.setOnClickListener(this);
    	
    	View deleteButton = findViewById(R.id.btn_delete);
    	View payButton = findViewById(R.id.pay_layout);
    	deleteButton.setOnClickListener(this);
    	payButton.setOnClickListener(this);
    	
    	mGoodsEditLayout = (LinearLayout)findViewById(R.id.goods_edit_layout);
    	// A tap on this layout goes to the same handler as the edit-bar check box;
    	// dealEditSelectAll tells the two apart by view id.
    	mGoodsEditLayout.setOnClickListener(this);
    	selectAllCheckBox.setOnClickListener(this);
	}

    /**
     *  绑定数据
     */
    private void refreshCommentListView() {
        // The adapter is built once over shopCarList and shopCarChildMap; later calls only notify
        // it, since those two objects are refilled in place.
        if (myCapAdapter == null) {
            myCapAdapter = new MyCarShopAdapter(mContext, shopCarList, shopCarChildMap);
        } else {
            myCapAdapter.notifyDataSetChanged();
        }
        // The adapter is set again on each call, and the loop after it expands every group so all
        // goods show without a tap.
        listView.setAdapter(myCapAdapter);
        int groupCount = myCapAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            listView.expandGroup(i);
        }
        // Listeners are attached after setAdapter on each call, and every one of them reads the
        // adapter's lists to turn positions into goods ids.
        myCapAdapter.setNumChangeListener(numChangeListener);
        myCapAdapter.setOnCheckedChanedListener(onCheckedChanedListener);
        myCapAdapter.setOnGoodsImageClickListener(shopCarGoodsClickLisener);
        myCapAdapter.setGoodsNumChangedListener(goodsNumChangedListener);
    }
    
	/**
	 * With isEmpty true, everything except the empty image is hidden, the edit bar included. With
	 * false, the list, normal bar and title action are shown, but editBottomLayout is left as it
	 * was.
	 */
	private void refreshShopCarView(boolean isEmpty) {
        if (isEmpty) {
            shopCarNullImage.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            normalBottomLayout.setVisibility(View.GONE);
            editBottomLayout.setVisibility(View.GONE);
            rightLayout.setVisibility(View.GONE);
            rightEditTv.setVisibility(View.GONE);
        } else {
            shopCarNullImage.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            normalBottomLayout.setVisibility(View.VISIBLE);
            rightLayout.setVisibility(View.VISIBLE);
            rightEditTv.setVisibility(View.VISIBLE);
        }
    }
	/**
	 * Closes the activity when the refresh action arrives, rather than reloading the list.
	 */
	BroadcastReceiver refreshBrocastReceiver  = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(ACTION_REFRESH_SHOP_CAR_LIST.equals(action)){
				finish();
			}
		}
		
	};
    
    ShopCarGoodsClickLisener shopCarGoodsClickLisener = new ShopCarGoodsClickLisener() {
		
		// Opens the goods detail screen for the tapped item, passing its id as the goodsId extra.
		@Override
		public void onItemBtnClick(String goodsId) {
			Intent intent = new Intent();
			intent.putExtra("goodsId", goodsId);
			intent.setClass(mContext, GoodsDetailActivity.class);
			mContext.startActivity(intent);
		}
	};
	
	GoodNumChangedListener goodsNumChangedListener = new GoodNumChangedListener() {
		
		@Override
		public void onNumberChanged(View view, String goodsId, int number,
				int position, boolean btnChanged) {
			
		}
		
		// Acts only when btnChanged is true; it then shows the quantity dialog, and the confirm
		// path sends the typed number to the server.
		@Override
		public void onGroupChildNumChanged(View view, String goodsId, int number,
				final int group, final int child, final boolean btnChanged) {
			
			if(btnChanged){
				DialogManager.showAddOrDiscreaseNumAlertDialog((Activity) mContext, mContext, view, goodsId, number, new DialogManager.changeNumberListener() {
					
					@Override
					public void numberChanged(String str) {
						DialogManager.dismiss();
						List<ShopCarListEntity> shopCarGroupNamelist = myCapAdapter.getShopCarGroupNamelist();
						// Position lookup goes from group index to group name to the child list in
						// the adapter's map. str must be a decimal integer string because it goes
						// through Integer.parseInt.
						List<ShopCarChildEntity> childList = myCapAdapter.getChildGoodsMap().get(shopCarGroupNamelist.get(group).name);
						ShopCarChildEntity shopCarChildEntity = childList.get(child);
						String goods_id = shopCarChildEntity.goods_id;
						myCapAdapter.setmData(goods_id, str);
						ajustShopCarNum(Integer.parseInt(str), goods_id);
					}
					
					@Override
					public void cancleDialog() {
						DialogManager.dismiss();
					}
				});
			}
		}
	};
	
    OnCheckedChanedListener onCheckedChanedListener = new OnCheckedChanedListener() {

		// A single goods tap sends action 0 with that goods id; the boolean false selects the
		// overload that makes no follow-up request.
		@Override
		public void onCheckBoxChecked(View v, boolean isChecked, int groupPosition, int childPosition) {
			List<ShopCarListEntity> shopCarGroupNamelist = myCapAdapter.getShopCarGroupNamelist();

			List<ShopCarChildEntity> shopCarChildEntities = myCapAdapter.getChildGoodsMap().get(shopCarGroupNamelist.get(groupPosition).name);
			ShopCarChildEntity shopCarChildEntity = shopCarChildEntities.get(childPosition);
			/**购物车选中操作*/
			goodsItemChecked(shopCarChildEntity.goods_id, isChecked, 0,false);
			
		}

		@Override
		public void onGroupCheckBoxChecked(View v, boolean isChecked, int groupPosition) {
			Map<String, Boolean> isDel = new HashMap<String, Boolean>();
			isDel.clear();
			List<ShopCarListEntity> shopCarGroupNamelist = myCapAdapter.getShopCarGroupNamelist(); 
			String id = shopCarGroupNamelist.get(groupPosition).id;
			if(isChecked){
				StringBuilder resultStr = new StringBuilder();
				for(int i = 0; i < shopCarGroupNamelist.size(); i++){
					if(i != groupPosition){
						resultStr.append(shopCarGroupNamelist.get(i).id);
						resultStr.append(",");
					}
				}
				if (resultStr == null || resultStr.length() <= 0) {
					goodsItemChecked(id, true, 1,false);
				}else {
					// Drops the trailing comma left by the loop, so "A,C," becomes "A,C".
					String goodsId = resultStr.toString().substring(0,resultStr.toString().length()-1);
					// If any other group id is empty, the joined string starts or ends with a
					// comma and no request is sent at all.
					if(!TextUtils.isEmpty(goodsId) && !goodsId.startsWith(",") && !goodsId.endsWith(",")){
						// Passing the group id as a String selects the overload whose callback
						// checks that group afterwards.
						goodsItemChecked(goodsId, false, 1,id);
					}
				}
			}else {
				// Unchecking a group sends only that group's id with type 0.
				goodsItemChecked(id,isChecked,1,false);
			}

		}
	};
   
    /**
     * Sends uid, id, type (1 checked, 0 unchecked) and action to the checked endpoint. On success
     * it rebinds the adapter and the totals, then checks checkGoodsId as a second request.
     */
    private void goodsItemChecked(String goodsId, boolean checked, int action, final String checkGoodsId) {
    	String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
		} else {
			showProgressDialog();
			Map<String, String> map = new HashMap<String, String>();
			if (!TextUtils.isEmpty(uid)) {
				map.put("uid", uid);
			}
			map.put("id", goodsId);
			map.put("type", String.valueOf(checked ? 1 : 0));
			map.put("action", String.valueOf(action));
			getData(new CallBack<JSONObject>() {
				@Override
				public void onError(VolleyError e) {
					hideProgressDialog();
					new XZToast(mContext, e.errorMsg);
				}

				@Override
				public void onComplete(boolean success, JSONObject returnData) {
					hideProgressDialog();
					if (!success) {
						return;
					}
					// The response's data field holds the full cart, which replaces the adapter's
					// lists wholesale rather than patching one item.
					Log.e("json_data", returnData.getString("data"));
					MyShopCarEntity shopCartEntity = JSONObject.parseObject(
							returnData.getString("data"),
							MyShopCarEntity.class);
					ArrayList<ShopCarListEntity> shopCarListEntities = shopCartEntity.getList();
					Map<String, List<ShopCarChildEntity>> map = new HashMap<String, List<ShopCarChildEntity>>();
					if(shopCarListEntities != null && shopCarListEntities.size() > 0){
						for (int i = 0; i < shopCarListEntities.size(); i++) {
							map.put(shopCarListEntities.get(i).name, shopCarListEntities.get(i).getList());
						}
					}
					myCapAdapter.setShopCarGroupNamelist(shopCarListEntities);
					myCapAdapter.setChildGoodsMap(map);
					myCapAdapter.notifyDataSetChanged();
					resfreshCheckAllBtn(shopCartEntity, shopCarListEntities, map);
					// The follow-up uses the boolean overload with false, so the chain stops after
					// this second request.
					goodsItemChecked(checkGoodsId, true, 1,false);
					
				}
			}, "https://www.shop.example/index.php"
					+ GlobalInterface.GOODS_ITEM_CHECKED, map);
		}
    }
    
    /**
     * Same request as the String overload. After rebinding, it runs checkDelete only when isDelAll
     * is true; every call in this activity passes false.
     */
    private void goodsItemChecked(String goodsId, boolean checked, int action, final boolean isDelAll) {
    	String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
		} else {
			showProgressDialog();
			Map<String, String> map = new HashMap<String, String>();
			if (!TextUtils.isEmpty(uid)) {
				map.put("uid", uid);
			}
			map.put("id", goodsId);
			map.put("type", String.valueOf(checked ? 1 : 0));
			map.put("action", String.valueOf(action));
			getData(new CallBack<JSONObject>() {
				@Override
				public void onError(VolleyError e) {
					hideProgressDialog();
					new XZToast(mContext, e.errorMsg);
				}

				@Override
				public void onComplete(boolean success, JSONObject returnData) {
					hideProgressDialog();
					if (!success) {
						return;
					}
					Log.e("json_data", returnData.getString("data"));
					MyShopCarEntity shopCartEntity = JSONObject.parseObject(
							returnData.getString("data"),
							MyShopCarEntity.class);
					ArrayList<ShopCarListEntity> shopCarListEntities = shopCartEntity.getList();
					Map<String, List<ShopCarChildEntity>> map = new HashMap<String, List<ShopCarChildEntity>>();
					if(shopCarListEntities != null && shopCarListEntities.size() > 0){
						for (int i = 0; i < shopCarListEntities.size(); i++) {
							map.put(shopCarListEntities.get(i).name, shopCarListEntities.get(i).getList());
						}
					}
					myCapAdapter.setShopCarGroupNamelist(shopCarListEntities);
					myCapAdapter.setChildGoodsMap(map);
					myCapAdapter.notifyDataSetChanged();
					resfreshCheckAllBtn(shopCartEntity, shopCarListEntities, map);
					if(isDelAll){
						checkDelete();
					}
					
				}
			}, "https://www.shop.example/index.php"
					+ GlobalInterface.GOODS_ITEM_CHECKED, map);
		}
    }
    
    /**
     * Collects every child across the groups and updates inCartMap for each one, then checks both
     * select-all boxes only when the number of checked ids equals the number of children. For
     * example, 3 goods with 2 checked gives 2 against 3, so both boxes are cleared. An empty cart
     * gives 0 children, so both boxes end up checked whenever inCartMap is empty too.
     */
    private void resfreshCheckAllBtn(MyShopCarEntity shopCarEntity, List<ShopCarListEntity> shopCarListEntities, Map<String, List<ShopCarChildEntity>> shopCarChildMap){
    	List<ShopCarChildEntity> shopCarChildEntities = new ArrayList<ShopCarChildEntity>(); 
    	shopCarChildEntities.clear();
		if(shopCarListEntities != null && shopCarChildMap != null && shopCarListEntities != null && shopCarListEntities.size() > 0){
			for(int i = 0; i < shopCarListEntities.size(); i++){
				List<ShopCarChildEntity> childEntities = shopCarChildMap.get(shopCarListEntities.get(i).name);
				// A group without children counts as an empty list, so it adds nothing to the
				// total.
				if(childEntities == null){
					childEntities = new ArrayList<ShopCarChildEntity>();
				}
				shopCarChildEntities.addAll(childEntities);
				for(int j = 0; j < childEntities.size(); j++){
					ShopCarChildEntity shopCarChildEntity = childEntities.get(j);
					String goodsId = shopCarChildEntity.goods_id;
					Boolean childChecked = shopCarChildEntity.isChildChecked();
					if(childChecked != null && childChecked){
						inCartMap.put(goodsId, childChecked);
					}else {
						inCartMap.remove(goodsId);
					}
				}
			}
		}
		if(inCartMap.size() == shopCarChildEntities.size()){
			selectAllCheckBox.setChecked(true);
			delectAllCheckBox.setChecked(true);
		}else {
			selectAllCheckBox.setChecked(false);
			delectAllCheckBox.setChecked(false);
		}
		// Price and empty-view state are refreshed from the same response at the end of every
		// check-box update.
		refreshGoodsCheckedPrice(shopCarEntity, shopCarListEntities, shopCarChildMap);
    }
    
    
    /**
     * 获取购物车数据
     */
    private void getShopCarDateList() {
    	// Loads the whole cart for the uid and binds it. This is the only path that fills
    	// shopCarList and shopCarChildMap and the only one that can create the adapter.
    	String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
		} else {
			showProgressDialog();
			Map<String, String> map = new HashMap<String, String>();
			if (!TextUtils.isEmpty(uid)) {
				map.put("uid", uid);
			}
			getData(new CallBack<JSONObject>() {
				@Override
				public void onError(VolleyError e) {
					// A failed load only closes the progress dialog; no toast is shown, unlike the
					// other requests.
					hideProgressDialog();
				}

				@Override
				public void onComplete(boolean success, JSONObject returnData) {
					hideProgressDialog();
					if (!success) {
						return;
					}
					Log.e("json_data", returnData.getString("data"));
					MyShopCarEntity shopCartEntity = JSONObject.parseObject(
							returnData.getString("data"),
							MyShopCarEntity.class);
					ArrayList<ShopCarListEntity> shopCarListEntities = shopCartEntity.getList();
					// Both collections are cleared in place so the adapter, which was built over
					// these same objects, sees the new contents.
					if (shopCarList != null && shopCarList.size() > 0) {
						shopCarList.clear();
					}
					if(shopCarChildMap != null && shopCarChildMap.size() > 0){
						shopCarChildMap.clear();
					}
					if (shopCarListEntities != null) {
						shopCarList.addAll(shopCarListEntities);
					}
					for (int i = 0; i < shopCarList.size(); i++) {
						List<ShopCarChildEntity> childList = shopCarList.get(i).getList();
						// A null child list is stored as an empty list so the map holds an entry
						// for every group.
						if (childList == null) {
							childList = new ArrayList<ShopCarChildEntity>();
						}
						shopCarChildMap.put(shopCarList.get(i).name,childList);
					}
					// The adapter is bound before resfreshCheckAllBtn runs, so the list and the
					// check boxes come from the same response.
					refreshCommentListView();
					resfreshCheckAllBtn(shopCartEntity, shopCarListEntities, shopCarChildMap);
				}
			}, "https://www.shop.example/index.php"
					+ GlobalInterface.SHOP_CART_LIST, map);
		}
    }
    
    /**
     * Shows the empty view when the group list is null or empty, then fills the coin label and
     * formatted price only when the parsed entity is non-null.
     */
    private void refreshGoodsCheckedPrice(
    		MyShopCarEntity shopCartEntity,
			List<ShopCarListEntity> shopCarListEntities,
			Map<String, List<ShopCarChildEntity>> map) {
		if(shopCarListEntities == null || shopCarListEntities.size() == 0){
			refreshShopCarView(true);
		}else {
			refreshShopCarView(false);
		}
		if(shopCartEntity != null){
			// A positive gold value is shown with a leading plus sign; zero or below shows the
			// fixed zero text.
			if(shopCartEntity.gold>0){
				mPanderMoneyTV.setText("+" + shopCartEntity.gold + "熊猫币");
			}else {
				mPanderMoneyTV.setText("+0个熊猫币");
			}
			goodsPrice.setText(FeatureFunction.formatPrice(shopCartEntity.price));
		}
    }
    
	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		switch(v.getId()){
		case R.id.left_layout_btn:
			finish();
			break;
		case R.id.right_click_layout:

            // The bar being hidden is made INVISIBLE rather than GONE, so it keeps its space in
            // the layout.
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
		case R.id.pay_layout:
			// The order screen opens only when checkIsSelect finds at least one checked goods
			// item.
			if(checkIsSelect()){
				goConfirmOrderActivity();
			}
			break;
		case R.id.select_all_checkbox:
			dealSelectAll(v);
			break;
		case R.id.btn_delete:
			checkDelete();
			break;
		case R.id.edit_select_all_checkbox:
		// The edit-bar check box and the goods edit layout share one handler.
		case R.id.goods_edit_layout:
			dealEditSelectAll(v,false);
			break;
		}
	}
	
	/**
	 * Reads children from each group entity's own list, not from the adapter's child map, and
	 * returns true as soon as one or more goods are checked. Otherwise it shows a toast and
	 * returns false.
	 */
	private boolean checkIsSelect(){
		List<ShopCarListEntity> shopCarGroupNamelist = myCapAdapter.getShopCarGroupNamelist();
		Map<String, Boolean> isPay = new HashMap<String, Boolean>();
		for(int i = 0; i < shopCarGroupNamelist.size(); i++){
    		List<ShopCarChildEntity> shopCarChildEntities = shopCarGroupNamelist.get(i).getList();
    		for(int j = 0; j < shopCarChildEntities.size(); j++){
    			ShopCarChildEntity shopCarChildEntity = shopCarChildEntities.get(j);
    			Boolean isSelect = shopCarChildEntity.isCheck;
    			if(isSelect){
    				isPay.put(shopCarChildEntity.goods_id, isSelect);
    			}
    		}
    	}
		if (isPay.size() > 0) {
			return true;
		} else {
			new XZToast(mContext,"请选择购买的商品");
			return false;
		}
	}

	private void goConfirmOrderActivity() {
		Intent intent = new Intent();
		// Only the isShopCart flag is passed; the goods to order are not put in the intent.
		intent.putExtra("isShopCart", true);
		intent.setClass(mContext, ConfirmOrderActivity.class);
		startActivity(intent);
	}

	/**
	 * Gathers the ids of checked goods, joins them with commas and deletes them in one request.
	 * Checked goods g1 and g3 give "g1,g3"; their order follows HashMap iteration, which is
	 * unspecified. With nothing checked, a toast shows and no request is sent.
	 */
	private void checkDelete() {
        List<ShopCarListEntity> shopCarGroupNamelist = myCapAdapter.getShopCarGroupNamelist();
        Map<String, Boolean> isDel = new HashMap<String, Boolean>();
        for(int i = 0; i < shopCarGroupNamelist.size(); i++){
    		List<ShopCarChildEntity> shopCarChildEntities = shopCarGroupNamelist.get(i).getList();
    		if(shopCarChildEntities != null && shopCarChildEntities.size() > 0){
    			for(int j = 0; j < shopCarChildEntities.size(); j++){
    				String goodsId = shopCarChildEntities.get(j).goods_id;
    				Boolean isSelect = shopCarChildEntities.get(j).isCheck;
    				// Because the map is keyed by goods id, a later unchecked entry with the same
    				// goods_id removes an earlier checked one.
    				if(isSelect != null && isSelect){
    					isDel.put(goodsId, isSelect);
    				}else {
    					isDel.remove(goodsId);
    				}
    			}
    		}
    	}
        if (isDel.size() == 0) {
	       	new XZToast(mContext, "请选择要删除的商品");
	    	return;
		}
        String goodsIds = "";
    	if(isDel != null && isDel.size() > 0){
    		Set<Map.Entry<String, Boolean>> set = isDel.entrySet();
    		if(set != null){
    			//对Set进行遍历  
    			for(Iterator<Map.Entry<String, Boolean>> it = set.iterator();it.hasNext();) {  
    				Map.Entry<String, Boolean> obj = it.next();  
    				if(obj != null){
    					String key = obj.getKey();
    					if(key != null && !key.equals("")){
	    					goodsIds = goodsIds + key.toString() + ",";  
    					}
    				}
    			}
    		}
    	}
    	// The loop leaves a trailing comma, which is cut here, so "g1,g3," becomes "g1,g3".
    	if(goodsIds.endsWith(",")){
    		goodsIds = goodsIds.substring(0, goodsIds.length()-1);
    	}
    	deleteGoodsFromShopCar(goodsIds);
    }

    private void dealEditSelectAll(View v,boolean isDelAll) {

    	// A CheckBox toggles itself before its click listener runs, so its state is already the
    	// new one. A tap on the layout does not toggle it, so the inverse of the current state is
    	// used there.
    	boolean checked = v.getId() == R.id.edit_select_all_checkbox ? delectAllCheckBox.isChecked() : !delectAllCheckBox.isChecked();
    	dealSelectAll(checked,isDelAll);
    	
    }
    
    private void dealSelectAll(View v){
    	// v is the select-all box itself; findViewById on a view returns that view when its own id
    	// matches.
    	CheckBox selectCheckBox = (CheckBox)v.findViewById(R.id.select_all_checkbox);
    	boolean checked = selectCheckBox.isChecked();
    	dealSelectAll(checked,false);
    }
    
    /**
     * Joins every group id with commas, with no comma after the last, and sends them with action
     * 2. Group ids A and B give "A,B"; an empty group list sends an empty id.
     */
    private void dealSelectAll(boolean checked,boolean isDelAll){
    	StringBuffer idBuffer = new StringBuffer();
    	if(idBuffer.length()>0){
			   idBuffer.delete(0, idBuffer.length()-1);
		}
    	List<ShopCarListEntity> groupNamelist = myCapAdapter.getShopCarGroupNamelist();
    	for(int i=0; i< groupNamelist.size(); i++){
    		String id = groupNamelist.get(i).id;
    		if (i == groupNamelist.size()-1) {
    			idBuffer.append(id);
			}else {
				idBuffer.append(id+",");
			}
    	}
		goodsItemChecked(idBuffer.toString(), checked, 2,isDelAll);
    }
    
    /**
     * Deletes the comma-joined goods ids for the uid. On success it rebinds the adapter from the
     * response and sends refresh broadcasts to other screens.
     */
    private void deleteGoodsFromShopCar(final String goodId) {
    	String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", uid);
			map.put("id", goodId);
			getData(new CallBack<JSONObject>() {
				@Override
				public void onError(VolleyError e) {
					hideProgressDialog();
					new XZToast(mContext, e.errorMsg);
				}

				@Override
				public void onComplete(boolean success, JSONObject returnData) {
					hideProgressDialog();
					if (!success) {
						return;
					}
					Log.e("json_data", returnData.getString("data"));
					// A comma means several goods were deleted, so all of inCartMap is cleared; a
					// single id removes just that entry. This runs before resfreshCheckAllBtn so
					// deleted ids do not count toward the all-checked comparison.
					if(inCartMap.size()>0){
						if(goodId.contains(",")){
							inCartMap.clear();
						}else {
							inCartMap.remove(goodId);
						}
					}
					MyShopCarEntity shopCartEntity = JSONObject.parseObject(
							returnData.getString("data"),
							MyShopCarEntity.class);
					ArrayList<ShopCarListEntity> shopCarListEntities = shopCartEntity.getList();
					Map<String, List<ShopCarChildEntity>> map = new HashMap<String, List<ShopCarChildEntity>>();
					if(shopCarListEntities != null && shopCarListEntities.size() > 0){
						for (int i = 0; i < shopCarListEntities.size(); i++) {
							map.put(shopCarListEntities.get(i).name, shopCarListEntities.get(i).getList());
						}
					}
					//通知便利店频道刷新购物车数量
					sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_REFRESH_CONVENIENTSTORE_GOODS"));
					
					myCapAdapter.setShopCarGroupNamelist(shopCarListEntities);
					myCapAdapter.setChildGoodsMap(map);
					myCapAdapter.notifyDataSetChanged();
					resfreshCheckAllBtn(shopCartEntity, shopCarListEntities, map);
					// Announces the changed cart on a second action name after the adapter and
					// totals are updated.
					sendBroadcast(new Intent("com.xizuelife.intent.action.refresh.shopcart"));
					//通知刷新购物车数量
					sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_SHOP_CART_NUM"));
				}
			}, "https://www.shop.example/index.php"
					+ GlobalInterface.DELETE_SHOP_CAR_GOODS, map);
		}
    }

    /**
     * 调整购物车数量
     */
    private void ajustShopCarNum(int num, final String goodsId) {
    	// The login check runs before the quantity check, so a user without a uid goes to login
    	// even for a zero count.
    	String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
		} else {
			Map<String, String> map = new HashMap<String, String>();
			// A count of zero or less is refused locally with a toast and no request is sent; the
			// zero case from the quantity control is sent to deleteGoodsFromShopCar instead,
			// before reaching here.
			if (num <= 0) {
				new XZToast(mContext, "商品数量不能为0");
				return;
			}
			map.put("count", String.valueOf(num));
			map.put("id", goodsId);
			map.put("uid", uid);
			showProgressDialog();
			getData(new CallBack<JSONObject>() {
				@Override
				public void onError(VolleyError e) {
					hideProgressDialog();
					new XZToast(mContext, e.errorMsg);
				}

				@Override
				public void onComplete(boolean success, JSONObject returnData) {
					hideProgressDialog();
					if (!success) {
						return;
					}
					Log.e("json_data", returnData.getString("data"));
					MyShopCarEntity shopCartEntity = JSONObject.parseObject(
							returnData.getString("data"),
							MyShopCarEntity.class);
					ArrayList<ShopCarListEntity> shopCarListEntities = shopCartEntity.getList();
					Map<String, List<ShopCarChildEntity>> map = new HashMap<String, List<ShopCarChildEntity>>();
					if(shopCarListEntities != null && shopCarListEntities.size() > 0){
						for (int i = 0; i < shopCarListEntities.size(); i++) {
							map.put(shopCarListEntities.get(i).name, shopCarListEntities.get(i).getList());
						}
					}
					//通知便利店频道刷新购物车数量
					sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_REFRESH_CONVENIENTSTORE_GOODS"));
					
					myCapAdapter.setShopCarGroupNamelist(shopCarListEntities);
					myCapAdapter.setChildGoodsMap(map);
					myCapAdapter.notifyDataSetChanged();
					// Only the price and empty view are refreshed here; the select-all boxes keep
					// their state, because a quantity change does not alter which goods are
					// checked.
					refreshGoodsCheckedPrice(shopCartEntity, shopCarListEntities, map);
				}
			}, "https://www.shop.example/index.php"
					+ GlobalInterface.AJUST_SHOP_CAR_NUM, map);
		}
    }
    
    NumChangeListener numChangeListener = new NumChangeListener() {

    	@Override
    	public void onNumChange(View v, View v2, int groupPosition,int childPosition, int number, String inputNum) {
    		List<ShopCarListEntity> shopCarGroupNamelist = myCapAdapter.getShopCarGroupNamelist();
    		List<ShopCarChildEntity> childEntities = myCapAdapter.getChildGoodsMap().get(shopCarGroupNamelist.get(groupPosition).name);
    		ShopCarChildEntity shopCarChildEntity = childEntities.get(childPosition);
    		String goodsId = shopCarChildEntity.goods_id;
    		myCapAdapter.setmData(goodsId, String.valueOf(number));
    		if (number == 0) {
				deleteGoodsFromShopCar(goodsId);
			} else {
				ajustShopCarNum(number, goodsId);
			}
    	}
	};

	
}
