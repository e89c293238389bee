/*
 * Shows the notifications stored by the chat manager as a list, leaving out type 10050, and lets
 * the user search them, mark them read, delete them in batches and answer friend and group
 * requests. mNotifyList is the list the adapter displays, and every position-based handler indexes
 * into it. mNotifyListTwo is the unfiltered snapshot that search filters from. Agree and refuse
 * choices post a progress message to mHandler and then call a server endpoint; on success they
 * mark the item processed, save it through the chat manager and send refresh broadcasts. mReceiver
 * reloads the list or closes the screen.
 */
package com.ixdelix;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.adapter.NotifyAdapter;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.SelectAllCheckedListener;
import com.ixdelix.widget.DialogManager;
import com.umeng.socialize.utils.Log;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCNotifyVo;
import com.cynora.thinkchatsdk.entity.TCSession;
import com.cynora.thinkchatsdk.entity.TCUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Silences the lint hint about the Integer-keyed HashMap that showSelectDiaglog builds for checked
 * items.
 */
@SuppressLint("UseSparseArrays")
public class NotifyActivity extends IndexActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Broadcast action that makes mReceiver finish this activity.
	 */
	public static final String NOTIFY_DESTORY_ACTION = "com.lovelife.intent.action.NOTIFY_DESTORY_ACTION";
	/**
	 * Broadcast action that makes mReceiver query the chat manager again and redraw the list.
	 */
	public static final String ACTION_NOTIFY_SYSTEM_MESSAGE = "com.lovelife.intent.action.ACTION_NOTIFY_SYSTEM_MESSAGE";

	/**
	 * Instance the adapter renders. Search clears and refills it in place so the adapter's
	 * reference stays valid; deletion replaces it and hands the new instance to the adapter.
	 */
	private List<TCNotifyVo> mNotifyList = new ArrayList<TCNotifyVo>();
	/**
	 * Full, unfiltered copy used as the source for search; recopied in setupViews and after each
	 * deletion.
	 */
	private List<TCNotifyVo> mNotifyListTwo = new ArrayList<TCNotifyVo>();
	private ListView mListView;
	private NotifyAdapter mAdapter;
	/**
	 * Set only after registerReceiver succeeds, so onDestroy never unregisters a receiver that was
	 * not registered.
	 */
	private boolean mIsRegisterReceiver = false;
	private EditText goods_search_edt;
	/**
	 * False while the right title button reads "编辑" (edit); true while checkboxes are shown and
	 * the next press deletes.
	 */
	private boolean mIsEdit = false;
	
	/**
	 * Records each checkbox state on the item at that position; deleteNotifyItem and the confirm
	 * dialog later read the isChecked flags.
	 */
	SelectAllCheckedListener selectAllCheckedListener = new SelectAllCheckedListener() {

		@Override
		public void onCheckBoxChecked(View view, boolean isChecked, int position) {
			mNotifyList.get(position).isChecked = isChecked;
			mAdapter.notifyDataSetChanged();

		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify_page);
		mContext = this;
		this.registerFinishReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_NOTIFY_SYSTEM_MESSAGE);
		filter.addAction(NOTIFY_DESTORY_ACTION);
		// A single receiver handles both actions; the flag set next is what lets onDestroy
		// unregister it.
		this.registerReceiver(mReceiver, filter);
		this.mIsRegisterReceiver = true;

	}

	@Override
	public void setupViews() {
		// Right button starts as "编辑" (edit); onClick switches it to "删除" (delete) in edit mode
		// and back afterwards.
		setRightButtonTextTitle(R.drawable.black_back_icon, "编辑", "消息通知");
		mListView = (ListView) this.findViewById(R.id.notify_list);
		// A transparent cache colour hint keeps the list from drawing a solid background while
		// scrolling.
		mListView.setCacheColorHint(0);
		mListView.setOnItemClickListener(this);

		// Cancels only the status-bar notification with this fixed id; onResume repeats it each
		// time the screen returns.
		clearNotification();

		// Example: stored types [10001, 10050, 16] leave mNotifyList as [10001, 16]. A null or
		// empty result leaves an empty list.
		List<TCNotifyVo> list = TCChatManager.getInstance().queryNotifyList();
		if (mNotifyList != null && mNotifyList.size() > 0) {
			mNotifyList.clear();
		}
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getType() != 10050){
					mNotifyList.add(list.get(i));
				}
			}
		}
		// The snapshot is taken before any search runs, so clearing the search restores exactly
		// this set.
		mNotifyListTwo.clear();
		mNotifyListTwo.addAll(mNotifyList);
		// The adapter gets mNotifyList itself, so in-place changes show after
		// notifyDataSetChanged.
		mAdapter = new NotifyAdapter(mContext, mNotifyList,
				selectAllCheckedListener);
		mListView.setAdapter(mAdapter);

		goods_search_edt = (EditText) this.findViewById(R.id.goods_search_edt);
		// 监听搜索输入框
		goods_search_edt.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Rebuilds the shown list from the snapshot on every edit. Example: typing " 12 "
				// trims to "12"; a sender with user ID "1234" stays, and one named "Amy" with ID
				// "567" is dropped. Matching is a case-sensitive substring test on name or user
				// ID. Items with no user are hidden while the search is non-empty. An empty or
				// blank search restores everything.
				String searchString = goods_search_edt.getText().toString();
				if (searchString == null) {
					searchString = "";
				}
				searchString = searchString.trim();
				mNotifyList.clear();
				if (!TextUtils.isEmpty(searchString)) {
					for (TCNotifyVo note : mNotifyListTwo) {
						TCUser noteUser = note.getUser();
						if (noteUser != null && ((noteUser.getName() != null && noteUser.getName().contains(searchString))
								|| (noteUser.getUserID() != null && noteUser.getUserID()
										.contains(searchString)))) {
							mNotifyList.add(note);
						}
					}
				} else {
					mNotifyList.addAll(mNotifyListTwo);
				}
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		clearNotification();
	}

	/**
	 * The id passed to cancel must match the one the notification was posted with; other
	 * notifications stay.
	 */
	private void clearNotification() {
		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (mNotificationManager != null) {
			mNotificationManager.cancel(1000000023);
		}
	}

	/**
	 * Sets the adapter's mIsCancel flag and redraws. onClick passes true on entering edit mode;
	 * deletion, or leaving with nothing checked, passes false.
	 */
	public void showCancelBtn(boolean isCancel) {
		mAdapter.mIsCancel = isCancel;
		mAdapter.notifyDataSetChanged();

	}

	@Override
	protected void onDestroy() {

		// Without this guard, unregistering a receiver that was never registered would throw.
		if (this.mIsRegisterReceiver) {
			this.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent == null) {
				return;
			}

			String action = intent.getAction();

			// Reloads with the same type-10050 filter as setupViews and refills mNotifyList in
			// place, which replaces any search-filtered contents with the full list.
			if (action.equals(ACTION_NOTIFY_SYSTEM_MESSAGE)) {// 通知
				List<TCNotifyVo> list = TCChatManager.getInstance()
						.queryNotifyList();
				if (mNotifyList != null && mNotifyList.size() > 0) {
					mNotifyList.clear();
				}
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getType() != 10050){
							mNotifyList.add(list.get(i));
						}
					}
				}
				mAdapter.setData(mNotifyList);
				mAdapter.notifyDataSetChanged();
			} else if (action.equals(NOTIFY_DESTORY_ACTION)) {
				// Finishing here also reaches onDestroy, which unregisters this receiver.
				NotifyActivity.this.finish();
			}
		}
	};
	
	/**
	 * Created on the main thread, so messages run there. 11112 shows a progress dialog whose text
	 * is message.obj. 11113, 11306, 11307 and 11818 hide it and show success, network-error,
	 * timeout or failure toasts. Within this class only 11112 is ever sent.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch(message.what){
			case 11112:
				String strDesc = (String)message.obj;
				showProgressDialog(strDesc);
				break;
			case 11113:
					new XZToast(mContext, mContext.getResources().getString(R.string.operate_success));
					NotifyActivity.this.hideProgressDialog();
					mAdapter.notifyDataSetChanged();
				break;
				
			case 11306:
				NotifyActivity.this.hideProgressDialog();
				new XZToast(mContext, mContext.getResources().getString(R.string.network_error));
				break;
			case 11307:
				NotifyActivity.this.hideProgressDialog();
				String timeoutString = (String)message.obj;
				// A null or empty obj falls back to the timeout string resource; the 11818 case
				// below does the same with the failed-operation string.
				if(timeoutString == null || timeoutString.equals("")){
					timeoutString = mContext.getResources().getString(R.string.timeout);
				}
			    new XZToast(mContext,timeoutString);
				break;
			case 11818:
				NotifyActivity.this.hideProgressDialog();
				String failedString = (String)message.obj;
				if(failedString == null || failedString.equals("")){
					failedString = mContext.getResources().getString(R.string.operate_failed);
					new XZToast(mContext,failedString);
				}else{
					new XZToast(mContext,failedString);
				}
			   break;
			}
			
		}
	};

	public void onClick(View view) {
		// Closes the soft keyboard first, so pressing a title button also dismisses the search
		// input.
		hideKeyboard();
		switch (view.getId()) {
		case R.id.leftlayout:
			this.finish();
			break;
		case R.id.rightlayout:
			// Second press leaves edit mode and tries to delete the checked items; first press
			// enters edit mode and shows the checkboxes.
			if (mIsEdit) {
				mIsEdit = false;
				deleteNotifyItem(view);
			} else {
				mIsEdit = true;
				right_text.setText("删除");
				showCancelBtn(true);
			}

			break;
		}
	}

	/**
	 * Asks for confirmation only if at least one shown item is checked. With nothing checked it
	 * just restores "编辑" and hides the checkboxes.
	 */
	private void deleteNotifyItem(View view) {
		boolean deleteFlag = false;
		if (mNotifyList != null && mNotifyList.size() > 0) {
			for (int i = 0; i < mNotifyList.size(); i++) {
				if (mNotifyList.get(i).isChecked == true) {
					deleteFlag = true;
					break;
				}
			}

		}
		if (deleteFlag == true) {
			showSelectDiaglog(view, "确认删除吗？", "确定");
		} else {
			right_text.setText("编辑");
			showCancelBtn(false);
		}
	}

	/**
	 * The map is created fresh for each dialog, so after the loop it holds the checked items keyed
	 * by their position. Cancel only dismisses, so the checks and the "删除" label stay.
	 */
	private void showSelectDiaglog(View view, String title, String btnText) {

		final Map<Integer, TCNotifyVo> delectedIndexmap = new HashMap<Integer, TCNotifyVo>();

		DialogManager.showSelectGiveFriendsAlertDialog(this, mContext, view,
				title, btnText, new DialogManager.selectGiveFriendsListener() {

					@Override
					public void selectFriend() {
						DialogManager.dismiss();
						right_text.setText("编辑");
						// Keys are positions in the current, possibly filtered, list, so only
						// checked items the user can see are deleted.
						for (int i = 0; i < mNotifyList.size(); i++) {
							if (mNotifyList.get(i).isChecked == true) {
								delectedIndexmap.put(i, mNotifyList.get(i));
							} else {
								delectedIndexmap.remove(i);
							}
						}
						if (delectedIndexmap != null
								&& delectedIndexmap.size() > 0) {
							Set<Map.Entry<Integer, TCNotifyVo>> set = delectedIndexmap
									.entrySet();
							if (set != null) {
								for (Map.Entry<Integer, TCNotifyVo> entry : set) {
									TCNotifyVo data = entry.getValue();
									// Example with two checked items: delete the first, query
									// again, rebuild; delete the second, query again, rebuild.
									// After the loop mNotifyList and the snapshot both lack both
									// items.
									TCChatManager.getInstance().deleteNotify(data);
									List<TCNotifyVo> list = TCChatManager
											.getInstance().queryNotifyList();
									// A new instance each pass, with the same type-10050 filter as
									// setupViews.
									mNotifyList = new ArrayList<TCNotifyVo>();
									if (list != null) {
										for (TCNotifyVo vo : list) {
											if (vo.getType() != 10050) {
												mNotifyList.add(vo);
											}
										}
									}
									mNotifyListTwo.clear();
									mNotifyListTwo.addAll(mNotifyList);

								}
							}
						}
						// mNotifyList now refers to a new list, so the adapter must be given it;
						// otherwise it keeps showing the old instance.
						mAdapter.setmData(mNotifyList);
						showCancelBtn(false);
						// Sends the same update-count action as onItemClick sends after marking an
						// item read.
						mContext.sendBroadcast(new Intent(
								"com.lovelife.intent.action.UPDATE_COUNT_ACTION"));
					}

					@Override
					public void cancleSelect() {
						DialogManager.dismiss();
					}

				});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only an unread item (state 0) is changed, saved and announced, so tapping a read item
		// sends no broadcast.
		if (mNotifyList.get(position).getNotifyReadState() == 0) {
			mNotifyList.get(position).setNotifyReadState(1); // 标记为已读
			TCChatManager.getInstance().updateNotify(mNotifyList.get(position));
			mAdapter.notifyDataSetChanged();
			// 发送广播释放角标
			this.mContext.sendBroadcast(new Intent("com.lovelife.intent.action.UPDATE_COUNT_ACTION"));

		}
		// Types 202, 205, 218 and 10001 open the agree/refuse dialog while unprocessed (processed
		// 0). A processed 10001 whose extend map has a non-empty isFriend opens a chat with the
		// sender. Type 16 opens a detail screen. Any other type is only marked read.
		switch (mNotifyList.get(position).getType()) {
		case 202:
		case 205:
		case 218:
		case 10001:// 好友申请
			if(mNotifyList.get(position).getProcessed() == 0)
				showPromptDialog(position, mNotifyList.get(position).getType());
			else {
				String isFriend = "";
				HashMap<String, String> map = mNotifyList.get(position).getExtendMap();
				
				if(map != null) {
					isFriend = map.get("isFriend");
				}
				if(mNotifyList.get(position).getType() == 10001 && !TextUtils.isEmpty(isFriend) ) {
					TCUser fromUser = mNotifyList.get(position).getUser();
					
					// Missing sender or user ID shows a "用户不存在" (user not found) toast and stops.
					if(fromUser == null || TextUtils.isEmpty(mNotifyList.get(position).getUser().getUserID())) {
						new XZToast(mContext, "用户不存在");
						return;
					}
					
					Intent intent = new Intent();
					intent.setClass(mContext, ChatUserActivity.class);
					// Reuses the stored session for this user with chat type 100. Otherwise it
					// builds one from the sender's name, head and ID, with an empty extend map.
					TCSession session = TCChatManager.getInstance().getSessionByID(fromUser.getUserID(), 100);
					if(session == null) {
						session = new TCSession();
						session.setChatType(100);
						session.setSessionName(fromUser.getName());
						session.setSessionHead(fromUser.getHead());
						session.setFromId(fromUser.getUserID());
						session.setExtendMap(new HashMap<String, String>());
					}
					intent.putExtra("session", session);
					mContext.startActivity(intent);
				}
			}
			break;

		case 16:
			HashMap<String, String> extendMap = mNotifyList.get(position).getExtendMap();
			if (extendMap == null) {
				break;
			}
			// The "cid" value is passed as the "sid" extra even if the key is absent and the value
			// is null.
			String str = extendMap.get("cid");
			startActivity(new Intent(mContext,CircleFriendDetailActivity.class)
					.putExtra("sid", str)
					);
			break;
		}
	}

	/**
	 * Reuses the chat_add_menu_dialog layout: sendType becomes agree, camera becomes refuse,
	 * gallery becomes view profile (labelled only when type is not 205) and cancelbtn dismisses.
	 * pos and type are captured for the click handlers.
	 */
	private void showPromptDialog(final int pos, final int type) {

		final Dialog dlg = new Dialog(mContext, R.style.MMThem_DataSheet);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.chat_add_menu_dialog, null);
		// A minimum width larger than any screen makes the sheet fill the dialog window's full
		// width.
		layout.setMinimumWidth(10000);
		Button sendType = (Button) layout.findViewById(R.id.sendType);
		Button camera = (Button) layout.findViewById(R.id.camera);
		Button cancelbtn = (Button) layout.findViewById(R.id.cancelbtn);

		Button gallery = (Button) layout.findViewById(R.id.gallery);
		layout.findViewById(R.id.galleryLayout).setVisibility(View.GONE);
		camera.setBackgroundResource(R.drawable.bottom_half_transparent_btn);
		sendType.setText(this.mContext.getResources().getString(R.string.agree));
		camera.setText(this.mContext.getResources().getString(R.string.refuse));
		cancelbtn.setText(this.mContext.getResources().getString(R.string.cancel));
		if(type != 205){
			gallery.setText(this.mContext.getResources().getString(R.string.view_user_info));
		}
		

		sendType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				// Posting 11112 shows the loading text before agree runs; the request callbacks
				// later hide the dialog again.
				Message message = new Message();
				message.obj = mContext.getResources().getString(R.string.send_loading);
				message.what = 11112;
				mHandler.sendMessage(message);
				agree(pos, type);
			}
		});

		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				Message message = new Message();
				message.obj = mContext.getResources().getString(R.string.add_more_loading);
				message.what = 11112;
				mHandler.sendMessage(message);
				refuse(pos, type);
			}
		});
		gallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				// Repeats the type check, so for type 205 this button only dismisses the dialog.
				if(type != 205){
					Intent userIntent = new Intent(mContext,OtherUserInfoActivity.class);
					userIntent.putExtra("fuid", mNotifyList.get(pos).getUserId());
					userIntent.putExtra("type", 0);
					startActivity(userIntent);
				}
			}
		});

		cancelbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		// Anchors the window to the bottom edge; the attributes are applied before the content is
		// set and the dialog shown.
		WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
		lp.x = 0;
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);

		dlg.setContentView(layout);

		dlg.show();
	}

	/**
	 * Types 202/218 and 205 send the same uid, token, groupid (room ID) and fuid fields, each to
	 * its own endpoint. Type 10001 goes to the temporary or regular friend check with action 0.
	 * Other types send nothing.
	 */
	private void agree(final int pos, int type) {
		if (type == 202 || type == 218) { // 同意申请
			// 群主同意入群请求
			String uid = Common.getUid(mContext);
			// With no logged-in uid, opens the login screen and returns without a request.
			if (TextUtils.isEmpty(uid)) {
				// 去登陆
				Intent intent = new Intent();
				intent.setClass(mContext, LoginActivity.class);
				startActivity(intent);
				return;
			}
			// 调用接口
			Map<String, String> arg = new HashMap<String, String>();
			arg.put("uid", uid);
			arg.put("token", Common.getToken(mContext));
			arg.put("groupid", mNotifyList.get(pos).getRoomID());
			arg.put("fuid", mNotifyList.get(pos).getUserId());

			showProgressDialog();
			this.getData(new CallBack<JSONObject>() {

				@Override
				public void onError(VolleyError error) {
					NotifyActivity.this.hideProgressDialog();
				}

				@Override
				public void onComplete(boolean success, JSONObject data) {
					NotifyActivity.this.hideProgressDialog();
					// On failure the item stays unprocessed, so tapping it again reopens the
					// prompt.
					if (!success)
						return;

					// 入群成功

					Log.e("同意入群", data.toString());
					new XZToast(mContext,"处理成功");

					// Marking the item processed and saving it stops onItemClick from offering the
					// prompt again for this item.
					mNotifyList.get(pos).setProcessed(1);
					TCChatManager.getInstance().updateNotify(
							mNotifyList.get(pos));

					// Broadcasts the group-partner refresh after a join is approved; the refuse
					// paths send no such broadcast.
					mContext.sendBroadcast(new Intent(
							"com.lovelife.intent.action.ACTION_REFRESH_GROUP_PARTNER_LIST"));
					mAdapter.notifyDataSetChanged();
				}

			}, "https://www.service.example/index.php" + GlobalInterface.AGREEAPPLY, arg);
		} else if (type == 205) { // 群主发来邀请你入群

			String uid = Common.getUid(mContext);
			if (TextUtils.isEmpty(uid)) {
				// 去登陆
				Intent intent = new Intent();
				intent.setClass(mContext, LoginActivity.class);
				startActivity(intent);
				return;
			}
			// 调用接口
			Map<String, String> arg = new HashMap<String, String>();
			arg.put("uid", uid);
			arg.put("token", Common.getToken(mContext));
			arg.put("groupid", mNotifyList.get(pos).getRoomID());
			arg.put("fuid", mNotifyList.get(pos).getUserId());

			showProgressDialog();

			this.getData(new CallBack<JSONObject>() {

				@Override
				public void onError(VolleyError error) {
					NotifyActivity.this.hideProgressDialog();
				}

				@Override
				public void onComplete(boolean success, JSONObject data) {
					NotifyActivity.this.hideProgressDialog();
					if (!success)
						return;
					// 同意群主邀请
					Log.e("同意邀请", data.toString());
					new XZToast(mContext, "处理成功");
					mNotifyList.get(pos).setProcessed(1);
					TCChatManager.getInstance().updateNotify(
							mNotifyList.get(pos));
					mContext.sendBroadcast(new Intent(
							"com.lovelife.intent.action.ACTION_REFRESH_GROUP_PARTNER_LIST"));

					mAdapter.notifyDataSetChanged();
				}

			}, "https://www.service.example/index.php" + GlobalInterface.AGREEINVITE, arg);
		} else if (type == 10001) { // 申请好友
			// Content containing the phrase 临时好友 (temporary friend) goes to the temporary-friend
			// check; anything else goes to the regular friend check. Both use action 0.
			if(mNotifyList.get(pos).getContent().contains("临时好友"))
				tmp_friend_check(pos, 0);
			else
				applyFriends(pos,0);
		}
	}

	/**
	 * Mirrors agree with the disagree endpoints. On success it marks the item processed and saves
	 * it, without the group refresh broadcast.
	 */
	private void refuse(final int pos, final int type) {
		if (type == 202 || type == 218) { // 群主不同意入群
			String uid = Common.getUid(mContext);
			if (TextUtils.isEmpty(uid)) {
				// 去登陆
				Intent intent = new Intent();
				intent.setClass(mContext, LoginActivity.class);
				startActivity(intent);
				return;
			}
			// 调用接口
			Map<String, String> arg = new HashMap<String, String>();
			arg.put("uid", uid);
			arg.put("token", Common.getToken(mContext));
			arg.put("groupid", mNotifyList.get(pos).getRoomID());
			arg.put("fuid", mNotifyList.get(pos).getUserId());

			showProgressDialog();

			this.getData(new CallBack<JSONObject>() {

				@Override
				public void onError(VolleyError error) {
					NotifyActivity.this.hideProgressDialog();
				}

				@Override
				public void onComplete(boolean success, JSONObject data) {
					NotifyActivity.this.hideProgressDialog();
					if (!success)
						return;

					Log.e("不同意入群", data.toString());
					new XZToast(mContext, "处理成功");

					mNotifyList.get(pos).setProcessed(1);
					TCChatManager.getInstance().updateNotify(
							mNotifyList.get(pos));
					mAdapter.notifyDataSetChanged();
				}

			}, "https://www.service.example/index.php" + GlobalInterface.DISAGREEAPPLY, arg);
		} else if (type == 205) { // 群主发来邀请你入群，不同意

			String uid = Common.getUid(mContext);
			if (TextUtils.isEmpty(uid)) {
				// 去登陆
				Intent intent = new Intent();
				intent.setClass(mContext, LoginActivity.class);
				startActivity(intent);
				return;
			}
			// 调用接口
			Map<String, String> arg = new HashMap<String, String>();
			arg.put("uid", uid);
			arg.put("token", Common.getToken(mContext));
			arg.put("groupid", mNotifyList.get(pos).getRoomID());
			arg.put("fuid", mNotifyList.get(pos).getUserId());

			showProgressDialog();
			this.getData(new CallBack<JSONObject>() {

				@Override
				public void onError(VolleyError error) {
					NotifyActivity.this.hideProgressDialog();
				}

				@Override
				public void onComplete(boolean success, JSONObject data) {
					NotifyActivity.this.hideProgressDialog();
					if (!success)
						return;

					// 拒绝群主邀请
					Log.e("不同意邀请", data.toString());
					new XZToast(mContext, "处理成功");
					mNotifyList.get(pos).setProcessed(1);
					TCChatManager.getInstance().updateNotify(
							mNotifyList.get(pos));
					mAdapter.notifyDataSetChanged();
				}

			}, "https://www.service.example/index.php" + GlobalInterface.DISAGREEINVITE, arg);
		} else if (type == 10001) { // 不同意
			// Routes on the shorter substring 临时 (temporary), with action 1 meaning refuse.
			if(mNotifyList.get(pos).getContent().contains("临时")) {
				tmp_friend_check(pos, 1);
			} else {
				applyFriends(pos,1);
			}
		}
	}
	
	//同意好友申请  action:0同意  1拒绝
	private void applyFriends(final int pos, final int action) {
		// With no uid it drops any 11112 message still queued and hides the progress dialog, then
		// returns without opening the login screen.
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			mHandler.removeMessages(11112);
			hideProgressDialog();
			return;
		}
		Map<String, String> arg = new HashMap<String, String>();
		arg.put("token", Common.getToken(mContext));
		arg.put("uid", uid);
		arg.put("fuid", mNotifyList.get(pos).getUserId());
		// action goes as the string "0" (agree) or "1" (refuse).
		arg.put("action", String.valueOf(action));
		
		showProgressDialog();
		this.getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				NotifyActivity.this.hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject data) {
				NotifyActivity.this.hideProgressDialog();
				if (!success)
					return;

				android.util.Log.e("applyFriends", data.toString());

				// After success the item is processed either way. Only an agree writes isFriend
				// "1", which makes a later tap on this type 10001 item open the chat.
				mNotifyList.get(pos).setProcessed(1);
				if (action == 0) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("isFriend", "1");
					// Replaces the whole extend map, so any other keys it held are dropped.
					mNotifyList.get(pos).setmExtendMap(map);
				}
				TCChatManager.getInstance().updateNotify(
						mNotifyList.get(pos));
				mAdapter.notifyDataSetChanged();
				// Tells friend and contact screens to reload after the answer is saved.
				NotifyActivity.this.sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_REFRESH_USER_FRIENDS_FOLLOW"));
				NotifyActivity.this.sendBroadcast(new Intent("com.lovelife.intent.action.REFRESH_CONTACT_ACTION"));
			}
            
		}, "https://www.service.example/index.php" + GlobalInterface.FRIEND_CHECK, arg);
	}
	
	//处理临时好友申请  action:0同意  1拒绝
	private void tmp_friend_check(final int pos, final int action) {
		// Same flow and fields as applyFriends but sent to the temporary-friend endpoint; the log
		// tag "applyFriends" is shared.
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			mHandler.removeMessages(11112);
			hideProgressDialog();
			return;
		}
		Map<String, String> arg = new HashMap<String, String>();
		arg.put("token", Common.getToken(mContext));
		arg.put("uid", uid);
		arg.put("fuid", mNotifyList.get(pos).getUserId());
		arg.put("action", String.valueOf(action));
		
		showProgressDialog();
		this.getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				NotifyActivity.this.hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject data) {
				NotifyActivity.this.hideProgressDialog();
				if (!success)
					return;

				android.util.Log.e("applyFriends", data.toString());

				// Same post-success steps as applyFriends: processed, isFriend set only on agree,
				// saved, redrawn and broadcast.
				mNotifyList.get(pos).setProcessed(1);
				if (action == 0) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("isFriend", "1");
					mNotifyList.get(pos).setmExtendMap(map);
				}
				TCChatManager.getInstance().updateNotify(
						mNotifyList.get(pos));
				mAdapter.notifyDataSetChanged();
				NotifyActivity.this.sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_REFRESH_USER_FRIENDS_FOLLOW"));
				NotifyActivity.this.sendBroadcast(new Intent("com.lovelife.intent.action.REFRESH_CONTACT_ACTION"));
			}


		}, "https://www.service.example/index.php" + GlobalInterface.TMP_FRIEND_CHECK, arg);
			
		
	}

}
