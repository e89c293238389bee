/*
 * Drives a merchant shop-opening form. It collects the city, category, name, description, opening
 * hours, map location, contact fields, a shop logo and a grid of extra pictures, then submits
 * them. Child screens started with startActivityForResult return the city (56), category (57), map
 * location (58) and description (59) to onActivityResult. Gallery, camera and crop results feed
 * either the logo or the picture grid, depending on isShopImageChoose. A submit tap runs
 * getPicList, then checkIsCanCommit, which validates and geocodes the address; only a successful
 * geocode calls commitOpenShopData, whose worker thread reports back through mHandler.
 */
package com.ixdelix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.ixdelix.activity.CommonEditActivity;
import com.ixdelix.activity.LifeClassficationSelectActivity;
import com.ixdelix.activity.LoadingWebView;
import com.ixdelix.adapter.UploadPicAdapter;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.CityEntity;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.MorePicture;
import com.ixdelix.entity.NearlyShopEntity;
import com.ixdelix.entity.NearlyShopItem;
import com.ixdelix.entity.UploadImg;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.net.LoveLifeException;
import com.ixdelix.single.wheelview.SingleCalendarTimePicker;
import com.ixdelix.widget.MMAlert;
import com.ixdelix.widget.MyGridView;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.util.ToolUtil;
import com.cynora.framework.view.XZToast;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 商家开通
 */
public class OpenShopActivity extends PhotoBaseActivity implements AdapterView.OnItemClickListener
{
    /**
     * 图片最大添加数目
     */
    private int IMAGE_MAX = 6;

    /**
     * 图片列表
     */
    private List<UploadImg> mImageList = new ArrayList<UploadImg>();

    private List<String> mMenuList = new ArrayList<String>();

    /**
     * 九宫格控件
     */
    private MyGridView mGridView;

    /**
     * 图片适配器
     */
    private UploadPicAdapter mAdapter;

    /**
     * 确定按钮
     */
    private Button mApplyBtn;

    /**
     * Category tree loaded by initCategoryData and handed whole to the category picker; the picker
     * only opens once this list is non-empty.
     */
    private ArrayList<NearlyShopEntity> nearlyShopLit;

    private TextView cityName;

    private TextView categoryTypeName;

    private TextView describTitle;

    private TextView startTimeTextView, endTimeTextView;

    private EditText shopNameEdt, contactEdit, companyNameEdt, contactNameEdt;

    private TextView shopDerscription;

    private LinearLayout mapLayout;

    /**
     * 地图信息
     */
    private MapInfo mMapInfo;

    private int mSelectIndex;

    private EditText mDetailAddressEdt;

    private Calendar calendar;

    private String companyName, contactName;

    /**
     * These submit values are copied from the views by checkIsCanCommit on each submit tap, just
     * before validation, so they always reflect the screen at that moment.
     */
    private String selectCity, shopName, shopDes, shopOpenStartTime, shopOpenEndTime, shopAdress, phoneString;

    private String categoryId;

    /**
     * Set only from the city picker result; it keeps the int default of 0 until a city is chosen.
     */
    private int cityId;

    /**
     * Written by the stored location in setupViews, by a live location fix, and by the map picker
     * result; whichever runs last wins, and the values are sent as strings with the submission.
     */
    private double mLng, mLat;

    private TextView mMapAddrTextView;

    private static final int DAILOG_MODE_DATE = 1;

    private SingleCalendarTimePicker startDataPicker, endDataPicker;

    /**
     * cityNameString is set only by the city picker, and validation checks it rather than the city
     * TextView text; mLocationCity is filled from a live location fix.
     */
    private String cityNameString, mLocationCity;

    private ImageView shopImageView;

    /**
     * Logo file path, set when a crop result arrives for the logo; an empty value is the first
     * thing validation rejects, and the value is passed to openNearlyShop.
     */
    private String shopImagePaht;

    private String shopImagePath;

    /**
     * Decoded logo bitmap shown in shopImageView; it is recycled before a new logo replaces it.
     */
    private Bitmap mBitmap;

    /**
     * Rebuilt by getPicList on each submit tap and null before the first one; validation requires
     * at least two entries.
     */
    private List<MorePicture> picList = null;

    private TextView openShopSelectImageTip;

    /**
     * Routes the next gallery, camera or crop result: true sends it to the logo, false to the
     * picture grid. The logo click sets it to true and the grid's add tile sets it to false.
     */
    private boolean isShopImageChoose = true;

