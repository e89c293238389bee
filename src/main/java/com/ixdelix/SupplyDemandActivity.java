/*
 * Shows supply and demand listings as two swipeable pages, each under its own tab, and lets the
 * user filter them by category, switch between map and list mode, or open the publish screen.
 * setupViews wires the controls and starts the category fetch, then builds the channel list, the
 * tab row and the pager, in that order. Every change of page, mode or category sends a broadcast
 * with the current category id, action and mode. The two fragments are expected to reload from it,
 * and there is one broadcast action per page. Category lists come from two chained requests: the
 * supply list first, then the demand list.
 */
package com.ixdelix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.adapter.NewsFragmentPagerAdapter;
import com.ixdelix.entity.ActivityType;
import com.ixdelix.entity.ChannelItem;
import com.ixdelix.fragment.DemandFragment;
import com.ixdelix.fragment.SupplyFragment;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.widget.CustomViewPager;
import com.ixdelix.widget.MMAlert;
import com.ixdelix.widget.MMAlert.OnAlertSelectId;
import com.cynora.framework.BaseFragmentActivity;
import com.cynora.framework.api.CallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 供求信息界面
 */
public class SupplyDemandActivity extends BaseFragmentActivity implements OnClickListener {

	private LinearLayout mMapModleBtn;
	private ImageView mapOrListImageView;
	private TextView mModleTextView;
	private ImageView mRightBtn;
	private LinearLayout mRealseBtn;
	private LinearLayout mRadioGroup_content;

