/*
 * Shows the signed-in user's conversation list. initSession merges one-to-one sessions (type 100)
 * and group sessions (type 200) from the chat manager with a synthetic row for the newest
 * notification. It then sorts them on a background thread and posts the result to mHandler. On the
 * main thread the handler filters by the search keyword, adds the secretary row and, when nothing
 * is left, a quick-join row. A timer started in onCreate makes the handler re-fetch the secretary
 * summary each minute, and that fetch's callback rebuilds the list again. Row taps and long
 * presses are routed by chat type to other screens or to deletion.
 */
package com.ixdelix.fragment;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.AddFriendActitivy;
import com.ixdelix.ChatMainActivity;
import com.ixdelix.ChatUserActivity;
import com.ixdelix.CreateTeamActivity;
import com.ixdelix.FriendListActivity;
import com.ixdelix.LoginActivity;
import com.ixdelix.MyCaptureActivity;
import com.ixdelix.NearyGroupListActivity;
import com.ixdelix.NotifyActivity;
import com.ixdelix.R;
import com.ixdelix.SecretaryListActivity;
import com.ixdelix.StrangerSessionList;
import com.ixdelix.adapter.SessionAdapter;
import com.ixdelix.entity.SecretaryEntity;
import com.ixdelix.event.UpdateNotifyEvent;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.ListViewItemListener;
import com.ixdelix.widget.DialogManager;
import com.ixdelix.widget.dialog.ActionItem;
import com.ixdelix.widget.dialog.TitlePopup;
import com.cynora.framework.BaseFragment;
import com.cynora.framework.api.CallBack;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCMessage;
import com.cynora.thinkchatsdk.entity.TCNotifyVo;
import com.cynora.thinkchatsdk.entity.TCSession;
import com.cynora.thinkchatsdk.entity.TCUser;
import com.cynora.thinkchatsdk.entity.TextMessageBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class SessionFragment extends BaseFragment{
	
	private SessionAdapter mAdapter;
	private View mView;
	private TitlePopup titlePopup;
	public ListView mListView;
	/**
	 * Rows the adapter displays, indexed by the positions the list listener receives; the handler
	 * rebuilds it only on the main thread.
	 */
	public List<TCSession> mSessionList = new ArrayList<TCSession>();

	/**
	 * Message codes for mHandler: one delivers a sorted list, the other triggers a secretary
	 * fetch.
	 */
	private static final int REFRESH_ADAPTER = 1;
	private static final int TIMER_GET_DATA = 33;
	SecretaryEntity secretaryEntity;
	/**
	 * Chat types for synthetic rows; real sessions come from getSessionList with types 100 and
	 * 200, so these small values keep the row kinds apart.
	 */
	public static final int NOTIFY_TYPE = 0;// 通知类型
	public static final int STRANGER_TYPE = 1;// 陌生人类型
	public static final int NEAR_GROUP = 2; // 附近的群
	public static final int SECRETARY = 3; // 小秘书

	public static final String UPDATE_COUNT_ACTION = "com.lovelife.intent.action.UPDATE_COUNT_ACTION";// 收到消息，更新数据红点
	public static final String REMOVE_DATA_ACTION = "com.lovelife.intent.action.REMOVE_DATA_ACTION";// 清空数据广播
	public static final String EMOJIREX = "emoji_[\\d]{0,3}";// 表情正则表达式
	/**
	 * Unread count shown on the secretary row; zeroed when a fetch starts and when that row is
	 * tapped, then set from the response's "no_look" field.
	 */
	private int no_look;
	
	private EditText et_name;
	/**
	 * Search filter applied in the handler; an empty keyword shows every session.
	 */
	private String keyword = "";

	/**
	 * Routes row clicks by chat type and hands long presses to the delete dialog; position indexes
	 * mSessionList as last shown.
	 */
	private ListViewItemListener mListener = new ListViewItemListener() {
		@Override
		public void onItemBtnLongClick(View v, final int position) {
			// 触发删除动作
			showSelectDiaglog(v, "确定要删除吗？", position);

		};

		@Override
		public void onItemBtnClick(View v, int position) {
			if (v.getId() == R.id.ll_content) {
				// Opening notifications marks each entry returned by queryNotifyList as read by
				// setting its state to 1.
				if (mSessionList.get(position).getChatType() == NOTIFY_TYPE) {
					// 通知消息
					Intent intent = new Intent(mContext, NotifyActivity.class);
					startActivity(intent);
					List<TCNotifyVo> list = TCChatManager.getInstance().queryNotifyList();
					for (int j = 0; j < list.size(); j++) {
						TCNotifyVo vo = list.get(j);
						vo.setNotifyReadState(1);
					}
				} else if (mSessionList.get(position).getChatType() == STRANGER_TYPE) {
					// 陌生人消息
					Intent intent = new Intent(mContext,
							StrangerSessionList.class);
					// Unread is cleared in the manager, on the row object and in the stored
					// session, so the badge is gone when updateListView redraws.
					startActivity(intent);
					TCChatManager
							.getInstance()
							.resetUnreadCount(
									mSessionList.get(position).getFromId(),
									mSessionList.get(position).getChatType());
					mSessionList.get(position).setUnreadCount(0);
					TCChatManager.getInstance().updateSession(
							mSessionList.get(position));
				} else if (mSessionList.get(position).getChatType() == NEAR_GROUP) {
					// 附近的群
					startActivity(new Intent(mContext, NearyGroupListActivity.class));
				} else if (mSessionList.get(position).getChatType() == SECRETARY) {
					// 小秘书
					no_look = 0;
					initSession();
					startActivity(new Intent(mContext, SecretaryListActivity.class));
				} else if (mSessionList.get(position).getChatType() == 200) {
					Intent intent = new Intent();
					intent.setClass(mContext, ChatMainActivity.class);
					intent.putExtra("session", mSessionList.get(position));
					intent.putExtra("group_id", mSessionList.get(position).getFromId());
					intent.putExtra("is_join", 1);
					intent.putExtra("is_hobby_grup", 0);
					startActivity(intent);
					TCChatManager.getInstance().resetUnreadCount(mSessionList.get(position).getFromId(), mSessionList.get(position).getChatType());
					mSessionList.get(position).setUnreadCount(0);
					TCChatManager.getInstance().updateSession(mSessionList.get(position));
				} else {
					// Any other type, in practice a 100 one-to-one session, opens the single-user
					// chat with the session passed along.
					Intent intent = new Intent(mContext, ChatUserActivity.class);
					intent.putExtra("session", mSessionList.get(position));
					startActivity(intent);
					TCChatManager.getInstance().resetUnreadCount(mSessionList.get(position).getFromId(),mSessionList.get(position).getChatType());
					mSessionList.get(position).setUnreadCount(0);
					TCChatManager.getInstance().updateSession(mSessionList.get(position));
				}
				// 刷新列表
				updateListView();
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached and reused; it must be detached from its old parent first,
		// because a view can have only one parent and adding it again would throw.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		} else {
			mView = inflater.inflate(R.layout.message_fragment, container,false);
		}

		return mView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// fragment.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(UPDATE_COUNT_ACTION);
		intentFilter.addAction(REMOVE_DATA_ACTION);
		mContext.registerReceiver(mReceiver, intentFilter);
		//启动定时
		setTimer();
		secretaryList();
	}

	@Override
	public void setupViews(View view) {
		super.setupViews(view);
		et_name = (EditText) view
				.findViewById(R.id.et_name);
		
		titlePopup = new TitlePopup(getActivity(),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		titlePopup.addAction(new ActionItem(mContext, "创建群聊", R.drawable.create_group));
		titlePopup.addAction(new ActionItem(mContext, "添加朋友", R.drawable.add_friend));
		titlePopup.addAction(new ActionItem(mContext, "扫一扫", R.drawable.home_scan));

		mView.findViewById(R.id.ll_temp).setOnClickListener(this);
		mView.findViewById(R.id.iv_friend).setOnClickListener(this);
		
		mListView = (ListView) mView.findViewById(R.id.session_list);
		// Rows left from an earlier view are dropped before initSession rebuilds the list.
		if (mSessionList != null && mSessionList.size() > 0) {
			mSessionList.clear();
		}
		
		et_name.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				// Every edit stores the new keyword and runs a full rebuild, including the
				// background sort; filtering itself happens in the handler.
				keyword = et_name.getText().toString();
				initSession();
				
			}
		});
		initSession();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		
		case R.id.iv_friend:
			startActivity(new Intent(mContext, FriendListActivity.class));
			break;
		case R.id.ll_temp:
			//触发弹出框动作
			if (titlePopup != null) {
				titlePopup.show(v);
				// Item positions follow the order of the addAction calls in setupViews: 0 create
				// group, 1 add friend, 2 scan.
				titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
					
					@Override
					public void onItemClick(ActionItem item, int position) {
						//点击弹出动作
						if(position == 0){
							startActivity(new Intent(mContext, CreateTeamActivity.class));
						}else if(position == 1){
							startActivity(new Intent(mContext, AddFriendActitivy.class));
						}else if(position == 2){
							startActivity(new Intent(mContext, MyCaptureActivity.class));
						}
					}
				});
			}
			break;
		}
	}

	/**
	 * UPDATE_COUNT_ACTION triggers a full rebuild. REMOVE_DATA_ACTION only empties the shown list,
	 * which stays empty until the next rebuild.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {
				if (action.equals(UPDATE_COUNT_ACTION)) {
					initSession();
				}else if(action.equals(REMOVE_DATA_ACTION)){
					if(mSessionList != null && mSessionList.size() > 0){
						mSessionList.clear();
					}
					if(mAdapter != null){
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	};
	

	/**
	 * Without a stored uid it opens the login screen and leaves the list untouched. Otherwise it
	 * builds a fresh local list, leaving mSessionList alone, and passes it to sort.
	 */
	private void initSession() {
		if(TextUtils.isEmpty(Common.getUid(mContext))){
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
		}else{
			
			// Sessions are read by chat type: 100 for one-to-one and 200 for groups.
			List<TCSession> userList = TCChatManager.getInstance().getSessionList(100);
			List<TCSession> groupList = TCChatManager.getInstance().getSessionList(200);
			List<TCSession> sessionList = new ArrayList<TCSession>();
			if(userList != null && userList.size() > 0){
				for (int i = 0; i < userList.size(); i++) {
					TCSession session = userList.get(i);
					// The session's extend JSON sets the top and receive flags: a value of exactly
					// "1" gives 1, and any other or missing value gives 0. For example,
					// {"is_top":"1"} gives is_top 1 and getmsg 0. An empty extend string leaves
					// both flags as they were.
					String sessionExtend = session.getSessionExtendStr();
					if(!TextUtils.isEmpty(sessionExtend)){
						JSONObject jObject = JSONObject.parseObject(sessionExtend);
						if(jObject != null){
							String isTop = jObject.getString("is_top");
							String getMesage = jObject.getString("getmsg");
							if(!TextUtils.isEmpty(isTop) && isTop.equals("1")){
								session.setIs_top(1);
							}else{
								session.setIs_top(0);
							}
							if(!TextUtils.isEmpty(getMesage) && getMesage.equals("1")){
								session.setGetmsg(1);
							}else{
								session.setGetmsg(0);
							}
						}
					}
					// Both branches add the session, so every one-to-one session is kept.
					if(session == null || session.getTCMessage()== null || session.getTCMessage().getToExtendMap().isEmpty()){
						sessionList.add(session);
					}else{
						sessionList.add(session);
					}
				}
			}
			if(groupList != null){
				for (TCSession session : groupList) {
					// Group sessions get the same flag parsing as one-to-one sessions above.
					String sessionExtend = session.getSessionExtendStr();
					if(!TextUtils.isEmpty(sessionExtend)){
						JSONObject jObject = JSONObject.parseObject(sessionExtend);
						if(jObject != null){
							String isTop = jObject.getString("is_top");
							String getMesage = jObject.getString("getmsg");
							if(!TextUtils.isEmpty(isTop) && isTop.equals("1")){
								session.setIs_top(1);
							}else{
								session.setIs_top(0);
							}
							if(!TextUtils.isEmpty(getMesage) && getMesage.equals("1")){
								session.setGetmsg(1);
							}else{
								session.setGetmsg(0);
							}
						}
					}
				}
				sessionList.addAll(groupList);
			}
			// Only the newest notification becomes a row, with its text rebuilt from the sender's
			// name and the type code. When the stored text contains the temporary-friend wording,
			// the temporary variant is used instead of the string resource.
			TCNotifyVo vo = TCChatManager.getInstance().queryNewNotify();
			if (vo != null) {
				TCUser user = vo.getUser();
				String name = "";
				if(user != null){
					name = user.getName();
				}
				if(vo.getType() == 10002){
					vo.setContent(vo.getContent().contains("临时")?name+"已经同意添加你为临时好友":name+mContext.getResources().getString(R.string.agree_add_friend_with_you));
				}else if(vo.getType() == 10001){
					vo.setContent(vo.getContent().contains("临时")?name+"申请加你为临时好友":name+mContext.getResources().getString(R.string.apply_add_friend_with_you));
				}else if(vo.getType() == 10003){
					vo.setContent(vo.getContent().contains("临时")?name+"已经拒绝添加你为临时好友":name+mContext.getResources().getString(R.string.refuse_add_friend_with_you));
				}else if(vo.getType() == 10004){
					vo.setContent(name+mContext.getString(R.string.unbind_friendship));
				}else if(vo.getType() == 10050){
					// This type is deleted from storage and, by the check below, gets no row.
					TCChatManager.getInstance().deleteNotify(vo);//删除该通知
				}else if(vo.getType() == 11){
					vo.setContent("您的实名认证已通过");
				}else if(vo.getType() == 12){
					vo.setContent("您的实名认证未通过");
				}else if(vo.getType() == 13){
					vo.setContent("您的合伙人审核已通过");
				}else if(vo.getType() == 14){
					vo.setContent("您的合伙人审核未通过");
				}else if(vo.getType() == 16){
					//您的好友发布了一条新的朋友圈,点击查看
					vo.setContent(name+"你的好友发布了一条新的朋友圈,点击查看");
				}
				
				// The notification row shows the manager's total unread notification count, the
				// notification's time and its id as fromId.
				if(vo.getType() != 10050){
					int queryNotifyUnreadCount = TCChatManager.getInstance().queryNotifyUnreadCount();
					TCSession session = new TCSession();
					session.setSessionName(mContext.getString(R.string.message));
					session.setUnreadCount(queryNotifyUnreadCount);
					session.setLastMessageTime(vo.getTime());
					session.setFromId(vo.getNotifyID());
					session.setChatType(NOTIFY_TYPE);
					TCMessage msg = new TCMessage();
					msg.setTextMessageBody(new TextMessageBody(vo.getContent()));
					session.setTCMessage(msg);
					sessionList.add(session);
				}
			}
			
			// An update event is posted on every rebuild, whether or not a notification row was
			// added.
			EventBus.getDefault().post(new UpdateNotifyEvent());
			sort(sessionList);
		}
	}

	/**
	 * Sorts descending by is_top, so pinned sessions come first, then by last message time, newest
	 * first. For example, A(top 1, time 5) against B(top 0, time 9) gives 0 - 1 = -1, so A comes
	 * first despite being older. The sorted list is handed to mHandler so that mSessionList is
	 * changed only on the main thread.
	 */
	private void sort(final List<TCSession> sessionList) {
		//排序，置顶优先，再按照最后对话时间来排序
		new Thread() {
			public void run() {

				if (sessionList != null && sessionList.size() != 0) {
					Collections.sort(sessionList, new Comparator<TCSession>() {
						public int compare(final TCSession session1,
								final TCSession session2) {
							int sortNum = session2.getIs_top()
									- session1.getIs_top();
							int secondSortNum = Long.valueOf(
									session2.getLastMessageTime()).compareTo(
									Long.valueOf(session1.getLastMessageTime()));
							if (sortNum == 0) {
								return secondSortNum;
							} else {
								return sortNum;
							}
						}
					});
				}
				Message msg = new Message();
				msg.what = REFRESH_ADAPTER;
				msg.obj = sessionList;
				mHandler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * The handler is created with the fragment and uses the looper of the thread that creates it.
	 * Timer ticks and background sorts reach the UI through it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_ADAPTER:
				List<TCSession> arrayList = (List<TCSession>) msg.obj;
				if (arrayList != null) {
					if (mSessionList != null) {
						mSessionList.clear();
					}
					// The keyword is matched as a substring of the session name. The quick-join
					// and secretary rows are added after this filter, so they appear whatever the
					// keyword.
					if(!TextUtils.isEmpty(keyword)){
						for (TCSession session : arrayList) {
							if(session.getSessionName().contains(keyword)){
								mSessionList.add(session);
							}
						}
					}else{
						mSessionList.addAll(arrayList);
					}
				}
				
				// The quick-join row appears only when no session is left after filtering.
				if(mSessionList == null || mSessionList.size() == 0){
					TCSession tcSessionAdd = new TCSession();
					tcSessionAdd.setChatType(NEAR_GROUP);
					tcSessionAdd.setSessionName("快速加入群聊");
					tcSessionAdd.setSessionContent("这里有小哥哥、小姐姐等你哦");
					mSessionList.add(tcSessionAdd);
				}
				
				/*
				 * 列表中是否已有小秘书会话
				 */
				boolean isDynamicNotify = false;
				// The secretary row's content is refreshed in place if one is found. After a
				// rebuild the list holds none, so the branch below inserts it.
				SECRETARY_NOTIFY:for (TCSession session : mSessionList) {
					if(session.getChatType() == SECRETARY){
						String title = "";
						long createtime = System.currentTimeMillis();
						if(secretaryEntity != null){
							if(!TextUtils.isEmpty(secretaryEntity.getTitle())){
								title = secretaryEntity.getTitle();
							}
							if(!TextUtils.isEmpty(secretaryEntity.getCreatetime())){
								// The server time is parsed with the pattern shown; without a
								// title or time, the row shows an empty text and the current time.
								createtime = FeatureFunction.date2TimeStamp(secretaryEntity.getCreatetime(), "yyyy-MM-dd HH:mm:ss");
							}
						}
						session.setUnreadCount(no_look);
						session.setSessionContent(title);
						session.setLastMessageTime(createtime);
						isDynamicNotify = true;
						break SECRETARY_NOTIFY;
					}
				}
				if(!isDynamicNotify){
					/*
					 * 添加小秘书会话
					 */
					String title = "";
					long createtime = System.currentTimeMillis();
					if(secretaryEntity != null){
						if(!TextUtils.isEmpty(secretaryEntity.getTitle())){
							title = secretaryEntity.getTitle();
						}
						if(!TextUtils.isEmpty(secretaryEntity.getCreatetime())){
							createtime = FeatureFunction.date2TimeStamp(secretaryEntity.getCreatetime(), "yyyy-MM-dd HH:mm:ss");
						}
					}
					TCSession session = new TCSession();
					session.setChatType(SECRETARY);
					session.setSessionName("星语小秘书");
					session.setSessionContent(title);
					session.setUnreadCount(no_look);
					session.setLastMessageTime(createtime);
					// Inserted at index 0, so the secretary row leads the list whatever the sort
					// order.
					mSessionList.add(0, session);
				}
				updateListView();
				break;
			case TIMER_GET_DATA:
				secretaryList();
				break;
			}
		}

	};
	
	/**
	 * The first call creates the adapter over mSessionList and attaches the row listener; later
	 * calls pass the same list and notify.
	 */
	private void updateListView(){
		if(mAdapter != null){
			mAdapter.setData(mSessionList);
			mAdapter.notifyDataSetChanged();
		}else{
			mAdapter = new SessionAdapter(mContext, mSessionList);
			mAdapter.setItemBtnClickListener(mListener);
			mListView.setAdapter(mAdapter);
		}
	}
	
	/**
	 * Confirming removes data by row type. The notification row deletes every stored notification,
	 * and the stranger row deletes its session as type 100. Other rows are deleted with their own
	 * type. The row then leaves the local list.
	 */
	private void showSelectDiaglog(View v, String content, final int position) {
		DialogManager.showSelectGiveFriendsAlertDialog(mContext, mContext, v, content, "", new DialogManager.selectGiveFriendsListener() {
			@Override
			public void selectFriend() {
				if (mSessionList.get(position).getChatType() == NOTIFY_TYPE) {//消息
					List<TCNotifyVo> list = TCChatManager.getInstance().queryNotifyList();
					for (int i = 0; i < list.size(); i++) {
						TCChatManager.getInstance().deleteNotify(list.get(i));
					}
				} else if (mSessionList.get(position).getChatType() == STRANGER_TYPE) {//陌生人
					TCChatManager.getInstance().deleteSession(mSessionList.get(position).getFromId(), 100);
				}else{
					TCChatManager.getInstance().deleteSession(mSessionList.get(position).getFromId(),mSessionList.get(position).getChatType());
				}
				mSessionList.remove(position);
				updateListView();
				DialogManager.dismiss();
			}

			@Override
			public void cancleSelect() {// 取消删除
				DialogManager.dismiss();
			}
		});
	}
	
	/**
	 * Asks for page 1 with a page size of 1, so only the newest secretary item comes back. It
	 * returns early without a uid.
	 */
	public void secretaryList(){
		if(TextUtils.isEmpty(Common.getUid(mContext))){
			return;
		}
		no_look = 0;
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Common.getUid(mContext));
		params.put("token", Common.getToken(mContext));
		params.put("page", "1");
		params.put("pageSize", "1");
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject apiJO) {
				// On failure the list is not rebuilt, and the previous secretaryEntity is kept.
				if(!success)
					return;
				JSONObject data = apiJO.getJSONObject("data");
				if (data != null) {
					List<SecretaryEntity> list = JSONArray.parseArray(data.getString("list"), SecretaryEntity.class);
					if(list != null && list.size() > 0){
						secretaryEntity = list.get(0);
					}
					no_look = data.getInteger("no_look");
				}
				// Rebuilds the list so the secretary row picks up the new title, time and unread
				// count.
				initSession();
			}
		}, "https://www.app-server.example/index.php" + GlobalInterface.SECRETARYLIST, params);
	}
	
	/**
	 * The timer thread only posts a message, so each fetch and rebuild starts on the handler's
	 * thread.
	 */
	Timer timer = new Timer();
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			/*
			 * 发送进行定时获取数据
			 */
			mHandler.sendEmptyMessage(TIMER_GET_DATA);
		}
	};
	
	private void setTimer(){
		// The first tick comes after 1000 ms, then one every 1*60*1000 = 60000 ms.
		timer.schedule(task, 1000, 1*60*1000);
	}
	
	/**
	 * A cancelled Timer cannot schedule again, so setTimer must not run after this on the same
	 * instance.
	 */
	private void stopTimer(){
		timer.cancel();
		task.cancel();
	}

	/**
	 * Stops the periodic fetch and unregisters the receiver, undoing what onCreate set up.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopTimer();
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
		}
	}
}
