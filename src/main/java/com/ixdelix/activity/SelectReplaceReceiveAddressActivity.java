/*
 * Shows a pick-list of two fixed shop entries under a header row that displays an address, and
 * lets the user confirm or choose another location on a map screen. setupViews builds the header,
 * fills replaceList, attaches the adapter and then asks for the current location. The location
 * callback writes the found address into the header text and stops the client. Tapping the header
 * opens the map screen with request code 58, and its result replaces the header text and the
 * stored map coordinates. The confirm button returns RESULT_OK, sends a refresh broadcast and
 * closes the screen.
 */
package com.ixdelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixdelix.ChangeCityListActivity;
import com.ixdelix.LocationActivity;
import com.ixdelix.R;
import com.ixdelix.adapter.SelectReplaceReceiveAdapter;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.NearlyOpenShopEntity;
import com.ixdelix.listener.ListViewItemListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;
import com.cynora.framework.util.ToolUtil;

import java.util.ArrayList;

public class SelectReplaceReceiveAddressActivity extends BaseListActivity {
  
    private SelectReplaceReceiveAdapter replaceAdapter ;
    private ArrayList<NearlyOpenShopEntity> replaceList = new ArrayList<NearlyOpenShopEntity>();
    private Button okBtn;
    private TextView selectTv;
    /**
     * 定位相关数据
     */
    double mLat = 0;
    /**
     * Filled by the location callback and only logged here; both stay 0 if no fix arrives.
     */
    double mLng = 0;
    private String localAddress;
    private LocationClient mLocationClient;
    
    /**
     * 保存地图传递过来的信息
     */
    private MapInfo mMapInfo;
    /**
     * Default coordinates kept until the map screen returns a MapInfo, after which
     * onActivityResult overwrites both with its strings.
     */
    private String mapLat = "30.647364";
    private String mapLng = "104.073486";
    private String mLocationCity;
    
