package com.cjj;

/**
 * Stand-in for android-materialrefreshlayout's MaterialRefreshListener (com.cjj): told when a
 * MaterialRefreshLayout is pulled down to refresh, or pulled up to load more.
 */
public abstract class MaterialRefreshListener {

	public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

	public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
	}
}