    /**
     * Base name of a temporary file in the app's external storage folder that is deleted after a
     * logo crop finishes.
     */
    private String mTempFileName = "shop_image";

    private TextView shopOpenAgreenmentLink;

    /**
     * Opening hours joined as start-end, e.g. "09:00" and "21:00" give "09:00-21:00".
     */
    private String openTimeString;

    /**
     * Non-null only while a location request is pending; it is cleared after the first callback
     * and in onDestroy.
     */
    private LocationClient mLocationClient;

    /**
     * One geocoder per submit attempt; the previous one is destroyed before a new one is made, and
     * the current one is destroyed in onDestroy.
     */
    private GeoCoder mGeoCoder;

    //图片宽度，高度
    private int screemWidth, imageHeight;

    /**
     * Runs on the main thread and receives the result message posted by commitOpenShopData's
     * worker thread, so the toasts and finish() happen on the UI thread.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
            case 11121:
                AppState apt = (AppState)msg.obj;
                // A null AppState arrives when the worker hit a general exception and sent an
                // empty message; a generic commit-error text is shown.
                if (apt == null)
                {
                    new XZToast(mContext, mContext.getResources().getString(R.string.commit_data_error));
                    return;
                }
                String msgString = apt.errorMsg;
                // Code 0 counts as success: the server message, or a default text when empty, is
                // shown, the screen closes, and the refresh action is broadcast. Any other code
                // shows the server message or the generic error and keeps the form open.
                if (apt.code == 0)
                {
                    if (msgString == null || msgString.equals(""))
                    {
                        msgString = "提交成功";
                    }
                    new XZToast(mContext, msgString);
                    finish();
                    sendBroadcast(new Intent("com.lovelife.intent.action.refresh.nearlyshop.list"));
                }
                else
                {
                    if (msgString == null || msgString.equals(""))
                    {
                        msgString = mContext.getResources().getString(R.string.commit_data_error);
                    }
                    new XZToast(mContext, msgString);
                }
                break;
            default:
                break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_shop_view);
        calendar = Calendar.getInstance();
        screemWidth = ScreenUtils.getScreenWidth(mContext);
        // Target size for the cropped logo: two thirds of the screen width, e.g. a width of 1080
        // gives a height of 720.
        imageHeight = screemWidth * 2 / 3;
    }

    @Override
    public void setupViews()
    {
        setTitleContent(R.drawable.back_btn, 0, getResources().getString(R.string.open_shop_title));

        mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
        mGridView = (MyGridView)findViewById(R.id.gridview);
        mGridView.setOnItemClickListener(this);

        // The first entry is the add tile (type 1, empty path). Picked images (type 0) are
        // inserted in front of it, so the tile stays last until the image limit removes it.
        mImageList.add(0, new UploadImg("", 1));
        mAdapter = new UploadPicAdapter(mContext, mImageList);
        mGridView.setAdapter(mAdapter);

        mApplyBtn = (Button)findViewById(R.id.commint_btn);
        mApplyBtn.setOnClickListener(this);

        initView();

        nearlyShopLit = new ArrayList<NearlyShopEntity>();

        initCategoryData();
        // A saved location supplies the coordinates; only when none is saved is a live fix
        // requested through getLocationData.
        MapInfo mapInfo = Common.getCurrentLocation(mContext);
        if (null != mapInfo)
        {
            mLat = Double.parseDouble(mapInfo.getLat());
            mLng = Double.parseDouble(mapInfo.getLon());
        }
        if (mapInfo == null)
        {
            getLocationData();
        }

    }

    /**
     * 初始化控件
     */
    private void initView()
    {
        findViewById(R.id.select_city_layout).setOnClickListener(this);
        findViewById(R.id.select_type_layout).setOnClickListener(this);
        mapLayout = (LinearLayout)findViewById(R.id.map_layout);
        mapLayout.requestFocus();
        mapLayout.setOnClickListener(this);
        cityName = (TextView)findViewById(R.id.city);
        categoryTypeName = (TextView)findViewById(R.id.industry);

        startTimeTextView = (TextView)findViewById(R.id.start_time);
        endTimeTextView = (TextView)findViewById(R.id.end_time);
        describTitle = (TextView)findViewById(R.id.describ_title);
        openShopSelectImageTip = (TextView)findViewById(R.id.open_shop_select_imageTip);

        shopOpenAgreenmentLink = ((TextView)findViewById(R.id.shop_register_agreementTv));
        // The agreement label is rendered underlined through HTML so it reads as a link.
        shopOpenAgreenmentLink.setText(Html.fromHtml("<u>" + "开店即同意商家协议" + "</u>"));
        shopOpenAgreenmentLink.setOnClickListener(this);

        // Each picker is bound to its own TextView; checkIsCanCommit later reads the chosen start
        // and end times back from these TextViews.
        startDataPicker = new SingleCalendarTimePicker(mContext, startTimeTextView);
        endDataPicker = new SingleCalendarTimePicker(mContext, endTimeTextView);
        startTimeTextView.setOnClickListener(this);
        endTimeTextView.setOnClickListener(this);

        shopNameEdt = (EditText)findViewById(R.id.shop_name);

        shopDerscription = (TextView)findViewById(R.id.shop_desc);

        contactEdit = (EditText)findViewById(R.id.tel_phone);

        companyNameEdt = (EditText)findViewById(R.id.company_name);

        contactNameEdt = (EditText)findViewById(R.id.compnay_contact);
        mMapAddrTextView = (TextView)findViewById(R.id.map_addrTextView);
        mDetailAddressEdt = (EditText)findViewById(R.id.map_detail_addrEdt);
        shopImageView = (ImageView)findViewById(R.id.shop_image);
        shopImageView.setOnClickListener(this);
        findViewById(R.id.shop_describ_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
        case R.id.leftlayout:
            finish();
            break;
        case R.id.select_city_layout:
        {
            Intent mIntent = new Intent();

            mIntent.setClass(mContext, SelectCityActivity.class);

            startActivityForResult(mIntent, 56);
        }

            break;
        case R.id.select_type_layout:
            // Before the category data has loaded, this tap does nothing.
            if (null != nearlyShopLit && nearlyShopLit.size() > 0)
            {
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("classficationData", nearlyShopLit);
                mBundle.putBoolean("isOpenShop", true);
                Intent mIntent = new Intent();
                mIntent.putExtras(mBundle);
                mIntent.setClass(mContext, LifeClassficationSelectActivity.class);
                startActivityForResult(mIntent, 57);
            }
            break;
        case R.id.map_addrTextView:
        {
            Intent mIntent = new Intent();
            mIntent.setClass(mContext, LocationActivity.class);
            startActivityForResult(mIntent, 58);
        }

            break;
        // The map row opens LocationActivity with request code 58, the same code as the address
        // text case, so both are handled by one branch in onActivityResult.
        case R.id.map_layout:
        {
            Intent mIntent = new Intent();
            mIntent.setClass(mContext, LocationActivity.class);
            startActivityForResult(mIntent, 58);

        }

            break;
        case R.id.commint_btn:
            // getPicList must run first because checkIsCanCommit counts the entries of picList.
            getPicList();
            checkIsCanCommit();
            break;
        case R.id.shop_describ_layout:
        {
            Intent mIntent = new Intent();
            // The editor receives the section title and, when non-empty, the current description
            // so it starts from the existing text; the edited text comes back under request code
            // 59.
            mIntent.putExtra("title", describTitle.getText().toString().trim());
            if (!TextUtils.isEmpty(shopDerscription.getText().toString().trim()))
            {
                mIntent.putExtra("des", shopDerscription.getText().toString().trim());
            }

            mIntent.setClass(mContext, CommonEditActivity.class);
            startActivityForResult(mIntent, 59);
        }

            break;
        case R.id.start_time:
            startDataPicker.show(v, mContext);
            break;
        case R.id.end_time:
            endDataPicker.show(v, mContext);
            break;
        case R.id.shop_image:
            // Marks the logo as the target before the image source dialog opens, so the later
            // results update the logo rather than the grid.
            isShopImageChoose = true;
            selectImg();
            break;
        case R.id.shop_register_agreementTv:
            Intent mIntent = new Intent();
            // Opens the merchant agreement page in the in-app web view, with a title from
            // resources.
            mIntent.putExtra("content", "http://www.shop-portal.example/index.php" + GlobalInterface.OPEN_SHOP_AGREEMENT_URL);
            mIntent.putExtra("title", this.getResources().getString(R.string.open_shop_agreement_title));
            mIntent.setClass(mContext, LoadingWebView.class);
            mContext.startActivity(mIntent);
            break;
        default:
            break;
        }
    }

