/*
 * Shows the goods brands for one category and returns the brand the user taps to the caller. The
 * category id and type come from the launching intent and are sent to the server, and the returned
 * array is appended to goodsBrandsList. The adapter is built once over that same list and is only
 * notified after later updates. Tapping a row stores the name as the "brandName" result extra with
 * RESULT_OK and closes the screen.
 */
package com.ixdelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.R;
import com.ixdelix.adapter.GoodsBrandsAdapter;
import com.ixdelix.entity.GoodsBrandsEntity;
import com.ixdelix.global.GlobalInterface;
import com.cynora.framework.BaseActivity;
import com.cynora.framework.api.CallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrandMenuActivity extends BaseActivity {

	private ListView brandListView;
	private GoodsBrandsAdapter brandsAdapter;
	/**
	 * Backing list handed to the adapter. Responses only append to it with addAll, so the adapter
	 * keeps seeing the same list instance.
	 */
	private List<GoodsBrandsEntity> goodsBrandsList = new ArrayList<GoodsBrandsEntity>();
	private ArrayList<String> brandList;
	private LinearLayout mMenuLeftLayout;
	private String mCateId;
	private String mCateType;
	private String brandName;
	private ImageView goTopImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_menu);
	}

	@Override
	public void setupViews() {
		// Both extras are read before the request is made, because getBrandsDataList sends mCateId
		// and mCateType as parameters.
		mCateType = getIntent().getStringExtra("cateType");
		mCateId = getIntent().getStringExtra("catid");
		initMenuView();
		getBrandsDataList();
	}

	private void initMenuView() {
		// 左上退出
		findViewById(R.id.menu_left_layout).setOnClickListener(this);

		brandListView = (ListView) findViewById(R.id.brand_menu);
		// Called before any data arrives, so the adapter exists over an empty list with row 0
		// preselected. Later calls only notify it.
		updateBrandListView();
		brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				brandsAdapter.setSelectedPos(position);
				TextView brandName_normal = (TextView) view
						.findViewById(R.id.brand_name_press);
				// Position 0 returns an empty brandName instead of its row text. Every other row
				// returns the text of its brand_name_press view.
				if (position == 0) {
					BrandMenuActivity.this.brandName = "";
				} else {
					BrandMenuActivity.this.brandName = brandName_normal
							.getText().toString();
				}
				Intent intent = new Intent();
				intent.putExtra("brandName", brandName);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	protected void getBrandsDataList() {
		Map<String, String> parmas = new HashMap<String, String>();
		parmas.put("cateid", mCateId);
		// String.valueOf turns a missing cateType extra into the text "null".
		parmas.put("catetype", String.valueOf(mCateType));
		getData(new CallBack<JSONObject>() {
			@Override
			public void onComplete(boolean success, JSONObject result) {
				hideProgressDialog();
				if (!success) {
					return;
				}
				Log.e("loveLife::", result.toJSONString());
				// The "data" field is parsed as an array. A null result leaves the list unchanged,
				// but the view is still refreshed.
				List<GoodsBrandsEntity> list = JSONArray.parseArray(
						result.getString("data"), GoodsBrandsEntity.class);
				if (list != null) {
					goodsBrandsList.addAll(list);
				}
				updateBrandListView();
			}

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}
		}, "https://www.shop.example/index.php" + GlobalInterface.GET_GOODS_BRANDS, parmas);
	}

	private void updateBrandListView() {
		if (brandsAdapter != null) {
			brandsAdapter.notifyDataSetChanged();
		} else {
			brandsAdapter = new GoodsBrandsAdapter(mContext, goodsBrandsList);
			brandsAdapter.setSelectedPos(0);
			brandListView.setAdapter(brandsAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Closing here skips setResult, so the caller receives the default RESULT_CANCELED and no
		// brandName.
		case R.id.menu_left_layout:
			finish();
			break;
		default:
			break;
		}
	}
}
