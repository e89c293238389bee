/*
 * Shows a form for applying to become a merchant, validates it and submits it together with a logo
 * and up to IMAGE_MAX layout pictures. Setup loads a category list for the current position,
 * getting a location fix first when none is stored. The city or community comes from a picker
 * activity or a broadcast, and the coordinates come from the stored fix or a map screen. Pictures
 * pass through the base class's pick-and-crop flow into onActivityResult, where mPicType decides
 * whether the result becomes the logo or joins mImageList. Submission runs the registration call
 * on a worker thread and reports progress and results to mHandler.
 */
package com.ixdelix.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixdelix.ChangeCityListActivity;
import com.ixdelix.LocationActivity;
import com.ixdelix.PhotoBaseActivity;
import com.ixdelix.PhotoFragment;
import com.ixdelix.R;
import com.ixdelix.SelectCityActivity;
import com.ixdelix.ShowImageActivity;
import com.ixdelix.adapter.UploadPicAdapter;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.CityEntity;
import com.ixdelix.entity.CommunityEntity;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.NearlyShopEntity;
import com.ixdelix.entity.NearlyShopItem;
import com.ixdelix.entity.UploadImg;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.net.LoveLifeException;
import com.ixdelix.single.wheelview.SingleCalendarTimePicker;
import com.ixdelix.widget.CircleImageView;
import com.ixdelix.widget.MMAlert;
import com.ixdelix.widget.MyGridView;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.util.ToolUtil;
import com.cynora.framework.view.XZToast;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 申请成为商家
 */
public class ApplyToSellerFragment extends PhotoFragment implements AdapterView.OnItemClickListener {
    private View mView;
    private Button mCommintBtn;
    private String title;
    private int iconId;
    private int textColor;

    private EditText mShopNameTextView;
    private EditText mShopDescTextView;
    private TextView mMapAddrTextView;
    private EditText mShopAddrEdit;
    private EditText mPhoneEdit;
    private EditText mDescEdit;
    private EditText mCompanyEdit;
    private EditText mContactEdit;
    private EditText mCompanyPhoneEdit;
    private MyGridView myGridView;
    private UploadPicAdapter mAdapter;
    /**
     * Upper bound on real pictures. When a new picture makes the count reach this value, the add
     * tile is dropped: with 5 pictures plus the tile (6 entries), adding one gives 7 entries, 7 -
     * 1 == 6, so the tile is removed and 6 pictures remain.
     */
    private int IMAGE_MAX = 6;
    /**
     * Entries with mType 0 are chosen pictures identified by mPicPath, and mType 1 is the
     * add-picture tile kept as the last entry while there is room. The adapter holds this same
     * list, so every change must be followed by notifyDataSetChanged.
     */
    private List<UploadImg> mImageList = new ArrayList<UploadImg>();
    private ArrayList<NearlyShopEntity> mIndustryMenuList = new ArrayList<NearlyShopEntity>();// 行业分类菜单

    private ArrayList<NearlyShopEntity> mFastCateMenuList = new ArrayList<NearlyShopEntity>();// 居家服务分类菜单

    private LinearLayout mTimeLayout;
    private LinearLayout mShopMapAddrLayout;
    private LinearLayout mSelectPicLayout;
    private RelativeLayout mSelectCityLayout;
    private TextView startTimeTextView;
    private TextView endTimeTextView;
    private TextView mCityNameTextView;
    private TextView mCityNameTitleTV;
    private TextView mFastCateNameTV;

