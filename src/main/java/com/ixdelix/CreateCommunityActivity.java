/*
 * Collects the details of a new community (city, type, name, address with coordinates,
 * description, optional notice and picture) and posts them to the server. On create it starts a
 * one-shot location fix that fills the coordinates, the city label and the address field. Picking
 * a city or a map point in another activity, started for a result, overwrites those values in
 * onActivityResult. The submit handler in onClick copies every field into the mInput strings and
 * checks them before createCommunity sends the request; on success the screen returns RESULT_OK to
 * its caller and closes.
 */
package com.ixdelix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixdelix.entity.CityEntity;
import com.ixdelix.entity.CommunityEntity;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.MorePicture;
import com.ixdelix.entity.ParamsKey;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.widget.SildingFinishLayout;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.util.ToolUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreateCommunityActivity extends PhotoBaseActivity {

	private LinearLayout mTypeLayout;
	private LinearLayout mSelectCityLayout;
	private List<String> mMenuList = new ArrayList<String>();
	/**
	 * 1-based type code sent as "type": 1, 2 or 3 for the first, second or third menu entry; it
	 * starts at 1 because the first entry is drawn checked.
	 */
	private int mSelectIndex = 1;
	private Button mCommintBtn;
	
	private EditText mCommunityNameEdit;
	private EditText mMapAddrEdt; //地图地址
	private TextView mMapAddrTextView;
	private EditText mCommunityEditDesc;
	private EditText mNotifyDesEdit;
	private CheckBox mCheckBox;
	private LinearLayout mMapAddrLayout;
	private TextView mCityTextView;
	/**
	 * City whose id is sent as "cityid"; it comes from the stored community in setupViews or from
	 * the city picker, and submit refuses a null city or id 0.
	 */
	private CityEntity mCityEntity;
	private MapInfo mMapInfo;
	
	private String communityImagePath;
	private ImageView communityImage;
	
	private final static int SELECT_CITY = 1;
	private static final int SELECT_MAP_ADDR = 2;
	private String mInputCommunitName = "";
	private String mInputCommunityAddr = "";
	private String mInputCommunityDesc = "";
	private String mInputNotifyDesc = "";
	/**
	 * Coordinates kept as strings; an empty value means no location yet, which blocks submit.
	 */
	private String mLat="";
	private String mLng="";
	/**
	 * 1 when the notice checkbox is ticked, otherwise 0.
	 */
	private int mIsNotice;
	public static final String TEMP_COMMUNITY_FILE_NAME = "community.jpg";
	private Bitmap mBitmap;
	/**
	 * Non-null only while a location fix is pending; both the callback and onDestroy set it to
	 * null, so a late callback can tell the screen is gone.
	 */
	LocationClient mLocationClient;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_community_view);
		// Locating starts at once, and the progress dialog stays up until the first fix arrives.
		loadMapInfo();
		
		
	}
	
	@Override
	public void setupViews() {
		setTitleContent(R.drawable.back_btn, 0, "添加");
		mLeftLayout.setOnClickListener(this);
		mTitleLayout.setBackgroundResource(R.color.new_top_title_color);
		
		mTypeLayout = (LinearLayout) findViewById(R.id.type_layout);
		mSelectCityLayout = (LinearLayout) findViewById(R.id.select_city_layout);
		mSelectCityLayout.setOnClickListener(this);
		initTypeMenu();
		SildingFinishLayout sildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout); 
		sildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
			@Override
			public void onSildingFinish() {
				finish();
			}
		});
		sildingFinishLayout.setTouchView(sildingFinishLayout);
		
		mCityTextView = (TextView) findViewById(R.id.city);
		
		mCommunityNameEdit = (EditText) findViewById(R.id.community_name);
		mCommunityNameEdit.clearFocus();
		// The text fields start unfocusable so none grabs focus and the keyboard when the screen
		// opens; tapping one in onClick makes it focusable again.
		mCommunityNameEdit.setFocusable(false);
		mCommunityNameEdit.setOnClickListener(this);
		
		mCommunityEditDesc = (EditText) findViewById(R.id.community_edit_desc);
		mCommunityEditDesc.clearFocus();
		mCommunityEditDesc.setFocusable(false);
		mCommunityEditDesc.setOnClickListener(this);
		
		mNotifyDesEdit = (EditText) findViewById(R.id.notify_des);
		mNotifyDesEdit.clearFocus();
		mNotifyDesEdit.setFocusable(false);
		mNotifyDesEdit.setOnClickListener(this);
		
		mCommintBtn  = (Button) findViewById(R.id.commint_btn);
		mCommintBtn.setOnClickListener(this);
		
		mMapAddrLayout = (LinearLayout) findViewById(R.id.map_layout);
		mMapAddrLayout.setOnClickListener(this);
		mCheckBox = (CheckBox) findViewById(R.id.disagree_protrol);
		mMapAddrEdt = (EditText) findViewById(R.id.map_addrEdt); //用户手写的地址
		mMapAddrTextView = (TextView) findViewById(R.id.map_addrTextView); //地图地址
		mMapAddrTextView.setVisibility(View.GONE);
		mMapAddrEdt.setVisibility(View.VISIBLE);
		mMapAddrTextView.setOnClickListener(this);
		// Preselects the city of the stored community; the location fix only changes the label
		// text, never mCityEntity, so submit still needs a city from here or the picker.
		CommunityEntity communityEntity = Common.getCommunity(mContext);
		if(communityEntity != null  && communityEntity.city != null){
			mCityEntity = communityEntity.city;
		}
		
		communityImage = (ImageView) findViewById(R.id.community_image);
		communityImage.setOnClickListener(this);
		
		mMapAddrEdt.addTextChangedListener(mTextWatcher);
		// When the address field gains focus the other three fields are made unfocusable again, so
		// each must be tapped once more before it can be typed into.
		mMapAddrEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					mCommunityEditDesc.clearFocus();
					mCommunityNameEdit.clearFocus();
					mNotifyDesEdit.clearFocus();
					mCommunityEditDesc.setFocusable(false);
					mCommunityNameEdit.setFocusable(false);
					mNotifyDesEdit.setFocusable(false);
				}
			}
		});
	}
	private void loadMapInfo(){
		showProgressDialog();
		mLocationClient = ToolUtil.getLocation(mContext, new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation bdLocation) {
				hideProgressDialog();
				// Stopping after the first fix means only one result is used; a null client means
				// onDestroy already ran, so the views are left alone.
				if(mLocationClient != null){
					mLocationClient.stop();
					mLocationClient = null;
				}else{
					Log.e(TAG, "页面已经退出");
					return;
				}
				
				double lat = bdLocation.getLatitude();
				double lng = bdLocation.getLongitude();
				mLat = String.valueOf(lat);
				mLng = String.valueOf(lng);
				// The street and street number are joined with no separator.
				mMapInfo = new MapInfo(bdLocation.getProvince(), bdLocation.getCity(), bdLocation.getDistrict(), bdLocation.getAddrStr(),
						(bdLocation.getStreet()+bdLocation.getStreetNumber()), mLat, mLng);
				MapInfo mInfo = new MapInfo();
				mInfo.setLat(String.valueOf(mLat));
				mInfo.setLon(String.valueOf(mLng));
				// Only the coordinates are saved as the current location, not the address text.
				Common.saveCurrentLocation(mContext, mInfo);
				// A non-empty address goes into the editable field; otherwise the tappable text
				// view is shown so the user can pick a point on the map.
				if(!TextUtils.isEmpty(bdLocation.getAddrStr())){
					mMapAddrEdt.setVisibility(View.VISIBLE);
					mMapAddrTextView.setVisibility(View.GONE);
					mMapAddrEdt.setText(bdLocation.getAddrStr());
				}else{
					mMapAddrEdt.setVisibility(View.GONE);
					mMapAddrTextView.setVisibility(View.VISIBLE);
				}
				mCityTextView.setText(bdLocation.getCity());
			
			}
		});
	}
	@Override
	protected void onDestroy() {
		// Setting the field to null here is what makes a callback that arrives later return early.
		if(mLocationClient != null){
			mLocationClient.stop();
			mLocationClient = null;
		}
		super.onDestroy();
	}
	private void initTypeMenu(){
		mMenuList.add("小区");
		mMenuList.add("校园");
		mMenuList.add("写字楼");
		
		// Each entry gets an equal share of the screen width minus 110dp; for example a 1080px
		// screen at density 3 gives (1080 - 330) / 3 = 250px per entry.
		final int singleWidth = (ScreenUtils.getScreenWidth(mContext) -FeatureFunction.dip2px(mContext, 110))/3;
		for(int i=0;i<mMenuList.size();i++){
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(singleWidth,LinearLayout.LayoutParams.MATCH_PARENT);
			View view = LayoutInflater.from(mContext).inflate(R.layout.select_radio_button, null);
			// Child ids are the positions 0 to 2; these views use their own listener below, not
			// the activity's onClick.
			view.setId(i);
			ImageView imageView = (ImageView) view.findViewById(R.id.menu_check);
			imageView.setPadding(0, 0, 0, 0);
			TextView menuTitle = (TextView) view.findViewById(R.id.menu_title);
			menuTitle.setText(mMenuList.get(i));
			if(i == 0){
				imageView.setImageResource(R.drawable.blue_check);
			}
			else{
				imageView.setImageResource(R.drawable.blue_uncheck);
			}
			final int index = i;
			 {
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Acts as a radio group: the tapped child is checked and every other child
						// is unchecked.
						for (int i = 0; i < mTypeLayout.getChildCount(); i++) {
							View child = mTypeLayout.getChildAt(i);
							ImageView imageView = (ImageView) child.findViewById(R.id.menu_check);
							if(child == view){
								// Stores the 1-based code, so tapping the third entry (index 2)
								// sets mSelectIndex to 3.
								mSelectIndex = index + 1;
								imageView.setImageResource(R.drawable.blue_check);
								//更新提示信息
								String communityName = mCommunityNameEdit.getText().toString();
								// The notice is rebuilt only when a name is entered, and it
								// replaces whatever is in the notice field; for name A and type 2
								// it becomes "《A》校园创建了,大家赶快来呀!".
								if(!TextUtils.isEmpty(communityName)){
									if(!TextUtils.isEmpty(mInputNotifyDesc)){
										mInputNotifyDesc = "";
									}
									mInputNotifyDesc = "《"+communityName+"》";
									switch (mSelectIndex) {
										case 1:
											mInputNotifyDesc += "小区";
											break;
										case 2:
											mInputNotifyDesc += "校园";
											break;
										case 3:
											mInputNotifyDesc += "写字楼";
											break;
									}
									mInputNotifyDesc += "创建了,大家赶快来呀!";
									if(!TextUtils.isEmpty(mInputNotifyDesc)){
										mNotifyDesEdit.setText(mInputNotifyDesc);
									}
								}
							}else{
								imageView.setImageResource(R.drawable.blue_uncheck);
							}
						}
					}
				});
			}
			// Inserting at position i keeps the child order the same as the menu index.
			mTypeLayout.addView(view, i, layoutParams);
			
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		 // The keyboard is hidden for every click; the three tap-to-edit cases then bring it back
		 // with showKeyBoard.
		 hideKeyboard();
		switch (v.getId()) {
			case R.id.leftlayout:
				finish();
				break;
			case R.id.select_city_layout:
				Intent intent = new Intent();
				intent.setClass(mContext, ChangeCityListActivity.class);
				startActivityForResult(intent, SELECT_CITY);
				break;
			case R.id.community_name:
				
				mCommunityNameEdit.setFocusable(true);
				mCommunityNameEdit.setFocusableInTouchMode(true); 
				mCommunityNameEdit.requestFocus();
				showKeyBoard();
				break;
			case R.id.community_edit_desc:
				mCommunityEditDesc.setFocusable(true);
				mCommunityEditDesc.setFocusableInTouchMode(true); 
				mCommunityEditDesc.requestFocus();
				showKeyBoard();
				break;
			case R.id.notify_des:
				mNotifyDesEdit.setFocusable(true);
				mNotifyDesEdit.setFocusableInTouchMode(true); 
				mNotifyDesEdit.requestFocus();
				showKeyBoard();
				break;
			case R.id.commint_btn:
				// All fields are read first so the checks below and createCommunity use the same
				// values.
				mInputCommunitName = mCommunityNameEdit.getText().toString();
				mInputCommunityAddr = mMapAddrEdt.getText().toString();
				mInputCommunityDesc = mCommunityEditDesc.getText().toString();
				mInputNotifyDesc = mNotifyDesEdit.getText().toString();
				mIsNotice = mCheckBox.isChecked() ? 1 : 0;
				// Checks run in order city, name, address, coordinates; the first failure shows a
				// toast and stops, while the description and notice may be empty.
				if (mCityEntity == null || mCityEntity.id == 0) {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.please_select_city), Toast.LENGTH_LONG).show();
					return;
				}
				if (mInputCommunitName == null || mInputCommunitName.equals("")) {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.please_write_community_name), Toast.LENGTH_LONG).show();
					return;
				}
				if(mInputCommunityAddr == null || mInputCommunityAddr.equals("")){
					Toast.makeText(mContext, mContext.getResources().getString(R.string.please_write_community_addr), Toast.LENGTH_LONG).show();
					return;
				}
                if (TextUtils.isEmpty(mLat) || TextUtils.isEmpty(mLng)) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.please_select_map_addr), Toast.LENGTH_LONG).show();
                    return;
                }
				createCommunity();
				break;
			case R.id.map_layout:
			// Both the map row and the placeholder text open the map picker under SELECT_MAP_ADDR.
			case R.id.map_addrTextView:
				Intent intent1 = new Intent();
				intent1.setClass(mContext, LocationActivity.class);
				startActivityForResult(intent1,SELECT_MAP_ADDR);
				break;
		    case R.id.community_image:
		    	selectImg();
		    	break;
			default:
				break;
		}
	}
	/**
	 * 弹出软键盘
	 */
	private void showKeyBoard(){
		InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state instead of forcing it open.
		inputmanger.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	    
	}

	
	
    /**
     * Sends the values that onClick checked; it must only be reached from the submit branch, which
     * guarantees a non-null mCityEntity.
     */
    private void createCommunity(){
      	showProgressDialog();
      	List<MorePicture> listPictures = new ArrayList<MorePicture>();
      	// Without a chosen picture the "pic" parameter carries an empty list.
      	if(!TextUtils.isEmpty(communityImagePath)){
      		listPictures.add(new MorePicture("community", communityImagePath));
      	}
      	List<ParamsKey> params = new ArrayList<ParamsKey>();
      	params.add(new ParamsKey(true, "uid", Common.getUid(mContext)));
      	params.add(new ParamsKey(true, "cityid", mCityEntity.id + ""));
      	params.add(new ParamsKey(true, "type", mSelectIndex+""));
      	params.add(new ParamsKey(true, "name", mInputCommunitName));
      	params.add(new ParamsKey(true, "address", mInputCommunityAddr));
      	params.add(new ParamsKey(true, "lat", mLat));
      	params.add(new ParamsKey(true, "lng", mLng));
      	params.add(new ParamsKey(true, "description", mInputCommunityDesc));
      	params.add(new ParamsKey(true, "isnotice", mIsNotice+""));
      	params.add(new ParamsKey(true, "notice", mInputNotifyDesc));
      	params.add(new ParamsKey(true, "pic", listPictures));
      	// On an error or a false result only the dialog is hidden and the screen stays open for
      	// another try; on success the reply's data is logged and RESULT_OK is set before
      	// finishing.
      	getData(new CallBack<JSONObject>() {
    		
    		@Override
    		public void onError(VolleyError error) {
    			hideProgressDialog();
    		}

    		@Override
    		public void onComplete(boolean result, JSONObject data) {
    			hideProgressDialog();
    			if(!result){
    				return;
    			}
    			Log.e("创建社区", data.getString("data"));
    			setResult(Activity.RESULT_OK);
    			finish();
    		}
    	},  "https://www.api.example/index.php" + GlobalInterface.CREATECITYLIST, FeatureFunction.spellParams(params));
      }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Dispatches on the request code: the two pickers started from onClick, plus the camera,
    	// crop and gallery codes used by the photo base class.
    	switch (requestCode) {
		case SELECT_CITY:
			if(resultCode == Activity.RESULT_OK){
				// Replacing the entity changes the id that is submitted, not only the label.
				mCityEntity = (CityEntity) data.getSerializableExtra("city");
				mCityTextView.setText(mCityEntity.name);
			}
			break;
		case SELECT_MAP_ADDR:
			if(resultCode == Activity.RESULT_OK){
				mMapInfo = (MapInfo) data.getSerializableExtra("mapInfo");
				// Map picker coordinates replace those from the location fix.
				mLat = mMapInfo.getLat();
				mLng = mMapInfo.getLon();
				if(!TextUtils.isEmpty(mMapInfo.getAddr())){
					mMapAddrEdt.setVisibility(View.VISIBLE);
					mMapAddrTextView.setVisibility(View.GONE);
					mMapAddrEdt.setText(mMapInfo.getAddr());
				}else{
					mMapAddrEdt.setVisibility(View.GONE);
					mMapAddrTextView.setVisibility(View.VISIBLE);
				}
			}
			break;
		case REQUEST_CAMERA:
			if (resultCode == RESULT_OK) {
				// Camera and gallery results are handed to the inherited doChoose.
				doChoose(true, data, true, "", 0, 0);
			}
			break;
		case REQUEST_PICTURE:
			if (resultCode == RESULT_OK) {
				Bundle picData = data.getExtras();
				if (picData != null) {
					// The image view is cleared before the old bitmap is recycled so it never
					// draws a recycled bitmap.
					communityImage.setImageBitmap(null);
					if (mBitmap != null && !mBitmap.isRecycled()) {
						mBitmap.recycle();
						mBitmap = null;
					}
					mBitmap = picData.getParcelable("data");
					communityImage.setImageBitmap(mBitmap);
					// Any earlier temp file is deleted before the new bitmap is written; the saved
					// path is what createCommunity uploads as the picture.
					File file = new File(Environment.getExternalStorageDirectory() + "/CynoRaLife/"
							+ TEMP_COMMUNITY_FILE_NAME);
					if (file != null && file.exists()) {
						file.delete();
					}
					/** 先生成一个文件 */
					communityImagePath = FeatureFunction.saveTempBitmap(mBitmap, TEMP_COMMUNITY_FILE_NAME);
				}
			}
			break;
		case REQUEST_GALLERY:
			/** 选择完图片后获取其路径并生成一个缩略图 */
			if (resultCode == RESULT_OK) {
				doChoose(false, data);
			}
			break;
        default:
            break;
		}
    }
    
    /**
     * Keeps the address field and the placeholder text exclusive: typing shows the field, and
     * clearing it switches back to the placeholder.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			//用户手动输入
			if(mMapAddrEdt.getVisibility() == View.GONE){
				mMapAddrEdt.setVisibility(View.VISIBLE);
				mMapAddrTextView.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// An empty address hides the field and shows the tappable placeholder, so the map
			// picker becomes the way to enter an address.
			if(s.length() > 0){
				mMapAddrEdt.setVisibility(View.VISIBLE);
				mMapAddrTextView.setVisibility(View.GONE);
			}else{
				mMapAddrEdt.setVisibility(View.GONE);
				mMapAddrTextView.setVisibility(View.VISIBLE);
			}
		}
	};
}