    @Override
    protected void onRefreshStateChanged(int refreshState,PullToRefreshBase refreshBase) {
    
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adress);
    }

    @Override
    public void setupViews() {
        
        super.setupViews();
        setTitleContent(R.drawable.back_btn, 0,mContext.getResources().getString(R.string.select_replace_receive_title));
        mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
        okBtn = (Button) findViewById(R.id.create_address_btn);
        okBtn.setText("确认");
        okBtn.setOnClickListener(this);
        
        // Pull-to-refresh is turned off, so the list stays as built and onRefreshStateChanged is
        // never needed.
        mContainerView.setMode(PullToRefreshBase.Mode.DISABLED);

        // The header layout holds two sections; the replace section is hidden and only the
        // location section is shown.
        View view = View.inflate(mContext, R.layout.replace_receive_address_header, null);
        view.findViewById(R.id.replace_receive_layout).setVisibility(View.GONE);
        view.findViewById(R.id.select_location_layout).setVisibility(View.VISIBLE);
        selectTv=(TextView) view.findViewById(R.id.select_tv);
        
        view.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                goToSelectLocationPage();
            }
        });
        // The header is added before updateListView sets the adapter, which older ListView
        // versions require.
        mListView.addHeaderView(view);
        
        // replaceList must be filled before updateListView, because the first call builds the
        // adapter from it.
        initAddressData();
        updateListView();
        
        // Runs last because the location callback writes into selectTv, which must already be
        // assigned.
        getLocationData();
    }

    /**
     * Clears first, so repeated calls still leave exactly two entries; the first is marked select
     * 1 and the second select 0.
     */
    private void initAddressData() {
        replaceList.clear();
        NearlyOpenShopEntity nearlyOpenShopData = new NearlyOpenShopEntity();
        nearlyOpenShopData.logo = "http://img5.imgtn.bdimg.com/it/u=3876012345,3128316768&fm=21&gp=0.jpg";
        nearlyOpenShopData.name = "关爱超市";
        nearlyOpenShopData.replaceAdreess = "代购范围：金牛区 青羊区 成华区 锦江区  高新区";
        nearlyOpenShopData.distance = "100m";
        nearlyOpenShopData.address = "成都市高新区环球中心";
        nearlyOpenShopData.select = 1;
        
        replaceList.add(nearlyOpenShopData);
        
        nearlyOpenShopData = new NearlyOpenShopEntity();
        nearlyOpenShopData.logo = "http://imgqn.koudaitong.com/upload_files/2013/10/29/138303685846123582.jpg%21600x0.jpg";
        nearlyOpenShopData.name = "哒哒超市";
        nearlyOpenShopData.replaceAdreess = "代购范围： 锦江区  高新区 武侯区";
        nearlyOpenShopData.distance = "120m";
        nearlyOpenShopData.address = "成都市武侯区红牌楼";
        nearlyOpenShopData.select = 0;
        
        replaceList.add(nearlyOpenShopData);
    }

    /**
     * 跳转到地图页面
     */
    private void goToSelectLocationPage() {
        Intent intent = new Intent();
        intent.setClass(mContext, LocationActivity.class);
        // The code 58 is the one onActivityResult checks before reading the map result.
        startActivityForResult(intent, 58);
    }
    
    
    /**
     * The progress dialog is shown on every call, while a new client is requested only when none
     * is held.
     */
    private void getLocationData() {
        showProgressDialog("正在定位。。。");
        if (mLocationClient == null) {
            mLocationClient = ToolUtil.getLocation(mContext,
                    new BDLocationListener() {
                        public void onReceiveLocation(BDLocation location) {
                            // Without a fix the city list page opens instead. The progress dialog
                            // is hidden in both branches.
                            if (location == null) {
                                hideProgressDialog();
                                Intent intent = new Intent();
                                intent.setClass(mContext,
                                        ChangeCityListActivity.class);
                                startActivity(intent);
                            } else {
                                hideProgressDialog();
                                mLat = location.getLatitude();
                                mLng = location.getLongitude();
                                mLocationCity = location.getCity();
                                localAddress = location.getAddrStr();
                                Log.e("LoveLift::", String.valueOf(mLat)
                                        + "----weidu:"
                                        + String.valueOf(mLng));
                                
                                selectTv.setText(localAddress);
                            }

                            // 关闭定位
                            if (mLocationClient != null) {
                                mLocationClient.stop();
                                // Nulling the field lets a later call create a fresh client and
                                // keeps onDestroy from stopping the same client again.
                                mLocationClient = null;
                            }
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a client that is still waiting for a fix when the screen closes.
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient = null;
        }
        super.onDestroy();
    }
    
    /**
     * The first call creates the adapter with mListener and replaceList; later calls only tell it
     * the data changed.
     */
    private void updateListView() {

        if (replaceAdapter != null) {
            replaceAdapter.notifyDataSetChanged();
        } else {

            replaceAdapter = new SelectReplaceReceiveAdapter(mContext, mListener, replaceList);
            mListView.setAdapter(replaceAdapter);
        }
    }
    
    /**
     * The adapter reports item button clicks here with the row position; only the replace_checkBox
     * id is matched, and long clicks do nothing.
     */
    ListViewItemListener mListener = new ListViewItemListener() {

        @Override
        public void onItemBtnClick(View view, int position) {
            switch (view.getId()) {
            case R.id.replace_checkBox:
                for (int i = 0; i < replaceList.size(); i++) {    
                }
                break;
            }
        }

        @Override
        public void onItemBtnLongClick(View view, int position) {
        }
    };

    @Override
    public void onClick(View view) {
        super.onClick(view);
        hideKeyboard();
        switch (view.getId()) {
        case R.id.create_address_btn:
            // The result intent carries no extras, so the caller learns only that the user
            // confirmed.
            setResult(RESULT_OK,new Intent());
            sendBroadcast(new Intent("com.lovelife.intent.action.refresh.shop_car.list.address"));
            finish();
            break;
        case R.id.leftlayout:
            // Finishing without setResult leaves the result as RESULT_CANCELED.
            finish();
            break;
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 58) {
            if (resultCode == RESULT_OK) {
                // Only a RESULT_OK answer to request 58 is read; the intent must carry a MapInfo
                // under the key "mapInfo".
                mMapInfo = (MapInfo) data.getSerializableExtra("mapInfo");
                mapLat = mMapInfo.getLat();
                mapLng = mMapInfo.getLon();
                selectTv.setText(mMapInfo.getAddr());
            }
        }
    }
}
