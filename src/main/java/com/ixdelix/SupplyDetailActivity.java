/*
 * Shows one supply or demand market listing whose id comes from the launching intent, with a
 * picture pager, the poster's details and an overflow menu of actions. setupViews reads the id and
 * type and takes the location from the cache or starts a one-shot location request. A logged-in
 * viewer first records a browse and then loads the detail; a guest loads the detail directly. The
 * detail callback stores mEntity, and showValue and initData fill the views from it; the refresh
 * broadcast repeats this same path. The receiver is registered in onCreate and unregistered in
 * onDestroy, and mEntity, mMoreMenu[0], the coordinates and mPosition are shared by the network
 * callbacks and click handlers.
 */
package com.ixdelix;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixdelix.activity.UserReportActivity;
import com.ixdelix.entity.CommunityEntity;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.SendGoodsToFriendsEntity;
import com.ixdelix.entity.SupplyEntity;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.widget.MMAlert;
import com.ixdelix.widget.ViewPager;
import com.ixdelix.widget.ViewPagerAdapter;
import com.cynora.framework.XZImageLoader;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.api.HttpRequest;
import com.cynora.framework.util.ToolUtil;
import com.cynora.framework.view.XZToast;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCMessage;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Acts as its own page-change listener and as the scroll view's touch listener, so a press on the
 * content collapses the comment bar; clicks from the title bar and the bottom buttons are all
 * routed through onClick.
 */
