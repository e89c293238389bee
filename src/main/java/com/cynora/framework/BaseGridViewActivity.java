/*
 * Paged grid screen. setupViews finds a pull-to-refresh view with both pull directions enabled,
 * and both gestures go to the subclass's onRefreshStateChanged, which responds by calling
 * getListData. That helper tracks the current and total page, adds page and pageSize to the
 * request, and stops with a toast once the last page is reached. The total comes from
 * pageInfo.pageCount in each successful response.
 */
package com.cynora.framework;

import android.graphics.drawable.BitmapDrawable;
import android.widget.AbsListView;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.Map;

public abstract class BaseGridViewActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2, AbsListView.OnScrollListener {

	protected final int PULL_DOWN = 1;
	protected final int PULL_UP = 2;

	protected int PAGE_SIZE = 20;
	
	protected PullToRefreshAdapterViewBase mContainerView;
	protected GridView mGridView;

	protected XZBaseAdapter mAdapter = null;

	/**
	 * Pages are numbered from 1; 0 means no page has been loaded yet.
	 */
	private int mCurrentPage = 0;
	private int mTotalPage = 1;

	@Override
	public void setupViews() {
		// Subclasses that override setupViews must call super, and their layout needs a view with
		// id gridview.
		mContainerView = (PullToRefreshAdapterViewBase) findViewById(R.id.gridview);
		if (mContainerView != null) {
			mContainerView.setMode(PullToRefreshBase.Mode.BOTH);
			mContainerView.setOnRefreshListener(this);
			mContainerView.setOnScrollListener(this);
			mGridView = (GridView)mContainerView.getRefreshableView();
			mGridView.setCacheColorHint(0);
			mGridView.setSelector(new BitmapDrawable());
		}
	}

	protected void setAdapter(XZBaseAdapter adapter) {
		if (adapter != null) {
			mAdapter = adapter;
			mGridView.setAdapter(adapter);
		}
	}

	protected void setListBottom() {
		mGridView.setSelection(mGridView.getCount() - 1);
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase refreshView) {
		onRefreshStateChanged(PULL_DOWN, refreshView);
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase refreshView) {
		onRefreshStateChanged(PULL_UP, refreshView);
	}

	protected abstract void onRefreshStateChanged(int refreshState,
			PullToRefreshBase refreshView);

	protected void getListData(boolean isPullUp,
			final CallBack<JSONObject> callBack, String url,
			Map<String, String> map) {
		getListData(isPullUp, callBack, url, map, 0);
	}

	protected void getListData(boolean isPullUp,
			final CallBack<JSONObject> callBack, String url,
			Map<String, String> map, int pageSize) {
		// The map must be non-null because both page and pageSize are written into it. A pageSize
		// of 0 means PAGE_SIZE, which is 20 unless a subclass changes it.
		if (pageSize == 0) {
			map.put("pageSize", "" + PAGE_SIZE);
		} else {
			map.put("pageSize", "" + pageSize);
		}

		// A pull-down or first load restarts at page 1. Example: page 1 returns pageCount 3,
		// pull-ups then request pages 2 and 3, and the next pull-up finds 3 >= 3 and stops. If a
		// response lacks pageInfo, the total keeps its old value, so with the initial 1 the second
		// pull-up already stops.
		if (!isPullUp) {
			mCurrentPage = 0;
			mTotalPage = 1;
		}

		if (mCurrentPage >= mTotalPage) {
			// Goes through a background thread so that onRefreshComplete runs on the UI thread
			// after this call returns, not inside it.
			new Thread(new Runnable() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mContainerView.onRefreshComplete();
						}
					});
				}
			}).start();

			new XZToast(mContext, mContext.getString(R.string.no_more_data));
			hideProgressDialog();
			return;
		}
		// The page number advances before the request and is rolled back on error.
		mCurrentPage++;
		map.put("page", String.valueOf(mCurrentPage));

		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				mCurrentPage--;
				callBack.onError(error);
				if (mContainerView != null) {
					mContainerView.onRefreshComplete();
				}
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject result) {
				if (success && result != null) {
					JSONObject pageInfo = result.getJSONObject("pageInfo");
					if (pageInfo != null) {
						mTotalPage = pageInfo.getIntValue("pageCount");
					}
				}
				callBack.onComplete(success, result);
				if (mContainerView != null) {
					mContainerView.onRefreshComplete();
				}
			}

		}, url, map);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// On idle, the grid is refreshed only when the adapter's getIdleState returns false.
			if (mAdapter != null && !mAdapter.getIdleState()) {
				mAdapter.notifyDataSetChanged();
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

}
