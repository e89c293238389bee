/*
 * Shows a paged, pull-to-refresh list of Group items from the server using the item_shop_comment
 * row layout, and each tap opens ShopCommentDetailActivity. Loading follows a small state machine:
 * setupViews loads page 1 in STATE_NORMAL, refresh resets to page 1, and load-more advances
 * currPage. The callback then merges results into mList before showData builds or notifies the
 * adapter. After every successful load nine empty Group items are appended, and a load-more first
 * strips the nine added by the previous load. From onCreate to onDestroy the activity stays
 * registered with EventBus and reloads on each UpdateTeam event; a search IME action also reloads.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.adapter.HobbyGroupListAdapter;
import com.ixdelix.entity.Group;
import com.ixdelix.event.UpdateTeam;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的评论页面
 */
public class ShopCommentActivity extends IndexActivity implements
		TextView.OnEditorActionListener {
	
	/**
	 * Load modes read by the callback and showData: NORMAL builds the adapter, REFREH replaces the
	 * rows, MORE appends.
	 */
	private final static int STATE_NORMAL = 0;
	private final static int STATE_REFREH = 1;
	private final static int STATE_MORE = 2;
	private List<Group> mList = new ArrayList<Group>();
	private int currPage = 1;
	private int totalPage = 1;
	private int pageSize = 20;
	private int state;
	RecyclerView mRecyclerView;
	MaterialRefreshLayout mRefreshLaout;
	private CommonAdapter<Group> myGroupListAdapter;
	private HobbyGroupListAdapter mNearlyGroupAdapter;
	/**
	 * Sent as the keyword parameter of every list request.
	 */
	private String mSearch;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_money);
		// Registered here and unregistered in onDestroy, so UpdateTeam events reach onMessageEvent
		// only while the activity exists.
		EventBus.getDefault().register(this);
	}

	@Override
	public void setupViews() {
		setTitleLayout("我的评论");
		
		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		mRefreshLaout = (MaterialRefreshLayout) findViewById(R.id.refresh_view);
		initRefreshLayout();
		state = STATE_NORMAL;
		currPage = 1;
		getGroupList();
	}

	// 群列表
	public void getGroupList() {
		// The request is sent even when no uid is stored.
		String uid = Common.getUid(mContext);
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("token", Common.getToken(mContext));
		map.put("keyword", mSearch);
		map.put("page", "" + currPage);
		
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				onLoadFailed();
			}
			
			@Override
			public void onComplete(boolean isSuccess, JSONObject data) {
				hideProgressDialog();
				if (!isSuccess) {
					onLoadFailed();
					return;
				}

				// Refresh and first loads drop every row, placeholders included. In MORE mode only
				// the nine tail placeholders from the previous load are removed, e.g. 20 real rows
				// plus 9 placeholders is 29, and trimming indices 20 to 28 leaves 20 before the
				// next page is appended.
				if (state != STATE_MORE && mList != null && mList.size() > 0) {
					mList.clear();
				} else if (state == STATE_MORE && mList.size() >= 9) {
					mList.subList(mList.size() - 9, mList.size()).clear();
				}

				JSONObject pageInfo = data.getJSONObject("pageInfo"); // 获取分页信息
				if (pageInfo != null) {
					totalPage = pageInfo.getIntValue("pageCount");
					// The server's page and pageCount replace the local counters; load-more
					// compares them.
					currPage = pageInfo.getIntValue("page");
				}

				List<Group> gList = JSONArray.parseArray(data.getString("data"),
						Group.class);
				if (gList != null && gList.size() > 0) {
					mList.addAll(gList);
				}

				// 追加9个空占位项
				for (int i = 0; i < 9; i++) {
					// These are added after the page's rows, so they always sit at the tail where
					// the next load-more trim expects them.
					mList.add(new Group());
				}

				showData();
			}
		}, "https://www.backend.example/index.php" + GlobalInterface.USER_ADDRESS_LIST, map);
	}
	
	private void showData() {
		switch (state) {
		case STATE_NORMAL:
			// Built only on the first successful load; convert binds nothing, so every row shows
			// the layout as inflated.
			myGroupListAdapter = new CommonAdapter<Group>(mContext,
					R.layout.item_shop_comment, mList) {

				@Override
				protected void convert(ViewHolder holder, Group item,
						int position) {
				}
			};
			mRecyclerView.setAdapter(myGroupListAdapter);
			mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
			mRecyclerView.setItemAnimator(new DefaultItemAnimator());

			myGroupListAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View view, RecyclerView.ViewHolder holder,
						int position) {
					// Every row, placeholder or not, opens the same detail screen with no extras.
					startActivity(new Intent(mContext, ShopCommentDetailActivity.class));
				}

				@Override
				public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder,
						int position) {
					return false;
				}
			});
			mRefreshLaout.finishRefresh();
			break;
		case STATE_REFREH:
			myGroupListAdapter.notifyDataSetChanged();
			mRecyclerView.scrollToPosition(0);
			mRefreshLaout.finishRefresh();
			break;
		case STATE_MORE:
			myGroupListAdapter.notifyDataSetChanged();
			mRecyclerView.scrollToPosition(mList.size());
			mRefreshLaout.finishRefreshLoadMore();

			break;
		}
	}
	
	/**
	 * currPage is advanced before the request, and onLoadFailed reverts it if the request fails.
	 */
	private void loadMoreData() {
		state = STATE_MORE;
		currPage++;
		getGroupList();
	}

	private void onLoadFailed() {
		if (state == STATE_MORE) {
			// Undoes the load-more increment, e.g. a failed page 3 returns currPage to 2 so it is
			// retried next time.
			currPage--;
			mRefreshLaout.finishRefreshLoadMore();
		} else {
			mRefreshLaout.finishRefresh();
		}
	}

	// 刷新列表
	private void refreshData() {
		state = STATE_REFREH;
		currPage = 1;
		// Falls back to NORMAL while no adapter exists yet, so showData builds one instead of
		// notifying a null adapter.
		if (myGroupListAdapter == null) {
			state = STATE_NORMAL;
		}
		getGroupList();
	}
	
	/**
	 * RefreshView 监听事件
	 */
	private void initRefreshLayout() {
		mRefreshLaout.setLoadMore(true);
		mRefreshLaout.setMaterialRefreshListener(new MaterialRefreshListener() {

			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				refreshData();
			}

			@Override
			public void onRefreshLoadMore(
					MaterialRefreshLayout materialRefreshLayout) {
				super.onRefreshLoadMore(materialRefreshLayout);
				// Another page is requested only while the server reported more pages; otherwise a
				// toast is shown and the indicator stops at once.
				if (currPage < totalPage) {
					loadMoreData();
				} else {
					new XZToast(mContext, "没有更多数据啦");
					mRefreshLaout.finishRefreshLoadMore();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		switch (v.getId()) {
		case R.id.leftlayout:
			this.finish();
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The search action reloads from page 1 with mSearch as the keyword and consumes the
		// event.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			hideKeyboard();
			refreshData();
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(UpdateTeam team) {
		// Each UpdateTeam event, delivered on the main thread, reloads the list from page 1.
		refreshData();
	}
}