    /**
     * Taken from the stored current community and used only for the category request.
     */
    private int mCommunityId;// 社区id
    /**
     * Set by the change_city broadcast and sent as the community id only when mSellType is 3.
     */
    private int mCStoreCommunityId;
    private String mInputName;// 商家名称
    private String mInputDescription;// 商铺介绍
    private String mInputAddress;// 商家地址
    /**
     * A value of 0 in either coordinate is treated as unknown, both when building request
     * parameters and by submit().
     */
    private double mLat;// 纬度
    private double mLng;// 经度
    private String mInputContact;// 商家联系电话
    private String mInputRemark;// 商铺简介
    private String mInputCompanyname;// 公司名称
    private String mInputContactperson;// 公司联系人
    private String mInputCompanyphone;// 公司联系方式
    /**
     * Read from the "type" argument and 0 if there are none. Type 1 hides business hours and uses
     * the hot-shop category request, type 3 picks a community instead of a city, and the other
     * types send mSellType - 1 as the category type.
     */
    private int mSellType;// 商家类型
    private int mSendType;// 配送类型
    private String cityNameString;
    private int cityId;
    private SingleCalendarTimePicker startDataPicker;
    private SingleCalendarTimePicker endDataPicker;
    private LocationClient mLocationClient;

    private CommunityEntity currentCommunityEntity;
    /**
     * Street address returned by the map screen, sent with the registration.
     */
    private String MMapAddress;
    private CircleImageView mImageView;// 店铺logo

