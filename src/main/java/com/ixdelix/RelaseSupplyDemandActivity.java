/*
 * Builds a form for publishing a supply or a demand listing. Two top tabs switch between a supply
 * form and a demand form, and initControl rebinds the shared form fields to whichever form is
 * visible, so only one form's views are live at a time. setupViews builds the tabs, loads the
 * community list, and then requests the supply categories (action 0) and the demand categories
 * (action 1) one after the other. The user picks pictures, a category, a community, a map location
 * and a merchant or personal role. The submit click checks these, and realseActivity uploads them
 * on a worker thread whose result returns through mHandler.
 */
package com.ixdelix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.adapter.UploadPicAdapter;
import com.ixdelix.entity.ActivityType;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.CommunityEntity;
import com.ixdelix.entity.CommunityItem;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.MorePicture;
import com.ixdelix.entity.UploadImg;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.net.LoveLifeException;
import com.ixdelix.widget.MMAlert;
import com.ixdelix.widget.MyGridView;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Title: 发布供求页面
 */
public class RelaseSupplyDemandActivity extends PhotoBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Holds the two role radio buttons built by initTypeMenu, and is looked up again inside the
     * visible form on every initControl call.
     */
    private LinearLayout mMyRoleTypeLayout;

    /**
     * Labels for the role buttons, refilled each time initTypeMenu runs.
     */
    private List<String> mMenuList = new ArrayList<String>();

    /**
     * Index of the chosen role button, 0 or 1, sent to addMarket. initTypeMenu does not reset it,
     * so the choice survives a tab switch.
     */
    private int mSelectIndex = 0;

    private MyGridView mGridView;

    private LinearLayout mTypeLayout;

    private TextView mTypeNameTextView;
    private EditText mTitleEdit, mDescEdit, mTelTypeEdit;

    /**
     * Id of the chosen category. 0 means none and blocks submission. initControl resets it to 0
     * because the two tabs offer different category lists.
     */
    private int mCateid;

    private ImageView mCityShowIcon;

    private RelativeLayout mCityshowLayout;

    /**
     * Value sent to addMarket. It is changed only by the cityshow_layout click, together with
     * mIsClick.
     */
    private int mCityShow = 0;
    /**
     * Each click on the city-show row flips this. true becomes false with mCityShow 0 and an
     * unchecked icon. false becomes true with mCityShow 1 and a checked icon.
     */
    private boolean mIsClick = true;

    private Button mRealseBtn;

    /**
     * Trimmed text captured on the submit click, then read by the worker thread in realseActivity.
     */
    private String mInputTitle, mInputDesc, mInputTelType;
    /**
     * Optional picture path from the "moving_url" extra. When it is non-empty, initControl seeds
     * the grid with it as the first picture.
     */
    private String mJumpImageUrl;

    /**
     * Request code for LocationActivity, matched in onActivityResult.
     */
    private static final int SELECT_MAP_ADDR = 0x101;

    /**
     * Set only from the LocationActivity result. A null value blocks submission, and the object
     * supplies the address, latitude and longitude to addMarket.
     */
    private MapInfo mMapInfo;

    private LinearLayout mSelectCommunityLayout, mSelectMapLayout;

    /**
     * Communities returned by the server. Entry i is shown at position i + 1 of mMenuArray.
     */
    private List<CommunityItem> mSelectCommunityList = new ArrayList<CommunityItem>();

    /**
     * Id of the chosen community, where 0 means none and blocks submission. It starts from
     * Common.getCurrentCommunity when one is set.
     */
    private int mCommunityId;

    private TextView mCommunityNameTextView, mMapAddrTextView;

    /**
     * Labels for the community dialog, with a placeholder at index 0. It stays null until the
     * community request succeeds, and until then showCommunityDialog does nothing.
     */
    private String[] mMenuArray;

    /**
     * Filled from the action 0 response, while mDemandTypeList is filled from the action 1
     * response. Both are read by the category dialog.
     */
    private List<ActivityType> mSupplyTypeList = new ArrayList<ActivityType>();
    private List<ActivityType> mDemandTypeList = new ArrayList<ActivityType>();

    /**
     * Category names rebuilt from the current tab's list on every click of the category row.
     */
    String[] mTypeMenu;

    /* 供求、 需求Layout */
    private LinearLayout mSupplyLayout, mDemandLayout;

    /**
     * Runs on the main thread and receives the worker thread's results from realseActivity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Also reached from the catch-all exception branch through sendEmptyMessage, whose
                // obj is null, so that path shows commit_data_error.
                case 11121: {
                    AppState rc = (AppState) msg.obj;
                    String msgStr = "";
                    if (rc == null) {
                        msgStr = mContext.getResources().getString(
                                R.string.commit_data_error);
                        new XZToast(mContext, msgStr);
                        return;
                    }
                    msgStr = rc.errorMsg;
                    // A non-zero code is a failure: the server's message is shown, or
                    // commit_data_error when the message is empty, and the page stays open.
                    if (rc.code != 0) {
                        if (msgStr == null || msgStr.equals("")) {
                            msgStr = mContext.getResources().getString(
                                    R.string.commit_data_error);
                        }
                        new XZToast(mContext, msgStr);
                        return;
                    }
                    if (msgStr != null && !msgStr.equals("")) {
                        new XZToast(mContext, msgStr);
                    }
                    // Success shows any server message, then returns RESULT_OK to the caller and
                    // closes the page.
                    setResult(RESULT_OK);
                    finish();
                }
                break;
                // Sent when no picture was chosen. It hides the progress dialog because the worker
                // returns before its own hide message.
                case 81:
                    new XZToast(mContext, "图片为必填内容");
                    hideProgressDialog();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Half the screen width, so the two tab labels built in initTabColumn each fill half the
        // row.
        mItemWidth = ScreenUtils.getScreenWidth(mContext) / 2 ;
        // Read before the form is built so that initControl can add this picture to the grid.
        mJumpImageUrl = getIntent().getStringExtra("moving_url");
        setContentView(R.layout.realse_supply_demand_view);
    }

    @Override
    public void setupViews() {
        // Builds the title bar and tabs first. initTabColumn binds the supply form through
        // initControl, and then both lists start loading in the background.
        setTitleContent(R.drawable.back_btn, 0, mContext.getResources()
                .getString(R.string.realse));
        mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
        mColumnHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
        mRadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content);
        mSupplyLayout = (LinearLayout) findViewById(R.id.supply_layout);
        mDemandLayout = (LinearLayout) findViewById(R.id.demmand_layout);
        setChangelView();
        getSelectCommunityList();
        // Passing true stores the action 0 response in mSupplyTypeList, and the callback then
        // requests action 1 for mDemandTypeList.
        getSupplyCategoryItem(0, true);
    }

    /**
     * Rebinds every shared field to views inside mainLayout, so later reads in onClick and
     * onItemClick hit the visible form. Text typed into the other form is not carried over. The
     * picture list is rebuilt here, so pictures picked on the other tab are dropped from the grid.
     */
    private void initControl(LinearLayout mainLayout) {
        mMyRoleTypeLayout = (LinearLayout) mainLayout
                .findViewById(R.id.type_layout);
        mGridView = (MyGridView) mainLayout.findViewById(R.id.gridview);
        mGridView.setOnItemClickListener(this);
        if (mImageList != null) {
            mImageList.clear();
        }

        if (mJumpImageUrl != null && !mJumpImageUrl.equals("")) {
            mImageList.add(new UploadImg(mJumpImageUrl, 0));
        }

        // The add tile is type 1 and sits last in the list. onItemClick treats it as the add
        // button, and realseActivity skips it when collecting pictures.
        mImageList.add(new UploadImg("", 1));
        // A new adapter is created on each rebind because the grid view itself changes with the
        // form.
        mAdapter = new UploadPicAdapter(mContext, mImageList);
        mGridView.setAdapter(mAdapter);
        /* 供求类别选择 */
        mTypeLayout = (LinearLayout) mainLayout
                .findViewById(R.id.activity_type);
        mTypeLayout.setOnClickListener(this);

        mTypeNameTextView = (TextView) mainLayout.findViewById(R.id.type_name);
        mTypeNameTextView.setText("");
        mCateid = 0;

        mTitleEdit = (EditText) mainLayout.findViewById(R.id.title_edit);
        mRealseBtn = (Button) mainLayout.findViewById(R.id.commint_btn);
        mRealseBtn.setOnClickListener(this);
        mCityshowLayout = (RelativeLayout) mainLayout.findViewById(R.id.cityshow_layout);
        mCityshowLayout.setOnClickListener(this);
        mCityShowIcon = (ImageView) mainLayout.findViewById(R.id.cityshow_icon);
        mDescEdit = (EditText) mainLayout.findViewById(R.id.desc);
        mTelTypeEdit = (EditText) mainLayout.findViewById(R.id.tel_type);

        mSelectCommunityLayout = (LinearLayout) mainLayout.findViewById(R.id.select_community_layout);
        mSelectCommunityLayout.setOnClickListener(this);

        mCommunityNameTextView = (TextView) mainLayout.findViewById(R.id.community_name);
        // If there is no current community, mCommunityId and the name text keep whatever they held
        // before.
        CommunityEntity currentCommunity = Common.getCurrentCommunity(mContext);
        if (currentCommunity != null) {
            if (currentCommunity.community != null) {
                mCommunityId = currentCommunity.community.id;
                mCommunityNameTextView.setText(currentCommunity.community.name);
            }
        }

        mSelectMapLayout = (LinearLayout) mainLayout.findViewById(R.id.select_map_layout);
        mSelectMapLayout.setOnClickListener(this);

        mMapAddrTextView = (TextView) mainLayout.findViewById(R.id.map_addr);

        // Role buttons are rebuilt for the new form, but the previous mSelectIndex is kept.
        initTypeMenu();
    }

    /**
     * Row of tab labels. Each child's index and view id equal its tab index, because they are
     * added at position i with setId(i).
     */
    LinearLayout mRadioGroup_content;
    private HorizontalScrollView mColumnHorizontalScrollView;
    /**
     * 初始化顶部导航与下面内容的切换
     */
    private ArrayList<String> mChannelList = new ArrayList<String>();

    /**
     * Fills the tab labels, then builds the tab views. setupViews must call it after the two form
     * layouts are found, because initTabColumn touches them.
     */
    private void setChangelView() {
        initColumnData();
        initTabColumn();
    }

    /**
     * 初始化Column栏目数据
     */
    private void initColumnData() {
        mChannelList.clear();
        mChannelList.add("供给");
        mChannelList.add("需求");
    }

    /**
     * 0 for the supply tab and 1 for the demand tab. It chooses the category list and is sent as
     * the last addMarket argument.
     */
    private int mColumnSelectIndex = 0; // 当前选中的栏目

    private int mItemWidth = 0;

    /**
     * 初始化栏目项
     */
    private void initTabColumn() {
        // Cleared first so a rebuild does not duplicate tabs. The tab equal to mColumnSelectIndex,
        // index 0 at startup, is highlighted and causes the supply form to be shown and bound.
        mRadioGroup_content.removeAllViews();
        int count = mChannelList.size();
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    mItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            TextView columnTextView = (TextView) View.inflate(mContext,
                    R.layout.top_item_layout, null);
            columnTextView.setBackgroundResource(R.drawable.radio_buttong_bg);
            columnTextView.setGravity(Gravity.CENTER);
            columnTextView.setLayoutParams(params);
            columnTextView.setId(i);
            columnTextView.setText(mChannelList.get(i));
            columnTextView.setTextColor(Color.parseColor("#4b4b4b"));
            if (mColumnSelectIndex == i) {
                columnTextView.setSelected(true);
                columnTextView.setTextColor(Color.parseColor("#1e902b"));
                mSupplyLayout.setVisibility(View.VISIBLE);
                mDemandLayout.setVisibility(View.GONE);
                initControl(mSupplyLayout);
            }

            // Click listeners are attached only when there is more than one tab, since a single
            // tab has nothing to switch to.
            if (count > 1) {
                /**
                 * 设置按钮点击事件
                 */
                columnTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finds the clicked label by identity. Index 0 shows and binds the supply
                        // form and any other index binds the demand form, before selectTab records
                        // the new index.
                        for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
                            View view = mRadioGroup_content.getChildAt(i);
                            if (view != v) {
                                view.setSelected(false);
                            } else {
                                view.setSelected(true);
                                if (i == 0) {
                                    mSupplyLayout.setVisibility(View.VISIBLE);
                                    mDemandLayout.setVisibility(View.GONE);
                                	initControl(mSupplyLayout);
                                } else {
                                    mSupplyLayout.setVisibility(View.GONE);
                                    mDemandLayout.setVisibility(View.VISIBLE);
                                	initControl(mDemandLayout);
                                }
                                selectTab(i);
                            }
                        }
                    }
                });
            }
            mRadioGroup_content.addView(columnTextView, i, params);
        }
    }

    /**
     * 选择的Column里面的Tab
     */
    private void selectTab(int tab_postion) {
        mColumnSelectIndex = tab_postion;
        for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
            View checkView = mRadioGroup_content.getChildAt(tab_postion);
            int k = checkView.getMeasuredWidth();
            int l = checkView.getLeft();
            int i2 = l + k / 2 - ScreenUtils.getScreenWidth(mContext) / 2;
            mColumnHorizontalScrollView.smoothScrollTo(i2, 0);
        }
        // 判断是否选中
        for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
            View checkView = mRadioGroup_content.getChildAt(j);
            boolean ischeck;
            if (j == tab_postion) {
                ischeck = true;
            } else {
                ischeck = false;
            }
            TextView columnTextView = (TextView) checkView;
            if (ischeck) {
                columnTextView.setTextColor(Color.parseColor("#1e902b"));
            } else {
                columnTextView.setTextColor(Color.parseColor("#4b4b4b"));
            }
            checkView.setSelected(ischeck);
        }
    }

    /**
     * Builds the two role buttons, each (screen width minus dip2px of 110) / 2 wide. If dip2px
     * returns 330 on a 1080-pixel screen, each button is 375 pixels wide.
     */
    private void initTypeMenu() {
        mMyRoleTypeLayout.removeAllViews();
        if (mMenuList != null && mMenuList.size() > 0) {
            mMenuList.clear();
        }

        mMenuList.add("商家");
        mMenuList.add("个人");

        int itemWidth = (ScreenUtils.getScreenWidth(mContext) - FeatureFunction
                .dip2px(mContext, 110)) / 2;
        for (int i = 0; i < mMenuList.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.select_radio_button, null);
            view.setId(i);
            ImageView dialogItemIcon = (ImageView) view
                    .findViewById(R.id.menu_check);
            dialogItemIcon.setPadding(0, 0, 0, 0);
            TextView menuTitle = (TextView) view.findViewById(R.id.menu_title);
            menuTitle.setText(mMenuList.get(i));

            // Only the button matching mSelectIndex starts checked.
            if (i == mSelectIndex) {
                dialogItemIcon.setImageResource(R.drawable.blue_check);
            } else {
                dialogItemIcon.setImageResource(R.drawable.blue_uncheck);
            }
            // The loop index is copied to a final local so the click listener can store it in
            // mSelectIndex.
            final int index = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Gives single-choice behaviour: every other button's icon is unchecked, and
                    // only the clicked one is checked and recorded.
                    for (int j = 0; j < mMyRoleTypeLayout.getChildCount(); j++) {
                        View childAt_view = mMyRoleTypeLayout.getChildAt(j);
                        ImageView iconView = (ImageView) childAt_view
                                .findViewById(R.id.menu_check);
                        if (childAt_view != v) {
                            iconView.setImageResource(R.drawable.blue_uncheck);
                        } else {
                            mSelectIndex = index;
                            iconView.setImageResource(R.drawable.blue_check);
                        }
                    }
                }
            });

            mMyRoleTypeLayout.addView(view, i, params);
        }
    }

    /**
     * Posts the action to the market category endpoint and parses the response's "data" field as a
     * list of ActivityType. A true flag stores the result in mSupplyTypeList and then chains a
     * request for action 1 with false, which stores into mDemandTypeList. A failed or errored
     * first request ends the chain, so the demand list is never requested.
     */
    private void getSupplyCategoryItem(int action, final boolean isGetDemandData) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", String.valueOf(action));
        CallBack<JSONObject> callback = new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean result, JSONObject json) {
                hideProgressDialog();
                if (!result) {
                    return;
                }
                final List<ActivityType> typeList = JSONArray.parseArray(json.getString("data"), ActivityType.class);
                // Each list is cleared before filling, so a repeated request replaces the entries
                // instead of appending.
                if (!isGetDemandData) {
                    if (mDemandTypeList != null && mDemandTypeList.size() > 0) {
                        mDemandTypeList.clear();
                    }
                    mDemandTypeList.addAll(typeList);
                } else {
                    if (mSupplyTypeList != null && mSupplyTypeList.size() > 0) {
                        mSupplyTypeList.clear();
                    }
                    mSupplyTypeList.addAll(typeList);
                }
                if (isGetDemandData) {
                    getSupplyCategoryItem(1, false);
                }
            }

        };
        getData(callback, "https://www.app-host.example/index.php" + GlobalInterface.MARKETCATEGORY, params);
    }

    /**
     * Posts the user's uid and rebuilds mSelectCommunityList and mMenuArray from the "data" array.
     * For example, two returned communities A and B give mMenuArray of length 3: the placeholder,
     * then A, then B. An empty or missing list still yields the one-entry placeholder array.
     */
    private void getSelectCommunityList() {
        Map<String, String> params = new HashMap<String, String>();
        String uid = Common.getUid(mContext);
        params.put("uid", uid);
        CallBack<JSONObject> callback = new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean result, JSONObject json) {
                hideProgressDialog();
                if (!result) {
                    return;
                }
                final List<CommunityItem> communityList = JSONArray.parseArray(json.getString("data"), CommunityItem.class);
                if (mSelectCommunityList != null && mSelectCommunityList.size() > 0) {
                    mSelectCommunityList.clear();
                }
                if (communityList != null && communityList.size() > 0) {
                    mSelectCommunityList.addAll(communityList);
                }
                /*
                 * 刷新社区列表
                 */
                mMenuArray = new String[mSelectCommunityList.size() + 1];
                mMenuArray[0] = "未选择";
                for (int i = 0; i < mSelectCommunityList.size(); i++) {
                    mMenuArray[i + 1] = mSelectCommunityList.get(i).name;
                }
            }

        };
        getData(callback, "https://www.app-host.example/index.php" + GlobalInterface.VALSELECTCOMMUNITY, params);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before every click action, including opening dialogs.
        hideKeyboard();
        switch (v.getId()) {
            // Fields are checked in order (title, description, community, map location, category),
            // and only the first missing one is reported. Pictures are checked later, inside
            // realseActivity.
            case R.id.commint_btn:
                mInputTitle = mTitleEdit.getText().toString().trim();
                mInputDesc = mDescEdit.getText().toString().trim();
                mInputTelType = mTelTypeEdit.getText().toString().trim();
                boolean bBack = false;
                String errorMsg = "";
                if (TextUtils.isEmpty(mInputTitle)) {
                    errorMsg = "请输入活动标题";
                } else if (TextUtils.isEmpty(mInputDesc)) {
                    errorMsg = "请输入活动详细内容";
                } else if (mCommunityId == 0) {
                    errorMsg = "请选择社区";
                } else if (mMapInfo == null) {
                    errorMsg = "请选择地图位置";
                } else if (mCateid == 0) {
                    errorMsg = "请选择类别";
                } else {
                    bBack = true;
                }
                if (bBack) {
                    realseActivity();
                } else {
                    new XZToast(mContext, errorMsg);
                }
                break;
            case R.id.cityshow_layout: {
                if (mIsClick) {
                    mCityShow = 0;
                    mIsClick = false;
                    mCityShowIcon.setImageResource(R.drawable.gray_uncheck);
                } else {
                    mCityShow = 1;
                    mIsClick = true;
                    mCityShowIcon.setImageResource(R.drawable.gray_check);
                }
                break;
            }
            // An empty list for the current tab, such as before its request finishes, makes
            // showFilterDialog return without showing a dialog.
            case R.id.activity_type: {
                if (mColumnSelectIndex == 0) {
                    mTypeMenu = new String[mSupplyTypeList.size()];
                    for (int i = 0; i < mSupplyTypeList.size(); i++) {
                        mTypeMenu[i] = mSupplyTypeList.get(i).name;
                    }
                } else if (mColumnSelectIndex == 1) {
                    mTypeMenu = new String[mDemandTypeList.size()];
                    for (int i = 0; i < mDemandTypeList.size(); i++) {
                        mTypeMenu[i] = mDemandTypeList.get(i).name;
                    }
                }
                showFilterDialog(mTypeMenu);
            }
            break;
            case R.id.select_community_layout: {
                showCommunityDialog(mMenuArray);
            }
            break;
            // The chosen location comes back in onActivityResult under SELECT_MAP_ADDR.
            case R.id.select_map_layout: {
                Intent enterMap = new Intent();
                enterMap.setClass(mContext, LocationActivity.class);
                startActivityForResult(enterMap, SELECT_MAP_ADDR);
            }
            break;
            case R.id.leftlayout:
                finish();
                break;
        }
    }

    /**
     * 提交后台数据库，发布信息
     */
    private void realseActivity() {
        if (!Common.getNetWorkState()) {
            new XZToast(mContext, mContext.getResources().getString(
                    R.string.network_error));
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    String prompt = "正在提交数据,请稍后...";
                    // Message 69906 carries the prompt text to the base class handler before the
                    // upload starts.
                    Common.sendMsg(mBaseHandler, 69906,
                            prompt);
                    List<MorePicture> pics = null;
                    if (mImageList != null && mImageList.size() > 0) {
                        pics = new ArrayList<MorePicture>();
                        // Every entry except the type 1 add tile is sent, named "picture" plus its
                        // list index. For example, two pictures followed by the tile give picture0
                        // and picture1.
                        for (int i = 0; i < mImageList.size(); i++) {
                            if (mImageList.get(i).mType != 1) {
                                String picLabel = "picture" + i;
                                pics.add(new MorePicture(picLabel, mImageList.get(i).mPicPath));
                            }
                        }
                    }

                    // Without a picture the upload is skipped and message 81 is sent instead.
                    if (pics == null || pics.size() <= 0) {
                        mHandler.sendEmptyMessage(81);
                        return;
                    }

                    // Argument order must match addMarket. mSelectIndex is the role button and
                    // mColumnSelectIndex is the supply or demand tab.
                    AppState rc = Common.getLoveLifeInfo().addMarket(mCommunityId, pics, mCateid,
                            mInputTitle, mInputDesc,
                            mMapInfo.getAddr(), mMapInfo.getLat(), mMapInfo.getLon(), mCityShow, mInputTelType, mSelectIndex, mColumnSelectIndex);
                    Common.sendMsg(mHandler, 11121, rc);
                    mBaseHandler.sendEmptyMessage(69907);
                } catch (LoveLifeException e) {
                    e.printStackTrace();
                    Common.sendMsg(mBaseHandler, 11115,
                            mContext.getResources().getString(e.getStatusCode()));
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(11121);
                    mBaseHandler.sendEmptyMessage(69907);
                }
            }
        }.start();
    }

    private UploadPicAdapter mAdapter;
    /**
     * Maximum number of pictures, not counting the add tile.
     */
    private int IMAGE_MAX = 6;
    /**
     * Pictures (type 0) in order, followed by the add tile (type 1) while there is room. The tile
     * is removed once IMAGE_MAX pictures are present. The adapter and the worker thread read this
     * same list.
     */
    private List<UploadImg> mImageList = new ArrayList<UploadImg>();

    /**
     * A tap inside the list either deletes a picture (in delete mode), previews it, leaves delete
     * mode or adds a picture. A tap past the end only leaves delete mode.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        if (position < mImageList.size()) {
            if (mImageList.get(position).mType == 0) {// 图片
                if (mAdapter.getIsDelete()) {
                    HashMap<String, Bitmap> imageBuffer = mAdapter
                            .getImageBuffer();
                    String path = mImageList.get(position).mPicPath;
                    // The cell is found by its path tag so its bitmap can be detached before the
                    // cached copy is recycled.
                    ImageView iv = (ImageView) mGridView.findViewWithTag(path);
                    mImageList.remove(position);
                    if (iv != null) {
                        iv.setImageBitmap(null);
                    }
                    if (imageBuffer.get(path) != null) {
                        Bitmap bp = imageBuffer.get(path);
                        if (bp != null && !bp.isRecycled()) {
                            bp.recycle();
                        }
                        imageBuffer.remove(path);
                    }
                    // The picture's file is deleted as well as its list entry.
                    deleteImgFile(path);
                    // If the grid was full, with six pictures and no tile, removing one leaves the
                    // last entry as a picture, so the add tile is put back.
                    if(mImageList.get(mImageList.size()-1).mType != 1){
                        mImageList.add(new UploadImg("", 1));
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(mContext, ShowImageActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("pos", position);
                    // The whole list is passed to the preview. Edits come back under request code
                    // 1 with result code 0x02.
                    intent.putExtra("img_list",
                            (Serializable) mImageList);
                    startActivityForResult(intent, 1);
                }
            } else if (mImageList.get(position).mType == 1) {
                if (mAdapter.getIsDelete()) {
                    mAdapter.setIsDelete(false);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // size - 1 counts the pictures when the tile is last. For example, 5 pictures
                    // plus the tile gives size 6, and 5 < 6 lets selectImg run, while 6 or more
                    // shows upload_image_max.
                    if (mImageList.size() - 1 >= IMAGE_MAX) {
                        Toast.makeText(mContext,
                                mContext.getString(R.string.upload_image_max),
                                0).show();
                        return;
                    } else {
                        selectImg();
                    }
                }
            }
        } else {
            if (mAdapter.getIsDelete()) {
                mAdapter.setIsDelete(false);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (data != null) {
                    // Result 0x02 carries the edited list, which replaces mImageList. A list
                    // that does not end with the add tile and has room for more gets it appended.
                    if (resultCode == 0x02) {
                        List<UploadImg> list = (List<UploadImg>) data
                                .getSerializableExtra("img_list");
                        if (list != null) {
                            if (mImageList != null && mImageList.size() > 0) {
                                mImageList.clear();
                            }
                            mImageList.addAll(list);
                            UploadImg.addTileIfRoom(mImageList, IMAGE_MAX);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Camera and gallery results are passed to doChoose, and a chosen path later comes
            // back under REQUEST_PICTURE.
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    doChoose(true, data, false, Common.getCamerUrl(mContext), 0, 0);
                }
                break;
            case REQUEST_GALLERY:
                if (resultCode == RESULT_OK) {
                    doChoose(false, data, false, Common.getCamerUrl(mContext), 0, 0);
                }
                break;
            case REQUEST_PICTURE:
                if (resultCode == RESULT_OK) {
                    String imgUrl = data.getStringExtra("path");
                    if (!TextUtils.isEmpty(imgUrl)) {
                        boolean bBack = false;
                        // A path already in the list as a picture is ignored, so the same file is
                        // not added twice.
                        if (mImageList.size() != 0) {
                            for (int i = 0; i < mImageList.size(); i++) {
                                if (mImageList.get(i).mType == 0 && mImageList.get(i).mPicPath.equals(imgUrl)) {
                                    bBack = true;
                                    break;
                                }
                            }
                        }
                        if (!bBack) {
                            // Inserted just before the add tile. For example, 5 pictures plus the
                            // tile (size 6) becomes size 7, 7 - 1 equals IMAGE_MAX, and the tile
                            // at the end is removed, leaving 6 pictures.
                            mImageList.add(mImageList.size() - 1, new UploadImg(imgUrl, 0));
                            if ((mImageList.size() - 1) == IMAGE_MAX) {
                                mImageList.remove(mImageList.size() - 1);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case SELECT_MAP_ADDR:
                if (resultCode == RESULT_OK) {
                    // The returned address is shown, and its latitude and longitude are kept for
                    // submission.
                    mMapInfo = (MapInfo) data.getSerializableExtra("mapInfo");
                    mMapAddrTextView.setText(mMapInfo.getAddr());
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes the file of every entry, including one that came from moving_url, and detaches
        // each cell's bitmap before the adapter's bitmap buffer is freed.
        if (mImageList != null) {
            for (int i = 0; i < mImageList.size(); i++) {
                deleteImgFile(mImageList.get(i).mPicPath);
                if (!TextUtils.isEmpty(mImageList.get(i).mPicPath)) {
                    ImageView iv = (ImageView) mGridView
                            .findViewWithTag(mImageList.get(i).mPicPath);
                    if (iv != null) {
                        iv.setImageBitmap(null);
                    }
                }
            }
        }

        if (mAdapter != null) {
            FeatureFunction.freeBitmap(mAdapter.getImageBuffer());
        }
    }

    @Override
    public void selectImg() {
        // Option 0 opens the gallery and option 1 opens the camera with a file name from
        // getPhotoFileName(1). Any other index does nothing.
        MMAlert.showAlert(mContext,
                "",
                mContext.getResources().getStringArray(
                        R.array.camer_item),
                null,
                new MMAlert.OnAlertSelectId() {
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
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Index 0 is the placeholder and sets mCommunityId back to 0. Index k picks entry k - 1 of
     * mSelectCommunityList, and an index past the labels changes nothing.
     */
    private void showCommunityDialog(final String[] menuArray) {
        if (menuArray == null || menuArray.length <= 0) {
            return;
        }
        MMAlert.showAlert(mContext, "", menuArray, "",
                new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        if (whichButton <= menuArray.length - 1) {
                            mCommunityNameTextView.setText(menuArray[whichButton]);
                        }
                        if(whichButton == 0){
                            mCommunityId = 0;
                        } else if (whichButton <= mSelectCommunityList.size()) {
                            mCommunityId = mSelectCommunityList.get(whichButton - 1).id;
                            Log.e("社区id", "" + mCommunityId);
                        }
                    }
                });
    }

    /**
     * The dialog index maps directly onto the current tab's category list. An index past that list
     * leaves mCateid and the shown name unchanged.
     */
    private void showFilterDialog(final String[] typeName) {
        if (typeName == null || typeName.length <= 0) {
            return;
        }
        MMAlert.showAlert(mContext, null, typeName, null,
                new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        if (mColumnSelectIndex == 0) {
                            if (whichButton <= mSupplyTypeList.size() - 1) {
                                mCateid = mSupplyTypeList.get(whichButton).id;
                                mTypeNameTextView
                                        .setText(mSupplyTypeList.get(whichButton).name);
                            }
                        } else if (mColumnSelectIndex == 1) {
                            if (whichButton <= mDemandTypeList.size() - 1) {
                                mCateid = mDemandTypeList.get(whichButton).id;
                                mTypeNameTextView.setText(mDemandTypeList.get(whichButton).name);
                            }
                        }
                    }
                });
    }

    private void initTitle() {}

}
