/*
 * Shows the signed-in user's shopping cart as an expandable list of groups and their goods, with a
 * select-all bar, a delete bar in edit mode, and a checkout button. Each server call (load, check,
 * delete, change quantity) returns the whole cart, which is fed back into the adapter. After that,
 * resfreshCheckAllBtn or refreshGoodsCheckedPrice updates the select-all boxes, the empty-cart
 * view and the total. The adapter reports checkbox and quantity events through the listener
 * fields, which turn them into requests. Every request first checks for a uid and opens the login
 * screen instead when there is none.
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
import com.ixdelix.adapter.PurchaseShopCarAdapter;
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

/**
 * 购物车列表界面
 */
public class PurchaseShopCarActivity extends IndexActivity
{
	/**
	 * Any sender can broadcast this action to make an open cart screen finish itself. The receiver
	 * only accepts intents with exactly this action.
	 */
	public static final String ACTION_REFRESH_SHOP_CAR_LIST = "com.lovelife.intent.action.ACTION_REFRESH_SHOP_CAR_LIST";
	private ExpandableListView listView;
	private CheckBox selectAllCheckBox, delectAllCheckBox;
	private TextView goodsPrice;
	private ImageView shopCarNullImage;
	private LinearLayout normalBottomLayout;
	private RelativeLayout editBottomLayout;
	LinearLayout rightLayout;
	TextView rightEditTv;
	// 判断是否是编辑状态
	private boolean isEditMode = false;
	/**
	 * These two collections are given to the adapter when it is first created, and only the
	 * initial load refills them. After a check, delete or quantity request, the adapter gets new
	 * lists through its setters instead.
	 */
	private List<ShopCarListEntity> shopCarList = new ArrayList<ShopCarListEntity>();
	/**
	 * Children are keyed by group name, so two groups with the same name share one entry, and the
	 * later one wins.
	 */
	private Map<String, List<ShopCarChildEntity>> shopCarChildMap = new HashMap<String, List<ShopCarChildEntity>>();
	/**
	 * Holds the goods_id of every child that is currently checked, and it lasts across responses.
	 * resfreshCheckAllBtn compares its size with the total child count to decide the select-all
	 * state.
	 */
	private HashMap<String, Boolean> inCartMap = new HashMap<String, Boolean>();
	private PurchaseShopCarAdapter purchaseShopCarAdapter;

	/**
	 * The receiver is registered here, before any views exist, so that onDestroy can undo it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_shop_car);
		// 注册广播
		registerRefreshBrocast();
	}

	/**
	 * initTitle has to run first, because refreshShopCarView, which runs after the load response,
	 * uses rightLayout and rightEditTv. initView has to run before the fetch, because the response
	 * touches listView and both select-all boxes.
	 */
	@Override
	public void setupViews()
	{
		initTitle();
		initView();
		getShopCarDateList();
	}