@SuppressLint("ClickableViewAccessibility")
public class SupplyDetailActivity extends EmojiBaseActivity implements ViewPager.OnPageChangeListener, View.OnTouchListener {
    /**
     * Receiving this action reloads the listing through the same browse-then-detail or detail-only
     * path that setupViews uses.
     */
    public static final String ACTION_REFRESH_SUPPLY_DETAIL = "com.lovelife.intent.action.ACTION_REFRESH_SUPPLY_DETAIL";
    private TextView mSupplyNameTextView, mRealseTimeTextView, mBrowsCountTextView, mSupplyContentTextView, mAddrTextView, mUserNameTextView;
    private RelativeLayout mAddrLayout, mGreenMenuLayout;
    private ImageView mHeaderIcon;
    /**
     * Built from an int extra, so a missing extra gives "0" rather than an empty string, and the
     * emptiness checks before loading always pass.
     */
    private String supplyId;
    private int type; //0供给，1需求
    private Button sendBtn;
    private XZImageLoader mImageLoader;
    private ViewPager mPicViewPager;
    private SupplyEntity mEntity;
    private LinearLayout mCommentMenuLayout, mCallLayout, mChatLayout;
    private TextView mPicCountTextView;
    /**
     * Index of the pager page currently shown, starting at 0; it drives the page counter and the
     * starting page of the full-screen viewer, and it survives reloads.
     */
    private int mPosition = 0;
    /**
     * Filled only by a fresh location fix, because the cached MapInfo carries no address;
     * marketForward sends it only when non-empty.
     */
    private String mAddress;
    /**
     * Empty until filled from the cached location or a fix; marketForward adds coordinates only
     * when both latitude and longitude are non-empty.
     */
    private String mLat = "";
    private String mLng = "";
    private Button mEmojiBtn;
    protected boolean mIsShowEmojiView;
    /**
     * showFilterDialog dispatches on the position in this array, so the order of entries matters;
     * entry 0 is rewritten to match the collect state of mEntity.
     */
    private String[] mMoreMenu;
    /**
     * Non-null only while a one-shot location request is pending; the callback and onDestroy both
     * stop it and clear it.
     */
    LocationClient mLocationClient;
    BroadcastReceiver refreshBrocastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_REFRESH_SUPPLY_DETAIL.equals(action)) {
                if (!TextUtils.isEmpty(supplyId)) {
                    // Logged-in users go through browserCount, which chains into
                    // getSupplyDetailData(true); guests load the detail directly with no progress
                    // dialog.
                    if (!TextUtils.isEmpty(Common.getUid(mContext))) {
                        browserCount();
                    } else {
                        getSupplyDetailData(false);
                    }
                }
            }
        }
    };

    /**
     * The keyboard's send action forwards the comment only while the comment bar is visible;
     * returning false otherwise leaves the key to default handling.
     */
    private TextView.OnEditorActionListener mEditActionLister = new TextView.OnEditorActionListener() {

        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // 键盘发送键直接转发
            if (actionId == EditorInfo.IME_ACTION_SEND && mCommentMenuLayout.getVisibility() == View.VISIBLE) {
                hideKeyboard();
                marketForward();
                return true;
            }
            return false;
        }

    };
    /**
     * Gaining focus on the comment field closes the emoji grid so it does not sit beside the
     * keyboard.
     */
    private View.OnFocusChangeListener sendTextFocusChangeListener = new View.OnFocusChangeListener() {  // 注册监听事件
        @Override
        public void onFocusChange(View mView, boolean mHasFocus) {
            if (mHasFocus) {
                mIsShowEmojiView = false;
                hideEmojiGridView();//隐藏表情图标
            }
        }
    };

    /**
     * Covers taps on a field that is already focused, where no focus change fires, so the emoji
     * grid is still closed.
     */
    private View.OnClickListener sendTextClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mIsShowEmojiView = false;
            hideEmojiGridView();//隐藏表情图标
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order of these entries matches the cases in showFilterDialog; it is set before the
        // content view so showValue can relabel entry 0.
        mMoreMenu = new String[]{"收藏", "转发到动态", "发送给好友", "分享", "举报"};
        setContentView(R.layout.supply_detail_view);
        // Registered here and unregistered in onDestroy; removing either call breaks the pairing.
        registerRefreshBrocast();
    }

    private void registerRefreshBrocast() {
        IntentFilter mRefreshblockFilter = new IntentFilter();
        mRefreshblockFilter.addAction(ACTION_REFRESH_SUPPLY_DETAIL);
        mContext.registerReceiver(refreshBrocastReceiver, mRefreshblockFilter);
    }

    @Override
    public void setupViews() {
        supplyId = String.valueOf(getIntent().getIntExtra("supplyId", 0));
        // Chooses the title; a value other than 0 or 1 leaves the title content unset.
        type = getIntent().getIntExtra("type", 0);
        mImageLoader = new XZImageLoader(mContext);

        if (type == 0) {
            setTitleContent(R.drawable.back_btn, R.drawable.add_icon_btn, "供给详细");
        } else if (type == 1) {
            setTitleContent(R.drawable.back_btn, R.drawable.add_icon_btn, "需求详细");
        }
        mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
        // The title's right button opens the overflow menu through the right_btn case in onClick.
        mTitleLayout.findViewById(R.id.right_btn).setOnClickListener(this);
        mSupplyNameTextView = (TextView) findViewById(R.id.supply_name);
        mRealseTimeTextView = (TextView) findViewById(R.id.realse_time);
        mBrowsCountTextView = (TextView) findViewById(R.id.brows_count);
        mSupplyContentTextView = (TextView) findViewById(R.id.supply_content);
        mAddrTextView = (TextView) findViewById(R.id.addr);
        mHeaderIcon = (ImageView) findViewById(R.id.header);
        mUserNameTextView = (TextView) findViewById(R.id.user_name);

        mGreenMenuLayout = (RelativeLayout) findViewById(R.id.green_menu);
        mCommentMenuLayout = (LinearLayout) findViewById(R.id.comment_menu_layout);
        mCallLayout = (LinearLayout) findViewById(R.id.call_layout);
        mChatLayout = (LinearLayout) findViewById(R.id.chat_layout);
        mCallLayout.setOnClickListener(this);
        mChatLayout.setOnClickListener(this);
        mContentEdit = (EditText) findViewById(R.id.comment_edit);
        mContentEdit.setOnEditorActionListener(mEditActionLister);
        mContentEdit.setOnFocusChangeListener(sendTextFocusChangeListener);
        mContentEdit.setOnClickListener(sendTextClickListener);
        mEmojiBtn = (Button) findViewById(R.id.emoji_btn);
        mEmojiBtn.setOnClickListener(this);
        sendBtn = (Button) findViewById(R.id.send_btn);
        sendBtn.setOnClickListener(this);

        // A press anywhere on the scrolling content runs onTouch, which restores the green menu
        // and hides the comment bar.
        findViewById(R.id.my_scrollview).setOnTouchListener(this);

        mPicCountTextView = (TextView) findViewById(R.id.pic_count);

        mAddrLayout = (RelativeLayout) findViewById(R.id.addr_layout);
        mAddrLayout.setOnClickListener(this);
        // A fresh fix is requested only when no cached location exists; with a cache, mAddress
        // stays empty.
        MapInfo info = Common.getCurrentLocation(mContext);
        if (info != null) {
            mLat = info.getLat();
            mLng = info.getLon();
        }
        if (info == null) {
            getLocationData();
        }
        if (!TextUtils.isEmpty(supplyId)) {
            if (!TextUtils.isEmpty(Common.getUid(mContext))) {
                browserCount();
            } else {
                getSupplyDetailData(false);
            }
        }
    }

    /**
     * Posts the listing id, plus the uid when logged in, and parses the response's "data" field
     * into a SupplyEntity; showValue runs on every successful response, so a reload re-renders the
     * views.
     */
    private void getSupplyDetailData(boolean isShowLoadingDialog) {
        String uid = Common.getUid(mContext);
        Map<String, String> map = new HashMap<String, String>();
        map.put("marketid", supplyId);
        if (!TextUtils.isEmpty(uid)) {
            map.put("uid", uid);
        }

        if (isShowLoadingDialog) {
            showProgressDialog();
        }
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean sucess, JSONObject result) {
                // Hides the dialog whether or not this call showed it, which also closes the one
                // browserCount left open.
                hideProgressDialog();
                if (!sucess) {
                    return;
                }
                String data = result.getString("data");
                Log.i(TAG, data);
                SupplyEntity entity = JSONObject.parseObject(result.getString("data"), SupplyEntity.class);
                // A null parse keeps the previously loaded entity, so a reload that returns
                // nothing leaves the page as it was.
                if (entity != null) {
                    mEntity = entity;
                }
                showValue();
            }

        }, "https://www.market.example/index.php" + GlobalInterface.MARKETDETAIL, map);
    }

    /**
     * 获取当前位置
     */
    private void getLocationData() {
        // Skips starting a second client while one request is still pending.
        if (mLocationClient == null) {
            mLocationClient = ToolUtil.getLocation(mContext, new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    // A null location leaves the previous coordinates and address in place.
                    if (location != null) {
                        mLat = String.valueOf(location.getLatitude());
                        mLng = String.valueOf(location.getLongitude());
                        mAddress = location.getAddrStr();
                    }
                    // Stopping after the first callback makes this a one-shot request.
                    if (mLocationClient != null) {
                        mLocationClient.stop();
                        mLocationClient = null;
                    }
                    // Saves whatever mLat and mLng hold, which are still empty strings when the
                    // first fix was null.
                    MapInfo info = new MapInfo();
                    info.setLat(String.valueOf(mLat));
                    info.setLon(String.valueOf(mLng));
                    Common.saveCurrentLocation(mContext, info);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a pending request so its callback cannot run after the activity is gone.
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient = null;
        }
        // Pairs with registerRefreshBrocast in onCreate.
        mContext.unregisterReceiver(refreshBrocastReceiver);
        super.onDestroy();
    }

    /**
     * Returns early when no entity is loaded or the server returned one with id 0, which leaves
     * the views in their layout defaults.
     */
    public void showValue() {
        if (mEntity == null) {
            return;
        }
        if (mEntity.id == 0) {
            return;
        }
        mSupplyNameTextView.setText(mEntity.title);
        // createtime is in seconds; the long literal keeps the product from overflowing int, e.g.
        // 1500000000 becomes 1500000000000 milliseconds.
        mRealseTimeTextView.setText(FeatureFunction.calculaterReleasedTime(mContext, new Date(mEntity.createtime * 1000L)));
        mBrowsCountTextView.setText(mEntity.browseCount + "次");
        mSupplyContentTextView.setText(TextUtils.isEmpty(mEntity.content) ? "暂无描述" : mEntity.content);
        mAddrTextView.setText(mEntity.address);
        if (mEntity.user != null && !TextUtils.isEmpty(mEntity.user.head)) {
            mImageLoader.loadImage(mContext, mHeaderIcon, mEntity.user.head);
        } else {
            mHeaderIcon.setImageResource(R.drawable.contact_default_header);
        }
        mUserNameTextView.setText(mEntity.user != null ? mEntity.user.name : "");
        // Keeps the first menu label in step with the collect flag sent by the server.
        if (mEntity.iscollect == 0) {
            mMoreMenu[0] = "收藏";
        } else {
            mMoreMenu[0] = "取消收藏";
        }
        // Rebuilds the picture pager and the chat button's visibility on every render.
        initData();
    }

    /**
     * Records one browse of the listing, then loads the detail; the progress dialog shown here
     * stays up on success and is hidden in getSupplyDetailData's callback.
     */
    private void browserCount() {
        String uid = Common.getUid(mContext);
        Map<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(uid)) {
            map.put("uid", uid);
        }
        map.put("marketid", supplyId);
        showProgressDialog();
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean sucess, JSONObject result) {
                // On failure the detail is not requested at all.
                if (!sucess) {
                    hideProgressDialog();
                    return;
                }
                getSupplyDetailData(true);
            }

        }, "https://www.market.example/index.php" + GlobalInterface.SUPPLY_DEMAND_BROWSER_COUNT, map);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initData() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        List<View> views = new ArrayList<View>();
        if (mEntity.picList != null && mEntity.picList.size() > 0) {
            for (int i = 0; i < mEntity.picList.size(); i++) {
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(layoutParams);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (!TextUtils.isEmpty(mEntity.picList.get(i).originUrl)) {
                    mImageLoader.loadImage(mContext, imageView, mEntity.picList.get(i).originUrl);
                } else {
                    imageView.setImageResource(R.drawable.normal);
                }
                // Reads mPosition at click time, so the viewer opens at the page currently shown
                // rather than at the page this view was built for.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mIntent = new Intent(mContext, ShowMultiImageActivity.class);
                        mIntent.putExtra("picList", (Serializable) mEntity.picList);
                        mIntent.putExtra("hide", 1);
                        mIntent.putExtra("pos", mPosition);
                        mContext.startActivity(mIntent);
                    }
                });
                views.add(imageView);
                if (mEntity.picList != null && mEntity.picList.size() > 0) {
                }
            }
        }
        mPicViewPager = (ViewPager) findViewById(R.id.viewpager);
        int mWidth = ScreenUtils.getScreenWidth(mContext);
        // Fixes the pager's aspect at 280:168 using integer arithmetic, e.g. a width of 1080 gives
        // 1080 * 168 / 280 = 648.
        int mHeight = mWidth * 168 / 280;
        mPicViewPager.setLayoutParams(new RelativeLayout.LayoutParams(mWidth, mHeight));
        // With no pictures the adapter gets an empty list and the page counter is never set.
        ViewPagerAdapter mAdapter = new ViewPagerAdapter(views);
        mPicViewPager.setAdapter(mAdapter);
        // Restores the page that was showing before a reload.
        mPicViewPager.setCurrentItem(mPosition);
        mPicViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Stores the new page first so that showPageItem and the image click listener read
                // the updated index.
                mPosition = i;
                if (mEntity.picList != null && mEntity.picList.size() > 0) {
                    showPageItem(mEntity.picList.size());
                }
            }
        });


        if (mEntity.picList != null && mEntity.picList.size() > 0) {
            showPageItem(mEntity.picList.size());
        }

        // The chat button is hidden when the listing has no owner uid, the uid is "0", no user
        // object came back, or the viewer owns the listing.
        if (TextUtils.isEmpty(mEntity.uid) || mEntity.uid.equals("0") || mEntity.user == null || mEntity.uid.equals(Common.getUid(mContext))) {
            mChatLayout.setVisibility(View.GONE);
        } else {
            mChatLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up a drawable by field name; because the field is static, the argument to getInt is
     * ignored, and any lookup failure returns a default drawable.
     */
    public int getResourceByReflect(String imgId) {
        Field field;
        int resId = 0;
        try {
            field = R.drawable.class.getField(imgId);
            resId = field.getInt(field.getName());
        } catch (Exception e) {
            resId = R.drawable.ch_function_1;
            Log.e("ERROR", "PICTURE NOT\u3000FOUND\uff01");
        }
        return resId;
    }

    /**
     * Shows a 1-based counter, e.g. mPosition 0 with three pictures gives "1/3".
     */
    protected void showPageItem(int totalSize) {
        int temp = mPosition + 1;
        // 计算页码
        mPicCountTextView.setText(temp + "/" + totalSize);
    }


    @Override
    public void onClick(View v) {
        // The base handler runs first, then the keyboard is hidden for every click.
        super.onClick(v);
        hideKeyboard();
        switch (v.getId()) {
            case R.id.addr_layout: {//显示地图
                // Does nothing until the detail has loaded, since the map needs the listing's
                // coordinates.
                if (mEntity == null) {
                    break;
                }
                Intent mIntent = new Intent();
                mIntent.setClass(mContext, WatchLocationActivity.class);
                mIntent.putExtra("lng", mEntity.lng);
                mIntent.putExtra("lat", mEntity.lat);
                mIntent.putExtra("addressName", mEntity.address);
                startActivity(mIntent);
            }
            break;
            case R.id.leftlayout: {//返回
                finish();
            }
            break;
            case R.id.call_layout: {//拨打电话
                if (mEntity == null) {
                    break;
                }
                // Dials only when the contact field passes the mobile-number check and shows a
                // toast otherwise.
                if (FeatureFunction.isMobileNum(mEntity.contact)) {
                    ToolUtil.callPhone(mContext, mEntity.contact);
                } else {
                    new XZToast(mContext, "很抱歉，电话不存在");
                }
            }
            break;
            case R.id.chat_layout://会话
                chatToOwner();
                break;
            case R.id.send_btn://发送评论
                hideKeyboard();
                marketForward();
                break;
            case R.id.right_btn: {//显示菜单选择框
                showFilterDialog(mMoreMenu);
            }
            break;
            case R.id.emoji_btn: {//显示表情
                // mIsShowEmojiView tracks the grid so the same button alternately shows and hides
                // it.
                if (mIsShowEmojiView) {
                    mIsShowEmojiView = false;
                    hideEmojiGridView();//隐藏表情图标
                } else {
                    mIsShowEmojiView = true;
                    showEmojiGridView();//显示表情图标
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Sends guests to login; otherwise it opens a chat with the listing's owner, reusing an
     * existing session of chat type 100 or building one from the owner's name, head and uid.
     */
    private void chatToOwner() {
        String uid = Common.getUid(mContext);
        if (TextUtils.isEmpty(uid)) {
            Intent mIntent = new Intent();
            mIntent.setClass(mContext, LoginActivity.class);
            mContext.startActivity(mIntent);
            return;
        }
        if (TextUtils.isEmpty(mEntity.uid) || mEntity.uid.equals("0") || mEntity.user == null) {
            new XZToast(mContext, "用户不存在");
            return;
        }
        Intent mIntent = new Intent();
        mIntent.setClass(mContext, ChatUserActivity.class);
        TCSession session = TCChatManager.getInstance().getSessionByID(mEntity.uid, 100);
        if (session == null) {
            session = new TCSession();
            session.setChatType(100);
            session.setSessionName(mEntity.user.name);
            session.setSessionHead(mEntity.user.head);
            session.setFromId(mEntity.user.uid);
        }
        mIntent.putExtra("session", session);
        mContext.startActivity(mIntent);
    }

    /**
     * Toggles the collect state: action 0 adds when iscollect is 0, and action 1 removes
     * otherwise.
     */
    private void marketCollect() {

        if (mEntity == null || mEntity.id == 0) {
            new XZToast(mContext, "活动不存在");
            return;
        }
        String uid = Common.getUid(mContext);
        if (TextUtils.isEmpty(uid)) {
            Intent mIntent = new Intent();
            mIntent.setClass(mContext, LoginActivity.class);
            startActivity(mIntent);
            return;
        }
        showProgressDialog();
        // Final so the callback can see which direction was requested.
        final int action;
        if (mEntity.iscollect == 0) {
            action = 0;
        } else {
            action = 1;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("marketid", String.valueOf(mEntity.id));
        map.put("action", String.valueOf(action));

        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean sucess, JSONObject result) {
                hideProgressDialog();
                if (!sucess) {
                    return;
                }
                // Updates the flag locally instead of reloading; only a removal broadcasts a
                // refresh of the collection list.
                if (action == 0) {
                    mEntity.iscollect = 1;
                    new XZToast(mContext, "收藏成功");
                } else {
                    mEntity.iscollect = 0;
                    new XZToast(mContext, "取消收藏成功");
                    sendBroadcast(new Intent("com.lovelife.intent.action.REFRESH_GOODS_COLLECTION"));
                }

                if (mEntity.iscollect == 0) {
                    mMoreMenu[0] = "收藏";
                } else {
                    mMoreMenu[0] = "取消收藏";
                }
            }

        }, "https://www.market.example/index.php" + GlobalInterface.MARKETCOLLECT, map);
    }

    /**
     * Checks, in this order, that a listing is loaded, the user is logged in, a city is chosen and
     * the comment is non-blank and within 5000 characters, and then posts the forward.
     */
    private void marketForward() {

        if (mEntity == null || mEntity.id == 0) {
            new XZToast(mContext, "活动不存在");
            return;
        }
        String uid = Common.getUid(mContext);

        if (TextUtils.isEmpty(uid)) {
            Intent mIntent = new Intent();
            mIntent.setClass(mContext, LoginActivity.class);
            startActivity(mIntent);
            return;
        }
        //判断城市，如果没有的话提示选择城市
        CommunityEntity community = Common.getCurrentCommunity(mContext);
        if (community == null || community.city == null || community.city.id == 0) {
            new XZToast(mContext, "请选择城市");
            return;
        }
        String content = mContentEdit.getText().toString();
        String result = "";
        if (content != null) {
            // The stripped copy is used only for the blank check, e.g. " \n " becomes "" and is
            // rejected; the request sends the untrimmed text.
            result = content.trim().replaceAll("\r", "").replaceAll("\t", "").replaceAll("\n", "").replaceAll("\f", "");
        }
        if (TextUtils.isEmpty(result)) {
            new XZToast(mContext, "请输入评论内容");
            return;
        }
        // The limit counts the untrimmed text, including whitespace and line breaks.
        if (content.length() > 5000) {
            new XZToast(mContext, "评论内容不能超过5000字");
            return;
        }
        mContentEdit.setText("");
        showProgressDialog();
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("marketid", String.valueOf(mEntity.id));
        // Coordinates are attached only as a pair.
        if (!TextUtils.isEmpty(mLat) && !TextUtils.isEmpty(mLng)) {
            map.put("lat", mLat);
            map.put("lng", mLng);
        }
        if (!TextUtils.isEmpty(mAddress)) {
            map.put("address", mAddress);    //地址
        }
        map.put("content", content);
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean sucess, JSONObject result) {
                hideProgressDialog();
                if (!sucess) {
                    return;
                }
                // Closes the emoji grid only after a successful forward, then asks the activity
                // list to refresh.
                hideEmojiGridView();//隐藏表情图标
                mIsShowEmojiView = false;
                new XZToast(mContext, "转发成功");
                mContext.sendBroadcast(new Intent("com.xizuelife.intent.action.refresh.moving.list"));
            }

        }, "https://www.market.example/index.php" + GlobalInterface.MARKETFORWARD, map);
    }


    private void showFilterDialog(String[] arr) {
        if (arr == null || arr.length == 0) {
            return;
        }

        MMAlert.showAlert(mContext, "", arr, "",
                new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int position) {

                        switch (position) {
                            case 0:
                                marketCollect();
                                break;
                            case 1:
                                // Reveals the comment bar in place of the green menu; onTouch
                                // reverses this on the next press on the content.
                                mGreenMenuLayout.setVisibility(View.GONE);
                                mCommentMenuLayout.setVisibility(View.VISIBLE);
                                break;
                            case 2: {
                                Intent intent = new Intent();
                                intent.putExtra("isGiveOutGMoney", false);
                                intent.setClass(mContext, TargetActivitiy.class);
                                // Request code 66 is matched in onActivityResult to receive the
                                // chosen friend.
                                startActivityForResult(intent, 66);
                            }
                            break;
                            case 3:
                                shareContent(mContext.getResources().getString(R.string.share_title),
                                        mContext.getResources().getString(R.string.share_url),
                                        mContext.getResources().getString(R.string.share_content),
                                        mContext.getResources().getString(R.string.share_download_url), 0, "", "", "");
                                break;
                            case 4: {
                                Intent mIntent = new Intent();
                                // Maps the listing type to the report type: 0 gives 4 and 1 gives
                                // 3.
                                if (mEntity.type == 0) {
                                    mIntent.putExtra("type", 4);
                                } else if (mEntity.type == 1) {
                                    mIntent.putExtra("type", 3);
                                }
                                mIntent.putExtra("reportId", String.valueOf(mEntity.id));
                                mIntent.setClass(mContext, UserReportActivity.class);
                                mContext.startActivity(mIntent);
                            }
                            break;

                        }
                    }
                });
    }

    // 返回发送给朋友的信息
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful pick with request code 66 and a non-null intent gets past these
        // checks.
        super.onActivityResult(requestCode, resultCode, intent);
        // Any other request code, a cancelled pick, or an intent without
        // a user does nothing.
        if (requestCode != 66 || resultCode != RESULT_OK) {
            return;
        }
        if (intent == null) {
            return;
        }
        User user = (User) intent.getSerializableExtra("user");
        if (user != null) {
            sendGoodsMsgToFriends(user);
        }
    }

    /**
     * Builds a chat message describing the listing and broadcasts it with the session for a
     * receiver elsewhere to send, reusing or creating a type-100 session for the friend.
     */
    private void sendGoodsMsgToFriends(User mUser) {
        TCSession mSession = TCChatManager.getInstance().getSessionByID(mUser.uid, 100);
        if (mSession == null) {
            mSession = new TCSession();
            mSession.setChatType(100);
            mSession.setSessionName(mUser.name);
            mSession.setSessionHead(mUser.head);
            mSession.setFromId(mUser.uid);
        }
        TCMessage msg = new TCMessage();
        // A random UUID gives each message its own tag.
        msg.setMessageTag(UUID.randomUUID().toString());
        msg.setToId(mSession.getFromId());
        msg.setToName(mSession.getSessionName());
        msg.setToHead(mSession.getSessionHead());
        // Sender fields come from the stored login result, which this method reads without a null
        // check.
        msg.setFromId(Common.getLoginResult(mContext).uid);
        msg.setFromName(Common.getLoginResult(mContext).name);
        msg.setFromHead(Common.getLoginResult(mContext).head);
        msg.setChatType(mSession.getChatType());
        // Message type 12 marks a supply listing and 13 a demand listing; other types leave it
        // unset.
        if (mEntity.type == 0) {
            msg.setMessageType(12);
        } else if (mEntity.type == 1) {
            msg.setMessageType(13);
        }
        msg.setSendTime(System.currentTimeMillis());
        SendGoodsToFriendsEntity entity = new SendGoodsToFriendsEntity();
        entity.id = String.valueOf(mEntity.id);
        entity.name = mEntity.content;
        // The logo is the first picture's small URL, left unset when there are no pictures.
        if (mEntity.picList != null && mEntity.picList.size() > 0) {
            entity.logo = mEntity.picList.get(0).smallUrl;
        }
        String info = SendGoodsToFriendsEntity.getInfo(entity);
        msg.setMessageExtendStr(info);
        Intent intent = new Intent("com.research.intent.action.ACTION_SEND_RECOMAND");
        intent.putExtra("recomandMsg", msg);
        intent.putExtra("session", mSession);
        sendBroadcast(intent);
        new XZToast(mContext, "发送成功");
    }

    /**
     * Posts the listing to the friend over HTTP, with the action 12 or 13 chosen by listing type.
     */
    private void sendGoodsToFriends(User mUser) {
        String mUid = Common.getUid(mContext);
        checkIsLogin(mUid);
        SendGoodsToFriendsEntity entity = new SendGoodsToFriendsEntity();
        entity.id = String.valueOf(mEntity.id);
        entity.name = mEntity.content;
        entity.logo = mEntity.picList.get(0).smallUrl;
        String str = getJsonRequestParameter(entity);
        Map<String, String> map = new HashMap<String, String>();
        map.put("uids", mUser.uid);
        map.put("uid", mUid);
        map.put("content", str);
        if (mEntity.type == 0) {
            map.put("action", "12");
        } else if (mEntity.type == 1) {
            map.put("action", "13");
        }
        showProgressDialog();
        HttpRequest.getInstance(mContext).requestJSON(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean sucess, JSONObject result) {
                hideProgressDialog();
                if (!sucess) {
                    return;
                }
                new XZToast(mContext, "发送成功");
            }
        }, "https://www.market.example/index.php" + GlobalInterface.SEND_TO_FRIENDS, map);
    }

    /**
     * Serializes the entity to a JSON string and returns null if serialization throws.
     */
    private String getJsonRequestParameter(SendGoodsToFriendsEntity entity) {
        try {
            String jsonData = JSONObject.toJSON(entity).toString();
            Log.i("JsonData：", jsonData);
            return jsonData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Opens the login screen when no uid is stored.
     */
    private void checkIsLogin(String uid) {
        if (TextUtils.isEmpty(uid)) {
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * On a press, it restores the green menu, hides the comment bar, clears the draft, and closes
     * the emoji grid and the keyboard.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mGreenMenuLayout.setVisibility(View.VISIBLE);
            mCommentMenuLayout.setVisibility(View.GONE);
            mContentEdit.setText("");
            hideEmojiGridView(); //隐藏表情图标
            mIsShowEmojiView = false;
            hideKeyboard();
        }
        return super.onTouchEvent(event);
    }
}
