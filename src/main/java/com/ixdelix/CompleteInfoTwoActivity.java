/*
 * Second step of a profile-completion flow. It takes nickname, gender, birthday and image path
 * from the launching Intent. The user then picks marriage, education, income, car, house,
 * occupation and hometown from wheel pickers and ticks labels in a tag layout. Setup starts server
 * fetches for labels and careers, and for areas when no cached list exists; their callbacks build
 * the tag adapter, the occupation picker and the area picker. On submit the code collects every
 * picker result, normalises car and house to flags, flattens the hometown and joins the selected
 * labels, then sends one request on a worker thread whose outcome returns through handler
 * messages.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.tts.tools.SharedPreferencesUtils;
import com.ixdelix.entity.AreaEnity;
import com.ixdelix.entity.LabelEnity;
import com.ixdelix.entity.User;
import com.ixdelix.event.FinishEvent;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.net.LoveLifeException;
import com.ixdelix.whole.wheelview.AreaWheelPicker;
import com.ixdelix.whole.wheelview.WheelPicker;
import com.ixdelix.widget.MMAlert;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CompleteInfoTwoActivity extends PhotoBaseActivity {

    private EditText et_tag;

    private WheelPicker wheelPickerOne, wheelPickerTwo, wheelPickerThree,
            wheelPickerSix, wheelPickerSeven;
    /**
     * Built only by getCareer's success callback; onClick and the submit branch both null-check it
     * before use.
     */
    private WheelPicker wheelPickerFour;

    /**
     * Built either from the cached area JSON in setupViews or from getAreaLists' callback; null
     * until one of them succeeds.
     */
    private AreaWheelPicker wheelPickerFive;

    Button skip_btn;
    TagFlowLayout id_flowlayout;
    TextView tv_tag, tv_marriage, tv_education, tv_car, tv_house;
    private TextView tv_income, tv_vocation, tv_hometown;

    private List<AreaEnity> areaEnityList;
    private List<LabelEnity> labelEnityList;
    private List<LabelEnity> careerEnityList;

    /**
     * Nickname, gender, image path and birthday come from the Intent; the rest are refilled on
     * every submit click, and city and labes are reset to "" first so repeated clicks do not
     * accumulate text.
     */
    private String mGender = "",
            mInputNickName,
            mImageFilePahth,
            labes = "",
            mLove,
            city = "",
            education,
            income,
            car,
            house,
            profession;
    /**
     * Copied from wheelPickerFive on submit; they stay null when no area picker was ever built.
     */
    String provinceId, cityId, countyId;
    private String mBirthday;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complete_two_view);
        // Paired with unregister in onDestroy; onMessageEvent receives events only while
        // registered.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setupViews() {
        // getStringExtra returns null for a missing key, so the "" default of mGender is replaced
        // by null when the caller omitted it.
        mGender = getIntent().getStringExtra("mGender");
        mInputNickName = getIntent().getStringExtra("mInputNickName");
        mBirthday = getIntent().getStringExtra("mBirthday");
        mImageFilePahth = getIntent().getStringExtra("mImageFilePahth");

        setRightTextTitleContent(R.drawable.black_back_icon, "跳过", "注册");

        findViewById(R.id.ll_income).setOnClickListener(this);
        findViewById(R.id.ll_vocation).setOnClickListener(this);
        findViewById(R.id.ll_hometown).setOnClickListener(this);
        findViewById(R.id.ll_marriage).setOnClickListener(this);
        findViewById(R.id.ll_education).setOnClickListener(this);
        findViewById(R.id.ll_car).setOnClickListener(this);
        findViewById(R.id.ll_house).setOnClickListener(this);
        findViewById(R.id.tv_add_tag).setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.skip_btn).setOnClickListener(this);

        id_flowlayout = (TagFlowLayout) findViewById(R.id.id_flowlayout);
        skip_btn = (Button) findViewById(R.id.skip_btn);
        tv_income = (TextView) findViewById(R.id.tv_income);

        tv_vocation = (TextView) findViewById(R.id.tv_vocation);
        tv_hometown = (TextView) findViewById(R.id.tv_hometown);
        et_tag = (EditText) findViewById(R.id.et_tag);

        tv_marriage = (TextView) findViewById(R.id.tv_marriage);
        tv_education = (TextView) findViewById(R.id.tv_education);
        tv_car = (TextView) findViewById(R.id.tv_car);
        tv_house = (TextView) findViewById(R.id.tv_house);
        tv_tag = (TextView) findViewById(R.id.tv_tag);

        //婚姻选择
        wheelPickerOne = new WheelPicker(mContext, "婚姻选择", tv_marriage, Arrays.asList("未婚", "已婚", "离异", "其他"));
        //学历选择
        wheelPickerTwo = new WheelPicker(mContext, "学历选择", tv_education, Arrays.asList("中专", "高中及以下", "专科", "本科", "硕士研究生", "博士研究科"));
        //收入选择
        wheelPickerThree = new WheelPicker(mContext, "收入选择", tv_income, Arrays.asList("2000元以下", "2000－5000", "5000-10000", "10000-20000", "20000-50000", "50000以上"));
        //是否有车
        wheelPickerSix = new WheelPicker(mContext, "是否有车", tv_car, Arrays.asList("有", "无"));
        //是否有房
        wheelPickerSeven = new WheelPicker(mContext, "是否有房", tv_house, Arrays.asList("有", "无"));

        // Both requests start together and each shows and hides the progress dialog on its own.
        getLabels();
        getCareer();

        // getAreaLists stores the filtered area list as JSON under "areaList"; a non-empty cache
        // lets this screen build the area picker without any request.
        String areaListStr = SharedPreferencesUtils.getString(mContext, "areaList");
        if (!TextUtils.isEmpty(areaListStr)) {
            areaEnityList = JSONObject.parseArray(areaListStr, AreaEnity.class);
        }
        // A null or empty parse result falls through to the network fetch.
        if (areaEnityList != null && areaEnityList.size() > 0) {
            wheelPickerFive = new AreaWheelPicker(mContext, tv_hometown, areaEnityList);
        } else {
            getAreaLists();
        }

    }

    private void initChildView() {
        // Adapter positions equal indices in labelEnityList, which the submit branch relies on
        // when mapping getSelectedList() back to label names.
        id_flowlayout.setAdapter(new TagAdapter<LabelEnity>(labelEnityList) {
            @Override
            public View getView(FlowLayout parent, int position, LabelEnity s) {
                // Inflated with attachToRoot false so the flow layout adds the view itself.
                TextView tx = (TextView) LayoutInflater.from(mContext).inflate(R.layout.label_text, id_flowlayout, false);
                tx.setText(s.name);
                return tx;
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Runs for every click, including ids handled only by the superclass.
        hideKeyboard();
        switch (view.getId()) {
            case R.id.ll_head:
                selectImg();
                break;
            case R.id.ll_marriage:
                wheelPickerOne.show(view, this);
                break;
            case R.id.ll_education:
                wheelPickerTwo.show(view, this);
                break;
            case R.id.ll_income:
                wheelPickerThree.show(view, this);
                break;
            case R.id.ll_vocation: {
                // Until the career fetch succeeds, a click here shows a wait toast and returns
                // without opening anything; the hometown row below behaves the same for areas.
                if (wheelPickerFour == null) {
                    new XZToast(mContext, "正在获取职业信息请稍后...");
                    return;
                }
                wheelPickerFour.show(view, this);
            }
            break;

            case R.id.ll_hometown:
                if (wheelPickerFive == null) {
                    new XZToast(mContext, "正在获取区域信息请稍后...");
                    return;
                }
                wheelPickerFive.show(view, this);
                break;
            case R.id.ll_car:
                wheelPickerSix.show(view, this);
                break;
            case R.id.ll_house:
                wheelPickerSeven.show(view, this);
                break;
            case R.id.tv_add_tag: {
                // A toast appears only when the field is empty; in every case the field is then
                // cleared.
                if (TextUtils.isEmpty(et_tag.getText().toString())) {
                    new XZToast(mContext, "请输入标签名称");
                }
                et_tag.setText("");
            }
            break;
            case R.id.back_btn:
                finish();
                break;

            case R.id.leftlayout:
                finish();
                break;
            // Moves on to AuthUserActivity without submitting and closes this screen.
            case R.id.rightlayout:
                startActivity(new Intent(mContext, AuthUserActivity.class));
                finish();
                break;
            case R.id.skip_btn: {
                // Results are read fresh on each submit, so later picker changes replace earlier
                // values.
                mLove = (String) wheelPickerOne.getResult();

                education = (String) wheelPickerTwo.getResult();
                income = (String) wheelPickerThree.getResult();
                house = (String) wheelPickerSeven.getResult();
                car = (String) wheelPickerSix.getResult();

                // Sent as flags: "有" becomes "1", any other non-empty choice becomes "0", an empty
                // result is left as read.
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

                // The occupation picker holds LabelEnity objects; only the name is sent, and
                // profession keeps its previous value when the picker is missing or returns null.
                if (wheelPickerFour != null) {
                    LabelEnity labelEnity = (LabelEnity) wheelPickerFour.getResult();
                    if (labelEnity != null) {
                        profession = labelEnity.name + "";

                    }
                }


                // The hometown text is split on "-" and rejoined with no separator, e.g. "A-B-C"
                // becomes "ABC"; this value fills both city arguments of completeInfo.
                city = "";//区域
                String cityStr = tv_hometown.getText().toString();
                if (!TextUtils.isEmpty(cityStr)) {
                    String[] split = cityStr.split("-");
                    for (int i = 0; i < split.length; i++) {
                        city = city + split[i];
                    }
                }

                // Holds adapter positions, not names.
                Set<Integer> selectedList = id_flowlayout.getSelectedList();

                // Names are appended in list order with a trailing comma, e.g. positions {0,2} of
                // [x,y,z] give "x,z," which the trim below turns into "x,z".
                labes = "";
                if (labelEnityList != null) {
                    for (int i = 0; i < labelEnityList.size(); i++) {
                        if (selectedList.contains(i)) {
                            labes = labes + labelEnityList.get(i).name + ",";
                        }
                    }
                }

                // Trimmed only when non-empty, so substring never runs with a negative end.
                if (!TextUtils.isEmpty(labes)) {
                    labes = labes.substring(0, labes.length() - 1);
                }
                if (wheelPickerFive != null) {
                    provinceId = wheelPickerFive.getProvinceId();
                    cityId = wheelPickerFive.getCityId();
                    countyId = wheelPickerFive.getCountyId();
                }

                completUserInfo();
            }

            break;
        }
    }

    @Override
    public void selectImg() {
        // Entries come from R.array.camer_item; index 0 opens the gallery, 1 the camera, any other
        // index does nothing.
        MMAlert.showAlert(mContext, "", mContext.getResources().getStringArray(R.array.camer_item),
                null, new MMAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int which) {
                        switch (which) {
                            case 0:
                                getImageFromGallery();
                                break;
                            case 1:
                                getImageFromCamera();
                                break;
                        }
                    }
                });
    }

    private void completUserInfo() {
        // Offline, only a toast is shown and no thread is started.
        if (!Common.getNetWorkState()) {
            new XZToast(mContext, mContext.getResources().getString(R.string.network_error));
            return;
        }
        // The request runs off the main thread; every UI effect goes back through mBaseHandler or
        // mHandler messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A progress message precedes the call; on success the User result goes to
                    // mHandler as 11121, then mBaseHandler gets 69907.
                    Common.sendMsg(mBaseHandler, 69906, "正在提交数据,请稍后...");
                    User mRegisterResult = Common.getLoveLifeInfo().completeInfo(mInputNickName, mGender,
                            mBirthday, city, labes, mImageFilePahth, mLove, profession, income, city,
                            education, car, house, provinceId, cityId, countyId, "", "");
                    Common.sendMsg(mHandler, 11121, mRegisterResult);
                    mBaseHandler.sendEmptyMessage(69907);
                } catch (LoveLifeException e) {
                    e.printStackTrace();
                    // The exception's status code is used as a string resource id to build the
                    // message text.
                    Common.sendMsg(mBaseHandler, 11115, mContext.getResources().getString(e.getStatusCode()));
                } catch (Exception e) {
                    e.printStackTrace();
                    mBaseHandler.sendEmptyMessage(69907);
                    Common.sendMsg(mBaseHandler, 11115, "提交失败,请稍后重试");
                }
            }
        }).start();
    }

    /**
     * Created during field initialisation on the main thread, so messages are handled there; only
     * what 11121 is acted on.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 11121://完善信息成功
                    startActivity(new Intent(mContext, AuthUserActivity.class));
                    // Other subscribers receive tag 3; this screen ignores it in onMessageEvent
                    // and closes through finish() instead.
                    EventBus.getDefault().post(new FinishEvent(3));
                    finish();
                    break;
            }
        }
    };

    /**
     * 获取标签列表数据
     */
    private void getLabels() {
        showProgressDialog();
        // No request parameters are added, so spellParams gets an empty list.
        ArrayList params = new ArrayList<>();
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                new XZToast(mContext, error.errorMsg);
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject json) {
                hideProgressDialog();
                // On failure labelEnityList stays null, the flow layout gets no adapter and submit
                // sends an empty labes.
                if (!isSuccess) {
                    return;
                }
                Log.e("arrayStr", json.getString("data"));
                labelEnityList = JSONObject.parseArray(json.getString("data"), LabelEnity.class);
                if (labelEnityList != null) {
                    initChildView();
                }

            }
        }, "https://www.service.example/index.php" + GlobalInterface.LABELS, FeatureFunction.spellParams(params));
    }

    /**
     * 获取职业数据
     */
    private void getCareer() {
        showProgressDialog();
        ArrayList params = new ArrayList<>();
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                new XZToast(mContext, error.errorMsg);
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject json) {
                hideProgressDialog();
                if (!isSuccess) {
                    return;
                }
                Log.e("arrayStr", json.getString("data"));
                // Careers are parsed into the same LabelEnity type as labels.
                careerEnityList = JSONObject.parseArray(json.getString("data"), LabelEnity.class);
                if (careerEnityList != null) {
                    //职业选择
                    wheelPickerFour = new WheelPicker(mContext, "职业选择", tv_vocation, careerEnityList);
                }
            }
        }, "https://www.service.example/index.php" + GlobalInterface.CAREER, FeatureFunction.spellParams(params));
    }

    /**
     * 获取区域数据
     */
    private void getAreaLists() {
        showProgressDialog();
        ArrayList params = new ArrayList<>();
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                new XZToast(mContext, error.errorMsg);
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject json) {
                hideProgressDialog();
                if (!isSuccess) {
                    return;
                }
                Log.e("arrayStr", json.getString("data"));
                areaEnityList = JSONObject.parseArray(json.getString("data"), AreaEnity.class);
                // Only top-level entries with at least one child go into the cache and the picker.
                List<AreaEnity> list = new ArrayList<>();
                if (areaEnityList != null) {
                    for (AreaEnity entity : areaEnityList) {
                        if (entity.getChild().size() > 0) {
                            list.add(entity);
                        }
                    }
                }
                // The size check uses the unfiltered list, while the cache and picker receive the
                // filtered one.
                if (areaEnityList != null && areaEnityList.size() > 0) {
                    SharedPreferencesUtils.putString(mContext, "areaList", JSONArray.toJSONString(list));
                    wheelPickerFive = new AreaWheelPicker(mContext, tv_hometown, list);
                }
            }
        }, "https://www.service.example/index.php" + GlobalInterface.AREALISTS, FeatureFunction.spellParams(params));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FinishEvent event) {
        // Only tag 4 closes this screen; every other tag is ignored.
        if (event.getTag() == 4) {
            finish();
        }
    }
}
