/*
 * Shows the activity feed of one user, either the signed-in user or another user passed in by the
 * launching intent, as a list under a header with that user's name, signature and picture. Setup
 * first finds a location, from the saved one or a fresh fix, then loads the feed with it;
 * pull-down reloads and pull-up appends. Every row action (like, vote, bookmark, block, report,
 * forward, share, send to a friend) works on the shared mMovingList by position. Each one patches
 * the matching entry from the server reply and calls notifyDataSetChanged. A broadcast receiver
 * registered in onCreate and removed in onDestroy lets other screens force a reload.
 */
package com.ixdelix;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixdelix.activity.GoodsDetailActivity;
import com.ixdelix.activity.SameCityConpusDetailsActivity;
import com.ixdelix.activity.UserReportActivity;
import com.ixdelix.adapter.MyMovingAdapter;
import com.ixdelix.entity.ActivityEntity;
import com.ixdelix.entity.Browse;
import com.ixdelix.entity.CommunityMoving;
import com.ixdelix.entity.GoodsDetailEntity;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.NearlyShopConpusEntity;
import com.ixdelix.entity.ParamsKey;
import com.ixdelix.entity.SendGoodsToFriendsEntity;
import com.ixdelix.entity.SupplyEntity;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.listener.ListViewItemListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.XZImageLoader;
import com.cynora.framework.api.CallBack;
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

