/*
 * Shows the supply listings of the user's current community, either as a pull-to-refresh list or
 * as avatar bubbles on a Baidu map, and opens the detail screen when a row or marker is tapped.
 * setupViews reads the community and arguments, wires the map listeners and asks for one location
 * fix; the fix is stored in mLat/mLng and starts the first loadData. loadData sends the query
 * through the base class's getListData and puts the parsed results into mList, which both the list
 * adapter and the map markers read. A refresh broadcast, pull-to-refresh and map panning all go
 * through loadData again, with mModle choosing list (0) or map (1) output.
 */
package com.ixdelix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ixdelix.R;
import com.ixdelix.SupplyDetailActivity;
import com.ixdelix.adapter.SupplyAdapter;
import com.ixdelix.entity.CommunityEntity;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.SupplyEntity;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListFragment;
import com.cynora.framework.XZImageLoader;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.util.ToolUtil;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Relies on the base class for mListView, mContext, the progress dialog and getListData, so
 * setupViews must run before any of the loading methods.
 */
public class SupplyFragment extends BaseListFragment implements AdapterView.OnItemClickListener {
    /**
     * Broadcast action that carries a new category, action and display mode in its extras and
     * forces a reload from the first page.
     */
    public static final String ACTION_REFRESH_SUPPLY = "com.lovelife.intent.action.refresh.supply.action";

    /**
     * One list shared by the adapter, the map markers and both click handlers, so it is cleared
     * and refilled in place rather than replaced.
     */
    private List<SupplyEntity> mList = new ArrayList<SupplyEntity>();

    private SupplyAdapter mAdapter;



    private View mView;

    /**
     * Query action sent to the server; the value 2 means a location-bound search, which is refused
     * until a non-zero latitude and longitude are known.
     */
    public int mAction;

    /**
     * Display mode: 0 fills the list, 1 draws map markers; it starts at 0 and the broadcast
     * receiver changes it.
     */
    public int mModle;

    /**
     * Category filter; 0 leaves the cateid parameter out of the request.
     */
    private int mCateid;

    /**
     * Community id from the saved community; while it is 0 every load stops and shows a toast.
     */
    private int mCid;

    private CommunityEntity communityEntity;

