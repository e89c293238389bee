/*
 * Lists pick-up points near the user and lets them pick one before moving on to an edit screen.
 * setupViews reads a preselected id from the intent and the last saved location. getSinceSomeList
 * then posts the uid, the coordinates and an optional name to the service list endpoint and
 * refills userAddressLists in place. If no coordinates are known, getLocationData starts a
 * location client whose callback saves the fix and calls getSinceSomeList again. Tapping a row
 * moves the single selection and records mMapId and mSelectSinceSome, which the right-hand button
 * passes on; a RESULT_OK from that screen also closes this one.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixdelix.activity.EditSinceSomeAddrActivity;
import com.ixdelix.adapter.SinceSomeAdapter;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.SinceSome;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.util.ToolUtil;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SinceSsomeListActivity extends BaseListActivity implements AdapterView.OnItemClickListener {

    /**
     * Optional name filter; it is added to the request only when non-empty.
     */
    private String mInputName;
    private List<SinceSome> userAddressLists = new ArrayList<SinceSome>();
    private SinceSomeAdapter addressAdapter;
    /**
     * Both coordinates start empty, and the list request is sent only once both are non-empty;
     * they come from the saved location or from the location callback.
     */
    String mLat = "";
    String mLng = "";
    /**
     * Id of the chosen pick-up point as a string; while it is empty the next-step button only
     * shows a toast.
     */
    private String mMapId;
    /**
     * Set only by a row tap, and sent with mMapId to the edit screen.
     */
    private SinceSome mSelectSinceSome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.since_some_view);
    }

    @Override
    public void setupViews() {
        super.setupViews();
        // A non-empty id here marks the matching row as selected once the list arrives.
        mMapId = getIntent().getStringExtra("mapid");
        this.setRightTextTitleContent(R.drawable.back_btn, "下一步","选择自提点");
        this.mRightLayout.setVisibility(View.VISIBLE);
        this.mTitleLayout.setBackgroundColor(mContext.getResources()
                .getColor(R.color.new_top_title_color));
        mRightTextBtn.setOnClickListener(this);
        // Pull-to-refresh is off, so the list loads again only when a new location fix arrives.
        mContainerView.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView.setOnItemClickListener(this);
        // When nothing is saved, the coordinates stay empty and getSinceSomeList falls through to
        // the location lookup.
        MapInfo info = Common.getCurrentLocation(mContext);
        if (info != null) {
            mLat = info.getLat();
            mLng = info.getLon();
        }
        getSinceSomeList();
    }

    private void getSinceSomeList() {
        String uid =  Common.getUid(mContext);
        // With an empty uid, checkIsLogin opens the login screen and the return below stops the
        // request.
        checkIsLogin(uid);
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        if (!TextUtils.isEmpty(mLat) && !TextUtils.isEmpty(mLng)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("uid", uid);
            map.put("lat", mLat);
            map.put("lng", mLng);
            if (!TextUtils.isEmpty(mInputName)) {
                map.put("name", mInputName);
            }
            showProgressDialog();
            getData(new CallBack<JSONObject>() {
                @Override
                public void onError(VolleyError error) {
                    hideProgressDialog();
                }

                @Override
                public void onComplete(boolean ret, JSONObject result) {
                    hideProgressDialog();
                    if (!ret) {
                        return;
                    }
                    Log.e("json_data", result.getString("data"));
                    List<SinceSome> tempList = JSONArray.parseArray(
                            result.getString("data"), SinceSome.class);
                    // Clearing before addAll makes a repeat load replace the rows instead of
                    // appending to them.
                    if (userAddressLists.size() > 0) {
                        userAddressLists.clear();
                    }
                    if (tempList != null) {
                        // addAll adds the same objects, so marking a tempList item below also
                        // marks that row in userAddressLists.
                        userAddressLists.addAll(tempList);
                    }
                    // Pre-select the pick-up point passed in via the intent
                    if (!TextUtils.isEmpty(mMapId) && tempList != null && tempList.size() > 0){
                        for (int i = 0; i < tempList.size(); i++) {
                            String tempid = String.valueOf(tempList.get(i).id);
                            // Ids are compared as strings, so an id of 12 matches the extra "12";
                            // the break leaves at most one row marked.
                            if (tempid.equals(mMapId)){
                                tempList.get(i).selectId = 1;
                                break;
                            }
                        }
                    }
                    updateListView();
                }
            }, "https://www.shop.example/index.php" + GlobalInterface.SERVICELIST, map);
        } else {
            // With no coordinates the method shows a failure toast and starts a lookup, whose
            // callback calls this method again.
            new XZToast(mContext, "定位失败，请收到选择当前地址");
            getLocationData();
        }
    }

    /**
     * The adapter is created once over userAddressLists; later calls only notify it, because that
     * list is cleared and refilled rather than replaced.
     */
    private void updateListView() {
        if (addressAdapter != null){
            addressAdapter.notifyDataSetChanged();
        }else{
            addressAdapter = new SinceSomeAdapter(mContext, userAddressLists);
            mListView.setAdapter(addressAdapter);
        }
    }

    @Override
    protected void onRefreshStateChanged(int refreshState, PullToRefreshBase refreshView) {
    }

    private void checkIsLogin(String uid) {
        if (TextUtils.isEmpty(uid)) {
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Non-null only while a lookup runs; it is nulled after a fix so a later getLocationData can
     * start a new one.
     */
    LocationClient mLocationClient;

    @Override
    protected void onDestroy() {
        // Stops a running lookup so its callback cannot fire after the screen is gone.
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient = null;
        }
        super.onDestroy();
    }

    private void getLocationData() {
        // Prevents a second client from starting while one is still waiting for a fix.
        if (mLocationClient == null) {
            mLocationClient = ToolUtil.getLocation(mContext, new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    // With no fix, the user is sent to the city list, started with request code
                    // 82.
                    if (bdLocation == null) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, ChangeCityListActivity.class);
                        startActivityForResult(intent, 82);
                    } else {
                        double latitude = bdLocation.getLatitude();
                        double longitude = bdLocation.getLongitude();
                        mLat = String.valueOf(latitude);
                        mLng = String.valueOf(longitude);
                        // Stopped and nulled before the retry, so that getLocationData can build a
                        // fresh client if the retry still lacks coordinates.
                        if (mLocationClient != null){
                            mLocationClient.stop();
                            mLocationClient = null;
                        }
                        MapInfo info = new MapInfo();
                        info.setLat(String.valueOf(mLat));
                        info.setLon(String.valueOf(mLng));
                        // Saved so that the next setupViews finds it through getCurrentLocation.
                        Common.saveCurrentLocation(mContext,info);
                        if (!TextUtils.isEmpty(mLat) && !TextUtils.isEmpty(mLng)) {
                            getSinceSomeList();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.leftlayout:
                finish();
                break;
            case R.id.right_text_btn:
                if (TextUtils.isEmpty(mMapId)){
                    new XZToast(mContext, "请选择自提点");
                    return;
                }
                Intent intent = new Intent(mContext, EditSinceSomeAddrActivity.class);
                intent.putExtra("mapid", mMapId);
                intent.putExtra("sincesome", mSelectSinceSome);
                // Request code 18901 is the one matched in onActivityResult.
                startActivityForResult(intent, 18901);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {
        // The list has a header row, so shift the position by one
        int idx = position - 1;
        // Every mark is cleared first. If the tap hits the header (position 0, idx -1), nothing is
        // reselected and mMapId stays empty; position 3 gives idx 2, the third row.
        mMapId = "";
        for (int i = 0; i < userAddressLists.size(); i++) {
            if (userAddressLists.get(i).selectId == 1){
                userAddressLists.get(i).selectId = 0;
            }
        }
        if (idx >= 0 && idx < userAddressLists.size()) {
            userAddressLists.get(idx).selectId = 1;
            mMapId = String.valueOf(userAddressLists.get(idx).id);
            mSelectSinceSome = userAddressLists.get(idx);
        }
        addressAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result leaves the user on this list.
        if (requestCode == 18901 && resultCode == RESULT_OK){
            finish();
        }
    }
}
