/*
 * Shows a shop's goods for management: it loads them from the server using the shop id from the
 * starting intent and an optional search keyword, and it lets the user change or delete items one
 * row at a time. getData fetches items and either replaces or appends to mVipList. updateListView
 * builds the adapter on first use and after that only refreshes it. Row actions reach editGoods
 * through the adapter listener, which patches or removes the entry at that row once the server
 * reports success. Search, clearing the box, pull to refresh and a broadcast all reload the list.
 */
package com.ixdelix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.adapter.ManagerGoodsListAdapter;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.GoodsDetailEntity;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.ManagerGoodsListItemListener;
import com.ixdelix.sortlist.ClearEditText;
import com.ixdelix.widget.MMAlert;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManagerGoodsListActivity extends PhotoListActivity implements
		TextView.OnEditorActionListener {
	/**
	 * Items shown by the list; handed to the adapter when it is first created and afterwards
	 * changed in place, each change followed by notifyDataSetChanged. An item's
	 * isShowOperateLayout flag opens its action bar; showMoreView opens one, while scrolling and
	 * editListener close them all.
	 */
	private List<GoodsDetailEntity> mVipList = new ArrayList<GoodsDetailEntity>();
	private ManagerGoodsListAdapter mAdapter;
	private LinearLayout mRightBtn, mLeftBtn;
	/**
	 * Broadcast action that mReceiver listens for; receiving it reloads the list with the current
	 * keyword, replacing the rows.
	 */
	public static final String REFRESH_GOODS_LIST = "com.xizuelife.intent.action.REFRESH_GOODS_LIST";
	/**
	 * Read from the intent extras shop_id and selltype, defaulting to 0; a shop id of 0 makes
	 * every request stop with a toast, and both values are forwarded to AddGoodsActivity.
	 */
	private int mShopId, mSellType;
	/**
	 * Search text sent as the keyword parameter; it stays null until the search box text first
	 * changes or is cleared.
	 */
	private String mKeyword;
	private ClearEditText mEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_group);
	}

	@Override
	public void setupViews() {
		super.setupViews();
		findViewById(R.id.title_layout).setVisibility(View.GONE);
		findViewById(R.id.title_top_layout).setVisibility(View.VISIBLE);
		Intent intent = getIntent();
		mShopId = intent.getIntExtra("shop_id", 0);
		mSellType = intent.getIntExtra("selltype", 0);
		mRightBtn = (LinearLayout) findViewById(R.id.right_layout);
		mRightBtn.setOnClickListener(this);

		mLeftBtn = (LinearLayout) findViewById(R.id.left_layout);
		mLeftBtn.setOnClickListener(this);

		mEditText = (ClearEditText) findViewById(R.id.goods_search_edt);
		// Keeps mKeyword in step with every edit, so a pull to refresh searches with whatever is
		// typed even if the search key was never pressed.
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = s.toString();
				mKeyword = str;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Puts a search key on the soft keyboard; with single line text input its press arrives in
		// onEditorAction as IME_ACTION_SEARCH.
		mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mEditText.setSingleLine(true);
		mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
		mEditText.setOnEditorActionListener(this);
		mEditText.setOnClearClickLister(mOnClearClick);
		mListView.setDivider(null);

		// Registered here and unregistered in onDestroy, so REFRESH_GOODS_LIST reloads the list
		// only while this activity exists.
		IntentFilter filter = new IntentFilter();
		filter.addAction(REFRESH_GOODS_LIST);
		mContext.registerReceiver(mReceiver, filter);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Once the user starts scrolling, every open row action bar is closed and the view
				// refreshed; changes back to idle do nothing.
				if (mAdapter != null && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					for (int i = 0; i < mVipList.size(); i++) {
						if (mVipList.get(i).isShowOperateLayout) {
							mVipList.get(i).isShowOperateLayout = false;
						}
					}
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		// First load replaces the list, sending the keyword as null unless the box has already
		// changed.
		getData(false, 0);
	}

	/**
	 * Runs when the clear icon of the search box is tapped: empties both the box and mKeyword,
	 * then reloads the unfiltered list.
	 */
	ClearEditText.OnClearClick mOnClearClick = new ClearEditText.OnClearClick() {

		@Override
		public void onClearListener() {
			mEditText.setText("");
			mKeyword = "";
			getData(false, 0);
		}
	};

	/**
	 * Handles only the search action; returning true consumes it, while other actions return false
	 * so default handling still runs.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			hideKeyboard();
			mKeyword = mEditText.getText().toString();
			getData(false, 0);
			return true;
		}
		return false;
	}

	/**
	 * Requests goods for mShopId and mKeyword through getListData. With isLoadMore false the list
	 * is cleared before new items are added, so a search or pull down replaces the rows; with true
	 * the items are appended. A missing uid or a shop id of 0 stops before any request with a
	 * toast, and no progress dialog is shown.
	 */
	private void getData(final boolean isLoadMore, final int index) {
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			new XZToast(mContext, "用户不存在");
			return;
		}
		Map<String, String> paramMap = new HashMap<String, String>();
		if (!TextUtils.isEmpty(uid)) {
			paramMap.put("uid", uid);
		}
		if (mShopId == 0) {
			new XZToast(mContext, "店铺不存在");
			return;
		}
		paramMap.put("id", String.valueOf(mShopId));
		paramMap.put("keyword", mKeyword);
		showProgressDialog();
		getListData(isLoadMore, new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean isCache, JSONObject result) {
				hideProgressDialog();
				// Only a completion with isCache true is parsed; any other completion just hides
				// the dialog.
				if (!isCache) {
					return;
				}
				List<GoodsDetailEntity> entitys = JSONArray.parseArray(
						result.getString("data"), GoodsDetailEntity.class);
				if (!isLoadMore) {
					mVipList.clear();
				}
				// An empty or missing data array adds nothing, leaving the old rows on load more
				// or an empty list after a reload, but the view is still refreshed.
				if (entitys != null && entitys.size() != 0) {
					mVipList.addAll(entitys);
				}
				updateListView(index);
			}
		}, "https://www.api.example/index.php" + GlobalInterface.GOODSLISTS, paramMap);
	}

	/**
	 * Builds the adapter on the first completed load and attaches it to mListView; later calls
	 * only notify it of changes to mVipList.
	 */
	private void updateListView(int index) {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter = new ManagerGoodsListAdapter(mContext, mVipList, 0,
					new ManagerGoodsListItemListener() {

						@Override
						public void showMoreView(View view, int position) {
							// Opens only the tapped row's bar, e.g. tapping row 2 sets item 2's
							// flag true and clears every other.
							for (int i = 0; i < mVipList.size(); i++) {
								if (i == position) {
									mVipList.get(i).isShowOperateLayout = true;
								} else {
									mVipList.get(i).isShowOperateLayout = false;
								}
							}
							mAdapter.notifyDataSetChanged();
						}

						@Override
						public void editListener(View view, final int position,
								final int type) {
							// Every row's action bar is closed before the action runs, whatever
							// the type.
							for (int i = 0; i < mVipList.size(); i++) {

								mVipList.get(i).isShowOperateLayout = false;

							}
							mAdapter.notifyDataSetChanged();
							// type 10 only closes the operate layout; 3 (price) and 4 (stock) ask for a value first
							if (type == 10) {
								return;
							} else if (type == 3 || type == 4) {
								String title = "";
								if (type == 3) {
									title = "修改价格为:";
								} else if (type == 4) {
									title = "修改库存为:";
								}
								MMAlert.showModifyGoodsDialog(mContext, title,
										new MMAlert.OnAlertOkSelectId() {

											@Override
											public void onOkClick(int which,
													String value) {
												// The value typed in the dialog is sent unchanged as
												// the new price or stock.
												editGoods(
														mVipList.get(position).id,
														type, value, position);
											}
										}, null);
							} else {
								// Any other type, such as 5 which editGoods handles as a delete,
								// goes straight to the server with an empty value.
								editGoods(mVipList.get(position).id, type, "",
										position);
							}
						}
					});
			mListView.setAdapter(mAdapter);
		}
	}

	/**
	 * Sends one change for a single item: uid, shop id, goods id, action type and value. The goods
	 * id must be non-empty and not "0". On success, type 5 removes the row at position; other
	 * types copy price, status, sales count and stock from the returned item into the existing
	 * entry.
	 */
	private void editGoods(String goodsId, final int type, String value,
			final int position) {
		Map<String, String> paramMap = new HashMap<String, String>();
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			new XZToast(mContext, "用户不存在");
			return;
		}
		paramMap.put("uid", uid);
		if (mShopId == 0) {
			new XZToast(mContext, "店铺不存在");
			return;
		}
		paramMap.put("id", String.valueOf(mShopId));
		if (TextUtils.isEmpty(goodsId) || goodsId.equals("0")) {
			new XZToast(mContext, "商品不存在");
			return;
		}
		paramMap.put("goodsid", String.valueOf(goodsId));
		paramMap.put("type", String.valueOf(type));
		paramMap.put("value", String.valueOf(value));
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean isCache, JSONObject result) {
				hideProgressDialog();
				if (!isCache) {
					return;
				}
				AppState appState = new AppState(result.getString("state"));
				if (appState == null) {
					new XZToast(mContext,
							mContext.getResources().getString(
									R.string.commit_data_error));
					return;
				}
				String error = appState.errorMsg;
				// A non-zero code stops here with the server message, or with the generic resource
				// text when that message is empty.
				if (appState.code != 0) {
					if (error == null || error.equals("")) {
						error = mContext.getResources().getString(
								R.string.commit_data_error);
					}
					new XZToast(mContext, error);
					return;
				}
				// type 5 deletes the goods, the others update it in place
				if (type != 5) {
					GoodsDetailEntity entity = JSON.parseObject(
							result.getString("data"), GoodsDetailEntity.class);
					// position is the row index captured when the action was chosen; the existing
					// object is updated in place, so fields not copied here, such as its open
					// flag, keep their values.
					GoodsDetailEntity oldEntity = mVipList.get(position);
					oldEntity.saleprice = entity.saleprice;
					oldEntity.status = entity.status;
					oldEntity.salescount = entity.salescount;
					oldEntity.stock = entity.stock;
					mVipList.set(position, oldEntity);
				} else {
					mVipList.remove(position);
				}
				mAdapter.notifyDataSetChanged();
				// On success the server's message is shown if it has one; only an empty one falls
				// back to the fixed success text.
				if (error == null || error.equals("")) {
					error = "修改成功";
				}
				new XZToast(mContext, error);

			}
		}, "https://www.api.example/index.php" + GlobalInterface.EDITGOODS, paramMap);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_layout:
			finish();
			break;
		case R.id.right_layout:
			// Opens the add goods screen for the same shop and sell type.
			Intent intent = new Intent(mContext, AddGoodsActivity.class);
			intent.putExtra("shop_id", mShopId);
			intent.putExtra("selltype", mSellType);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignores null intents and intents without an action; only REFRESH_GOODS_LIST triggers
			// a reload that replaces the rows.
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}
			if (action.equals(REFRESH_GOODS_LIST)) {
				getData(false, 0);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			// Removes the receiver registered in setupViews.
			unregisterReceiver(mReceiver);
		}
	}

	@Override
	protected void onRefreshStateChanged(int refreshState,
			PullToRefreshBase refreshView) {
		// 1: pull down to refresh, 2: pull up to load more
		if (refreshState == 1) {
			getData(false, 0);
		} else if (refreshState == 2) {
			// Appending keeps the current rows; the shop id and keyword sent are the same as for a
			// reload.
			getData(true, 0);
		}
	}
}
