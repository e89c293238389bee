/*
 * Shows a two-level area picker: a scrolling left list of top-level areas and a right list holding
 * the children of the selected one. Both lists are filled from the same area-list endpoint by
 * parent id. Loading starts with parent id "0"; when that returns entries, the left list is built
 * and the first entry's children are requested. Tapping a left row reloads the right list and
 * animates the left panel. The "type" extra decides what a right-row tap does: with 1 the chosen
 * entity goes back to the caller as the result, otherwise a county screen opens. A broadcast
 * action lets other screens close this one.
 */
package com.ixdelix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.adapter.ChangeCityAdapter;
import com.ixdelix.adapter.ProvinceMenuListAdapter;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.CityEntity;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.ListViewItemListener;
import com.ixdelix.widget.ListViewForScrollView;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangeCityListActivity extends IndexActivity implements AdapterView.OnItemClickListener {
	/**
	 * Length in milliseconds of the left panel's overshoot animation.
	 */
	private int duration = 1000;

	private List<CityEntity> mLeftMenuList = new ArrayList<CityEntity>();
	private List<CityEntity> mRightMenuList = new ArrayList<CityEntity>();

	private ProvinceMenuListAdapter mLeftMenuAdapter;
	private ChangeCityAdapter<CityEntity> mRightMenuAdapter;
	private ScrollView leftScrollView;
	private ListViewForScrollView scrollListView;

	/**
	 * Index of the selected left row; it stays 0 until a row is tapped, matching the first entry,
	 * whose children load first.
	 */
	private int mSelectLeftId;
	private ListView mCityList;
	private int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_city_view);
	}

	@Override
	public void setupViews() {
		// 1 means the caller expects a result back; any other value, including a missing extra,
		// means browse onward.
		mType = getIntent().getIntExtra("type", 0);
		if (mType == 1) {
			setTitleLayout("选择小区");
		} else {
			setTitleLayout("选择城市");
		}
		leftScrollView = (ScrollView) findViewById(R.id.left_scrollView);
		scrollListView = (ListViewForScrollView) findViewById(R.id.friend_left_menu);
		scrollListView.setCacheColorHint(0);
		scrollListView.setDivider(null);

		mCityList = (ListView) findViewById(R.id.city_list);
		mCityList.setCacheColorHint(0);
		mCityList.setDivider(null);
		mCityList.setOnItemClickListener(this);
		
		// Registered here and unregistered in onDestroy, so the receiver lives as long as this
		// activity.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.xizuelife.intent.action.FINISH_CHANGE_CITY_ACTION");
		registerReceiver(mReceiver, filter);

		getProvince();
	}

	/**
	 * Creates the right adapter on first use and afterwards only notifies it.
	 */
	private void updateListView() {
		if (mRightMenuAdapter != null) {
			mRightMenuAdapter.notifyDataSetChanged();
		} else {
			mRightMenuAdapter = new ChangeCityAdapter<CityEntity>(mContext, mRightMenuList);
			mCityList.setAdapter(mRightMenuAdapter);
		}
	}

	private void getProvince() {
		Map<String, String> params = new HashMap<String, String>();
		// Parent id "0" requests the top-level areas.
		params.put("id", "0");
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean isSuccess, JSONObject result) {
				hideProgressDialog();
				if (!isSuccess)
					return;
				if (mLeftMenuList != null && mLeftMenuList.size() > 0)
					mLeftMenuList.clear();
				// A missing state object or a nonzero code shows the server's message or a
				// default, and leaves the left list cleared.
				AppState as = result.getObject("state", AppState.class);
				if (as == null) {
					new XZToast(mContext, "获取数据失败");
					return;
				}
				if (as.code != 0) {
					String msg = as.errorMsg;
					if (TextUtils.isEmpty(msg))
						msg = "获取数据失败";
					new XZToast(mContext, msg);
					return;
				}
				List<CityEntity> list = JSONObject.parseArray(result.getString("data"), CityEntity.class);
				if (list != null && list.size() > 0) {
					mLeftMenuList.addAll(list);
					initLeftMenu();
					// Only the first top-level entry's children are loaded automatically.
					getCityData(list.get(0).id);
				}
			}
		}, "https://www.shop.example/index.php" + GlobalInterface.AREALISTS, params);
	}

	private void getCityData(int id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", String.valueOf(id));
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean isSuccess, JSONObject result) {
				hideProgressDialog();
				if (!isSuccess)
					return;
				// The right list is emptied and redrawn before the reply's state is checked, so a
				// failed reply leaves it blank instead of showing another area's children.
				if (mRightMenuList != null && mRightMenuList.size() > 0) {
					mRightMenuList.clear();
					updateListView();
				}
				AppState as = result.getObject("state", AppState.class);
				if (as == null) {
					new XZToast(mContext, "获取数据失败");
					return;
				}
				if (as.code != 0) {
					String msg = as.errorMsg;
					if (TextUtils.isEmpty(msg))
						msg = "获取数据失败";
					new XZToast(mContext, msg);
					return;
				}
				List<CityEntity> list = JSONObject.parseArray(result.getString("data"), CityEntity.class);
				if (list != null && list.size() > 0) {
					mRightMenuList.addAll(list);
					updateListView();
				}
			}
		}, "https://www.shop.example/index.php" + GlobalInterface.AREALISTS, params);
	}

	private void initLeftMenu() {
		mLeftMenuAdapter = new ProvinceMenuListAdapter(mContext, mLeftMenuList, 0, new ListViewItemListener() {

			@Override
			public void onItemBtnClick(View v, int position) {
				// 切换右侧城市列表
				mSelectLeftId = position;
				getCityData(mLeftMenuList.get(position).id);
				// Scrolls by row index times the tapped row's height, which lines up only when all
				// rows share one height. The panel then slides up from one row height to 0 with an
				// overshoot, and the right list returns to its top.
				leftScrollView.smoothScrollTo(0, position * v.getHeight());
				TranslateAnimation translateAnimation = new TranslateAnimation(leftScrollView.getX(),
						leftScrollView.getX(), v.getHeight(), 0);
				translateAnimation.setInterpolator(new OvershootInterpolator());
				translateAnimation.setDuration(duration);
				leftScrollView.startAnimation(translateAnimation);
				mCityList.smoothScrollToPosition(0);
			}

			@Override
			public void onItemBtnLongClick(View v, int position) {
			}
		});
		scrollListView.setAdapter(mLeftMenuAdapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mType == 1) {// 选择小区
			Intent intent = new Intent();
			// The selected child gets the left area's name as parentName before being returned
			// under "entity" with RESULT_OK.
			mRightMenuList.get(position).parentName = mLeftMenuList.get(mSelectLeftId).name;
			intent.putExtra("entity", mRightMenuList.get(position));
			setResult(RESULT_OK, intent);
			finish();
		} else {
			// The chosen entity is passed on to the county list, and this screen stays on the back
			// stack; the finish broadcast can close it later.
			Intent intent = new Intent(mContext, SelectCountyListActivity.class);
			intent.putExtra("entity", mRightMenuList.get(position));
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null)
			unregisterReceiver(mReceiver);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignores null intents and empty actions; only the registered finish action closes the
			// screen.
			if (intent == null)
				return;
			String action = intent.getAction();
			if (TextUtils.isEmpty(action))
				return;
			if (action.equals("com.xizuelife.intent.action.FINISH_CHANGE_CITY_ACTION")) {
				finish();
			} 

		}
	};

}
