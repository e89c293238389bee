/*
 * Builds and submits a form that publishes a community activity: pictures, category, title,
 * description, start, end and sign-up deadline times, a participant limit, a community, a map
 * position and a same-city flag. setupViews wires the click targets and starts two network loads,
 * one for the category list and one for the community menu. On submit, onClick gathers the form
 * and checks it in a fixed order. Only when every check passes does realseActivity call the server
 * on a background thread; it posts the result to mHandler, which shows a toast or finishes with
 * RESULT_OK. The picture grid is backed by mImageList, whose last entry is an add tile (mType 1)
 * until IMAGE_MAX pictures exist, and the grid handlers keep that layout as pictures are added,
 * deleted or returned from the viewer.
 */
package com.ixdelix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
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
import com.ixdelix.net.LoveLifeException;
import com.ixdelix.whole.wheelview.WholeTimeCalendarDatePicker;
import com.ixdelix.widget.MMAlert;
import com.ixdelix.widget.MyGridView;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布活动
 */
public class RealseActivity extends PhotoBaseActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Request code for LocationActivity; onActivityResult matches it to read back a MapInfo, so it
     * must differ from the other request codes handled in the same switch.
     */
    private static final int SELECT_MAP_ADDR = 257;
    /**
     * Counts pictures only, not the add tile. onItemClick compares size() - 1 against it, so 5
     * pictures plus the tile (size 6) still allow picking, while 6 pictures do not.
     */
    private int IMAGE_MAX = 6;// 允许用户最大上传图片
    /**
     * Shares mImageList with this activity, so every change to the list here is followed by
     * notifyDataSetChanged.
     */
    private UploadPicAdapter mAdapter;
    private MyGridView mGridView;
    /**
     * Entries with mType 0 are pictures whose mPicPath is a file path; the entry with mType 1 is
     * the add tile with an empty path, kept as the last element while there is room.
     */
    private List<UploadImg> mImageList = new ArrayList<UploadImg>();
    /**
     * Value of the "moving_url" extra; when it is non-empty it becomes the first picture before
     * the user picks any.
     */
    private String mJumpImageUrl = null;
    private LinearLayout mSelectCommunityLayout;
    private TextView mCommunityNameTextView;
    private TextView mMapAddrTextView;
    private RelativeLayout mSelectMapLayout;
    private EditText mMapAddrEdt;
    private TextView mTypeNameTextView;
    /**
     * Text of these three TextViews is the only record of the chosen times; submit parses them
     * back into timestamps.
     */
    private TextView mRealseEndTime; // 报名截止时间
    private TextView mStartTimeTextView; // 活动开始时间
    private TextView mEndTimeTextView; // 活动结束时间

    private LinearLayout mStartTimeLayout; // 活动开始时间
    private LinearLayout mEndTimeLayout; // 活动结束时间

    private LinearLayout mClosingDateLayout; // 报名截止时间
    private LinearLayout mTypeLayout; // 活动分类

    private EditText mJoinCountEdt;
    private EditText mDescEdit;
    private EditText mTitleEdit;

    /**
     * 0 means no community chosen, which validation rejects; set by showCommunityDialog from
     * mSelectCommunityList.
     */
    private int mCommunityId; // 社区Id
    /**
     * Stays 0 until a category is picked in showFilterDialog; validation rejects 0.
     */
    private int mCateid; // 活动分类id
    private String mInputTitle; // 标题
    private String mInputDesc; // 描述

    /**
     * Filled from the time TextViews only when validation reaches its final branch, then read by
     * realseActivity on the worker thread.
     */
    private long mInputStartTime; // 开始时间
    private long mInputEndTime; // 结束时间
    private String mInputJoinCount; // 允许加入数量
    private String mInputAddr;

    /**
     * Taken from the stored community's city in setupViews; it stays 0 when no community or city
     * is stored.
     */
    private int mCityId; // 当前社区的城市id
    /**
     * Null until LocationActivity returns a result; realseActivity reads its latitude and
     * longitude, so validation requires it to be set.
     */
    private MapInfo mMapInfo; // 此次活动的地图点信息

    private CheckBox mCheckBox;
    /**
     * Filled by getSelectCommunityList; menu index i in mMenuArray refers to element i - 1 here.
     */
    private List<CommunityItem> mSelectCommunityList = new ArrayList<CommunityItem>();
    /**
     * Community names with "未选择" at index 0. It stays null until the community request succeeds,
     * and showCommunityDialog returns without a dialog while it is null.
     */
    private String[] mMenuArray;

    // 活动类型
    private List<ActivityType> mTypeList = new ArrayList<ActivityType>();
    /**
     * Rebuilt from mTypeList on every tap of the category row, so index i always names
     * mTypeList.get(i).
     */
    String mTypeMenu[];

    /**
     * 1 while the sign-up checkbox is checked and 0 otherwise. It decides whether a deadline is
     * required and is sent to the server; submit re-reads it from the checkbox.
     */
    private int mSignUp = 1;

    // 活动开始时间
    private int mStartYear = 0;
    private int mStartMonth = 0;
    private int mStartDay = 0;
    /**
     * showStartTimeDialog treats an hour of 0 as nothing chosen yet and seeds hour and minute from
     * the clock instead of restoring them.
     */
    private int mStartHour = 0;
    private int mStartMinute = 0;

    // 活动结束时间
    private int mEndYear = 0;
    private int mEndMonth = 0;
    /**
     * Used only by showEndTimeDialog, with the same hour-0 rule as the start fields.
     */
    private int mEndDay = 0;
    private int mEndHour = 0;
    private int mEndMinute = 0;

    // 活动报名截止时间
    private int mJoinYear = 0;
    private int mJoinMonth = 0;
    /**
     * Used only by showJoinTimeDialog, with the same hour-0 rule.
     */
    private int mJoinDay = 0;
    private int mJoinHour = 0;
    private int mJoinMinute = 0;

    /**
     * Sign-up deadline timestamp, set to 0 when sign-up is off so the server always receives a
     * value.
     */
    private long mInputJoinEndTime;
    /**
     * Rebuilt from mImageList by getPicList at the start of every submit; it is null until the
     * first submit.
     */
    private List<MorePicture> picList = null;

    private RelativeLayout mCityshowLayout;
    private ImageView mCityShowIcon;
    private int mCityShow = 1;//是否显示同城 0: 不显示 1:显示
    /**
     * Mirrors mCityShow: true while mCityShow is 1. Each tap on the same-city row flips both, so
     * the first tap turns the flag off.
     */
    private boolean mIsClick = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.realse_activity_view);
    }

    @Override
    public void setupViews() {
        Intent intent = getIntent();
        // May be null when the caller passes no image; the check below covers both null and empty.
        mJumpImageUrl = intent.getStringExtra("moving_url");

        CommunityEntity community = Common.getCommunity(mContext);
        // Without a stored community or city, mCityId keeps its default of 0.
        if (community != null && community.city != null) {
            mCityId = community.city.id; // 设置默认城市id
        }

        setChildRightTextTitleContent(R.drawable.back_btn, R.string.realse,
                R.string.realse_activity);
        // The right title button is the publish action and the left one cancels; both are routed
        // through onClick by view id.
        mRightLayout.setOnClickListener(this);
        mLeftBtn.setOnClickListener(this);
        mGridView = (MyGridView) findViewById(R.id.gridview);
        mGridView.setOnItemClickListener(this);

        // A forwarded image is inserted before the add tile so it becomes picture 0 and the tile
        // stays last.
        if (mJumpImageUrl != null && !mJumpImageUrl.equals("")) {
            mImageList.add(new UploadImg(mJumpImageUrl, 0));
        }
        // The add tile is always appended last; the REQUEST_PICTURE branch inserts new pictures at
        // size() - 1 and relies on it being there.
        mImageList.add(new UploadImg("", 1));
        mAdapter = new UploadPicAdapter(mContext, mImageList);
        mGridView.setAdapter(mAdapter);

        mSelectCommunityLayout = (LinearLayout) findViewById(R.id.select_community_layout);
        mSelectCommunityLayout.setOnClickListener(this);

        mCommunityNameTextView = (TextView) findViewById(R.id.community_name);

        mSelectMapLayout = (RelativeLayout) findViewById(R.id.select_map_layout);
        mSelectMapLayout.setOnClickListener(this);

        mMapAddrEdt = (EditText) findViewById(R.id.map_addr);
        mMapAddrTextView = (TextView) findViewById(R.id.map_addrTextView);

        // The address starts as a tappable TextView that opens the map picker; the EditText stays
        // hidden until it holds text.
        mMapAddrEdt.setVisibility(View.GONE);
        mMapAddrTextView.setVisibility(View.VISIBLE);
        mMapAddrTextView.setOnClickListener(this);

        mStartTimeLayout = (LinearLayout) findViewById(R.id.start_time_layout);
        mStartTimeLayout.setOnClickListener(this);
        mStartTimeTextView = (TextView) findViewById(R.id.start_time);

        mEndTimeLayout = (LinearLayout) findViewById(R.id.end_time_layout);
        mEndTimeLayout.setOnClickListener(this);
        mEndTimeTextView = (TextView) findViewById(R.id.end_time);

        mClosingDateLayout = (LinearLayout) findViewById(R.id.closing_date);
        mClosingDateLayout.setOnClickListener(this);

        mTypeLayout = (LinearLayout) findViewById(R.id.activity_type);
        mTypeLayout.setOnClickListener(this);

        mRealseEndTime = (TextView) findViewById(R.id.realse_end_time);
        mJoinCountEdt = (EditText) findViewById(R.id.join_count);
        // Made non-focusable so a tap reaches onClick instead of opening the keyboard; the
        // join_count case then makes it focusable and shows the keyboard. Description and title
        // follow the same pattern.
        mJoinCountEdt.clearFocus();
        mJoinCountEdt.setFocusable(false);
        mJoinCountEdt.setOnClickListener(this);

        mDescEdit = (EditText) findViewById(R.id.desc);
        mDescEdit.clearFocus();
        mDescEdit.setFocusable(false);
        mDescEdit.setOnClickListener(this);

        mTitleEdit = (EditText) findViewById(R.id.title_edit);
        mTitleEdit.clearFocus();
        mTitleEdit.setFocusable(false);
        mTitleEdit.setOnClickListener(this);

        mTypeNameTextView = (TextView) findViewById(R.id.type_name);

        mCheckBox = (CheckBox) findViewById(R.id.disagree_protrol);
        mCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Checking the box shows the deadline row and unchecking hides it; submit
                        // reads isChecked again, so mSignUp set here is only provisional.
                        if (isChecked) {
                            mSignUp = 1;
                            mClosingDateLayout.setVisibility(View.VISIBLE);
                        } else {
                            mSignUp = 0;
                            mClosingDateLayout.setVisibility(View.GONE);
                        }
                    }
                });
        // Tapping this row toggles mCityShow through mIsClick in onClick.
        mCityshowLayout = (RelativeLayout) findViewById(R.id.cityshow_layout);
        mCityshowLayout.setOnClickListener(this);
        mCityShowIcon = (ImageView) findViewById(R.id.cityshow_icon);

        // 获取可选择的社区列表
        getSelectCommunityList();

        // 获取活动类型
        getTypeLayout();

        mMapAddrEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });

        // When the map result writes an address into the EditText, this watcher swaps the visible
        // view from the TextView to the EditText; clearing the text swaps back so a tap can reopen
        // the picker.
        mMapAddrEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Swaps on the first change; afterTextChanged then settles visibility by the final
                // length.
                if (mMapAddrEdt.getVisibility() == View.GONE) {
                    mMapAddrEdt.setVisibility(View.VISIBLE);
                    mMapAddrTextView.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    mMapAddrEdt.setVisibility(View.VISIBLE);
                    mMapAddrTextView.setVisibility(View.GONE);
                } else {
                    mMapAddrEdt.setVisibility(View.GONE);
                    mMapAddrTextView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 获取活动类型
     */
    private void getTypeLayout() {
        // The progress dialog opened here is hidden in both callbacks, so it closes on failure as
        // well as on success.
        showProgressDialog();
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError errorMsg) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean success, JSONObject jobj) {
                hideProgressDialog();
                if (!success) {
                    return;
                }
                // The response's "data" field is parsed as an array of ActivityType.
                List<ActivityType> list = JSONArray.parseArray(
                        jobj.getString("data"), ActivityType.class);
                // Clearing before adding keeps a repeated load from duplicating entries.
                if (mTypeList != null && mTypeList.size() > 0) {
                    mTypeList.clear();
                }
                if (list != null && list.size() > 0) {
                    // The first returned entry is dropped before the rest become choices: a server
                    // list [A, B, C] leaves mTypeList as [B, C], so menu index 0 means B.
                    list.remove(0);
                    mTypeList.addAll(list);
                }
            }
        }, "https://www.activity-server.example/index.php" + GlobalInterface.ACTIVITYCATEGORY, null);
    }

    // 可选择 的社区列表
    private void getSelectCommunityList() {
        Map<String, String> params = new HashMap<String, String>();
        // The server is asked for the communities available to the current user id.
        params.put("uid", Common.getUid(mContext));
        getData(new CallBack<JSONObject>() {
            @Override
            public void onComplete(boolean success, JSONObject jobj) {
                hideProgressDialog();
                if (!success) {
                    return;
                }
                List<CommunityItem> list = JSONArray.parseArray(
                        jobj.getString("data"), CommunityItem.class);
                if (mSelectCommunityList != null
                        && mSelectCommunityList.size() > 0) {
                    // Cleared first so a repeated response replaces the list instead of appending
                    // to it.
                    mSelectCommunityList.clear();
                }
                if (list != null && list.size() > 0) {
                    mSelectCommunityList.addAll(list);
                }
                // One slot more than the list for the leading "未选择": communities [X, Y] give
                // ["未选择", "X", "Y"], and an empty list gives just ["未选择"].
                mMenuArray = new String[mSelectCommunityList.size() + 1];
                mMenuArray[0] = "未选择";
                for (int i = 0; i < mSelectCommunityList.size(); i++) {
                    mMenuArray[i + 1] = mSelectCommunityList.get(i).name;
                }
            }

            @Override
            public void onError(VolleyError errorMsg) {
                hideProgressDialog();
            }
        }, "https://www.activity-server.example/index.php" + GlobalInterface.VALSELECTCOMMUNITY,
                params);
    }

    private void realseActivity() {
        // Without a network no thread is started; a toast explains and the form stays as it is.
        if (!Common.getNetWorkState()) {
            new XZToast(mContext,
                    mContext.getResources().getString(R.string.network_error));
            return;
        }
        // The server call runs off the main thread, so its outcome reaches the UI only through
        // messages to mBaseHandler and mHandler.
        Thread th = new Thread() {
            public void run() {
                try {
                    // mBaseHandler receives 69906 with the waiting text before the call; the
                    // matching 69907 follows on success and in the generic catch.
                    Common.sendMsg(mBaseHandler, 69906, "正在提交数据,请稍后...");
                    // Every argument comes from fields that onClick set on the main thread before
                    // the thread was started; mMapInfo is non-null because validation required it.
                    AppState state = Common.getLoveLifeInfo().addActivitiy(mCommunityId, picList, mCateid, mInputTitle, mInputDesc, mInputAddr, mInputStartTime, mInputEndTime,
                            mInputJoinEndTime, mMapInfo.getLat(), mMapInfo.getLon(), mInputJoinCount, mSignUp, mCityShow);
                    // The AppState goes to mHandler case 11121, which decides between an error
                    // toast and finishing.
                    Common.sendMsg(mHandler, 11121, state);
                    mBaseHandler.sendEmptyMessage(69907);
                } catch (LoveLifeException e) {
                    e.printStackTrace();
                    // On LoveLifeException, 69907 is not sent; 11115 carries the status string to
                    // mBaseHandler instead. The generic catch sends 69907 and an empty 11121, which
                    // shows the commit error.
                    Common.sendMsg(mBaseHandler, 11115, mContext.getResources().getString(e.getStatusCode()));
                } catch (Exception e) {
                    e.printStackTrace();
                    mBaseHandler.sendEmptyMessage(69907);
                    mHandler.sendEmptyMessage(11121);
                }
            }
        };
        th.start();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The keyboard is hidden on every click before dispatch, so only the three text fields'
        // cases bring it back.
        hideKeyboard();
        switch (v.getId()) {
            case R.id.left_btn: // 取消
                finish();
                break;
            case R.id.cityshow_layout: //显示同城 0-不显示 1-显示
                // Starts from mIsClick = true, so the first tap sets 0 and the second restores 1.
                if (mIsClick) {
                    mCityShow = 0;
                    mIsClick = false;
                } else {
                    mCityShow = 1;
                    mIsClick = true;
                }
                break;
            case R.id.right_layout:// 发布
                // 判断非空
                getPicList();

                // getPicList has already rebuilt picList, so the picture check below sees the
                // current grid.
                mInputTitle = mTitleEdit.getText().toString().trim();
                mInputDesc = mDescEdit.getText().toString().trim();
                mInputJoinCount = mJoinCountEdt.getText().toString().trim();
                mInputAddr = mMapAddrEdt.getText().toString().trim();

                String startTimes = mStartTimeTextView.getText().toString().trim();
                String endTimes = mEndTimeTextView.getText().toString().trim();
                String joinEndTimes = mRealseEndTime.getText().toString().trim();
                // The checkbox is the source of truth at submit time, whatever the listener last
                // stored.
                mSignUp = mCheckBox.isChecked() ? 1 : 0;

                boolean isOk = true;
                String msgString = "";

                // The current time goes through FeatureFunction's string form so it is comparable
                // with the timestamps parsed from the time TextViews.
                long currentTime = FeatureFunction.getTimeStamp(FeatureFunction.getCurrentTimeString());

                // Checks run in order and the first failure sets the only message shown, e.g. a
                // missing title is reported even if the pictures are also missing.
                if (mCateid == 0) {
                    isOk = false;
                    msgString = "请选择活动类别";
                } else if (TextUtils.isEmpty(mInputTitle)) {
                    isOk = false;
                    msgString = "请输入活动标题";
                } else if (TextUtils.isEmpty(mInputDesc)) {
                    isOk = false;
                    msgString = "请输入活动详细内容";
                } else if (TextUtils.isEmpty(startTimes)) {
                    isOk = false;
                    msgString = "请选择活动开始时间";
                } else if (TextUtils.isEmpty(endTimes)) {
                    isOk = false;
                    msgString = "请选择活动结束时间";
                } else if (mSignUp == 1 && TextUtils.isEmpty(joinEndTimes)) {
                    isOk = false;
                    msgString = "请选择报名截止时间";
                } else if (TextUtils.isEmpty(mInputJoinCount)) {
                    isOk = false;
                    msgString = "请输入限制人数";
                } else if (mCommunityId == 0) {
                    isOk = false;
                    msgString = "请选择社区";
                } else if (mMapInfo == null) {
                    isOk = false;
                    msgString = "请选择地图位置";
                } else if (picList == null || picList.size() <= 0) {
                    isOk = false;
                    msgString = "请选择活动图片";
                } else {
                    // Reached only when every field is present; timestamps are parsed here and not
                    // earlier.
                    mInputStartTime = FeatureFunction.getTimeStamp(startTimes);
                    mInputEndTime = FeatureFunction.getTimeStamp(endTimes);
                    if (mSignUp == 1) {
                        mInputJoinEndTime = FeatureFunction
                                .getTimeStamp(joinEndTimes);
                    } else {
                        mInputJoinEndTime = 0;
                    }

                    // A start before now sets this message, but the following checks may overwrite
                    // it; isOk stays false either way, so a past start with an end before it shows
                    // choose_time_error.
                    if (currentTime > mInputStartTime) {
                        msgString = mContext.getString(R.string.choose_start_time_error);
                        isOk = false;
                    }

                    // The end must be strictly after the start, so equal times fail. The deadline
                    // may equal the end time and is not compared with the start or with now.
                    if (mInputStartTime >= mInputEndTime) {
                        msgString = mContext.getString(R.string.choose_time_error);
                        isOk = false;
                    } else if (mSignUp == 1 && mInputJoinEndTime > mInputEndTime) {
                        msgString = mContext.getString(R.string.choose_join_time_error);
                        isOk = false;
                    }
                }

                // Only a fully valid form reaches the network; otherwise the first collected
                // message is toasted.
                if (isOk) {
                    realseActivity();
                } else {
                    new XZToast(mContext, msgString);
                }
                break;
            case R.id.select_community_layout: // 选择社区
                // Before the community request succeeds mMenuArray is null and the dialog is
                // skipped.
                showCommunityDialog(mMenuArray);
                break;
            case R.id.map_addrTextView:
            case R.id.select_map_layout: // 选择地图位置
                Intent transferIntent = new Intent();
                transferIntent.setClass(mContext, LocationActivity.class);
                // The chosen position comes back in onActivityResult under SELECT_MAP_ADDR.
                startActivityForResult(transferIntent, SELECT_MAP_ADDR);
                break;
            case R.id.start_time_layout: // 活动开始时间

				// The picker writes the chosen time straight into the TextView it is given; submit
				// later parses that text.
				new WholeTimeCalendarDatePicker(mContext, mStartTimeTextView).show(v, mContext);
                break;
            case R.id.end_time_layout: // 活动结束时间
				new WholeTimeCalendarDatePicker(mContext, mEndTimeTextView).show(v, mContext);
                break;
            case R.id.closing_date: // 报名截止时间
               new WholeTimeCalendarDatePicker(mContext, mRealseEndTime).show(v, mContext);
                break;
            case R.id.activity_type:
                // With an empty mTypeList the array has length 0 and showFilterDialog returns
                // without a dialog.
                mTypeMenu = new String[mTypeList.size()];
                for (int i = 0; i < mTypeList.size(); i++) {
                    mTypeMenu[i] = mTypeList.get(i).name;
                }
                showFilterDialog(mTypeMenu);
                break;
            case R.id.join_count: // 限制人数
                // Focus is granted only now, on an explicit tap, then requested before the
                // keyboard is toggled open.
                mJoinCountEdt.setFocusable(true);
                mJoinCountEdt.setFocusableInTouchMode(true);
                mJoinCountEdt.requestFocus();
                showKeyBoard();
                break;
            case R.id.desc: // 活动描述
                mDescEdit.setFocusable(true);
                mDescEdit.setFocusableInTouchMode(true);
                mDescEdit.requestFocus();
                showKeyBoard();
                break;
            case R.id.title_edit:
                mTitleEdit.setFocusable(true);
                mTitleEdit.setFocusableInTouchMode(true);
                mTitleEdit.requestFocus();
                showKeyBoard();
                break;
            default:
                break;
        }
    }

    /**
     * Converts grid entries into upload items; each tag uses the entry's index in mImageList, so
     * pictures at positions 0 and 1 with the tile at 2 become picture0 and picture1.
     */
    private void getPicList() {
        if (mImageList != null && mImageList.size() > 0) {
            picList = new ArrayList<MorePicture>();

            for (int i = 0; i < mImageList.size(); i++) {
                // The add tile (mType 1) is skipped because it has no file behind it.
                if (mImageList.get(i).mType != 1) {
                    String tag = "picture" + i;
                    picList.add(new MorePicture(tag, mImageList.get(i).mPicPath));
                }
            }
        }
    }

    /**
     * toggleSoftInput flips the keyboard state; it opens here because onClick hid the keyboard
     * just before.
     */
    private void showKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * A tap on a picture deletes it in delete mode and otherwise opens the viewer; a tap on the
     * add tile leaves delete mode or starts picking, blocked at IMAGE_MAX; a tap past the list
     * only leaves delete mode.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (position < mImageList.size()) {
            if (mImageList.get(position).mType == 0) {
                if (mAdapter.getIsDelete()) {
                    HashMap<String, Bitmap> imgBitmap = mAdapter
                            .getImageBuffer();
                    // The path serves as the grid view's tag and as the key of the adapter's
                    // bitmap cache, so both are cleared with it.
                    String DeletePath = mImageList.get(position).mPicPath;
                    ImageView delImgView = (ImageView) mGridView
                            .findViewWithTag(DeletePath);
                    // The entry is removed before cleanup; the tile check below then looks at the
                    // shortened list.
                    mImageList.remove(position);
                    if (delImgView != null) {
                        delImgView.setImageBitmap(null);
                    }
                    /**
                     * 重置内存里面的东西
                     */
                    if (imgBitmap.get(DeletePath) != null) {
                        // The cached bitmap is recycled only if not already recycled, and is then
                        // dropped from the cache.
                        Bitmap bb = imgBitmap.get(DeletePath);
                        if (bb != null && !bb.isRecycled()) {
                            bb.recycle();
                        }
                        imgBitmap.remove(DeletePath);
                    }
                    deleteImgFile(DeletePath);
                    // Deleting from a full grid, which has no tile, leaves a picture last, so the
                    // tile is restored: 6 pictures become 5 plus the tile.
                    if (mImageList.get(mImageList.size() - 1).mType != 1) {
                        mImageList.add(new UploadImg("", 1));
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    // The viewer gets the whole list and the tapped position; its result returns
                    // under request code 1.
                    Intent transferIntent = new Intent();
                    transferIntent.setClass(mContext, ShowImageActivity.class);
                    transferIntent.putExtra("type", 1);
                    transferIntent.putExtra("pos", position);

                    transferIntent.putExtra("img_list",
                            (Serializable) mImageList);
                    startActivityForResult(transferIntent, 1);
                }

            } else if (mImageList.get(position).mType == 1) {
                // A tile tap in delete mode only ends delete mode rather than starting a pick.
                if (mAdapter.getIsDelete()) {
                    mAdapter.setIsDelete(false);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // size() - 1 counts pictures on the assumption that the tile is last: 6
                    // pictures plus the tile gives 6, which blocks picking.
                    if ((mImageList.size() - 1) >= IMAGE_MAX) {
                        Toast.makeText(mContext,
                                mContext.getString(R.string.upload_image_max),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    selectImg();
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Only result code 2 from the viewer carries an updated list; any other result
                // leaves the grid unchanged.
                if (data != null && resultCode == 2) {
                    List<UploadImg> list = (List<UploadImg>) data
                            .getSerializableExtra("img_list");
                    if (list != null) {
                        if (mImageList != null && mImageList.size() > 0) {
                            mImageList.clear();
                        }
                        mImageList.addAll(list);
                        // The list returned from ShowImageActivity replaces the grid. An add entry
                        // is appended when the list does not already end with one and there is
                        // still room for more pictures.
                        UploadImg.addTileIfRoom(mImageList, IMAGE_MAX);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            // Cases REQUEST_CAMERA and REQUEST_GALLERY differ only in the first argument passed to doChoose.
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
            case SELECT_MAP_ADDR:
                if (resultCode == RESULT_OK) {
                    // A non-empty address replaces the text; an empty one gets a fixed notice.
                    // Either setText fires the TextWatcher, which shows the EditText.
                    mMapInfo = (MapInfo) data.getSerializableExtra("mapInfo");

                    if (TextUtils.isEmpty(mMapInfo.getAddr())) {
                        mMapAddrEdt.setText("未获取到地址数据");
                    } else {
                        mMapAddrEdt.setText(mMapInfo.getAddr());
                    }

                }
                break;
            case REQUEST_PICTURE:
                if (resultCode == RESULT_OK) {
                    // Duplicates are found by comparing only picture entries' paths, so the tile's
                    // empty path never counts.
                    String path = data.getStringExtra("path");
                    if (!TextUtils.isEmpty(path)) {
                        boolean isExist = false;
                        if (mImageList.size() != 0) {

                            for (int i = 0; i < mImageList.size(); i++) {
                                if (mImageList.get(i).mType == 0) {
                                    if (mImageList.get(i).mPicPath.equals(path)) {
                                        isExist = true;
                                        break;
                                    }
                                }
                            }

                        }

                        if (!isExist) {

                            // Inserted before the last element so the tile stays last: pictures
                            // [a, b] plus the tile become [a, b, c, tile].
                            mImageList.add(mImageList.size() - 1, new UploadImg(
                                    path, 0));

                            // Once the sixth picture is in, size() - 1 equals IMAGE_MAX and the
                            // trailing tile is removed, leaving only pictures.
                            if (mImageList.size() - 1 == IMAGE_MAX) {
                                mImageList.remove(mImageList.size() - 1);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs after super.onDestroy: each entry's path is passed to deleteImgFile, tile included,
     * views showing a picture get their bitmap cleared, and the adapter's bitmap cache is handed
     * to freeBitmap.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mImageList != null) {
            for (int i = 0; i < mImageList.size(); i++) {
                deleteImgFile(mImageList.get(i).mPicPath);
                // The tile's empty path has no tagged view, so only picture entries are looked up.
                if (!TextUtils.isEmpty(mImageList.get(i).mPicPath)) {
                    ImageView imageView = (ImageView) mGridView.findViewWithTag(mImageList.get(i).mPicPath);
                    if (imageView != null)
                        imageView.setImageBitmap(null);
                }
            }
        }
        if (mAdapter != null) {
            FeatureFunction.freeBitmap(mAdapter.getImageBuffer());
        }
    }

    /**
     * 显示活动类型选择框
     */
    private void showFilterDialog(String[] menuArray1) {
        // Menu index i maps to mTypeList.get(i); an empty or null menu shows nothing.
        String[] menuArray = menuArray1;
        if (menuArray == null || menuArray.length <= 0) {
            return;
        }
        MMAlert.showAlert(mContext, null, menuArray, null,
                new MMAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        // Indices beyond mTypeList leave the current category unchanged.
                        if (whichButton <= mTypeList.size() - 1) {
                            mCateid = mTypeList.get(whichButton).id;
                            mTypeNameTextView.setText(mTypeList.get(whichButton).name);
                        }
                    }
                });
    }

    @Override
    public void selectImg() {

        // Menu index 0 picks from the gallery and 1 takes a photo into a new file name; any other
        // index does nothing.
        MMAlert.showAlert(mContext, "",
                mContext.getResources().getStringArray(R.array.camer_item),
                null, new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        Log.e("whichButton", "whichButton: " + whichButton);
                        switch (whichButton) {
                            case 0:
                                getImageFromGallery();
                                break;
                            case 1:
                                getImageFromCamera(FeatureFunction
                                        .getPhotoFileName(1));
                                break;
                        }
                    }
                });
    }

    /**
     * 显示社区选择 的警告框
     */
    private void showCommunityDialog(String[] menuArray1) {
        // Index 0 is "未选择" and clears the community; index i selects mSelectCommunityList.get(i -
        // 1).
        final String[] menuArray = menuArray1;

        if (menuArray == null || menuArray.length <= 0) {
            return;
        }

        MMAlert.showAlert(mContext, "",
                menuArray, "", new MMAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        // The label follows any valid index, including 0, so "未选择" is shown when
                        // the selection is cleared.
                        if (whichButton <= menuArray.length - 1) {
                            mCommunityNameTextView.setText(menuArray[whichButton]);
                        }
                        if (whichButton == 0) {
                            mCommunityId = 0;
                        } else if (whichButton <= mSelectCommunityList.size()) {
                            mCommunityId = mSelectCommunityList.get(
                                    whichButton - 1).id;
                            Log.e("社区id", mCommunityId + "");
                        }
                    }
                });
    }

    /**
     * Builds an AlertDialog with a 24-hour DatePicker and TimePicker; OK stores the picked values
     * and writes the formatted result to mStartTimeTextView, and an empty result shows
     * choose_pass_time and keeps the old text.
     */
    private void showStartTimeDialog() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.time_dialog, null);

        final DatePicker datePicker = (DatePicker) view
                .findViewById(R.id.datePicker);
        final TimePicker timePicker = (TimePicker) view
                .findViewById(R.id.timePicker);
        timePicker.setAddStatesFromChildren(true);
        timePicker.setIs24HourView(true);
        // Hour 0 counts as never chosen, so the fields are seeded from the clock and the picker
        // keeps its own initial time.
        if (mStartHour == 0) {
            Calendar cal = Calendar.getInstance();
            mStartHour = cal.get(Calendar.HOUR_OF_DAY);
            mStartMinute = cal.get(Calendar.MINUTE);
        } else {
            timePicker.setCurrentHour(mStartHour);
            timePicker.setCurrentMinute(mStartMinute);
        }

        // The date part is reset to today on every opening, so only the hour and minute of an
        // earlier choice are restored.
        Calendar cal = Calendar.getInstance();
        mStartYear = cal.get(Calendar.YEAR);
        mStartMonth = cal.get(Calendar.MONTH);
        mStartDay = cal.get(Calendar.DAY_OF_MONTH);

        datePicker.init(mStartYear, mStartMonth, mStartDay,
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker picker, int year,
                                              int monthOfYear, int dayOfMonth) {
                    }
                });

        AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.setButton(mContext.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        datePicker.clearFocus();
                        timePicker.clearFocus();

                        // The picked values are stored before formatting, so they are kept even
                        // when showTimedate returns an empty string.
                        mStartYear = datePicker.getYear();
                        mStartMonth = datePicker.getMonth();
                        mStartDay = datePicker.getDayOfMonth();
                        mStartHour = timePicker.getCurrentHour().intValue();
                        mStartMinute = timePicker.getCurrentMinute().intValue();
                        String fullDate = FeatureFunction.showTimedate(
                                mStartYear, mStartMonth, mStartDay, mStartHour,
                                mStartMinute);
                        if (TextUtils.isEmpty(fullDate)) {
                            Toast.makeText(
                                    mContext,
                                    mContext.getString(R.string.choose_pass_time),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            mStartTimeTextView.setText(fullDate);
                        }
                    }
                });

        alertDialog.setButton2(mContext.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alertDialog.setTitle(mContext.getString(R.string.meeting_start_time));
        // The dialog view gets 5dp of top and bottom spacing, converted to pixels for this screen.
        alertDialog.setView(view, 0, FeatureFunction.dip2px(mContext, 5), 0,
                FeatureFunction.dip2px(mContext, 5));
        alertDialog.show();
    }

    /**
     * Same flow as showStartTimeDialog, driven by the mEnd fields and writing into
     * mEndTimeTextView.
     */
    private void showEndTimeDialog() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.time_dialog, null);

        final DatePicker datePicker = (DatePicker) view
                .findViewById(R.id.datePicker);
        final TimePicker timePicker = (TimePicker) view
                .findViewById(R.id.timePicker);
        timePicker.setAddStatesFromChildren(true);
        timePicker.setIs24HourView(true);
        // As with the start dialog, hour 0 means nothing chosen yet, so the current hour and
        // minute are used.
        if (mEndHour == 0) {
            Calendar cal = Calendar.getInstance();
            mEndHour = cal.get(Calendar.HOUR_OF_DAY);
            mEndMinute = cal.get(Calendar.MINUTE);
        } else {
            timePicker.setCurrentHour(mEndHour);
            timePicker.setCurrentMinute(mEndMinute);
        }

        Calendar cal = Calendar.getInstance();
        mEndYear = cal.get(Calendar.YEAR);
        mEndMonth = cal.get(Calendar.MONTH);
        mEndDay = cal.get(Calendar.DAY_OF_MONTH);

        datePicker.init(mEndYear, mEndMonth, mEndDay,
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker picker, int year,
                                              int monthOfYear, int dayOfMonth) {
                    }
                });

        AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.setButton(mContext.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        datePicker.clearFocus();
                        timePicker.clearFocus();

                        mEndYear = datePicker.getYear();
                        mEndMonth = datePicker.getMonth();
                        mEndDay = datePicker.getDayOfMonth();
                        mEndHour = timePicker.getCurrentHour().intValue();
                        mEndMinute = timePicker.getCurrentMinute().intValue();

                        // An empty result leaves mEndTimeTextView unchanged and shows
                        // choose_pass_time instead.
                        String fullDate = FeatureFunction.showTimedate(
                                mEndYear, mEndMonth, mEndDay, mEndHour,
                                mEndMinute);
                        if (TextUtils.isEmpty(fullDate)) {
                            Toast.makeText(
                                    mContext,
                                    mContext.getString(R.string.choose_pass_time),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            mEndTimeTextView.setText(fullDate);
                        }
                    }
                });

        alertDialog.setButton2(mContext.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alertDialog.setTitle(mContext.getString(R.string.meeting_end_time));
        alertDialog.setView(view, 0, FeatureFunction.dip2px(mContext, 5), 0,
                FeatureFunction.dip2px(mContext, 5));
        alertDialog.show();
    }

    /**
     * Same flow as showStartTimeDialog, driven by the mJoin fields and writing the sign-up
     * deadline into mRealseEndTime.
     */
    private void showJoinTimeDialog() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.time_dialog, null);

        final DatePicker datePicker = (DatePicker) view
                .findViewById(R.id.datePicker);
        final TimePicker timePicker = (TimePicker) view
                .findViewById(R.id.timePicker);
        timePicker.setAddStatesFromChildren(true);
        timePicker.setIs24HourView(true);
        // Hour 0 again means nothing chosen yet, so the current hour and minute are used.
        if (mJoinHour == 0) {
            Calendar cal = Calendar.getInstance();
            mJoinHour = cal.get(Calendar.HOUR_OF_DAY);
            mJoinMinute = cal.get(Calendar.MINUTE);
        } else {
            timePicker.setCurrentHour(mJoinHour);
            timePicker.setCurrentMinute(mJoinMinute);
        }

        Calendar cal = Calendar.getInstance();
        mJoinYear = cal.get(Calendar.YEAR);
        mJoinMonth = cal.get(Calendar.MONTH);
        mJoinDay = cal.get(Calendar.DAY_OF_MONTH);

        datePicker.init(mJoinYear, mJoinMonth, mJoinDay,
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker picker, int year,
                                              int monthOfYear, int dayOfMonth) {

                    }
                });

        AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.setButton(mContext.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        datePicker.clearFocus();
                        timePicker.clearFocus();
                        mJoinYear = datePicker.getYear();
                        mJoinMonth = datePicker.getMonth();
                        mJoinDay = datePicker.getDayOfMonth();
                        mJoinHour = timePicker.getCurrentHour().intValue();
                        mJoinMinute = timePicker.getCurrentMinute().intValue();

                        // An empty result leaves mRealseEndTime unchanged and shows
                        // choose_pass_time instead.
                        String fullDate = FeatureFunction.showTimedate(
                                mJoinYear, mJoinMonth, mJoinDay, mJoinHour,
                                mJoinMinute);
                        if (TextUtils.isEmpty(fullDate)) {
                            Toast.makeText(
                                    mContext,
                                    mContext.getString(R.string.choose_pass_time),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            mRealseEndTime.setText(fullDate);
                        }
                    }
                });

        alertDialog.setButton2(mContext.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alertDialog.setTitle(mContext.getString(R.string.join_end_time));
        alertDialog.setView(view, 0, FeatureFunction.dip2px(mContext, 5), 0,
                FeatureFunction.dip2px(mContext, 5));
        alertDialog.show();
    }

    /**
     * Created during construction on the main thread, so its messages are handled there and may
     * touch views; only case 11121 from realseActivity is acted on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11121: // 发布活动
                    AppState insertState = (AppState) msg.obj;
                    // A null obj comes from the generic catch's empty message and shows the commit
                    // error.
                    if (insertState == null) {
                        new XZToast(mContext, mContext
                                .getResources().getString(R.string.commit_data_error));
                        return;
                    }
                    String insertMsg = insertState.errorMsg;
                    // A non-zero code is a failure; the server's message is shown, or the generic
                    // commit error when it is null or empty.
                    if (insertState.code != 0) {
                        if (insertMsg == null || insertMsg.equals("")) {
                            insertMsg = mContext.getResources().getString(R.string.commit_data_error);
                        }
                        new XZToast(mContext, insertMsg);
                    } else {
                        // On success a non-empty server message is still shown before the result
                        // is set.
                        if (insertMsg != null && !insertMsg.equals("")) {
                            new XZToast(mContext, insertMsg);
                        }
                        // RESULT_OK tells the caller the activity was published; finish closes the
                        // form.
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }

    };
}
