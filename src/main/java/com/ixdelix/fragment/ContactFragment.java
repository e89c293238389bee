/*
 * Shows the signed-in user's contact list. A fixed block of five menu rows is followed by friends
 * fetched from the server, and the friends are also written to the local UserTable. filledData
 * gives each row a section letter, the list is sorted with PinyinComparator, and it is shown
 * through SortAdapter, with a SideBar that jumps to the first row of a touched letter. Broadcasts
 * registered in onCreate and unregistered in onDestroy can reload the list, set or clear the
 * new-friends count on the first row, or empty the list. Taps open a user profile or a menu screen
 * chosen by the row's remark. A missing uid at load or tap time sends the user to LoginActivity
 * instead.
 */
package com.ixdelix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.ContactActivity;
import com.ixdelix.DB.DBHelper;
import com.ixdelix.DB.UserTable;
import com.ixdelix.LoginActivity;
import com.ixdelix.LoveLifeApp;
import com.ixdelix.MyGroupListActivity;
import com.ixdelix.MyVipActivity;
import com.ixdelix.OtherUserInfoActivity;
import com.ixdelix.R;
import com.ixdelix.UserListActivity;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.sortlist.CharacterParser;
import com.ixdelix.sortlist.PinYin;
import com.ixdelix.sortlist.PinyinComparator;
import com.ixdelix.sortlist.SideBar;
import com.ixdelix.sortlist.SortAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListFragment;
import com.cynora.framework.api.CallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactFragment extends BaseListFragment implements AdapterView.OnItemClickListener {
	/**
	 * These four action strings are the ones mReceiver handles.
	 */
	public static final String ACTION_SHOW_NEW_FRIENDS = "lovelife_action_show_new_friends_tip";
	public static final String ACTION_HIDE_NEW_FRIENDS = "lovelife_action_hide_new_friends_tip";
	public static final String REFRESH_CONTACT_ACTION="com.lovelife.intent.action.REFRESH_CONTACT_ACTION";
	public static final String REMOVE_DATA_ACTION="com.lovelife.intent.action.REMOVE_DATA_ACTION";

	private View mView;
	private String mNewFriendsString;
	private String mChatString;
	private String mMyFocus;
	private String mMyFensi;
	private String mMyGroup;
	private CharacterParser characterParser;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter mAdapter;
	private PinyinComparator pinyinComparator;

	/**
	 * The inflated view is kept across view recreation. A reused view is first detached from its
	 * old parent, because Android throws if a view that already has a parent is added again.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		} else {
			mView = inflater.inflate(R.layout.contact_fragment, container, false);
		}
		return mView;
	}

	/**
	 * The receiver is registered on mContext here and unregistered in onDestroy, so it stays
	 * active for the whole fragment lifetime, not just while the view exists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		IntentFilter intent = new IntentFilter();
		intent.addAction(REFRESH_CONTACT_ACTION);
		intent.addAction(ACTION_SHOW_NEW_FRIENDS);
		intent.addAction(ACTION_HIDE_NEW_FRIENDS);
		intent.addAction(REMOVE_DATA_ACTION);

		mContext.registerReceiver(mReceiver, intent);
	}

	/**
	 * The list handed to SortAdapter: the five menu rows first, then the server users, re-sorted
	 * on every update.
	 */
	public List<User> mSourceDateList = new ArrayList<User>();

	@Override
	public void setupViews(View contentView) {
		super.setupViews(contentView);
		mNewFriendsString = mContext.getResources().getString(R.string.new_friends_menu);
		mChatString=mContext.getResources().getString(R.string.chat_menu);
		mMyGroup=mContext.getResources().getString(R.string.gongzong_menu);
		mMyFocus=mContext.getResources().getString(R.string.my_focus);
		mMyFensi=mContext.getResources().getString(R.string.my_fens);

		sideBar = (SideBar) mView.findViewById(R.id.sidrbar);
		dialog = (TextView) mView.findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			// The position is -1 if no adapter exists yet or the letter has no section, and then
			// no scrolling happens. Every touch posts its own 2000 ms delayed reset that hides the
			// letter overlay and clears the bar's highlight.
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = mAdapter == null ? -1 : mAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					mListView.setSelection(position);
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						sideBar.setBackgroundColor(Color.parseColor("#00000000"));
						sideBar.setChoose(-1);
						sideBar.invalidate();
						dialog.setVisibility(View.INVISIBLE);
					}
				}, 2000);
			}
		});

		mListView.setDivider(null);
		mListView.setCacheColorHint(0);
		mListView.setHeaderDividersEnabled(false);
		mListView.setOnItemClickListener(this);
		mListView.setSelector(mContext.getResources().getDrawable(R.drawable.transparent_selector));

		if (mSourceDateList != null && mSourceDateList.size() > 0) {
			mSourceDateList.clear();
		}
		getData();
	}

	/**
	 * Either redirects to login or starts a fresh, non-appending load.
	 */
	private void getData() {
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
		} else {
			getUserList(false);
		}
	}

	/*
	 * 好友列表
	 */
	private void getUserList(final boolean isLoadMore) {
		String uid=Common.getUid(mContext);
		if(TextUtils.isEmpty(uid)){
			Intent intent=new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		
		// The request always sends action "0" with the current uid.
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "0");
		params.put("uid", uid);

		showProgressDialog();
		getListData(isLoadMore, new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError t) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean isSuccess, JSONObject resultData) {
				hideProgressDialog();
				if (!isSuccess) {
					return;
				}

				// Every shown caller passes false, so each successful response replaces the whole
				// list instead of appending to it.
				if (!isLoadMore) {
					if (mSourceDateList != null && mSourceDateList.size() > 0) {
						mSourceDateList.clear();
					}
				}

				List<User> dataList = new ArrayList<User>();
				addmOperationBar(dataList);
				JSONObject data = resultData.getJSONObject("data");
				int member = data.getIntValue("member");
				int group = data.getIntValue("group");
				int fans = data.getIntValue("fans");

				// Each successful load writes the returned users into UserTable through the shared
				// DBHelper before they are shown.
				List<User> userList = JSONArray.parseArray(data.getString("list"), User.class);
				if (userList != null && userList.size() > 0) {
					DBHelper mDBHelper = DBHelper.getInstance(mContext);
					SQLiteDatabase db = mDBHelper.getWritableDatabase();
					UserTable fUserTable = new UserTable(db);
					fUserTable.insert(userList);
					dataList.addAll(userList);
				}

				mSourceDateList.addAll(dataList);
				updateListView(isLoadMore);
			}
		}, "https://www.service.example/index.php" + GlobalInterface.LISTS, params);
	}

	/**
	 * Each menu row is built with sort "↑", so filledData treats it as a fixed entry rather than
	 * giving it a letter section.
	 */
	private void addmOperationBar(List<User> dataList) {
		dataList.add(new User("↑", "", mNewFriendsString, mNewFriendsString, 1, Common.getContactTip(mContext), null,
				"contact_icon"));

		dataList.add(new User("↑", "", mChatString, mChatString, 1, null, "vip_card_icon"));

		dataList.add(new User("↑", "", mMyGroup, mMyGroup, 1, null, "my_group_icon"));
		
		dataList.add(new User("↑", "", mMyFocus, mMyFocus, 1, "关注及粉丝", "my_focus_icon"));
		dataList.add(new User("↑", "", mMyFensi, mMyFensi, 1, "关注及粉丝", "my_fensi_icon"));
	}

	/**
	 * With true, an existing adapter is just notified. With false, a new SortAdapter is always
	 * created and set on the list.
	 */
	private void updateListView(boolean isAdapter) {
		filledData();
		// 根据a-z进行排序源数据
		Collections.sort(mSourceDateList, pinyinComparator);

		if (isAdapter) {
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			} else {
				mAdapter = new SortAdapter(getActivity(), mSourceDateList);
				mListView.setAdapter(mAdapter);
			}
		} else {
			mAdapter = new SortAdapter(getActivity(), mSourceDateList);
			mListView.setAdapter(mAdapter);
		}
	}

	/**
	 * 为ListView填充数据
	 */
	private void filledData() {
		// Display name: name when nameType is 1, else remark, falling back to name when empty.
		// Rows that already have a sortName are left unchanged.
		try {
			for (int i = 0; i < mSourceDateList.size(); i++) {
				String nickName = null;
				if (mSourceDateList.get(i).nameType == 1) {
					nickName = mSourceDateList.get(i).name;
				} else {
					nickName = mSourceDateList.get(i).remark;
				}
				if (nickName == null || nickName.equals("")) {
					nickName = mSourceDateList.get(i).name;
				}
				String firstsort = mSourceDateList.get(i).sort;

				String sortName = mSourceDateList.get(i).sortName;
				// 已有分组名的条目保持原样
				if (sortName == null || sortName.equals("")) {
					if (TextUtils.isEmpty(firstsort)) {
						mSourceDateList.get(i).sortName = "#";
						mSourceDateList.get(i).sort = "#";
					} else {
						// Fixed "↑" rows keep sort "↑" with an empty sortName, and their remark
						// becomes the name minus its first character, e.g. "*abc" becomes "abc".
						if (firstsort.matches("↑")) {
							mSourceDateList.get(i).sort = "↑";
							mSourceDateList.get(i).sortName = "";
							mSourceDateList.get(i).remark = (nickName.substring(1, nickName.length()));
						} else {
							// The incoming letter only decides whether a section is computed. The
							// section itself is the uppercased first letter of the name's pinyin,
							// e.g. pinyin "zhang" gives "Z", and empty pinyin or a non-letter sort
							// gives "#".
							if (firstsort.matches("[A-Z]") || firstsort.matches("[a-z]")) {
								String pinyin = nickName == null ? null : PinYin.getPingYin(nickName.trim());
								String sortString = "";
								if (pinyin != null && pinyin.length() > 0) {
									sortString = pinyin.substring(0, 1).toUpperCase();
								} else {
									sortString = "#";
								}

								mSourceDateList.get(i).sort = sortString;
								mSourceDateList.get(i).sortName = sortString;
							} else {
								mSourceDateList.get(i).sortName = "#";
								mSourceDateList.get(i).sort = "#";
							}

						}
					}
				} else {
					if (sortName.equals("星标朋友")) {
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRefreshStateChanged(int state, PullToRefreshBase refreshView) {
		// Both refresh states 1 and 2 reload the list from scratch.
		if (state == 1) {
			getUserList(false);
		} else if (state == 2) {
			getUserList(false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		User item = (User) mAdapter.getItem(position - 1);
		// A row with an empty remark opens the user's profile with its uid and the User object.
		// Otherwise the remark text picks the screen: action 2 opens the follows list and 1 the
		// fans list, and any other remark does nothing.
		if (item.remark == null || item.remark.equals("")) {
			String uid = Common.getUid(mContext);
			if (TextUtils.isEmpty(uid)) {
				Intent intent = new Intent();
				intent.setClass(mContext, LoginActivity.class);
				startActivity(intent);
				return;
			}
			Intent intent = new Intent();
			intent.setClass(mContext, OtherUserInfoActivity.class);
			intent.putExtra("fuid", item.uid);
			intent.putExtra("user", item);
			startActivity(intent);
		} else {
			if (item.remark.equals("手机通讯录")) {
				Intent intent = new Intent();
				intent.setClass(mContext, ContactActivity.class);
				startActivity(intent);
			}else if (item.remark.equals("会员卡商家")) {
				Intent intent = new Intent();
				intent.setClass(mContext, MyVipActivity.class);
				startActivity(intent);
			} else if (item.remark.equals("我的群组")) {
				Intent intent = new Intent();
				intent.setClass(mContext, MyGroupListActivity.class);
				startActivity(intent);
			}else if(item.remark.equals("我的关注")){
				Intent intent = new Intent();
				intent.setClass(mContext, UserListActivity.class);
				intent.putExtra("action", 2);
				startActivity(intent);
			}else if(item.remark.equals("我的粉丝")){
				Intent intent = new Intent();
				intent.setClass(mContext, UserListActivity.class);
				intent.putExtra("action", 1);
				startActivity(intent);
			}
		}

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
		}
	}

	/**
	 * REFRESH_CONTACT_ACTION empties the list and reloads it. SHOW and HIDE set newFriends on
	 * element 0 of the sorted list to the "count" extra (default 0) or to 0, and only when the
	 * list is non-empty. REMOVE_DATA_ACTION empties the list.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (!TextUtils.isEmpty(action)) {
				if (action.equals(REFRESH_CONTACT_ACTION)) {
					if (mSourceDateList != null && mSourceDateList.size() > 0) {
						mSourceDateList.clear();
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					}
					getData();
				}else if(action.equals(ACTION_SHOW_NEW_FRIENDS)){
					if(mSourceDateList!=null && mSourceDateList.size()>0){
						int member=intent.getIntExtra("count", 0);
						mSourceDateList.get(0).newFriends=member;
						if(mAdapter!=null){
							mAdapter.notifyDataSetChanged();
						}
					}
					
				}else if(action.equals(ACTION_HIDE_NEW_FRIENDS)){
					if(mSourceDateList!=null && mSourceDateList.size()>0){
						mSourceDateList.get(0).newFriends=0;
						if(mAdapter!=null){
							mAdapter.notifyDataSetChanged();
						}
					}
				}else if(action.equals(REMOVE_DATA_ACTION)){
					if (mSourceDateList != null && mSourceDateList.size() > 0) {
						mSourceDateList.clear();
					}
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 11112 shows a progress dialog with the text in obj. For 11307 and 11818, an
			// empty obj falls back to the timeout or load_error string resource, and other codes
			// are ignored.
			switch (msg.what) {
			case 11112:
				String tip = (String) msg.obj;
				showProgressDialog(tip);
				break;
			case 11306:
				Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
				break;
			case 11307:
				String showText = (String) msg.obj;
				if (showText == null || showText.equals("")) {
					showText = LoveLifeApp.getInstance().getResources().getString(R.string.timeout);
				}
				Toast.makeText(mContext, showText, Toast.LENGTH_LONG).show();
				break;
			case 11818:
				String error = (String) msg.obj;
				if (error == null || error.equals("")) {
					Toast.makeText(mContext, R.string.load_error, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
	};
	
}
