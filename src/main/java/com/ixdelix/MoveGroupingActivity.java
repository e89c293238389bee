/*
 * Paged list of the user's friend groups from which the caller picks one; a pick finishes with
 * RESULT_OK and carries the group's name and id. getGroupList posts uid, token and page, fills
 * mList and hands off to showData, which acts on the shared state field: STATE_NORMAL builds the
 * adapter, while STATE_REFREH and STATE_MORE only notify it. Pull-to-refresh, load-more and a
 * successful addGroup all go through refreshData or loadMoreData, which set state and currPage
 * before the request is sent. A dialog built once in initDialog collects the name of a new group
 * for addGroup.
 */
package com.ixdelix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.ManageGrouping;
import com.ixdelix.event.UpdateUserList;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.widget.dialog.CenterDialog;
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

/**
 * 移动到分组
 */
public class MoveGroupingActivity extends IndexActivity {

	private List<ManageGrouping> mList = new ArrayList<>();
	private CommonAdapter<ManageGrouping> myGroupListAdapter;
	/**
	 * currPage and totalPage are overwritten from the response's pageInfo, so the server decides
	 * which page counts as loaded.
	 */
	private int currPage = 1;
	private int totalPage = 1;
	private int pageSize = 20;
	private static int CREATE_HOBBY_GROUP = 1;

