/*
 * Drives the community feed screen. It works out which community the user is in, from saved state,
 * a device location lookup, or a city and community pick, and loads that community's posts into
 * mData for a list with an ads header and a row of six shortcut tabs. The feed mode is kept in
 * mMovingType along with mCommunity, mCityId, mLat and mLng, and every reload goes through
 * dynamicsList, which reads those fields, so callers set them first and then reload. The right
 * title button offers the followed communities built by followList plus three city-wide feeds, and
 * a receiver registered in onCreate lets other screens ask for reloads, count updates or a
 * community switch. Per-post actions such as like, vote, collect, hide an author or recommend to a
 * friend call the server, then patch the matching mData entry in place and notify the adapter.
 */
package com.ixdelix.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixdelix.ActivityFirstDetailActivity;
import com.ixdelix.ChangeCityListActivity;
import com.ixdelix.ChatMainActivity;
import com.ixdelix.CommunityActivityActivity;
import com.ixdelix.CommunityNotifyActivity;
import com.ixdelix.FocusSheQuActivity;
import com.ixdelix.GroupDetailActivity;
import com.ixdelix.HobbyGroupListActivity;
import com.ixdelix.HomeCommentActivity;
import com.ixdelix.LoginActivity;
import com.ixdelix.LoveLifeApp;
import com.ixdelix.MovingDetailActivity;
import com.ixdelix.OtherUserInfoActivity;
import com.ixdelix.ProfileActivity;
import com.ixdelix.R;
import com.ixdelix.SelectCityActivity;
import com.ixdelix.SupplyDemandActivity;
import com.ixdelix.SupplyDetailActivity;
import com.ixdelix.TargetActivitiy;
import com.ixdelix.activity.ContactWuGuanActivity;
import com.ixdelix.activity.GoodsDetailActivity;
import com.ixdelix.activity.SameCityConpusDetailsActivity;
import com.ixdelix.activity.UserReportActivity;
import com.ixdelix.adapter.CommunityActivityAdapter;
import com.ixdelix.adapter.GrabUserAdapter;
import com.ixdelix.entity.ActivityEntity;
import com.ixdelix.entity.Browse;
import com.ixdelix.entity.CheckFriendsItem;
import com.ixdelix.entity.CityEntity;
import com.ixdelix.entity.CommunityEntity;
import com.ixdelix.entity.CommunityGroupListEntity;
import com.ixdelix.entity.CommunityItem;
import com.ixdelix.entity.CommunityMoving;
import com.ixdelix.entity.GoodsDetailEntity;
import com.ixdelix.entity.GridViewMenuItem;
import com.ixdelix.entity.Group;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.NearlyShopConpusEntity;
import com.ixdelix.entity.ParamsKey;
import com.ixdelix.entity.PopItem;
import com.ixdelix.entity.SendGoodsToFriendsEntity;
import com.ixdelix.entity.SupplyEntity;
import com.ixdelix.entity.User;
import com.ixdelix.entity.Version;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.global.SystemContactGlobal;
import com.ixdelix.listener.ListViewItemListener;
import com.ixdelix.widget.AdsView;
import com.ixdelix.widget.MMAlert;
import com.ixdelix.widget.PopWindows;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.XZImageLoader;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.api.HttpRequest;
import com.cynora.framework.util.ToolUtil;
import com.cynora.framework.view.XZToast;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCMessage;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CommunityFragment extends BaseShareListFragment implements
		android.view.View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Broadcast actions this fragment registers for in registerNetWorkMonitor; other screens send
	 * them to make the feed, counters or current community refresh, and CHANGE_CITY_ACTION is also
	 * sent from showChangeTag.
	 */
	public static final String ACTION_REFRESH_COMMUNITY = "com.xizuelife.intent.action.ACTION_REFRESH_COMMUNITY";
	public static final String ACTION_REFRESH_MOVING_LIST = "com.xizuelife.intent.action.refresh.moving.list";
	public static final String ACTION_REFRESH_FOCUS_COMMUNITY_LIST = "com.xizuelife.intent.action.ACTION_REFRESH_FOCUS_COMMUNITY_LIST";
	public static final String ACTION_REFRESH_COMMENT_NOTIFY = "com.xizuelife.intent.action.ACTION_REFRESH_COMMENT_NOTIFY";
	public static final String REFRESH_COMMUNITY_COLLECTION = "com.xizuelife.intent.action.REFRESH_COMMUNITY_COLLECTION";
	public static final String REFRESH_COMMUNITY_AGREE_JOIN_GROUP = "com.xizuelife.intent.action.REFRESH_COMMUNITY_AGREE_JOIN_GROUP";
	public static final String REFRESH_USER_HEAD_ICON = "com.xizuelife.intent.action.REFRESH_USER_HEAD_ICON";
	public static final String ACTION_REFRESH_BROWSE_COUNT = "com.xizuelife.intent.action.refresh.browse.count";
	public static final String ACTION_CHECK_NEW_FRIENDS = "com.xizuelife.intent.action.check.new.friends";
	public static final String CHANGE_CITY_ACTION = "com.xizuelife.intent.action.change_city";

	/**
	 * Created by updateListView on its first call; every in-place edit of mData is followed by
	 * notifyDataSetChanged on this adapter.
	 */
	public CommunityActivityAdapter mAdapter;
	private View mView;
	protected RelativeLayout mTitleLayout;
	protected ImageView mLogoBtn, mRightBtn, mArrowIcon;
	protected TextView mLeftTextBtn, mRightTextBtn, titileTextView;
	protected ImageView mNotifyIcon;
	protected LinearLayout mCenterLayout;
	private HorizontalScrollView mMenuScrollView;
	private LinearLayout mMenuLayout, mMoreBtn;
	private Button commentBtn;
	/**
	 * Width of one shortcut tab, set in setupViews to a quarter of the screen width, so four tabs
	 * fill the screen and the other two are reached by scrolling the HorizontalScrollView.
	 */
	private int mItemWidth = 0;

	private List<GridViewMenuItem> mMenuList = new ArrayList<GridViewMenuItem>();
	/**
	 * Posts of the current feed in list order; row-button callbacks index it directly, while
	 * onItemClick first subtracts the two leading list rows.
	 */
	public List<CommunityMoving> mData = new ArrayList<CommunityMoving>();
	private List<PopItem> mPopList = new ArrayList<PopItem>();
	private Dialog mPhoneDialog;
	private PopWindows mPopWindows;
	private SystemContactGlobal mContact;
	private int mContactCount;
	/**
	 * Entries for the right-button menu: followed community names first, then the three fixed
	 * feeds in the last three slots; null until followList has completed once.
	 */
	private String[] mRightMenuArray;
	/**
	 * Position in mData of the post chosen for recommending. It is kept in a field because the
	 * friend is picked in another activity, and sendMovingToFriends runs later from
	 * onActivityResult.
	 */
	private int recomandIndex;
	/**
	 * Latitude and longitude as strings, empty until a location is known; dynamicsList sends them
	 * only when both are non-empty.
	 */
	String mLat = "";
	String mLng = "";
	/**
	 * Unread comment-notice count shown on commentBtn; the button is hidden while the count is 0.
	 */
	private int commentnotifuCount;
	private String picUrl, mLocationCity;
	private View mHeader;
	private AdsView mAdsLayout;
	/**
	 * City id of the current community; 0 means unknown, and then the same-city feed is requested
	 * without a cityid.
	 */
	private int mCityId;
	private AlertDialog mUpgradeNotifyDialog;
	private ImageView goTopImageView;
	/**
	 * Current city and community; null until setupViews restores it or locationCommunity resolves
	 * it. Most reload paths read mCommunity.community, so it must be set before they run.
	 */
	CommunityEntity mCommunity;
	LocationClient mLocationClient;
	/**
	 * Feed mode: 0 is one community's posts, 1 friends, 2 same-city hot and 3 nearby, matching the
	 * titles set when each mode is chosen. Common.saveCurrentMovingType persists it, so the same
	 * mode comes back on the next setup.
	 */
	public int mMovingType;
	private XZImageLoader mImageLoader;
	/**
	 * Communities the user follows, refilled by followList; when the server returns none, it holds
	 * just the located community.
	 */
	public List<CommunityItem> mMyFocusCommunityList = new ArrayList<CommunityItem>();
	private CommunityGroupListEntity communityGroupListEntity;

	/**
	 * The receiver is registered here, so broadcasts are handled for the whole life of the
	 * fragment until onDestroy unregisters it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageLoader = new XZImageLoader(mContext);
		registerNetWorkMonitor();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.community_fragment, container, false);
		return mView;
	}

	/**
	 * Builds the title bar, tab row and list, then picks how to load. Without a saved community it
	 * starts a location lookup, which ends in locationCommunity; with one it restores the saved
	 * mode and loads posts and the follow list at once. setTitleContent must run before the
	 * listeners below are attached, because it assigns mLogoBtn, mRightBtn, mCenterLayout and
	 * titileTextView.
	 */
	@Override
	public void setupViews(View view) {
		super.setupViews(view);
		mHeader = LayoutInflater.from(mContext).inflate(
				R.layout.community_fragment_header, null);
		// Restores the saved mode and coordinates, so the first request carries the same mode and
		// location as the previous session.
		mMovingType = Common.getCurrentMovingType(mContext);
		MapInfo currentLoc = Common.getCurrentLocation(mContext);
		if (currentLoc != null) {
			mLat = currentLoc.getLat();
			mLng = currentLoc.getLon();
		}
		CommunityEntity community = Common.getCurrentCommunity(mContext);
		setTitleContent(R.drawable.login_icon, R.drawable.filter_icon, mContext
				.getResources().getString(R.string.community_menu));
		mLogoBtn.setOnClickListener(this);
		mCenterLayout.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		// Example: a 1080 px wide screen gives 270 px per tab, so the six tabs need 1620 px and
		// the row scrolls.
		mItemWidth = ScreenUtils.getScreenWidth(mContext) / 4;
		commentBtn = (Button) mView.findViewById(R.id.commentNum_btn);
		commentBtn.setOnClickListener(this);
		// The unread count is stored in its own preferences file; ACTION_REFRESH_COMMENT_NOTIFY
		// later changes the shown value and the field, but not this stored one.
		SharedPreferences share = mContext.getSharedPreferences(
				"moving_comment_notify_num", Context.MODE_PRIVATE);
		commentnotifuCount = share.getInt("moving_comment_notify_num", 0);
		commentBtn.setText(String.valueOf(commentnotifuCount));
		if (commentnotifuCount == 0) {
			commentBtn.setVisibility(View.GONE);
		} else {
			commentBtn.setVisibility(View.VISIBLE);
		}
		mMenuScrollView = (HorizontalScrollView) mView
				.findViewById(R.id.scrollview);
		mMenuLayout = (LinearLayout) mView.findViewById(R.id.menuLayout);
		mListView.setOnItemClickListener(this);// 事件监听
		mListView.setDivider(null);// 去掉Item的分割线
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);// 上部重影
		}

		mListView.setHeaderDividersEnabled(false);
		// The upgrade check runs on every setup, whichever branch loads the feed.
		checkUpgrade();
		if (community == null) {
			getLocationData();
		} else {
			// Modes 1 to 3 are city-wide feeds, so the community tab row is hidden and the city
			// and community come from Common.getCommunity rather than the saved current community.
			if (mMovingType == 1 || mMovingType == 2 || mMovingType == 3) {
				if (mMovingType == 1) { // "好友动态"
					titileTextView.setText("好友动态");
				} else if (mMovingType == 2) { // "同城热门"
					titileTextView.setText("同城热门");
				} else if (mMovingType == 3) { // "附近动态"
					titileTextView.setText("附近动态");
				}
				mMenuScrollView.setVisibility(View.GONE);
				mCommunity = Common.getCommunity(mContext);
				mCityId = mCommunity.city.id;
				dynamicsList(false, mMovingType, mCommunity.community, true);

				// With a second argument of false, the result only rebuilds the right-button menu
				// and does not switch community.
				followList(true, false);

			} else {
				// Mode 0 shows the saved community's name and tabs. It also prefetches that
				// community's group list, so the first tab can open a group without a second wait.
				mCommunity = community;
				titileTextView.setText(mCommunity.community.name);
				setMenuView(mCommunity.community.type);
				mCityId = mCommunity.city.id;
				getGroupList(false, mCommunity.community.id, false, false);
				dynamicsList(false, mMovingType, mCommunity.community, true);
				followList(true, false);
			}
		}
		// On the first setup this creates the adapter and adds mHeader before any posts arrive, so
		// the ads header is in place for the first load.
		updateListView();
		mAdsLayout = (AdsView) mHeader.findViewById(R.id.ads_layout);
		mAdsLayout.getAdsList(1, 0, 0);
		goTopImageView = (ImageView) mView.findViewById(R.id.img_overlay);
		goTopImageView.setOnClickListener(this);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Shows the back-to-top button once the first visible row index passes 1, that is,
				// once the leading header rows have scrolled away; tapping it (img_overlay in
				// onClick) jumps back to row 0.
				if (firstVisibleItem > 1) {// 首页到了向上箭头按钮会出现
					goTopImageView.setVisibility(View.VISIBLE);
				} else {
					goTopImageView.setVisibility(View.GONE);
				}

			}
		});

	}

	/**
	 * Subscribes mReceiver to every action that its onReceive handles; mIsRegisterReceiver lets
	 * onDestroy unregister only after this has run.
	 */
	private void registerNetWorkMonitor() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_MOVING_LIST);
		filter.addAction(ACTION_REFRESH_BROWSE_COUNT);
		filter.addAction(ACTION_REFRESH_FOCUS_COMMUNITY_LIST);
		filter.addAction(ACTION_CHECK_NEW_FRIENDS);
		filter.addAction(ACTION_REFRESH_COMMENT_NOTIFY);
		filter.addAction(REFRESH_COMMUNITY_COLLECTION);
		filter.addAction(REFRESH_COMMUNITY_AGREE_JOIN_GROUP);
		filter.addAction(REFRESH_USER_HEAD_ICON);
		filter.addAction(ACTION_REFRESH_COMMUNITY);
		filter.addAction("com.xizuelife.intent.action.ACTION_UPDATE_LOGIN_HEAD");
		filter.addAction(CHANGE_CITY_ACTION);
		mContext.registerReceiver(mReceiver, filter);
		mIsRegisterReceiver = true;
	}

	/**
	 * Sends the phone numbers of the device contacts read by mContact, then counts contacts that
	 * the server reports with isfollow 0 and type 1. If the count is above zero, it stores the
	 * time and contact count, broadcasts a new-friends tip with the count, requests a group
	 * unread-count refresh and saves the tip through Common. mContact is only created by
	 * ACTION_CHECK_NEW_FRIENDS, so that broadcast must come first.
	 */
	private void checkNewFriends() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Common.getUid(mContext));
		params.put("phone", mContact.getPhoneString());
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError arg) {

			}

			@Override
			public void onComplete(boolean success, JSONObject json) {
				if (success) {
					List<CheckFriendsItem> result = JSONArray.parseArray(
							json.getString("data"),
							CheckFriendsItem.class);
					if (result != null && result.size() > 0) {
						List<User> userList = mContact.getmUserList();
						if (userList != null && userList.size() > 0) {
							int number = 0;
							// Each contact is compared against the results until the first
							// matching phone, then the inner loop breaks, so each contact adds at
							// most one. Example: contacts A, B and C with results for A (isfollow
							// 0, type 1) and C (isfollow 1) give number 1.
							for (int j = 0; j < userList.size(); j++) {
								String phone = userList.get(j).phone;
								for (int i = 0; i < result.size(); i++) {
									if (result.get(i).phone.equals(phone)) {
										if (result.get(i).isfollow == 0
												&& result.get(i).type == 1) {
											number++;
										}
										break;
									}
								}
							}
							if (number > 0) {
								SharedPreferences.Editor share = mContext.getSharedPreferences(
										"LAST_TIME", 0).edit();
								String lastTime = FeatureFunction.formartTime(
										System.currentTimeMillis() / 1000,
										"yyyy-MM-dd HH:mm:ss");
								share.putString("last_time", lastTime);
								share.putInt("contact_count",
										mContact.getContactCount());
								share.commit();
								Intent intent = new Intent(
										"lovelife_action_show_new_friends_tip");
								intent.putExtra("count", number);
								mContext.sendBroadcast(intent);
								mContext.sendBroadcast(new Intent(
										"com.xizuelife.intent.action.ACTION_UPDATE_GROUP_UNREAD_COUNT"));
								Common.saveContactTip(mContext, number);
							}
						}
					}
				}
			}
		}, "https://www.community-app.example/index.php"
				+ GlobalInterface.IMPORTCONTACT, params);

	}

	/**
	 * Rebuilds the tab row for a community type; initMenuData must fill mMenuList before
	 * initTabMenu inflates one view per entry.
	 */
	private void setMenuView(int type) {
		initMenuData(type);
		initTabMenu();
	}

	/**
	 * Fills six tabs whose labels depend on the type. Types 1, 2 and 3 each get their own label
	 * set, and any other type keeps the defaults from the first declaration; the phone-directory
	 * tab has the same label for all types. Each item stores an id from 1 to 6, but initTabMenu
	 * dispatches clicks on list position 0 to 5.
	 */
	private void initMenuData(int type) {
		mMenuList.clear();
		String name01 = "小区主群", name02 = "邻里部落", name03 = "小区活动", name04 = "小区供需", name05 = "小区公告";
		if (type == 1) {// 社区
			name01 = "社区广场";
			name02 = "邻里部落";
			name03 = "小区活动";
			name04 = "小区供需";
			name05 = "小区公告";
		} else if (type == 2) {// 校园
			name01 = "校园广场";
			name02 = "同学部落";
			name03 = "校园活动";
			name04 = "校园供需";
			name05 = "校园公告";
		} else if (type == 3) {// 办公
			name01 = "办公广场";
			name02 = "同事部落";
			name03 = "社区活动";
			name04 = "社区供需";
			name05 = "社区公告";
		}
		mMenuList.add(new GridViewMenuItem(1, "selector_home_child_community",
				name01));
		mMenuList
				.add(new GridViewMenuItem(2, "selector_home_child_hobby", name02));
		mMenuList.add(new GridViewMenuItem(3,
				"selector_home_child_activity", name03));
		mMenuList.add(new GridViewMenuItem(4,
				"selector_home_child_supply", name04));
		mMenuList.add(new GridViewMenuItem(5,
				"selector_home_child_tel_manager", "便民电话"));
		mMenuList.add(new GridViewMenuItem(6,
				"selector_home_child_community_ads", name05));

	}

	/**
	 * Old tabs are removed first, because setMenuView runs again on every community switch and
	 * would otherwise append a second set.
	 */
	private void initTabMenu() {
		mMenuLayout.removeAllViews();
		int size = mMenuList.size();
		for (int i = 0; i < size; i++) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.home_child_menu_item, null);

			LinearLayout.LayoutParams params_0 = new LinearLayout.LayoutParams(
					mItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			TextView textView = (TextView) view.findViewById(R.id.menu_name);
			textView.setText(mMenuList.get(i).menu_name);
			ImageView mImageView = (ImageView) view
					.findViewById(R.id.menu_icon);
			mImageView.setImageResource(mMenuList.get(i).resource_id);
			// The loop index is copied to a final local so each anonymous listener keeps its own
			// tab position.
			final int index = i;
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (index) {
					// Group tab, login required. When mGroupList is already loaded, it asks the
					// server which groups the user has joined and opens one. Otherwise this tap
					// only loads mGroupList behind a progress dialog, and a later tap opens the
					// group.
					case 0:
						if (TextUtils.isEmpty(Common.getUid(mContext))) {
							jumpLogin();
						} else {
							if (mGroupList != null && mGroupList.size() > 0) {
								getCommunityGroupList(mCommunity.community.id);
							} else {
								getGroupList(false, mCommunity.community.id,
										true, false);
							}
						}
						break;
					// Interest-group tab, login required; the activity, supply, phone and notice
					// tabs below open without a login check.
					case 1:
						if (TextUtils.isEmpty(Common.getUid(mContext))) {
							jumpLogin();
						} else {
							Intent intent = new Intent();
							intent.setClass(mContext,
									HobbyGroupListActivity.class);
							startActivity(intent);
						}
						break;
					case 2:
						Intent intent_03 = new Intent();
						intent_03.setClass(mContext,
								CommunityActivityActivity.class);
						intent_03.putExtra("action", 0);
						startActivity(intent_03);
						break;
					case 3:
						Intent intent_04 = new Intent();
						intent_04.setClass(mContext,
								SupplyDemandActivity.class);
						intent_04.putExtra("action", 0);
						startActivity(intent_04);
						break;
					case 4:
						Intent intent_05 = new Intent();
						intent_05.putExtra("isMamager", false);
						intent_05
								.setClass(mContext, ContactWuGuanActivity.class);
						startActivity(intent_05);
						break;
					case 5:
						Intent intent_06 = new Intent();
						intent_06.putExtra("isSendNotify", false);
						intent_06.setClass(mContext, CommunityNotifyActivity.class);
						startActivity(intent_06);
						break;

					}
				}
			});
			mMenuLayout.addView(view, i, params_0);
		}
	}

	/**
	 * Loads the groups of community cid into mGroupList: with isLoadMore false the list is
	 * replaced, with true the results are appended, and an empty or failed result leaves the
	 * existing entries. cid 0 only shows a toast and sends no request. On completion the dialog is
	 * hidden only when this call showed it or isRefreshGroupList is set; on error it is always
	 * hidden.
	 */
	public void getGroupList(final boolean isLoadMore, int cid,
			final boolean showProgrosDialog, final boolean isRefreshGroupList) {
		if (cid == 0) {
			new XZToast(mContext, "社区不存在");
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("cid", String.valueOf(cid));
			params.put("type", "0");
			params.put("uid", Common.getUid(mContext));
			if (showProgrosDialog) {
				showProgressDialog();
			}
			getData(new CallBack<JSONObject>() {

				@Override
				public void onError(VolleyError arg) {
					hideProgressDialog();
				}

				@Override
				public void onComplete(boolean success, JSONObject json) {
					if (showProgrosDialog || isRefreshGroupList) {
						hideProgressDialog();
					}

					if (success) {
						List<Group> result = JSONArray.parseArray(
								json.getString("data"), Group.class);
						if (!isLoadMore) {
							if (mGroupList != null && mGroupList.size() > 0) {
								mGroupList.clear();
							}
						}
						if (result != null && result.size() > 0) {
							mGroupList.addAll(result);
						}

					}
				}
			}, "https://www.community-app.example/index.php" + GlobalInterface.GROUPLISTS, params);
		}

	}

	/**
	 * Fetches the user's joined and unjoined groups in community cid and hands them to
	 * checkUserCommunityGroupJoinStatus, hiding any progress dialog the caller showed. If parsing
	 * yields null, the previously stored communityGroupListEntity is checked instead.
	 */
	protected void getCommunityGroupList(int cid) {
		if (cid == 0) {
			new XZToast(mContext, "社区不存在");
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("cid", String.valueOf(cid));
			params.put("uid", Common.getUid(mContext));
			getData(new CallBack<JSONObject>() {

				@Override
				public void onError(VolleyError arg) {
					hideProgressDialog();
				}

				@Override
				public void onComplete(boolean success, JSONObject json) {
					hideProgressDialog();
					if (success) {
						String jsonData = json.getString("data");
						Log.i(TAG, jsonData);
						CommunityGroupListEntity result = JSONObject.parseObject(
								json.getString("data"),
								CommunityGroupListEntity.class);
						if (result != null) {
							communityGroupListEntity = result;
						}

						checkUserCommunityGroupJoinStatus(communityGroupListEntity);
					}
				}
			}, "https://www.community-app.example/index.php" + GlobalInterface.GET_COMMUNITY_GROUP_LIST, params);
		}
	}

	/**
	 * Opens a group for the group tab. With unjoined groups present, it opens the detail page of
	 * the biggest one that has fewer than 500 members; if none has a count from 0 to 499, nothing
	 * opens. With no unjoined groups, it opens the chat of the first mGroupList entry, but only
	 * when that entry's join flag is 1.
	 */
	protected void checkUserCommunityGroupJoinStatus(
			CommunityGroupListEntity communityGroupList) {
		if (communityGroupList != null) {
			ArrayList<Group> unJoin = communityGroupList.getUnjoin();
			ArrayList<Group> join = communityGroupList.getJoin();
			if (unJoin != null && unJoin.size() != 0) {

				int [] personCountArray = new int[unJoin.size()];
				// Maps member count to group position. Counts outside 0 to 499 are left out, and
				// for equal counts a later position overwrites an earlier one, so the last group
				// with that count is chosen.
				Map<Integer, Integer> map = new HashMap();
				
				for(int i = 0;i < unJoin.size();i++){
					personCountArray[i] = unJoin.get(i).getGroupMenberCount();
				}
				int maxMenberCount = getMaxItemIndex(personCountArray);
				
				for(int j = 0;j < personCountArray.length;j++){
					if(personCountArray[j] < 500 && personCountArray[j] >= 0){
						map.put(personCountArray[j], j);
					}
					
				}
				// When the overall largest count is 500 or more, it is not a key, so the largest
				// key is used instead. Example: counts 620, 300 and 450 give 620 from
				// getMaxItemIndex and keys 300 and 450, so 450 at position 2 is chosen. An empty
				// map leaves -1, and the method returns.
				if (!map.containsKey(maxMenberCount)) {
					maxMenberCount = -1;
					for (Integer count : map.keySet()) {
						maxMenberCount = Math.max(maxMenberCount, count);
					}
				}
				if (maxMenberCount < 0) {
					return;
				}
				int maxPersonCountGroupIndex = map.get(maxMenberCount);
				Group selectedGroup = unJoin.get(maxPersonCountGroupIndex);
				Intent intent = new Intent();
				intent.setClass(mContext, GroupDetailActivity.class);
				intent.putExtra("group", selectedGroup);
				intent.putExtra("groupId",
						selectedGroup.getGroupID());
				startActivity(intent);
			} else if (unJoin != null && unJoin.size() == 0 && join != null) {
				// 进入已加入的群聊
				Group selectedGroup = mGroupList.get(0);
				if (selectedGroup.getGroupIsJoin() == 1) {
					// Reuses the stored chat session for this group id if one exists. Otherwise a
					// new session gets the group's id, name and small logo, so the chat screen has
					// a title and avatar.
					TCSession session = TCChatManager.getInstance().getSessionByID(selectedGroup.getGroupID(), 200);
					if (session == null) {
						session = new TCSession();
						session.setChatType(200);
						session.setFromId(selectedGroup.getGroupID());
						session.setSessionName(selectedGroup.getGroupName());
						session.setSessionHead(selectedGroup
								.getGroupLogoSmall());
					}
					Intent intent = new Intent();
					intent.setClass(mContext, ChatMainActivity.class);
					intent.putExtra("session", session);
					intent.putExtra("group_id",
							selectedGroup.getGroupID());
					intent.putExtra("is_join", selectedGroup.getGroupIsJoin());
					intent.putExtra("group", selectedGroup);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Returns the largest value in the array, starting from 0, so an empty array or one with no
	 * positive value gives 0; the caller uses this value as a member count.
	 */
	private int getMaxItemIndex(int[] arrays) {
		int index = 0;
		int max = 0;
		for(int i = 0;i < arrays.length;i++){
			// each count is compared with the running maximum
			if(arrays[i] > max){
				max = arrays[i];
				index = i;
			}
		}
		return max;
	}

	// 获取地理位置
	private void getLocationData() {
		// Starts a location request only when none is running. After a fix, the listener stops and
		// clears mLocationClient, so a later call can start a fresh request. Without a fix, the
		// user is asked to choose a city with request code 82.
		if (mLocationClient == null) {
			mLocationClient = ToolUtil.getLocation(mContext,
					new BDLocationListener() {

						@Override
						public void onReceiveLocation(BDLocation location) {
							if (location == null) {
								// A blank entity is set first because the code 82 branch of
								// onActivityResult writes the chosen city into mCommunity.city.
								mCommunity = new CommunityEntity();
								Intent intent = new Intent();
								intent.setClass(mContext,
										SelectCityActivity.class);
								startActivityForResult(intent, 82);
							} else {
								double latitude = location.getLatitude();
								double longitude = location.getLongitude();
								mLocationCity = location.getCity();
								mLat = String.valueOf(latitude);
								mLng = String.valueOf(longitude);
								if (mLocationClient != null) {
									mLocationClient.stop();
									mLocationClient = null;
								}
								// The fix is saved so that setupViews and ACTION_REFRESH_COMMUNITY
								// can read the same coordinates later.
								MapInfo info = new MapInfo();
								info.setLat(String.valueOf(mLat));
								info.setLon(String.valueOf(mLng));
								Common.saveCurrentLocation(mContext, info);
								// Empty coordinates fall back to "0", both in the fields and in
								// the request.
								if (TextUtils.isEmpty(mLat)
										|| TextUtils.isEmpty(mLng)) {
									mLat = "0";
									mLng = "0";
									locationCommunity("0", "0", false);
								} else {
									locationCommunity("" + mLat, "" + mLng,
											false);
								}
							}
						}
					});
		}
	}

	/**
	 * Asks the server which community lies at lat/lng and stores the answer as the located
	 * community. With isRefreshLocation false it also makes that community current: mode 0, and
	 * the title, tabs, groups, feed and follow list are all reloaded behind a progress dialog.
	 * With true it runs without a dialog and only updates the stored result. A failed or empty
	 * answer opens the city list instead.
	 */
	private void locationCommunity(String lat, String lng,
			final boolean isRefreshLocation) {

		if (!isRefreshLocation) {
			showProgressDialog();
		}

		Map<String, String> params = new HashMap<String, String>();
		// Empty coordinates are left out of the request rather than sent as empty values.
		if (!TextUtils.isEmpty(lat)) {
			params.put("lat", lat);
		}
		if (!TextUtils.isEmpty(lng)) {
			params.put("lng", lng);
		}
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError arg) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject json) {
				hideProgressDialog();
				if (success && (!json.isEmpty())) {
					CommunityEntity result = JSON.parseObject(
							json.getString("data"),
							CommunityEntity.class);
					if (result != null) {
						Common.saveLocationCommunityResult(mContext, result);
						if (!isRefreshLocation) {
							mCommunity = result;
							// Only the city and community are copied into the saved current
							// community, not the rest of the server's answer.
							CommunityEntity community = new CommunityEntity();
							community.city = mCommunity.city;
							community.community = mCommunity.community;
							Common.saveCurrentCommunity(mContext, community);
							titileTextView.setText(mCommunity.community.name);
							mMovingType = 0;
							Common.saveCurrentMovingType(mContext, mMovingType);
							setMenuView(mCommunity.community.type);
							mCityId = mCommunity.city.id;
							getGroupList(false, mCommunity.community.id, false,
									false);
							dynamicsList(false, mMovingType,
									mCommunity.community, false);
							followList(false, false);
						}
					}
				} else {
					Intent intent = new Intent();
					intent.setClass(mContext, ChangeCityListActivity.class);
					startActivity(intent);
				}
			}
		}, "https://www.community-app.example/index.php" + GlobalInterface.LOCATIONCOMMUNITY, params);

	}

	/**
	 * Loads the followed communities of the logged-in user and rebuilds mRightMenuArray; without a
	 * uid it returns early, so the menu stays as it was. With type true it also switches to the
	 * first followed community in mode 0.
	 */
	private void followList(boolean showProgressBar, final boolean type) {
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError arg) {

			}

			@Override
			public void onComplete(boolean success, JSONObject json) {
				if (!success) {
					return;
				}

				List<CommunityItem> result = JSONArray.parseArray(
						json.getString("data"), CommunityItem.class);
				// The list is emptied even when the answer is empty, so after unfollowing
				// everything only the fallback entry below remains.
				if (mMyFocusCommunityList != null
						&& mMyFocusCommunityList.size() > 0) {
					mMyFocusCommunityList.clear();
				}
				if (result != null && result.size() > 0) {
					mMyFocusCommunityList.addAll(result);
				}

				// With no followed communities, the located community is inserted, so the menu
				// always has at least one community entry and focusCommunityCount is at least 1
				// from here on.
				if (mMyFocusCommunityList == null
						|| mMyFocusCommunityList.size() <= 0) {
					CommunityEntity currentCommunity = Common
							.getLocationCommunityResult(mContext);
					mMyFocusCommunityList.add(0, currentCommunity.community);
				}

				int focusCommunityCount = mMyFocusCommunityList.size();
				// Three extra slots hold the fixed feeds at the end. Example: followed communities
				// A and B give length 5, namely A, B, friends, same-city hot and nearby;
				// showChangeTag maps taps back by counting from the end.
				mRightMenuArray = new String[focusCommunityCount + 3];
				for (int i = 0; i < focusCommunityCount; i++) {
					mRightMenuArray[i] = mMyFocusCommunityList.get(i).name;
				}

				mRightMenuArray[mRightMenuArray.length - 1] = "附近动态";
				mRightMenuArray[mRightMenuArray.length - 2] = "同城热门";
				mRightMenuArray[mRightMenuArray.length - 3] = "好友动态";
				if (type) {
					if (focusCommunityCount > 0) {
						mMenuScrollView.setVisibility(View.GONE);
						CommunityEntity currentCommunity = Common
								.getCommunity(mContext);
						// Keeps the city of the stored community and swaps in the first followed
						// one.
						CommunityEntity community = new CommunityEntity();
						community.city = currentCommunity.city;
						community.community = mMyFocusCommunityList.get(0);
						Common.saveCurrentCommunity(mContext, community);
						titileTextView
								.setText(mMyFocusCommunityList.get(0).name);
						mMovingType = 0;
						mCommunity = community;
						getGroupList(false, mCommunity.community.id, true,
								false);
						dynamicsList(false, mMovingType,
								mMyFocusCommunityList.get(0), false);
					}

				}
			}
		}, "https://www.community-app.example/index.php" + GlobalInterface.FOLLOWLIST, params);
	}

	/**
	 * Requests one page of posts for feed mode type and puts them into mData: replaced when
	 * isLoadMore is false, appended when true. community is read only for type 0, so callers may
	 * pass null for the other modes. cityid is sent only for type 2 with a known city, and
	 * coordinates are sent for every mode when both are known.
	 */
	private void dynamicsList(final boolean isLoadMore, int type,
			CommunityItem community, boolean showDialog) {
		Map<String, String> params = new HashMap<String, String>();
		String uid = Common.getUid(mContext);
		if (!TextUtils.isEmpty(uid)) {
			params.put("uid", uid);
		}
		params.put("type", type + "");
		if (type == 0) {
			params.put("communityid", String.valueOf(community.id));
		}
		if (type == 2 && mCityId != 0) {
			params.put("cityid", String.valueOf(mCityId));
		}
		if (!TextUtils.isEmpty(mLat) && !TextUtils.isEmpty(mLng)) {
			params.put("lat", String.valueOf(mLat));
			params.put("lng", String.valueOf(mLng));
		}

		if (showDialog) {
			showProgressDialog();
		}

		getListData(isLoadMore, new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError arg) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject json) {
				// The dialog is hidden whatever the outcome, but mData changes only on success, so
				// a failed refresh keeps the old list on screen.
				hideProgressDialog();
				if (success) {
					String jsonData = json.getString("data");
					Log.e("communitfragemnt", jsonData);
					List<CommunityMoving> result = JSONArray.parseArray(
							jsonData,
							CommunityMoving.class);
					if (!isLoadMore) {
						mData.clear();
					}
					if (result != null && result.size() != 0) {
						mData.addAll(result);
					}
					updateListView();
				}
			}
		}, "https://www.community-app.example/index.php" + GlobalInterface.DYNAMICSLIST, params);
	}

	/**
	 * The first call creates the adapter and adds the header before setAdapter, which ListView
	 * requires on older platform versions; later calls only notify the existing adapter.
	 */
	private void updateListView() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter = new CommunityActivityAdapter(mContext, mData, listener,
					false);
			mListView.addHeaderView(mHeader);
			mListView.setAdapter(mAdapter);
		}
	}

	/**
	 * Handles taps on controls inside a post row; position here is already an mData index, with no
	 * header offset.
	 */
	private ListViewItemListener listener = new ListViewItemListener() {

		@Override
		public void onItemBtnLongClick(View v, int position) {

		}

		@Override
		public void onItemBtnClick(View v, final int position) {
			Intent intent;
			switch (v.getId()) {
			// Opens the author's profile, or the login screen when no one is logged in.
			case R.id.header:// 进入用户详情
				if (TextUtils.isEmpty(Common.getUid(mContext))) {
					intent = new Intent();
					intent.setClass(mContext, LoginActivity.class);
					startActivity(intent);
				} else {
					intent = new Intent();
					intent.setClass(mContext, OtherUserInfoActivity.class);
					intent.putExtra("fuid", mData.get(position).uid);
					intent.putExtra("user", mData.get(position).user);
					startActivity(intent);
				}
				break;
			case R.id.more_layout:
				if (TextUtils.isEmpty(Common.getUid(mContext))) {
					jumpLogin();
				} else {
					showMoreDialog(position);
				}
				break;
			// For forwarded posts, other holds the original item as JSON, and the outer post's
			// type selects the detail screen that opens.
			case R.id.forward_layout:// 转发，进入详情
				CommunityMoving moving = JSONObject.parseObject(
						mData.get(position).other.toString(),
						CommunityMoving.class);
				int type = mData.get(position).type;
				jupmToZhuanfaActivity(type, position, moving);
				break;
			case R.id.comment_layout:
				Intent intent_1 = new Intent();
				intent_1.setClass(mContext, MovingDetailActivity.class);
				intent_1.putExtra("isComment", true);
				intent_1.putExtra("communityId", mData.get(position).id);
				startActivity(intent_1);
				break;
			case R.id.support_layout:// 支持
				dynamicsVote(position, 1);
				break;
			case R.id.oppose_layout:// 反对
				dynamicsVote(position, 2);
				break;
			case R.id.praise_layout:// 赞
				praiseMoving(position);
				break;
			// The red-packet area opens the grab dialog built in createDialog.
			case R.id.red_layout:
				createDialog(mContext, position);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds the bottom sheet of actions for post pos. The collect button's label and the shared
	 * field action come from iscollection, where 0 means collect and 1 means cancel. The
	 * add-friends button shows only for posts of type 0 and opens the detail page in forward mode,
	 * while the hide and report buttons are hidden on the user's own posts. Every button dismisses
	 * the sheet before acting.
	 */
	private void showMoreDialog(final int pos) {
		final Dialog dlg = new Dialog(mContext, R.style.MMThem_DataSheet);
		LinearLayout layout = (LinearLayout) ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.home_more_dialog, null);
		// A very large minimum width stretches the sheet across the whole window.
		layout.setMinimumWidth(10000);
		final String uid = Common.getUid(mContext);
		Button cancelButton = (Button) layout.findViewById(R.id.cancelbtn);
		cancelButton.setText(mContext.getResources().getString(R.string.cancel));
		Button capture = (Button) layout.findViewById(R.id.capture);
		if (mData.get(pos).iscollection == 0) {
			capture.setText("收藏");
			// Written to the shared field, not a local, so the collect button reads the choice
			// made when this sheet opened.
			action = 0;
		} else if (mData.get(pos).iscollection == 1) {
			capture.setText("取消收藏");
			action = 1;
		}
		Button addFriends = (Button) layout.findViewById(R.id.addfrinds);
		if (mData.get(pos).type != 0) {
			addFriends.setVisibility(View.GONE);
		}
		addFriends.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				Intent intent = new Intent();
				intent.setClass(mContext, MovingDetailActivity.class);
				intent.putExtra("isForward", true);
				intent.putExtra("communityId", mData.get(pos).id);
				startActivity(intent);
			}
		});

		capture.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				String uid1 = Common.getUid(mContext);
				if (TextUtils.isEmpty(uid1)) {
					jumpLogin();
				} else {
					String did = mData.get(pos).id;
					collectOrCancleCollect(action, pos, uid1, did);
				}
			}
		});

		Button shareBtn_grop = (Button) layout.findViewById(R.id.creategroup);
		shareBtn_grop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				share(pos);
			}
		});

		Button recommandBtn = (Button) layout.findViewById(R.id.sendfriedsbtn);
		recommandBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				// Remembered for the code 65 result, where the chosen friend is sent this post.
				recomandIndex = pos;
				Intent intent = new Intent();
				intent.putExtra("isGiveOutGMoney", false);
				intent.setClass(mContext, TargetActivitiy.class);
				startActivityForResult(intent, 65);
			}
		});

		Button findGroupBtn = (Button) layout.findViewById(R.id.findgroup);
		if (uid.equals(mData.get(pos).uid)) {
			findGroupBtn.setVisibility(View.GONE);
		}
		findGroupBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 屏蔽此用户动态
				dlg.dismiss();
				shieldFriendsDynamic(pos);
			}
		});

		LinearLayout reportBtn = (LinearLayout) layout
				.findViewById(R.id.report);
		if (uid.equals(mData.get(pos).uid)) {
			reportBtn.setVisibility(View.GONE);
		}
		reportBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String did = mData.get(pos).id;
				dlg.dismiss();
				Intent intent = new Intent();
				intent.putExtra("type", 2);
				intent.putExtra("reportId", String.valueOf(did));
				intent.setClass(mContext, UserReportActivity.class);
				mContext.startActivity(intent);
			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		// Anchors the sheet to the bottom of the screen; a tap outside or the back key closes it.
		WindowManager.LayoutParams params = dlg.getWindow()
				.getAttributes();
		params.x = 0;
		params.y = -1000;
		params.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(params);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.setContentView(layout);
		dlg.show();
	}

	/**
	 * Collect (0) or cancel (1), chosen by the last showMoreDialog and read when its collect
	 * button is pressed.
	 */
	int action = 0;

	/**
	 * Asks the server to hide posts by the author of post pos (action 0). On success it reloads
	 * the current feed from the start, so the list reflects the change.
	 */
	protected void shieldFriendsDynamic(int pos) {
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			jumpLogin();
		} else {
			String fuid = mData.get(pos).uid;
			List<ParamsKey> params = new ArrayList<ParamsKey>();
			params.add(new ParamsKey(true, "uid", uid));
			params.add(new ParamsKey(true, "fuid", fuid));
			params.add(new ParamsKey(true, "action", "0"));
			showProgressDialog();
			getData(new CallBack<JSONObject>() {

				@Override
				public void onError(VolleyError arg) {
					hideProgressDialog();
					new XZToast(mContext, arg.errorMsg);
				}

				@Override
				public void onComplete(boolean success, JSONObject json) {
					hideProgressDialog();
					if (!success) {
						return;
					}
					dynamicsList(false, mMovingType, mCommunity.community, false);
					Log.e("屏蔽_string", json.toString());
				}
			}, "https://www.community-app.example/index.php" + GlobalInterface.DYNAMICSSHIELD,
					FeatureFunction.spellParams(params));
		}
	}

	// 收藏或者取消收藏
	private void collectOrCancleCollect(final int action, final int position,
			String uid, final String did) {
		// Collects (action 0) or cancels the collection (action 1) of post did. On success,
		// mData[position] gets the flipped flag, and the first post whose id equals did takes the
		// server's browse, comment and praise counts.
		List<ParamsKey> params = new ArrayList<ParamsKey>();
		params.add(new ParamsKey(true, "uid", uid));
		params.add(new ParamsKey(true, "did", String.valueOf(did)));
		params.add(new ParamsKey(true, "action", String.valueOf(action)));
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError arg) {
				new XZToast(mContext, arg.errorMsg);
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject json) {
				hideProgressDialog();
				if (success) {
					Log.e("json_data", json.getString("data"));
					if (action == 0) {
						new XZToast(mContext, "收藏成功");
						mData.get(position).iscollection = 1;
					} else if (action == 1) {
						mData.get(position).iscollection = 0;
						new XZToast(mContext, "取消成功");
					}

					Browse result = JSONObject.parseObject(
							json.getString("data"), Browse.class);
					if (result != null) {
						for (int i = 0; i < mData.size(); i++) {
							if (mData.get(i).id.equals(did)) {
								mData.get(i).browseCount = result.browseCount;
								mData.get(i).commentCount = result.commentCount;
								mData.get(i).praiseCount = result.praiseCount;
								if (mAdapter != null) {
									mAdapter.notifyDataSetChanged();
								}
								break;
							}
						}
					}

				}
			}
		}, "https://www.community-app.example/index.php" + GlobalInterface.DYNAMICSCOLLECTION,
				FeatureFunction.spellParams(params));
	}

	/**
	 * Opens the detail screen for the item a forwarded post points to: 1 a post, 2 an activity, 3
	 * second-hand goods, 5 the supply detail screen and 7 the same-city detail screen; other types
	 * do nothing. Only type 1 uses the moving parsed by the caller; the other cases parse
	 * mData[position].other again into their own entity.
	 */
	protected void jupmToZhuanfaActivity(int type, final int position,
			CommunityMoving moving) {
		switch (type) {
		case 1:// 动态
			Intent intent = new Intent();
			intent.setClass(mContext, MovingDetailActivity.class);
			intent.putExtra("communityId", moving.id);
			mContext.startActivity(intent);
			break;
		case 2:// 活动
			Intent intent_ = new Intent();
			intent_.setClass(mContext, ActivityFirstDetailActivity.class);
			ActivityEntity activityEntity = JSONObject.parseObject(
					mData.get(position).other.toString(), ActivityEntity.class);
			intent_.putExtra("activityId", activityEntity.id);
			startActivity(intent_);
			break;
		case 3:// 二手商品
			GoodsDetailEntity goods = JSONObject.parseObject(
					mData.get(position).other.toString(),
					GoodsDetailEntity.class);
			String goodsId = String.valueOf(goods.id);
			Intent intent_02 = new Intent();
			intent_02.putExtra("goodsId", goodsId);
			intent_02.setClass(mContext, GoodsDetailActivity.class);
			startActivity(intent_02);
			break;
		case 5:
			Intent intent_1 = new Intent();
			intent_1.setClass(mContext, SupplyDetailActivity.class);
			SupplyEntity community = JSONObject.parseObject(mData.get(position)
					.other.toString(), SupplyEntity.class);
			intent_1.putExtra("supplyId", community.id);
			intent_1.putExtra("type", community.type);
			startActivity(intent_1);
			break;
		case 7:
			NearlyShopConpusEntity goods_ = JSONObject.parseObject(
					mData.get(position).other.toString(),
					NearlyShopConpusEntity.class);
			Intent intent_03 = new Intent();
			intent_03.putExtra("shopConpus", goods_);
			intent_03.putExtra("isGetConpusById", true);
			intent_03.setClass(mContext, SameCityConpusDetailsActivity.class);
			startActivity(intent_03);
			break;
		default:
			break;
		}

	}

	/**
	 * Shares the title, link, text and download link taken from string resources.
	 */
	protected void share(final int pos) {
		shareContent(
				mContext.getResources().getString(R.string.share_title),
				mContext.getResources().getString(R.string.share_url),
				mContext.getResources().getString(R.string.share_content),
				mContext.getResources()
						.getString(R.string.share_download_url), 0, "", "", "");

	}

	/**
	 * Shows the feed menu and switches to the chosen entry. Indexes are checked from the end: the
	 * last is nearby (mode 3), the second to last same-city hot (mode 2) and the third to last
	 * friends (mode 1). Any lower index inside mMyFocusCommunityList selects that community in
	 * mode 0. Each branch stores the mode, reloads from the start behind a dialog and scrolls to
	 * the top.
	 */
	private void showChangeTag(final String[] menuArray) {

		MMAlert.showAlert(mContext, null, menuArray, null,
				new MMAlert.OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						// The group list is cleared on every choice, so the group tab reloads it
						// for the new selection.
						if (mGroupList != null && mGroupList.size() > 0) {
							mGroupList.clear();
						}
						if (whichButton == (menuArray.length - 1)) {// 附近动态
							mCommunity = Common.getCommunity(mContext);
							mMovingType = 3;
							mCityId = mCommunity.city.id;
							// The nearby feed reads no community, so null is passed.
							dynamicsList(false, mMovingType, null, true);
							titileTextView.setText("附近动态");
							mMenuScrollView.setVisibility(View.GONE);
							Common.saveCurrentMovingType(mContext, mMovingType);
							mListView.setSelection(0);
						} else if (whichButton == (menuArray.length - 2)) {// 同城热门
							mCommunity = Common.getCommunity(mContext);
							mMovingType = 2;
							mCityId = mCommunity.city.id;
							dynamicsList(false, mMovingType,
									mCommunity.community, true);
							titileTextView.setText("同城热门");
							mMenuScrollView.setVisibility(View.GONE);
							Common.saveCurrentMovingType(mContext, mMovingType);
							mListView.setSelection(0);
						} else if (whichButton == (menuArray.length - 3)) {// 好友动态
							mCommunity = Common.getCommunity(mContext);
							mMovingType = 1;
							mCityId = mCommunity.city.id;
							dynamicsList(false, mMovingType,
									mCommunity.community, true);
							titileTextView.setText("好友动态");
							mMenuScrollView.setVisibility(View.GONE);
							Common.saveCurrentMovingType(mContext, mMovingType);
							mListView.setSelection(0);
						} else if (whichButton <= (mMyFocusCommunityList.size() - 1)) {
							setMenuView(mMyFocusCommunityList.get(whichButton).type);
							mMenuScrollView.setVisibility(View.GONE);
							CommunityEntity currentCommunity = Common
									.getCommunity(mContext);
							CommunityEntity community = new CommunityEntity();
							community.city = currentCommunity.city;
							community.community = mMyFocusCommunityList
									.get(whichButton);
							Common.saveCurrentCommunity(mContext, community);
							titileTextView
									.setText(mMyFocusCommunityList
											.get(whichButton).name);
							mMovingType = 0;
							mCommunity = community;
							Common.saveCurrentMovingType(mContext, mMovingType);
							getGroupList(false, mCommunity.community.id, false,
									false);
							dynamicsList(false, mMovingType,
									mMyFocusCommunityList.get(whichButton),
									true);
							mListView.setSelection(0);
							Intent intent = new Intent(CHANGE_CITY_ACTION);
							intent.putExtra("community", community);
							mContext.sendBroadcast(intent);
						}
					}
				});
	}

	/**
	 * Toggles the like on post pos: ispraise 1 sends action 1 (remove), and any other value sends
	 * action 0 (add). On success, the first post with the same id takes the server's counts, and
	 * its ispraise is set to match the action sent.
	 */
	private void praiseMoving(int pos) {
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			jumpLogin();
		} else {
			final String did = mData.get(pos).id;
			int ispraise = mData.get(pos).ispraise;
			int action = 0;
			if (ispraise == 1) {// 已赞
				action = 1;
			} else if (mData.get(pos).ispraise == 0) {// 未赞
				action = 0;
			}
			List<ParamsKey> params = new ArrayList<ParamsKey>();
			params.add(new ParamsKey(true, "uid", uid));
			params.add(new ParamsKey(true, "did", String.valueOf(did)));
			params.add(new ParamsKey(true, "action", String.valueOf(action)));
			showProgressDialog();
			// A final copy is needed because the local action is reassigned above, and the
			// callback can only capture a final value.
			final int actionState = action;
			getData(new CallBack<JSONObject>() {

				@Override
				public void onError(VolleyError arg) {
					hideProgressDialog();
					new XZToast(mContext, arg.errorMsg);
				}

				@Override
				public void onComplete(boolean success, JSONObject json) {
					hideProgressDialog();
					if (success) {
						Browse result = JSONObject.parseObject(
								json.getString("data"), Browse.class);
						if (result != null) {
							for (int i = 0; i < mData.size(); i++) {
								if (mData.get(i).id.equals(did)) {
									mData.get(i).browseCount = result.browseCount;
									mData.get(i).commentCount = result.commentCount;
									mData.get(i).praiseCount = result.praiseCount;
									if (actionState == 0) {
										mData.get(i).ispraise = 1;
									} else if (actionState == 1) {
										mData.get(i).ispraise = 0;
									}
									if (mAdapter != null) {
										mAdapter.notifyDataSetChanged();
									}
									break;
								}
							}
						}
					}
				}
			}, "https://www.community-app.example/index.php" + GlobalInterface.DYNAMICSPRAISE,
					FeatureFunction.spellParams(params));
		}
	}

	/**
	 * Votes on post position for team type, which the row listener passes as 1 for support or 2
	 * for oppose. On success the matching post is marked as voted and takes the server's support
	 * and oppose totals.
	 */
	private void dynamicsVote(final int position, final int type) {
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			jumpLogin();
		} else {
			final String did = mData.get(position).id;
			showProgressDialog();
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", uid);
			params.put("did", String.valueOf(did));
			params.put("team", String.valueOf(type));
			getData(new CallBack<JSONObject>() {

				@Override
				public void onError(VolleyError arg) {
					hideProgressDialog();
					new XZToast(mContext, arg.errorMsg);
				}

				@Override
				public void onComplete(boolean success, JSONObject json) {
					hideProgressDialog();
					if (success) {
						Log.e("vote", json.toString());
						// The totals come back as an object under data; getIntValue gives 0 for a
						// missing key.
						JSONObject result = json.getJSONObject("data");
						int oppose = result.getIntValue("oppose");
						int support = result.getIntValue("support");
						for (int i = 0; i < mData.size(); i++) {
							if (mData.get(i).id.equals(did)) {
								mData.get(i).ishavevote = 1;
								mData.get(i).vote.oppose = oppose;
								mData.get(i).vote.support = support;
								if (mAdapter != null) {
									mAdapter.notifyDataSetChanged();
								}
								break;
							}
						}
					}
				}
			}, "https://www.community-app.example/index.php" + GlobalInterface.DYNAMICSVOTE, params);
		}
	}

	/**
	 * Title-bar and overlay clicks. The right button shows the feed menu once followList has built
	 * it; before that, a tap only starts followList, and the menu appears on a later tap.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.logo_icon:
			if (TextUtils.isEmpty(Common.getUid(mContext))) {
				intent = new Intent();
				intent.setClass(mContext, LoginActivity.class);
				mContext.startActivity(intent);
			} else {
				intent = new Intent();
				intent.setClass(mContext, ProfileActivity.class);
				mContext.startActivity(intent);
			}
			break;
		case R.id.right_btn:
			if (TextUtils.isEmpty(Common.getUid(mContext))) {
				jumpLogin();
			} else {
				if (mRightMenuArray != null && mRightMenuArray.length > 0) {
					showChangeTag(mRightMenuArray);
				} else {
					followList(true, false);
				}
			}
			break;
		case R.id.center_layout:
			Intent intent_02 = new Intent();
			intent_02.setClass(mContext, FocusSheQuActivity.class);
			startActivity(intent_02);
			break;
		case R.id.commentNum_btn:
			Intent intent_01 = new Intent();
			intent_01.setClass(mContext, HomeCommentActivity.class);
			startActivity(intent_01);
			break;
		case R.id.img_overlay:
			mListView.setSelection(0);
			break;
		default:
			break;
		}
	}

	/**
	 * Empty text is ignored, so the button keeps its previous count.
	 */
	private void refreshCommentNum(String comment_num) {
		if (!TextUtils.isEmpty(comment_num))
			commentBtn.setText(comment_num);
	}

	/**
	 * Looks up the title-bar views through getView(), so it needs the fragment's root view, which
	 * is present by the time setupViews runs. A zero id skips the logo or the right icon.
	 */
	private void setTitleContent(int logoId, int rightId, String title) {
		mTitleLayout = (RelativeLayout) getView().findViewById(
				R.id.title_layout);
		mLogoBtn = (ImageView) getView().findViewById(R.id.logo_icon);
		ImageView left_btn = (ImageView) getView()
				.findViewById(R.id.left_icon);
		left_btn.setVisibility(View.GONE);

		mRightBtn = (ImageView) getView().findViewById(R.id.right_btn);
		titileTextView = (TextView) getView().findViewById(R.id.title);

		mArrowIcon = (ImageView) getView().findViewById(R.id.arrow);
		mArrowIcon.setVisibility(View.VISIBLE);
		mCenterLayout = (LinearLayout) getView().findViewById(
				R.id.center_layout);

		if (logoId != 0) {
			refreshUsserHead(logoId);
		}
		if (rightId != 0) {
			mRightBtn.setImageResource(rightId);
			mRightBtn.setVisibility(View.VISIBLE);
		}
		if (title != "") {
			titileTextView.setText(title);
		}
		mLogoBtn.setVisibility(View.VISIBLE);

	}

	/**
	 * Shows the logged-in user's head image in the logo button, or headIcon when there is no user
	 * or no head URL.
	 */
	private void refreshUsserHead(int headIcon) {
		User user = Common.getLoginResult(mContext);
		if (user != null && (!TextUtils.isEmpty(user.head))) {
			mImageLoader.loadImage(mContext,
					mLogoBtn, user.head);
		} else {

			mLogoBtn.setImageResource(headIcon);
		}
		mLogoBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Pull-to-refresh: state 1 reloads the first page and the ads, and state 2 appends the next
	 * page. Without a current community there is nothing to load, so the refresh ends at once and
	 * the indicator stops.
	 */
	@Override
	protected void onRefreshStateChanged(int refreshState, PullToRefreshBase refreshView) {
		if (mCommunity == null) {
			refreshView.onRefreshComplete();
			return;
		}
		if (refreshState == 1) {
			dynamicsList(false, mMovingType, mCommunity.community, false);
			mAdsLayout.getAdsList(1, 0, 0);
		} else if (refreshState == 2) {
			dynamicsList(true, mMovingType, mCommunity.community, false);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (TextUtils.isEmpty(Common.getUid(mContext))) {
			jumpLogin();
		} else {
			// Two list rows come before the first post, so position 2 maps to mData index 0; taps
			// on the leading rows or past the data are ignored.
			int pos = position - 2;
			if (pos < 0 || pos >= mData.size()) {
				return;
			}
			Intent intent = new Intent();
			intent.setClass(mContext, MovingDetailActivity.class);
			intent.putExtra("communityId", mData.get(pos).id);
			startActivity(intent);
		}
	}

	/**
	 * Reacts to the registered broadcasts by reloading or patching state. The plain reload
	 * branches read mCommunity.community, so they need a community to be set first.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ACTION_REFRESH_MOVING_LIST)) {
				dynamicsList(false, mMovingType, mCommunity.community, false);
			} else if (action.equals(ACTION_REFRESH_COMMUNITY)) {
				// Re-reads the saved location. The locationCommunity call with true refreshes the
				// stored located community without switching the feed.
				MapInfo currentLoc = Common.getCurrentLocation(mContext);
				if (currentLoc != null) {
					mLat = currentLoc.getLat();
					mLng = currentLoc.getLon();
				}
				if ((!TextUtils.isEmpty(mLat)) && (!TextUtils.isEmpty(mLng)))
				if(mCommunity != null){
					locationCommunity("" + mLat, "" + mLng, true);
					dynamicsList(false, mMovingType, mCommunity.community, false);
				}
			} else if (action.equals(ACTION_REFRESH_BROWSE_COUNT)) {
				// The sender puts the changed post and its new counts in the extras; only the
				// first post with that id is updated.
				CommunityMoving mm = (CommunityMoving) intent
						.getSerializableExtra("moving");
				Browse browse = (Browse) intent.getSerializableExtra("browse");
				for (int i = 0; i < mData.size(); i++) {
					if (mData.get(i).id.equals(mm.id)) {
						mData.get(i).browseCount = browse.browseCount;
						mData.get(i).commentCount = browse.commentCount;
						mData.get(i).praiseCount = browse.praiseCount;
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
						break;
					}
				}
			} else if (action.equals(ACTION_REFRESH_FOCUS_COMMUNITY_LIST)) {
				Log.e("刷新我关注的社区列表", "true");
				refreshUsserHead(R.drawable.login_icon);
				followList(false, false);
				// The feed reloads only when a community is loaded and the mode is not -1.
				if (mMovingType != -1 && mCommunity != null
						&& mCommunity.community != null) {
					dynamicsList(false, mMovingType, mCommunity.community,
							false);
				}
			} else if (action.equals(ACTION_CHECK_NEW_FRIENDS)) {
				// Stores the expected contact count and starts a contact read. SystemContactGlobal
				// reports back through mHandler, where message 111221 compares the counts.
				mContactCount = intent.getIntExtra("count", 0);
				mContact = new SystemContactGlobal(mContext, mHandler);
			} else if (action.equals("com.xizuelife.intent.action.ACTION_UPDATE_LOGIN_HEAD")) {
				User user = Common.getLoginResult(mContext);
				if (user != null) {
					if (!TextUtils.isEmpty(user.head)) {
						mImageLoader.loadImage(mContext,
								mLogoBtn, user.head);
					} else {
						mLogoBtn.setImageResource(R.drawable.login_icon);
					}
				} else {
					mLogoBtn.setImageResource(R.drawable.login_icon);
				}
			} else if (action.equals(ACTION_REFRESH_COMMENT_NOTIFY)) {
				// Changes only the shown count and the field; the count stored in preferences
				// stays as it was.
				int num = intent.getIntExtra("notifyNum", 0);
				commentBtn.setText(String.valueOf(num));
				commentnotifuCount = num;
				if (num == 0) {
					commentBtn.setVisibility(View.GONE);
				} else {
					commentBtn.setVisibility(View.VISIBLE);
				}

			} else if (action.equals(REFRESH_COMMUNITY_COLLECTION)) {
				dynamicsList(false, mMovingType, mCommunity.community, false);
			} else if (action.equals(REFRESH_COMMUNITY_AGREE_JOIN_GROUP)) {
				// The refresh flag is true so the progress dialog is hidden when the list returns.
				getGroupList(false, mCommunity.community.id, false, true);
			} else if (action.equals(REFRESH_USER_HEAD_ICON)) {
				refreshUsserHead(R.drawable.login_icon);
			} else if (action.equals(CHANGE_CITY_ACTION)) {
				// The same switch as the code 84 result: adopt the community in mode 0, reload
				// groups and posts, rebuild the tabs and save it as current.
				CommunityEntity community = (CommunityEntity) intent
						.getSerializableExtra("community");
				if (community != null) {
					mMenuScrollView.setVisibility(View.GONE);
					titileTextView.setText(community.community.name);
					mMovingType = 0;
					mCommunity = community;
					mListView.setSelection(0);
					getGroupList(false, mCommunity.community.id, false, false);
					dynamicsList(false, mMovingType, mCommunity.community, false);
					setMenuView(mCommunity.community.type);
					CommunityEntity current = new CommunityEntity();
					current.city = mCommunity.city;
					current.community = mCommunity.community;
					Common.saveCurrentCommunity(mContext, current);
				}
			}
		}
	};
	/**
	 * Set by registerNetWorkMonitor and checked in onDestroy, so unregisterReceiver is only called
	 * after a registration.
	 */
	private boolean mIsRegisterReceiver = false;

	/**
	 * Receives messages from SystemContactGlobal. Message 111221 triggers checkNewFriends when the
	 * contact count read differs from the one sent with ACTION_CHECK_NEW_FRIENDS and a user is
	 * logged in.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 39:// 获取通讯录
				Log.e("ChatsTAb_mHandler", "get system contact dataing...");
				break;
			case 111221:
				if (mContact.getContactCount() != mContactCount) {
					if (Common.getLoginResult(mContext) != null
							&& !TextUtils.isEmpty(Common.getUid(mContext))) {
						checkNewFriends();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Groups of the current community, filled by getGroupList, read by the group tab and
	 * checkUserCommunityGroupJoinStatus, and cleared by showChangeTag.
	 */
	private List<Group> mGroupList = new ArrayList<Group>();

	/**
	 * Shows the red-packet dialog for post pos. redPaperType 1 is labelled as cash, and any other
	 * value as goods, which also reveals the goods section. A finished packet shows the grab
	 * button as taken with no listener. Otherwise grabbing shows a progress dialog for one second,
	 * then hides the button and reveals the prize and the grabber list.
	 */
	protected void createDialog(Context context, int pos) {
		final CommunityMoving moving = mData.get(pos);
		mPhoneDialog = new Dialog(context, R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View serviceView = inflater.inflate(R.layout.red_paper_dialog,
				null);
		mPhoneDialog.setContentView(serviceView);
		mPhoneDialog.show();
		// The centre panel's height is the screen height minus 200 dp; e.g. 1920 px at density 3
		// gives 1920 − 600 = 1320 px, at full width.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1,
				ScreenUtils.getScreenHeight(mContext)
						- FeatureFunction.dip2px(mContext, 200));
		LinearLayout redPaperCenter = (LinearLayout) serviceView
				.findViewById(R.id.red_paper_center);
		redPaperCenter.setLayoutParams(params);
		mMoreBtn = (LinearLayout) serviceView.findViewById(R.id.more_btn_layout);
		final TextView grabBtn = (TextView) serviceView.findViewById(R.id.grab_btn);
		ListView listView = (ListView) serviceView.findViewById(R.id.grab_list);
		TextView redPaperType = (TextView) serviceView.findViewById(R.id.red_paper_type);
		if (moving.redPaperType == 1) {
			redPaperType.setText("现金");
		} else {
			redPaperType.setText("商品");
			serviceView.findViewById(R.id.goods_red_paper_layout).setVisibility(
					View.VISIBLE);
		}
		if (moving.isEnd) {
			mMoreBtn.setVisibility(View.GONE);
			grabBtn.setText("已抢完");
		} else {
			grabBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.e("抢", "抢");
					showProgressDialog("抢红包中...");
					// This Handler is created on the main thread during the click, so run() can
					// change the views.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							hideProgressDialog();
							grabBtn.setVisibility(View.GONE);
							if (moving.redPaperType == 1) {
								serviceView.findViewById(R.id.money_red_paper)
										.setVisibility(View.VISIBLE);
							} else if (moving.redPaperType == 2) {
								serviceView.findViewById(R.id.goods_red_paper)
										.setVisibility(View.VISIBLE);
							}
							serviceView.findViewById(R.id.grab_user_layout)
									.setVisibility(View.VISIBLE);
						}
					}, 1000);

				}
			});
			// mPopWindows is created by initRedPaperMoreData at the end of this method, and this
			// listener only reads it when tapped.
			mMoreBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mPopWindows.showGroupPopView(mPopList, 5,
							R.drawable.search_edit_bg, R.color.application_black,
							0);
				}
			});

		}
		listView.setDivider(null);
		listView.setCacheColorHint(0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);// 上部重影
		}

		GrabUserAdapter adapter = new GrabUserAdapter(mContext);
		listView.setAdapter(adapter);
		ImageView closeBtn = (ImageView) serviceView.findViewById(R.id.close_btn);
		closeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPhoneDialog != null) {
					mPhoneDialog.dismiss();
					mPhoneDialog = null;
				}
			}
		});
		
		TextView goodsPriceTV = (TextView) serviceView.findViewById(R.id.goods_price);
		goodsPriceTV.setText("销售价：￥25");
		goodsPriceTV.getPaint().setAntiAlias(true);

		// setFlags replaces all paint flags, so strike-through and anti-aliasing are set together
		// here.
		goodsPriceTV.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		// Must run after mMoreBtn is assigned above, because the pop window is anchored to it.
		initRedPaperMoreData();
	}

	/**
	 * Refills the four pop-up entries and builds the pop window anchored at mMoreBtn.
	 */
	private void initRedPaperMoreData() {
		if (mPopList != null && mPopList.size() > 0) {
			mPopList.clear();
		}
		mPopList.add(new PopItem(1, "转发", null));
		mPopList.add(new PopItem(2, "推荐给朋友", null));
		mPopList.add(new PopItem(3, "分享", null));
		mPopList.add(new PopItem(4, "取消", null));
		mPopWindows = new PopWindows(mContext, mPopList, mMoreBtn,
				new PopWindows.PopWindowsInterface() {

					@Override
					public void onItemClick(int result, View v) {
						switch (result) {
						default:
							break;
						}
					}
				});
	}

	/**
	 * Stops any pending location request so its listener cannot run after the fragment is gone,
	 * then unregisters the receiver if it was registered.
	 */
	@Override
	public void onDestroy() {
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		super.onDestroy();
		if (mIsRegisterReceiver) {
			mContext.unregisterReceiver(mReceiver);
		}
	}

	/**
	 * Code 84 means a community was chosen, and the fragment switches to it in mode 0. Code 65
	 * means a friend was chosen, and the remembered post is sent. Code 82 means a city was chosen
	 * after a failed location lookup; it is stored on mCommunity, and the community picker opens
	 * with 84, so the two screens chain.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 84 && resultCode == Activity.RESULT_OK) {
			// Without data there is no community to switch to.
			if (data == null) {
				return;
			}
			CommunityEntity community = (CommunityEntity) data
					.getSerializableExtra("community");
			if (community != null) {
				mMenuScrollView.setVisibility(View.GONE);
				titileTextView.setText(community.community.name);
				mMovingType = 0;
				mCommunity = community;
				mListView.setSelection(0);
				getGroupList(false, mCommunity.community.id, false, false);
				dynamicsList(false, mMovingType, mCommunity.community, false);
				setMenuView(mCommunity.community.type);
				CommunityEntity current = new CommunityEntity();
				current.city = mCommunity.city;
				current.community = mCommunity.community;
				Common.saveCurrentCommunity(mContext, current);
			}
		} else if (requestCode == 65 && resultCode == Activity.RESULT_OK) {
			if (data == null) {
				return;
			}
			User user = (User) data.getSerializableExtra("user");
			if (user != null) {
				sendMovingToFriends(user);
			}
		} else if (requestCode == 82 && resultCode == Activity.RESULT_OK) {
			CityEntity city = (CityEntity) data.getSerializableExtra("city");
			// mCommunity is non-null here because getLocationData set a blank entity before
			// starting the city picker.
			mCommunity.city = city;
			Intent intent = new Intent();
			intent.setClass(mContext, FocusSheQuActivity.class);
			startActivityForResult(intent, 84);
		}
	}

	/**
	 * Sends post recomandIndex to user as a chat message by broadcast, building a new session if
	 * none is stored. It needs a logged-in user, since the sender fields come from
	 * Common.getLoginResult. The logo is the first picture's small URL, or an empty string when
	 * the post has no pictures, and a random UUID gives each send its own message tag.
	 */
	private void sendMovingToFriends(User user) {
		TCSession session = TCChatManager.getInstance().getSessionByID(
				user.uid, 100);
		if (session == null) {
			session = new TCSession();
			session.setChatType(100);
			session.setSessionName(user.name);
			session.setSessionHead(user.head);
			session.setFromId(user.uid);
		}
		TCMessage mesage = new TCMessage();
		mesage.setMessageTag(UUID.randomUUID().toString());
		mesage.setToId(session.getFromId());
		mesage.setToName(session.getSessionName());
		mesage.setToHead(session.getSessionHead());
		mesage.setFromId(Common.getLoginResult(mContext).uid);
		mesage.setFromName(Common.getLoginResult(mContext).name);
		mesage.setFromHead(Common.getLoginResult(mContext).head);
		mesage.setChatType(session.getChatType());
		mesage.setMessageType(14);
		mesage.setSendTime(System.currentTimeMillis());
		CommunityMoving moving = mData.get(recomandIndex);
		if (moving.picList != null && moving.picList.size() > 0) {
			picUrl = moving.picList.get(0).smallUrl;
		} else {
			picUrl = "";
		}
		SendGoodsToFriendsEntity entity = new SendGoodsToFriendsEntity();
		entity.id = String.valueOf(moving.id);
		entity.name = moving.content;
		entity.logo = picUrl;
		mesage.setMessageExtendStr(SendGoodsToFriendsEntity.getInfo(entity));
		Intent i = new Intent("com.research.intent.action.ACTION_SEND_RECOMAND");
		i.putExtra("recomandMsg", mesage);
		i.putExtra("session", session);
		mContext.sendBroadcast(i);
		new XZToast(mContext, "发送成功");
	}

	@SuppressWarnings("unused")
	private void sendGoodsToFriends(User user) {
		String uid = Common.getUid(mContext);
		checkIsLogin(uid);
		SendGoodsToFriendsEntity entity = new SendGoodsToFriendsEntity();
		entity.id = String.valueOf(mData.get(recomandIndex).id);
		entity.name = mData.get(recomandIndex).content;
		entity.logo = mData.get(recomandIndex).picList.get(0).smallUrl;
		String data = getJsonRequestParameter(entity);
		Map<String, String> params = new HashMap<String, String>();
		params.put("uids", user.uid);
		params.put("uid", uid);
		params.put("content", data);
		params.put("action", "14");
		showProgressDialog();
		HttpRequest.getInstance(mContext).requestJSON(
				new CallBack<JSONObject>() {

					@Override
					public void onError(VolleyError arg) {
						hideProgressDialog();
					}

					@Override
					public void onComplete(boolean success, JSONObject arg1) {
						hideProgressDialog();
						if (!success) {
							return;
						}
						new XZToast(mContext, "发送成功");
					}
				}, "https://www.community-app.example/index.php" + GlobalInterface.SEND_TO_FRIENDS,
				params);
	}

	/**
	 * Turns entity into a JSON string; returns null if serialisation throws.
	 */
	private String getJsonRequestParameter(SendGoodsToFriendsEntity entity) {
		String jsonData = null;
		try {
			jsonData = JSONObject.toJSON(entity).toString();
			Log.i("JsonData：", jsonData);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return jsonData;
	}

	private void checkIsLogin(String uid) {
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}

	}

	/**
	 * Opens the login screen; every action that needs a uid uses it when none is stored.
	 */
	public void jumpLogin() {
		Intent intent = new Intent();
		intent.setClass(mContext, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * Sends the installed version name and a fixed client type. An upgrade dialog appears only
	 * when the answer's hasNewVersion is 1; errors and failures show nothing.
	 */
	private void checkUpgrade() {
		String appVersionName = FeatureFunction
				.getAppVersionName(LoveLifeApp.getInstance());
		Map<String, String> params = new HashMap<String, String>();
		params.put("version", appVersionName);
		params.put("type", "xizuelife_android");
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError arg) {

			}

			@Override
			public void onComplete(boolean success, JSONObject json) {
				if (!success) {
					return;
				}

				Version result = JSONObject.parseObject(
						json.getString("data"), Version.class);
				if (result != null && result.hasNewVersion == 1) {
					showUpgradeDialog(result);
				}

			}
		}, "https://www.community-app.example/index.php" + GlobalInterface.VERSION_UPDATE, params);
	}

	/**
	 * A prompt that cannot be cancelled. The upgrade button dismisses it and starts the download.
	 * The later button dismisses it and, when updateType is 2, broadcasts a system exit, so that
	 * kind of update cannot be skipped.
	 */
	private void showUpgradeDialog(final Version version) {
		View view = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.update_dialog, null);

		((TextView) view.findViewById(R.id.title)).setText(mContext
				.getString(R.string.check_new_version));
		((TextView) view.findViewById(R.id.updatelog))
				.setText(version.description);
		Button okBtn = ((Button) view.findViewById(R.id.okbtn));
		okBtn.setText(mContext.getString(R.string.upgrade));
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mUpgradeNotifyDialog != null) {
					mUpgradeNotifyDialog.dismiss();
					mUpgradeNotifyDialog = null;
				}
				downLoadApk(version);
			}
		});

		Button cancelBtn = ((Button) view.findViewById(R.id.cancelbtn));
		cancelBtn.setText(mContext.getString(R.string.later));
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mUpgradeNotifyDialog != null) {
					mUpgradeNotifyDialog.dismiss();
					mUpgradeNotifyDialog = null;
					if (version.updateType == 2) {
						mContext.sendBroadcast(new Intent(
								"com.xizuelife.action.SYSTEM_EXIT"));
					}
				}
			}
		});
		// setContentView comes after show() so the custom layout replaces the one the AlertDialog
		// installs when it is shown.
		mUpgradeNotifyDialog = new AlertDialog.Builder(mContext).create();
		mUpgradeNotifyDialog.show();
		mUpgradeNotifyDialog.setCancelable(false);
		mUpgradeNotifyDialog.setContentView(view);
		// The width is the screen width minus 20 dp, with 10 dp side margins; e.g. 1080 px at
		// density 3 gives 1020 px wide with 30 px on each side.
		FrameLayout.LayoutParams mFrameLayoutParams = new FrameLayout.LayoutParams(
				ScreenUtils.getScreenWidth(mContext)
						- FeatureFunction.dip2px(mContext, 20),
				FrameLayout.LayoutParams.WRAP_CONTENT);
		mFrameLayoutParams.setMargins(FeatureFunction.dip2px(mContext, 10), 0,
				FeatureFunction.dip2px(mContext, 10), 0);
		view.setLayoutParams(mFrameLayoutParams);
	}

	/**
	 * Downloads the package on a background thread while a horizontal progress dialog, passed into
	 * FeatureFunction.getFileFromServer, shows progress. After a 3 s pause the file goes to the
	 * installer. Any exception closes the dialog and sends message 84 to handler, so the failure
	 * toast is shown on the main thread.
	 */
	protected void downLoadApk(final Version version) {
		final ProgressDialog pd;
		pd = new ProgressDialog(mContext);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.setCancelable(false);
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					File file = FeatureFunction.getFileFromServer(version.url,
							pd);
					sleep(3000);
					installApk(file);
					pd.dismiss();
				} catch (Exception e) {
					pd.dismiss();
					Message msg = new Message();
					msg.what = 84;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Asks the system to open the file with the package-archive MIME type, which starts the
	 * installer.
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Created with the fragment on the main thread, so its toast runs there even when message 84
	 * comes from the download thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 84) {
				new XZToast(mContext, "下载新版本失败");
			}
		}
	};

	@SuppressWarnings("unused")
	private void showDownloadApkDilog(final Version version) {
		try {
			if (version != null) {
				Uri uri = Uri.parse(version.url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		} catch (Exception e) {

		}

	}
}
