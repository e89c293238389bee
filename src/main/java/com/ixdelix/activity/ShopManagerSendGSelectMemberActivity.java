/*
 * Lets a shop manager pick members and give each of them the same number of G coins. The caller
 * passes the per-member amount (giveOutGNum, as text) and the current balance (totalGCount).
 * setupViews reads those extras, caches uid, wires the views and loads the member list. Row
 * checkboxes and the select-all control set isChecked on the shared User objects in mMemberList.
 * The OK button checks the selection and the balance, then giveOutSelectMemberGCount posts the
 * request and, on success, returns RESULT_OK and closes.
 */
package com.ixdelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.LoginActivity;
import com.ixdelix.R;
import com.ixdelix.adapter.ShopManagerSendGSelectAdapter;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.SelectAllCheckedListener;
import com.ixdelix.sortlist.ClearEditText;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopManagerSendGSelectMemberActivity extends BaseListActivity {

	private ShopManagerSendGSelectAdapter sendAdapter;
	private LinearLayout bottomLayout, searchLayout;
	private ClearEditText searchEdt;
	private String uid;
	/**
	 * Select-all state, flipped on each tap of the select-all control; checking rows one by one
	 * does not change it.
	 */
	private boolean selectAllFriendsFlag = false;
	/**
	 * Coins given to each selected member and the user's balance; both stay 0 when the giveOutGNum
	 * extra is absent or empty.
	 */
	private int giveOutGNum, totalGCount;

	private List<User> mMemberList = new ArrayList<User>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_select_person);
	}

	@Override
	public void setupViews() {
		super.setupViews();
		this.setTitleContent(R.drawable.back_btn, 0, mContext.getResources().getString(R.string.select_send_person));
		mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));

		Intent intent = getIntent();
		if(intent != null && !TextUtils.isEmpty(intent.getStringExtra("giveOutGNum"))) {
			// The extra must hold a decimal integer; any other text makes Integer.parseInt throw.
			giveOutGNum = Integer.parseInt(intent.getStringExtra("giveOutGNum"));
			totalGCount = intent.getIntExtra("totalGCount", 0);
		}

		// Cached once here; the member request and the give-out request both use this value.
		uid = Common.getUid(mContext);
		initView();

		getVipMemberListData(false);
	}

	private void getVipMemberListData(boolean loadMore) {
		if(TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}

		Map param = new HashMap();
		param.put("uid", uid);
		// Action 0 asks the member-list endpoint for the full member list.
		param.put("action",String.valueOf(0));

		showProgressDialog();

		getListData(loadMore, new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject data) {
				hideProgressDialog();
				Log.e("loveLife::", data.getString("data"));
				if (!success) {
					return;
				}

				String jsonData = data.getString("data");
				// On a refresh the old rows are cleared before the new page is added.
				if (!loadMore) {
					if (mMemberList != null && mMemberList.size() > 0) {
						mMemberList.clear();
					}
				}

				List<User> list = JSONArray.parseArray(jsonData, User.class);
				if(list != null) {
					if(list.size() > 0) {
						// the current user is not offered as a recipient
						for(int i = 0; i < list.size(); i++) {
							if(list.get(i).uid.equals(uid)) {
								list.remove(i);
							}
						}
					}

					mMemberList.addAll(list);
				}
				updateListView();
			}
		}, "https://www.shop-app.example/index.php" + GlobalInterface.GET_VIP_MEMBER_LIST, param);
	}

	private void updateListView() {
        // The bottom select/OK bar is shown only while there is at least one member.
        if(mMemberList.size() <= 0) {
            bottomLayout.setVisibility(View.GONE);
        } else  {
            bottomLayout.setVisibility(View.VISIBLE);
        }
		if (sendAdapter != null) {
			sendAdapter.notifyDataSetChanged();
		} else {
			sendAdapter = new ShopManagerSendGSelectAdapter(mContext, mMemberList, selectAllCheckedListener);
			mListView.setAdapter(sendAdapter);
		}
	}

	private void initView() {
		findViewById(R.id.select_all_layout).setOnClickListener(this);
		findViewById(R.id.ok_layout).setOnClickListener(this);

		bottomLayout = (LinearLayout) findViewById(R.id.bottom);
        // Hidden until the first page arrives and updateListView decides.
        bottomLayout.setVisibility(View.GONE);
		searchLayout = (LinearLayout) findViewById(R.id.searchLayout);
		searchEdt = (ClearEditText) findViewById(R.id.shop_manager_search_edt);
		/**修改设置搜索按钮样式*/
		searchEdt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchEdt.setSingleLine(true);
		searchEdt.setInputType(InputType.TYPE_CLASS_TEXT);
		searchEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					hideKeyboard();
					mInputSerachContent = searchEdt.getText().toString();
					return true;
				}
				return false;
			}
		});
		searchEdt.setOnEditorActionListener(mEditActionLister);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		switch (v.getId()) {
			case R.id.leftlayout:
				finish();
				break;
			case R.id.select_all_layout:
				// Each tap flips the flag and applies it to every loaded member.
				selectAllFriendsFlag = !selectAllFriendsFlag;
				selectedAllMember(selectAllFriendsFlag);
				break;
			case R.id.ok_layout:
				if(mMemberList != null && mMemberList.size() > 0) {
					List<User> selectMember = getSelectMember();
					if(selectMember.size() == 0) {
						new XZToast(mContext, "请选择要发送的会员");
					} else if(totalGCount < selectMember.size() * giveOutGNum) {
						new XZToast(mContext, "G币余额不足，请重新选择");
					} else {
						giveOutSelectMemberGCount(selectMember);
					}
				} else {
					// With no members loaded, OK simply closes the screen.
					finish();
				}
				break;
			default:
				break;
		}
	}

	private void giveOutSelectMemberGCount(List<User> selectMember) {
		if(TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		// Joins the selected uids with commas and no trailing comma, for example a, b, c gives
		// "a,b,c".
		String uids = "";
		for(int i = 0; i < selectMember.size(); i++) {
			if(i < (selectMember.size() - 1)) {
				uids = uids + selectMember.get(i).uid + ",";
			} else {
				uids = uids + selectMember.get(i).uid;
			}
		}

		Map param = new HashMap();
		param.put("uid", uid);
		param.put("uids", uids);
		// gold is the per-member amount, not the total for all recipients.
		param.put("gold", String.valueOf(giveOutGNum));

		showProgressDialog();

		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean success, JSONObject data) {
				hideProgressDialog();
				Log.e("loveLife::", data.getString("data"));
				if (!success) {
					return;
				}

				new XZToast(mContext, "赠送成功");
				// RESULT_OK tells the calling screen that the coins were sent.
				setResult(Activity.RESULT_OK);
				finish();
			}
		}, "https://www.shop-app.example/index.php" + GlobalInterface.SHOP_MANAGER_GIVE_OUT_G, param);
	}

	@Override
	protected void onRefreshStateChanged(int msgCode, PullToRefreshBase pullToRefreshView) {
		// 1: refresh from the start, 2: load more
		if (msgCode == 1) {
			getVipMemberListData(false);
		} else if (msgCode == 2) {
			getVipMemberListData(true);
		}
	}

	/**
	 * Sets isChecked on every loaded member to the given value and refreshes the rows; does
	 * nothing when the list is empty.
	 */
	public void selectedAllMember(boolean isSelectAll) {
		if(mMemberList != null && mMemberList.size() > 0) {
			for(int i = 0; i < mMemberList.size(); i++) {
				if(isSelectAll) {
					mMemberList.get(i).isChecked = true;
				} else {
					mMemberList.get(i).isChecked = false;
				}
			}
			updateListView();
		}
	}

	/**
	 * Collects the checked members in list order into a new list, which is empty when nothing is
	 * loaded or checked.
	 */
	public List<User> getSelectMember() {
		List<User> selectList = new ArrayList<>();
		if(mMemberList == null || mMemberList.size() <= 0) {
			return selectList;
		}
		for(int i = 0; i < mMemberList.size(); i++) {
			if(mMemberList.get(i).isChecked) {
				selectList.add(mMemberList.get(i));
			}
		}
		return selectList;
	}

	SelectAllCheckedListener selectAllCheckedListener = new SelectAllCheckedListener() {

		@Override
		public void onCheckBoxChecked(View view, boolean bChecked, int position) {
			// position indexes mMemberList directly, the same list the adapter shows.
			mMemberList.get(position).isChecked = bChecked;
			updateListView();
		}
	};

	private String mInputSerachContent;
	/**
	 * On the keyboard's search action it hides the keyboard, stores the typed text and returns
	 * true to consume the event; other actions return false so default handling runs.
	 */
	private TextView.OnEditorActionListener mEditActionLister = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				hideKeyboard();
				mInputSerachContent = searchEdt.getText().toString();
				return true;
			}
			return false;
		}
	};
}
