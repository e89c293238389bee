/*
 * Shows the current user's team-circle message list in a RecyclerView with pull-to-refresh and
 * paged load-more, plus a header button that clears all messages after a confirmation dialog.
 * circleMessage fetches one page using currPage, and the shared state field tells both the
 * response handler and showData whether to replace the list, append to it, or build the adapter
 * for the first time. loadMoreData and refreshData set state and currPage before calling
 * circleMessage, and onLoadFailed undoes a load-more page bump when a request fails. The activity
 * is registered with EventBus from onCreate to onDestroy, so UpdateTeam events trigger a refresh
 * only in that span.
 */
package com.ixdelix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.ImageEnity;
import com.ixdelix.entity.SquareEnity;
import com.ixdelix.event.CircleMessageEvent;
import com.ixdelix.event.UpdateTeam;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.util.GlideUtils;
import com.ixdelix.widget.DialogManager;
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
 * 团队圈,消息列表
 */

public class CircleMessageListActivity extends IndexActivity implements
		TextView.OnEditorActionListener {

	RecyclerView mRecyclerView;
	MaterialRefreshLayout mRefreshLaout;
	/**
	 * Single backing list shared by the adapter and the click handlers; it is cleared and refilled
	 * in place, never reassigned, so the adapter keeps seeing the current contents.
	 */
	private List<SquareEnity> mList = new ArrayList<SquareEnity>();

	private String mTitle;

	private CommonAdapter<SquareEnity> myUserListAdapter;

	/** 页号 */
	private int currPage = 1;
	/** 总页面 */
	private int totalPage = 1;
	/** 每页参数 */
	private int pageSize = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_message_list);
		// Registration must come before an UpdateTeam post for it to be received; the matching
		// unregister in onDestroy stops the bus from holding this activity after it is gone.
		EventBus.getDefault().register(this);
	}

	@Override
	public void setupViews() {
		setTitleLayout("消息");
		mRightTextBtn = (TextView) findViewById(R.id.right_text_btn);
		mRightTextBtn.setText("清空");
		mRightTextBtn.setTextColor(Color.parseColor("#333333"));
		mRightTextBtn.setVisibility(View.VISIBLE);
		findViewById(R.id.rightlayout).setOnClickListener(this);
		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		mRefreshLaout = (MaterialRefreshLayout) findViewById(R.id.refresh_view);
		initRefreshLayout();
		// Starting in STATE_NORMAL with page 1 makes the first response build the adapter in
		// showData, rather than call notifyDataSetChanged on an adapter that does not exist yet.
		state = STATE_NORMAL;
		currPage = 1;
		circleMessage();
	}

	/** 请求数据 */
	public void circleMessage() {
		String uid = Common.getUid(mContext);
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("token", Common.getToken(mContext));
		// The page number is sent as a string; for a load-more, currPage has already been
		// incremented before this call.
		params.put("page", currPage + "");
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError e) {
				hideProgressDialog();
				onLoadFailed();
			}

			@Override
			public void onComplete(boolean isSuccess, JSONObject response) {
				hideProgressDialog();
				if (!isSuccess) {
					onLoadFailed();
					return;
				}
				// Only a load-more keeps earlier rows; a first load or refresh drops them so the
				// new page replaces the list. The clear happens after success is checked, so a
				// failed refresh leaves the old rows visible.
				if (state != STATE_MORE && mList != null && mList.size() > 0) {
					mList.clear();
				}
				// The server's page info overrides the local counters; for example pageCount 3 and
				// page 2 means one more load-more passes the check in initRefreshLayout.
				JSONObject pageInfo = response.getJSONObject("pageInfo");
				if (pageInfo != null) {
					totalPage = pageInfo.getIntValue("pageCount");
					currPage = pageInfo.getIntValue("page");
				}
				// Rows come from the "data" string; a null or empty array adds nothing, but
				// showData still runs so the refresh spinner is stopped.
				List<SquareEnity> datas = JSONArray.parseArray(
						response.getString("data"), SquareEnity.class);
				if (datas != null && datas.size() > 0) {
					mList.addAll(datas);
				}
				showData();
			}
		}, "https://www.api-host.example/index.php" + GlobalInterface.CIRCLEMESSAGE, params);
	}

	/** 请求失败时恢复页号并停止刷新控件 */
	private void onLoadFailed() {
		// A failed load-more rolls currPage back, for example from 3 to 2, so the next pull asks
		// for the same page again instead of skipping it.
		if (state == STATE_MORE) {
			currPage--;
			mRefreshLaout.finishRefreshLoadMore();
		} else {
			mRefreshLaout.finishRefresh();
		}
	}

	/** 更新列表UI */
	private void showData() {
		// Picks between first-time adapter setup and a plain redraw, based on the state set by
		// whichever method called circleMessage.
		switch (state) {
		case STATE_NORMAL:
			// Posts a CircleMessageEvent with 0 each time the list is first built, the same event
			// sent after a successful clear.
			EventBus.getDefault().post(new CircleMessageEvent(0));
			myUserListAdapter = new CommonAdapter<SquareEnity>(mContext,
					R.layout.circle_message_item, mList) {
				@Override
				protected void convert(ViewHolder holder,
									   final SquareEnity enity, final int position) {
					// 姓名
					if (!TextUtils.isEmpty(enity.getName())) {
						holder.setText(R.id.tv_name, enity.getName());
					}

					ImageView ivHead = (ImageView) holder
							.getView(R.id.iv_head);
					// 头像
					if (!TextUtils.isEmpty(enity.getHead())) {
						GlideUtils.loadHead(mContext, enity.getHead(), ivHead);
					} else {
						ivHead.setImageResource(R.drawable.contact_default_header);
					}
					holder.setText(R.id.tv_time, enity.getCreatetime());//消息时间
					ImageView ivPic = (ImageView) holder
							.getView(R.id.iv_circle_pic);
					// A message with images shows only the first image's origin URL in place of
					// the text; without images the text is shown and the picture hidden, so a
					// recycled row never shows both.
					List<ImageEnity> images = enity.getImage();
					if(images != null && images.size() > 0) {
						holder.setVisible(R.id.tv_content,false);
						holder.setVisible(R.id.iv_circle_pic,true);
						ImageEnity image = images.get(0);
						GlideUtils.loadHead(mContext, image.getOriginUrl(), ivPic);
					} else {
						holder.setVisible(R.id.tv_content,true);
						holder.setVisible(R.id.iv_circle_pic,false);
						//内容
						holder.setText(R.id.tv_content, enity.getContent());
					}

					ivHead.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// position is the one bound in convert, and the uid is read from mList
							// for that slot when the head is tapped.
							startActivity(new Intent(mContext,
									OtherUserInfoActivity.class).putExtra("fuid",
									mList.get(position).getUid()));
						}
					});
				}
			};
			mRecyclerView.setAdapter(myUserListAdapter);
			mRecyclerView
					.setLayoutManager(new LinearLayoutManager(CircleMessageListActivity.this));
			mRecyclerView.setItemAnimator(new DefaultItemAnimator());
			mRefreshLaout.finishRefresh();

			myUserListAdapter
					.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
						@Override
						public void onItemClick(View view,
												RecyclerView.ViewHolder holder, int position) {
							// Opens the detail screen for the tapped message, passing its id under
							// "sid".
							startActivity(new Intent(mContext,
									CircleFriendDetailActivity.class).putExtra(
									"sid", mList.get(position).getId()));
						}

						@Override
						public boolean onItemLongClick(View view,
													   RecyclerView.ViewHolder holder, int position) {
							return false;
						}
					});

			break;
		// A refresh reuses the existing adapter and jumps back to the top, since the list now
		// starts again at page 1.
		case STATE_REFREH:
			myUserListAdapter.notifyDataSetChanged();
			mRecyclerView.scrollToPosition(0);
			mRefreshLaout.finishRefresh();
			break;
		case STATE_MORE:
			myUserListAdapter.notifyDataSetChanged();
			// Scrolls toward the end of the grown list after the new page has been appended.
			mRecyclerView.scrollToPosition(mList.size());
			mRefreshLaout.finishRefreshLoadMore();
			break;
		}
	}

	/**
	 * These three values drive both the clear-or-append decision in circleMessage and the branch
	 * taken in showData.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_REFREH = 1;
	private static final int STATE_MORE = 2;
	/**
	 * Each method that calls circleMessage sets state first; the value stays as it is between
	 * requests.
	 */
	private int state = STATE_NORMAL;

	/** 加载更多 */
	private void loadMoreData() {
		state = STATE_MORE;
		// Advances to the next page before the request; onLoadFailed steps it back if the request
		// fails.
		currPage = ++currPage;
		circleMessage();
	}

	/** 重置请求数据 */
	private void refreshData() {
		state = STATE_REFREH;
		currPage = 1;
		// Before the first successful load there is no adapter to notify, so a refresh then takes
		// the first-build path instead.
		if (myUserListAdapter == null) {
			state = STATE_NORMAL;
		}
		circleMessage();
	}

	/** 初始化刷新控件 */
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
				// totalPage comes from the last response's pageInfo; on the last page the pull is
				// ended with a toast and no request is sent.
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
				finish();
				break;
			case R.id.rightlayout: {
				// Clearing runs only if the user confirms; cancel just dismisses the dialog.
				showSelectDiaglog(v, "确认清空消息吗？", "确定");
				break;
			}
			default:
				break;
		}
	}

	/**
	 * 显示清空确认对话框
	 */
	private void showSelectDiaglog(View v, String titleTileString, String oString) {
		Map<String, String> params = new HashMap<String, String>();
		DialogManager.selectGiveFriendsListener listener = new DialogManager.selectGiveFriendsListener() {

			@Override
			public void selectFriend() {
				DialogManager.dismiss();
				emptyCircleMessage();
			}

			@Override
			public void cancleSelect() {
				DialogManager.dismiss();
			}
		};
		DialogManager.showSelectGiveFriendsAlertDialog(this, mContext, v,
				titleTileString, oString, listener);
	}

	/** 清空信息 */
	public void emptyCircleMessage() {
		// When not logged in, no request is sent and nothing is shown to the user.
		if (!Common.isLogin(mContext)) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Common.getUid(mContext));
		params.put("token", Common.getToken(mContext));
		// fuid is sent equal to the caller's own uid.
		params.put("fuid", Common.getUid(mContext));
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError e) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean isSuccess, JSONObject response) {
				hideProgressDialog();
				if (!isSuccess)
					return;
				new XZToast(mContext, "清空成功");
				// On success the list is emptied locally without refetching, and the adapter, if
				// already built, redraws the empty list.
				mList.clear();
				if (myUserListAdapter != null) {
					myUserListAdapter.notifyDataSetChanged();
				}
				EventBus.getDefault().post(new CircleMessageEvent(0));
			}
		}, "https://www.api-host.example/index.php" + GlobalInterface.EMPTYCIRCLEMESSAGE, params);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			hideKeyboard();
			// A search action reloads from page 1 through refreshData.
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
	public void onMessageEvent(UpdateTeam event) {
		// Delivered on the main thread, so refreshData can update views directly.
		refreshData();
	}
}
