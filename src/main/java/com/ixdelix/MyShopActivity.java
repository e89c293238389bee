/*
 * Builds a shop owner's dashboard with shop details, statistics and a grid of feature entries that
 * each open another activity. setupViews reads the shop id and type from the intent. It fills
 * mTabIndicatorList from three parallel string arrays holding titles, drawable names and activity
 * class names. It then fires getShopDetail and shopStatistics, two independent requests whose
 * callbacks fill the header and statistics views. Grid taps resolve the stored class name by
 * reflection and start that activity for result with request code 101, as the settings icon also
 * does. onActivityResult reloads only the shop details when such a screen returns RESULT_OK.
 */
package com.ixdelix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.adapter.SetNearyShopAdapter;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.LoveLifeShopDetail;
import com.ixdelix.entity.ShopStatistics;
import com.ixdelix.entity.TabIndicator;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.widget.MyGridView;
import com.cynora.framework.XZImageLoader;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyShopActivity extends IndexActivity implements AdapterView.OnItemClickListener {

    private MyGridView myGridView;

    private LinearLayout mShopSetLayout;

    private List<TabIndicator> mTabIndicatorList = new ArrayList<TabIndicator>();

    private SetNearyShopAdapter mAdapter;

    /**
     * Holds the class most recently resolved in onItemClick; it is used only there.
     */
    private Class<?> mClassName = null;

    private int mShopId;

    private TextView mShopNameTextView;

    private TextView mVipCountTextView;

    private TextView mTimeTextView;

    private TextView mAddressTextView;

    private TextView mPhoneTextView;

    private TextView mAllCountTv;

    private TextView mNewVipTv;

    private TextView mTodayVisitorTv;

    private TextView mTodayUserMoneyTv;

    private TextView mPaderMoneyTv;

    private TextView mTodayOrderTv;

    private ImageView mHeadIcon;

    protected XZImageLoader mImageLoader;

    /**
     * Set by the detail callback and null until that reply arrives; onItemClick checks for null
     * when passing the shop name.
     */
    private LoveLifeShopDetail mShopDetail;

    /**
     * Sell type from the intent. Type 1 leaves the opening-hours line unset, and the value is
     * forwarded to grid screens as selltype.
     */
    private int mShopType;

    private ImageView mShopSetBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.neary_shop_set);
    }

    /**
     * Maps a drawable name from the icon array to its resource id by reading the static field of
     * that name on R.drawable. For a static field, getInt ignores its argument, so the passed name
     * string has no effect. Any failure, such as a name with no matching drawable, logs an error
     * and returns ch_function_1 instead of throwing.
     */
    public int getResourceByReflect(String imageName) {
        Field field;
        int r_id;
        try {
            field = R.drawable.class.getField(imageName);
            r_id = field.getInt(field.getName());
        } catch (Exception e) {
            r_id = R.drawable.ch_function_1;
            Log.e("ERROR", "PICTURE NOT　FOUND！");
        }
        return r_id;
    }

    @Override
    public void setupViews() {
        mImageLoader = new XZImageLoader(mContext, R.drawable.normal);
        mShopId = getIntent().getIntExtra("shopid", 0);
        mShopType = getIntent().getIntExtra("shoptype", 0);
        setTitleContent(R.drawable.back_btn, 0, "我的店铺");
        mTitleLayout.setBackgroundColor(mContext.getResources().getColor(
                R.color.new_top_title_color));
        findViewById(R.id.leftlayout).setOnClickListener(this);

        myGridView = (MyGridView)findViewById(R.id.gridview);
        // The three arrays are parallel: entry i of each describes grid cell i. The icon and class
        // arrays need at least as many entries as titles, or the loop throws
        // ArrayIndexOutOfBoundsException.
        String[] titles = mContext.getResources().getStringArray(R.array.me_neary_shop_title);
        String[] images = mContext.getResources().getStringArray(R.array.me_neary_shop_icon);
        String[] classes = mContext.getResources().getStringArray(R.array.class_name_array);
        for (int i = 0; i < titles.length; i++) {
            mTabIndicatorList.add(new TabIndicator(titles[i], getResourceByReflect(images[i]),
                    classes[i]));
        }
        mAdapter = new SetNearyShopAdapter(mContext, mTabIndicatorList);
        myGridView.setAdapter(mAdapter);
        myGridView.setOnItemClickListener(this);
        mShopSetLayout = (LinearLayout)findViewById(R.id.shop_set_layout);
        mShopSetLayout.setOnClickListener(this);
        mShopNameTextView = (TextView)findViewById(R.id.shop_name);
        mVipCountTextView = (TextView)findViewById(R.id.vip_count);
        mTimeTextView = (TextView)findViewById(R.id.time);
        mAddressTextView = (TextView)findViewById(R.id.address);
        mPhoneTextView = (TextView)findViewById(R.id.phone);
        mAllCountTv = (TextView)findViewById(R.id.all_count);
        mNewVipTv = (TextView)findViewById(R.id.new_vip_count);
        mTodayVisitorTv = (TextView)findViewById(R.id.visitor_count);
        mTodayUserMoneyTv = (TextView)findViewById(R.id.digestr_money_count);
        mPaderMoneyTv = (TextView)findViewById(R.id.pander_money_count);
        mTodayOrderTv = (TextView)findViewById(R.id.order_count);
        mHeadIcon = (ImageView)findViewById(R.id.shop_icon);
        mShopSetBtn = (ImageView)findViewById(R.id.shop_setting);
        mShopSetBtn.setOnClickListener(this);
        // Both requests start at once, and each shows and hides the progress dialog on its own.
        getShopDetail();
        shopStatistics();
    }

    /**
     * Requires a non-empty uid and a non-zero shop id; otherwise it shows a toast and sends no
     * request. It is also rerun from onActivityResult, so each run re-binds all header views and
     * replaces the phone click listener.
     */
    private void getShopDetail() {
        String uid = Common.getUid(mContext);
        if (TextUtils.isEmpty(uid)) {
            new XZToast(mContext, "用户不存在");
            return;
        }
        if (mShopId == 0) {
            new XZToast(mContext, "店铺不存在");
            return;
        }
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("uid", uid);
        paramsMap.put("id", String.valueOf(mShopId));
        showProgressDialog();
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                new XZToast(mContext, error.getMessage());
            }

            @Override
            public void onComplete(boolean success, JSONObject json) {
                hideProgressDialog();
                if (!success) {
                    return;
                }
                // Unlike the statistics call, no state object is checked here; data is parsed
                // straight into the detail entity.
                mShopDetail = JSONObject.parseObject(json.getString("data"),
                        LoveLifeShopDetail.class);
                mShopNameTextView.setText(mShopDetail.name);
                mVipCountTextView.setText("会员数:" + mShopDetail.membercount);
                // For shop type 1 the time view keeps whatever text the layout gives it.
                if (mShopType != 1) {
                    mTimeTextView.setText("营业时间：" + mShopDetail.open_start_time + "-"
                            + mShopDetail.open_end_time);
                }
                mAddressTextView.setText(mShopDetail.address);
                mPhoneTextView.setText(mShopDetail.contact);
                if (!TextUtils.isEmpty(mShopDetail.logo)) {
                    mImageLoader.loadImage(mContext, mHeadIcon, mShopDetail.logo);
                } else {
                    // Without a logo, the same default drawable the loader was created with is set
                    // directly.
                    mHeadIcon.setImageResource(R.drawable.normal);
                }
                mPhoneTextView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call.
                        Uri uri = Uri.parse("tel:" + mShopDetail.contact);
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        startActivity(intent);
                    }
                });
            }
        }, "https://www.shopserver.example/index.php" + GlobalInterface.SHOPDETAIL, paramsMap);
    }

    /**
     * Only the shop id is checked here; the uid is sent as Common.getUid returns it. Success needs
     * a state with code 0 and a parsable data object. A null data object leaves the views
     * unchanged and shows no toast.
     */
    private void shopStatistics() {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("uid", Common.getUid(mContext));
        if (mShopId == 0) {
            new XZToast(mContext, "店铺不存在");
            return;
        }
        paramsMap.put("id", String.valueOf(mShopId));
        showProgressDialog();
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                new XZToast(mContext, error.errorMsg);
            }

            @Override
            public void onComplete(boolean success, JSONObject json) {
                hideProgressDialog();
                if (!success) {
                    return;
                }
                // getObject converts the nested state object directly, whereas MyQRCodeActivity
                // parses its state from a string.
                AppState state = json.getObject("state", AppState.class);
                if (state != null && state.code == 0) {
                    ShopStatistics mStatistics = json.getObject("data", ShopStatistics.class);
                    if (mStatistics != null) {
                        // Amounts and counts are shown as received; only the total gets a
                        // currency-sign prefix.
                        mAllCountTv.setText("￥" + mStatistics.totalprice);
                        mNewVipTv.setText(mStatistics.memberCount + "");
                        mTodayVisitorTv.setText(mStatistics.visitorsCount + "");
                        mTodayUserMoneyTv.setText(mStatistics.xhGold + "");
                        mPaderMoneyTv.setText(mStatistics.shopGold + "");
                        mTodayOrderTv.setText(mStatistics.orderCount + "");
                    }
                } else {
                    new XZToast(mContext, "获取数据失败");
                }
            }

        }, "https://www.shopserver.example/index.php" + GlobalInterface.SHOPSTATISTICS, paramsMap);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideKeyboard();
        Intent intent;
        switch (v.getId()) {
            case R.id.leftlayout:
                finish();
                break;
            case R.id.shop_set_layout:
                intent = new Intent();
                // This screen receives the id as a string under "id", while screens opened below
                // receive it as an int under "shop_id".
                intent.putExtra("id", String.valueOf(mShopId));
                intent.setClass(mContext, NearShopDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.shop_setting:
                intent = new Intent(mContext, ShopSetActivity.class);
                intent.putExtra("shop_id", mShopId);
                // Request code 101 matches the check in onActivityResult, so a settings screen
                // that returns RESULT_OK refreshes the details. Control then falls into default,
                // which only breaks.
                startActivityForResult(intent, 101);
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The stored name is the fully qualified activity class name from class_name_array; a null
        // or empty entry makes the cell do nothing.
        String classes = mTabIndicatorList.get(position).getFragmentName();
        if (classes != null && !classes.equals("")) {
            try {
                mClassName = Class.forName(classes);
                try {
                    // An instance is created first and discarded. If the class cannot be
                    // instantiated, the catch blocks below log the error and no activity is
                    // started.
                    mClassName.newInstance();
                    Intent intent = new Intent(mContext, mClassName);
                    // Positions 12, 13 and 14 send type extras 1, 2 and 3. For example, the
                    // thirteenth cell (position 12) sends type 1, and every other position sends
                    // no type extra.
                    if (position == 12) {
                        intent.putExtra("type", 1);
                    } else if (position == 13) {
                        intent.putExtra("type", 2);
                    } else if (position == 14) {
                        intent.putExtra("type", 3);
                    }
                    intent.putExtra("shop_id", mShopId);
                    intent.putExtra("selltype", mShopType);
                    // Passes null if the detail request has not returned yet.
                    intent.putExtra("shop_name", mShopDetail != null ? mShopDetail.name : null);
                    startActivityForResult(intent, 101);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (java.lang.InstantiationException e) {
                    e.printStackTrace();
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings icon and every grid entry use code 101; only the details are reloaded, not
        // the statistics.
        if (requestCode == 101
                && resultCode == RESULT_OK) {
            getShopDetail();
        }

    }
}
