/*
 * Base activity that connects a pull-to-refresh list view, found under R.id.listview, to paged
 * JSON requests. Pull gestures reach subclasses through onRefreshStateChanged, and subclasses then
 * call getListData. getListData adds the page parameters, sends the request through getData and
 * reads the page count from pageInfo.pageCount. mCurrentPage and mTotalPage are kept between
 * calls, and a call with isRefresh false starts again from the first page. When scrolling stops,
 * an adapter whose idle flag is false is redrawn.
 */
package com.cynora.framework;

import android.graphics.drawable.BitmapDrawable;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.Map;

public abstract class BaseListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,AbsListView.OnScrollListener {
	protected final int PULL_DOWN = 0X01;
	protected final int 		PULL_UP = 0X02;
	/**
	 * Sent as pageSize when the caller passes 0. It is not final, so subclasses may change it.
	 */
	protected int 				PAGE_SIZE = 20;
	protected ListView 			mListView;
	protected PullToRefreshAdapterViewBase	mContainerView;//最外层的容器View：上拉刷新
	protected XZBaseAdapter 		mAdapter = null;//déclaration  l'adapter
	
	private int		mCurrentPage = 0;
	/**
	 * It starts at 1 so that the first request after a reset passes the check (0 < 1).
	 */
	private int		mTotalPage = 1;//记录数据总共有多少页
	
	@Override
	public void setupViews() {
		// If the layout has no such view, mListView stays null, and setAdapter and setListBottom
		// then have no list to act on.
		mContainerView	= (PullToRefreshAdapterViewBase) findViewById(R.id.listview);
		if(mContainerView != null) {
			mContainerView.setMode(PullToRefreshBase.Mode.BOTH);
			mContainerView.setOnRefreshListener(this);
			mContainerView.setOnScrollListener(this);
			
			mListView	= (ListView) mContainerView.getRefreshableView();
			mListView.setCacheColorHint(0);
			// An empty BitmapDrawable as the selector hides the default row highlight.
			mListView.setSelector(new BitmapDrawable()); 
		}
	}
	
	protected void setAdapter(XZBaseAdapter adapter){
		if(adapter != null){
			// The adapter is kept so that onScrollStateChanged can redraw it when scrolling stops.
			// A null adapter is ignored.
			this.mAdapter =adapter;
			mListView.setAdapter(adapter);
		}
	}
	
	protected void setListBottom(){
		// getCount includes header and footer rows, so this scrolls to the very last row.
		mListView.setSelection(mListView.getCount() - 1);
	}
	
	protected abstract void onRefreshStateChanged(int refreshState,PullToRefreshBase<ListView> refreshView);

	/**
	 * 采用默认的每页条数
	 * @param isRefresh
	 * @param callBack
	 * @param url
	 * @param params
	 */
	protected void getListData(final boolean isRefresh, CallBack<JSONObject> callBack, String url, Map<String, String> params){
		getListData(isRefresh,callBack,url,params,0);
	}
	
	/**
	 * 
	 * @param isRefresh
	 * @param callBack
	 * @param url
	 * @param params
	 * @param pageSize 每页条数，如果为0,就是采用默认的每页条数
	 */
	protected void getListData(final boolean isRefresh,final CallBack<JSONObject> callBack, String url, Map<String, String> params,int pageSize){
		
		// The caller's map is written to, so it must be mutable. A pageSize of 0 falls back to
		// PAGE_SIZE.
		if(pageSize == 0){
			params.put("pageSize", PAGE_SIZE + "");
		}else{
			params.put("pageSize", pageSize + "");
		}
		// Resetting to page 0 with 1 total page means the next request asks for page 1.
		if(!isRefresh){
			mCurrentPage = 0;
			mTotalPage = 1;
		}
		
		// Example: pageCount 3 and pages 1 to 3 already loaded gives 3 >= 3, so no request is
		// made. onRefreshComplete is posted to the UI thread from a new thread, so it runs after
		// this call returns.
		if(mCurrentPage >= mTotalPage)	{
			new Thread(new Runnable() {
				@Override
				public void run() {
					BaseListActivity.this.runOnUiThread(new Runnable() {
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
		// The counter moves before the request and moves back if the request fails.
		mCurrentPage++;
		// Page numbers start at 1.
		params.put("page", String.valueOf(mCurrentPage));
		
		getData(new CallBack<JSONObject>() {
			
			@Override
			public void onComplete(boolean success, JSONObject data) {
				if(success && data != null){
					JSONObject pageInfo = data.getJSONObject("pageInfo");
					
					// Without pageInfo, mTotalPage keeps its old value. After a reset that value
					// is 1, so the next load-more stops.
					if(pageInfo != null){
						mTotalPage = pageInfo.getIntValue("pageCount");
					}
				}
				// The caller's callback runs before the refresh indicator is reset.
				callBack.onComplete(success, data);
				if(mContainerView != null){
					mContainerView.onRefreshComplete();
				}
			}
			
			@Override
			public void onError(VolleyError error) {
				// Moving the counter back means a retry asks for the same page. Only this path
				// hides the progress dialog.
				mCurrentPage--;
				callBack.onError(error);
				if(mContainerView != null){
					mContainerView.onRefreshComplete();
				}
				
				hideProgressDialog();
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

	@Override
	public void onScrollStateChanged(AbsListView arg0, int scrollState) {
		switch (scrollState){
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break ;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			break ;
		// The adapter's idle flag is only read here and is not changed.
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			if(mAdapter != null){
				if(!mAdapter.getIdleState()){
					mAdapter.notifyDataSetChanged();
				}
			}
			break ;
		default :
			break ;	
		}
	}

	/**
	 * Required by OnScrollListener; it does nothing here.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
