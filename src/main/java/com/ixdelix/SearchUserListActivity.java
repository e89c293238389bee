/*
 * Shows a paged list of users matching the keyword from the launching intent, sending the device
 * position with the search when one was found. setupViews starts a one-shot AMap location request.
 * When a result arrives, the listener stores the coordinates (on success only) and then calls
 * searchNearlyUser, which posts uid, token, page and optional lat, lng and keyword. The response
 * updates currPage and totalPage from pageInfo and either replaces or extends mList, and showData
 * then builds the adapter or notifies it. The state field, set by refreshData and loadMoreData
 * before each request, decides whether results are cleared, where the list scrolls and which
 * refresh indicator is finished.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.VolleyError;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.util.GlideUtils;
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

/**
 * 用户列表
 */
public class SearchUserListActivity extends IndexActivity
{
	/**
	 * Load-more in progress: results are appended to mList instead of replacing it, and a failure
	 * rolls currPage back.
	 */
	private static final int STATE_MORE = 2; // 已经获取到更多数据

	/**
	 * First load: showData builds the adapter, layout manager and click listener only in this
	 * state.
	 */
	private static final int STATE_NORMAL = 0;

	/**
	 * currPage is reset to 1, the first page replaces the list, and the view scrolls back to the
	 * top.
	 */
	private static final int STATE_REFREH = 1; // 下拉刷新过程中

	private String keyword;

	RecyclerView mRecyclerView;

	MaterialRefreshLayout mRefreshLaout;

	/**
	 * 1-based page sent as the page parameter; after each successful load it is overwritten by
	 * pageInfo.page from the server.
	 */
	private int currPage = 1; // 已加载到第几页了

	private CommonAdapter<User> myUserListAdapter; // 用户列表适配器

	/**
	 * Taken from pageInfo.pageCount; load-more requests another page only while currPage is below
	 * this.
	 */
	private int totalPage = 1; // 总共有多少页

	private int pageSize = 20; // 每页请求多少条数据

	// 记录列表当前是属于哪个状态,是正常显示，还是刷新，还是加载更多
	private int state = STATE_NORMAL;

