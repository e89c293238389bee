/*
 * Lets the user pick friends and groups to forward something to, and returns the picks as a JSON
 * array in the result intent under "selectUsers". getData empties both lists, redraws, then
 * getUserList fetches friends and groups, filtered by the search box text when it is non-empty;
 * typing, clearing the box, a search action and pull-to-refresh all go through getData. Selection
 * lives in each entry's isChoose flag, toggled by the two adapters' item clicks and read back by
 * getSelectUsers when the confirm button is pressed. Because each fetch replaces the entries,
 * picks made before a new search are dropped.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.LocationClient;
import com.ixdelix.entity.TeamMember;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.sortlist.CharacterParser;
import com.ixdelix.sortlist.ClearEditText;
import com.ixdelix.sortlist.UserPinyinComparator;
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

public class ForwardSelectUserActivity extends IndexActivity implements TextView.OnEditorActionListener{

	LocationClient mLocationClient;

	RecyclerView mRecyclerViewOne;
	RecyclerView mRecyclerViewTwo;
	MaterialRefreshLayout mRefreshLaout;

	/**
	 * Both lists are bound to their adapters by reference, so they are always cleared and refilled
	 * in place rather than replaced.
	 */
	private List<TeamMember> mUserList = new ArrayList<TeamMember>();
	private List<TeamMember> mGroupList = new ArrayList<TeamMember>();

	private String fuid;
	private String mSearch;
	/**
	 * Starts true so only the first request shows a progress dialog; getUserList turns it off
	 * afterwards, and typing turns it off too.
	 */
	boolean isShowDialog = true;
	boolean isSingle;
	CommonAdapter<TeamMember> userAdapter;
	CommonAdapter<TeamMember> groupAdapter;

	private ClearEditText mEditText;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private UserPinyinComparator pinyinComparator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new UserPinyinComparator();
		setContentView(R.layout.acitivity_forward_select_user);
	}

	@Override
	public void setupViews() {
		getIntent().getStringExtra("title");
		// Uid of a user who is left out of the friend list shown on this screen.
		fuid=getIntent().getStringExtra("fuid");
		setRightButtonTextTitle(R.drawable.black_back_icon, "确定", "转发");
		right_text.setBackground(getResources().getDrawable(R.drawable.red_bg_3));
		mRecyclerViewOne = (RecyclerView) findViewById(R.id.recyclerview_one);
		mRecyclerViewTwo=(RecyclerView) findViewById(R.id.recyclerview_two);
		mRefreshLaout = (MaterialRefreshLayout) findViewById(R.id.refresh_view);
		mEditText = (ClearEditText) findViewById(R.id.et_search);
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				final String str = s.toString();
				mSearch = str;
				isShowDialog = false;
				// Each change to the search text starts a new fetch with the new keyword and no
				// progress dialog.
				getData();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mEditText.setOnClearClickLister(mOnClearClick);

		initRefreshLayout();
		getData();
	}

	/** 初始化刷新控件 */
	private void initRefreshLayout() {
		// Load-more is off; the request carries no page number, and pulling down just repeats
		// getData.
		mRefreshLaout.setLoadMore(false);
		mRefreshLaout.setMaterialRefreshListener(new MaterialRefreshListener() {

			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				getData();
			}

			@Override
			public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
				super.onRefreshLoadMore(materialRefreshLayout);
			}
		});
	}

	ClearEditText.OnClearClick mOnClearClick = new ClearEditText.OnClearClick() {

		@Override
		public void onClearListener() {
			// Resetting mSearch makes the next fetch send no keyword, so the full lists come back.
			mEditText.setText("");
			mSearch = "";
			getData();
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		switch (v.getId()) {
			case R.id.leftlayout:
				finish();
				break;
			case R.id.rightlayout:
				// With nothing selected the screen stays open with a toast; otherwise the
				// selection goes back to the caller as JSON and the activity closes.
				List<TeamMember> selectUsers = getSelectUsers();
				if(selectUsers.size() == 0) {
					new XZToast(mContext, "请选择转发的人或群");
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("selectUsers", JSONArray.toJSONString(selectUsers));
				setResult(RESULT_OK,intent);
				finish();
				break;
			default:
				break;
		}
	}

	private void getData() {
		// Emptying and redrawing first clears the screen, so stale rows are neither shown nor
		// selectable while the new request runs.
		mUserList.clear();
		mGroupList.clear();
		updateListView();
		getUserList();
	}

	/**
	 * 获取好友和群组
	 * */
	private void getUserList() {
		String uid = Common.getUid(mContext);
		// Without a stored uid no request is made and the lists stay empty.
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("token", Common.getToken(mContext));
		// The keyword is sent only for non-empty search text; empty text means the full set is
		// requested.
		if (!TextUtils.isEmpty(mSearch)) {
			params.put("keyword", mSearch);
		}
		if(isShowDialog){
			showProgressDialog();
		}
		isShowDialog = false;
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				mRefreshLaout.finishRefresh();
			}

			@Override
			public void onComplete(boolean isSuccess, JSONObject response) {
				hideProgressDialog();
				mRefreshLaout.finishRefresh();
				if (!isSuccess) {
					return;
				}
				// Cleared again so that this response alone defines the lists, even if another
				// response has filled them since getData cleared them.
				mUserList.clear();
				mGroupList.clear();
				JSONObject data = response.getJSONObject("data");
				if (data != null) {
					List<TeamMember> users = JSONArray.parseArray(data.getString("users"), TeamMember.class);
					List<TeamMember> datas = JSONArray.parseArray(data.getString("groups"), TeamMember.class);
					if (users != null) {
						for(TeamMember users1:users){
							// Entries whose uid equals fuid are skipped; fuid comes from the
							// launching intent and is compared against every returned user.
							if(!fuid.equals(users1.getUid())){
								mUserList.add(users1);
							}
						}
					}
					if (datas != null) {
						// Groups are taken as returned, with no filtering.
						mGroupList.addAll(datas);
					}
				}
				updateListView();
			}
		}, "https://www.api-host.example/index.php" + GlobalInterface.GETFRIENDGROUP, params);
	}

	private void updateListView() {
		// Adapters are built once, on the first call from getData before any response arrives;
		// later calls only notify them.
		if (userAdapter == null) {
			userAdapter=new CommonAdapter<TeamMember>(mContext, R.layout.select_user_item, mUserList) {
				@Override
				protected void convert(ViewHolder holder, TeamMember teamMember, int position) {
					// 头像
					ImageView ivHead = (ImageView) holder.getView(R.id.iv_head);
					GlideUtils.loadHead(mContext, teamMember.getHead(), ivHead);

					// 姓名
					holder.setText(R.id.tv_name, teamMember.getName());
					// 选中状态
					ImageView ivCheck = (ImageView) holder.getView(R.id.iv_check);
					// The check icon mirrors isChoose, so the redraw after each toggle keeps it in
					// step with the model.
					if(teamMember.isChoose){
						ivCheck.setImageResource(R.drawable.green_checked);
					}else{
						ivCheck.setImageResource(R.drawable.green_un_checked);
					}
				}
			};
			userAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View view, RecyclerView.ViewHolder holder, final int position) {
					// Toggles the flag on the model rather than the view, so the selection
					// survives row recycling; the full redraw then refreshes the icon.
					mUserList.get(position).isChoose = !mUserList.get(position).isChoose;
					userAdapter.notifyDataSetChanged();
				}

				@Override
				public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
					return false;
				}
			});

			mRecyclerViewOne.setAdapter(userAdapter);
			mRecyclerViewOne.setLayoutManager(new LinearLayoutManager(this));
			mRecyclerViewOne.setItemAnimator(new DefaultItemAnimator());
			mRecyclerViewOne.setHasFixedSize(true);
			mRecyclerViewOne.setNestedScrollingEnabled(false);
		} else {
			userAdapter.notifyDataSetChanged();
		}

		if (groupAdapter == null) {
			groupAdapter=new CommonAdapter<TeamMember>(mContext, R.layout.select_user_item, mGroupList) {
				@Override
				protected void convert(ViewHolder holder, TeamMember team, int position) {
					// 头像
					ImageView ivHead = (ImageView) holder.getView(R.id.iv_head);
					// Groups use their logosmall field for the picture instead of a head URL.
					GlideUtils.loadHead(mContext, team.logosmall, ivHead);
					// 姓名
					holder.setText(R.id.tv_name, team.getName());
					// 选中状态
					ImageView ivCheck = (ImageView) holder.getView(R.id.iv_check);
					if(team.isChoose){
						ivCheck.setImageResource(R.drawable.green_checked);
					}else{
						ivCheck.setImageResource(R.drawable.green_un_checked);
					}
				}
			};
			groupAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View view, RecyclerView.ViewHolder holder, final int position) {
					mGroupList.get(position).isChoose = !mGroupList.get(position).isChoose;
					groupAdapter.notifyDataSetChanged();
				}

				@Override
				public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
					return false;
				}
			});

			mRecyclerViewTwo.setAdapter(groupAdapter);
			mRecyclerViewTwo.setLayoutManager(new LinearLayoutManager(this));
			mRecyclerViewTwo.setItemAnimator(new DefaultItemAnimator());
			mRecyclerViewTwo.setHasFixedSize(true);
			mRecyclerViewTwo.setNestedScrollingEnabled(false);
		} else {
			groupAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			hideKeyboard();
			// A search action refetches with the current mSearch, which the text watcher has
			// already set.
			getData();
			return true;
		}

		return false;
	}

	/** 获取选中的列表 */
	private List<TeamMember> getSelectUsers() {
		// Users come first, then groups; isTeam is set on each picked entry so the caller can tell
		// the two kinds apart in the returned JSON.
		List<TeamMember> members = new ArrayList<TeamMember>();
		for (TeamMember member : mUserList) {
			if(member.isChoose){
				member.isTeam = false;
				members.add(member);
			}
		}
		for (TeamMember member : mGroupList) {
			if(member.isChoose){
				member.isTeam = true;
				members.add(member);
			}
		}
		return members;
	}


}