	private CustomViewPager mViewPager;
	private int mColumnSelectIndex = 0;
	private ArrayList<ChannelItem> mChannelList = new ArrayList<ChannelItem>();
	/**
	 * Pixel width of one tab: half of 180dp, so the two tabs together span 180dp.
	 */
	private int mItemWidth;
	/**
	 * Display mode sent in every refresh broadcast: 0 shows the "地图" label, 1 shows "列表". It
	 * starts at 0 and only the map button toggles it.
	 */
	private int mModle;
	// fragment集合
	private ArrayList<Fragment> mFragments = new ArrayList<>();
	/**
	 * Taken from the launching intent and passed unchanged to both fragments and every broadcast.
	 */
	private int mAction;
	/**
	 * Filled by the category requests and read when building the filter menu. Menu index i maps to
	 * element i.
	 */
	private List<ActivityType> mSupplyTypeList = new ArrayList<ActivityType>();
	private List<ActivityType> mDemandTypeList = new ArrayList<ActivityType>();
	String[] mTypeMenu;
	// 供求分类id
	private int mSupplyCateid;
	private int mDemandCateid;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// dip2px(180) is halved here because exactly two tabs share the row; adding a channel
		// would need a different divisor.
		mItemWidth = FeatureFunction.dip2px(mContext, 180) / 2;
		mAction = getIntent().getIntExtra("action", 0);
		setContentView(R.layout.supply_demand_view);

	}

	@Override
	public void setupViews() {
		
		findViewById(R.id.left_layout).setOnClickListener(this);
		mRightBtn = (ImageView) findViewById(R.id.right_btn);
		mRightBtn.setOnClickListener(this);
		mMapModleBtn = (LinearLayout) findViewById(R.id.map_layout);
		mMapModleBtn.setOnClickListener(this);
		mRealseBtn = (LinearLayout) findViewById(R.id.realse_layout);
		mRealseBtn.setOnClickListener(this);
		mapOrListImageView = (ImageView) findViewById(R.id.map_or_list_imageView);
		mModleTextView = (TextView) findViewById(R.id.modle_text);
		if (mModle == 0) {
			mModleTextView.setText("地图");
			mapOrListImageView.setBackgroundResource(R.drawable.search_icon_btn);
		} else if (mModle == 1) {
			mModleTextView.setText("列表");
			mapOrListImageView.setBackgroundResource(R.drawable.nearly_map);
		}
		mRadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content);
		mViewPager = (CustomViewPager) findViewById(R.id.mViewPager);
		// The category fetch runs asynchronously, so the filter menu stays empty until the
		// responses arrive.
		getSupplyCategoryItem(0, true);
		// The channel list must exist before initFragment, which reads it to build the pager
		// pages.
		setChangelView();
		initFragment();
	}

	/**
	 * Fetches one category list: action 0 fills the supply list, action 1 the demand list. With
	 * isGetDemandData true the callback starts the action-1 request once the first one finishes.
	 * This makes a chain of exactly two requests.
	 */
	private void getSupplyCategoryItem(int action, final boolean isGetDemandData) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", String.valueOf(action));
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				// On a network error the demand request still runs, so a failed supply fetch does
				// not leave the demand list empty.
				if (isGetDemandData) {
					getSupplyCategoryItem(1, false);
				}

			}

			@Override
			public void onComplete(boolean isSuccess, JSONObject object) {
				hideProgressDialog();
				if (!isSuccess) {
					// An unsuccessful but completed response returns before the chained call, so
					// in that case the demand list is not fetched.
					return;
				}
				List<ActivityType> mList = JSONArray.parseArray(object.getString("data"), ActivityType.class);
				if (mList == null) {
					// A missing "data" array becomes an empty list. The target list is then
					// replaced with nothing, not left holding stale items.
					mList = new ArrayList<ActivityType>();
				}
				if (!isGetDemandData) {
					if (mDemandTypeList != null && mDemandTypeList.size() > 0) {
						mDemandTypeList.clear();
					}
					mDemandTypeList.addAll(mList);
				} else {
					if (mSupplyTypeList != null && mSupplyTypeList.size() > 0) {
						mSupplyTypeList.clear();
					}
					mSupplyTypeList.addAll(mList);
				}
				if (isGetDemandData) {
					getSupplyCategoryItem(1, false);
				}
			}
		}, "https://www.app.example/index.php" + GlobalInterface.MARKETCATEGORY, params);

	}

	/**
	 * Rebuilds the channel list and then the tab views from it. The tabs read mChannelList, so the
	 * order matters.
	 */
	private void setChangelView() {
		initColumnData();
		initTabColumn();
	}

	/** 初始化Column栏目数据 */
	private void initColumnData() {
		mChannelList.clear();
		SupplyFragment supplyFragment = new SupplyFragment();
		Bundle args1 = new Bundle();
		args1.putInt("action", mAction);
		supplyFragment.setArguments(args1);

		DemandFragment demandFragment = new DemandFragment();
		Bundle args2 = new Bundle();
		args2.putInt("action", mAction);
		demandFragment.setArguments(args2);
		mChannelList.add(new ChannelItem("供给", 1, 1, supplyFragment));
		mChannelList.add(new ChannelItem("需求", 2, 0, demandFragment));
	}

	/**
	 * 初始化Column栏目项
	 */
	private void initTabColumn() {
		// Clearing first lets this be called again without duplicating tabs.
		mRadioGroup_content.removeAllViews();
		int count = mChannelList.size();
		for (int i = 0; i < count; i++) {
			// The view id equals the tab index, 0 or 1.
			int id = i;
			LayoutParams params = new LayoutParams(mItemWidth, LayoutParams.MATCH_PARENT);
			TextView columnTextView = (TextView) View.inflate(mContext, R.layout.top_item_layout, null);
			columnTextView.setLayoutParams(params);
			// Index 0 gets the left-shaped background and index 1 the right one, so only two tabs
			// are styled.
			if (i == 0) {
				columnTextView.setBackgroundResource(R.drawable.double_tab_host_bg);
			} else if (i == 1) {
				columnTextView.setBackgroundResource(R.drawable.double_tab_right_bg);
			}
			columnTextView.setGravity(Gravity.CENTER);
			columnTextView.setId(id);
			columnTextView.setText(mChannelList.get(i).getName());
			columnTextView.setTextColor(Color.parseColor("#ffffff"));
			// Marks the initially selected tab, index 0 by default, with dark green text. The
			// others stay white.
			if (mColumnSelectIndex == i) {
				columnTextView.setSelected(true);
				columnTextView.setTextColor(Color.parseColor("#105418"));
			}
			columnTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only toggles the selection state and moves the pager. The text colours and
					// the refresh broadcast follow from onPageSelected, which calls selectTab.
					int count = mRadioGroup_content.getChildCount();
					for (int i = 0; i < count; i++) {
						View view = mRadioGroup_content.getChildAt(i);
						if (view != v) {
							view.setSelected(false);
						} else {
							view.setSelected(true);
							mViewPager.setCurrentItem(i);
						}
					}
				}
			});
			mRadioGroup_content.addView(columnTextView, i, params);
		}
	}

	/**
	 * Puts the channel fragments into the pager in channel order. Page i then matches tab i, and
	 * selectTab relies on that.
	 */
	private void initFragment() {
		mFragments.clear();
		int count = mChannelList.size();
		for (int i = 0; i < count; i++) {
			Bundle data = new Bundle();
			data.putString("text", mChannelList.get(i).getName());
			data.putString("id", String.valueOf(mChannelList.get(i).getOrderId()));
			mFragments.add(mChannelList.get(i).getFragment());
		}
		NewsFragmentPagerAdapter mAdapetr = new NewsFragmentPagerAdapter(getSupportFragmentManager(), mFragments);
		mViewPager.setAdapter(mAdapetr);
		mViewPager.setOnPageChangeListener(pageListener);

	}

	public OnPageChangeListener pageListener = new OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float v, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Calls selectTab so that a swipe updates the tab styling and sends a refresh, the
			// same as a tab tap.
			mViewPager.setCurrentItem(position);
			selectTab(position);
		}
	};

	/**
	 * Records the current page and tells its fragment to reload. For example, position 1 sends the
	 * DEMAND action with mDemandCateid, mAction and mModle. It then recolours the tabs: the
	 * selected one dark green, the rest white.
	 */
	private void selectTab(int position) {
		mColumnSelectIndex = position;

		if (mColumnSelectIndex == 0) {
			Intent intent = new Intent("com.lovelife.intent.action.refresh.supply.action");
			intent.putExtra("cateid", mSupplyCateid);
			intent.putExtra("action", mAction);
			intent.putExtra("modle", mModle);
			sendBroadcast(intent);
		} else if (mColumnSelectIndex == 1) {
			Intent intent = new Intent("com.lovelife.intent.action.refresh.DEMAND.action");
			intent.putExtra("cateid", mDemandCateid);
			intent.putExtra("action", mAction);
			intent.putExtra("modle", mModle);
			sendBroadcast(intent);
		}

		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(i);
			boolean ischeck;
			if (i == position) {
				ischeck = true;
			} else {
				ischeck = false;
			}

			// Every child of the tab row is a TextView inflated in initTabColumn, so the cast
			// holds.
			TextView tView = (TextView) checkView;

			if (ischeck) {
				tView.setTextColor(Color.parseColor("#105418"));
			} else {
				tView.setTextColor(Color.parseColor("#ffffff"));
			}
			checkView.setSelected(ischeck);
		}

	
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_layout:

			finish();
			break;
		// Toggles the mode between 0 and 1, swaps the label and icon, then sends a refresh to the
		// current page only. The other page picks up the new mode when it is next selected.
		case R.id.map_layout:
			if (mModle == 0) {
				mModle = 1;
				mModleTextView.setText("列表");
				mapOrListImageView.setBackgroundResource(R.drawable.nearly_map);
			} else {
				mModleTextView.setText("地图");
				mModle = 0;
				mapOrListImageView.setBackgroundResource(R.drawable.search_icon_btn);
			}
			if (mColumnSelectIndex == 0) {
				Intent intent = new Intent("com.lovelife.intent.action.refresh.supply.action");
				intent.putExtra("cateid", mSupplyCateid);
				intent.putExtra("action", mAction);
				intent.putExtra("modle", mModle);
				sendBroadcast(intent);
			} else if (mColumnSelectIndex == 1) {
				Intent intent = new Intent("com.lovelife.intent.action.refresh.DEMAND.action");
				intent.putExtra("cateid", mDemandCateid);
				intent.putExtra("action", mAction);
				intent.putExtra("modle", mModle);
				sendBroadcast(intent);
			}

			break;
		case R.id.realse_layout:
			// Publishing needs a logged-in user. With no uid the login screen opens and the
			// publish screen does not.
			if (TextUtils.isEmpty(Common.getUid(mContext))) {
				Intent intent = new Intent();
				intent.setClass(mContext, LoginActivity.class);
				startActivity(intent);
				return;
			}
			Intent intent = new Intent();
			intent.setClass(mContext, RelaseSupplyDemandActivity.class);
			startActivity(intent);
			break;
		case R.id.right_btn:
			// Builds the menu from the category names of the current page. If that list is still
			// empty, the menu is empty and no dialog appears.
			if (mColumnSelectIndex == 0) {
				mTypeMenu = new String[mSupplyTypeList.size()];
				for (int i = 0; i < mSupplyTypeList.size(); i++) {
					mTypeMenu[i] = mSupplyTypeList.get(i).name;
				}
			} else if (mColumnSelectIndex == 1) {
				mTypeMenu = new String[mDemandTypeList.size()];
				for (int i = 0; i < mDemandTypeList.size(); i++) {
					mTypeMenu[i] = mDemandTypeList.get(i).name;
				}
			}
			showFilterDialog(mTypeMenu);
			break;

		default:
			break;
		}
	}


	/**
	 * Shows the category menu. The tapped index selects the category of the current page, and its
	 * id is stored so that later tab switches and mode toggles keep the filter.
	 */
	private void showFilterDialog(String[] mTypeMenu2) {
		if (mTypeMenu2 == null || mTypeMenu2.length <= 0) {
			return;
		}
		MMAlert.showAlert(mContext, null, mTypeMenu2, null, new OnAlertSelectId() {

			@Override
			public void onClick(int whichButton) {
			
				if (mColumnSelectIndex == 0) {
					// Only indexes inside the list are used. For example, with 3 categories
					// whichButton 3 or more is ignored, which covers any extra button the alert
					// adds.
					if (whichButton <= mSupplyTypeList.size() - 1) {
						mSupplyCateid = mSupplyTypeList.get(whichButton).id;
						Intent intent = new Intent("com.lovelife.intent.action.refresh.supply.action");
						intent.putExtra("cateid", mSupplyCateid);
						intent.putExtra("action", mAction);
						intent.putExtra("modle", mModle);
						sendBroadcast(intent);
					} else {
						return;
					}
				} else if (mColumnSelectIndex == 1) {
					if (whichButton <= mDemandTypeList.size() - 1) {
						mDemandCateid = mDemandTypeList.get(whichButton).id;
						Intent intent = new Intent("com.lovelife.intent.action.refresh.DEMAND.action");
						intent.putExtra("cateid", mDemandCateid);
						intent.putExtra("action", mAction);
						intent.putExtra("modle", mModle);
						sendBroadcast(intent);
					} else {
						return;
					}
				}
			}
		});

	}

}
