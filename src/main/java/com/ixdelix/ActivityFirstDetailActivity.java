/*
 * Shows one activity's details and the users signed up for it, and lets the user join, collect,
 * forward, share, report or send it to a friend. setupViews reads the activity id from the
 * launching intent, builds a list header for the details, and fetches the detail. Once it arrives,
 * showHeaderValue fills the header and activityUserList loads participant rows into mUserList,
 * which UserAdapter displays. mEntity is the shared state that most actions read, and they return
 * early when it is null or has id 0. Network callbacks hide the progress dialog before doing
 * anything else.
 */
package com.ixdelix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixdelix.activity.UserReportActivity;
import com.ixdelix.adapter.UserAdapter;
import com.ixdelix.entity.ActivityEntity;
import com.ixdelix.entity.CommunityEntity;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.SendGoodsToFriendsEntity;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.widget.MMAlert;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.XZImageLoader;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.api.HttpRequest;
import com.cynora.framework.util.ToolUtil;
import com.cynora.framework.view.XZToast;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCMessage;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Listens for touches on the list so that a tap anywhere collapses the comment bar. Listens for
 * item clicks on participant rows so that a tap opens that user's profile.
 */
public class ActivityFirstDetailActivity extends EmojiBaseListActivity implements View.OnTouchListener, AdapterView.OnItemClickListener {
	private final static int RECOMMEND_REQUEST = 1110;

	private View mHeadeView;
	private UserAdapter mAdapter;
	private LinearLayout mCommentMenuLayout;
	private List<User> mUserList = new ArrayList<User>();

	private ImageView mActivityIcon;
	private TextView mActivityTitleTextView;// 标题
	private TextView mRealseUserNameTextView;
	private TextView mCloseDataTextView;// 截止时间
	private TextView mEndTimeTextView;// 开始时间
	private TextView mActivityEndTime;// 结束时间
	private TextView mJoinCountTextView;
	private TextView mAddressTextView;
	private Button mJoinBtn, mEmojiBtn, sendBtn;

	private ActivityEntity mEntity;

	private String activityId, picUrl;
	/**
	 * Records whether showHeaderValue decided the join button must stay hidden, so onTouch only
	 * brings the button back when the activity still allows joining.
	 */
	private boolean mIsHideJoinBtn;
	/**
	 * Tracks whether the emoji grid is open, so the emoji button toggles it and the edit box
	 * listeners can close it.
	 */
	protected boolean mIsShowEmojiView;
	/**
	 * Index order matters because showMoreMenu switches on the selected index. Slot 0 is
	 * relabelled between collect and uncollect to match mEntity.iscollect.
	 */
	private String[] mMoreMenu;
	/**
	 * Coordinates start empty, and activityForward sends them only when both are non-empty.
	 * mAddress is set only by a fresh location fix.
	 */
	private String mLat = "", mLng = "", mAddress;
	LocationClient mLocationClient;

