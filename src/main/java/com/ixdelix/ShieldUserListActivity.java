/*
 * Shows the stored user's list of users whose friend updates are shielded. The list is paged from
 * the server into a pull-to-refresh RecyclerView. setupViews starts the first load in
 * STATE_NORMAL, and the refresh and load-more gestures set the shared state and currPage fields
 * before calling getUserList. Its callback merges each page into mList and then lets showData
 * build the adapter, refresh from the top, or append. Tapping a row opens that user's profile, or
 * the login screen when no uid is stored. cancleShieldFriendsDynamic unshields one entry, then
 * reloads the list and broadcasts a refresh intent.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.ParamsKey;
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
 * 屏蔽好友动态用户列表
 */
public class ShieldUserListActivity extends IndexActivity {

	/**
	 * Load modes read by the response callback and by showData: NORMAL builds the adapter, REFREH
	 * replaces the rows, and MORE appends a page.
	 */
	private final static int STATE_NORMAL = 0;
	private final static int STATE_REFREH = 1;
	private final static int STATE_MORE = 2;
	/**
	 * currPage is advanced before a load-more request and then overwritten from the server's
	 * pageInfo on success, while totalPage caps load-more in initRefreshLayout.
	 */
	private int currPage = 1;
	private int totalPage = 1;
	private int pageSize = 20;
	private int state;
	/**
	 * Backing list handed by reference to the adapter, so it is only mutated in place and the
	 * adapter sees every change after a notify.
	 */
	private List<User> mList = new ArrayList<User>();
	private CommonAdapter<User> myUserListAdapter;
	RecyclerView mRecyclerView;
	MaterialRefreshLayout mRefreshLaout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_list_view);

	}

	@Override
	public void setupViews() {
		setTitleLayout(mContext.getResources().getString(R.string.shield_user));
		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		mRefreshLaout = (MaterialRefreshLayout) findViewById(R.id.refresh_view);
		initRefreshLayout();
		// Forcing NORMAL and page 1 makes the first successful response build the adapter.
		state = STATE_NORMAL;
		currPage = 1;
		getUserList();
	}

	/**
	 * 请求屏蔽用户列表
	 */
	private void getUserList() {
		String uid = Common.getUid(mContext);
		// No request, and therefore no callback, is made when no uid is stored.
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		Map<String, String> map = new HashMap<>();
		map.put("action", "5");
		map.put("uid", uid);
		map.put("token", Common.getToken(mContext));
		// For a load-more, this is the page number already advanced by loadMoreData.
		map.put("page", String.valueOf(currPage));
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

				// Any mode other than MORE discards the previous rows so the new page replaces
				// them; in MORE the new rows are appended.
				if (state != STATE_MORE && mList != null && mList.size() > 0) {
					mList.clear();
				}

				JSONObject pageInfo = data.getJSONObject("pageInfo"); // 获取分页信息
				if (pageInfo != null) {
					// The server's values win over the local counter, e.g. after loadMoreData
					// moves currPage from 1 to 2, a reply with page 2 and pageCount 3 still allows
					// one more load-more.
					totalPage = pageInfo.getIntValue("pageCount");
					currPage = pageInfo.getIntValue("page");
				}

				List<User> userList = JSONArray.parseArray(
						data.getString("data"), User.class);
				// A missing or empty data array leaves mList as cleared above, so the view shows
				// no rows rather than the old ones.
				if (userList != null && userList.size() > 0) {
					mList.addAll(userList);
				}
				showData();
			}
		}, "https://www.backend.example/index.php" + GlobalInterface.LISTS, map);
	}

	/**
	 * Rolls back the increment done by loadMoreData so the same page is asked for next time, e.g.
	 * a failed load of page 3 returns currPage to 2; either way the matching indicator is stopped.
	 */
	private void onLoadFailed() {
		if (state == STATE_MORE) {
			currPage--;
			mRefreshLaout.finishRefreshLoadMore();
		} else {
			mRefreshLaout.finishRefresh();
		}
	}

	private void showData() {
		switch (state) {
		case STATE_NORMAL:
			// The adapter is built only here, on the first successful load; later loads reuse it
			// and just notify changes.
			myUserListAdapter = new CommonAdapter<User>(mContext,
					R.layout.shiedld_user_list_item, mList) {
				protected void convert(ViewHolder holder, User item, int position) {
					if (!TextUtils.isEmpty(item.name)) {
						holder.setText(R.id.tv_name, item.name);
					}
					ImageView headView = (ImageView) holder
							.getView(R.id.iv_head);
					ImageView genderView = (ImageView) holder
							.getView(R.id.iv_gender);
					if (!TextUtils.isEmpty(item.gender)) {
						genderView.setVisibility(View.VISIBLE);
						// Any non-empty gender other than this value gets the girl icon.
						if (item.gender.equals("男")) {
							genderView.setImageDrawable(mContext
									.getResources().getDrawable(
											R.drawable.boy_icon));
						} else {
							genderView.setImageDrawable(mContext
									.getResources().getDrawable(
											R.drawable.girl_icon));
						}
					} else {
						genderView.setVisibility(View.GONE);
					}
					if (!TextUtils.isEmpty(item.head)) {
						GlideUtils.loadHeadRadius(mContext, item.head, headView,
								4);
					}
					TextView signView = (TextView) holder.getView(R.id.tv_sign);
					if (!TextUtils.isEmpty(item.sign)) {
						signView.setVisibility(View.VISIBLE);
						holder.setText(R.id.tv_sign, item.sign);
					} else {
						signView.setVisibility(View.GONE);
					}
				}
			};
			mRecyclerView.setAdapter(myUserListAdapter);
			mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
			mRecyclerView.setItemAnimator(new DefaultItemAnimator());

			myUserListAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View view,
						RecyclerView.ViewHolder holder, int position) {
					if (TextUtils.isEmpty(Common.getUid(mContext))) {
						Intent intent = new Intent();
						intent.setClass(mContext, LoginActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(mContext, OtherUserInfoActivity.class);
						// position indexes mList directly, which lines up because the adapter was
						// given this same list.
						intent.putExtra("fuid", mList.get(position).uid);
						intent.putExtra("type", 5);
						startActivity(intent);
					}
				}

				@Override
				public boolean onItemLongClick(View view,
						RecyclerView.ViewHolder holder, int position) {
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

	/**
	 * currPage is advanced before the request, and onLoadFailed reverts it if the request fails.
	 */
	private void loadMoreData() {
		state = STATE_MORE;
		currPage++;
		getUserList();
	}

	// 刷新列表
	private void refreshData() {
		// Falls back to NORMAL while no adapter exists yet, e.g. after a failed first load, so
		// showData builds one instead of notifying a null adapter.
		state = STATE_REFREH;
		currPage = 1;
		if (myUserListAdapter == null) {
			state = STATE_NORMAL;
		}
		getUserList();
	}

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
				// toast is shown and the load-more indicator is stopped at once.
				if (currPage < totalPage) {
					loadMoreData();
				} else {
					new XZToast(mContext, "没有更多数据啦");
					mRefreshLaout.finishRefreshLoadMore();
				}
			}
		});
	}

	/**
	 * 取消屏蔽好友动态
	 * 
	 * @param index
	 */
	protected void cancleShieldFriendsDynamic(int index) {
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			jumpLogin();
			return;
		}

		// index must be a valid position in mList.
		String fuid = mList.get(index).uid;

		List<ParamsKey> list = new ArrayList<ParamsKey>();
		list.add(new ParamsKey(true, "uid", uid));
		list.add(new ParamsKey(true, "fuid", fuid));
		list.add(new ParamsKey(true, "action", "1"));

		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onComplete(boolean isSuccess, JSONObject data) {
				hideProgressDialog();
				if (!isSuccess) {
					return;
				}
				// On success the list is reloaded from page 1 to reflect the change, and the
				// broadcast asks other receivers of this action to refresh.
				refreshData();
				sendBroadcast(new Intent("com.xizuelife.intent.action.refresh.moving.list"));

			}

			@Override
			public void onError(VolleyError error) {
				// A failed request only hides the dialog; the list is left as it was.
				hideProgressDialog();
			}
		}, "https://www.backend.example/index.php" + GlobalInterface.DYNAMICSSHIELD,
				FeatureFunction.spellParams(list));
	}

	/**
	 * 跳转至登录界面
	 */
	public void jumpLogin() {
		Intent intent = new Intent();
		intent.setClass(mContext, LoginActivity.class);
		startActivity(intent);
	}

}
