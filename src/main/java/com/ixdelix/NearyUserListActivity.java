/*
 * Shows a paged list of nearby users that can be filtered by gender. setupViews wires the refresh
 * layout and the options popup, then asks for one high-accuracy location fix, and the location
 * listener stores the coordinates and starts the first search. Each search sends uid, token, page
 * and the optional coordinates and gender, and its callback replaces or appends to mList depending
 * on state before showData builds or refreshes the adapter. Pull-to-refresh, load-more and the
 * popup's gender buttons set state and currPage before searching again, and a failed load-more
 * steps the page back.
 */
package com.ixdelix;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.VolleyError;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.util.GlideUtils;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 附近的人列表
 */
public class NearyUserListActivity extends IndexActivity{
    RecyclerView mRecyclerView;
    MaterialRefreshLayout mRefreshLaout;
    private CommonAdapter<User> myUserListAdapter;
    /**
     * currPage is the page sent with the next request and is then overwritten by the server's
     * pageInfo.page; totalPage comes from pageInfo.pageCount and decides whether load-more may
     * fetch another page.
     */
    private int currPage = 1;
    private int totalPage = 1;
    private int pageSize = 20;

    /**
     * state tells the callback and showData how to treat a response: NORMAL builds a new adapter,
     * REFREH replaces the list and scrolls to the top, MORE appends to the list.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_REFREH = 1;
    private static final int STATE_MORE = 2;
    private int state = STATE_NORMAL;
    /**
     * The adapter is built over this same list object, so it is cleared and refilled in place and
     * never reassigned.
     */
    private List<User> mList = new ArrayList<User>();
    private PopupWindow popupWindow;
    /**
     * An empty or null gender means no filter; only the popup buttons set it, and it stays in
     * effect for later refreshes and pages.
     */
    private String gender;
    /**
     * Both coordinates stay 0.0 until a successful fix; if either is still 0.0 the request leaves
     * out lat and lng.
     */
    private double latitude;
    private double longitude;
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;

    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                // Error code 0 means the fix succeeded; only then are the coordinates saved and
                // the first search run, so on an error no request is made and the list stays
                // empty.
                if (amapLocation.getErrorCode() == 0) {
                    latitude = amapLocation.getLatitude();
                    longitude = amapLocation.getLongitude();
                    searchNearlyUser();
                    //这边是需要开启网络请求
                } else {
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
            // Runs after the callback whether or not the fix succeeded, tearing down the client
            // once it has delivered its single result.
            mLocationClient.onDestroy();
        }
    };

    /**
     * Only sets the layout; view lookup, the popup and the first load happen in setupViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_list_view);
    }

    /**
     * Builds a new client on each call, set to high accuracy and a single fix; the result is
     * delivered to mLocationListener.
     */
    public void getLocation() {
        mLocationClient = new AMapLocationClient(mContext);
        mLocationClient.setLocationListener(mLocationListener);
        // 初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        // 设置定位模式为Hight_Accuracy(高精度)  Battery_Saving(低功耗)  Device_Sensors(仅设备 )
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationClient.setLocationOption(mLocationOption);
        //设置定位参数
        mLocationOption.setOnceLocation(true);
        // 启动定位
        mLocationClient.startLocation();
    }


    /**
     * The refresh listener and popup are set up before the location request, so the search that
     * the location result triggers finds them ready.
     */
    @Override
    public void setupViews() {
        setTitleContent(R.drawable.black_back_icon,R.drawable.near_more,"附近的人");
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRefreshLaout = (MaterialRefreshLayout) findViewById(R.id.refresh_view);
        initRefreshLayout();
        createDialog(mContext);
        // NORMAL with page 1 makes the first successful response create the adapter.
        state = STATE_NORMAL;
        currPage = 1;
        getLocation();
    }

    private void searchNearlyUser(){
        String uid = Common.getUid(mContext);
        // checkIsLogin opens the login screen when uid is empty, but its return only leaves that
        // method, so the check below is what stops the request.
        checkIsLogin(uid);
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        Map<String,String> mParams =new HashMap<String, String>();
        mParams.put("uid",uid);
        mParams.put("token",Common.getToken(mContext));
        // The page is sent as text, for example currPage 3 becomes "3".
        mParams.put("page",""+currPage);
        if(latitude!=0.0 && longitude !=0.0){
            mParams.put("lat",""+latitude);
            mParams.put("lng",""+longitude);
        }
        if(!TextUtils.isEmpty(gender)){
            mParams.put("gender",gender);
        }
        showProgressDialog();
        // getData, inherited from the base class, sends mParams to the nearby-user endpoint and
        // reports the result through this callback.
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                onLoadFailed();
            }

            @Override
            public void onComplete(boolean success, JSONObject result) {
                hideProgressDialog();
                if(!success){
                    onLoadFailed();
                    return;
                }
                // For NORMAL and REFREH the old items are dropped so the response replaces them;
                // for MORE they are kept and the new page is appended.
                if(state != STATE_MORE){
                    if(mList!=null && mList.size()>0){
                        mList.clear();
                    }
                }
                // Without pageInfo, totalPage and currPage keep their old values. For example,
                // pageCount 5 and page 2 leave load-more allowed, because 2 < 5.
                JSONObject pageInfo = result.getJSONObject("pageInfo");
                if(pageInfo != null){
                    totalPage = pageInfo.getIntValue("pageCount");
                    currPage = pageInfo.getIntValue("page");
                }
                // A null or empty page adds nothing, but showData still runs so the refresh
                // indicator stops.
                List<User> list = JSONArray.parseArray(result.getString("data"),User.class);
                if(list != null && list.size() > 0){
                    mList.addAll(list);
                }
                showData();
            }
        }, "https://www.app.example/index.php"+ GlobalInterface.NEAR_USER,mParams);
    }

    /**
     * For a load-more, the page increment from loadMoreData is undone, so that 3 goes back to 2
     * and the next pull asks for page 3 again; then the matching indicator is stopped.
     */
    private void onLoadFailed(){
        if(state == STATE_MORE){
            currPage--;
            mRefreshLaout.finishRefreshLoadMore();
        }else{
            mRefreshLaout.finishRefresh();
        }
    }

    /**
     * 检查是否登录
     * @param uid
     */
    private void checkIsLogin(String uid){
        if(TextUtils.isEmpty(uid)){//没有登录
            Intent intent = new Intent();
            intent.setClass(mContext,LoginActivity.class);
            startActivity(intent);
            return;
        }
    }


    private void showData(){
        switch (state){
            case STATE_NORMAL:
                // The adapter reads mList directly, so later refills only need a notify call.
                myUserListAdapter = new CommonAdapter<User>(mContext,R.layout.near_user_item,mList) {
                    @Override
                    protected void convert(ViewHolder holder, User user, int position) {
                        if(!TextUtils.isEmpty(user.name)){
                            holder.setText(R.id.tv_name,user.name);
                        }

                        ImageView iv_head = holder.getView(R.id.iv_head);
                        ImageView iv_gender = (ImageView) holder.getView(R.id.iv_gender);
                        if(!TextUtils.isEmpty(user.gender)){
                            iv_gender.setVisibility(View.VISIBLE);
                            // The value the boy button sends shows boy_icon, and any other
                            // non-empty gender shows girl_icon.
                            if(user.gender.equals("男")){
                                iv_gender.setImageDrawable(mContext.getResources().getDrawable(R.drawable.boy_icon));
                            }else{
                                iv_gender.setImageDrawable(mContext.getResources().getDrawable(R.drawable.girl_icon));
                            }
                        }else{
                            iv_gender.setVisibility(View.GONE);
                        }

                        if(!TextUtils.isEmpty(user.head)){
                            // The avatar is loaded only when a head URL is present, with a corner
                            // radius of 4.
                            GlideUtils.loadHeadRadius(mContext,user.head,iv_head,4);
                        }

                        if(!TextUtils.isEmpty(user.distance)){
                            // distance must be numeric text, because Double.valueOf throws
                            // NumberFormatException on anything else; FeatureFunction formats the
                            // parsed number.
                            holder.setText(R.id.tv_distance, FeatureFunction.getDistance(Double.valueOf(user.distance)));
                        }
                        TextView tv_sign = holder.getView(R.id.tv_sign);
                        if(!TextUtils.isEmpty(user.sign)){
                            tv_sign.setVisibility(View.VISIBLE);
                            holder.setText(R.id.tv_sign,user.sign);
                        }else{
                            tv_sign.setVisibility(View.GONE);
                        }
                    }
                };
                mRecyclerView.setAdapter(myUserListAdapter);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                myUserListAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                        // Login is checked again at tap time, and without a uid the login screen
                        // opens instead of the profile.
                        if(TextUtils.isEmpty(Common.getUid(mContext))){
                            Intent intent = new Intent();
                            intent.setClass(mContext,LoginActivity.class);
                            startActivity(intent);
                            return;
                        }
                        Intent intent = new Intent();
                        intent.setClass(mContext,OtherUserInfoActivity.class);
                        // position indexes mList, the adapter's own list, so the tapped user's uid
                        // is passed as fuid together with type 5.
                        intent.putExtra("fuid",mList.get(position).uid);
                        intent.putExtra("type",5);
                        startActivity(intent);
                    }

                    @Override
                    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                        return false;
                    }
                });
                mRefreshLaout.finishRefresh();
                break;
            case STATE_REFREH:
                // The callback has already cleared and refilled mList, so the whole data set is
                // redrawn from the top.
                myUserListAdapter.notifyDataSetChanged();
                mRecyclerView.scrollToPosition(0);
                mRefreshLaout.finishRefresh();
                break;
            case STATE_MORE:
                myUserListAdapter.notifyDataSetChanged();
                // Scrolls toward the end of the list, where the appended page was added.
                mRecyclerView.scrollToPosition(mList.size());
                mRefreshLaout.finishRefreshLoadMore();
                break;
        }
    }
    // 上拉加载更多
    private void loadMoreData() {
        // state is set before the request so that the callback appends and onLoadFailed knows to
        // undo the increment.
        state = STATE_MORE;
        currPage++;
        searchNearlyUser();
    }

    //刷新
    private void refreshData() {
        // Restarts at page 1. If no adapter exists yet because the first load never succeeded,
        // state falls back to NORMAL so that showData builds one instead of notifying a null
        // adapter.
        state = STATE_REFREH;
        currPage = 1;
        if(myUserListAdapter==null){
            state = STATE_NORMAL;
        }
        searchNearlyUser();
    }

    private void initRefreshLayout() {
        mRefreshLaout.setLoadMore(true);
        mRefreshLaout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                refreshData();
            }
            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // For example, with currPage 2 and totalPage 5 page 3 is requested; once currPage
                // reaches totalPage, a toast is shown and the indicator stops with no request.
                if (currPage < totalPage) {
                    loadMoreData();
                } else {
                    new XZToast(mContext,"没有更多数据啦");
                    mRefreshLaout.finishRefreshLoadMore();
                }
            }
        });

    }

    /**
     * The popup is built once and reused each time the right title button is pressed; the
     * transparent background together with outside-touchable lets a tap outside close it.
     */
    protected void createDialog(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.near_more_pop, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        View tv_girl = view.findViewById(R.id.tv_girl);
        tv_girl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Picking a gender sets the filter and reloads from page 1; the boy button below
                // does the same with its own value.
                gender = "女";
                refreshData();
            }
        });
        View tv_boy = view.findViewById(R.id.tv_boy);
        tv_boy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                gender = "男";
                refreshData();
            }
        });
        View tv_exit = view.findViewById(R.id.tv_exit);
        tv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Exit closes the whole screen, not just the popup.
                finish();
            }
        });
        View tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // However the popup closes, the window alpha goes back to 1, undoing the dimming applied
        // in onClick.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                changeWindowAlfa(1f);
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        hideKeyboard();
        switch (view.getId()){
            case R.id.leftlayout:
                finish();
                break;
            // The window is dimmed to 0.7 while the popup is shown at the bottom of the screen.
            case R.id.rightlayout:
                changeWindowAlfa(0.7f);
                popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
        }
    }
    /**
     * Sets the alpha of the whole activity window: 1f is fully opaque and lower values dim it.
     */
    void changeWindowAlfa(float alfa) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alfa;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where getLocation never ran; the listener may already
        // have destroyed the client after its fix.
        if(mLocationClient != null){
            mLocationClient.onDestroy();
        }
    }
}