	/**
	 * Unregisters the receiver added in onCreate so the context stops delivering to this activity
	 * once it is destroyed.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (refreshBrocastReceiver != null)
		{
			mContext.unregisterReceiver(refreshBrocastReceiver);
		}
	}

	/**
	 * 注册刷新购物车的广播
	 */
	private void registerRefreshBrocast()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_SHOP_CAR_LIST);
		mContext.registerReceiver(refreshBrocastReceiver, filter);
	}

	BroadcastReceiver refreshBrocastReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context arg0, Intent intent)
		{
			// 收到刷新广播时关闭当前界面
			if (ACTION_REFRESH_SHOP_CAR_LIST.equals(intent.getAction()))
			{
				PurchaseShopCarActivity.this.finish();
			}
		}
	};

	/**
	 * Every button and checkbox here uses the activity as its click listener, so all clicks are
	 * handled by the switch in onClick.
	 */
	private void initView()
	{
		listView = (ExpandableListView) findViewById(R.id.expandable_ListView);
		selectAllCheckBox = (CheckBox) findViewById(R.id.select_all_checkbox);
		goodsPrice = (TextView) findViewById(R.id.price);
		shopCarNullImage = (ImageView) findViewById(R.id.shop_car_nullImage);
		// 编辑的布局
		editBottomLayout = (RelativeLayout) findViewById(R.id.layout_edit_bar);
		// 常规的布局
		normalBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);

		delectAllCheckBox = (CheckBox) findViewById(R.id.edit_select_all_checkbox);
		delectAllCheckBox.setOnClickListener(this);
		findViewById(R.id.btn_delete).setOnClickListener(this);
		// 结算按钮
		findViewById(R.id.pay_layout).setOnClickListener(this);

		selectAllCheckBox.setOnClickListener(this);
	}

	// 刷新购物车适配器
	private void refreshCommentListView()
	{
		// The adapter is built only once, from the field collections. setAdapter is still called
		// each time and collapses every group, which is why the loop below expands them all again.
		// The listeners are attached again on each call.
		if (purchaseShopCarAdapter == null)
		{
			purchaseShopCarAdapter = new PurchaseShopCarAdapter(mContext, shopCarList, shopCarChildMap);
		} else
		{
			purchaseShopCarAdapter.notifyDataSetChanged();
		}
		listView.setAdapter(purchaseShopCarAdapter);
		int groupCount = purchaseShopCarAdapter.getGroupCount();
		// 默认展开
		for (int i = 0; i < groupCount; i++)
		{
			listView.expandGroup(i);
		}
		purchaseShopCarAdapter.setNumChangeListener(numChangeListener);// 设置增加/减少数量的接口监听
		purchaseShopCarAdapter.setOnCheckedChanedListener(onCheckedChanedListener);// 设置选中的接口监听
		purchaseShopCarAdapter.setOnGoodsImageClickListener(shopCarGoodsClickLisener);//设置产品点击接口监听
		purchaseShopCarAdapter.setGoodsNumChangedListener(goodsNumChangedListener);// 点击数量之后弹出结果设置的接口
	}

	// 显示购物车是否为空
	private void refreshShopCarView(boolean isNull)
	{
		// When the cart has goods, the edit bar is left as it is, so it keeps whatever state the
		// edit toggle in onClick last gave it.
		if (isNull)
		{
			shopCarNullImage.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			normalBottomLayout.setVisibility(View.GONE);
			editBottomLayout.setVisibility(View.GONE);
			// 编辑状态(且购物车空的时候，进行隐藏)
			rightLayout.setVisibility(View.GONE);
			rightEditTv.setVisibility(View.GONE);
		} else
		{
			shopCarNullImage.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			normalBottomLayout.setVisibility(isEditMode ? View.INVISIBLE : View.VISIBLE);
			rightLayout.setVisibility(View.VISIBLE);
			rightEditTv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A single child sends action 0 with its goods_id and promid. A group sends action 1 with the
	 * group id and promid 0. Either way the server answers with the whole updated cart.
	 */
	OnCheckedChanedListener onCheckedChanedListener = new OnCheckedChanedListener()
	{

		@Override
		public void onCheckBoxChecked(View v, boolean isChecked, int groupPosition, int childPosition)
		{
			// 点击单个的checkbox选中与否 groupPosition：group的位置 childPosition：child的位置
			List<ShopCarListEntity> shopCarGroupNamelist = purchaseShopCarAdapter.getShopCarGroupNamelist();
			// The child is found by looking up the group's name in the adapter's map and then
			// taking the child position inside that list.
			ShopCarChildEntity shopCarChildBean = purchaseShopCarAdapter.getChildGoodsMap().get(shopCarGroupNamelist.get(groupPosition).name).get(childPosition);
			String goodsIds = shopCarChildBean.goods_id;
			int promid = shopCarChildBean.promid;
			goodsItemChecked(goodsIds, isChecked, 0, promid);
		}

		@Override
		public void onGroupCheckBoxChecked(View v, boolean isChecked, int groupPosition)
		{
			// 点击组的checkbox groupPosition：group的位置
			Map<String, Boolean> groupGoodsCheckedMap = new HashMap<String, Boolean>();
			groupGoodsCheckedMap.clear();
			// 拿到groupid
			String groupId = purchaseShopCarAdapter.getShopCarGroupNamelist().get(groupPosition).id;

			goodsItemChecked(groupId, isChecked, 1, 0);
		}
	};

	/**
	 * An empty or null group list switches to the empty-cart image. The total is written only when
	 * the parsed entity is not null. For example, with gold 20 the text is the formatted price
	 * followed by "+20G币", and with gold 0 it is the formatted price alone.
	 */
	private void refreshGoodsCheckedPrice(MyShopCarEntity myShopCarEntity, List<ShopCarListEntity> shopCarGroupNamelist, Map<String, List<ShopCarChildEntity>> childGoodsMap)
	{
		if (shopCarGroupNamelist == null || shopCarGroupNamelist.size() == 0)
		{
			refreshShopCarView(true);
		} else
		{
			refreshShopCarView(false);
		}

		if (myShopCarEntity != null)
		{
			if (myShopCarEntity.gold > 0)
			{
				goodsPrice.setText(FeatureFunction.formatPrice(myShopCarEntity.price) + "+" + myShopCarEntity.gold + "G币");
			} else
			{
				goodsPrice.setText(FeatureFunction.formatPrice(myShopCarEntity.price));
			}
		}

	}

	@Override
	public void onClick(View v)
	{
		// The keyboard is hidden before every click is handled, whichever view was clicked.
		super.onClick(v);
		hideKeyboard();
		switch (v.getId())
		{
		case R.id.left_layout_btn:
			finish();
			break;
		case R.id.right_click_layout:// 编辑
			// The two bottom bars swap between INVISIBLE and VISIBLE, so the layout keeps their
			// space. If the mode was not edit, the label becomes "完成" and the delete bar is shown.
			// Clicking again brings back "编辑" and the checkout bar.
			if (isEditMode)
			{
				rightEditTv.setText("编辑");
				normalBottomLayout.setVisibility(View.VISIBLE);
				editBottomLayout.setVisibility(View.INVISIBLE);
			} else
			{
				rightEditTv.setText("完成");
				normalBottomLayout.setVisibility(View.INVISIBLE);
				editBottomLayout.setVisibility(View.VISIBLE);
			}
			isEditMode = !isEditMode;
			break;
		case R.id.select_all_checkbox:// 全选
			dealSelectAll(v);
			break;
		case R.id.btn_delete:// 删除
			checkDelete(v);
			break;
		case R.id.edit_select_all_checkbox:// 编辑全选
			dealEditSelectAll(v);
			break;
		case R.id.pay_layout:// 立即结算
			if (checkIsSelect())
			{
				goConfirmOrderActivity();
			}
			break;

		default:
			break;
		}
	}

	// 判断是否选择了商品
	private boolean checkIsSelect()
	{
		// Reads each group's own child list rather than the adapter's name-keyed map. At least one
		// checked child allows checkout. If none is checked, a toast is shown and the method
		// returns false.
		List<ShopCarListEntity> shopCarGroupNamelist = purchaseShopCarAdapter.getShopCarGroupNamelist();
		Map<String, Boolean> groupMap = new HashMap<String, Boolean>();
		for (int i = 0; i < shopCarGroupNamelist.size(); i++)
		{
			List<ShopCarChildEntity> list = shopCarGroupNamelist.get(i).getList();
			for (int j = 0; j < list.size(); j++)
			{
				boolean checked = list.get(j).isCheck;
				if (checked)
				{
					groupMap.put(list.get(j).goods_id, checked);
				} 
			}
		}
		
		if (groupMap.size() > 0)
		{
			return true;
		}
		new XZToast(mContext, "请选择购买的商品");
		return false;
	}

	private void goConfirmOrderActivity()
	{
		// Only the isShopCart flag is passed. No goods ids go with it.
		Intent intent = new Intent();
		intent.putExtra("isShopCart", true);
		intent.setClass(mContext, PurchaseConfirmOrderActivity.class);
		startActivity(intent);
	}

	/** 删除的时候判断选中的group和child的情况 */
	private void checkDelete(View v)
	{
		// Collects the goods_id of each checked child. If the same id shows up again later
		// unchecked, the remove call drops it from the map.
		List<ShopCarListEntity> shopCarGroupNamelist = purchaseShopCarAdapter.getShopCarGroupNamelist();
		Map<String, Boolean> groupMap = new HashMap<String, Boolean>();
		for (int i = 0; i < shopCarGroupNamelist.size(); i++)
		{
			List<ShopCarChildEntity> list = shopCarGroupNamelist.get(i).getList();
			for (int j = 0; j < list.size(); j++)
			{
				String goods_id = list.get(j).goods_id;
				Boolean checked = list.get(j).isCheck;
				if (checked != null && checked)
				{
					groupMap.put(goods_id, checked);
				} else
				{
					groupMap.remove(goods_id);
				}
			}
		}
		if (groupMap.size() == 0)
		{
			new XZToast(mContext, "请选择要删除的商品");
			return;
		}
		// The ids are joined with commas in HashMap iteration order, so checked ids A and B become
		// "A,B" or "B,A". After this the map is known to be non-empty, so the string always holds
		// at least one id.
		String goodsId = "";
		if (groupMap != null && groupMap.size() > 0)
		{
			Set<Map.Entry<String, Boolean>> groupMapSet = groupMap.entrySet();
			if (groupMapSet != null)
			{
				Iterator<Map.Entry<String, Boolean>> iterator = groupMapSet.iterator();
				while (iterator.hasNext())
				{
					Map.Entry entry = (Map.Entry) iterator.next();
					// 拼接选中的商品id
					goodsId = goodsId + entry.getKey().toString() + ",";
				}

			}
			if (goodsId.endsWith(","))
			{
				goodsId = goodsId.substring(0, goodsId.length() - 1);
			}
		}
		showSelectDiaglog(v, "确认要删除吗？", "确定", goodsId);
	}

	private void showSelectDiaglog(View v, String message, String certainText, final String goodsId)
	{
		// Confirming closes the dialog and sends the joined id string to deleteGoodsFromShopCar.
		// Cancelling only closes the dialog.
		DialogManager.showSelectGiveFriendsAlertDialog(this, mContext, v, message, certainText, new DialogManager.selectGiveFriendsListener()
		{

			@Override
			public void selectFriend()
			{
				DialogManager.dismiss();
				deleteGoodsFromShopCar(goodsId);
			}

			@Override
			public void cancleSelect()
			{
				DialogManager.dismiss();
			}
		});
	}

	/** 编辑全选 */
	private void dealEditSelectAll(View v1)
	{
		// The listener is set on the checkbox itself, so findViewById on it returns the same view.
		// By this point the click has already toggled its checked state.
		View view = v1;
		CheckBox tView = (CheckBox) view.findViewById(R.id.edit_select_all_checkbox);
		boolean isChecked = tView.isChecked();
		dealSelectAll(isChecked);
	}

	/** 全选 */
	private void dealSelectAll(View v1)
	{
		View view = v1;
		CheckBox tView = (CheckBox) view.findViewById(R.id.select_all_checkbox);
		boolean isChecked = tView.isChecked();
		dealSelectAll(isChecked);
	}

	/** 全选操作 true:全选 false:全取消 */
	private void dealSelectAll(boolean isSelect)
	{
		// All group ids are joined with commas and no trailing comma, so groups g1, g2 and g3 give
		// "g1,g2,g3". This is sent as action 2. An empty cart sends an empty id string.
		StringBuffer strBuffer = new StringBuffer();
		if (strBuffer.length() > 0)
		{
			strBuffer.delete(0, strBuffer.length() - 1);
		}
		List<ShopCarListEntity> shopCarGroupNamelist = purchaseShopCarAdapter.getShopCarGroupNamelist();
		for (int i = 0; i < shopCarGroupNamelist.size(); i++)
		{
			String groupId = shopCarGroupNamelist.get(i).id;
			if (i == shopCarGroupNamelist.size() - 1)
			{
				strBuffer.append(groupId);
			} else
			{
				strBuffer.append(groupId + ",");
			}
		}

		goodsItemChecked(strBuffer.toString(), isSelect, 2, 0);
	}

	/** 获取购物车商品列表 */
	private void getShopCarDateList()
	{
		// Without a uid the login screen opens and no request is made.
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid))
		{
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		showProgressDialog();
		Map<String, String> map = new HashMap<String, String>();
		if (!TextUtils.isEmpty(uid))
		{
			map.put("uid", uid);
		}
		getData(new CallBack<JSONObject>()
		{
			@Override
			public void onError(VolleyError error)
			{
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject result)
			{
				hideProgressDialog();
				if (!success)
				{
					return;
				}
				// The cart comes from the "data" string of the response and is parsed with
				// fastjson into MyShopCarEntity.
				String data = result.getString("data");
				Log.e("json_data", result.getString("data"));
				MyShopCarEntity myShopCarEntity = JSONObject.parseObject(data, MyShopCarEntity.class);
				ArrayList<ShopCarListEntity> list = myShopCarEntity.getList();
            // 清空数据
            if (shopCarList != null && shopCarList.size() > 0) {
                shopCarList.clear();
            }
            if (shopCarChildMap != null && shopCarChildMap.size() > 0) {
                shopCarChildMap.clear();
            }
            if (list != null) {
                shopCarList.addAll(list);
            }
            for (int i = 0; i < shopCarList.size(); i++) {
                List<ShopCarChildEntity> childList = shopCarList.get(i).getList();
                shopCarChildMap.put(shopCarList.get(i).name, childList);
            }

				// 刷新商品列表
				refreshCommentListView();
                // Runs after the list refresh, so the adapter exists before the select-all state
                // and total are computed.
                resfreshCheckAllBtn(myShopCarEntity, list, shopCarChildMap);
			}

		}, "https://www.mall.example/index.php" + GlobalInterface.PURCHASE_SHOP_CAR_LIST, map);

	}

	/** 发送选中商品的请求，然后刷新界面 */
	private void goodsItemChecked(String goodsIds, boolean isChecked, final int action, int promid)
	{
		// The request carries the id (goods, group, or a comma-joined list of groups), type 1 to
		// check or 0 to uncheck, the action code, and the promid.
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid))
		{
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		showProgressDialog();
		Map<String, String> map = new HashMap<String, String>();
		if (!TextUtils.isEmpty(uid))
		{
			map.put("uid", uid);
		}
		map.put("id", goodsIds);
		map.put("type", String.valueOf(isChecked ? 1 : 0));
		map.put("action", String.valueOf(action));
		map.put("promid", String.valueOf(promid));
		getData(new CallBack<JSONObject>()
		{
			@Override
			public void onError(VolleyError error)
			{
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean success, JSONObject result)
			{
				hideProgressDialog();
				if (!success)
				{
					return;
				}
				String data = result.getString("data");
				Log.e("json_data", result.getString("data"));
				MyShopCarEntity myShopCarEntity = JSONObject.parseObject(data, MyShopCarEntity.class);
				ArrayList<ShopCarListEntity> list = myShopCarEntity.getList();
                Map<String, List<ShopCarChildEntity>> goodsMap = new HashMap<String, List<ShopCarChildEntity>>();
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        goodsMap.put(list.get(i).name, list.get(i).getList());
                    }
                }
				
				// The adapter gets the new list and a map built from it, and the activity's own
				// fields are left alone. Then select-all and the total are worked out again from
				// the same data.
				purchaseShopCarAdapter.setShopCarGroupNamelist(list);// 选择之后的购物车中的列表
				purchaseShopCarAdapter.setChildGoodsMap(goodsMap);
				// 刷新商品列表
				purchaseShopCarAdapter.notifyDataSetChanged();
                resfreshCheckAllBtn(myShopCarEntity, list, goodsMap);
				// 通知刷新购物车数量
				sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_SHOP_CAR_COUNT"));
				
			}
		}, "https://www.mall.example/index.php" + GlobalInterface.PURCHASE_SHOP_CAR_CHECKED, map);

	}

    /**
     * 根据勾选的选中，进行全部选中判断
     *
     * @param myShopCarEntity
     * @param shopCarGroupNamelist
     */
    private void resfreshCheckAllBtn(MyShopCarEntity myShopCarEntity, List<ShopCarListEntity> shopCarGroupNamelist, Map<String, List<ShopCarChildEntity>> childGoodsMap) {
        // Every child of every group goes into shopCartChecked, so its size is the total child
        // count. inCartMap gains each checked id and loses each unchecked one.
        List<ShopCarChildEntity> shopCartChecked = new ArrayList<ShopCarChildEntity>();
        shopCartChecked.clear();
        if(null != shopCarGroupNamelist){
            if(null != childGoodsMap){
                if (shopCarGroupNamelist != null && shopCarGroupNamelist.size() > 0) {
                    for (int i = 0; i < shopCarGroupNamelist.size(); i++) {
                        List<ShopCarChildEntity> list = childGoodsMap.get(shopCarGroupNamelist.get(i).name);
                        shopCartChecked.addAll(list);
                        for (int j = 0; j < list.size(); j++) {
                            ShopCarChildEntity childEntity = list.get(j);
                            String goods_id = childEntity.goods_id;
                            Boolean checked = childEntity.isChildChecked();
                            if (checked != null && checked) {
                                inCartMap.put(goods_id, checked);
                            } else {
                                inCartMap.remove(goods_id);
                            }
                        }
                    }
                }
            }
        }

        // When the two counts are equal, both select-all boxes are checked. For example, 3
        // children with all 3 checked gives 3 == 3. An empty cart with an empty inCartMap gives 0
        // == 0, which also checks them.
        if (inCartMap.size() == shopCartChecked.size()) {
            selectAllCheckBox.setChecked(true);
            delectAllCheckBox.setChecked(true);
        } else {
            selectAllCheckBox.setChecked(false);
            delectAllCheckBox.setChecked(false);
        }

        // This is also where the empty-cart view and the total are refreshed, so each caller of
        // this method gets both updates.
        refreshGoodsCheckedPrice(myShopCarEntity, shopCarGroupNamelist, childGoodsMap);
    }

	/** 从购物车中将选中的商品删除掉 */
	private void deleteGoodsFromShopCar(final String goodsId)
	{
		// Sends uid and the comma-joined ids. No progress dialog is shown before this request.
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid))
		{
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("id", goodsId);
		getData(new CallBack<JSONObject>()
		{
			@Override
			public void onError(VolleyError error)
			{
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean success, JSONObject result)
			{
				hideProgressDialog();
				if (!success)
				{
					return;
				}
				String data = result.getString("data");
				Log.e("json_data", result.getString("data"));
				// A comma in the id string means several goods were deleted together, so inCartMap
				// is cleared. A single id is removed on its own. The loop in resfreshCheckAllBtn
				// then rebuilds the checked set from the returned cart.
				if (inCartMap.size() > 0)
				{// 判断当前是否选择全删或者是单个的id，inCartMap清空或者删除掉一个
					if (goodsId.contains(","))
					{//全全选中的删除
						inCartMap.clear();
					} else
					{//单个删除
						inCartMap.remove(goodsId);
					}
				}
				MyShopCarEntity myShopCarEntity = JSONObject.parseObject(data, MyShopCarEntity.class);
				ArrayList<ShopCarListEntity> list = myShopCarEntity.getList();
                Map<String, List<ShopCarChildEntity>> goodsMap = new HashMap<String, List<ShopCarChildEntity>>();
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        goodsMap.put(list.get(i).name, list.get(i).getList());
                    }
                }
				
				purchaseShopCarAdapter.setShopCarGroupNamelist(list);// 选择之后的购物车中的列表
				purchaseShopCarAdapter.setChildGoodsMap(goodsMap);
				// 刷新商品列表
				purchaseShopCarAdapter.notifyDataSetChanged();
                // After the data refresh, two broadcasts tell other screens to update their cart
                // counts.
                resfreshCheckAllBtn(myShopCarEntity, list, goodsMap);

				// 广播发送
				sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_SHOP_CAR_COUNT"));
				sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_PURCHASE_SHOP_CART_NUM"));
			}

		}, "https://www.mall.example/index.php" + GlobalInterface.PURCHASE_SHOP_CAR_DELETE_GOODS, map);

	}

	/** 根据改动后的商品数量重新刷新商品列表和选中的金额 goodsIds:为当前选中的商品的ids */
	private void ajustShopCarNum(int count, String goodsIds, int promId)
	{
		// The login check comes before the count check. A count of zero or less shows a toast and
		// sends nothing, so the server never gets a non-positive quantity.
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid))
		{
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}

		Map<String, String> map = new HashMap<String, String>();
		if (count <= 0)
		{
			new XZToast(mContext, "商品数量不能为0");
			return;
		}
		map.put("count", String.valueOf(count));
		map.put("id", goodsIds);
		map.put("uid", uid);
		map.put("promid", String.valueOf(promId));
		showProgressDialog();
		getData(new CallBack<JSONObject>()
		{
			@Override
			public void onError(VolleyError error)
			{
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean success, JSONObject result)
			{
				hideProgressDialog();
				if (!success)
				{
					return;
				}
				String data = result.getString("data");
				Log.e("json_data", result.getString("data"));
				MyShopCarEntity myShopCarEntity = JSONObject.parseObject(data, MyShopCarEntity.class);
				ArrayList<ShopCarListEntity> list = myShopCarEntity.getList();
                Map<String, List<ShopCarChildEntity>> goodsMap = new HashMap<String, List<ShopCarChildEntity>>();
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        goodsMap.put(list.get(i).name, list.get(i).getList());
                    }
                }
				
				purchaseShopCarAdapter.setShopCarGroupNamelist(list);// 选择之后的购物车中的列表
				purchaseShopCarAdapter.setChildGoodsMap(goodsMap);
				// 刷新商品列表
				purchaseShopCarAdapter.notifyDataSetChanged();
				// 刷新空购物车状态和总价
                refreshGoodsCheckedPrice(myShopCarEntity, list, goodsMap);
				// 通知刷新购物车数量
				sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_SHOP_CAR_COUNT"));
				sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_PURCHASE_SHOP_CART_NUM"));
			}

		}, "https://www.mall.example/index.php" + GlobalInterface.PURCHASE_ADJUST_SHOP_CAR_NUM, map);

	}

	ShopCarGoodsClickLisener shopCarGoodsClickLisener = new ShopCarGoodsClickLisener()
	{

		@Override
		public void onItemBtnClick(String goodsId)
		{

		}
	};

	/**
	 * Only calls with isShow true open the quantity dialog. onNumberChanged has an empty body, so
	 * calls to it have no effect.
	 */
	GoodNumChangedListener goodsNumChangedListener = new GoodNumChangedListener()
	{

		@Override
		public void onGroupChildNumChanged(View v, String goodNum, int oldNum, final int groupPostion, final int childPosition, boolean isShow)
		{
			if (isShow)
			{
				DialogManager.showAddOrDiscreaseNumAlertDialog((Activity) mContext, mContext, v, goodNum, oldNum, new DialogManager.changeNumberListener()
				{

					@Override
					public void numberChanged(String newGoodsNum)
					{
						// The child is found again from the adapter's current lists when the user
						// confirms, not when the dialog opens. setmData updates the adapter's
						// local value before the request. The entered text is parsed with
						// Integer.parseInt and then passes through the zero check in
						// ajustShopCarNum.
						DialogManager.dismiss();
						List<ShopCarListEntity> shopCarGroupNamelist = purchaseShopCarAdapter.getShopCarGroupNamelist();
						ShopCarChildEntity shopCarChildEntity = purchaseShopCarAdapter.getChildGoodsMap().get(shopCarGroupNamelist.get(groupPostion).name).get(childPosition);
						String goods_id = shopCarChildEntity.goods_id;
						int promid = shopCarChildEntity.promid;
						purchaseShopCarAdapter.setmData(goods_id, newGoodsNum);
						ajustShopCarNum(Integer.parseInt(newGoodsNum), goods_id, promid);
					}

					@Override
					public void cancleDialog()
					{
						DialogManager.dismiss();
					}
				});
			}
		}

		@Override
		public void onNumberChanged(View v, String goodNum, int oldNum, int newNum, boolean isShow)
		{

		}

	};

	NumChangeListener numChangeListener = new NumChangeListener()
	{

		@Override
		public void onNumChange(View view, View v, int groupPositon, int childPosition, int count, String uniqueKey)
		{
			// Comes from the adapter's plus and minus controls with the new count already worked
			// out. It follows the same path as the dialog: update the adapter locally, then send
			// the quantity request.
			List<ShopCarListEntity> shopCarGroupNamelist = purchaseShopCarAdapter.getShopCarGroupNamelist();

			ShopCarChildEntity shopCarChildEntity = purchaseShopCarAdapter.getChildGoodsMap().get(shopCarGroupNamelist.get(groupPositon).name).get(childPosition);
			String goods_id = shopCarChildEntity.goods_id;
			int promid = shopCarChildEntity.promid;
			purchaseShopCarAdapter.setmData(goods_id, String.valueOf(count));
			ajustShopCarNum(count, goods_id, promid);
		}
	};

	private void initTitle()
	{
		// Both title buttons send their clicks to onClick, and the edit button is the one that
		// toggles edit mode there.
		this.findViewById(R.id.left_layout_btn).setOnClickListener(this);
		rightLayout = (LinearLayout) findViewById(R.id.right_click_layout);
		rightEditTv = (TextView) findViewById(R.id.edit_shopCar_tv);
		rightLayout.setOnClickListener(this);
	}

}
