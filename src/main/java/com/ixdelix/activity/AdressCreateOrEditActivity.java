/*
 * Collects a recipient name, phone, map-picked location and detail text, then sends them to the
 * server either as a new address or as changes to an existing one. setupViews reads the launch
 * extras (edit flag, existing address, merge-order data), sets the title, wires click handlers
 * through initView and, in edit mode, prefills the fields. Taps all go through onClick: the map
 * row opens the location picker with request 58, the province and city rows open the city list
 * with request 100, and the confirm button validates (new addresses only) and posts.
 * onActivityResult stores picked coordinates into fields that the confirm step reads later, so
 * real coordinates are sent only if a pick has come back before confirm. On a successful response
 * both request methods broadcast an address-list refresh and close the screen.
 */
package com.ixdelix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.ChangeCityListActivity;
import com.ixdelix.IndexActivity;
import com.ixdelix.LocationActivity;
import com.ixdelix.LoginActivity;
import com.ixdelix.R;
import com.ixdelix.entity.CityEntity;
import com.ixdelix.entity.GoodsMergeDistanceEntity;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.MergeOrderEntity;
import com.ixdelix.entity.UserAdressEntity;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.HashMap;
import java.util.Map;

/**
 * 创建或编辑地址
 */
public class AdressCreateOrEditActivity extends IndexActivity {

