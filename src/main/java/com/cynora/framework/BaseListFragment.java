/*
 * Fragment version of the paged pull-to-refresh list. Pull gestures go to onRefreshStateChanged,
 * and subclasses call getListData. getListData sends page and pageSize through the HttpRequest
 * singleton's requestJSON. The page count is worked out from pageInfo.total by ceiling division by
 * PAGE_SIZE. A total page count of -1 means it is not yet known, so the first request after a
 * reset always goes out.
 */
package com.cynora.framework;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.api.HttpRequest;
import com.cynora.framework.view.XZToast;

import java.util.Map;

public abstract class BaseListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

	protected final int 				PULL_DOWN = 0X01;
	protected final int 				PULL_UP = 0X02;
	protected int 					PAGE_SIZE = 20;
	protected PullToRefreshAdapterViewBase 			mContainerView;//最外层的容器View：上拉刷新
	protected ListView 				mListView;
	
	private int						mCurrentPage = 0;
	/**
	 * -1 means the page count is unknown, which is why the stop check at 238 tests mTotalPage >=
	 * 0.
	 */
	private int						mTotalPage = -1;//记录数据总共有多少页
	
	@Override
	public void setupViews(View view) {
		super.setupViews(view);
		
		// The view must be a PullToRefreshListView or the cast throws. If the view is missing,
		// mListView stays null.
		mContainerView	= (PullToRefreshListView) view.findViewById(R.id.listview);
		if(mContainerView != null) {
			mContainerView.setMode(PullToRefreshBase.Mode.BOTH);
			mContainerView.setOnRefreshListener(this);
			
			mListView	= (ListView) mContainerView.getRefreshableView();
			mListView.setCacheColorHint(0);
		}
	}
	
	protected void addHeaderView(View headerView) {
		// Removing the view first keeps a repeated call from adding the same header twice. Passing
		// false makes the header not selectable.
		mListView.removeHeaderView(headerView);
		mListView.addHeaderView(headerView, null, false);
	}
	
	protected void setAdapter(ListAdapter adapter){
		if(adapter != null){
			mListView.setAdapter(adapter);
		}
	}
	
	protected abstract void onRefreshStateChanged(int refreshState,PullToRefreshBase<ListView> refreshView);
	
	
	protected void getListData(final boolean isRefresh, final CallBack<JSONObject> callBack, String url, Map<String, String> params) {
		// PAGE_SIZE is always sent, and the same value is used later to count pages.
		params.put("pageSize", PAGE_SIZE + "");
			if(!isRefresh) {
				mCurrentPage = 0;
				mTotalPage = -1;
			}
			
			// Loading stops once the page counter reaches mTotalPage, the page count worked out
			// from pageInfo "total", the number of results.
			if(mTotalPage >= 0 && mCurrentPage >= mTotalPage)	{
				// The refresh end is posted back to the UI thread, so it runs after this call
				// returns.
				new Thread( new Runnable() {
					@Override
					public void run() {
						mContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mContainerView.onRefreshComplete();
							}
						});
					}
				}).start();
				new XZToast(mContext, mContext.getString(R.string.no_more_data));
				return;
			}
			mCurrentPage++;
		
		params.put("page", String.valueOf(mCurrentPage));
		
		HttpRequest.getInstance(mContext).requestJSON(new CallBack<JSONObject>() {
			@Override
			public void onComplete(boolean success, JSONObject data) {
				// Both a failed completion and onError roll back the counter, so a retry asks for
				// the same page again.
				if(!success) mCurrentPage--;
				if(data != null){
					if(data.containsKey("pageInfo")){
						// Example: a total of 45 with PAGE_SIZE 20 gives (45 + 19) / 20 = 3 pages.
						// A total of 0 gives 0, so the next load-more stops at once.
						mTotalPage = (data.getJSONObject("pageInfo").getIntValue("total") + PAGE_SIZE - 1) / PAGE_SIZE;
					}
				}
				callBack.onComplete(success, data);
				mContainerView.onRefreshComplete();
			}
			
			@Override
			public void onError(VolleyError error) {
				mCurrentPage--;
				callBack.onError(error);
				mContainerView.onRefreshComplete();
				hideProgressDialog();
				// The network error toast is shown after the caller has handled the error.
				new XZToast(mContext, mContext.getString(R.string.promptNetError));
			}
		},url,params);
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		onRefreshStateChanged(PULL_DOWN, refreshView);
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		onRefreshStateChanged(PULL_UP, refreshView);
	}

}