	private XZImageLoader mImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Labels read collect, send to friend, forward to feed, share, report, matching cases 0 to
		// 4 in showMoreMenu.
		mMoreMenu = new String[] { "收藏", "发送给好友", "转发到动态", "分享", "举报" };
		setContentView(R.layout.first_detail_actvity_view);
	}

	@SuppressLint({ "NewApi", "InflateParams" })
	@Override
	public void setupViews() {
		super.setupViews();

		mImageLoader = new XZImageLoader(mContext);
		// Built from an int extra, so it is never empty; a missing extra gives "0".
		activityId = String.valueOf(getIntent().getIntExtra("activityId", 0));
		setTitleContent(R.drawable.back_btn, R.drawable.add_icon_btn, "活动详细");
		mTitleLayout
				.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
		mLeftLayout.setOnClickListener(this);
		mTitleLayout.findViewById(R.id.right_btn).setOnClickListener(this);

		// Uses the cached location first. A live fix is requested at the end of setup only when
		// nothing is cached.
		MapInfo info = Common.getCurrentLocation(mContext);
		if (info != null) {
			mLat = info.getLat();
			mLng = info.getLon();
		}

		mJoinBtn = (Button) findViewById(R.id.join_btn);
		mJoinBtn.setOnClickListener(this);
		mCommentMenuLayout = (LinearLayout) findViewById(R.id.comment_menu_layout);
		mCommentEdit = (EditText) findViewById(R.id.comment_edit);
		mCommentEdit.setOnEditorActionListener(mEditActionLister);
		mCommentEdit.setOnFocusChangeListener(sendTextFocusChangeListener);
		mCommentEdit.setOnClickListener(sendTextClickListener);
		mEmojiBtn = (Button) findViewById(R.id.emoji_btn);
		mEmojiBtn.setOnClickListener(this);
		sendBtn = (Button) findViewById(R.id.send_btn);
		sendBtn.setOnClickListener(this);

		mHeadeView = LayoutInflater.from(mContext).inflate(R.layout.detail_activity_header, null);
		mHeadeView.findViewById(R.id.header_view_layout).setOnClickListener(this);
		mHeadeView.findViewById(R.id.header_view_layout).setBackground(null);
		mHeadeView.findViewById(R.id.give_out_layout).setOnClickListener(null);
		mHeadeView.findViewById(R.id.has_join_layout).setOnClickListener(null);
		mActivityIcon = (ImageView) mHeadeView.findViewById(R.id.goods_icon);
		mActivityTitleTextView = (TextView) mHeadeView.findViewById(R.id.goods_name);
		mCloseDataTextView = (TextView) mHeadeView.findViewById(R.id.end_time);
		mEndTimeTextView = (TextView) mHeadeView.findViewById(R.id.start_time);
		mAddressTextView = (TextView) mHeadeView.findViewById(R.id.addr);
		mRealseUserNameTextView = (TextView) mHeadeView.findViewById(R.id.realse_name);
		mActivityEndTime = (TextView) mHeadeView.findViewById(R.id.activity_end_time);
		mJoinCountTextView = (TextView) mHeadeView.findViewById(R.id.join_count);
		// The header is added before setAdapter, which older platform versions require for header
		// views.
		mListView.addHeaderView(mHeadeView);
		mListView.setHeaderDividersEnabled(false);
		mListView.setOnTouchListener(this);

		mAdapter = new UserAdapter(mContext, mUserList, false);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		if (info == null) {
			getLocationData();
		}

		// Always passes, because activityId comes from String.valueOf of an int.
		if (!TextUtils.isEmpty(activityId)) {
			getActivityDetail();
		}
	}

	/**
	 * Starts a single Baidu location request and stores the result in the coordinate fields and
	 * the shared cache. The null check stops a second client from being created while one is still
	 * running.
	 */
	private void getLocationData() {
		if (mLocationClient == null) {
			mLocationClient = ToolUtil.getLocation(mContext, new BDLocationListener() {

				@Override
				public void onReceiveLocation(BDLocation location) {
					if (location != null) {
						mLat = String.valueOf(location.getLatitude());
						mLng = String.valueOf(location.getLongitude());
						mAddress = location.getAddrStr();
						MapInfo info = new MapInfo();
						info.setLat(String.valueOf(mLat));
						info.setLon(String.valueOf(mLng));
						Common.saveCurrentLocation(mContext, info);
					}
					// The client is stopped and cleared after the first callback, even when the
					// location is null, so only one fix is taken per request.
					if (mLocationClient != null) {
						mLocationClient.stop();
						mLocationClient = null;
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// Stops any location request still pending so its callback cannot run after the screen is
		// gone.
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		super.onDestroy();
	}

	/**
	 * Writes mEntity into the header views and decides whether the join button and collect label
	 * apply. A null entity only hides the join button.
	 */
	private void showHeaderValue() {
		if (mEntity == null) {
			mJoinBtn.setVisibility(View.GONE);
			mIsHideJoinBtn = true;
			return;
		}
		// The first picture's small URL is kept in picUrl because the send-to-friend message uses
		// it as the logo.
		if (mEntity.picture != null && mEntity.picture.size() > 0) {
			picUrl = mEntity.picture.get(0).smallUrl;
			if (!TextUtils.isEmpty(picUrl)) {
				mImageLoader.loadImage(mContext, mActivityIcon, picUrl);
			}
		}
		mActivityTitleTextView.setText(mEntity.title);

		// A closedate of 0 means there is no sign-up deadline, so that line is hidden.
		if (mEntity.closedate > 0) {
			mCloseDataTextView.setVisibility(View.VISIBLE);
			mCloseDataTextView.setText("报名截止：" + FeatureFunction.formatLongTimeToString(mEntity.closedate));
		} else {
			mCloseDataTextView.setVisibility(View.GONE);
		}
		mEndTimeTextView.setText("开始时间：" + FeatureFunction.formatLongTimeToString(mEntity.start));
		mActivityEndTime.setText("结束时间：" + FeatureFunction.formatLongTimeToString(mEntity.end));
		mAddressTextView.setText(mEntity.address);
		mRealseUserNameTextView.setText(mEntity.user.name);

		TextView joinCountTextView = (TextView) mHeadeView.findViewById(R.id.limit_join_count);
		// With limitcount "20" and count 5, the text reads signed up 5, 15 places left. A limit of
		// 0 or less is shown as unlimited.
		if (Integer.parseInt(mEntity.limitcount) > 0) {
			joinCountTextView.setText("已报名" + mEntity.count + "人(还有"
					+ (Integer.parseInt(mEntity.limitcount) - mEntity.count) + "人名额)");
		} else {
			joinCountTextView.setText("已报名" + mEntity.count + "人,无限制人数");
		}
		mJoinCountTextView.setText(mEntity.count + "人已参加");
		// 未参加且活动没有截止才显示
		if (mEntity.isjoin != 1
				&& (mEntity.closedate == 0 || mEntity.closedate > System.currentTimeMillis() / 1000)
				&& mEntity.end > System.currentTimeMillis() / 1000) {
			// Times are compared in seconds. For example, closedate 1000 and end 2000 at now 1500
			// hide the button, because the deadline has passed. The button shows only for a
			// non-joined user when the deadline is absent or still ahead and the activity has not
			// ended.
			mJoinBtn.setVisibility(View.VISIBLE);
			mIsHideJoinBtn = false;
		} else {
			mJoinBtn.setVisibility(View.GONE);
			mIsHideJoinBtn = true;
		}
		if (mEntity.iscollect == 0) {
			mMoreMenu[0] = "收藏";
		} else {
			mMoreMenu[0] = "取消收藏";
		}
	}

	/**
	 * Fetches the activity by aid, adding uid when logged in. Then it refreshes the header and
	 * reloads the participant list.
	 */
	private void getActivityDetail() {
		String uid = Common.getUid(mContext);
		Map<String, String> map = new HashMap<String, String>();
		if (!TextUtils.isEmpty(uid)) {
			map.put("uid", uid);
		}
		map.put("aid", activityId);

		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean success, JSONObject result) {
				hideProgressDialog();
				if (!success) {
					return;
				}
				// A null parse keeps the previous mEntity. activityUserList still runs and returns
				// at once if there is no entity yet.
				ActivityEntity entity = JSONObject.parseObject(result.getString("data"),
						ActivityEntity.class);
				if (entity != null) {
					mEntity = entity;
					showHeaderValue();
				}
				activityUserList(false);
			}
		}, "https://www.server.example/index.php" + GlobalInterface.ACTIVITYDETAIL, map);

	}

	/**
	 * Loads sign-ups for mEntity. isLoadMore true appends a page; false replaces the list. Without
	 * a login it opens the login screen instead.
	 */
	private void activityUserList(final boolean isLoadMore) {
		if (mEntity == null || mEntity.id == 0) {
			return;
		}
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("aid", String.valueOf(mEntity.id));

		getListData(isLoadMore, new CallBack<JSONObject>() {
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
				List<User> temp = JSONArray.parseArray(result.getString("data"), User.class);
				// The list is cleared only after a successful refresh, so a failed refresh keeps
				// the old rows on screen.
				if (!isLoadMore && mUserList != null && mUserList.size() > 0) {
					mUserList.clear();
				}
				if (temp != null && temp.size() > 0) {
					mUserList.addAll(temp);
				}
				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();
			}
		}, "https://www.server.example/index.php" + GlobalInterface.SIGNUPUSERLIST, map);

	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden first for every click handled here.
		super.onClick(v);
		// 隐藏键盘
		hideKeyboard();
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			break;
		case R.id.right_btn:
			showMoreMenu(mMoreMenu);
			break;
		case R.id.header_view_layout:
			Intent intent = new Intent();
			intent.setClass(mContext, SecondDetailActivity.class);
			intent.putExtra("entity", mEntity);
			startActivity(intent);
			break;
		case R.id.join_btn:
			join();
			break;
		case R.id.emoji_btn:
			// Toggles the emoji grid and keeps mIsShowEmojiView in step with it.
			if (mIsShowEmojiView) {
				mIsShowEmojiView = false;
				hideEmojiGridView();
			} else {
				mIsShowEmojiView = true;
				showEmojiGridView();
			}
			break;
		case R.id.send_btn:
			// 隐藏键盘
			hideKeyboard();
			activityForward();
			break;
		default:
			break;
		}
	}

	/**
	 * Signs the logged-in user up for mEntity.
	 */
	private void join() {
		if (mEntity == null || mEntity.id == 0) {
			new XZToast(mContext, "活动不存在");
			return;
		}
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		showProgressDialog();

		int aid = mEntity.id;
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", Common.getUid(mContext));
		map.put("aid", "" + aid);

		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean success, JSONObject result) {
				hideProgressDialog();
				if (!success) {
					return;
				}
				// mEntity still holds the state from before joining. The button is hidden at once,
				// and getActivityDetail then reloads the entity and reruns showHeaderValue. The
				// broadcast lets activity lists refresh.
				if (mEntity.isjoin == 0) {
					mJoinBtn.setVisibility(View.GONE);
				}
				getActivityDetail();
				mContext.sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_ACTIVITY_LIST_DATA"));
			}
		}, "https://www.server.example/index.php" + GlobalInterface.SIGNUP, map);
	}

	/**
	 * Toggles collection of the activity on the server.
	 */
	private void activityCollect() {
		if (mEntity == null || mEntity.id == 0) {
			new XZToast(mContext, "活动不存在");
			return;
		}
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		showProgressDialog();

		// Action 0 requests collecting when not yet collected, and 1 requests uncollecting.
		int action;
		if (mEntity.iscollect == 0) {
			action = 0;
		} else {
			action = 1;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("aid", String.valueOf(mEntity.id));
		map.put("action", String.valueOf(action));
		// The callback uses the captured action rather than re-reading iscollect, so the local
		// flag flips exactly once per request.
		final int actionState = action;
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean success, JSONObject result) {
				hideProgressDialog();
				if (!success) {
					return;
				}
				if (actionState == 0) {
					mEntity.iscollect = 1;
					new XZToast(mContext, "收藏成功");
				} else {
					mEntity.iscollect = 0;
					new XZToast(mContext, "取消收藏成功");
					sendBroadcast(new Intent("com.lovelife.intent.action.REFRESH_GOODS_COLLECTION"));
				}
				if (mEntity.iscollect == 0) {
					mMoreMenu[0] = "收藏";
				} else {
					mMoreMenu[0] = "取消收藏";
				}
			}
		}, "https://www.server.example/index.php" + GlobalInterface.ACTIVITYCOLLECT, map);
	}

	/**
	 * Posts the comment-box text as a forward of this activity to the user's feed. It needs a
	 * login and a current community with a city.
	 */
	private void activityForward() {
		if (mEntity == null || mEntity.id == 0) {
			new XZToast(mContext, "活动不存在");
			return;
		}
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		CommunityEntity community = Common.getCurrentCommunity(mContext);
		if (community == null || community.city == null || community.city.id == 0) {
			new XZToast(mContext, "请选择城市");
			return;
		}
		String contentString = mCommentEdit.getText().toString();

		// Text is rejected when nothing remains after trimming and removing \r, \t, \n and \f, or
		// when it is longer than 5000 characters. For example, "  \n\t " becomes empty and shows
		// the enter-comment toast.
		if (null == contentString
				|| "".equals(contentString.trim().replaceAll("\r", "").replaceAll("\t", "")
						.replaceAll("\n", "").replaceAll("\f", ""))
				|| contentString.length() > 5000) {
			new XZToast(mContext, "请输入评论内容");
			return;
		}
		// The box is cleared before the request is sent.
		mCommentEdit.setText("");
		showProgressDialog();
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("aid", String.valueOf(mEntity.id));
		map.put("cityid", String.valueOf(community.city.id));
		if (!TextUtils.isEmpty(mLat) && !TextUtils.isEmpty(mLng)) {
			map.put("lat", mLat);
			map.put("lng", mLng);
		}
		if (!TextUtils.isEmpty(mAddress)) {
			map.put("address", mAddress);
		}
		map.put("content", contentString);
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean success, JSONObject result) {
				hideProgressDialog();
				if (!success) {
					return;
				}
				new XZToast(mContext, "转发成功");
				mContext.sendBroadcast(new Intent("com.xizuelife.intent.action.refresh.moving.list"));
			}
		}, "https://www.server.example/index.php" + GlobalInterface.ACTIVITYFORWARD, map);
	}

	/**
	 * Recommends the activity to the given users, whose uids are joined with commas.
	 */
	private void activityRecommend(List<User> userList) {
		if (mEntity == null || mEntity.id == 0) {
			new XZToast(mContext, "活动不存在");
			return;
		}
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		String uids = "";
		// For uids 3, 7 and 9 the loop builds "3,7,9", with no comma after the last one.
		for (int i = 0; i < userList.size(); i++) {
			if (i < userList.size() - 1) {
				uids = uids + userList.get(i).uid + ",";
			} else {
				uids = uids + userList.get(i).uid;
			}
		}
		// An empty list gives "". A blank first or last uid leaves a leading or trailing comma.
		// Either case is rejected.
		if (TextUtils.isEmpty(uids) || uids.startsWith(",") || uids.endsWith(",")) {
			new XZToast(mContext, "请选择你要推荐的用户");
			return;
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("uids", uids);
		map.put("aid", String.valueOf(mEntity.id));

		getData(new CallBack<JSONObject>() {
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
				new XZToast(mContext, "活动推荐成功");
			}
		}, "https://www.server.example/index.php" + GlobalInterface.ACTIVITYRECOMMEND, map);
	}

	// 弹出更多菜单
	private void showMoreMenu(String[] moreMenu) {
		if (moreMenu == null || !(moreMenu.length > 0)) {
			return;
		}
		// Case 1 opens the friend picker with request code 76, and onActivityResult handles the
		// result. Case 2 swaps the join button for the comment bar. Case 3 shares fixed string
		// resources, not this activity's data. Case 4 reports with type 5.
		MMAlert.showAlert(mContext, "", moreMenu, null, new MMAlert.OnAlertSelectId() {
			@Override
			public void onClick(int id) {
				switch (id) {
				case 0:
					activityCollect();
					break;
				case 1:
					Intent intent = new Intent();
					intent.putExtra("isGiveOutGMoney", false);
					intent.setClass(mContext, TargetActivitiy.class);
					startActivityForResult(intent, 76);
					break;
				case 2:
					mJoinBtn.setVisibility(View.GONE);
					mCommentMenuLayout.setVisibility(View.VISIBLE);
					break;
				case 3:
					shareContent(
							mContext.getResources().getString(R.string.share_title),
							mContext.getResources().getString(R.string.share_url),
							mContext.getResources().getString(R.string.share_content),
							mContext.getResources().getString(R.string.share_download_url), 0, "", "", "");
					break;
				case 4:
					if (mEntity == null) {
						new XZToast(mContext, "活动不存在");
						break;
					}
					Intent intent1 = new Intent();
					intent1.putExtra("type", 5);
					intent1.putExtra("reportId", String.valueOf(mEntity.id));
					intent1.setClass(mContext, UserReportActivity.class);
					mContext.startActivity(intent1);
					break;
				}
			}
		});
	}

	private TextView.OnEditorActionListener mEditActionLister = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// The keyboard send action forwards only while the comment bar is visible.
			if (actionId == EditorInfo.IME_ACTION_SEND
					&& mCommentMenuLayout.getVisibility() == View.VISIBLE) {
				hideKeyboard();
				activityForward();
				return true;
			}
			return false;
		}
	};

	private View.OnFocusChangeListener sendTextFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Focusing the comment box closes the emoji grid, so the grid and keyboard are not
			// open together.
			if (hasFocus) {
				mIsShowEmojiView = false;
				hideEmojiGridView();
			}
		}
	};

	private View.OnClickListener sendTextClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mIsShowEmojiView = false;
			hideEmojiGridView();
		}
	};

	@Override
	protected void onRefreshStateChanged(int i, PullToRefreshBase pullToRefreshBase) {
		// State 1 reloads the first page and state 2 appends the next one.
		if (i == 1) {
			activityUserList(false);
		} else if (i == 2) {
			activityUserList(true);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On touch down the comment bar collapses and its text is cleared. The join button comes
		// back unless showHeaderValue hid it.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (!mIsHideJoinBtn) {
				mJoinBtn.setVisibility(View.VISIBLE);
			}
			mCommentMenuLayout.setVisibility(View.GONE);
			mCommentEdit.setText("");
			hideEmojiGridView();
			mIsShowEmojiView = false;
			// 隐藏键盘
			hideKeyboard();
		}
		// Delegates to the activity's own onTouchEvent rather than consuming the touch.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 76 matches the send-to-friend menu item. The picker returns the chosen User as the
		// "user" extra.
		if (requestCode == 76 && resultCode == RESULT_OK) {
			if (data != null) {
				User mNetFriend = (User) data.getSerializableExtra("user");
				if (mNetFriend != null) {
					sendActivityMsgToFriends(mNetFriend);
				}
			}
		}
	}

	/**
	 * Builds a single-chat message that carries this activity, and hands it to another component
	 * by broadcast.
	 */
	private void sendActivityMsgToFriends(User toFriend) {
		// 给推荐的这个好友单聊发消息
		TCSession recomandSession = TCChatManager.getInstance().getSessionByID(toFriend.uid,
				100);
		// An existing chat-type 100 session with this friend is reused. Otherwise a new one is
		// filled from the friend's uid, name and head.
		if (recomandSession == null) {
			recomandSession = new TCSession();
			recomandSession.setChatType(100);
			recomandSession.setSessionName(toFriend.name);
			recomandSession.setSessionHead(toFriend.head);
			recomandSession.setFromId(toFriend.uid);
		}
		TCMessage recomandMsg = new TCMessage();
		// A random UUID tags the message.
		recomandMsg.setMessageTag(UUID.randomUUID().toString());
		recomandMsg.setToId(recomandSession.getFromId());
		recomandMsg.setToName(recomandSession.getSessionName());
		recomandMsg.setToHead(recomandSession.getSessionHead());
		recomandMsg.setFromId(Common.getLoginResult(mContext).uid);
		recomandMsg.setFromName(Common.getLoginResult(mContext).name);
		recomandMsg.setFromHead(Common.getLoginResult(mContext).head);
		recomandMsg.setChatType(recomandSession.getChatType());

		// Message type 11 marks a card message. Its extend string carries the activity id, content
		// and picUrl.
		recomandMsg.setMessageType(11);
		recomandMsg.setSendTime(System.currentTimeMillis());
		SendGoodsToFriendsEntity sendGoodsToFriendsEntity = new SendGoodsToFriendsEntity();

		sendGoodsToFriendsEntity.id = String.valueOf(mEntity.id);
		sendGoodsToFriendsEntity.name = mEntity.content;
		sendGoodsToFriendsEntity.logo = picUrl;
		recomandMsg.setMessageExtendStr(SendGoodsToFriendsEntity.getInfo(sendGoodsToFriendsEntity));

		Intent intent = new Intent("com.research.intent.action.ACTION_SEND_RECOMAND");
		intent.putExtra("recomandMsg", recomandMsg);
		intent.putExtra("session", recomandSession);
		sendBroadcast(intent);
		// The toast appears as soon as the broadcast is sent; it does not wait for delivery.
		new XZToast(mContext, "发送成功");
	}

	/**
	 * Posts the same activity card to the server for one user with action 11, the same number used
	 * as the chat message type.
	 */
	private void sendGoodsToFriends(final User user) {
		final String mUid = Common.getUid(mContext);
		checkIsLogin(mUid);

		SendGoodsToFriendsEntity sendGoodsToFriendsEntity = new SendGoodsToFriendsEntity();
		sendGoodsToFriendsEntity.id = String.valueOf(mEntity.id);
		sendGoodsToFriendsEntity.name = mEntity.content;
		sendGoodsToFriendsEntity.logo = picUrl;

		String jsonData = getJsonRequestParameter(sendGoodsToFriendsEntity);

		Map<String, String> map = new HashMap<String, String>();
		map.put("uids", user.uid);
		map.put("uid", mUid);
		map.put("content", jsonData);
		map.put("action", "11");
		showProgressDialog();
		HttpRequest.getInstance(mContext).requestJSON(new CallBack<JSONObject>() {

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
				new XZToast(mContext, "发送成功");
			}
		}, "https://www.server.example/index.php" + GlobalInterface.SEND_TO_FRIENDS, map);
	}

	/**
	 * 转成json字符串
	 */
	private String getJsonRequestParameter(SendGoodsToFriendsEntity obj) {
		// Returns null when serialization throws.
		String result = null;
		try {
			result = JSONObject.toJSON(obj).toString();
			Log.i("JsonData：", result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Opens the login screen when uid is empty.
	 */
	private void checkIsLogin(String uid) {
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Returns when there are no participant rows.
		if (mUserList == null || !(mUserList.size() > 0)) {
			return;
		}
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		// Subtracts two from the list position before indexing mUserList, so the first participant
		// is expected at position 2. Only uids that parse above 0 open a profile.
		if (Integer.parseInt(mUserList.get(position - 2).uid) > 0) {
			Intent intent = new Intent();
			intent.setClass(mContext, OtherUserInfoActivity.class);
			intent.putExtra("fuid", mUserList.get(position -2).uid);
			intent.putExtra("user", mUserList.get(position -2));
			startActivity(intent);
		}
	}

}
