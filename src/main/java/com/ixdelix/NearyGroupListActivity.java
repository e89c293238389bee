/*
 * Shows a paged list of chat groups near the user's position, with a keyword search box,
 * pull-to-refresh and load-more. Setup starts a single high-accuracy location fix, and its
 * callback stores the coordinates and sends the first page request. Refresh, load more, search,
 * clear and an UpdateTeam event all call getGroupList, which reads the shared state, currPage and
 * mSearch fields. The response callback replaces or appends rows in mList, and showData then
 * either builds the adapter on the first load or tells it the data changed. Tapping a row opens
 * the group chat if the user has joined, the group detail screen if not, or login when no uid is
 * stored.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.VolleyError;
import com.ixdelix.adapter.HobbyGroupListAdapter;
import com.ixdelix.entity.Group;
import com.ixdelix.entity.LabelEnity;
import com.ixdelix.event.UpdateTeam;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.sortlist.ClearEditText;
import com.ixdelix.util.GlideUtils;
import com.ixdelix.widget.CircleImageView;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCSession;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Function: 附近的群聊
 */
public class NearyGroupListActivity extends IndexActivity implements
		TextView.OnEditorActionListener {
	RecyclerView mRecyclerView;
	/** 用于首次加载数据 */
	private static final int STATE_NORMAL = 0;
	/** 用于处理刷新数据 */
	private static final int STATE_REFREH = 1;
	/** 用于处理获取更多数据 */
	private static final int STATE_MORE = 2;
	/** 作为当前状态，初始状态为 STATE_NORMAL */
	private int state = STATE_NORMAL;
	/**
	 * Backs the adapter built in showData; it is cleared and refilled in place, never replaced, so
	 * notifyDataSetChanged on that adapter shows the current rows.
	 */
	private List<Group> mList = new ArrayList<Group>();
	/**
	 * Both page fields are overwritten from the server's pageInfo after each successful response,
	 * and load more is allowed only while currPage is below totalPage.
	 */
	private int currPage = 1;
	private int totalPage = 1;
	private int pageSize = 20;
	/**
	 * Stays null until the first successful response handled in STATE_NORMAL; refreshData checks
	 * it to decide whether a refresh must build the list instead.
	 */
	private CommonAdapter<Group> myGroupListAdapter;

	MaterialRefreshLayout mRefreshLaout;
	
	private ClearEditText mEditText;
	private HobbyGroupListAdapter mNearlyGroupAdapter;

	private String mTitle;// Activity标题
	private String mSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_list);
		EventBus.getDefault().register(this);
	}

	@Override
	public void setupViews() {
		mTitle = getIntent().getStringExtra("title");
		setTitleLayout("附近的群聊");

		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		mRefreshLaout = (MaterialRefreshLayout) findViewById(R.id.refresh_view);
		mEditText = (ClearEditText) findViewById(R.id.goods_search_edt);
		// Only records the keyword; no request is sent until the search key or the clear button is
		// used.
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence sequence, int start, int before,
					int count) {
				String keyWord = sequence.toString();
				mSearch = keyWord;

			}

			@Override
			public void beforeTextChanged(CharSequence sequence, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		// The single-line search action makes the keyboard show a search key, whose press reaches
		// onEditorAction.
		mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mEditText.setSingleLine(true);
		mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
		mEditText.setOnEditorActionListener(this);
		mEditText.setOnClearClickLister(mOnClearClick);
		initRefreshLayout();
		// Resets paging so the first response is handled as a fresh load that creates the adapter.
		state=STATE_NORMAL;
		currPage = 1;
		// The dialog is hidden by the request callbacks or by a failed location fix.
		showProgressDialog();
		getLocation();
	}
	
	//声明AMapLocationClient类对象  
		public AMapLocationClient mLocationClient = null;  
		//声明AMapLocationClientOption对象  
		public AMapLocationClientOption mLocationOption = null; 
		private double latitude,longitude;
		/**
		 * Requests one location fix; the result arrives in mLocationListener, which starts the
		 * group request.
		 */
		public void getLocation(){
			//初始化定位  
			mLocationClient = new AMapLocationClient(mContext);
			//设置定位回调监听  
			mLocationClient.setLocationListener(mLocationListener);
			//初始化定位参数  
			mLocationOption = new AMapLocationClientOption();
			//设置定位模式为高精度模式  
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			//设置定位参数  
			mLocationClient.setLocationOption(mLocationOption);
			//单次定位并启动定位  
			mLocationOption.setOnceLocation(true);
			mLocationClient.startLocation();
		}
		//声明定位回调监听器  
		public AMapLocationListener mLocationListener = new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				// A null location skips both the request and the error branch, but the client is
				// still destroyed below.
				if (amapLocation != null) {
					if (amapLocation.getErrorCode() == 0) {
						latitude = amapLocation.getLatitude();//获取纬度
						longitude = amapLocation.getLongitude();//获取经度
						// The first page is fetched only after a successful fix, so latitude and
						// longitude are already set when getGroupList reads them.
						getGroupList();
					}else {
			          //定位失败:
			          //错误码errorCode。错误信息，errInfo
						Log.e("AmapError", "location Error, ErrCode:"
								+ amapLocation.getErrorCode() + ", errInfo:"
								+ amapLocation.getErrorInfo());
						hideProgressDialog();
					}
				}
				//销毁定位客户端  
				mLocationClient.onDestroy();
				// Nulling the client after its one callback lets onDestroy skip stopping it again.
				mLocationClient = null;
			}

		};
		
		public void getGroupList() {
			String uid=Common.getUid(mContext);
			Map<String, String> mParams = new HashMap<String, String>();
			mParams.put("uid", uid);
			mParams.put("token", Common.getToken(mContext));
			mParams.put("keyword", mSearch);
			mParams.put("page", currPage + "");
			// Coordinates are sent only when both are non-zero; they stay 0.0 if no fix ever
			// succeeded.
			if((latitude!=0)&&(longitude!=0)){
				mParams.put("lat", latitude + "");
				mParams.put("lng", longitude + "");
			}
			getData(new CallBack<JSONObject>() {
				@Override
				public void onError(VolleyError e) {
					hideProgressDialog();
					onLoadFailed();
				}

				@Override
				public void onComplete(boolean sucess, JSONObject response) {
					hideProgressDialog();
					if (!sucess) {
						onLoadFailed();
						return;
					}
					// Refresh and first load replace the rows, while load more appends to them.
					if (state != STATE_MORE) {
						if (mList != null && mList.size() > 0) {
							mList.clear();
						}
					}
					// Takes paging from the server, not the local counter: for example, after
					// asking for page 2 and receiving page 2 of 3, one more load-more is allowed.
					JSONObject obj = response.getJSONObject("pageInfo");
					if (obj != null) {
						totalPage = obj.getIntValue("pageCount");
						currPage = obj.getIntValue("page");
					}
					List<Group> list = JSONArray.parseArray(response
							.getString("data"), Group.class);
					if (list != null && list.size() > 0) {
						mList.addAll(list);
					}
					showData();

				}
			}, "https://www.app.example/index.php" + GlobalInterface.NEAR_GROUP, mParams);
		}
		/**
		 * Undoes the increment from loadMoreData, so a failed request for page 2 moves currPage
		 * back to 1 and the next load-more asks for page 2 again.
		 */
		private void onLoadFailed() {
			if (state == STATE_MORE) {
				currPage--;
				mRefreshLaout.finishRefreshLoadMore();
			} else {
				mRefreshLaout.finishRefresh();
			}
		}

		private void showData() {
			switch (state) {
			// The first load creates the adapter around mList and attaches the click handling;
			// later loads only notify it.
			case STATE_NORMAL:
				myGroupListAdapter = new CommonAdapter<Group>(mContext,
						R.layout.near_team_item, mList) {
					@Override
					protected void convert(ViewHolder holder, Group group,
							int position) {
						if (!TextUtils.isEmpty(group.getGroupName())) {
							holder.setText(R.id.tv_name, group.getGroupName());
						}
						holder.setText(R.id.tv_count, "(" + group.user_count
								+ ")");
						CircleImageView imageInfo = (CircleImageView) holder
								.getView(R.id.iv_head);
						if (!TextUtils.isEmpty(group.getGroupLogoSmall())) {
							GlideUtils.loadHead(mContext, group.getGroupLogoSmall(),
									imageInfo);
						}
						
						// The distance arrives as a string, is parsed to a double and is formatted
						// by FeatureFunction.getDistance.
						if (!TextUtils.isEmpty(group.distance)) {
							holder.setText(R.id.tv_distance, FeatureFunction.getDistance(Double.valueOf(group.distance)));
						}
						List<LabelEnity> tags = group.group_labels;
						TextView tag_1 = holder.getView(R.id.tv_tag_1);
						TextView tag_2 = holder.getView(R.id.tv_tag_2);
						TextView tag_3 = holder.getView(R.id.tv_tag_3);
						// Shows at most three labels and ignores any beyond the third; unused
						// views are hidden on every bind because recycled holders keep the
						// visibility they had for the previous group.
						if (tags != null && tags.size() > 0) {
							if (tags.size() == 1) {
								tag_1.setVisibility(View.VISIBLE);
								tag_2.setVisibility(View.GONE);
								tag_3.setVisibility(View.GONE);
								tag_1.setText(tags.get(0).name);
							} else if (tags.size() == 2) {
								tag_1.setVisibility(View.VISIBLE);
								tag_2.setVisibility(View.VISIBLE);
								tag_3.setVisibility(View.GONE);
								tag_1.setText(tags.get(0).name);
								tag_2.setText(tags.get(1).name);
							} else if (tags.size() >= 3) {
								tag_1.setVisibility(View.VISIBLE);
								tag_2.setVisibility(View.VISIBLE);
								tag_3.setVisibility(View.VISIBLE);
								tag_1.setText(tags.get(0).name);
								tag_2.setText(tags.get(1).name);
								tag_3.setText(tags.get(2).name);
							}
						} else {
							tag_1.setVisibility(View.GONE);
							tag_2.setVisibility(View.GONE);
							tag_3.setVisibility(View.GONE);
						}

					}
				};
				mRecyclerView.setAdapter(myGroupListAdapter);
				mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
				mRecyclerView.setItemAnimator(new DefaultItemAnimator());
				// The spinner of the pull that started this load is closed here, because showData
				// runs in place of onLoadFailed on success.
				mRefreshLaout.finishRefresh();
				myGroupListAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
						// A tap without a stored uid opens login and leaves the list as it is.
						if (TextUtils.isEmpty(Common.getUid(mContext))) {
							Intent intent = new Intent();
							intent.setClass(mContext, LoginActivity.class);
							startActivity(intent);
							return;
						}
						Group group = mList.get(position);
						// A joined group opens the chat directly, and any other group opens the
						// detail screen.
						if (group.getGroupIsJoin() == 1) {
							// Reuses the stored session for this group if one exists; otherwise a
							// new one is filled with the group's id, name and logo under the same
							// chat type 200.
							TCSession session = TCChatManager.getInstance().getSessionByID(group.getGroupID(), 200);
							if (session == null) {
								session = new TCSession();
								session.setChatType(200);
								session.setFromId(group.getGroupID());
								session.setSessionName(group.getGroupName());
								session.setSessionHead(group.getGroupLogoSmall());
							}
							Intent intent = new Intent();
							intent.setClass(mContext, ChatMainActivity.class);
							intent.putExtra("session", session);
							intent.putExtra("group_id", group.getGroupID());
							intent.putExtra("is_join", group.getGroupIsJoin());
							intent.putExtra("group", group);
							intent.putExtra("is_hobby_grup", 1);
							startActivity(intent);
						}else {
							Intent intent = new Intent();
							intent.setClass(mContext,
                                    GroupDetailActivity.class);
							intent.putExtra("group", group);
							intent.putExtra("groupId", group.getGroupID());
							intent.putExtra("is_hobby_grup", 1);
							startActivity(intent);
						}
						
					}

					@Override
					public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
						return false;
					}
				});

				break;
			case STATE_REFREH:
				// Jumps back to the top because the rows were replaced with page 1.
				myGroupListAdapter.notifyDataSetChanged();
				mRecyclerView.scrollToPosition(0);
				mRefreshLaout.finishRefresh();
				break;
			case STATE_MORE:
				myGroupListAdapter.notifyDataSetChanged();
				// Scrolls toward the end so the appended rows come into view.
				mRecyclerView.scrollToPosition(mList.size());
				mRefreshLaout.finishRefreshLoadMore();
				break;
			default:
				break;
			}
		}

		/**
		 * The page is incremented before the request; onLoadFailed rolls it back if the request
		 * fails.
		 */
		private void loadMoreData() {
			state = STATE_MORE;
			currPage++;
			getGroupList();
		}

		private void refreshData() {
			state = STATE_REFREH;
			currPage = 1;
			// Without an adapter, for example when a search runs before the first load has
			// finished, the response must take the first-load path that creates it.
			if (myGroupListAdapter == null) {
				state = STATE_NORMAL;
			}
			getGroupList();
		}

		private void initRefreshLayout() {
			mRefreshLaout.setLoadMore(true);
			mRefreshLaout.setMaterialRefreshListener(new MaterialRefreshListener() {
				@Override
				public void onRefresh(
						com.cjj.MaterialRefreshLayout materialRefreshLayout) {
					refreshData();
				}

				@Override
				public void onRefreshLoadMore(
						com.cjj.MaterialRefreshLayout materialRefreshLayout) {
					super.onRefreshLoadMore(materialRefreshLayout);
					// At the last page no request is made, a toast says so, and the load-more
					// spinner is closed by hand.
					if (currPage < totalPage) {
						loadMoreData();
					} else {
						new XZToast(mContext, "没有更多数据啦");
						mRefreshLaout.finishRefreshLoadMore();
					}
				}
			});
		}

	@Override
	public void onClick(View v) {
		// Keeps the base class's click handling and closes the keyboard before handling the title
		// bar's left and right buttons.
		super.onClick(v);
		hideKeyboard();
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			break;
		case R.id.rightlayout:
			Intent intent = new Intent();
			intent.setClass(mContext, AddGroupActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the search action is consumed and starts a page-1 refresh with the current keyword;
		// any other action returns false for default handling.
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH:
			hideKeyboard();
			refreshData();
			return true;
		}
		return false;
	}
	ClearEditText.OnClearClick mOnClearClick = new ClearEditText.OnClearClick() {
		@Override
		public void onClearListener() {
			// Clears the keyword as well as the text, then reloads page 1 without a filter.
			mEditText.setText("");
			mSearch = "";
			refreshData();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate; a location client is still set here only if its
		// callback never arrived.
		EventBus.getDefault().unregister(this);
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
			mLocationClient = null;
		}
	}
	/**
	 * Any UpdateTeam event posted while this screen is alive reloads page 1 on the main thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(UpdateTeam teamFragment) {
		refreshData();
	}
}