	// 用户数据集合
	private List<User> mList = new ArrayList<User>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_list_view);

	}

	/**
	 * Both stay 0.0 until a successful fix; searchNearlyUser omits lat and lng unless both are
	 * non-zero.
	 */
	private double latitude, longitude;

	/** 声明AMapLocationClient类对象 */
	public AMapLocationClient mLocationClient = null;

	/** 声明mLocationOption对象 */
	public AMapLocationClientOption mLocationOption = null;

	/** 声明定位回调监听器 */
	public AMapLocationListener mLocationListener = new AMapLocationListener()
	{
		@Override
		public void onLocationChanged(AMapLocation amapLocation)
		{
			// A null result skips the search entirely; only the client is released.
			if (amapLocation != null)
			{
				if (amapLocation.getErrorCode() == 0)
				{

					latitude = amapLocation.getLatitude();// 获取纬度
					longitude = amapLocation.getLongitude();// 获取经度

					searchNearlyUser();

				}
				else
				{

					Log.e("AmapError", "location Error, ErrCode:" + amapLocation.getErrorCode() + ", errInfo:"
							+ amapLocation.getErrorInfo());

					// The search still runs after a failed fix, using whatever coordinates were
					// stored before (0.0 on the first request), so the list loads without
					// location.
					searchNearlyUser();
				}
			}

			// Each getLocation call builds a new client for a single fix, so it is released after
			// its first callback.
			mLocationClient.onDestroy();

		}
	};

	/**
	 * 激活定位
	 */
	public void getLocation()
	{
		// Must be assigned before the listener can fire, since the listener and onDestroy both use
		// this field.
		mLocationClient = new AMapLocationClient(mContext);
		// 设置定位回调监听
		mLocationClient.setLocationListener(mLocationListener);
		// 初始化定位参数
		mLocationOption = new AMapLocationClientOption();
		// 设置定位模式为Hight_Accuracy高精度模式。
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 设置定位参数
		mLocationClient.setLocationOption(mLocationOption);
		// 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
		mLocationOption.setOnceLocation(true);
		// 启动定位
		mLocationClient.startLocation();

	}

	@Override
	public void setupViews()
	{
		setTitleLayout("搜索用户");
		keyword = getIntent().getStringExtra("keyword");

		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		mRefreshLaout = (MaterialRefreshLayout) findViewById(R.id.refresh_view);
		// Listeners are attached before the first load so pull and load-more gestures are handled
		// once data arrives.
		initRefreshLayout();

		// Normal state at page 1 makes the first response build the adapter; the request itself
		// waits for the location callback.
		state = STATE_NORMAL;
		currPage = 1;

		getLocation();
	}

	private void searchNearlyUser()
	{
		String uid = Common.getUid(mContext);
		// An empty uid opens the login screen and no request is sent.
		checkIsLogin(uid);
		if (TextUtils.isEmpty(uid))
		{
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("token", Common.getToken(mContext));
		params.put("page", currPage + "");
		// Zero means no location here, so either coordinate being zero drops both.
		if (latitude != 0.0 && longitude != 0.0)
		{
			params.put("lat", latitude + "");
			params.put("lng", longitude + "");
		}
		if (!TextUtils.isEmpty(keyword))
		{
			params.put("keyword", keyword);
		}

		showProgressDialog();
		getData(new CallBack<JSONObject>()
		{
			@Override
			public void onError(VolleyError error)
			{
				hideProgressDialog();
				// Undoes a load-more's page increment and stops whichever indicator is running.
				onLoadFailed();
			}

			@Override
			public void onComplete(boolean success, JSONObject o)
			{
				hideProgressDialog();
				if (!success)
				{
					onLoadFailed();
					return;
				}

				// Refresh and first load replace the rows, while load-more keeps them. Clearing
				// happens only after a successful response, so a failed refresh leaves the old
				// rows visible.
				if (state != STATE_MORE && mList != null && mList.size() > 0)
				{
					mList.clear();
				}
				// Without pageInfo, currPage and totalPage keep their previous values.
				JSONObject pageinfo = o.getJSONObject("pageInfo");
				if (pageinfo != null)
				{
					totalPage = pageinfo.getIntValue("pageCount");
					currPage = pageinfo.getIntValue("page");
				}

				// Null or empty data adds nothing, but showData still runs so the indicator is
				// finished.
				List<User> list = JSONArray.parseArray(o.getString("data"), User.class);
				if (list != null && list.size() > 0)
				{
					mList.addAll(list);
				}
				showData();
			}
		}, "https://www.service.example/index.php" + GlobalInterface.SEARCH_USER, params);

	}

	private void onLoadFailed()
	{
		// Example: a load-more from page 2 sets currPage to 3; if it fails this returns it to 2,
		// so the next attempt asks for page 3 again.
		if (state == STATE_MORE)
		{
			currPage--;
			mRefreshLaout.finishRefreshLoadMore();
		}
		else
		{
			mRefreshLaout.finishRefresh();
		}
	}

	private void checkIsLogin(String uid)
	{
		if (TextUtils.isEmpty(uid))
		{
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
	}

	private void showData()
	{

		// The refresh and more branches call the adapter directly, so they rely on an earlier
		// normal pass having built it.
		switch (state)
		{
			case STATE_NORMAL:
				// The adapter is given mList itself; later loads change that list in place and
				// then call notifyDataSetChanged.
				myUserListAdapter = new CommonAdapter<User>(mContext, R.layout.near_user_item, mList)
				{
					@Override
					protected void convert(ViewHolder holder, User user, int position)
					{
						if (!TextUtils.isEmpty(user.name))
						{
							holder.setText(R.id.tv_name, user.name);
						}

						ImageView head = holder.getView(R.id.iv_head);

						ImageView genderIv = holder.getView(R.id.iv_gender);
						// Gender icon: the shown value selects the boy icon, any other non-empty
						// value the girl icon, and an empty value hides the icon.
						if (!TextUtils.isEmpty(user.gender))
						{

							genderIv.setVisibility(View.VISIBLE);
							if (user.gender.equals("男"))
							{
								genderIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.boy_icon));
							}
							else
							{
								genderIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.girl_icon));
							}

						}
						else
						{

							genderIv.setVisibility(View.GONE);
						}

						if (!TextUtils.isEmpty(user.head))
						{
							GlideUtils.loadHeadRadius(mContext, user.head, head, 4);
						}
						if (!TextUtils.isEmpty(user.distance))
						{
							// distance is a numeric string, converted with Double.valueOf before
							// formatting.
							holder.setText(R.id.tv_distance, FeatureFunction.getDistance(Double.valueOf(user.distance)));
						}
						TextView tv_sign = holder.getView(R.id.tv_sign);
						if (!TextUtils.isEmpty(user.sign))
						{
							tv_sign.setVisibility(View.VISIBLE);
							holder.setText(R.id.tv_sign, user.sign);
						}
						else
						{
							tv_sign.setVisibility(View.GONE);
						}

					}

				};

				mRecyclerView.setAdapter(myUserListAdapter);
				mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
				// 设置item默认动画
				mRecyclerView.setItemAnimator(new DefaultItemAnimator());

				myUserListAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener()
				{
					@Override
					public void onItemClick(View view, RecyclerView.ViewHolder holder, int position)
					{

						// Login is checked again at tap time, because opening a profile requires a
						// uid.
						if (TextUtils.isEmpty(Common.getUid(mContext)))
						{
							Intent intent = new Intent();
							intent.setClass(mContext, LoginActivity.class);
							startActivity(intent);
							return;
						}

						Intent intent = new Intent();
						intent.setClass(mContext, OtherUserInfoActivity.class);
						// position indexes mList, the list the adapter displays.
						intent.putExtra("fuid", mList.get(position).uid);
						intent.putExtra("type", 0);
						intent.putExtra("is_add_friend", -1);
						startActivity(intent);
					}

					@Override
					public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position)
					{
						// Returning false leaves long presses unhandled.
						return false;
					}
				});
				mRefreshLaout.finishRefresh();
				break;
			case STATE_REFREH:
				myUserListAdapter.notifyDataSetChanged();
				mRecyclerView.scrollToPosition(0);
				mRefreshLaout.finishRefresh();
				break;
			case STATE_MORE:
				myUserListAdapter.notifyDataSetChanged();
				mRecyclerView.scrollToPosition(mList.size());
				mRefreshLaout.finishRefreshLoadMore();
				break;
		}
	}

	/**
	 * 加载更多
	 */
	private void loadMoreData()
	{
		// State is set before the request, so the response appends rows and a failure knows to
		// roll currPage back.
		state = STATE_MORE;
		currPage++;
		searchNearlyUser();
	}

	private void refreshData()
	{
		state = STATE_REFREH;
		currPage = 1;
		// With no adapter yet (the first load failed or has not returned), a refresh must take the
		// normal path that builds one.
		if (myUserListAdapter == null)
		{

			state = STATE_NORMAL;
		}
		searchNearlyUser();
	}

	/**
	 * 初始化刷新和加载
	 */
	private void initRefreshLayout()
	{
		mRefreshLaout.setLoadMore(true);
		mRefreshLaout.setMaterialRefreshListener(new MaterialRefreshListener()
		{

			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout)
			{
				refreshData();
			}

			@Override
			public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout)
			{
				super.onRefreshLoadMore(materialRefreshLayout);
				// Example: at currPage 2 of totalPage 3, page 3 is requested; at 3 of 3 a toast is
				// shown and the indicator is stopped.
				if (currPage < totalPage)
				{
					loadMoreData();
				}
				else
				{
					new XZToast(mContext, "没有更多数据啦");
					mRefreshLaout.finishRefreshLoadMore();
				}
			}

		});
	}

	/**
	 * 实现类，响应按钮点击事件
	 */
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		hideKeyboard();
		switch (v.getId())
		{

			case R.id.leftlayout:
				finish();
				break;
			case R.id.rightlayout:

				// 窗体设为半透明
				changeWindowAlfa(0.7f);

				break;

		}
	}

	/**
	 * 改变窗体透明度
	 */
	void changeWindowAlfa(float alfa)
	{
		WindowManager.LayoutParams ps = getWindow().getAttributes();
		// Alpha runs from 0.0 to 1.0; the right button sets 0.7 to dim the whole window.
		ps.alpha = alfa;
		getWindow().setAttributes(ps);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The client is null if the screen is destroyed before setupViews started a location
		// request.
		if (mLocationClient != null) {
			mLocationClient.onDestroy();
		}
	}
}