    /**
     * Set to the fixed album path once a logo crop finishes; stays null until then and is passed
     * as the logo.
     */
    private String shopImagePaht;
    private Bitmap mBitmap;
    private int mPicType;// 区别选择店铺logo和普通排版图 1店铺logo 2普通排版图
    /**
     * Crop size for the logo: imageHeight is two thirds of the screen width, so a 1080-pixel-wide
     * screen gives 720.
     */
    private int screemWidth;
    private int imageHeight;
    /**
     * Base name of the temporary file under the app's external storage folder, deleted after a
     * logo has been decoded.
     */
    private String mTempFileName = "shop_image";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both types stay 0, which takes the non-1 branches everywhere.
        if (getArguments() != null) {
            mSellType = getArguments().getInt("type");
            mSendType = getArguments().getInt("sendType");
        }
        screemWidth = ScreenUtils.getScreenWidth(mContext);
        // Integer arithmetic: width 1080 gives 1080 * 2 / 3 = 720, and width 1081 also gives 720.
        imageHeight = screemWidth * 2 / 3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the view is kept in mView so setupViews can look up the form
        // widgets.
        mView = inflater.inflate(R.layout.apply_to_seller_fragment, null);
        return mView;
    }

    @Override
    public void setupViews(View v) {
        super.setupViews(v);
        // Registered here and unregistered in onDestroy. It delivers the city and community chosen
        // in the community list, which is started without a result.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xizuelife.intent.action.change_city");
        mContext.registerReceiver(mReceiver, filter);
        currentCommunityEntity = Common.getCurrentCommunity(mContext);
        // With no stored community, mCommunityId stays 0 and initCategoryData stops with a toast
        // for every type except 1.
        if (currentCommunityEntity != null) {
            mCommunityId = currentCommunityEntity.community.id;
        }
        // initView must run before the visibility change and before initGridView, because it
        // assigns mTimeLayout and myGridView.
        initView(mView);
        if (mSellType == 1) {
            mTimeLayout.setVisibility(View.GONE);
        } else {
            mTimeLayout.setVisibility(View.VISIBLE);
        }

        initGridView();

        // 本地没有储存经纬度则先定位，否则直接请求分类数据
        MapInfo currentLocation = Common.getCurrentLocation(mContext);
        // A stored value that is not a number makes parseDouble throw here.
        if (currentLocation != null) {
            mLat = Double.parseDouble(currentLocation.getLat());// 纬
            mLng = Double.parseDouble(currentLocation.getLon());// 经
        }
        // Without a stored fix, category loading waits for the location callback, which calls
        // initCategoryData itself.
        if (currentLocation == null) {
            getLocationData();
        } else {
            initCategoryData();
        }
    }

    /**
     * 初始化view
     *
     * @param v
     */
    private void initView(View v) {
        mSelectCityLayout = (RelativeLayout) v.findViewById(R.id.city_layout);
        // All clickable views use this fragment as listener and are routed by view id in onClick.
        mSelectCityLayout.setOnClickListener(this);

        mFastCateNameTV = (TextView) v.findViewById(R.id.fastcatename);

        mCityNameTitleTV = (TextView) v.findViewById(R.id.city_name_tv);
        // Community-type merchants choose a community, so the row is labelled that way.
        if (mSellType == 3) {
            mCityNameTitleTV.setText("请选择社区");
        } else {
            mCityNameTitleTV.setText("请选择城市");
        }
        mCityNameTextView = (TextView) v.findViewById(R.id.city_name);
        mShopNameTextView = (EditText) v.findViewById(R.id.shop_name_edt);
        mShopDescTextView = (EditText) v.findViewById(R.id.shop_desc);
        mShopAddrEdit = (EditText) v.findViewById(R.id.shop_addr_Edt);
        mShopMapAddrLayout = (LinearLayout) v.findViewById(R.id.shop_map_addr_layout);
        mShopMapAddrLayout.setOnClickListener(this);
        mMapAddrTextView = (TextView) v.findViewById(R.id.map_addr);
        mPhoneEdit = (EditText) v.findViewById(R.id.phoneEdt);
        mDescEdit = (EditText) v.findViewById(R.id.desc_edit);
        mCompanyEdit = (EditText) v.findViewById(R.id.company_edit);
        mContactEdit = (EditText) v.findViewById(R.id.contant_edit);
        mCompanyPhoneEdit = (EditText) v.findViewById(R.id.company_phone_edit);
        mCommintBtn = (Button) v.findViewById(R.id.commint_btn);
        mCommintBtn.setOnClickListener(this);

        startTimeTextView = (TextView) v.findViewById(R.id.start_time);
        endTimeTextView = (TextView) v.findViewById(R.id.end_time);
        // Each picker writes into its own text view, and submit() reads the business hours back
        // from those views.
        startDataPicker = new SingleCalendarTimePicker(mContext, startTimeTextView);
        endDataPicker = new SingleCalendarTimePicker(mContext, endTimeTextView);
        startTimeTextView.setOnClickListener(this);
        endTimeTextView.setOnClickListener(this);

        myGridView = (MyGridView) v.findViewById(R.id.gridview);
        mTimeLayout = (LinearLayout) v.findViewById(R.id.time_layout);

        mSelectPicLayout = (LinearLayout) v.findViewById(R.id.select_pic_layout);
        mSelectPicLayout.setOnClickListener(this);
        mImageView = (CircleImageView) v.findViewById(R.id.header);
    }

    /***
     * 初始化gridview
     */
    private void initGridView() {
        // Seeds the list with the add tile so the grid always opens with a button for adding
        // pictures.
        mImageList.add(new UploadImg("", 1));
        mAdapter = new UploadPicAdapter(mContext, mImageList);
        myGridView.setAdapter(mAdapter);
        myGridView.setOnItemClickListener(this);
    }

    /**
     * Requests the category menu and stores it in mIndustryMenuList. Type 1 asks for hot shops,
     * and the other types need a community id and send their type as mSellType - 1: type 2 sends
     * "1" and type 3 sends "2".
     */
    private void initCategoryData() {
        String url = "";
        Map<String, String> mParams = new HashMap<String, String>();
        // Coordinates are sent only when both are known; otherwise the request carries no
        // position.
        if (mLat != 0 && mLng != 0) {
            mParams.put("lng", String.valueOf(mLng));
            mParams.put("lat", String.valueOf(mLat));
        }
        if (mSellType == 1) {
            mParams.put("is_show_hot", "1");
            url = "https://www.lifeshop.example/index.php" + GlobalInterface.LOVE_SHOP_MAIN;
        } else {
            // Stops before any request or progress dialog when no community is stored.
            if (mCommunityId <= 0) {
                new XZToast(mContext, "社区不存在");
                return;
            }
            mParams.put("comid", String.valueOf(mCommunityId));
            mParams.put("type", String.valueOf((mSellType - 1)));
            url = "https://www.lifeshop.example/index.php" + GlobalInterface.NEARSHOPCAT;
        }
        showProgressDialog();
        // On success the "data" field is parsed as a list of entities and replaces the menu
        // contents. A failed result only hides the dialog.
        getData(new CallBack<JSONObject>() {
            @Override
            public void onComplete(boolean isSuccess, JSONObject jo) {
                hideProgressDialog();
                if (!isSuccess)
                    return;
                List<NearlyShopEntity> nearshopList = JSONObject.parseArray(jo.getString("data"),
                        NearlyShopEntity.class);
                if (mIndustryMenuList != null || mIndustryMenuList.size() > 0) {
                    mIndustryMenuList.clear();
                }
                if (nearshopList != null && nearshopList.size() > 0) {
                    mIndustryMenuList.addAll(nearshopList);
                }
            }

            @Override
            public void onError(VolleyError e) {
                hideProgressDialog();
                new XZToast(mContext, e.errorMsg);
            }
        }, url, mParams);

    }

    /**
     * Loads the fast-service category list into mFastCateMenuList in the same way as
     * initCategoryData. It sends the user id only when one is stored and the coordinates only when
     * both are known.
     */
    public void getCatList() {
        String uid = Common.getUid(mContext);
        HashMap<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(uid)) {
            params.put("uid", uid);
        }
        if (mLat != 0 && mLng != 0) {
            params.put("lng", String.valueOf(mLng));
            params.put("lat", String.valueOf(mLat));
        }

        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onComplete(boolean isSuccess, JSONObject jo) {
                hideProgressDialog();
                if (!isSuccess)
                    return;
                List<NearlyShopEntity> fastList = JSONObject.parseArray(jo.getString("data"),
                        NearlyShopEntity.class);
                if (mFastCateMenuList != null || mFastCateMenuList.size() > 0) {
                    mFastCateMenuList.clear();
                }
                if (fastList != null && fastList.size() > 0) {
                    mFastCateMenuList.addAll(fastList);
                }
            }

            @Override
            public void onError(VolleyError e) {
                hideProgressDialog();
                new XZToast(mContext, e.errorMsg);
            }
        }, "https://www.lifeshop.example/index.php" + GlobalInterface.FASTCATES, params);
    }

    /***
     * 获取用户当前经纬度
     */
    private void getLocationData() {
        // Only one location request runs at a time; the callback clears mLocationClient so a later
        // call can start another.
        if (mLocationClient == null) {
            mLocationClient = ToolUtil.getLocation(mContext, new BDLocationListener() {

                @Override
                public void onReceiveLocation(BDLocation location) {
                    // With a null fix, the current mLat and mLng are kept. They are still used for
                    // the category request and saved as the current location.
                    if (location != null) {
                        mLat = location.getLatitude();
                        mLng = location.getLongitude();
                        Log.e("LoveLift::", String.valueOf(mLat) + "----" + "weidu:" + String.valueOf(mLng));
                    }
                    initCategoryData();

                    // Stopping the client after the first fix makes the request one-shot.
                    if (mLocationClient != null) {
                        mLocationClient.stop();
                        mLocationClient = null;
                    }
                    MapInfo mapInfo = new MapInfo();
                    mapInfo.setLat(String.valueOf(mLat));
                    mapInfo.setLon(String.valueOf(mLng));
                    Common.saveCurrentLocation(mContext, mapInfo);
                }
            });
        }

    }

    @Override
    public void selectImg() {
        // Item 0 opens the gallery and item 1 the camera. The picked image returns through
        // onActivityResult under REQUEST_GALLERY or REQUEST_CAMERA, and mPicType must already be
        // set by the caller.
        String[] mStrings = mContext.getResources().getStringArray(R.array.camer_item);
        MMAlert.showAlert(mContext, "", mStrings, null, new MMAlert.OnAlertSelectId() {

            @Override
            public void onClick(int whichButton) {
                Log.e("whichButton", "whichButton: " + whichButton);
                switch (whichButton) {
                    case 0:
                        getImageFromGallery();
                        break;
                    case 1:
                        getImageFromCamera(FeatureFunction.getPhotoFileName(1));
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first, and ids not listed here fall through the
        // switch.
        super.onClick(v);
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.city_layout:
                // The community list is started without a result; the chosen community arrives
                // through mReceiver instead.
                if (mSellType == 3) {
                    intent.setClass(mContext, ChangeCityListActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(mContext, SelectCityActivity.class);
                    // Request 56 returns the chosen city in the "city" extra.
                    startActivityForResult(intent, 56);
                }
                break;
            case R.id.commint_btn:
                submit();
                break;
            case R.id.start_time:
                startDataPicker.show(v, mContext);
                break;
            case R.id.end_time:
                endDataPicker.show(v, mContext);
                break;

            case R.id.shop_map_addr_layout:
                intent.setClass(mContext, LocationActivity.class);
                // Request 58 returns a map location that sets mLat, mLng and MMapAddress.
                startActivityForResult(intent, 58);
                break;
            case R.id.select_pic_layout:
                // Marks the pick as a logo so the result is cropped to screen width by imageHeight
                // and shown in mImageView.
                mPicType = 1;
                selectImg();
                break;
        }
    }

    /**
     * Copies every field into the member variables read by the worker thread, then runs the checks
     * in order. The first failing check shows a toast and stops, so only one problem is reported
     * per tap.
     */
    private void submit() {
        mInputName = mShopNameTextView.getText().toString();
        mInputDescription = mShopDescTextView.getText().toString();
        mInputAddress = mShopAddrEdit.getText().toString();
        mInputContact = mPhoneEdit.getText().toString();
        mInputRemark = mDescEdit.getText().toString();
        mInputCompanyname = mCompanyEdit.getText().toString();
        mInputContactperson = mContactEdit.getText().toString();
        mInputCompanyphone = mCompanyPhoneEdit.getText().toString();
        String startTime = startTimeTextView.getText().toString();
        String endTime = endTimeTextView.getText().toString();

        // cityId is 0 until a city comes back from request 56 or a community broadcast arrives.
        if (cityId == 0) {
            new XZToast(mContext, "请选择城市");
            return;
        }
        if (TextUtils.isEmpty(mInputName)) {
            new XZToast(mContext, "请输入商家名称");
            return;
        }
        if (TextUtils.isEmpty(mInputDescription)) {
            new XZToast(mContext, "请输入商介绍");
            return;
        }
        // Business hours are required only for types other than 1, matching the hidden time row
        // for type 1.
        if (mSellType != 1 && (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime))) {
            new XZToast(mContext, "请选择营业时间");
            return;
        }
        if (TextUtils.isEmpty(mInputAddress)) {
            new XZToast(mContext, "请输入商铺地址");
            return;
        }
        // The coordinates may come from the stored fix, the location callback or the map screen,
        // so a position known at startup satisfies this check without visiting the map.
        if (mLat == 0 || mLng == 0) {
            new XZToast(mContext, "请选择地图地址");
            return;
        }
        if (TextUtils.isEmpty(mInputContact)) {
            new XZToast(mContext, "请输入联系电话");
            return;
        }
        // Only the length is checked: fewer than 11 characters is rejected.
        if (mInputContact.length() < 11) {
            new XZToast(mContext, "联系电话必须为11位");
            return;
        }
        // The company phone is optional, but when it is filled in it faces the same length check.
        if (!TextUtils.isEmpty(mInputCompanyphone)) {
            if (mInputCompanyphone.length() < 11) {
                new XZToast(mContext, "联系电话必须为11位");
                return;
            }
        }

        registerNew(startTime, endTime);
    }

    /**
     * 提交申请入驻商家数据
     */
    private void registerNew(final String startTime, final String endTime) {
        if (!Common.getNetWorkState()) {
            new XZToast(mContext, mContext.getResources().getString(R.string.network_error));
            return;
        }
        final int comids;
        // Only community shops send a community id; all other types send 0.
        if (mSellType == 3) {// 社区店铺
            comids = mCStoreCommunityId;
        } else {
            comids = 0;
        }
        new Thread() {
            @Override
            public void run() {
                // Message 11112 shows the progress dialog, 11121 carries the result, 11113 hides
                // the dialog and 11307 carries an error text.
                mHandler.sendEmptyMessage(11112);
                try {
                    AppState appstate = Common.getLoveLifeInfo().regShop(mSellType,// 1 商家类型
                            cityId,// 2 城市ID
                            mInputName,// 3 商店名称
                            mInputDescription, // 4 商铺介绍
                            mInputAddress,// 5 商家地址
                            mLat, // 6 纬
                            mLng, // 7 经
                            mInputContact,// 8 联系电话
                            mInputRemark, // 9 商铺简介
                            mInputCompanyname,// 10 公司名称
                            mInputContactperson,// 11 联系人
                            mInputCompanyphone,// 12 公司联系电话
                            mImageList,// 13 图片
                            comids,// 14 类型为3时为社区id
                            startTime, // 营业开始时间
                            endTime, // 结束时间
                            mSendType, // 配送类型
                            shopImagePaht, // logo
                            MMapAddress /* 地图选择的地址 */);
                    // The result is posted before the hide message, and both go through the same
                    // handler, so the result toast is shown before the dialog closes.
                    Common.sendMsg(mHandler, 11121, appstate);
                    mHandler.sendEmptyMessage(11113);
                } catch (LoveLifeException e) {
                    e.printStackTrace();
                    // The exception's status code is used as a string resource id for the message.
                    Common.sendMsg(mHandler, 11307,
                            mContext.getResources().getString(e.getStatusCode()));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Other failures hide the progress dialog and show the default error message.
                    Common.sendMsg(mHandler, 11307,
                            mContext.getResources().getString(R.string.commit_data_error));
                }
            }
        }.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 55:
                if (resultCode == Activity.RESULT_OK && intent == null) {
                    return;
                }
                break;
            case 56:
                if (resultCode == Activity.RESULT_OK) {
                    if (null == intent) {
                        return;
                    }
                    Bundle extras = null;
                    CityEntity cityEntity = new CityEntity();
                    extras = intent.getExtras();
                    // Assumes the result carries a "city" extra; the id goes into cityId, which
                    // submit() requires.
                    cityEntity = (CityEntity) extras.getSerializable("city");
                    cityNameString = cityEntity.getName();
                    cityId = cityEntity.getId();
                    if (cityNameString != null) {
                        mCityNameTextView.setText(cityNameString);
                    }
                }
                break;
            case 58:
                if (resultCode == Activity.RESULT_OK) {
                    // The coordinates change only when both latitude and longitude are present, so
                    // a result without them keeps the earlier position.
                    MapInfo info = (MapInfo) intent.getSerializableExtra("mapInfo");
                    if (!TextUtils.isEmpty(info.getLat()) && !TextUtils.isEmpty(info.getLon())) {
                        mLat = Double.parseDouble(info.getLat());
                        mLng = Double.parseDouble(info.getLon());
                    }
                    if (!TextUtils.isEmpty(info.getAddr())) {
                        // The view ends up showing the street address, which is also stored in
                        // MMapAddress for submission.
                        mMapAddrTextView.setText(info.getProvince() + info.getCtiy() + info.getDistrict());
                        mMapAddrTextView.setText(info.getAddressStreet());
                        MMapAddress = info.getAddressStreet();
                    }
                }
                break;
            case 100:// 点击分类
                // Shows the chosen category as "typeName/itemName" when a category item is
                // returned.
                if (resultCode == Activity.RESULT_OK) {
                    if (null == intent) {
                        return;
                    }
                    Bundle extras = intent.getExtras();
                    String typeName = extras.getString("typeName");
                    NearlyShopItem item = (NearlyShopItem) extras.getSerializable("category");
                    if (item != null) {
                        mFastCateNameTV.setText(typeName + "/" + item.getName());
                    }
                }
                break;

            case PhotoBaseActivity.REQUEST_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    // Logo picks pass screemWidth and imageHeight to doChoose, while layout
                    // pictures pass 0, 0 and a different third argument.
                    if (mPicType == 1) {
                        doChoose(true, intent, true, Common.getCamerUrl(mContext), screemWidth, imageHeight);
                    } else {
                        doChoose(true, intent, false, Common.getCamerUrl(mContext), 0, 0);
                    }

                }
                break;

            case PhotoBaseActivity.REQUEST_GALLERY:
                if (resultCode == Activity.RESULT_OK) {
                    if (mPicType == 1) {
                        doChoose(false, intent, true, Common.getCamerUrl(mContext), screemWidth, imageHeight);
                    } else {
                        doChoose(false, intent, false, Common.getCamerUrl(mContext), 0, 0);
                    }

                }
                break;

            case PhotoBaseActivity.REQUEST_PICTURE:
                if (resultCode == Activity.RESULT_OK) {
                    // The cropped logo is read from a fixed path under external storage, not from
                    // the intent.
                    if (mPicType == 1) { // 店铺logo
                        shopImagePaht = Environment.getExternalStorageDirectory() + "/CynoRaLife/album.jpg";
                        if (shopImagePaht != null && !shopImagePaht.equals("")) {
                            String str = shopImagePaht;
                            // The view is cleared before the old bitmap is recycled so it never
                            // draws a recycled bitmap.
                            mImageView.setImageBitmap(null);
                            if (mBitmap != null && !mBitmap.isRecycled()) {
                                mBitmap.recycle();
                                mBitmap = null;
                            }
                            mBitmap = BitmapFactory.decodeFile(str);
                            if (mBitmap != null) {
                                mImageView.setImageBitmap(mBitmap);
                            }
                            // 删除临时文件
                            String FileNamePath = Environment.getExternalStorageDirectory() + "/CynoRaLife/"
                                    + mTempFileName + ".jpg";
                            File delFile = new File(FileNamePath);
                            if (delFile != null) {
                                if (delFile.exists()) {
                                    delFile.delete();
                                }
                            }
                        }
                    } else {// 排版图
                        // Layout pictures return their path in the "path" extra.
                        String picPath = intent.getStringExtra("path");
                        if (!TextUtils.isEmpty(picPath)) {
                            // A path already in the list as a picture is ignored, so picking the
                            // same file twice adds it only once.
                            boolean isContainer = false;
                            if (mImageList.size() != 0) {
                                for (int i = 0; i < mImageList.size(); i++) {
                                    if (mImageList.get(i).mType == 0 && mImageList.get(i).mPicPath.equals(picPath)) {
                                        isContainer = true;
                                        break;
                                    }
                                }
                            }
                            if (!isContainer) {
                                // Inserting at size - 1 keeps the add tile last. If that makes
                                // IMAGE_MAX pictures, the tile is removed.
                                mImageList.add(mImageList.size() - 1, new UploadImg(picPath, 0));
                                if (mImageList.size() - 1 == IMAGE_MAX) {
                                    mImageList.remove(mImageList.size() - 1);
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;

            case 1:
                if (null == intent) {
                    return;
                }
                // Result code 2 from the image viewer replaces the whole list with the one it
                // returns.
                if (resultCode == 2) {
                    List<UploadImg> list = (List<UploadImg>) intent.getSerializableExtra("img_list");
                    if (list != null) {
                        if (mImageList != null && mImageList.size() > 0) {
                            mImageList.clear();
                        }
                        mImageList.addAll(list);
                        // An add tile is appended at the end when the list does not already end
                        // with one and there is still room for more images.
                        UploadImg.addTileIfRoom(mImageList, IMAGE_MAX);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Grid picks are layout pictures, so a later image result goes to mImageList and not to
        // the logo.
        mPicType = 2;
        if (pos < mImageList.size()) {
            if (mImageList.get(pos).mType == 0) { // 正常图片
                // In delete mode, tapping a picture removes it from the list, the view, the
                // adapter's bitmap cache and storage.
                if (mAdapter.getIsDelete()) {
                    HashMap<String, Bitmap> imageBuffer = mAdapter.getImageBuffer();// 图片缓存
                    String picPath = mImageList.get(pos).mPicPath;
                    ImageView imageView = (ImageView) myGridView.findViewWithTag(picPath);
                    mImageList.remove(pos);

                    if (imageView != null) {
                        imageView.setImageBitmap(null);
                    }
                    if (imageBuffer.get(picPath) != null) {
                        Bitmap bitmap = imageBuffer.get(picPath);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        imageBuffer.remove(picPath);
                    }
                    deleteImgFile(picPath);

                    // Removing a picture from a full list leaves room again, so the tile comes
                    // back. Deleting one of 6 pictures gives 5 pictures and the tile.
                    if (mImageList.get(mImageList.size() - 1).mType != 1) {
                        mImageList.add(new UploadImg("", 1));
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    // Opens the viewer at the tapped position with the current list; its result
                    // returns under request 1.
                    Intent intent = new Intent();
                    intent.setClass(mContext, ShowImageActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("pos", pos);
                    intent.putExtra("img_list", (Serializable) mImageList);
                    startActivityForResult(intent, 1);
                }

            } else if (mImageList.get(pos).mType == 1) { // 默认图片，添加图片按钮
                // Tapping the add tile while deleting leaves delete mode instead of adding.
                if (mAdapter.getIsDelete()) {
                    mAdapter.setIsDelete(false);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // Counts entries other than the last as pictures; at IMAGE_MAX or more,
                    // picking is refused with a toast.
                    if (mImageList.size() - 1 >= IMAGE_MAX) {
                        Toast.makeText(mContext, mContext.getString(R.string.upload_image_max), Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    selectImg();
                }
            }

        } else {
            // A tap past the last entry only leaves delete mode.
            if (mAdapter.getIsDelete()) {
                mAdapter.setIsDelete(false);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Deletes the file at the given path if it exists; a failed delete is ignored.
     */
    protected void deleteImgFile(String picPath) {
        File file = new File(picPath);
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Handles the change_city broadcast. It takes the city name and id for submission and
     * mCStoreCommunityId for community shops, and shows "city(community)".
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    if (action.equals("com.xizuelife.intent.action.change_city")) {
                        CommunityEntity communityEntity = (CommunityEntity) intent.getSerializableExtra("community");
                        if (communityEntity != null) {
                            cityNameString = communityEntity.city.getName();
                            cityId = communityEntity.city.getId();
                            if (cityNameString != null) {
                                mCityNameTextView.setText(cityNameString + "(" + communityEntity.community.name + ")");
                            }
                            mCStoreCommunityId = communityEntity.community.id;
                        } else {
                            new XZToast(mContext, "该社区不存在");
                        }
                    }
                }
            }
        }
    };

    /**
     * The worker thread in registerNew posts to this handler, so the dialog and toast calls run on
     * the thread that created the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11112:
                    showProgressDialog("正在提交数据,请稍后...");
                    break;

                case 11113:
                    hideProgressDialog();
                    break;
                // 加载数据完成
                case 11121:
                    AppState appState = (AppState) msg.obj;
                    // A null result shows the generic error but leaves hiding the dialog to
                    // message 11113.
                    if (appState == null) {
                        new XZToast(mContext, mContext.getResources().getString(R.string.commit_data_error));
                        return;
                    }
                    String errormsg = appState.errorMsg;
                    // Code 0 means success: the server message or a default text is shown and the
                    // host activity is closed.
                    if (appState.code == 0) {// 正确
                        if (errormsg == null || errormsg.equals("")) {
                            errormsg = "申请成为商家成功";
                        }
                        new XZToast(mContext, errormsg);
                        getActivity().finish();
                    } else {
                        if (errormsg == null || errormsg.equals("")) {
                            errormsg = mContext.getResources().getString(R.string.commit_data_error);
                        }
                        new XZToast(mContext, errormsg);
                    }
                    break;
                // 加载数据错误
                case 11307:
                    // Error messages hide the dialog themselves, because the worker sends no 11113
                    // after an exception.
                    hideProgressDialog();
                    String dealErrorMsg = (String) msg.obj;
                    new XZToast(mContext, dealErrorMsg);
                    break;
            }
        }

    };

    @Override
    public void onDestroy() {
        // Stopping the location client first keeps its callback from running after the fragment is
        // destroyed.
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient = null;
        }
        super.onDestroy();
        if (mReceiver != null) {
            // Pairs with the registration in setupViews.
            mContext.unregisterReceiver(mReceiver);
        }
        // Frees the decoded logo bitmap held for mImageView.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }

    }

    /**
     * The title, icon and text colour are plain stored values, filled in by the setters and read
     * through these overrides.
     */
    @Override
    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    @Override
    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
