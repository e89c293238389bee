/*
 * Shows the user profile passed in the intent and lets the user fill in fields that are still
 * empty, using wheel pickers, a birthday picker, text-edit screens, a map screen and an image
 * picker, then submits everything in one request. setupViews binds the views, builds the pickers
 * and starts separate loads for areas (unless cached), careers, verification status and labels;
 * their callbacks fill in pickers and the tag layout later, while setData copies the User into the
 * views at once. Tapping submit reads values back from the pickers and views into fields, and
 * completUserInfo sends them on a background thread; mHandler handles the returned User on the
 * main thread. onActivityResult writes the chosen avatar, location, nickname and signature back
 * into fields and views, and a FinishEvent with tag 3 closes the screen.
 */
package com.ixdelix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.PoiItem;
import com.android.volley.VolleyError;
import com.baidu.tts.tools.SharedPreferencesUtils;
import com.bumptech.glide.Glide;
import com.ixdelix.activity.MapActivity;
import com.ixdelix.entity.AreaEnity;
import com.ixdelix.entity.AuthUserEnity;
import com.ixdelix.entity.LabelEnity;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.ParamsKey;
import com.ixdelix.entity.User;
import com.ixdelix.event.FinishEvent;
import com.ixdelix.event.UpdateUserEvent;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.FileUtils;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.net.LoveLifeException;
import com.ixdelix.util.GlideUtils;
import com.ixdelix.whole.wheelview.AreaWheelPicker;
import com.ixdelix.whole.wheelview.BirthdayCalendarDatePicker;
import com.ixdelix.whole.wheelview.WheelPicker;
import com.nanchen.compresshelper.CompressHelper;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditUserInfoActivity extends PhotoBaseActivity {

    // 个人昵称名称
    private String mInputNickName;
    // 婚姻状况
    private String mLove;
    // 用户图片文件路径
    private String mImageFilePahth;

    /**
     * Area picker for hometown; it stays null until the area list is read from cache or returned
     * by getAreaLists, so the hometown tap and submit both check it for null.
     */
    private AreaWheelPicker wheelPickerFive;
    /**
     * Career picker; it is built only in getCareer's success callback and holds LabelEnity items,
     * whose id is what gets submitted.
     */
    private WheelPicker wheelPickerFour;

    ImageView header;
    TagFlowLayout id_flowlayout;

    /**
     * Request codes matched in onActivityResult; the image picker uses the literal 18 instead of a
     * constant.
     */
    private static final int EDIT_NAME_CODE = 1;
    private static final int EDIT_SIGN_CODE = 2;
    private static final int RESQUEST_CODE_MAP = 3;

    private TextView tv_name;
    private TextView tv_sign;
    private TextView tv_gender;
    TextView tv_birthday;
    private TextView tv_chaju_num;
    private ImageView iv_user_auth;
    private TextView tv_address;
    private TextView tv_hometown;
    /**
     * Profile from the "user" extra; setupViews finishes the screen when it is absent, and each
     * non-empty field here locks the matching picker in onClick.
     */
    private User mUser;

    private ImageView iv_gender;
    private ImageView iv_income;
    private ImageView iv_birthday;
    private ImageView iv_vocation;
    private ImageView iv_hometown;
    private ImageView iv_marriage;
    private ImageView iv_education;
    private ImageView iv_car;
    private ImageView iv_house;

    private WheelPicker wheelPickerOne;
    private WheelPicker wheelPickerTwo;
    private WheelPicker wheelPickerThree;
    private WheelPicker wheelPickerSix;
    private WheelPicker wheelPickerSeven;
    private WheelPicker wheelPickerGender;
    TextView tv_marriage;
    TextView tv_education;
    TextView tv_car;
    TextView tv_house;
    private TextView tv_income;
    private TextView tv_vocation;

    private BirthdayCalendarDatePicker wholeTimeCalendarDatePicker;
    /**
     * The fields from here to sign are filled in by the submit branch of onClick just before
     * completUserInfo reads them on the worker thread.
     */
    private String gender;

    /**
     * Birthday as a string of seconds since the epoch, built from the birthday text on submit.
     */
    private String birthday;
    private String address;
    /**
     * Hometown text with its "-" separators removed, rebuilt on every submit, e.g. "A-B-C" becomes
     * "ABC".
     */
    private String city = "";
    private String provinceId;
    private String cityId;
    private String countyId;
    private String income;
    private String profession;
    private String education;
    private String car;
    private String house;
    private String sign;
    //地区
    private List<AreaEnity> areaEnityList;
    //职业
    private List<LabelEnity> careerEnityList;

    TextView tv_tag;
    private List<LabelEnity> labelEnityList;
    /**
     * Names of the selected labels joined by commas, rebuilt on every submit.
     */
    private String labes = "";
    /**
     * Coordinates taken from the map screen's result.
     */
    private String lat;
    private String lng;
    /**
     * Verification status from getvVrifiedStatus; it is null until that request succeeds, an empty
     * value is stored as "0", and only "2" counts as verified.
     */
    private String real_status;

    // 处理资料提交结果
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 11121 is handled, which completUserInfo sends with the User returned by
            // the server.
            if (msg.what == 11121) {
                User user = (User) msg.obj;
                // A null User means no usable reply, so a generic error toast is shown and the
                // screen stays open.
                if (user == null) {
                    new XZToast(mContext, mContext.getResources().getString(R.string.commit_data_error));
                    return;
                }
                // A non-empty msg is shown as it is and the screen stays open; the save counts as
                // successful only when msg is empty.
                if (!TextUtils.isEmpty(user.msg)) {
                    new XZToast(mContext, user.msg);
                    return;
                }
                // Posting UpdateUserEvent after finishing lets subscribers elsewhere reload the
                // profile.
                finish();
                EventBus.getDefault().post(new UpdateUserEvent());
                new XZToast(mContext, "修改资料成功");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_mine_info);
        // Registered here and unregistered in onDestroy, so onMessageEvent can reach only a live
        // activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setupViews() {
        // The rest of setup reads mUser, so it must be present before any view is filled in.
        mUser = (User) getIntent().getSerializableExtra("user");
        if (mUser == null) {
            finish();
            return;
        }
        setTitleLayout("个人资料");
        findViewById(R.id.ll_head).setOnClickListener(this);
        findViewById(R.id.ll_name).setOnClickListener(this);
        findViewById(R.id.ll_qrcode).setOnClickListener(this);
        findViewById(R.id.ll_sign).setOnClickListener(this);
        findViewById(R.id.ll_user_auth).setOnClickListener(this);
        findViewById(R.id.ll_address).setOnClickListener(this);
        findViewById(R.id.ll_gender).setOnClickListener(this);
        findViewById(R.id.ll_birthday).setOnClickListener(this);
        findViewById(R.id.next_btn).setOnClickListener(this);
        id_flowlayout = (TagFlowLayout) findViewById(R.id.id_flowlayout);

        header = (ImageView) findViewById(R.id.header);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_gender = (TextView) findViewById(R.id.tv_gender);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        tv_chaju_num = (TextView) findViewById(R.id.tv_chaju_num);
        tv_sign = (TextView) findViewById(R.id.tv_sign);
        iv_user_auth = (ImageView) findViewById(R.id.iv_user_auth);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_hometown = (TextView) findViewById(R.id.tv_hometown);

        iv_gender = (ImageView) findViewById(R.id.iv_gender);
        iv_income = (ImageView) findViewById(R.id.iv_income);
        iv_birthday = (ImageView) findViewById(R.id.iv_birthday);
        iv_vocation = (ImageView) findViewById(R.id.iv_vocation);
        iv_hometown = (ImageView) findViewById(R.id.iv_hometown);
        iv_marriage = (ImageView) findViewById(R.id.iv_marriage);
        iv_education = (ImageView) findViewById(R.id.iv_education);
        iv_car = (ImageView) findViewById(R.id.iv_car);
        iv_house = (ImageView) findViewById(R.id.iv_house);

        findViewById(R.id.ll_income).setOnClickListener(this);
        findViewById(R.id.ll_vocation).setOnClickListener(this);
        findViewById(R.id.ll_hometown).setOnClickListener(this);
        findViewById(R.id.ll_marriage).setOnClickListener(this);
        findViewById(R.id.ll_education).setOnClickListener(this);
        findViewById(R.id.ll_car).setOnClickListener(this);
        findViewById(R.id.ll_house).setOnClickListener(this);
        tv_marriage = (TextView) findViewById(R.id.tv_marriage);
        tv_education = (TextView) findViewById(R.id.tv_education);
        tv_car = (TextView) findViewById(R.id.tv_car);
        tv_house = (TextView) findViewById(R.id.tv_house);
        tv_income = (TextView) findViewById(R.id.tv_income);
        tv_vocation = (TextView) findViewById(R.id.tv_vocation);
        // Each WheelPicker gets a title, the TextView it writes the choice into, and its option
        // list; on submit getResult() is cast back to String.
        wheelPickerOne = new WheelPicker<String>(mContext, "婚姻选择", tv_marriage, Arrays.asList(
            new String[]{"未婚", "已婚", "离异", "其他"}));
        wheelPickerTwo = new WheelPicker<String>(mContext, "学历选择", tv_education, Arrays.asList(
            new String[]{"中专", "高中及以下", "专科", "本科", "硕士研究生", "博士研究科"}));
        wheelPickerThree = new WheelPicker<String>(mContext, "收入选择", tv_income, Arrays.asList(
            new String[]{"2000元以下", "2000－5000", "5000-10000", "10000-20000", "20000-50000", "50000以上"}));
        // The car and house options "有" and "无" are turned into "1" and "0" on submit.
        wheelPickerSix = new WheelPicker<String>(mContext, "是否有车", tv_car,
            Arrays.asList(new String[]{"有", "无"}));
        wheelPickerSeven = new WheelPicker<String>(mContext, "是否有房", tv_house,
            Arrays.asList(new String[]{"有", "无"}));
        wheelPickerGender = new WheelPicker<String>(mContext, "性别选择", tv_gender,
            Arrays.asList(new String[]{"男", "女"}));
        // Writes the picked date into tv_birthday; submit parses that text, not a value held by
        // the picker.
        wholeTimeCalendarDatePicker = new BirthdayCalendarDatePicker(mContext, tv_birthday);

        //先从缓存取，缓存为空再请求地区
        String areaList = SharedPreferencesUtils.getString(mContext, "areaList");
        if (!TextUtils.isEmpty(areaList)) {
            areaEnityList = JSONArray.parseArray(areaList, AreaEnity.class);
        }
        // A missing cache, or one that parses to an empty list, triggers a network load; otherwise
        // the picker is built at once from the cached list.
        if (areaEnityList == null || areaEnityList.size() <= 0) {
            getAreaLists();
        } else {
            wheelPickerFive = new AreaWheelPicker(mContext, tv_hometown, areaEnityList);
        }

        // These requests run at the same time; each callback shows its own error toast and hides
        // the progress dialog on its own.
        getCareer();
        getvVrifiedStatus();

        setData();
        getLabels();


    }

    /**
     * Loads the label catalogue with no parameters, parses the "data" array into LabelEnity and,
     * when that gives a list, builds the tag layout; a failed result returns quietly, while a
     * network error shows a toast.
     */
    private void getLabels() {
        showProgressDialog();
        List<ParamsKey> params = new ArrayList<>();
        CallBack callBack = new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError volleyError) {
                hideProgressDialog();

                new XZToast(mContext, volleyError.errorMsg);
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject jsonObject) {
                hideProgressDialog();
                if (!isSuccess) {
                    return;
                }
                Log.e("arrayStr", jsonObject.getString("data"));
                labelEnityList = JSONObject
                    .parseArray(jsonObject.getString("data"), LabelEnity.class);
                if (labelEnityList != null) {
                    initChildView();
                }
            }
        };
        getData(callBack, "https://www.service.example/index.php" + GlobalInterface.LABELS,
            FeatureFunction.spellParams(params));
    }

    /**
     * Preselects each catalogue label whose name is in the user's label list, by position. For
     * example, catalogue [a, b, c] with user labels [c] marks c as chosen and selects {2}.
     * Positions follow labelEnityList order, which submit relies on when it maps the selected set
     * back to names.
     */
    private void initChildView() {
        List<String> label = mUser.label;
        //选择的
        Set<Integer> integers = new HashSet<Integer>() {

        };
        for (int i = 0; i < labelEnityList.size(); i++) {
            LabelEnity labelEnity = labelEnityList.get(i);
            if (label.contains(labelEnity.name)) {
                labelEnity.isChoose = true;
                integers.add(i);
            }
        }
        TagAdapter adapter = new TagAdapter<LabelEnity>(labelEnityList) {
            @Override
            public View getView(FlowLayout parent, int position, LabelEnity searchMul) {
                //加载标签视图
                TextView img = (TextView) LayoutInflater.from(mContext)
                    .inflate(R.layout.label_text, id_flowlayout, false);
                img.setText(searchMul.name);//设置标签文字
                return img;
            }
        };
        adapter.setSelectedList(integers);
        id_flowlayout.setAdapter(adapter);//设置适配器
    }

    /**
     * Sends the stored uid and token, parses "data" into AuthUserEnity, keeps its real_status and
     * shows the checked icon only for status "2"; every other status shows the unchecked icon.
     */
    private void getvVrifiedStatus() {
        showProgressDialog();
        String uid = Common.getUid(LoveLifeApp.getInstance());
        String token = Common.getToken(LoveLifeApp.getInstance());
        List<ParamsKey> params = new ArrayList<>();
        params.add(new ParamsKey(true, "uid", uid));
        params.add(new ParamsKey(true, "token", token));
        CallBack callBack = new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError volleyError) {
                hideProgressDialog();
                new XZToast(mContext, volleyError.errorMsg);
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject jsonObject) {
                hideProgressDialog();
                if (!isSuccess) {
                    return;
                }
                Log.e("arrayStr", jsonObject.getString("data"));
                //解析
                AuthUserEnity authUserEnity = JSONObject
                    .parseObject(jsonObject.getString("data"), AuthUserEnity.class);
                real_status = authUserEnity.getReal_status();
                if (TextUtils.isEmpty(real_status)) {
                    real_status = "0";
                }
                if (real_status.equals("2")) {
                    iv_user_auth.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_gender_check));
                } else {
                    iv_user_auth.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_gender_un_check));
                }

            }
        };
        getData(callBack, "https://www.service.example/index.php" + GlobalInterface.VERIFIED_STATUS,
            FeatureFunction.spellParams(params));
    }

    /**
     * For each optional field, a value from the profile is shown and its iv_ marker is hidden; an
     * empty value shows the marker instead. Name, address, uid and signature are only copied in
     * when they are non-empty.
     */
    private void setData() {
        if (!TextUtils.isEmpty(mUser.head)) {
            GlideUtils.loadHeadRadius(mContext, mUser.head, header, 4);
        }
        if (!TextUtils.isEmpty(mUser.name)) {
            tv_name.setText(mUser.name);
        }
        if (!TextUtils.isEmpty(mUser.gender)) {
            tv_gender.setText(mUser.gender);
            iv_gender.setVisibility(View.GONE);
        } else {
            iv_gender.setVisibility(View.VISIBLE);
        }
        if (mUser.birthday > 0) {
            // The profile stores seconds, so the value is multiplied by 1000L in long arithmetic
            // to get the milliseconds Date expects.
            tv_birthday.setText(FeatureFunction
                .formatDate(new Date(mUser.birthday * 1000L), "yyyy/MM/dd"));
            iv_birthday.setVisibility(View.GONE);
        } else {
            iv_birthday.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(mUser.income)) {
            tv_income.setText(mUser.income);
            iv_income.setVisibility(View.GONE);
        } else {
            iv_income.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(mUser.profession)) {
            tv_vocation.setText(mUser.profession);
            iv_vocation.setVisibility(View.GONE);
        } else {
            iv_vocation.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(mUser.hometown)) {
            tv_hometown.setText(mUser.hometown);
            iv_hometown.setVisibility(View.GONE);
        } else {
            iv_hometown.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(mUser.hometown)) {
            tv_hometown.setText(mUser.hometown);
            iv_hometown.setVisibility(View.GONE);
        } else {
            iv_hometown.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(mUser.love)) {
            tv_marriage.setText(mUser.love);
            iv_marriage.setVisibility(View.GONE);
        } else {
            iv_marriage.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(mUser.education)) {
            tv_education.setText(mUser.education);
            iv_education.setVisibility(View.GONE);
        } else {
            iv_education.setVisibility(View.VISIBLE);
        }
        // "1" shows as having a car; any other non-empty value shows as having none.
        if (!TextUtils.isEmpty(mUser.is_car)) {
            if (mUser.is_car.equals("1")) {
                tv_car.setText("有车");
            } else {
                tv_car.setText("无车");
            }
            iv_car.setVisibility(View.GONE);
        } else {
            iv_car.setVisibility(View.VISIBLE);
        }
        // "1" shows as owning a house; any other non-empty value shows as owning none.
        if (!TextUtils.isEmpty(mUser.is_house)) {
            if (mUser.is_house.equals("1")) {
                tv_house.setText("有房");
            } else {
                tv_house.setText("无房");
            }
            iv_house.setVisibility(View.GONE);
        } else {
            iv_house.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(mUser.address)) {
            tv_address.setText(mUser.address);
        }
        if (!TextUtils.isEmpty(mUser.uid)) {
            tv_chaju_num.setText(mUser.uid);
        }
        if (!TextUtils.isEmpty(mUser.sign)) {
            tv_sign.setText(mUser.sign);
        }

    }

    /**
     * Loads the career list and builds the vocation picker from it; the vocation tap calls it
     * again while the picker is still null.
     */
    private void getCareer() {
        showProgressDialog();
        List<ParamsKey> params = new ArrayList<>();
        CallBack callBack = new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError volleyError) {
                hideProgressDialog();
                new XZToast(mContext, volleyError.errorMsg);
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject jsonObject) {
                hideProgressDialog();
                if (!isSuccess) {
                    return;
                }
                Log.e("arrayStr", jsonObject.getString("data"));
                //解析
                careerEnityList = JSONObject
                    .parseArray(jsonObject.getString("data"), LabelEnity.class);
                if (careerEnityList != null) {
                    wheelPickerFour = new WheelPicker<LabelEnity>(mContext, "职业选择", tv_vocation,
                        careerEnityList);
                }

            }
        };
        getData(callBack, "https://www.service.example/index.php" + GlobalInterface.CAREER,
            FeatureFunction.spellParams(params));
    }

    /**
     * Loads areas, keeps only top-level entries with at least one child, caches that filtered list
     * as JSON and builds the hometown picker from it.
     */
    private void getAreaLists() {
        showProgressDialog();
        List<ParamsKey> params = new ArrayList<>();
        CallBack callBack = new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError volleyError) {
                hideProgressDialog();

                new XZToast(mContext, volleyError.errorMsg);
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject jsonObject) {
                hideProgressDialog();
                if (!isSuccess) {
                    return;
                }
                Log.e("arrayStr", jsonObject.getString("data"));
                //解析
                areaEnityList = JSONObject
                    .parseArray(jsonObject.getString("data"), AreaEnity.class);
                // Entries with an empty child list are left out of both the picker and the cache.
                List<AreaEnity> newAreaEnityList = new ArrayList<>();
                if (areaEnityList != null) {
                    for (AreaEnity areaEnity : areaEnityList) {
                        if (areaEnity.getChild().size() > 0) {
                            newAreaEnityList.add(areaEnity);
                        }
                    }
                }
                // The check uses the raw list, so the filtered list is stored and used whenever
                // the server returned any area at all.
                if (areaEnityList != null && areaEnityList.size() > 0) {
                    SharedPreferencesUtils
                        .putString(mContext, "areaList", JSONArray.toJSONString(newAreaEnityList));

                    wheelPickerFive = new AreaWheelPicker(mContext, tv_hometown, newAreaEnityList);
                }

            }
        };
        getData(callBack, "https://www.service.example/index.php" + GlobalInterface.AREALISTS,
            FeatureFunction.spellParams(params));
    }

    /**
     * Routes each tap after hiding the keyboard; picker rows open only while the matching profile
     * value is empty, so values already saved can't be changed from this screen.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideKeyboard();
        switch (v.getId()) {
            case R.id.ll_qrcode:

                startActivity(new Intent(mContext, QRCodeActivity.class).putExtra("user", mUser));
                break;
            case R.id.ll_user_auth:
                // A null status means the status request has not yet succeeded, so it is sent
                // again and the user is asked to wait.
                if (TextUtils.isEmpty(real_status)) {
                    getvVrifiedStatus();
                    new XZToast(mContext, "正在获取实名认证状态，请稍后...");
                    return;
                }
                // Verified users get a notice instead of the verification screen.
                if (real_status.equals("2")) {
                    new XZToast(mContext, "您已完成实名认证");
                    return;
                }
                startActivity(new Intent(mContext, AuthUserActivity.class));
                break;
            case R.id.ll_address:

                // The chosen place comes back in onActivityResult under RESQUEST_CODE_MAP.
                Intent intent = new Intent(this, MapActivity.class);
                startActivityForResult(intent, RESQUEST_CODE_MAP);
                break;
            case R.id.ll_gender:
                if (TextUtils.isEmpty(mUser.gender)) {
                    wheelPickerGender.show(v, this);
                }
                break;
            case R.id.ll_birthday:
                if (mUser.birthday <= 0) {
                    wholeTimeCalendarDatePicker.show(v, this);
                }

                break;
            case R.id.leftlayout:
                finish();
                break;
            case R.id.ll_head:
                // Opens the image picker for one image, with camera capture allowed; the result
                // returns under request code 18.
                Matisse.from(this)
                    .choose(MimeType.ofImage())
                    .countable(false)
                    .maxSelectable(1)
                    .capture(true)
                    .captureStrategy(
                        new CaptureStrategy(true, "com.chaju.fileprovider"))
                    .imageEngine(new GlideEngine())
                    .forResult(18);
                break;
            case R.id.ll_name:
                // The edit screen gets the current text as "value" and returns the new text under
                // the same key.
                startActivityForResult(new Intent(mContext, EditInfoActivity.class)
                    .putExtra("title", "个人资料设置")
                    .putExtra("hint", "我的昵称")
                    .putExtra("value", tv_name.getText().toString()), EDIT_NAME_CODE);

                break;
            case R.id.ll_sign:
                startActivityForResult(new Intent(mContext, EditInfoActivity.class)
                    .putExtra("title", "个人资料设置")
                    .putExtra("hint", "个性签名")
                    .putExtra("value", tv_sign.getText().toString()), EDIT_SIGN_CODE);

                break;

            case R.id.ll_income:
                if (TextUtils.isEmpty(mUser.income)) {
                    wheelPickerThree.show(v, this);
                }
                break;
            case R.id.ll_vocation:
                if (TextUtils.isEmpty(mUser.profession)) {
                    // If the career list has not loaded yet, the request is sent again and the
                    // user is asked to retry.
                    if (wheelPickerFour == null) {
                        getCareer();
                        new XZToast(mContext, "正在获取职业信息请稍后...");
                        return;
                    }
                    wheelPickerFour.show(v, this);
                }
                break;
            case R.id.ll_hometown:
                if (TextUtils.isEmpty(mUser.hometown)) {
                    // Unlike the career row, this starts no new request; the picker appears only
                    // once the area load from setupViews has finished.
                    if (wheelPickerFive == null) {
                        new XZToast(mContext, "正在获取区域信息请稍后...");
                        return;
                    }
                    wheelPickerFive.show(v, this);
                }
                break;
            case R.id.ll_marriage:
                if (TextUtils.isEmpty(mUser.love)) {
                    wheelPickerOne.show(v, this);
                }
                break;
            case R.id.ll_education:
                if (TextUtils.isEmpty(mUser.education)) {
                    wheelPickerTwo.show(v, this);
                }
                break;
            case R.id.ll_car:
                if (TextUtils.isEmpty(mUser.is_car)) {
                    wheelPickerSix.show(v, this);
                }
                break;
            case R.id.ll_house:
                if (TextUtils.isEmpty(mUser.is_house)) {
                    wheelPickerSeven.show(v, this);
                }
                break;
            case R.id.next_btn:
                // An empty nickname stops the submit before any field is collected.
                mInputNickName = tv_name.getText().toString();
                if (TextUtils.isEmpty(mInputNickName)) {
                    new XZToast(mContext, "用户昵称不能为空");
                    return;
                }
                gender = (String) wheelPickerGender.getResult();
                String s = tv_birthday.getText().toString();
                // The birthday text goes through getBirthdayTimeStamp, which gives milliseconds,
                // then integer division by 1000 gives the seconds the profile stores.
                if (!TextUtils.isEmpty(s)) {
                    birthday = FeatureFunction.getBirthdayTimeStamp(s) / 1000 + "";
                }

                // When the area picker was never built, the three area ids keep whatever they
                // already held.
                if (wheelPickerFive != null) {
                    provinceId = wheelPickerFive.getProvinceId();
                    cityId = wheelPickerFive.getCityId();
                    countyId = wheelPickerFive.getCountyId();
                }
                mLove = (String) wheelPickerOne.getResult();
                education = (String) wheelPickerTwo.getResult();
                income = (String) wheelPickerThree.getResult();
                house = (String) wheelPickerSeven.getResult();
                car = (String) wheelPickerSix.getResult();
                // The career id is sent, not its name; without a picker or a result, profession
                // keeps its earlier value.
                if (wheelPickerFour != null) {
                    LabelEnity result = (LabelEnity) wheelPickerFour.getResult();
                    if (result != null) {
                        profession = result.id + "";
                    }

                }
                // Maps the picker text to a flag, e.g. "有" becomes "1"; any other non-empty text
                // becomes "0".
                if (!TextUtils.isEmpty(car)) {
                    if (car.equals("有")) {
                        car = "1";
                    } else {
                        car = "0";
                    }

                }
                if (!TextUtils.isEmpty(house)) {
                    if (house.equals("有")) {
                        house = "1";
                    } else {
                        house = "0";
                    }

                }
                // 拼接选中的标签，逗号分隔
                labes = "";
                Set<Integer> selectedList = id_flowlayout.getSelectedList();
                if (labelEnityList != null) {

                    // Walks the catalogue in order and keeps the names at the selected positions,
                    // so selected positions {0, 2} of [a, b, c] give "a,c,".
                    for (int i = 0; i < labelEnityList.size(); i++) {
                        if (selectedList.contains(i)) {
                            labes += labelEnityList.get(i).name + ",";
                        }
                    }
                }
                // Drops the trailing comma, so "a,c," becomes "a,c"; an empty string is left as it
                // is.
                if (!TextUtils.isEmpty(labes)) {
                    labes = labes.substring(0, labes.length() - 1);
                }
                sign = tv_sign.getText().toString();
                address = tv_address.getText().toString();
                city = "";
                s = tv_hometown.getText().toString();
                if (!TextUtils.isEmpty(s)) {

                    // Joins the hometown parts with no separator, so "A-B-C" gives "ABC".
                    String[] split = s.split("-");
                    for (String s1 : split) {
                        city += s1;
                    }
                }
                completUserInfo();
                break;
        }
    }

    /**
     * Checks the network first, then runs the blocking completeInfo call on a new thread and sends
     * every outcome back through a handler. It reads the activity fields set by the submit branch,
     * including the compressed avatar path when one was picked.
     */
    private void completUserInfo() {
        if (!Common.getNetWorkState()) {

            new XZToast(mContext, mContext.getResources().getString(R.string.network_error));
            return;
        }
        new Thread() {
            public void run() {
                try {
                    // Message 69906 with the waiting text goes to the base handler before the
                    // request starts.
                    Common.sendMsg(mBaseHandler, 69906, "正在提交数据,请稍后...");
                    User mUserNew = Common.getLoveLifeInfo()
                        .completeInfo(mInputNickName, gender, birthday, city, labes, mImageFilePahth, mLove,
                            profession, income, city, education, car, house, provinceId, cityId, countyId,
                            sign, address);
                    // The returned User, which may be null, goes to mHandler; 69907 then goes to
                    // the base handler.
                    Common.sendMsg(mHandler, 11121, mUserNew);
                    mBaseHandler.sendEmptyMessage(69907);

                } catch (LoveLifeException e) {
                    e.printStackTrace();

                    // The exception's status code is used as a string resource id for the message
                    // sent with 11115.
                    Common.sendMsg(mBaseHandler, 11115,
                        mContext.getResources().getString(e.getStatusCode()));
                } catch (Exception e) {
                    e.printStackTrace();
                    mBaseHandler.sendEmptyMessage(69907);
                    Common.sendMsg(mBaseHandler, 11115,
                        mContext.getResources().getString(R.string.commit_data_error));
                }
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case 18:
                    if (data == null) {
                        return;
                    }
                    // The picker allows one image, so the loop runs once in normal use, and if it
                    // runs more than once the last file wins.
                    List<Uri> selected = Matisse.obtainResult(data);

                    //压缩选中的图片，提交资料时上传
                    for (Uri uri : selected) {
                        // The compressed copy's path is kept for upload on submit, while the
                        // preview loads the original uri.
                        File file = FileUtils.uriToFile(uri, mContext);
                        File file1 = CompressHelper.getDefault(mContext).compressToFile(file);
                        mImageFilePahth = file1.getPath();
                        //设置头像
                        Glide.with(mContext).load(uri).into(header);
                    }
                    break;
                case RESQUEST_CODE_MAP:
                    if (data == null || RESULT_OK != resultCode || data.getExtras() == null) {
                        break;
                    }
                    // The map screen returns the place as a PoiItem under "locationInfo"; without
                    // one a location error toast is shown.
                    PoiItem poi = data.getParcelableExtra("locationInfo");
                    if (poi == null) {
                        new XZToast(mContext, mContext.getResources().getString(R.string.get_location_failed));
                        return;
                    }
                    // Coordinates are turned into strings through MapInfo, then stored in lat and
                    // lng; the place title is shown as the address.
                    MapInfo mapInfo = new MapInfo(poi.getProvinceName(), poi.getCityName(), poi.getAdName(),
                        poi.getSnippet(), "", poi.getLatLonPoint().getLatitude() + "",
                        poi.getLatLonPoint().getLongitude() + "");
                    lat = mapInfo.getLat();
                    lng = mapInfo.getLon();

                    tv_address.setText(poi.getTitle());

                    break;
                case EDIT_NAME_CODE:
                    if (data == null) {
                        return;
                    }
                    // An empty returned nickname leaves the current name unchanged.
                    String value11 = data.getStringExtra("value");
                    if (!TextUtils.isEmpty(value11)) {
                        tv_name.setText(value11);
                    }
                    break;
                case EDIT_SIGN_CODE:
                    if (data == null) {
                        return;
                    }
                    // An empty returned signature leaves the current signature unchanged.
                    String value12 = data.getStringExtra("value");
                    if (!TextUtils.isEmpty(value12)) {
                        tv_sign.setText(value12);
                    }
                    break;
                default:
                    break;
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread; only tag 3 closes this screen, and other tags are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FinishEvent finishEvent) {
        if (finishEvent.getTag() == 3) {
            finish();
        }
    }

}
