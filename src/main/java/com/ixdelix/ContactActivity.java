/*
 * Shows the phone's contacts in a list, asks the server which of them have accounts or are
 * followed, and lets the user invite, open or follow them. setupViews hands mHandler to
 * SystemContactGlobal; its 111221 message fills mUserList and mList, builds the adapter and posts
 * 33, which runs checkFriends. The server reply updates the contacts and posts 11106, which
 * rebinds the adapter. Messages 36 and 37 call applyFriends, which posts 33 again on success. A
 * receiver registered in onCreate and removed in onDestroy either patches one row's friend status
 * or reloads every contact.
 */
package com.ixdelix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.adapter.SearchResultAdapter;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.CheckFriendsItem;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.global.SystemContactGlobal;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactActivity extends IndexActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Both actions are handled by refreshBrodCast; the data action reloads the lists and the
	 * system-contact action changes one row's isfriend.
	 */
	public static final String REFRESH_CONTACT_DATA_ACTION = "com.lovelife.intent.action.REFRESH_CONTACT_DATA_ACTION";
	public static final String REFRESH_SYSTEM_CONTACT_ACTION = "research_refresh_system_contact_action";

	private ListView mListView;
	private SearchResultAdapter mAdapter;
	private EditText mSearchContent;

	private TextView mHintText;
	private LinearLayout mSearchLayout;

	/**
	 * Holds the contacts that checkFriends updates from the server; mList is filled from it by
	 * addAll, so both lists hold the same User objects and field changes show in both.
	 */
	private List<User> mUserList = new ArrayList<User>();
	/**
	 * Backs the adapter when updateListView first builds it; row clicks and the 49 message index
	 * into this list.
	 */
	private List<User> mList = new ArrayList<User>();
	@SuppressWarnings("unused")
	private List<User> mSearchList = new ArrayList<User>();

	private SystemContactGlobal mSystemContactGlobal;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passes 0 to saveContactTip and broadcasts the hide-new-friends-tip action as soon as the
		// screen opens.
		Common.saveContactTip(mContext, 0);
		mContext.sendBroadcast(new Intent("lovelife_action_hide_new_friends_tip"));


		IntentFilter filter = new IntentFilter();
		filter.addAction(REFRESH_SYSTEM_CONTACT_ACTION);
		filter.addAction(REFRESH_CONTACT_DATA_ACTION);
		// Registered before the layout is set; onDestroy unregisters it.
		registerReceiver(refreshBrodCast, filter);

		setContentView(R.layout.search_result);
	}
	
	@Override
	public void setupViews() {
		setTitleLayout("通讯录");
		mListView = (ListView) findViewById(R.id.result_list);


		mListView.setDivider(null);
		mListView.setCacheColorHint(0);
		mListView.setOnItemClickListener(this);

		// The 111221 case of mHandler receives this object's results; mHandler is a field
		// initializer, so it already exists here.
		mSystemContactGlobal = new SystemContactGlobal(mContext, mHandler);

	}

	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 39:
				// Sends loading text to the base handler as 69906; the 11106 case and the
				// empty-contacts path send 69907 instead.
				Common.sendMsg(mBaseHandler, 69906, mContext.getResources().getString(R.string.get_dataing));
				break;


			case 49:
				// arg1 is a position in mList, and -1 means no row. isAccount 0 opens the invite
				// screen with the User; 1 opens login when no uid is stored, otherwise the profile
				// with fuid.
				int pos = msg.arg1;
				if (pos != -1) {
					User user = mList.get(pos);
					switch (user.isAccount) {
					case 0:
						Intent intent = new Intent();
						intent.setClass(mContext, InviteActivity.class);
						intent.putExtra("entity", user);
						mContext.startActivity(intent);
						break;
						
					case 1:
						if (TextUtils.isEmpty(Common.getUid(mContext))) {
							Intent intent2 = new Intent(); 
							intent2.setClass(mContext, LoginActivity.class);
							startActivity(intent2);
							
						}else {
							Intent intent2 = new Intent(); 
							intent2.setClass(mContext, OtherUserInfoActivity.class);
							intent2.putExtra("type", 1);
							intent2.putExtra("fuid", user.uid);
							startActivity(intent2);
						}
						
						break;

					default:
						break;
					}

				}
				break;

			case 11106:
				if (mAdapter != null) {
					// Rebinds the adapter to mUserList, which now carries the server's isfriend,
					// uid and isAccount values.
					mAdapter.setData(mUserList);
					mAdapter.notifyDataSetChanged();
				}
				mBaseHandler.sendEmptyMessage(69907);
				break;

			// system contacts have been loaded
			case 111221:
				if (mSystemContactGlobal.getmUserList() != null && mSystemContactGlobal.getmUserList().size() > 0) {
					// Appends without clearing mUserList, then rebuilds mList from it.
					mUserList.addAll(mSystemContactGlobal.getmUserList());
					if (mList != null && mList.size() > 0) {
						mList.clear();
					}
					mList.addAll(mUserList);
					updateListView();
					// The contacts are shown first, then 33 asks the server for their account and
					// follow status.
					mHandler.sendEmptyMessage(33);
				}else {
					mBaseHandler.sendEmptyMessage(69907);
				}
				
				break;

			case 11121:
				AppState entity = (AppState) msg.obj;
				// A null AppState or a nonzero code shows a toast and returns without re-checking;
				// only code 0 posts 33.
				if (entity == null) {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.commit_data_error), Toast.LENGTH_LONG).show();
					return;
				}

				if (entity.code != 0) {
					Toast.makeText(mContext, entity.errorMsg, Toast.LENGTH_LONG).show();
					return;
				}
				mHandler.sendEmptyMessage(33);
				break;

			case 33:
				checkFriends();
				break;

			case 36:
				// Indexes mUserList; 36 sends action 0 and 37 sends action 1 for that contact's
				// uid.
				pos = msg.arg1;
				if (pos > mUserList.size()) {
					break;
				}
				applyFriends(mUserList.get(pos).uid, 0);
				break;

			case 37:
				pos = msg.arg1;
				if (pos > mUserList.size()) {
					break;
				}
				applyFriends(mUserList.get(pos).uid, 1);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Posts uid, token and the phone string from SystemContactGlobal, then merges the reply into
	 * mUserList.
	 */
	private void checkFriends(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", Common.getUid(mContext));
		map.put("token", Common.getToken(mContext));
		map.put("phone", mSystemContactGlobal.getPhoneString());
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean isSuccess, JSONObject result) {
				hideProgressDialog();
				if (isSuccess) {
					// For each contact, the first item whose phone equals the contact's phone
					// supplies isfriend (from isfollow) and isAccount (from type). uid is replaced
					// only when the item's uid is non-empty, so an item with uid "" keeps the
					// contact's old uid.
					List<CheckFriendsItem> list = JSONArray.parseArray(result.getString("data"), CheckFriendsItem.class);
					if (list != null && list.size() > 0) {
						if (mUserList != null && mUserList.size() > 0) {
							for (int i = 0; i < mUserList.size(); i++) {
								String phone = mUserList.get(i).phone;
								for(int j = 0 ; j < list.size() ; j++){
									if (list.get(j).phone.equals(phone)) {
										mUserList.get(i).isfriend = list.get(j).isfollow;
										if (list.get(j).uid != null && !list.get(j).uid.equals("")) {
											mUserList.get(i).uid = list.get(j).uid;
										}
										mUserList.get(i).isAccount = list.get(j).type;
										break;
									}
								}
							}
						}
						// Only sent when the reply list is non-empty; an empty or failed reply
						// leaves the adapter as it was.
						mHandler.sendEmptyMessage(11106);
					}
				}
			}
		}, "https://www.app-host.example/index.php" + GlobalInterface.IMPORTCONTACT, map);
	}

	/**
	 * The first call creates the adapter over mList and gives it mHandler; later calls only notify
	 * it, so mList must be changed in place rather than replaced.
	 */
	private void updateListView() {
		if (mAdapter == null) {
			mAdapter = new SearchResultAdapter(mContext, mList, true, mHandler, false);
			mListView.setAdapter(mAdapter);
		}else {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		hideKeyboard();
		switch (view.getId()) {

		case R.id.leftlayout:
			finish();
			break;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Clicks outside 0..mList.size()-1 are ignored.
		if (pos >= 0 && pos < mList.size()) {
			User user = mList.get(pos);
			switch (user.isAccount) {
			case 0:
				Intent intent = new Intent();
				intent.setClass(mContext, InviteActivity.class);
				intent.putExtra("entity", user);
				mContext.startActivity(intent);
				break;
				
			case 1:
				if (TextUtils.isEmpty(Common.getUid(mContext))) {
					Intent intent2 = new Intent(); 
					intent2.setClass(mContext, LoginActivity.class);
					startActivity(intent2);
					
				}else {
					Intent intent2 = new Intent(); 
					intent2.setClass(mContext, OtherUserInfoActivity.class);
					intent2.putExtra("type", 1);
					intent2.putExtra("fuid", mUserList.get(pos).uid);
					startActivity(intent2);
				}
				
				break;

			default:
				break;
			}

		}
	}


	/**
	 * Returns without a request when no uid is stored. change is sent as the action field.
	 */
	private void applyFriends(String fuid, final int change){
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			return;
		}

		Map<String,String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("fuid", fuid);
		map.put("action", String.valueOf(change));
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				// The error's errorMsg is shown through XZToast.
				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean isSuccess, JSONObject result) {
				hideProgressDialog();
				if (isSuccess) {
					Log.e("applyFriends", result.toString());
					// On success the friend status of every contact is fetched again through
					// message 33.
					mHandler.sendEmptyMessage(33);
				}
			}
		}, "https://www.app-host.example/index.php" + GlobalInterface.FOLLOW, map);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	private void notifyChanged(){
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	BroadcastReceiver refreshBrodCast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (action.equals(REFRESH_SYSTEM_CONTACT_ACTION)) {
					// Both extras default to -1; nothing changes unless both are present and pos
					// is inside mList.
					int pos = intent.getIntExtra("pos", -1);
					int status = intent.getIntExtra("status", -1);
					if (pos != -1 && status != -1) {
						if (mList != null && pos >= 0 && pos < mList.size()) {
							mList.get(pos).isfriend = status;
							updateListView();
						}
					}

				}else if (action.equals(REFRESH_CONTACT_DATA_ACTION)) {
					// Clears both lists before refilling them from SystemContactGlobal, so a
					// reload does not duplicate rows. Nothing happens when that source is null or
					// empty.
					if (mSystemContactGlobal.getmUserList() != null && mSystemContactGlobal.getmUserList().size() > 0) {
						if (mUserList != null && mUserList.size() > 0) {
							mUserList.clear();
						}
						mUserList.addAll(mSystemContactGlobal.getmUserList());
						if (mList != null && mList.size() > 0) {
							mList.clear();
						}
						mList.addAll(mUserList);
						updateListView();
						mHandler.sendEmptyMessage(33);
					}
				}

			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (refreshBrodCast != null) {
			// Matches the registerReceiver call in onCreate.
			unregisterReceiver(refreshBrodCast);
		}
	}

}
