/*
 * Shows a two-page screen: a ViewPager filled by FragmentRewardGroupAdpater, with text1 and text2
 * acting as its tab headers. The city arrives as an intent extra and may be replaced by a one-shot
 * high-accuracy AMap location lookup, whose listener stores the coordinates and city and shows a
 * non-empty city on text2. Tapping text2 switches to page 1 only when a city is known, and getCity
 * exposes the current value. Any page change, from a tap or a swipe, goes through setView to
 * recolour the two headers. onCreate starts the lookup before setupViews assigns the views that
 * the listener writes to.
 */
package com.ixdelix;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.ixdelix.activity.BaseFragmentActivity;
import com.ixdelix.adapter.FragmentRewardGroupAdpater;
import com.cynora.framework.view.XZToast;

public class RewardRankingActivity extends BaseFragmentActivity implements View.OnClickListener {

    ViewPager mviewpager;

    TextView text1, text2;

    private FragmentRewardGroupAdpater madpater;

    public AMapLocationClient mLocationClient = null;

    public AMapLocationClientOption mLocationOption = null;

    /**
     * Hold the last successful fix and stay at 0.00 until one arrives.
     */
    private double latitude = 0.00, longitude = 0.00;

    /**
     * Starts as the "city" intent extra. A fix with error code 0 overwrites it even when the
     * returned city is empty, but only a non-empty city is written to text2.
     */
    private String city;

    public String getCity(){
        return city;
    }


    public void getLocation() {
        mLocationClient = new AMapLocationClient(mContext);
        //设置定位监听
        mLocationClient.setLocationListener(mLocationListener);
        //设置定位参数
        mLocationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationClient.setLocationOption(mLocationOption);
        // Once-location mode together with the onDestroy call in the listener limits this client
        // to a single result.
        mLocationOption.setOnceLocation(true);
        //开启定位
        mLocationClient.startLocation();

    }

    /**
     * 定位监听
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (null != location) {
                // Error code 0 means success. Any other code is only logged, and the earlier
                // coordinates and city are kept.
                if (location.getErrorCode() == 0) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    city = location.getCity();
                    if (!TextUtils.isEmpty(city))
                        text2.setText(city);
                } else {
                    Log.e("AmapError", "location Error, ErrCode:"
                            + location.getErrorCode() + ", errInfo:"
                            + location.getErrorInfo());
                }
            }
            // The client is destroyed after the first callback, whether it was a success, an error
            // or a null location. onDestroy of the activity calls onDestroy on this same client
            // again.
            mLocationClient.onDestroy();
        }
    };




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_ranking);
        city = getIntent().getStringExtra("city");
        getLocation();
        setupViews();
    }

    @Override
    public void onClick(View v) {
        hideKeyboard();
        switch (v.getId()) {
            case R.id.leftlayout:
                finish();
                break;
            case R.id.text1:
                mviewpager.setCurrentItem(0);
                break;
            case R.id.text2:
                // Without a city, the second page is not opened from this header and a toast is
                // shown instead; a swipe is not checked here.
                if(TextUtils.isEmpty(city)){
                    new XZToast(mContext,"未获取到位置信息");
                    return;
                }
                mviewpager.setCurrentItem(1);
                break;
        }
    }

    public void setupViews() {
        findViewById(R.id.leftlayout).setOnClickListener(this);
        mviewpager = (ViewPager) findViewById(R.id.mviewpager1);
        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);
        // Page 0 starts selected to match setCurrentItem(0) below, but the header colours are
        // first applied only when setView runs on a page change.
        text1.setSelected(true);
        findViewById(R.id.text1).setOnClickListener(this);
        findViewById(R.id.text2).setOnClickListener(this);
        madpater = new FragmentRewardGroupAdpater(getSupportFragmentManager());
        // A limit of 2 keeps both fragments alive while the user switches between the two pages.
        mviewpager.setOffscreenPageLimit(2);
        mviewpager.setAdapter(madpater);
        mviewpager.setCurrentItem(0);
        mviewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Fires for both setCurrentItem calls from the headers and for swipes, so the header
            // state follows the visible page either way.
            public void onPageSelected(int pos) {
                setView(pos);
            }
        });
    }


    // 切换界面
    private void setView(int position) {
        // The header of the selected page gets white text and the other gets #197CF9; positions
        // other than 0 and 1 change nothing.
        switch (position) {
            case 0:
                text1.setSelected(true);
                text2.setSelected(false);
                text1.setTextColor(Color.parseColor("#ffffff"));
                text2.setTextColor(Color.parseColor("#197CF9"));
                break;
            case 1:
                text1.setSelected(false);
                text2.setSelected(true);
                text1.setTextColor(Color.parseColor("#197CF9"));
                text2.setTextColor(Color.parseColor("#ffffff"));
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where getLocation never ran.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }
}
