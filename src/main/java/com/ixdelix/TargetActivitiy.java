/*
 * Lets the user pick a friend from a pull-to-refresh list loaded from the server, then confirm the
 * choice in a dialog. The intent extras decide the result: a contact-card chat message is
 * broadcast to the session in the "toSession" extra, G coins are given to the friend through the
 * server, or the chosen user is returned as the activity result. A broadcast of
 * ACTION_DESTROY_TARGET_ACTIVITY closes the screen from elsewhere.
 */
package com.ixdelix;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.adapter.UserAdapter;
import com.ixdelix.entity.Card;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.widget.DialogManager;
import com.ixdelix.widget.DialogManager.selectGiveFriendsListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;
import com.cynora.framework.api.CallBack;
import com.cynora.thinkchatsdk.entity.TCMessage;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 选择好友列表，
 */
public class TargetActivitiy extends BaseListActivity implements OnItemClickListener {

	private List<User> mUserList = new ArrayList<User>();
	private UserAdapter mAdapter;
	/**
	 * Card mode is on only when this equals 1 and a session was passed. Otherwise the screen gives
	 * coins or returns a user.
	 */
	private int mIsSendCard;
	private TCSession mSesssion;
	/**
	 * When true and card mode is off, confirming gives gCount coins instead of returning the user.
	 */
	private boolean isGiveOutGMoney;