	private static final int STATE_NORMAL = 0;
	private static final int STATE_REFREH = 1;
	private static final int STATE_MORE =2;
	/**
	 * Set before each request and read when the response arrives. It decides whether mList is
	 * cleared and how showData updates the list.
	 */
	private int state = STATE_NORMAL;
	RecyclerView mRecyclerView;
	MaterialRefreshLayout mRefreshLaout;
	private String id;
	private String mTitle;
	private boolean isSelectSend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_grouping_view);
	}

	@Override
	public void setupViews() {
		// id is the group currently chosen; rows whose id equals it show the iv_right marker.
		id = getIntent().getStringExtra("id");
		mTitle = getIntent().getStringExtra("title");
		isSelectSend = getIntent().getBooleanExtra("isSelectSend",false);
		setTitleLayout("移动分组");
		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		mRefreshLaout = (MaterialRefreshLayout) findViewById(R.id.refresh_view);
		findViewById(R.id.rl_one).setOnClickListener(this);
		initRefreshLayout();
		state = STATE_NORMAL;
		currPage = 1;
		initDialog();
		getGroupList();
	}

	CenterDialog dialog;
	TextView tv_title;
	EditText et_content;
	/**
	 * Confirm with empty text only shows a toast and leaves the dialog open. Non-empty text is
	 * sent to addGroup when isAdd is set, and then the dialog closes.
	 */
	private void initDialog() {
		CenterDialog.Builder builder = new CenterDialog.Builder(this);
		dialog = builder.create();
		TextView tv_confirm = builder.getTv_confirm();
		tv_title = builder.getTv_time_one();
		et_content = builder.getTv_time_two();
		tv_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String s = et_content.getText().toString();
				if (TextUtils.isEmpty(s)){
					new XZToast(mContext,"请输入分组名称");
					return;
				}
				if (isAdd) {
					addGroup(s);
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * 获取好友分组列表
	 */
	public void getGroupList() {
		Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("uid", Common.getUid(mContext));
		mParams.put("token", Common.getToken(mContext));
		mParams.put("page", currPage + "");
		// addGroup sets isShow while its own progress dialog is still up, so the reload skips
		// opening a second one. It is reset here so later loads show the dialog again.
		if (!isShow){
			showProgressDialog();
		}
		isShow = false;
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError e) {
				hideProgressDialog();
				onLoadFailed();
			}

			@Override
			public void onComplete(boolean result, JSONObject data) {
				hideProgressDialog();
				if (!result){
					onLoadFailed();
					return;
				}
				// The first load and a refresh replace the list; load-more keeps it and appends
				// the new page.
				if (state != STATE_MORE){
					if (mList != null && mList.size() > 0){
						mList.clear();
					}
				}
				JSONObject pageInfo = data.getJSONObject("pageInfo");
				if (pageInfo != null) {
					totalPage = pageInfo.getIntValue("pageCount");
					currPage = pageInfo.getIntValue("page");
				}
				List<ManageGrouping> listData = JSONArray.parseArray(data.getString("data"), ManageGrouping.class);
				if (listData != null && listData.size() > 0){
					mList.addAll(listData);
				}
				showData();
			}
		}, "https://www.api.example/index.php" + GlobalInterface.FRIEND_GROUP, mParams);
	}

	boolean isAdd;
	/**
	 * 添加分组
	 */
	public void addGroup(String name) {
		Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("uid", Common.getUid(mContext));
		mParams.put("token", Common.getToken(mContext));
		mParams.put("name", name);
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError e) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean result, JSONObject data) {
				if (!result) {
					hideProgressDialog();
					return;
				}
				// The progress dialog stays up on success, and the list reload hides it when it
				// completes.
				isShow = true;
				refreshData();
				// Posts UpdateUserList on the default EventBus once the server has accepted the
				// new group.
				EventBus.getDefault().post(new UpdateUserList());
			}
		}, "https://www.api.example/index.php" + GlobalInterface.CREATE_FRIEND_GROUP, mParams);
	}

	boolean isShow;
	private void showData() {
		switch (state) {
			case STATE_NORMAL:
				//初始化数据
				myGroupListAdapter = new CommonAdapter<ManageGrouping>(mContext, R.layout.item_manage_group, mList) {

					@Override
					protected void convert(ViewHolder holder, ManageGrouping manageGrouping, int position) {
						if (!TextUtils.isEmpty(manageGrouping.name)){
							holder.setText(R.id.tv_name,manageGrouping.name);
						}
						holder.setVisible(R.id.iv_right,false);
						if (!TextUtils.isEmpty(id)){
							if (id.equals(manageGrouping.id)){
								holder.setVisible(R.id.iv_right,true);
							}
						}


						holder.setVisible(R.id.tv_del,false);
					}
				};

				//设置点击监听
				myGroupListAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
						Intent intent = new Intent();
						intent.putExtra("groupName",mList.get(position).name);
						intent.putExtra("id",mList.get(position).id);
						setResult(Activity.RESULT_OK,intent);
						finish();

					}

					@Override
					public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
						return false;
					}
				});

				mRecyclerView.setAdapter(myGroupListAdapter);
				mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
				mRecyclerView.setItemAnimator(new DefaultItemAnimator());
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

	private void loadMoreData() {
		state = STATE_MORE;
		currPage ++;
		getGroupList();
	}

	/**
	 * Undoes loadMoreData's increment. For example, page 2 becomes 3 for the request, and a
	 * failure sets it back to 2, so the next load-more asks for page 3 again.
	 */
	private void onLoadFailed() {
		if (state == STATE_MORE) {
			currPage--;
			mRefreshLaout.finishRefreshLoadMore();
		} else {
			mRefreshLaout.finishRefresh();
		}
	}

	private void refreshData() {
		state = STATE_REFREH;
		currPage = 1;
		// Until the first successful load has built the adapter, a refresh must go through
		// STATE_NORMAL, because the STATE_REFREH branch calls notifyDataSetChanged on the adapter.
		if (myGroupListAdapter == null){
			state = STATE_NORMAL;
		}
		getGroupList();
	}

	private void initRefreshLayout() {
		mRefreshLaout.setLoadMore(true);
		mRefreshLaout.setMaterialRefreshListener(new MaterialRefreshListener() {
			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				refreshData();
			}

			@Override
			public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
				super.onRefreshLoadMore(materialRefreshLayout);
				// With currPage 1 and totalPage 3 this loads page 2. At page 3 of 3 it only shows
				// a toast and stops the load-more spinner.
				if (currPage < totalPage) {
					loadMoreData();
				} else {
					new XZToast(mContext,"没有更多数据啦");
					mRefreshLaout.finishRefreshLoadMore();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		switch (v.getId()){
			case R.id.leftlayout:
				finish();
				break;
			// isAdd is set and the title and input are reset before the shared dialog opens, so
			// text left from an earlier add is cleared.
			case R.id.rl_one:
				isAdd = true;
				tv_title.setText("添加新分组");
				et_content.setText("");
				dialog.show();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK for CREATE_HOBBY_GROUP reloads the list using whatever state and page are
		// current.
		if (requestCode == CREATE_HOBBY_GROUP){
			if (resultCode == Activity.RESULT_OK){
				//如果创建了兴趣组，更新分组列表
				getGroupList();
			}
		}
	}
}
