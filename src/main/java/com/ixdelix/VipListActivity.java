/*
 * Lists a shop's members with a search box and three filters (gender, sort order, registration
 * time), and any change reloads from the server. Filter state lives in mGender, mOrrder, mTime and
 * mSearch. getData adds each one to the request only when it is set, so a zero index or empty text
 * means no filter. Results replace mVipList on a fresh load or are appended on load-more, and the
 * adapter shares that list. Pull-to-refresh type 1 reloads and type 2 appends.
 */
package com.ixdelix;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.adapter.VipListAdapter;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.widget.MMAlert;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VipListActivity extends PhotoListActivity {
	private EditText mSearchEdit;
	private LinearLayout mSexLayout;
	private LinearLayout mSortLayout;
	private LinearLayout mTimeLayout;
	private TextView mSexTitleTextView;
	private TextView mSortTitleTextView;
	private TextView mTimeTitleTextView;
	
	private List<User> mVipList = new ArrayList<User>();
	private VipListAdapter mAdapter;
	/**
	 * Index picked in the sort dialog; 0 is the title entry and means no order parameter is sent.
	 */
	private int mOrrder;
	/**
	 * Label text picked in the gender dialog, or null for no gender filter.
	 */
	private String mGender;
	/**
	 * Index picked in the time dialog; 0 is the title entry and means no time parameter is sent.
	 */
	private int mTime;
	private String mSearch;
	private int mShopId;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_list);
	}

	public void setupViews() {
		super.setupViews();
		setTitleLayout("会员列表");
		// Defaults to 0 when the extra is missing; the value is sent as it is.
		mShopId = getIntent().getIntExtra("shop_id", 0);
		
		mSearchEdit = (EditText) findViewById(R.id.search_edit);
		mSearchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			// Each edit starts a first-page request, so typing five characters sends five
			// requests; once the box is emptied, the search parameter is dropped because empty
			// text is skipped.
			@Override
			public void afterTextChanged(Editable s) {
				mSearch = s.toString();
				getData(false);
			}
		});
		
		mSexLayout = (LinearLayout) findViewById(R.id.sex_layout);
		mSortLayout = (LinearLayout) findViewById(R.id.sort_layout);
		mTimeLayout = (LinearLayout) findViewById(R.id.time_layout);
		
		mSexLayout.setOnClickListener(this);
		mSortLayout.setOnClickListener(this);
		mTimeLayout.setOnClickListener(this);
		
		mSexTitleTextView = (TextView) findViewById(R.id.sex_title);
		mSortTitleTextView = (TextView) findViewById(R.id.sort_title);
		mTimeTitleTextView = (TextView) findViewById(R.id.time_title);
		
		mListView.setDivider(null);

		getData(false);
	}

	private void getData(boolean isMoreData) {
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			new XZToast(mContext, "用户不存在");
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		if (!TextUtils.isEmpty(uid)) {
			params.put("uid", uid);
		}
		params.put("id", String.valueOf(mShopId));
		// Unset filters are left out rather than sent as blanks; with only a search term typed,
		// the request carries uid, id and search.
		if(mOrrder != 0){
			params.put("order", String.valueOf(mOrrder));
		}
		if(!TextUtils.isEmpty(mGender)){
			params.put("gender", mGender);
		}
		if(mTime != 0){
			params.put("time", String.valueOf(mTime));
		}
		if(!TextUtils.isEmpty(mSearch)){
			params.put("search", mSearch);
		}
		showProgressDialog();
		getListData(isMoreData, new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject result) {
				hideProgressDialog();
				Log.e("vipList", result.toString());
				if (!success) {
					return;
				}
				
				// A non-zero code shows the server's message, or a generic load-failure text when
				// none is given, and leaves the list unchanged.
				AppState state = new AppState(result.getString("state"));
				if(state == null || state.code != 0){
					String msg = "加载失败";
					if(state != null && !TextUtils.isEmpty(state.errorMsg)){
						msg = state.errorMsg;
					}
					new XZToast(mContext, msg);
					return;
				}
				
				List<User> vipList = JSONArray.parseArray(
						result.getString("data"), User.class);
				// The list is cleared only after a successful reply, so a failed reload keeps the
				// current rows; load-more appends.
				if (!isMoreData) {
					mVipList.clear();
				}
				if (vipList != null && vipList.size() != 0) {
					mVipList.addAll(vipList);
				}
				updateListView();
			}
		}, "https://www.shop.example/index.php"
				+ GlobalInterface.MEMBERLIST, params);
	}

	private void updateListView() {
		// The adapter is created once with mVipList and then only notified, since it holds that
		// same list.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter = new VipListAdapter(mContext, mVipList);
			mListView.setAdapter(mAdapter);
		}
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			break;
		case R.id.sex_layout:{
			final String[] gender = {"性别", "男", "女"};
			MMAlert.showAlert(mContext, null,
					gender, "", new MMAlert.OnAlertSelectId() {
						@Override
						public void onClick(int whichButton) {
							// The chosen label text itself is sent as gender, e.g. "男", and the
							// title entry drops it. Each filter change reloads from the first page.
							mGender = whichButton == 0 ? null : gender[whichButton];
							getData(false);
						}
					});
		}
			break;
		case R.id.sort_layout:{
			// The picked index itself is sent as order, so the third entry sends "2" and the title
			// entry clears the parameter.
			String[] order = {"排序", "按会员加入时间倒叙","按消费金额倒叙", "按消费金额升序", "按消费次数倒序", "按消费次数升序", "按积分倒序", "按积分升序", "按折扣比倒叙", "按折扣币升序"};
			MMAlert.showAlert(mContext, null,
					order, "", new MMAlert.OnAlertSelectId() {
						@Override
						public void onClick(int whichButton) {
							mOrrder = whichButton;
							getData(false);
						}
					});
		}
			break;
		case R.id.time_layout:{
			// The time index is sent the same way; the fourth entry sends 3, and the title entry 0
			// clears the filter.
			String[] times = {"注册时间","今天", "最近3天", "最近1周", "最近1个月", "最近三个月"};
			MMAlert.showAlert(mContext, null,
					times, "", new MMAlert.OnAlertSelectId() {
						@Override
						public void onClick(int whichButton) {
							mTime = whichButton;
							getData(false);
						}
					});
		}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRefreshStateChanged(int refreshType,
			PullToRefreshBase refreshView) {
		// 1 reloads page one with the current filters and 2 appends the next page; any other value
		// is ignored.
		if (refreshType == 1) {
			getData(false);
		} else if (refreshType == 2) {
			getData(true);
		}
	}
}
