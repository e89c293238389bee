/*
 * Shows the logged-in user's comments in a paged list with pull-to-refresh and load-more, and
 * lists each comment's replies in a nested list that collapses to its first reply when there are
 * several. setupViews wires the refresh layout and sends the first request; the refresh and
 * load-more gestures set state and currPage, then call myComment, whose callback clears or appends
 * to mList and hands off to showData. The state field links a request to its callback: it decides
 * whether mList is cleared, whether showData builds the adapter or only notifies it, and which
 * refresh indicator is stopped.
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
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.CommentEntiy;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.util.GlideUtils;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCommentActivity extends IndexActivity {

	RecyclerView mRecyclerView;

	MaterialRefreshLayout mRefreshLaout;

	/**
	 * currPage is 1-based; each successful response overwrites currPage and totalPage from
	 * pageInfo, and onRefreshLoadMore compares them to decide whether another page exists.
	 */
	private int currPage = 1, totalPage = 1, pageSize = 20;

	private static final int STATE_NORMAL = 0;
	private static final int STATE_REFREH = 1;
	private static final int STATE_MORE = 2;

	/**
	 * STATE_NORMAL builds the adapter, STATE_REFREH reloads page 1 into the existing adapter, and
	 * STATE_MORE appends the next page.
	 */
	private int state = STATE_NORMAL;

	private PopupWindow popupWindow;

	private CommonAdapter<CommentEntiy> commentEntiyCommonAdapter;
	/**
	 * The outer adapter is built on this one list object, so it is cleared and refilled in place;
	 * notifyDataSetChanged only picks up new rows because of that.
	 */
	private List<CommentEntiy> mList = new ArrayList<CommentEntiy>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_list_view);
	}

	@Override
	public void setupViews() {
		setTitleLayout("我的评论");
		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		mRefreshLaout = (MaterialRefreshLayout) this.findViewById(R.id.refresh_view);
		initRefreshLayout();
		// Starts in normal mode on page 1 so the first successful load creates the adapter.
		state = STATE_NORMAL;
		currPage = 1;
		myComment();
	}

	private void myComment() {
		String uid = Common.getUid(mContext);
		// With no uid the login screen is started and no request is sent, so no refresh indicator
		// is stopped here.
		checkIsLogin(uid);
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		Map<String, String> params = new HashMap<>();
		params.put("uid", uid);
		params.put("token", Common.getToken(mContext));
		params.put("page", "" + currPage);
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError volleyError) {
				hideProgressDialog();
				onLoadFailed();
			}

			@Override
			public void onComplete(boolean success, JSONObject obj) {
				hideProgressDialog();
				if (!success) {
					onLoadFailed();
					return;
				}
				// Only a load-more keeps the existing rows; a normal load or refresh replaces
				// them, e.g. loading page 2 of 3 appends its rows after page 1.
				if (state != STATE_MORE && (mList != null && mList.size() > 0)) {
					mList.clear();
				}
				JSONObject jsonObject = obj.getJSONObject("pageInfo");
				// Without pageInfo, currPage and totalPage keep the values set before the request.
				if (jsonObject != null) {
					totalPage = jsonObject.getIntValue("pageCount");
					currPage = jsonObject.getIntValue("page");
				}
				List<CommentEntiy> list = JSONArray.parseArray(obj.getString("data"), CommentEntiy.class);
				// An empty or missing data array adds nothing, but showData still runs so the
				// indicator stops, and a refresh then shows an empty list.
				if (list != null && list.size() > 0) {
					mList.addAll(list);
				}
				showData();
			}
		}, "https://www.shop.example/index.php" + GlobalInterface.MYCOMMENT, params);
	}

	private void onLoadFailed() {
		if (state == STATE_MORE) {
			// Undoes the increment from loadMoreData so the next load-more asks for the same page
			// again.
			currPage--;
			mRefreshLaout.finishRefreshLoadMore();
		} else {
			mRefreshLaout.finishRefresh();
		}
	}

	private void checkIsLogin(String uid) {
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
	}

	private void showData() {
		switch (state) {
		case STATE_NORMAL:
			// Created once in STATE_NORMAL over mList; later states only notify it.
			commentEntiyCommonAdapter = new CommonAdapter<CommentEntiy>(mContext, R.layout.my_comment_item, mList) {
				@Override
				protected void convert(ViewHolder holder, final CommentEntiy commentEntiy, int position) {
					ImageView imageView = holder.getView(R.id.iv_head);
					GlideUtils.loadHead(mContext, commentEntiy.getHead(), imageView);
					holder.setText(R.id.tv_name, commentEntiy.getName());
					holder.setText(R.id.tv_time, commentEntiy.getCreatetime());
					holder.setText(R.id.tv_content, commentEntiy.getContent());

					RecyclerView mRecyclerView = holder.getView(R.id.recyclerview);
					// Rebuilt on every bind from isExpend so a recycled row never keeps another
					// comment's replies; with 3 replies it holds 1 when collapsed and 3 when
					// expanded, and with 0 or 1 reply it holds them all and the toggle is hidden.
					final List<CommentEntiy> childList = new ArrayList<>();
					if (commentEntiy.getReply().size() > 1) {
						//可展开
						holder.setVisible(R.id.tv_all, true);
						if (commentEntiy.isExpend) {
							childList.addAll(commentEntiy.getReply());
						} else if (commentEntiy.getReply() != null && commentEntiy.getReply().size() > 0) {
							//显示一条评论
							childList.add(commentEntiy.getReply().get(0));
						}
						if (commentEntiy.isExpend) {
							holder.setText(R.id.tv_all, "收起评论");
						} else {
							holder.setText(R.id.tv_all, "展示全部评论");
						}
					} else {
						childList.addAll(commentEntiy.getReply());
						holder.setVisible(R.id.tv_all, false);
					}
					CommonAdapter<CommentEntiy> commonAdapter = new CommonAdapter<CommentEntiy>(mContext, R.layout.my_comment_reply_item,
							childList) {
						@Override
						protected void convert(ViewHolder holder, CommentEntiy commentEntiy, int position) {
							holder.setText(R.id.tv_reply_count, commentEntiy.getContent());
						}
					};
					final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MyCommentActivity.this);
					mRecyclerView.setAdapter(commonAdapter);
					mRecyclerView.setHasFixedSize(true);
					mRecyclerView.setLayoutManager(linearLayoutManager);
					holder.setOnClickListener(R.id.tv_all, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Flips the flag, rebuilds this row's reply list, then notifies the
							// outer adapter so the row rebinds with the new reply list and toggle
							// label.
							commentEntiy.isExpend = !commentEntiy.isExpend;
							childList.clear();
							if (commentEntiy.isExpend) {
								childList.addAll(commentEntiy.getReply());
							} else if (commentEntiy.getReply() != null && commentEntiy.getReply().size() > 0) {
								//显示一条评论
								childList.add(commentEntiy.getReply().get(0));
							}
							commentEntiyCommonAdapter.notifyDataSetChanged();
						}
					});
				}
			};
			mRecyclerView.setAdapter(commentEntiyCommonAdapter);
			mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
			mRecyclerView.setItemAnimator(new DefaultItemAnimator());
			mRefreshLaout.finishRefresh();
			break;
		case STATE_REFREH:
			commentEntiyCommonAdapter.notifyDataSetChanged();
			mRecyclerView.scrollToPosition(0);
			mRefreshLaout.finishRefresh();
			break;
		case STATE_MORE:
			commentEntiyCommonAdapter.notifyDataSetChanged();
			// Moves the view toward the end of the list, where the appended page now sits.
			mRecyclerView.scrollToPosition(mList.size());
			mRefreshLaout.finishRefreshLoadMore();
			break;
		}
	}

	private void loadMoreData() {
		state = STATE_MORE;
		currPage++;
		myComment();
	}

	private void refreshData() {
		state = STATE_REFREH;
		currPage = 1;
		// A refresh before any load has succeeded has no adapter to notify, so it falls back to
		// building one.
		if (commentEntiyCommonAdapter == null) {
			state = STATE_NORMAL;
		}
		myComment();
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
				// Example: after page 2 of 2 has loaded, currPage equals totalPage, so a toast
				// shows and the indicator stops without a request.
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
		// The title bar's back area closes the screen.
		case R.id.leftlayout:
			finish();
			break;
		}
	}
}
