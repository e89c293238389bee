/*
 * Gathers filters for searching nearby users (gender, age range, profession and home town) and
 * sends them back in a broadcast before closing. On setup it reads the last saved location from
 * Common. Only if none is saved does it start a Baidu location request, which stores the first fix
 * it receives. Gender tiles set gender and highlight themselves through selectGender, and the
 * confirm button runs fileterSelect to build the NearlyUserSearchEntity.
 */
package com.ixdelix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.NearlyUserSearchEntity;
import com.ixdelix.global.Common;
import com.cynora.framework.util.ToolUtil;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.List;

public class FilterNearyUserActivity extends IndexActivity{

	private LinearLayout allSexLayout;
	private LinearLayout maleSexLayout;
	private LinearLayout femaleSexLayout;
	private EditText startAageEdt;
	private EditText endAgeEdit;
	private EditText professionEdt;
	private EditText hometownEdt;
	
	/**
	 * The list order (all, male, female) defines the index that selectGender highlights.
	 */
	private List<LinearLayout> genderList= new ArrayList<LinearLayout>();
	
	private String mLat = "";
	private String mLng = "";
	/**
	 * Stays null until a gender tile is tapped. The "all" tile sets an empty string, and the other
	 * two set the male and female values.
	 */
	private String gender = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_neary_user);
		
	}


	public void setupViews() {
		setChildRightTextTitleContent(R.drawable.back_btn, R.string.ok, R.string.filter);
		mRightLayout.setOnClickListener(this);
		mLeftBtn.setOnClickListener(this);
		initView();
		MapInfo mapInfo = Common.getCurrentLocation(mContext);
		if(mapInfo!=null){
			mLat =mapInfo.getLat();
			mLng = mapInfo.getLon();
		}
		if(mapInfo==null){
			getLocationData();
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		allSexLayout= (LinearLayout) findViewById(R.id.all_sexLayout);
		maleSexLayout= (LinearLayout) findViewById(R.id.male_layout);
		femaleSexLayout= (LinearLayout) findViewById(R.id.female_layout);
		startAageEdt= (EditText) findViewById(R.id.start_ageEdit);
		endAgeEdit= (EditText) findViewById(R.id.end_ageEdit);
		professionEdt= (EditText) findViewById(R.id.profession);
		hometownEdt= (EditText) findViewById(R.id.hometown);
		// The list is cleared before refilling so that a repeated call cannot add the tiles twice
		// and shift the indexes.
		if(genderList.size()>0){
			genderList.clear();
		}
		genderList.add(allSexLayout);
		genderList.add(maleSexLayout);
		genderList.add(femaleSexLayout);
		allSexLayout.setOnClickListener(this);
		maleSexLayout.setOnClickListener(this);
		femaleSexLayout.setOnClickListener(this);
	}
	
	LocationClient mLocationClient;
	
	/**
	 * 获取手机的地理位置信息
	 */
	private void getLocationData(){
		// Only one request runs at a time. The progress dialog stays up until the callback
		// arrives.
		if(mLocationClient==null){
			showProgressDialog();
			mLocationClient = ToolUtil.getLocation(mContext, new BDLocationListener() {
				public void onReceiveLocation(BDLocation bdLocation) {
					hideProgressDialog();
					// A null location leaves mLat and mLng unchanged, but the client is still
					// stopped and released below.
					if(bdLocation != null){
						mLat = String.valueOf(bdLocation.getLatitude());
						mLng = String.valueOf(bdLocation.getLongitude());
						MapInfo info = new MapInfo();
						info.setLat(String.valueOf(mLat));
						info.setLon(String.valueOf(mLng));
						Common.saveCurrentLocation(mContext, info);
					}
					if(mLocationClient != null){
						mLocationClient.stop();
						mLocationClient = null;
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// Stops a location request that has not answered yet before the activity is destroyed.
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Gives the tile at index a light blue background and all the others white; for example, index
	 * 1 highlights the male tile only.
	 */
	private void selectGender(int index){
		for(int i=0;i<genderList.size();i++){
			if(index==i){
				genderList.get(i).setBackgroundColor(Color.parseColor("#98d8f3"));
			}else{
				genderList.get(i).setBackgroundColor(Color.parseColor("#ffffff"));
			}
		}
	}
	
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_layout:
			fileterSelect();
			break;
		case R.id.all_sexLayout:
			gender="";
			selectGender(0);
			break;
		case R.id.male_layout:
			gender="男";
			selectGender(1);
			break;
		case R.id.female_layout:
			gender="女";
			selectGender(2);
			break;
		}
	}
	
	private void fileterSelect(){
		String age=null;
		// Both age fields empty means no age filter (null). If only one is filled, the search is
		// aborted with a toast, and so is a minimum above the maximum. Otherwise both are joined
		// with a dash, so 18 and 30 give "18-30".
		if(TextUtils.isEmpty(startAageEdt.getText().toString().trim())&&TextUtils.isEmpty(endAgeEdit.getText().toString().trim())){
			age=null;
		}else{
			if(TextUtils.isEmpty(startAageEdt.getText().toString().trim())){
				new XZToast(mContext, "请填写最小年龄");
				return;
			}
			if(TextUtils.isEmpty(endAgeEdit.getText().toString().trim())){
				new XZToast(mContext, "请填写最大年龄");
				return;
			}
			if(Integer.parseInt(startAageEdt.getText().toString().trim())>Integer.parseInt(
					endAgeEdit.getText().toString().trim())){
				new XZToast(mContext, "最小年龄不能大于最大年龄");
				return;
			}
			age= startAageEdt.getText().toString().trim()+"-"+endAgeEdit.getText().toString().trim();
		}
		String profession = professionEdt.getText().toString().trim();
		String homeTown = hometownEdt.getText().toString().trim();
		NearlyUserSearchEntity searchFilter=new NearlyUserSearchEntity();
		searchFilter.gender=gender;
		searchFilter.ages=age;
		searchFilter.profession=profession;
		searchFilter.homeTown=homeTown;
		
		Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The filter goes into the Intent under the key "searchNearly", and the screen closes
        // right after the broadcast is sent.
        if (searchFilter != null) {
            bundle.putSerializable("searchNearly", searchFilter);
            intent.putExtras(bundle);
            sendBroadcast(intent);
            finish();
        }
	}
}