/** 个人动态 **/
public class MyMovingActivity extends PhotoListActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Hidden until the list scrolls past its first two positions; tapping it jumps back to the
	 * top.
	 */
	private ImageView goTopImageView;// 返回顶部箭头

	/**
	 * Together with IMAGE_HEIGT this gives the aspect ratio used to size the header background to
	 * the screen width.
	 */
	private static final int IMAGE_WIDTH = 640;
	private static final int IMAGE_HEIGT = 439;

	/**
	 * Broadcast action that makes this screen reload its feed from the first page.
	 */
	public static final String ACTION_REFRESH_MY_MOVING_LIST = "com.lovelife.intent.action.refresh.my.moving.list";


	private ImageView mHeaderIcon;/// 背景头像
	private TextView mUserNameTextView;//用户名
	private TextView mSignTextView;//签名
	private View signLine;//签名的分隔线

	private RelativeLayout mTopBgLayout;

	private MyMovingAdapter mAdapter;//列表数据

	/**
	 * Uid of the user whose feed is shown, read from the intent; comparing it with the signed-in
	 * uid picks between the own-feed and other-user modes.
	 */
	private String mFuid;
	private User mUser;


	private View mHeaderView;
	private XZImageLoader mImageLoader;

	/**
	 * Non-null only while a location fix is pending; getLocationData uses that to avoid starting a
	 * second request.
	 */
	LocationClient mLocationClient;
	private String mLat = "";
	private String mLng = "";

	/**
	 * Backing list shared with the adapter; it is mutated in place and never replaced, so the
	 * adapter built once in updateListView keeps seeing the current items.
	 */
	private List<CommunityMoving> mMovingList = new ArrayList<CommunityMoving>();

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageLoader = new XZImageLoader(mContext);

		// Registered here and unregistered in onDestroy, so reload broadcasts are handled for the
		// whole life of the activity.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_MY_MOVING_LIST);
		registerReceiver(mRefreshBroadCast, filter);
		setContentView(R.layout.my_moving_view);
	}

	@Override
	public void setupViews() {
		super.setupViews();
        // Both extras are read before anything else because the title, the header and the request
        // parameters all depend on them.
        mFuid = getIntent().getStringExtra("fuid");
		mUser = (User) getIntent().getSerializableExtra("user");

		// The own-feed title is fixed; for another user the title is built from mUser.name, so
		// that extra is needed in this branch.
		if(mFuid.equals(Common.getUid(mContext))){
			setTitleContent(R.drawable.back_btn, 0, "我的动态");
		}else{
			setTitleContent(R.drawable.back_btn, 0, mUser.name+"的动态");
		}
		
		
		mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));

		mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.friends_loop_header, null);

		mUserNameTextView = (TextView) mHeaderView.findViewById(R.id.login_user_name);
		mSignTextView = (TextView) mHeaderView.findViewById(R.id.sign);
		mHeaderIcon = (ImageView) mHeaderView.findViewById(R.id.header_icon);
		signLine = mHeaderView.findViewById(R.id.sign_line);
		mHeaderView.setOnClickListener(null);

		int width = ScreenUtils.getScreenWidth(mContext);

		// Keeps the header background at the 640:439 ratio; for a 1080-pixel-wide screen, 1080 /
		// 640 * 439 = 740.81, truncated to 740.
		int height = (int) (width / (float) IMAGE_WIDTH * IMAGE_HEIGT);

		mTopBgLayout = (RelativeLayout) mHeaderView.findViewById(R.id.top_layout);

		RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) mTopBgLayout.getLayoutParams();
		mLayoutParams.height = height;

		// The header is added before updateListView sets the adapter, the order ListView requires
		// on older Android versions.
		mListView.addHeaderView(mHeaderView);
		mListView.setDivider(null);
		mListView.setHeaderDividersEnabled(false);
		mListView.setOnItemClickListener(this);

		// Attaches the adapter to the still-empty list so the header is visible before any data
		// arrives.
		updateListView();

		showBasicInfo();


		// 置顶
		goTopImageView = (ImageView) findViewById(R.id.img_overlay);
		goTopImageView.setOnClickListener(this);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// With the header rows at the top, the arrow appears only once the first visible
				// position is above 1.
				if (firstVisibleItem > 1) {
					goTopImageView.setVisibility(View.VISIBLE);
				} else {
					goTopImageView.setVisibility(View.GONE);
				}

			}
		});

		// A saved location is reused directly; otherwise a fix is requested first and the feed is
		// loaded from its callback, so exactly one of the two branches below triggers the initial
		// load.
		MapInfo info = Common.getCurrentLocation(mContext);
		if (info != null) {
			mLat = info.getLat();
			mLng = info.getLon();
		}

		if (info == null) {// 当全局没有获取到位置信息，则去定位、、
			getLocationData();
		} else {
			getMovingList(false, false);
		}
	}
	
	
	
	/**
	 * Fills the header from the user passed in by the intent; with no user, or a user without a
	 * uid, the header keeps its layout defaults.
	 */
	private void showBasicInfo(){
		if(mUser == null || TextUtils.isEmpty(mUser.uid)){
			return;
		}
		
		mUserNameTextView.setText(mUser.name);
		mSignTextView.setText(mUser.sign);
		// The divider under the signature is shown only when there is a signature to separate.
		if(!TextUtils.isEmpty(mUser.sign)){
			signLine.setVisibility(View.VISIBLE);
		}else{
			signLine.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(mUser.head)) {
			mImageLoader.loadImage(mContext, mHeaderIcon, mUser.head);	
		}
		
	}

	/**
	 * Shows a progress dialog, asks for a single location fix, and then saves it as the app-wide
	 * current location and loads the first page of the feed. If the fix arrives null, the previous
	 * mLat and mLng are kept and saved. The client is stopped and cleared inside the callback so
	 * later calls can request again.
	 */
	private void getLocationData() {
		if (mLocationClient == null) {
			baseShowProgressDialog("正在获取数据，请稍等", true);
			mLocationClient = ToolUtil.getLocation(mContext, new BDLocationListener() {

				@Override
				public void onReceiveLocation(BDLocation location) {
					hideProgressDialog();
					if (location != null) {
						mLat = String.valueOf(location.getLatitude());
						mLng = String.valueOf(location.getLongitude());
					}

					if (mLocationClient != null) {
						mLocationClient.stop();
						mLocationClient = null;
					}

					MapInfo info = new MapInfo();
					info.setLat(String.valueOf(mLat));
					info.setLon(String.valueOf(mLng));
					Common.saveCurrentLocation(mContext, info);
					// Passes true for isDissmiss because the location dialog was just hidden and
					// no second dialog is wanted.
					getMovingList(false, true);
				}
			});
		}

	}

	/**
	 * Builds the feed request and hands it to the inherited getListData with isLoadMore, which
	 * decides in the callback whether the page replaces or extends mMovingList. isDissmiss true
	 * suppresses the progress dialog, used for pull actions, broadcasts and the post-location
	 * load.
	 */
	private void getMovingList(final boolean isLoadMore, boolean isDissmiss) {


		// Without a target uid no request is sent; the user only sees a toast.
		if(TextUtils.isEmpty(mFuid)){
			new XZToast(mContext, "用户不存在");
			return;
		}
		
		
		Map<String, String> params = new HashMap<String, String>();

		// The viewer's uid is sent only when someone is signed in, so anonymous viewers still get
		// a feed.
		String uid = Common.getUid(mContext);
		if (!TextUtils.isEmpty(uid)) {
			params.put("uid", uid);
		}
		
		
		// Own feed is requested with type 4; another user's feed with type 5 plus that user's uid
		// as fuid.
		if(mFuid.equals(Common.getUid(mContext))){
			params.put("type", "4");
		}else{
			params.put("type", "5");
			params.put("fuid", mFuid);
		}
		
		

		// Coordinates are sent only when both are present, so a half-filled location is never
		// sent.
		if (!TextUtils.isEmpty(mLat) && !TextUtils.isEmpty(mLng)) {
			params.put("lat", String.valueOf(mLat));
			params.put("lng", String.valueOf(mLng));
		}

		if (!isDissmiss) {
			showProgressDialog();
		}

		getListData(isLoadMore, new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean result, JSONObject object) {
				hideProgressDialog();
				if (!result) {
					return;
				}

				List<CommunityMoving> list = JSONArray.parseArray(object.getString("data"), CommunityMoving.class);

				// A first-page load clears the list; on the own feed it then puts a placeholder
				// entry first, built from the current time in seconds, ahead of the server items.
				if (!isLoadMore) {
					mMovingList.clear();
					//如果是自己加一个点位
					if(mFuid.equals(Common.getUid(mContext))){
						mMovingList.add(new CommunityMoving(System.currentTimeMillis()/1000l));
					}
			
				}

				// A null or empty page leaves the list as is, so a load-more past the end adds
				// nothing.
				if (list != null && list.size() != 0) {
					mMovingList.addAll(list);
				}

				updateListView();
			}
		}, "https://www.app-host.example/index.php" + GlobalInterface.DYNAMICSLIST, params);
	}

	/**
	 * Creates the adapter on the first call and only notifies it afterwards; it is given the same
	 * mMovingList instance, mListener and mFuid.
	 */
	private void updateListView() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter = new MyMovingAdapter(mContext, mMovingList, mListener,mFuid);
			mListView.setAdapter(mAdapter);
		}
	}

	/**
	 * Opens the screen for the item a row refers to, chosen by the row's type. Type 1 uses the
	 * parsed moving directly. Types 2, 3, 5 and 7 parse the row's raw other payload again into the
	 * matching entity and pass its id, or for 7 the whole entity. Any other type opens nothing.
	 */
	protected void jupmToZhuanfaActivity(int type, int position, CommunityMoving moving) {
		Intent intent = null;
		switch (type) {
		case 1:
			intent = new Intent();
			intent.setClass(mContext, MovingDetailActivity.class);
			intent.putExtra("moving", moving);
			intent.putExtra("communityId", moving.id);
			mContext.startActivity(intent);
			break;
		case 2:
			intent = new Intent();
			intent.setClass(mContext, ActivityFirstDetailActivity.class);
			String activityJson = mMovingList.get(position).other.toString();
			ActivityEntity activityEntity = JSONObject
					.parseObject(activityJson, ActivityEntity.class);
			intent.putExtra("activityId", activityEntity.id);
			startActivity(intent);
			break;
		case 3:
			String json = mMovingList.get(position).other.toString();
			GoodsDetailEntity goodsEntity = JSONObject.parseObject(json, GoodsDetailEntity.class);
			String goodsId = String.valueOf(goodsEntity.id);
			intent = new Intent();
			intent.putExtra("goodsId", goodsId);
			intent.setClass(mContext, GoodsDetailActivity.class);
			startActivity(intent);
			break;
		case 5:
			intent = new Intent();
			intent.setClass(mContext, SupplyDetailActivity.class);
			String jsonSupply = mMovingList.get(position).other.toString();
			SupplyEntity supplyEntity = JSONObject.parseObject(jsonSupply, SupplyEntity.class);
			intent.putExtra("supplyId", supplyEntity.id);
			intent.putExtra("type", supplyEntity.type);
			startActivity(intent);
			break;
		case 7:
			String shopCon = mMovingList.get(position).other.toString();
			NearlyShopConpusEntity conpusEntity = JSONObject.parseObject(shopCon,
					NearlyShopConpusEntity.class);
			intent = new Intent();
			intent.putExtra("shopConpus", conpusEntity);
			intent.putExtra("isGetConpusById", true);
			intent.setClass(mContext, SameCityConpusDetailsActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	

	/**
	 * Toggles the signed-in user's like on a row: action 1 is sent when the row is already liked
	 * (ispraise 1), otherwise 0. On success it copies the returned counts and flips ispraise
	 * (action 0 sets it to 1, action 1 sets it to 0).
	 */
	private void praiseMoving(int position) {

		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			jumpLogin();
			return;
		}

		final String did = mMovingList.get(position).id;

		int ispraise = mMovingList.get(position).ispraise;
       int action = 0;
		if (ispraise == 1) {
			action = 1;
		} else if (ispraise == 0) {
			action = 0;
		}
		// Copied into a final local so the callback can read the action that was actually sent.
		final int actionState = action;

		List<ParamsKey> param = new ArrayList<ParamsKey>();
		param.add(new ParamsKey(true, "uid", uid));
		param.add(new ParamsKey(true, "did", String.valueOf(did)));
		param.add(new ParamsKey(true, "action", String.valueOf(action)));

		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean result, JSONObject object) {
				hideProgressDialog();
				if (!result) {
					return;
				}

				Browse browse = JSONObject.parseObject(object.getString("data"), Browse.class);

				if (browse != null) {
					// The row is found again by id, not by the captured position, so the reply
					// still lands on the right item after the list has changed.
					for (int i = 0; i < mMovingList.size(); i++) {
						if (mMovingList.get(i).id.equals(did)) {
							mMovingList.get(i).browseCount = browse.browseCount;
							mMovingList.get(i).commentCount = browse.commentCount;
							mMovingList.get(i).praiseCount = browse.praiseCount;
							if (actionState == 0) {
								mMovingList.get(i).ispraise = 1;
							} else if (actionState == 1) {
								mMovingList.get(i).ispraise = 0;
							}
							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							}
							break;
						}
					}
				}
			}
		}, "https://www.app-host.example/index.php" + GlobalInterface.DYNAMICSPRAISE, FeatureFunction.spellParams(param));

	}

	

	/**
	 * Sends a vote for a row, with team 1 from the support button and 2 from the oppose button. On
	 * success it marks the row as voted and replaces both vote counts with the server's totals
	 * from data.
	 */
	private void dynamicsVote(int position, final int team) {
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			jumpLogin();
			return;
		}

		String did = mMovingList.get(position).id;

		List<ParamsKey> param = new ArrayList<ParamsKey>();
		param.add(new ParamsKey(true, "uid", uid));
		param.add(new ParamsKey(true, "did", String.valueOf(did)));
		param.add(new ParamsKey(true, "team", String.valueOf(team)));

		final String moving_id = did;

		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean result, JSONObject object) {
				hideProgressDialog();
				if (!result) {
					return;
				}
				Log.e("vote", object.toString());

				JSONObject voteJson = object.getJSONObject("data");
				int oppose = voteJson.getIntValue("oppose");
				int support = voteJson.getIntValue("support");

				for (int i = 0; i < mMovingList.size(); i++) {
					if (mMovingList.get(i).id.equals(moving_id)) {
						mMovingList.get(i).ishavevote = 1;
						mMovingList.get(i).vote.oppose = oppose;
						mMovingList.get(i).vote.support = support;

						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}

						break;

					}
				}
			}
		}, "https://www.app-host.example/index.php" + GlobalInterface.DYNAMICSVOTE, FeatureFunction.spellParams(param));
	}

	/**
	 * Bookmark action for the dialog built most recently: 0 adds the bookmark, 1 removes it.
	 * showMoreDialog sets it, and both the request and its reply read it.
	 */
	int action = 0;

	
	
	/**
	 * Builds and shows the bottom sheet of actions for one row. Buttons that do not apply are
	 * hidden: forward unless the row type is 0, and block and report when the row belongs to the
	 * signed-in user. Each button dismisses the sheet before acting.
	 */
	private void showMoreDialog(final int pos) {
		final Dialog dlg = new Dialog(mContext, R.style.MMThem_DataSheet);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.home_more_dialog, null);
		
		
		// 让对话框铺满屏幕宽度
		final int cFullFillWidth = 10000;
		layout.setMinimumWidth(cFullFillWidth);
		
		// Compared with the row author's uid below to hide block and report on the user's own
		// posts.
		String uid = Common.getUid(mContext);
		
		Button btn = (Button) layout.findViewById(R.id.cancelbtn);
		btn.setText(mContext.getResources().getString(R.string.cancel));
		Button sendFriend = (Button) layout.findViewById(R.id.addfrinds);
		
		
	
		
		if(mMovingList.get(pos).type != 0) {
			sendFriend.setVisibility(View.GONE);
		}
		
		sendFriend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				Intent intent = new Intent();
				intent.setClass(mContext, MovingDetailActivity.class);
				intent.putExtra("isForward", true);
				intent.putExtra("communityId",mMovingList.get(pos).id);
				startActivity(intent);
			}
		});
		
		
		Button send = (Button) layout.findViewById(R.id.capture);
		
		// The bookmark label and the action field come from the row's current iscollection; other
		// values leave both unchanged.
		if(mMovingList.get(pos).iscollection == 0) {// 可以收藏
			send.setText("收藏");
			action = 0;
		}else if(mMovingList.get(pos).iscollection == 1){// 已经收藏了/
			send.setText("取消收藏");
			action = 1;
		}
		
		
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
		
				String uid = Common.getUid(mContext);
				if (TextUtils.isEmpty(uid)) {
					jumpLogin();
					return;
				}
				
				final String moving_id = mMovingList.get(pos).id;

				List<ParamsKey> param = new ArrayList<ParamsKey>();
				param.add(new ParamsKey(true, "uid", uid));
				param.add(new ParamsKey(true, "did", String.valueOf(moving_id)));
				param.add(new ParamsKey(true, "action", String.valueOf(action)));
				
				getData(new CallBack<JSONObject>() {

					@Override
					public void onError(VolleyError error) {
						hideProgressDialog();
					}

					@Override
					public void onComplete(boolean result, JSONObject object) {
						hideProgressDialog();
						if (!result) {
							return;
						}
						// The local iscollection is flipped from the action that was sent, then
						// the counts are refreshed from the reply by matching the row id.
						if(action == 0) {// 进行收藏
							new XZToast(mContext, "收藏成功");
							mMovingList.get(pos).iscollection = 1;
						}else if(action == 1){
							mMovingList.get(pos).iscollection = 0;
                             new XZToast(mContext, "取消成功");
						}

						
						Browse browse = JSONObject
								.parseObject(object.getString("data"), Browse.class);

						if (browse != null) {
							for (int i = 0; i < mMovingList.size(); i++) {
								if (mMovingList.get(i).id.equals(moving_id)) {
									mMovingList.get(i).browseCount = browse.browseCount;
									mMovingList.get(i).commentCount = browse.commentCount;
									mMovingList.get(i).praiseCount = browse.praiseCount;

									if (mAdapter != null) {
										mAdapter.notifyDataSetChanged();
									}

									break;

								}
							}
						}
						
					}
				}, "https://www.app-host.example/index.php" + GlobalInterface.DYNAMICSCOLLECTION, FeatureFunction.spellParams(param));
				
			}
		});
		Button atuhbtn = (Button) layout.findViewById(R.id.creategroup);
		atuhbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				shareAll(pos);

			}
		});
		Button sendfriend = (Button) layout.findViewById(R.id.sendfriedsbtn);
		sendfriend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				// Remembered so that sendMovingToFriends, called from onActivityResult with
				// request code 65, knows which row to send.
				recomandIndex = pos;
				Intent intent = new Intent();
				intent.putExtra("isGiveOutGMoney", false);
				intent.setClass(mContext, TargetActivitiy.class);
				startActivityForResult(intent, 65);

			}
		});

		Button sgroup = (Button) layout.findViewById(R.id.findgroup);
		
		if(uid.equals(mMovingList.get(pos).uid)) {
			sgroup.setVisibility(View.GONE);
		}
		
		sgroup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				shieldFriendsDynamic(pos);

			}
		});

		LinearLayout group = (LinearLayout) layout.findViewById(R.id.report);
        // 如果是自己需要隐藏 
		if(uid.equals(mMovingList.get(pos).uid)) {
			group.setVisibility(View.GONE);
		}
		      
		
		
		group.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String moving_id = mMovingList.get(pos).id;
				dlg.dismiss();
				Intent intent = new Intent();
				intent.putExtra("type", 2);
				intent.putExtra("reportId", String.valueOf(moving_id));
				intent.setClass(mContext, UserReportActivity.class);
				mContext.startActivity(intent);

			}
		});

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		// 设置window属性
		WindowManager.LayoutParams attrs = dlg.getWindow().getAttributes();
		// Anchors the sheet to the bottom edge with no horizontal offset before the layout is set
		// and the dialog shown.
		attrs.x = 0;
		attrs.y = -1000;
		attrs.gravity = Gravity.BOTTOM;

		dlg.onWindowAttributesChanged(attrs);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.setContentView(layout);
         dlg.show();
	}

	/**
	 * Asks the server to block the given row's author for the signed-in user (author uid as fuid,
	 * action 0). On success it broadcasts a refresh to another feed screen and does not change
	 * this list.
	 */
	protected void shieldFriendsDynamic(int pos) {
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			jumpLogin();
			return;
		}
	
		
		
		String moving_id = mMovingList.get(pos).uid;
	
		List<ParamsKey> param = new ArrayList<ParamsKey>();
		param.add(new ParamsKey(true, "uid", uid));
		param.add(new ParamsKey(true, "fuid", moving_id));
		param.add(new ParamsKey(true, "action", "0"));
		
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean result, JSONObject object) {
				hideProgressDialog();
				if (!result) {
					return;
				}
				
				sendBroadcast(new Intent("com.xizuelife.intent.action.refresh.moving.list"));
				
			}
		}, "https://www.app-host.example/index.php" + GlobalInterface.DYNAMICSSHIELD, FeatureFunction.spellParams(param));
	
	}
	
	@SuppressWarnings("deprecation")
	protected void shareAll(int pos) {
		// Shares the app's fixed title, link, text and download link from resources; the row
		// position is not used.
		shareContent(mContext.getResources()
				.getString(R.string.share_title), mContext.getResources()
				.getString(R.string.share_url), mContext.getResources()
				.getString(R.string.share_content), mContext.getResources()
				.getString(R.string.share_download_url), 0, "", "", "");
	}

	public void jumpLogin() {
		Intent intent = new Intent();
		intent.setClass(mContext, LoginActivity.class);
		startActivity(intent);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			break;
		case R.id.img_overlay:
			mListView.setSelection(0);
			break;

		default:
			break;
		}
	}

	/**
	 * State 1 (pull down) reloads the first page and state 2 (pull up) appends the next; neither
	 * shows the progress dialog, since the pull view shows its own progress.
	 */
	@Override
	protected void onRefreshStateChanged(int mOnRefreshState, PullToRefreshBase refreshView) {

		if (mOnRefreshState == 1) {// 下拉刷新
			getMovingList(false, true);
		} else if (mOnRefreshState == 2) {// 上拉加载
			getMovingList(true, true);
		}

	}

	/**
	 * Reloads the first page silently whenever the refresh action is received; intents without an
	 * action are ignored.
	 */
	private BroadcastReceiver mRefreshBroadCast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
		
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}

			if (action.equals(ACTION_REFRESH_MY_MOVING_LIST)) {//重新请求数据
				getMovingList(false, true);
			} 
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Camera and gallery results are handed to the inherited doChoose; a picked or edited
		// picture path opens the compose screen with that image.
		case PhotoBaseActivity.REQUEST_CAMERA:

			if (resultCode == RESULT_OK) {

				doChoose(true, data, false, "", 0, 0);
			}

			break;

		
		case PhotoBaseActivity.REQUEST_GALLERY:

			if (resultCode == RESULT_OK) {
				doChoose(false, data, false, "", 0, 0);
			}
			break;
		
		case PhotoBaseActivity.REQUEST_PICTURE:
			if (resultCode == RESULT_OK) {
				String path = data.getStringExtra("path");
				if (!TextUtils.isEmpty(path)) {
					Intent intent = new Intent();
					intent.setClass(mContext, SendMovingActivity.class);
					intent.putExtra("moving_url", path);
					mContext.startActivity(intent);
				}
			}

			break;

			
		// Result of the friend picker started from the dialog; the chosen user receives the row
		// stored in recomandIndex.
		case 65://选择发送好友
			if (resultCode == RESULT_OK) {// 返回发送好友
				if(data == null){
					return;
				}
				User user = (User)data.getSerializableExtra("user");
				if( user != null){
					sendMovingToFriends(user);
				}
				
			}
			break;

		// Runs on any result code, so the broadcast is sent even when the profile screen was left
		// without saving.
		case 83:
			// 资料完善返回后发送注册成功广播
			sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_REGISTER_SUCCESS"));
			break;

		default:
			break;
		}

	}
	
	/**
	 * Small URL of the recommended row's first picture, or empty when it has none.
	 */
	private String picUrl;//推荐动态的首张图片
	private int recomandIndex;//item对应 推荐的位置

	//发送分享
	private void sendMovingToFriends(User user) {
		// Reuses an existing chat session of type 100 with that user, or builds a new one from the
		// user's name, head and uid.
		TCSession session = TCChatManager.getInstance().getSessionByID(user.uid, 100);
		if (session == null) {
			session = new TCSession();
			session.setChatType(100);
			session.setSessionName(user.name);
			session.setSessionHead(user.head);
			session.setFromId(user.uid);
		}

		// Builds a type 14 message from the signed-in user to the session peer. A random UUID tags
		// it, and a packed entity carries the row's id, text and first picture. The message and
		// session are broadcast for another component to send, so the success toast reports only
		// that the broadcast was made.
		TCMessage reRecomandMessage = new TCMessage();
		reRecomandMessage.setMessageTag(UUID.randomUUID().toString());
		reRecomandMessage.setToId(session.getFromId());
		reRecomandMessage.setToName(session.getSessionName());
		reRecomandMessage.setToHead(session.getSessionHead());
		reRecomandMessage.setFromId(Common.getLoginResult(mContext).uid);
		reRecomandMessage.setFromName(Common.getLoginResult(mContext).name);
		reRecomandMessage.setFromHead(Common.getLoginResult(mContext).head);
		reRecomandMessage.setChatType(session.getChatType());
		reRecomandMessage.setMessageType(14);
		reRecomandMessage.setSendTime(System.currentTimeMillis());

		CommunityMoving moving = mMovingList.get(recomandIndex);
		if (moving.picList != null && moving.picList.size() > 0) {
			picUrl = moving.picList.get(0).smallUrl;
		} else {
			picUrl = "";
		}

		SendGoodsToFriendsEntity mRecomandEntity = new SendGoodsToFriendsEntity();
		mRecomandEntity.id = String.valueOf(moving.id);
		mRecomandEntity.name = moving.content;
		mRecomandEntity.logo = picUrl;

		String goodsMsg = SendGoodsToFriendsEntity.getInfo(mRecomandEntity);
		reRecomandMessage.setMessageExtendStr(goodsMsg);
		Intent intent = new Intent("com.research.intent.action.ACTION_SEND_RECOMAND");
		intent.putExtra("recomandMsg", reRecomandMessage);
		intent.putExtra("session", session);
		mContext.sendBroadcast(intent);
		new XZToast(mContext, "发送成功");
	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Removes the receiver registered in onCreate and stops any location request still
		// running, so neither calls back into a destroyed activity.
		if (mRefreshBroadCast != null) {
			unregisterReceiver(mRefreshBroadCast);
		}

		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}

	}
	
	 /**
	  * Routes taps on buttons inside a row, by view id and row position, to the matching action;
	  * long clicks do nothing.
	  */
	 private ListViewItemListener mListener = new ListViewItemListener() {
			
			@Override
			public void onItemBtnLongClick(View v, int position) {
				
			}

			@Override
			public void onItemBtnClick(View v, int position) {
				switch (v.getId()) {
				case R.id.more_layout:
					showMoreDialog(position);
					break;

				// The row's other payload is parsed as a moving before dispatch;
				// jupmToZhuanfaActivity uses this object only for type 1.
				case R.id.forward_layout:// 转发
					CommunityMoving moving = JSONObject.parseObject(mMovingList.get(position).other.toString(),
							CommunityMoving.class);
					int type = mMovingList.get(position).type;
					jupmToZhuanfaActivity(type, position, moving);
					break;

				case R.id.send_photo:
					// Not signed in leads to login. A signed-in user with no name, a birthday of 0
					// or no gender must complete the profile first (request 83). Only a complete
					// profile reaches image selection.
					if (Common.getUid(mContext) == null || Common.getUid(mContext).equals("")) {
						Intent intent = new Intent();
						intent.setClass(mContext, LoginActivity.class);
						startActivity(intent);

					} else {
						User user = Common.getLoginResult(mContext);
						if (TextUtils.isEmpty(user.name) || user.birthday == 0
								|| TextUtils.isEmpty(user.gender)) {
							Intent intent = new Intent(mContext,CompleteInfoActivity.class);
							intent.putExtra("user", user);
							startActivityForResult(intent, 83);
						} else {
							selectImg();
						}
					}
					break;
				case R.id.comment_layout:// 评论
					Intent intent = new Intent();
					intent.setClass(mContext, MovingDetailActivity.class);
					intent.putExtra("isComment", true);
					intent.putExtra("communityId", mMovingList.get(position).id);
					startActivity(intent);
					break;

				case R.id.praise_layout:
					praiseMoving(position);
					break;
				case R.id.support_layout:
					dynamicsVote(position, 1);
					break;
				case R.id.oppose_layout:
					dynamicsVote(position, 2);
					break;


				default:
					break;
				}
			}
		};
		/**
		 * Opens the detail screen for a tapped row; signed-out users are sent to login first.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			if(TextUtils.isEmpty(Common.getUid(mContext)))
				
			{
				jumpLogin();
				return;
			}
			
			if(mMovingList != null && mMovingList.size() > 0){
				// Subtracts 2 to turn the list position into an index in mMovingList, so position
				// 2 maps to index 0; entries whose id is "0" open nothing.
				int firstHeadViewPosTemp = position - 2;
				if(!mMovingList.get(firstHeadViewPosTemp).id.equals(String.valueOf(0))){
					Intent intent = new Intent();
					intent.setClass(mContext, MovingDetailActivity.class);
					intent.putExtra("communityId", mMovingList.get(firstHeadViewPosTemp).id);
					startActivity(intent);
				}
			}
		}

}