	/** 用来接收销毁自身界面的广播 */
	public static final String ACTION_DESTROY_TARGET_ACTIVITY = "research_action_destroy_targetactivity";
	/** 用来接收销毁自身界面的广播 */
	private BroadcastReceiver mDestroyReceiver = new BroadcastReceiver() {
		// Finishes the activity only for the destroy action. An empty or different action is
		// ignored.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}
			if (action.equals(TargetActivitiy.ACTION_DESTROY_TARGET_ACTIVITY)) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSesssion = (TCSession) getIntent().getSerializableExtra("toSession");
		mIsSendCard = getIntent().getIntExtra("send_card", 0);
		isGiveOutGMoney = getIntent().getBooleanExtra("isGiveOutGMoney", false);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_DESTROY_TARGET_ACTIVITY);
		// The receiver stays registered for the life of the activity and lets other screens close
		// this one by broadcast.
		registerReceiver(filter, mDestroyReceiver);
		setContentView(R.layout.user_list_view_two);
	}

	/**
	 * Coin amount text from the "mInputGCont" extra. It is assigned only when that extra is
	 * non-empty.
	 */
	private String gCount;

	@Override
	public void setupViews() {
		super.setupViews();
		if(!TextUtils.isEmpty(getIntent().getStringExtra("mInputGCont"))){
			gCount = getIntent().getStringExtra("mInputGCont");
		}
		setTitleContent(R.drawable.black_back_icon, 0, "选择好友");
		mListView.setOnItemClickListener(this);
		getUserList(false);
	}

	/** 获取好友列表 */
	private void getUserList(final boolean isAutoLoad) {
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("action",String.valueOf(0));
		params.put("uid", uid);
		params.put("token",Common.getToken(mContext));
		showProgressDialog();
		getListData(isAutoLoad, new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();

			}

			@Override
			public void onComplete(boolean isSuccess, JSONObject object) {
				hideProgressDialog();

				if (!isSuccess) {
					return;
				}
				if (!isAutoLoad) {
					if (mUserList != null && mUserList.size() > 0) {
						mUserList.clear();
					}
				}
				if (isSuccess) {
					// The friends sit under data.list. A null or empty array adds nothing but
					// still refreshes the view.
					List<User> mList = JSONArray.parseArray(object.getJSONObject("data").getString("list"), User.class);
					if (mList != null && mList.size() > 0) {
						mUserList.addAll(mList);
					}
					updateListView();
				}
			}
		}, "https://www.app.example/index.php" + GlobalInterface.LISTS, params);

	}

	/**
	 * The adapter is created once around mUserList. Later loads change that list in place and only
	 * notify the adapter.
	 */
	private void updateListView() {

		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter = new UserAdapter(mContext, mUserList, false);
			mListView.setAdapter(mAdapter);
		}
	}

	@Override
	protected void onRefreshStateChanged(int refreshState, PullToRefreshBase refreshView) {
		// Both refresh states reload the full list from scratch. Neither one pages or appends.
		if (refreshState == 1) {
			getUserList(false);
		} else if (refreshState == 2) {
			getUserList(false);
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
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List position 0 is not a user row and is skipped. Position 1 maps to mUserList index 0.
		int listIndex = position - 1;
		if (listIndex < 0) {
			return;
		}
		if (listIndex < mUserList.size()) {

			if (mIsSendCard == 1 && mSesssion != null) {
				User user = mUserList.get(listIndex);
				showSelectDiaglog(view, "确定发送" + user.name + "的名片吗？", user);
			} else {
				User user = mUserList.get(listIndex);
				if (isGiveOutGMoney) {
					showSelectDiaglog(view, "赠送给" + user.name+gCount+"个G币？", user);
				} else {
					showSelectDiaglog(view, "确定发送给" + user.name + "吗？", user);
				}
			}
		}
	}

	/**
	 * Shows a confirmation dialog for the tapped user. On confirm it repeats the card, coin and
	 * return-user branch order of onItemClick, and on cancel it only closes the dialog.
	 */
	private void showSelectDiaglog(View anchorView, String msg, final User user) {
		DialogManager.showSelectGiveFriendsAlertDialog(TargetActivitiy.this, mContext, anchorView, msg, "",
				new selectGiveFriendsListener() {

					@Override
					public void selectFriend() {
						DialogManager.dismiss();
						if (mIsSendCard == 1 && mSesssion != null) {
							spellMsg(user);
						}else if(isGiveOutGMoney){
							giveOutGCountToFiends(user,gCount);
						}else {
							Intent intent = new Intent();
							intent.putExtra("user", user);
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					}

					@Override
					public void cancleSelect() {
						DialogManager.dismiss();
					}
				});
	}

	/**
	 * Builds a chat message of type 10 with a random tag. It is addressed to the session's sender,
	 * name and head, sent from the logged-in user, and carries the chosen friend's card in the
	 * extended string. The message is broadcast within this app's package and the screen closes.
	 */
	private void spellMsg(final User user) {
		TCMessage msg = new TCMessage();
		msg.setMessageTag(UUID.randomUUID().toString());
		msg.setToId(mSesssion.getFromId());
		msg.setToName(mSesssion.getSessionName());
		msg.setToHead(mSesssion.getSessionHead());
		msg.setFromId(Common.getLoginResult(mContext).uid);
		msg.setFromName(Common.getLoginResult(mContext).name);
		msg.setFromHead(Common.getLoginResult(mContext).head);
		msg.setChatType(mSesssion.getChatType());
		msg.setMessageType(10);
		msg.setSendTime(System.currentTimeMillis());
		msg.setMessageExtendStr(Card.getInfo(new Card(user.uid, user.head, user.name, user.sign)));
		Intent intent = new Intent("com.research.intent.action.ACTION_SEND_CARD");
		intent.setPackage(getPackageName());
		intent.putExtra("cardMsg", msg);
		sendBroadcast(intent);
		finish();
	}

	/**
	 * Opens the login screen when uid is empty. It cannot stop its caller, so the caller must
	 * still check the uid and return.
	 */
	private void checkIsLogin(String uid) {
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}

	}
	
	/** 赠送G币给好友*/
	private void giveOutGCountToFiends(final User user,String gCount) {
		String uid = Common.getUid(mContext);
		checkIsLogin(uid);
		if (TextUtils.isEmpty(uid)) {
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("fuid", user.uid);
		params.put("gold", gCount);
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();

			}

			@Override
			public void onComplete(boolean isSuccess, JSONObject object) {
				hideProgressDialog();
				if (!isSuccess) {
					return;
				}
				Log.e("loveLife::", object.getString("data"));

				User mUser = JSONObject.parseObject(object.getString("data"), User.class);
				Intent intent = new Intent();
				intent.putExtra("currentUser", mUser);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}, "https://www.app.example/index.php" + GlobalInterface.GIVE_OUT_GOLD, params);

	}
	
	

}