    /**
     * The name and phone boxes start unfocusable and only become editable after a tap on them.
     */
    private EditText userNameEditText, phoneEditText, mDetailAddrEditText;
    /**
     * The map address text is filled from the picker result or from the existing address, and is
     * read as map_detail on confirm.
     */
    private TextView mMapAddrTextViwe, mProvinceTV, mCityTV;// 地图详细地址
    private RelativeLayout mMapLayout, selectAddressLayout, mSelectProvinceLayout;
    /**
     * Holds the last result from the location picker.
     */
    private MapInfo mMapInfo;
    /**
     * "0" is sent as lat/lng for a new address until a map pick (request 58) returns both values.
     * An edit leaves out the default "0". A pick missing
     * either value keeps the previous pair.
     */
    private String mapLat = "0";// 默认的
    private String mapLng = "0";
    /**
     * Chooses the title, whether fields are prefilled, whether input is validated, and which
     * endpoint confirm calls.
     */
    private boolean isEditAddress = false;
    /**
     * Supplies the id sent when editing, and the values used to prefill the form.
     */
    private UserAdressEntity userAdress;
    /**
     * These merge-order values are only forwarded to the location picker. isMerge and isAddJoin
     * together decide which detail entity gives the picker its starting coordinates.
     */
    private String mergeGoodsId;//合并订单
    private MergeOrderEntity addMergeDistanceDetail;
    private boolean isMerge = false;
    private GoodsMergeDistanceEntity mergeDistanceDetail;
    private boolean isAddJoin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adress_edit);

    }

    @Override
    public void setupViews() {
        Intent intent = this.getIntent();

        // Every extra is read before initView, and initView must run before initData, because
        // initData writes into the views that initView looks up.
        isEditAddress = intent.getBooleanExtra("isEditAddress", false);
        if (intent.getSerializableExtra("userAdress") != null) {
            userAdress = (UserAdressEntity) intent.getSerializableExtra("userAdress");
        }

        isMerge = intent.getBooleanExtra("isMerge", false);
        isAddJoin = intent.getBooleanExtra("isAddJoin", false);
        mergeGoodsId = intent.getStringExtra("mergeGoodsId");
        addMergeDistanceDetail = (MergeOrderEntity) intent.getSerializableExtra("addMergeDistanceDetail");
        mergeDistanceDetail = (GoodsMergeDistanceEntity) intent.getSerializableExtra("mergeDistanceDetail");


        if (isEditAddress) {
            setTitleLayout(getResources().getString(R.string.adress_edit));
        } else {
            setTitleLayout(getResources().getString(R.string.adress_create));
        }
        initView();

        if (isEditAddress) {
            initData(userAdress);
        }


    }

    /**
     * 填充已有地址的数据
     */
    private void initData(UserAdressEntity userAdress) {

        // The stored detail goes into the map address text. The separate detail edit box stays
        // empty, so it has to be typed again if the edit should send a detail value.
        if (userAdress != null) {
            userNameEditText.setText(userAdress.name);
            phoneEditText.setText(userAdress.phone);
            mMapAddrTextViwe.setText(userAdress.detail);
        }

    }

    /**
     * 初始化View
     */
    private void initView() {

        findViewById(R.id.ok_btn).setOnClickListener(this);
        findViewById(R.id.map_arror).setOnClickListener(this);
        selectAddressLayout = (RelativeLayout) findViewById(R.id.select_city_layout);
        selectAddressLayout.setOnClickListener(this);
        mSelectProvinceLayout = (RelativeLayout) findViewById(R.id.select_Province_layout);
        mSelectProvinceLayout.setOnClickListener(this);
        mProvinceTV = (TextView) findViewById(R.id.Province);
        mCityTV = (TextView) findViewById(R.id.city);

        userNameEditText = (EditText) findViewById(R.id.userNameEdt);// 姓名
        // Clearing focus and making the box unfocusable keeps the keyboard from opening on these
        // fields when the screen appears. The userNameEdt and phoneEdt cases in onClick turn focus
        // back on.
        userNameEditText.clearFocus();
        userNameEditText.setFocusable(false);
        userNameEditText.setOnClickListener(this);
        phoneEditText = (EditText) findViewById(R.id.phoneEdt);// 联系电话
        phoneEditText.clearFocus();
        phoneEditText.setFocusable(false);
        phoneEditText.setOnClickListener(this);

        mMapAddrTextViwe = (TextView) findViewById(R.id.map_addressEdt);// 地图详细地址

        mDetailAddrEditText = (EditText) findViewById(R.id.detail_addressEdt);// 详细地址

        mMapLayout = (RelativeLayout) findViewById(R.id.desc_layout);
        mMapLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every tap. The name and phone cases then reopen it through
        // showKeyBoard.
        hideKeyboard();
        switch (v.getId()) {

            case R.id.leftlayout:// 左侧按钮
                finish();
                break;

            case R.id.desc_layout:// 地图选点
            case R.id.map_arror:
                // 跳入下一个页面
                goToSelectLocationPage();

                break;
            case R.id.ok_btn:// 确定按钮
                // 姓名
                String useName = userNameEditText.getText().toString().trim();
                // 联系电话
                String phone = phoneEditText.getText().toString().trim();
                // 地图详细地址
                String mapAddr = mMapAddrTextViwe.getText().toString().trim();
                // 详细地址
                String detailAddr = mDetailAddrEditText.getText().toString().trim();

                // Only a new address goes through checkAddress. An edit is posted without checks,
                // and editAddress drops whichever fields are empty.
                if (!isEditAddress) {
                    if (checkAddress(useName, phone, mapAddr, detailAddr)) {

                        // 添加地址
                        addAdress(mapLat, mapLng, useName, phone, mapAddr, detailAddr);

                    }
                } else {
                    editAddress(userAdress.id, mapLat, mapLng, useName, phone, mapAddr, detailAddr);
                }

                break;

            case R.id.userNameEdt:
                // Focus has to be enabled again before requestFocus can take effect, because
                // initView made the box unfocusable.
                userNameEditText.setFocusable(true);
                userNameEditText.setFocusableInTouchMode(true);
                userNameEditText.findFocus();
                userNameEditText.requestFocus();
                showKeyBoard();
                break;
            case R.id.phoneEdt:

                phoneEditText.setFocusable(true);
                phoneEditText.setFocusableInTouchMode(true);
                phoneEditText.findFocus();
                phoneEditText.requestFocus();
                showKeyBoard();
                break;
            // The province row and the city row start the same list with type 1 and request 100.
            // The result fills in both the province text and the city text.
            case R.id.select_Province_layout:
                //选择省份的activity
                Intent intent = new Intent(mContext, ChangeCityListActivity.class);
                intent.putExtra("type",1);
                startActivityForResult(intent,100);

                break;
            case R.id.select_city_layout:

                Intent icityintent = new Intent(mContext, ChangeCityListActivity.class);
                icityintent.putExtra("type",1);
                startActivityForResult(icityintent,100);


                break;
        }

    }

    /**
     * 显示键盘
     */
    private void showKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's visibility. It is called only right after a field
        // requests focus, while the keyboard has just been hidden by onClick, so the call shows
        // it.
        imm.toggleSoftInput(0,InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Checks run in order, and the first failure shows its toast and returns false. For the phone,
     * spaces are removed before the length test: "138 0000 000" leaves 10 characters and is
     * rejected, while "138 0000 0000" leaves 11 and passes.
     */
    private boolean checkAddress(String userName, String phone, String mapAddr, String detailAddrStr) {

        if (TextUtils.isEmpty(userName)) {
            new XZToast(mContext, getResources().getString(R.string.create_address_user_name_error));
            return false;
        }
        if (TextUtils.isEmpty(phone)) {
            new XZToast(mContext, getResources().getString(R.string.create_address_user_phone_error));
            return false;
        }
        if(phone.replace(" ","").length() <11){
            new XZToast(mContext, getResources().getString(R.string.create_address_right_phone_error));
            return false;
        }
        if (TextUtils.isEmpty(detailAddrStr)) {
            new XZToast(mContext, getResources().getString(R.string.create_address_detail_error));
            return false;
        }

        return true;

    }


    /**
     * 修改地址
     */
    private void editAddress(String id, String lat, String lng,
                             String name, String phone, String map_detail, String detail) {

        String uid = Common.getUid(mContext);

        // checkIsLogin only opens the login screen. This method still has to return on an empty
        // uid so that no request is sent.
        checkIsLogin(uid);
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        Map<String, String> params = new HashMap<>();

        // uid and id are always sent, and every other key is optional for an edit.
        params.put("uid", uid);
        params.put("id", id);

        // Each field goes into the request only when it is non-empty, and lat/lng only when not
        // the default "0". A field cleared in edit mode
        // is therefore left out of the request rather than sent as an empty value.
        if (!TextUtils.isEmpty(lat) && !"0".equals(lat)) {
            params.put("lat", lat);
        }
        if (!TextUtils.isEmpty(lng) && !"0".equals(lng)) {
            params.put("lng", lng);
        }

        if (!TextUtils.isEmpty(name)) {
            params.put("name", name);
        }
        if (!TextUtils.isEmpty(phone)) {
            params.put("phone", phone);
        }
        if (!TextUtils.isEmpty(map_detail)) {
            params.put("map_detail", map_detail);
        }
        if (!TextUtils.isEmpty(detail)) {
            params.put("detail", detail);
        }

        showProgressDialog();
        // A transport error closes the progress dialog and shows the error message. A completed
        // call with success false only closes the dialog. On success, the data field is logged, an
        // address-list refresh is broadcast so listeners can reload, and the screen closes.
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                new XZToast(mContext, error.errorMsg);
            }

            @Override
            public void onComplete(boolean success, JSONObject result) {
                hideProgressDialog();
                if (!success) {

                    return;

                } else {
                    Log.e("json_data", result.getString("data"));

                    Intent adressListChange = new Intent("com.lovelife.intent.action.refresh.address.list");
                    sendBroadcast(adressListChange);
                    finish();
                }
            }

        }, "https://www.shop.example/index.php" + GlobalInterface.EDIT_ADDRESS, params);

    }

    private void addAdress(String lat, String lng, String name, String phone, String mapDetail, String detail) {

        String uid = Common.getUid(mContext);

        checkIsLogin(uid);
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        // Unlike an edit, lat and lng are always sent here, and they stay "0" when no pick has
        // returned. name, phone and detail are always present, and map_detail is added only when
        // it is non-empty.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("lat", lat);
        params.put("lng", lng);
        params.put("name", name);
        params.put("phone", phone);
        if (!TextUtils.isEmpty(mapDetail)) {// 地图详细地址
            params.put("map_detail", mapDetail);
        }
        params.put("detail", detail);

        showProgressDialog();
        // The response handling matches editAddress. A refresh broadcast followed by finish
        // happens only on success.
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                new XZToast(mContext, error.errorMsg);

            }

            @Override
            public void onComplete(boolean success, JSONObject result) {
                hideProgressDialog();
                if (!success) {

                    return;

                } else {
                    Log.e("json_data", result.getString("data"));

                    Intent adressListChange = new Intent("com.lovelife.intent.action.refresh.address.list");
                    sendBroadcast(adressListChange);
                    finish();
                }
            }

        }, "https://www.shop.example/index.php" + GlobalInterface.ADD_ADDRESS, params);

    }

    private void setEditTextFocus(EditText editText) {

        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocusFromTouch();
        editText.requestFocus();
        editText.findFocus();
    }

    /**
     * 检查是否登录
     */
    private void checkIsLogin(String uid) {
        if (TextUtils.isEmpty(uid)) {
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // The city list returns a CityEntity under "entity". Its parentName is shown as the
            // province and its name as the city.
            case 100:
                if(resultCode == RESULT_OK){
                    if(data!=null){
                        CityEntity cityEntity = (CityEntity) data.getSerializableExtra("entity");

                        mProvinceTV.setText(cityEntity.parentName);
                        mCityTV.setText(cityEntity.name);
                    }
                }

                break;
            // The result from the location picker started in goToSelectLocationPage.
            case 58:
                if (resultCode == RESULT_OK) {
                    mMapInfo = (MapInfo) data.getSerializableExtra("mapInfo");

                    // Coordinates are replaced only as a pair and only when both are non-empty.
                    // The address text is updated only when it is non-empty, so a pick with
                    // coordinates but no address keeps the earlier text.
                    if (TextUtils.isEmpty(mMapInfo.getLat()) ||
                            TextUtils.isEmpty(mMapInfo.getLon())) {
                        return;
                    } else {
                        mapLat = mMapInfo.getLat();
                        mapLng = mMapInfo.getLon();
                        String addr = mMapInfo.getAddr();
                        if (!TextUtils.isEmpty(addr)) {
                            mMapAddrTextViwe.setText(addr);
                        }
                    }

                }
                break;
        }
    }

    /**
     * 进入地图选点页面
     */
    private void goToSelectLocationPage() {
        // The merge flags and goods id are always forwarded.
        Intent intent = new Intent();
        intent.setClass(mContext, LocationActivity.class);


        intent.putExtra("isMerge", isMerge);
        intent.putExtra("isAddJoin", isAddJoin);
        intent.putExtra("mergeGoodsId", mergeGoodsId);


        // When merging, the picker's start point comes from mergeDistanceDetail for a non-join and
        // from addMergeDistanceDetail for an add-join, and "show" is set to true. Outside merge
        // mode no lat or lng is passed.
        if(!isAddJoin && isMerge){

            intent.putExtra("lng", mergeDistanceDetail.lng);
            intent.putExtra("lat", mergeDistanceDetail.lat);
            intent.putExtra("show", true);

        }else if(isAddJoin && isMerge){
            intent.putExtra("lng", addMergeDistanceDetail.lng);
            intent.putExtra("lat", addMergeDistanceDetail.lat);
            intent.putExtra("show", true);
        }



        // Both detail entities are forwarded whatever the flags are, and each may be null if it
        // was not in the launch intent.
        intent.putExtra("addMergeDistanceDetail", addMergeDistanceDetail);
        intent.putExtra("mergeDistanceDetail", mergeDistanceDetail);

        // Request code 58 is the code that onActivityResult matches to read the picked
        // coordinates.
        startActivityForResult(intent, 58);

    }

}