    private XZImageLoader mImageLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.demand_view, container, false);
        return mView;
    }

    @Override
    public void setupViews(View view) {
        super.setupViews(view);

        // Arguments are optional; without them mAction keeps its default of 0.
        Bundle bundle = getArguments();
        if( bundle != null ){
            mAction = bundle.getInt("action", 0);
        }
        mImageLoader = new XZImageLoader(mContext);
        communityEntity = Common.getCommunity(mContext);
        if(communityEntity != null && communityEntity.community != null ){
            mCid = communityEntity.community.id;
        }

        // Paired with the unregister in onDestroyView, so each view created registers exactly
        // once.
        registReceiver();
        mListView.setDivider(null);
        mListView.setOnItemClickListener(this);
        mMapView = (MapView)mView.findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mCurrentMarker = BitmapDescriptorFactory
                .fromResource(R.drawable.my_loaction_icon);
        // Each shop marker carries its entry id in its extra info; the own-location marker has
        // none and only consumes the tap.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if( marker != null ){
                    if( marker.getExtraInfo() != null ){
                        int id = marker.getExtraInfo().getInt("id");
                        if( id != 0 ){
                            SupplyEntity enity = null;
                            // The loop does not stop at a match, so with duplicate ids the last
                            // matching entry wins.
                            for( int i=0;i<mList.size();i++ ){
                                if( mList.get(i).id == id ){
                                    enity = mList.get(i);
                                }
                            }
                            if( enity != null ){
                                Intent it = new Intent();
                                it.setClass(mContext, SupplyDetailActivity.class);
                                it.putExtra("supplyId", enity.id);
                                it.putExtra("type", 0);
                                startActivity(it);
                            }
                        }
                        // Returning true consumes the tap in every case, so the map does no
                        // default handling of a marker click.
                        return true;
                    }
                }
                return true;
            }
        });
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            // Fires after every pan or zoom, including the camera move that follows the first fix,
            // and reloads the first page around the new map centre; isLocation true keeps the
            // list-mode progress dialog from opening.
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                loadData(false, mAction, mModle, mapStatus.target.latitude, mapStatus.target.longitude, true);
            }
        });
        // mModle is still 0 here unless set from outside, so normally the list is shown; action 2
        // always needs a fix before it can query.
        if (mModle == 0 && mAction != 2 ) {
            getLocationData(true);
            mMapView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else if (mAction == 2){
            getLocationData(true);
        }
    }

    /**
     * Asks for one fix only; a second call while a request is pending does nothing beyond showing
     * the dialog.
     */
    private void getLocationData(final boolean isLocation) {
        showProgressDialog();
        if (mLocationClient == null) {
            mLocationClient = ToolUtil.getLocation(mContext, new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    // onDestroy nulls the client, so a null here means the fragment has gone and
                    // the fix is ignored.
                    if (mLocationClient != null) {
                        // Stopping and nulling at once turns the client into a one-shot request
                        // and lets a later call start a fresh one.
                        mLocationClient.stop();
                        mLocationClient = null;
                        mLat = location.getLatitude();
                        mLng = location.getLongitude();
                        LatLng initLocation = new LatLng(
                                location.getLatitude(),
                                location.getLongitude());
                        MapInfo info =  new MapInfo();
                        info.setLat(String.valueOf(mLat));
                        info.setLon(String.valueOf(mLng));
                        // Stored as strings so other screens can read the last known position.
                        Common.saveCurrentLocation(mContext, info);
                        if (mModle == 1) {
                            loadData(false, mAction, mModle, mLat, mLng, isLocation);
                            mMapView.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        } else if (mModle == 0) {
                            loadData(false, mAction, mModle, mLat, mLng, isLocation);
                            mMapView.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                        }
                        // The own-location marker is kept in mCurrentOOA because updateShopList
                        // clears the map and must re-add it.
                        if (mBaiduMap != null) {
                            mCurrentOOA = new MarkerOptions()
                                    .position(initLocation)
                                    .icon(mCurrentMarker).zIndex(9)
                                    .draggable(true);
                            mBaiduMap.addOverlay(mCurrentOOA);
                            // Centres on the fix at zoom level 15; the move then triggers
                            // onMapStatusChangeFinish and so a second load around the same point.
                            MapStatusUpdate u = MapStatusUpdateFactory
                                    .newLatLngZoom(initLocation,mZoomLevel);
                            mBaiduMap.animateMapStatus(u);
                        }
                    } else {
                        Log.e(TAG, "页面已经退出");
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in setupViews; the map view is destroyed here as the map
        // SDK needs its lifecycle forwarded.
        mContext.unregisterReceiver(mReceiver);
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        super.onDestroyView();
    }

    private void registReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REFRESH_SUPPLY);
        mContext.registerReceiver(mReceiver, filter);
    }

    /**
     * isLoadMore picks between replacing and appending results; modle picks the output; isLocation
     * marks calls started by a location fix or map move, which open no list-mode progress dialog
     * of their own.
     */
    private void loadData(final boolean isLoadMore, int action, final int modle, double lat, double lng, boolean isLocation) {
        if( mCid == 0 ){
            hideProgressDialog();
            new XZToast(mContext, "请选择社区");
            return;
        }
        // An action 2 query without a full coordinate pair is dropped silently, before any request
        // is built.
        if (action == 2 && (lat == 0 || lng == 0)) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        String uid = Common.getUid(mContext);
        if (!TextUtils.isEmpty(uid)) {
            params.put("uid", uid);
        }
        params.put("action", String.valueOf(action));
        if (action == 2) {
            if (lat == 0 || lng == 0) {
                new XZToast(mContext,"请选择地图位置");
                return;
            }
            params.put("lat", String.valueOf(lat));
            params.put("lng", String.valueOf(lng));
        }else {
            // A coordinate of exactly 0 counts as unknown, so the pair is sent only when both are
            // non-zero; for example 31.2 and 0 sends neither.
            if( lat != 0 && lng != 0 ){
                params.put("lat", String.valueOf(lat));
                params.put("lng", String.valueOf(lng));
            }

        }
        params.put("type", "0");
        if( mCateid != 0 )
        params.put("cateid", String.valueOf(mCateid));
        params.put("cid", String.valueOf(mCid));
        // Only list mode shows and hides the dialog, so map mode requests run without a spinner.
        if (modle == 0 && !isLocation) {
            showProgressDialog();
        }
        getListData(isLoadMore, new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                if (modle == 0) {
                    hideProgressDialog();
                }
            }

            @Override
            public void onComplete(boolean success, JSONObject response) {
                if (modle == 0) {
                    hideProgressDialog();
                }
                if (!success) {
                    return;
                }
                Log.e("activity_array", response.toString());
                // The "data" field is parsed as an array of SupplyEntity; a missing or empty array
                // yields null or an empty list, handled just below.
                List<SupplyEntity> list = JSONArray.parseArray(response.getString("data"), SupplyEntity.class);
                // A first-page load clears old rows, load-more keeps them: a page of 10 then
                // load-more of 10 gives 20 rows, and a refresh drops back to the new 10.
                if (!isLoadMore && mList != null && mList.size() > 0) {
                    mList.clear();
                }
                if (list != null && list.size() > 0) {
                    mList.addAll(list);
                }
                if (modle == 0) {
                    updateListView();
                } else if (modle == 1) {
                    updateShopList();
                }
            }
        },"https://www.supply-api.example/index.php" + GlobalInterface.MARKETLISTS, params);
    }

    /**
     * The adapter is created once over mList and afterwards only notified, since it keeps a
     * reference to that same list.
     */
    private void updateListView() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new SupplyAdapter(mContext, mList);
            mListView.setAdapter(mAdapter);
        }
    }

    /**
     * State 1 reloads the first page and state 2 loads the next one, both around the last known
     * fix held in mLat and mLng.
     */
    @Override
    protected void onRefreshStateChanged(int refreshState, PullToRefreshBase refreshView) {
        if (refreshState == 1) {
            loadData(false, mAction, mModle, mLat, mLng, false);
        } else if (refreshState == 2) {
            loadData(true, mAction, mModle, mLat, mLng, false);
        }
    }

    private void updateShopList() {
        if (mList != null && mList.size() > 0) {
            if (mBaiduMap != null) {
                // clear removes every overlay including the own-location marker, so that marker is
                // added back straight away.
                mBaiduMap.clear();
                if (mCurrentOOA != null) {
                    mBaiduMap.addOverlay(mCurrentOOA);
                }
            }
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // 40 dp converted to pixels, used as the avatar's width and height in each bubble.
            int padding = FeatureFunction.dip2px(mContext, 40);
            BitmapDescriptorFactory
                    .fromResource(R.drawable.share_location_icon_check);
            for (int i = 0; i < mList.size(); i++) {
                // Each marker icon is a small offscreen view (avatar plus title on a bubble
                // background) rendered to a bitmap.
                LinearLayout ll = new LinearLayout(mContext);
                ll.setBackgroundResource(R.drawable.location_tips);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                ImageView imageView = new ImageView(mContext);
                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                        padding, padding);
                imageView.setLayoutParams(layoutParam);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                String head = mList.get(i).user.head;
                if (!TextUtils.isEmpty(head)) {
                    mImageLoader.loadImage(mContext, imageView, head);
                } else {
                    imageView.setImageResource(R.drawable.contact_default_header);
                }
                ll.addView(imageView);
                TextView tv = new TextView(mContext);
                LinearLayout.LayoutParams tvParam = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tvParam.gravity = Gravity.CENTER_VERTICAL;
                tvParam.setMargins(FeatureFunction.dip2px(mContext, 5), 0,
                        FeatureFunction.dip2px(mContext, 5), 0);
                tv.setLayoutParams(tvParam);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                // Caps the title at 280 pixels so long titles end in an ellipsis instead of
                // widening the bubble.
                tv.setMaxWidth(280);
                tv.setSingleLine(true);
                tv.setTextColor(getResources().getColor(
                        android.R.color.white));
                ll.addView(tv);
                LatLng latLng;
                try {
                    // An entry whose lat or lng is null or not a number gets no marker and is
                    // skipped.
                    latLng = new LatLng(Double.valueOf(mList.get(i).lat), Double.valueOf(mList.get(i).lng));
                } catch (Exception e) {
                    continue;
                }
                if( mList.get(i).title != null ){
                    tv.setText(mList.get(i).title);
                }else {
                    // A placeholder title is shown when the entry has none.
                    tv.setText("未知");
                }
                if( mBaiduMap != null ){
                    BitmapDescriptor ic = BitmapDescriptorFactory.fromBitmap(getBitmapFromView(ll));
                    OverlayOptions markerOptions = new MarkerOptions().icon(ic).position(latLng);
                    Marker marker = (Marker) mBaiduMap.addOverlay(markerOptions);
                    // An avatar that is not in memory yet arrives after the bubble was drawn, so
                    // the marker's icon is drawn again then.
                    if (!TextUtils.isEmpty(head)) {
                        Glide.with(mContext).load(head).asBitmap().into(new SimpleTarget<Bitmap>(padding, padding) {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                imageView.setImageBitmap(resource);
                                // the fade that the loader starts would leave it unseen in the drawn bubble
                                imageView.clearAnimation();
                                // Rendering the same layout again now includes the loaded avatar,
                                // and the marker takes the new bitmap as its icon.
                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(getBitmapFromView(ll)));
                            }
                        });
                    }
                    // The id stored here is what the marker click listener looks up in mList.
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", mList.get(i).id);
                    marker.setExtraInfo(bundle);
                    builder.include(latLng);
                    // The descriptor's bitmap is recycled once the marker has been added with it.
                    ic.recycle();
                }
            }
        } else {
            // An empty result clears the old shop markers but keeps the own-location marker.
            new XZToast(mContext,"暂时还没有商家");
            if (mBaiduMap != null) {
                mBaiduMap.clear();
                if (mCurrentOOA != null) {
                    mBaiduMap.addOverlay(mCurrentOOA);
                }
            }
        }

    }

    /**
     * Measures with UNSPECIFIED so the view takes its natural size, lays it out at the origin and
     * returns its drawing cache; destroying the old cache first makes a repeat call on the same
     * view, as in the avatar callback, render fresh content.
     */
    public static Bitmap getBitmapFromView(View view) {
        view.destroyDrawingCache();
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(),
                view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        // The bitmap belongs to the view's drawing cache rather than being a separate copy.
        Bitmap bitmap = view.getDrawingCache(true);
        return bitmap;
    }

    /**
     * The map view must get the fragment's resume and pause calls to keep drawing correctly.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list puts a header row before the data, so position 1 maps to mList index 0; taps on
        // the header or beyond the data are ignored.
        int _position = position - 1;
        if( _position >= 0 && _position < mList.size() ){
            Intent it = new Intent();
            it.putExtra("type",0);
            it.putExtra("supplyId", mList.get(_position).id);
            it.setClass(mContext, SupplyDetailActivity.class);
            startActivity(it);
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals(ACTION_REFRESH_SUPPLY)) {
                // Extras missing from the intent fall back to 0, which means no category, action 0
                // and list mode.
                mCateid = intent.getIntExtra("cateid", 0);
                mAction = intent.getIntExtra("action", 0);
                mModle = intent.getIntExtra("modle", 0);
                if (mModle == 1) {
                    mMapView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    mMapView.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }
                // Reloads the first page with the new filters around the last known fix, and the
                // chosen view is made visible first.
                loadData(false, mAction, mModle, mLat, mLng, false);
            }
        }
    };


    /**
     * Non-null only while a location request is pending; onDestroy nulls it, and the fix callback
     * checks it to tell whether the fragment is still alive.
     */
    LocationClient mLocationClient;
    /**
     * Last location fix, 0 until the first fix arrives; loadData treats 0 as unknown.
     */
    double mLat, mLng;

    MapView mMapView = null;
    BaiduMap mBaiduMap = null;
    private int mZoomLevel = 15;
    /**
     * Options for the own-location marker, set at the first fix and re-added after every map
     * clear.
     */
    OverlayOptions mCurrentOOA = null;
    private BitmapDescriptor mCurrentMarker;

}