    /**
     * 初始化类型菜单
     */
    private void initTypeMenu()
    {
        mMenuList.add("是");
        mMenuList.add("否");
        ImageView menuCheck = null;
        TextView mTextView = null;
        View mMenuView = null;
        for (int i = 0; i < mMenuList.size(); i++)
        {
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.FILL_PARENT);
            mParams.setMargins(FeatureFunction.dip2px(mContext, 5), 0, 0, 0);
            mMenuView = LayoutInflater.from(mContext).inflate(R.layout.select_radio_button, null);
            mMenuView.setId(i);
            menuCheck = (ImageView)mMenuView.findViewById(R.id.menu_check);
            menuCheck.setPadding(0, 0, 0, 0);
            mTextView = (TextView)mMenuView.findViewById(R.id.menu_title);
            mTextView.setText(mMenuList.get(i));
            if (i == 0)
            {
                menuCheck.setImageResource(R.drawable.blue_check);
            }
            else
            {
                menuCheck.setImageResource(R.drawable.blue_uncheck);
            }
            mMenuView.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {

                }
            });

        }

    }

    @Override
    public void selectImg()
    {
        // Item 0 of the dialog opens the gallery and item 1 opens the camera; any other index does
        // nothing.
        MMAlert.showAlert(mContext, "", mContext.getResources().getStringArray(R.array.camer_item), null,
            new MMAlert.OnAlertSelectId()
            {
                public void onClick(int whichButton)
                {
                    Log.e("whichButton", "whichButton: " + whichButton);
                    switch (whichButton)
                    {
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
        // Request 1 returns from the image preview. Only resultCode 2 with a non-empty list
        // replaces mImageList entirely; a missing or empty list leaves the grid unchanged.
        case 1:
            // 图片预览返回的列表
            if (data == null)
            {
                return;
            }
            else if (resultCode == 2)
            {
                List<UploadImg> tempList = (List<UploadImg>)data.getSerializableExtra("img_list");
                if (tempList != null && tempList.size() > 0)
                {
                    if (mImageList != null && mImageList.size() > 0)
                    {
                        mImageList.clear();
                    }
                    mImageList.addAll(tempList);
                    // A returned list without the add tile and with fewer than IMAGE_MAX images
                    // gets the add tile appended at the end.
                    UploadImg.addTileIfRoom(mImageList, IMAGE_MAX);
                    mAdapter.notifyDataSetChanged();
                }
            }
            break;
        case 56:// 城市选择
            if (resultCode == RESULT_OK)
            {

                if (data == null)
                {
                    return;
                }
                else
                {
                    CityEntity en = new CityEntity();
                    // cityId and cityNameString are taken from the returned entity, and the label
                    // changes only when the name is non-null.
                    en = (CityEntity)data.getExtras().getSerializable("city");
                    cityNameString = en.getName();
                    cityId = en.getId();
                    if (cityNameString != null)
                    {
                        cityName.setText(cityNameString);
                    }
                }
            }
            break;
        case 57://行业选择
            if (resultCode == RESULT_OK)
            {
                if (data == null)
                {
                    return;
                }
                else
                {
                    Bundle mBundle = data.getExtras();
                    String fistCate = mBundle.getString("typeName");
                    NearlyShopItem item = (NearlyShopItem)mBundle.getSerializable("category");
                    if (item != null)
                    {
                        // The label shows parent and child, e.g. "Food/Noodles", and categoryId
                        // comes from the child item. Validation later checks this label text, not
                        // categoryId.
                        categoryTypeName.setText(fistCate + "/" + item.getName());

                        categoryId = item.getId();
                    }
                }

            }
            break;
        case 58://地图信息
            if (resultCode == RESULT_OK)
            {
                // The returned MapInfo replaces mMapInfo. The coordinates update only when both
                // lat and lon are non-empty, and the address text updates only when addr is
                // non-empty.
                mMapInfo = (MapInfo)data.getSerializableExtra("mapInfo");
                if (!TextUtils.isEmpty(mMapInfo.getLat()) && !TextUtils.isEmpty(mMapInfo.getLon()))
                {
                    mLat = Double.parseDouble(mMapInfo.getLat());
                    mLng = Double.parseDouble(mMapInfo.getLon());
                }
                if (!TextUtils.isEmpty(mMapInfo.getAddr()))
                {
                    mMapAddrTextView.setText(mMapInfo.getProvince() + mMapInfo.getCtiy() + mMapInfo.getDistrict());
                    // The street is prefilled into the detail field, which the user may still edit
                    // before submitting.
                    mDetailAddressEdt.setText(mMapInfo.getAddressStreet());
                }
            }
            break;
        case 59:
            if (resultCode == RESULT_OK)
            {

                if (data == null)
                {
                    return;
                }
                else
                {
                    Bundle mBundle = data.getExtras();
                    String contetString = mBundle.getString("content");
                    if (contetString != null)
                    {
                        shopDerscription.setText(contetString);
                    }
                }
            }
            break;
        case REQUEST_GALLERY:
            if (resultCode == RESULT_OK)
            {
                if (isShopImageChoose)
                {
                    // For the logo, the screen width and the two-thirds height are passed to
                    // doChoose as the target size; for grid images, 0 and 0 are passed. The first
                    // argument is false here and true in the camera branch.
                    doChoose(false, data, true, Common.getCamerUrl(mContext), screemWidth, imageHeight);
                }
                else
                {
                    doChoose(false, data, false, Common.getCamerUrl(mContext), 0, 0);
                }
            }
            break;
        case REQUEST_CAMERA:
            if (resultCode == RESULT_OK)
            {
                if (isShopImageChoose)
                {
                    doChoose(true, data, true, Common.getCamerUrl(mContext), screemWidth, imageHeight);
                    return;
                }
                doChoose(true, data, false, Common.getCamerUrl(mContext), 0, 0);

            }
            break;
        case REQUEST_PICTURE:
            if (resultCode == RESULT_OK)
            {
                //如果是店铺logo
                if (isShopImageChoose)
                {
                    // The logo result is read from a fixed album.jpg in the app's external storage
                    // folder, and that path is what gets submitted.
                    shopImagePaht = Environment.getExternalStorageDirectory() + "/CynoRaLife/album.jpg";
                    if (shopImagePaht != null && !shopImagePaht.equals(""))
                    {
                        String tempFileName = shopImagePaht;
                        shopImageView.setImageBitmap(null);

                        // The previous logo bitmap is recycled before the new file is decoded, so
                        // only one logo bitmap is held at a time.
                        if (null != mBitmap && !mBitmap.isRecycled())
                        {
                            mBitmap.recycle();
                            mBitmap = null;
                        }
                        mBitmap = BitmapFactory.decodeFile(tempFileName);
                        // The hint text is hidden when decoding succeeds and shown again when it
                        // fails.
                        if (mBitmap != null)
                        {
                            shopImageView.setImageBitmap(mBitmap);
                            openShopSelectImageTip.setVisibility(View.GONE);
                        }
                        else
                        {
                            openShopSelectImageTip.setVisibility(View.VISIBLE);
                        }
                        // The temporary file is removed once the logo has been read.
                        File pathFile =
                            new File(Environment.getExternalStorageDirectory() + "/CynoRaLife/" + mTempFileName + ".jpg");
                        if (null != pathFile && pathFile.exists())
                        {
                            pathFile.delete();
                        }
                    }
                }
                else
                {
                    // For the grid, the cropped file path arrives in the "path" extra, and a path
                    // already held by an image entry (type 0) is skipped.
                    String path = data.getStringExtra("path");
                    if (!TextUtils.isEmpty(path))
                    {
                        boolean isExist = false;
                        if (mImageList.size() != 0)
                        {
                            for (int i = 0; i < mImageList.size(); i++)
                            {
                                if (mImageList.get(i).mType == 0)
                                {
                                    if (mImageList.get(i).mPicPath.equals(path))
                                    {
                                        isExist = true;
                                        break;
                                    }

                                }
                            }
                        }

                        if (!isExist)
                        {
                            // The new image goes just before the last entry, which is the add
                            // tile. Example: 5 images plus the tile (size 6) becomes size 7; 7 - 1
                            // equals IMAGE_MAX 6, so the tile is dropped and 6 images remain.
                            mImageList.add(mImageList.size() - 1, new UploadImg(path, 0));
                            if (mImageList.size() - 1 == IMAGE_MAX)
                            {
                                // 达到上限时移除末尾的添加按钮
                                mImageList.remove(mImageList.size() - 1);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }

            }
            break;

        default:
            break;
        }
    }

    /**
     * 收集待上传的图片
     */
    private void getPicList()
    {
        // Every non-tile entry becomes an upload item named "license" plus its index in
        // mImageList, e.g. images at positions 0 and 1 give license0 and license1. When mImageList
        // is empty, picList keeps its previous value.
        if (mImageList != null && mImageList.size() > 0)
        {
            picList = new ArrayList<MorePicture>();
            MorePicture item = null;
            String name;
            for (int i = 0; i < mImageList.size(); i++)
            {
                if (mImageList.get(i).mType != 1)
                {
                    name = "license" + i;
                    item = new MorePicture(name, mImageList.get(i).mPicPath);
                    picList.add(item);
                }

            }
        }
    }

    /**
     * 时间选择
     * 
     * @param textview
     */
    private void showDateSelectDialog(TextView textview)
    {
        MMAlert.showTimePickerDialog(textview, mContext);

    }

    /**
     * 提交申请开店数据
     */
    private void commitOpenShopData()
    {
        // The network state is checked on the calling thread, so an offline device gets a toast
        // and no thread is started.
        if (!Common.getNetWorkState())
        {
            new XZToast(mContext, mContext.getResources().getString(R.string.network_error));
            return;
        }
        new Thread()
        {
            public void run()
            {
                super.run();
                // A progress message is posted to the base handler before the blocking call
                // starts.
                Common.sendMsg(mBaseHandler, 69906, "正在提交数据,请稍后...");

                try
                {
                    // Blocking call on the worker thread that uses the values copied and checked
                    // by checkIsCanCommit, plus the coordinates, logo path and picList.
                    AppState apt =
                        Common.getLoveLifeInfo().openNearlyShop(cityId, categoryId, shopName, shopDes, openTimeString,
                            shopAdress, String.valueOf(mLat), String.valueOf(mLng), shopImagePaht, phoneString,
                            companyName, contactName, picList);
                    // The result goes to mHandler for the toast and screen handling on the main
                    // thread.
                    Common.sendMsg(mHandler, 11121, apt);
                    mBaseHandler.sendEmptyMessage(69907);

                }
                catch (LoveLifeException e)
                {
                    e.printStackTrace();
                    // The exception's status code is looked up as a string resource, and that text
                    // is posted to the base handler.
                    Common.sendMsg(mBaseHandler, 11115, mContext.getResources().getString(e.getStatusCode()));

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // For any other exception, an empty message reaches mHandler, whose null
                    // AppState branch shows the generic commit error.
                    mBaseHandler.sendEmptyMessage(69907);
                    mHandler.sendEmptyMessage(11121);

                }
            };
        }.start();
    }

    /**
     * 检测是否能够提交
     */
    private void checkIsCanCommit()
    {
        // All inputs are read first; the checks then run in on-screen order, and the first failing
        // one shows its toast and stops.
        String category = categoryTypeName.getText().toString();
        selectCity = cityName.getText().toString();
        shopName = shopNameEdt.getText().toString().trim();
        shopDes = shopDerscription.getText().toString().trim();
        shopOpenStartTime = startTimeTextView.getText().toString();
        shopOpenEndTime = endTimeTextView.getText().toString();
        String detailString = mDetailAddressEdt.getText().toString().trim();
        if (null != mMapInfo)
        {
            // Without map info, shopAdress keeps its previous value; with it, the city, district
            // and detail are joined with no separator.
            shopAdress = mMapInfo.getCtiy() + mMapInfo.getDistrict() + detailString;
        }
        phoneString = contactEdit.getText().toString().trim();
        companyName = companyNameEdt.getText().toString().trim();
        contactName = contactNameEdt.getText().toString().trim();

        if (TextUtils.isEmpty(shopImagePaht))
        {
            new XZToast(mContext, getResources().getString(R.string.open_shop_logo_error));
            return;
        }
        if (TextUtils.isEmpty(cityNameString))
        {
            new XZToast(mContext, getResources().getString(R.string.open_shop_city_error));
            return;
        }
        if (TextUtils.isEmpty(category))
        {
            new XZToast(mContext, getResources().getString(R.string.open_shop_category_error));
            return;
        }

        if (TextUtils.isEmpty(shopName))
        {
            new XZToast(mContext, getResources().getString(R.string.open_shop_name_error));
            return;
        }
        if (TextUtils.isEmpty(shopDes))
        {
            new XZToast(mContext, getResources().getString(R.string.open_shop_describe_error));
            return;
        }
        // Both times must contain a colon. A time field that still shows only its placeholder text
        // fails this check.
        if (!(shopOpenStartTime.contains(":") && shopOpenEndTime.contains(":")))
        {
            new XZToast(mContext, getResources().getString(R.string.open_shop_run_time_error));
            return;
        }
        if (null == mMapInfo || TextUtils.isEmpty(mMapInfo.getAddressStreet()))
        {
            new XZToast(mContext, getResources().getString(R.string.open_shop_map_address_error));
            return;
        }
        if (TextUtils.isEmpty(detailString))
        {
            new XZToast(mContext, getResources().getString(R.string.open_shop_detail_address_error));
            return;
        }
        if (TextUtils.isEmpty(phoneString))
        {
            new XZToast(mContext, getResources().getString(R.string.open_shop_phone_error));
            return;
        }
        if (TextUtils.isEmpty(companyName))
        {
            new XZToast(mContext, getResources().getString(R.string.open_shop_componyname_error));
            return;
        }
        if (TextUtils.isEmpty(contactName))
        {
            new XZToast(mContext, getResources().getString(R.string.open_shop_contact_error));
            return;
        }
        // At least two grid pictures are required; the logo is not counted.
        if (null == picList || picList.size() < 2)
        {
            new XZToast(mContext, getResources().getString(R.string.open_shop_picture_error));
            return;
        }

        long startTime = FeatureFunction.getShortLongTime(shopOpenStartTime);
        long endTime = FeatureFunction.getShortLongTime(shopOpenEndTime);
        // A start time later than the end time is rejected, while equal times pass.
        if (startTime > endTime)
        {
            new XZToast(mContext, getResources().getString(R.string.open_shop_time_error));
            return;
        }
        openTimeString = shopOpenStartTime + "-" + shopOpenEndTime;
        // The geocode uses the city plus district and detail, without the province; the actual
        // submit happens later in the geocode callback.
        GeoCode(mMapInfo.getCtiy(), mMapInfo.getDistrict() + detailString);
    }

    /**
     * 校验地址能否解析，成功后提交数据
     * @param city
     * @param address
     */
    private void GeoCode(String city, String address)
    {
        // A new GeoCoder and listener are created for every submit attempt; the previous one is
        // released first.
        if (mGeoCoder != null)
        {
            mGeoCoder.destroy();
        }
        mGeoCoder = GeoCoder.newInstance();
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener()
        {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result)
            {
                // The result arrives asynchronously. A null result or any error code shows a toast
                // asking for a new map choice and nothing is submitted; success triggers
                // commitOpenShopData.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR)
                {

                    new XZToast(mContext, "抱歉！您选择的地址不合法，请重新从地图选择");
                }
                else
                {
                    LatLng location = result.getLocation();
                    double latitude = location.latitude;
                    double longitude = location.longitude;
                    commitOpenShopData();
                }

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result)
            {

            }
        };
        mGeoCoder.setOnGetGeoCodeResultListener(listener);
        mGeoCoder.geocode(new GeoCodeOption().city(city).address(address));
    }

    @Override
    protected void onDestroy()
    {
        // Both SDK objects are released here, so any pending geocode or location request stops
        // with the screen.
        if (mGeoCoder != null)
        {
            mGeoCoder.destroy();
            mGeoCoder = null;
        }
        if (mLocationClient != null)
        {
            mLocationClient.stop();
            mLocationClient = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {

        // Taps on grid positions past the end of the list only leave delete mode.
        if (position < mImageList.size())
        {
            if (mImageList.get(position).mType == 0)
            {
                // 单击删除
                if (mAdapter.getIsDelete())
                {
                    // Deleting an image clears its view, recycles and evicts its cached bitmap,
                    // and deletes its file, in addition to removing the list entry.
                    HashMap<String, Bitmap> tempImageBuffer = mAdapter.getImageBuffer();
                    String picPath = mImageList.get(position).mPicPath;
                    ImageView mView = (ImageView)mGridView.findViewWithTag(picPath);
                    mImageList.remove(position);
                    if (mView != null)
                    {
                        mView.setImageBitmap(null);
                    }
                    if (tempImageBuffer.get(picPath) != null)
                    {
                        Bitmap btmap = tempImageBuffer.get(picPath);
                        if (null != btmap && !btmap.isRecycled())
                        {
                            btmap.recycle();
                            btmap = null;
                        }
                        tempImageBuffer.remove(picPath);
                    }
                    deleteImgFile(picPath);

                    // After a removal at the limit, the last entry is an image, so the add tile is
                    // appended again. Example: 6 images with no tile become 5 images plus the
                    // tile.
                    if (mImageList.get(mImageList.size() - 1).mType != 1)
                    {
                        mImageList.add(new UploadImg("", 1));
                    }
                    mAdapter.notifyDataSetChanged();
                }
                else
                {
                    Intent intent = new Intent();
                    intent.setClass(mContext, ShowImageActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("pos", position);
                    // The whole list and the tapped position go to the preview screen; its edited
                    // list returns under request code 1.
                    intent.putExtra("img_list", (Serializable)mImageList);
                    startActivityForResult(intent, 1);
                }
            }
            else if (mImageList.get(position).mType == 1)
            {
                // 单击取消删除
                if (mAdapter.getIsDelete())
                {
                    mAdapter.setIsDelete(false);
                    mAdapter.notifyDataSetChanged();
                }
                else
                {
                    // With the tile present, size - 1 is the number of images, so the limit is
                    // reached at IMAGE_MAX images.
                    if (mImageList.size() - 1 >= IMAGE_MAX)
                    {
                        Toast.makeText(mContext, mContext.getString(R.string.upload_image_max), Toast.LENGTH_SHORT)
                            .show();
                        return;
                    }
                    // Marks the grid as the target so that the next crop result is added as a grid
                    // image.
                    isShopImageChoose = false;
                    selectImg();

                }

            }

        }
        else
        {
            // 单击取消删除
            if (mAdapter.getIsDelete())
            {
                mAdapter.setIsDelete(false);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initCategoryData()
    {
        // The progress dialog is hidden in both callbacks, so it closes on success, failure or
        // error.
        showProgressDialog();
        getData(new CallBack<JSONObject>()
        {

            @Override
            public void onComplete(boolean isSuccess, JSONObject result)
            {
                hideProgressDialog();
                if (!isSuccess)
                {
                    return;
                }
                // The category array is read from the "data" field of the response.
                List<NearlyShopEntity> tempList =
                    JSONObject.parseArray(result.getString("data"), NearlyShopEntity.class);

                if (null != nearlyShopLit || nearlyShopLit.size() > 0)
                {
                    nearlyShopLit.clear();
                }
                if (null != tempList && tempList.size() > 0)
                {
                    // When more than one category comes back, the first one is dropped; a single
                    // category is kept.
                    if (tempList.size() > 1)
                    {
                        tempList.remove(0);
                    }
                    nearlyShopLit.addAll(tempList);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                hideProgressDialog();
                new XZToast(mContext, error.errorMsg);
            }
        }, "https://www.shop-portal.example/index.php" + GlobalInterface.NEARLY_SHOP_ITEM_LIST, null);
    }

    private void getLocationData()
    {
        // A new request starts only when none is pending, so repeated calls cannot stack location
        // clients.
        if (mLocationClient == null)
        {
            mLocationClient = ToolUtil.getLocation(mContext, new BDLocationListener()
            {

                @Override
                public void onReceiveLocation(BDLocation location)
                {
                    if (location == null)
                    {
                        // When no location is obtained, the city list screen is opened instead.
                        Intent intent = new Intent();
                        intent.setClass(mContext, ChangeCityListActivity.class);
                        startActivity(intent);
                    }
                    else
                    {

                        mLat = location.getLatitude();

                        mLng = location.getLongitude();

                        mLocationCity = location.getCity();

                        Log.e("LoveLift::", String.valueOf(mLat) + "----weidu:" + String.valueOf(mLng));
                        MapInfo mapInfo = new MapInfo();
                        mapInfo.setLat(String.valueOf(mLat));
                        mapInfo.setLon(String.valueOf(mLng));
                        // The fix is saved so that the next setupViews can use the stored location
                        // without starting a new request.
                        Common.saveCurrentLocation(mContext, mapInfo);
                    }
                    // The client is stopped after the first callback, whether or not it carried a
                    // location, so only one fix is taken per request.
                    if (null != mLocationClient)
                    {
                        mLocationClient.stop();
                        mLocationClient = null;
                    }
                }
            });
        }
    }
}
