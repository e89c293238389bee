/*
 * Shows the goods of one shop in a pull-to-refresh list and lets the user add a row's goods to the
 * cart, change its quantity or clear it. onCreate reads the shop id, category, owner uid and claim
 * flag from the arguments. setupViews then registers the search receiver, loads the saved location
 * and asks getNearlyShopData for the first page. That request's callback refills or extends
 * mGoodsList, and updateListView gives the list to the adapter. Quantity events from the rows
 * reach numChangeListener or goodsNumChangedListener, which call the delete, add or adjust
 * request. On success, each request writes the row's new cart_count into mGoodsList and the
 * adapter's per-goods count.
 */
package com.ixdelix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixdelix.ChangeCityListActivity;
import com.ixdelix.LoginActivity;
import com.ixdelix.NearShopDetailActivity;
import com.ixdelix.R;
import com.ixdelix.adapter.ConvenientStoreGoodsAdapter;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.ConvenientStoreGoods;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.ShopCartNumEntity;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.GoodNumChangedListener;
import com.ixdelix.listener.NumChangeListener;
import com.ixdelix.widget.DialogManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListFragment;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.api.HttpRequest;
import com.cynora.framework.util.ToolUtil;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsFragment extends BaseListFragment {

	/**
	 * Kept across onCreateView calls so the same inflated view is reused when the fragment's view
	 * is rebuilt.
	 */
	private View mView;
	private int mFragmentType;
	private String mShopId;
	private String title;
	private int iconId;
	private int textColor;
	/**
	 * onCreate overwrites this with getString("catid"), which is null when the argument is absent;
	 * getNearlyShopData then leaves cat_id out of the request.
	 */
	private String mCatId = "0";
	private ConvenientStoreGoodsAdapter mAdapter;
	private ArrayList<ConvenientStoreGoods> mGoodsList = new ArrayList<ConvenientStoreGoods>();
	private LocationClient mLocationClient;
	private String mLat = "";
	private String mLng = "";
	private String mKeyWord; // 关键字
	private String mOwnerUid; // 店主用户id
	private boolean mIsClaim = true; // true:是已认领的店铺
	/**
	 * Worked out once, when updateListView first builds the adapter; later calls only push this
	 * value to the adapter again.
	 */
	boolean mIsLoginOwnerUser = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A View can have only one parent, so a reused view is detached from its old container
		// before being returned; re-adding it while attached would throw IllegalStateException.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		} else {
			mView = inflater.inflate(R.layout.goods_fragment_view, container,
					false);
		}
		return mView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All arguments are optional; missing string keys come back null, and a missing shop_id
		// makes every list request stop with a toast.
		if (getArguments() != null) {
			mFragmentType = getArguments().getInt("type");
			mShopId = getArguments().getString("shop_id");
			mCatId = getArguments().getString("catid");
			mOwnerUid = getArguments().getString("owner_uid");
			mIsClaim = getArguments().getBoolean("is_claim", true);
			mKeyWord = getArguments().getString("keywords");

		}
	}

	@Override
	public void setupViews(View view) {
		super.setupViews(view);
		// Registered here and unregistered in onDestroy; each matching broadcast reloads the first
		// page.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.xizuelife.intent.action.action_searchshopgoods");
		mContext.registerReceiver(mReceiver, filter);
		// The last saved position is used so the first load doesn't wait for a fix; with nothing
		// saved, mLat and mLng stay empty strings.
		MapInfo location = Common.getCurrentLocation(mContext);
		if (location != null) {
			mLat = location.getLat();
			mLng = location.getLon();
		}
		getNearlyShopData("" + mLat, "" + mLng, false, mCatId);
	}

	// 获取定位信息
	private void getLocationData() {
		// At most one client exists at a time; the listener stops and clears it after its first
		// result, so each call gets a single fix.
		if (mLocationClient == null) {
			// 针对定位服务是否开启
			mLocationClient = ToolUtil
					.getLocation(mContext, new BDLocationListener() {

						@Override
						public void onReceiveLocation(BDLocation locationReceiver) {
							// A fix stores the coordinates and reloads the list; a null fix opens
							// the city chooser instead.
							if (locationReceiver != null) {
								mLat = String.valueOf(locationReceiver.getLatitude());
								mLng = String.valueOf(locationReceiver.getLongitude());
								Log.e("LoveLift::", mLat + "----weidu:"
										+ mLng);
								getNearlyShopData("" + mLat, "" + mLng, false,
										mCatId);
							} else {// 不能获取位置信息 跳转到选择城市页面
								Intent mIntent = new Intent();
								mIntent.setClass(mContext,ChangeCityListActivity.class);
								startActivity(mIntent);
							}
							if (mLocationClient != null) {
								mLocationClient.stop();
								mLocationClient = null;
							}
							// This runs for a null fix too, and then saves the previous mLat and
							// mLng, which may be empty strings.
							MapInfo info = new MapInfo();
							info.setLat(String.valueOf(mLat));
							info.setLon(String.valueOf(mLng));
							Common.saveCurrentLocation(mContext, info);
						}
					});
		}
	}

	/**
	 * Builds the request from uid (only when logged in), the shop id, cat_id (only when non-empty)
	 * and the keyword held by the hosting activity. isLoadMore decides whether the reply replaces
	 * or extends mGoodsList.
	 */
	private void getNearlyShopData(String lat, String lng, boolean isLoadMore,
			String catId) {
		String uid = Common.getUid(mContext);
		// With no shop id, no request is sent and the list keeps its current rows.
		if (TextUtils.isEmpty(mShopId)) {
			new XZToast(mContext, "店铺不存在");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		if (!TextUtils.isEmpty(uid)) {
			params.put("uid", uid);
		}
		params.put("id", String.valueOf(mShopId));
		if (!TextUtils.isEmpty(catId)) {
			params.put("cat_id", catId);
		}
		// This cast needs the fragment to be hosted by NearShopDetailActivity; any other host
		// throws ClassCastException here.
		params.put("keyword",((NearShopDetailActivity)getActivity()).getText());
		showProgressDialog();
		// 解析数据也实时更新
		getListData(isLoadMore, new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean status, JSONObject result) {
				hideProgressDialog();
				if (status) {
					// When status is false the list and the adapter are left as they were.
					String data = result.getString("data"); // 解析数据
					List<ConvenientStoreGoods> goodsFromJson = JSONObject
							.parseArray(data, ConvenientStoreGoods.class);// 转换
					// A refresh clears old rows before adding and a load-more appends. With 10
					// rows shown, a load-more returning 10 gives 20, while a refresh returning 10
					// gives 10; a refresh returning none leaves the list empty.
					if (!isLoadMore) {
						if (mGoodsList != null && mGoodsList.size() > 0) {
							mGoodsList.clear();
						}
					}
					if (goodsFromJson != null && goodsFromJson.size() > 0) {
						mGoodsList.addAll(goodsFromJson);
					}
					updateListView();
				}
			}
		}, "https://www.appserver.example/index.php" + GlobalInterface.SHOPGOODSLIST, params);
	}

	// 更新列表视图
	private void updateListView() {
		// The first call builds the adapter and attaches it to the list view; later calls only
		// refresh it.
		if (mAdapter != null) {
			mAdapter.setIsOwener(mIsLoginOwnerUser);
			mAdapter.notifyDataSetChanged();
		} else {
			// 判断当前登陆账号是否是店主用户
			String uid = Common.getUid(mContext);
			// Owner mode needs a logged-in uid and a known owner uid. Within that, it needs a
			// matching uid or an unclaimed shop, so a logged-out user never gets owner mode, even
			// for an unclaimed shop.
			if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(mOwnerUid)) {
				if (uid.equals(mOwnerUid) || !mIsClaim) {// 判断是否店主本人进来以及店铺下是否是未认领的
					mIsLoginOwnerUser = true;
				}
			}
			mAdapter = new ConvenientStoreGoodsAdapter(mContext, mGoodsList);
			mAdapter.setIsClaim(mIsClaim);
			mAdapter.setIsOwener(mIsLoginOwnerUser);
			mListView.setAdapter(mAdapter);
		}
		// Set on every update; setting the same listeners again has no further effect.
		mAdapter.setNumChangeListener(numChangeListener);
		mAdapter.setGoodsNumChangedListener(goodsNumChangedListener);
	}

	@Override
	protected void onRefreshStateChanged(int refreshState,
			PullToRefreshBase refreshView) {
		// State 1 reloads the first page and state 2 appends the next one; any other state is
		// ignored.
		if (refreshState == 1) {
			getNearlyShopData("" + mLat, "" + mLng, false, mCatId);
		} else if (refreshState == 2) {
			getNearlyShopData("" + mLat, "" + mLng, true, mCatId);
		}

	}

	/**
	 * flag is the requested quantity, with 0 meaning clear. The goods id comes from mGoodsList at
	 * position, not from the id argument. For example, cart_count 0 with flag 3 adds one unit,
	 * while cart_count 2 with flag 3 sets the cart to 3.
	 */
	NumChangeListener numChangeListener = new NumChangeListener() {

		@Override
		public void onNumChange(View addBtn, View deleteBtn, int count,
				int position, int flag, final String id) {
			final ConvenientStoreGoods goodEntity = mGoodsList.get(position);
			final String goodId = goodEntity.id;
			// A closed shop and goods with sizes are both rejected before any request is sent.
			if (goodEntity.is_close == 1) {
				new XZToast(mContext, "该店铺已经打烊啦");
				return;
			}
			if (goodEntity.is_size == 1) {// 商品有规格先进详情选择规格数量再进行传
				new XZToast(mContext, "该商品存在规格，请查看商品详情选择规格");
				return;
			}
			if (flag == 0) {// 清零，删除购物车中的该商品
				deleteGoodsFromShopCar(goodId, position);

			} else {
				if (goodEntity.cart_count == 0) {// 加入购物车
					addGoodsToCar(goodId, position);
				} else {
					ajustShopCarNum(flag, goodId, position);// 调整购物车中商品需要数量
				}
			}
		}
	};

	GoodNumChangedListener goodsNumChangedListener = new GoodNumChangedListener() {
		@Override
		public void onNumberChanged(View v, String amount, int position,
				int type, boolean click) {
		}

		// childPosition indexes mGoodsList; position is only passed on to the dialog.
		@Override
		public void onGroupChildNumChanged(View v, String amount, int position,
				int type, int childPosition, boolean click) {
			if (click) {// 可以继续点击
				final ConvenientStoreGoods goodEntity = mGoodsList
						.get(childPosition);
				// Out-of-stock goods and an amount of "-1" are both refused with the same toast.
				if (goodEntity.stock == 0 || amount.equals("-1")) {
					new XZToast(mContext, "库存不足");
					return;
				}
				if (goodEntity.is_size == 1) {// 商品有规格先进详情选择规格数量再进行传
					new XZToast(mContext, "该商品存在规格，请查看商品详情选择规格");
					return;
				}
				DialogManager.showAddOrDiscreaseNumAlertDialog(mContext,
						mContext, v, amount, position,
						new DialogManager.changeNumberListener() {
							@Override
							public void numberChanged(String amount) {
								DialogManager.dismiss();
								// The entry is read again at childPosition because the list may
								// have been reloaded while the dialog was open.
								final ConvenientStoreGoods goodEntity = mGoodsList
										.get(childPosition);// 重新取一下列表中的最新数据，防止弹出对话框时间太长数据已经改变了，重新刷新一次数据
								if (goodEntity.is_close == 1) {
									new XZToast(mContext, "该店铺已经打烊啦");
									return;
								}
								final String id = goodEntity.id;
								// For goods not yet in the cart, one unit is added whatever amount
								// was entered. Otherwise the entered amount becomes the cart
								// quantity, and a non-numeric amount makes Integer.parseInt throw
								// NumberFormatException.
								if (goodEntity.cart_count == 0) {// 加入购物车
									addGoodsToCar(id, childPosition);
								} else {
									ajustShopCarNum(Integer.parseInt(amount),
											id, childPosition);// 调整购物车中商品需要数量
								}
							}

							@Override
							public void cancleDialog() {
								DialogManager.dismiss();
							}
						});
			}
		}
	};

	// 从购物车中删除商品
	private void deleteGoodsFromShopCar(final String goodId,
			final int childPosition) {
		// A logged-out user is sent to the login screen and no request is made; the same check
		// guards adding and adjusting.
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {// 提示登陆
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("id", goodId);
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean status, JSONObject result) {
				hideProgressDialog();
				if (status) {
					// Only a state code of 0 counts as a successful removal; then both the row and
					// the adapter show a count of 0.
					AppState appState = new AppState(result.getString("state"));
					if (appState != null && appState.code == 0) {// 删除购物车成功
						mGoodsList.get(childPosition).cart_count = 0;
						mAdapter.setmData(goodId, "0");
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}, "https://www.appserver.example/index.php"
				+ GlobalInterface.DELETE_SHOP_CAR_GOODS, params);
	}

	// 添加商品到购物车
	private void addGoodsToCar(final String goodsId, final int childPosition) {
		// Adding always sends a count of 1; larger quantities go through ajustShopCarNum.
		final String count = String.valueOf(1);
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {// 提示登陆
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("count", count);
		if (!TextUtils.isEmpty(goodsId)) {
			params.put("id", goodsId);
		}
		showProgressDialog();
		HttpRequest.getInstance(mContext).requestJSON(
				new CallBack<JSONObject>() {
					@Override
					public void onError(VolleyError error) {
						hideProgressDialog();
						new XZToast(mContext, error.errorMsg);
					}

					@Override
					public void onComplete(boolean status, JSONObject result) {
						hideProgressDialog();
						if (status) {
							new XZToast(mContext, "添加购物车成功");
							ShopCartNumEntity numInfo = JSONObject
									.parseObject(
											result.getString("data"),
											ShopCartNumEntity.class);
							// The row's count is raised by one only when the data parses, but the
							// cart refresh broadcast below is sent for every successful reply.
							if (numInfo != null) {
								int cart_count = mGoodsList.get(childPosition).cart_count+1;
								mGoodsList.get(childPosition).cart_count = cart_count;
								mAdapter.setmData(goodsId, "1");
								mAdapter.notifyDataSetChanged();
							}
							mContext.sendBroadcast(new Intent(
									"com.lovelife.intent.action.ACTION_REFRESH_SHOP_CART_NUM"));
						}
					}
				}, "https://www.appserver.example/index.php"
						+ GlobalInterface.ADD_TO_SHOP_CART, params);

	}

	/**
	 * count is the new total, not a change; for example, a row at 2 with count 5 ends with
	 * cart_count 5.
	 */
	private void ajustShopCarNum(final int count, final String goodsId,
			final int childPosition) {
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {// 提示登陆
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("count", String.valueOf(count));
		params.put("id", goodsId);
		params.put("uid", uid);
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean status, JSONObject result) {
				hideProgressDialog();
				if (status) {
					// The cart badge refresh is broadcast before the local row is updated.
					mContext.sendBroadcast(new Intent(
							"com.lovelife.intent.action.ACTION_REFRESH_SHOP_CART_NUM"));
					mGoodsList.get(childPosition).cart_count = count;
					mAdapter.setmData(goodsId, String.valueOf(count));
					mAdapter.notifyDataSetChanged();
				}
			}
		}, "https://www.appserver.example/index.php" + GlobalInterface.AJUST_SHOP_CAR_NUM,
				params);

	}

	/**
	 * Stores the broadcast keywords and reloads the first page; the request itself reads its
	 * keyword from the hosting activity.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;
			String action = intent.getAction();
			if (TextUtils.isEmpty(action))
				return;
			if (action.equals("com.xizuelife.intent.action.action_searchshopgoods")) {
				mKeyWord = intent.getStringExtra("keywords");
				getNearlyShopData("" + mLat, "" + mLng, false, mCatId);
			} 
		}
	};

	@Override
	public void onDestroy() {
		// Stopping the client here keeps a late location callback from reloading data after the
		// fragment is destroyed.
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		super.onDestroy();
		// Balances the registration made in setupViews.
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
		}
	}


	/**
	 * Tab metadata read by the base class; the setters must be called before the tab is shown or
	 * defaults of 0 and null are returned.
	 */
	@Override
	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	@Override
	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
