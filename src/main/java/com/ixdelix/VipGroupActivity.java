/*
 * Shows the member groups of one shop in a pull-to-refresh list and opens a group chat when a row
 * is tapped. getData posts the user and shop id and checks the returned state. It then replaces or
 * extends mVipList, the same list the adapter holds, so later loads only need a notify. Pull
 * refresh type 1 reloads and type 2 appends. Tapping a row reuses an existing chat session for the
 * group or builds a new one, then starts ChatMainActivity with it and a Group copy.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.adapter.VipGropListAdapter;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.Group;
import com.ixdelix.entity.VipGroup;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VipGroupActivity extends PhotoListActivity implements
AdapterView.OnItemClickListener {
	
	/**
	 * The adapter holds this same instance, so the list is changed in place and never replaced.
	 */
	private List<VipGroup> mVipList = new ArrayList<VipGroup>();
	private VipGropListAdapter mAdapter;
	private int mShopId;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_group);
	}

	public void setupViews() {
		super.setupViews();
		setTitleLayout("会员群");
		// A missing extra gives 0, which getData rejects with a toast before any request.
		mShopId = getIntent().getIntExtra("shop_id", 0);
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		getData(false);
	}

	/**
	 * false replaces the rows and true appends to them; the same flag is handed to getListData.
	 */
	private void getData(boolean isMoreData) {
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			new XZToast(mContext, "用户不存在");
			return;
		}

		if(mShopId == 0){
			new XZToast(mContext, "店铺不存在");
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		if (!TextUtils.isEmpty(uid)) {
			params.put("uid", uid);
		}
		params.put("id", String.valueOf(mShopId));
		showProgressDialog();
		getListData(isMoreData, new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject result) {
				hideProgressDialog();
				if (!success) {
					return;
				}
				
				// The state is parsed from its JSON text; a missing state or a non-zero code ends
				// here and leaves the list untouched.
				AppState state = JSON.parseObject(result.getString("state"), AppState.class);
				if(state == null){
					new XZToast(mContext, "会员群不存在");
					return;
				}
				
				if(state.code != 0){
					String msg = state.errorMsg;
					if(TextUtils.isEmpty(msg)){
						msg = "会员群不存在";
					}
					new XZToast(mContext, msg);
					return;
				}
				
				List<VipGroup> vipList = JSONArray.parseArray(
						result.getString("data"), VipGroup.class);
				// Clearing waits until a reply has succeeded, so a failed refresh keeps the old
				// rows on screen.
				if (!isMoreData) {
					mVipList.clear();
				}
				// An absent or empty data array empties the list on a refresh and adds nothing on
				// load-more.
				if (vipList != null && vipList.size() != 0) {
					mVipList.addAll(vipList);
				}
				updateListView();
			}
		}, "https://www.shop.example/index.php"
				+ GlobalInterface.MEMBERGROUP, params);
	}

	private void updateListView() {
		// The adapter is created on the first successful load and only notified after that.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter = new VipGropListAdapter(mContext, mVipList);
			mListView.setAdapter(mAdapter);
		}
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRefreshStateChanged(int refreshType,
			PullToRefreshBase refreshView) {
		// 1 reloads from the first page and 2 loads more; any other value is ignored.
		if (refreshType == 1) {
			getData(false);
		} else if (refreshType == 2) {
			getData(true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the list has a header row, so positions are shifted by one
		int index = position - 1;
		// Rejects the header row (index -1) and any position past the loaded data.
		if(index >= 0 && index < mVipList.size()){
			VipGroup group = mVipList.get(index);
			// 200 = group chat
			TCSession sess = TCChatManager.getInstance().getSessionByID(group.id, 200);
			if(sess == null){
				sess = new TCSession();
				sess.setChatType(200);
				sess.setFromId(group.id);
				sess.setSessionName(group.name);
				sess.setSessionHead(group.logosmall);
			}
			
			Intent intent = new Intent();
			intent.setClass(mContext, ChatMainActivity.class);
			intent.putExtra("session", sess);
			intent.putExtra("group_id", group.id);
			// Every member group is opened with is_join 1 and is_hobby_grup 0.
			intent.putExtra("is_join", 1);
			Group peergroup = new Group();
			peergroup.setId(group.id);
			peergroup.setName(group.name);
			peergroup.setLogosmall(group.logosmall);
			intent.putExtra("group", peergroup);
			intent.putExtra("is_hobby_grup", 0);
			startActivity(intent);
		}
	}
}
