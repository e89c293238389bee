/*
 * Collects the fields of an order form (an image, name, quantity, unit price, end date, map
 * location, a three-way choice held in sexType, an age range, city, industry, label and seven
 * on/off flags) and keeps a two-decimal total price in step with quantity times unit price.
 * setupViews binds the views, routes every tappable row to onClick and starts background requests
 * whose callbacks build the industry, label and, when no cached copy exists, city pickers. onClick
 * opens pickers, the image chooser or the map screen, and onActivityResult stores the chosen image
 * path or coordinates. Several pickers are only filled in by network callbacks, so onClick skips
 * any that are still null.
 */
package com.ixdelix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.PoiItem;
import com.android.volley.VolleyError;
import com.baidu.tts.tools.SharedPreferencesUtils;
import com.bumptech.glide.Glide;
import com.ixdelix.activity.MapActivity;
import com.ixdelix.entity.AreaEnity;
import com.ixdelix.entity.LabelEnity;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.FileUtils;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.whole.wheelview.AreaWheelPicker;
import com.ixdelix.whole.wheelview.BirthdayCalendarDatePicker;
import com.ixdelix.whole.wheelview.WheelPicker;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OrderMakeActivity extends IndexActivity implements View.OnClickListener {

    /**
     * Request codes that let onActivityResult tell the image chooser's result from the map
     * screen's.
     */
    private static final int REQUEST_CODE_IMAGE = 1;
    private static final int REQUEST_CODE_LOCATION = 2;
    /**
     * Place returned by MapActivity. It stays null until a location is chosen, and lat and lon are
     * copied from it.
     */
    private PoiItem mMapInfo;
    private LinearLayout ll_order_image;
    private ImageView iv_order_image;
    private EditText et_order_name;
    private EditText et_order_num;
    private EditText et_order_unit;
    private TextView tv_order_end_time;
    private TextView tv_address;
    private ImageView iv_sex_one;
    private ImageView iv_sex_two;
    private ImageView iv_sex_three;

    /**
     * Index 0, 1 or 2 of the checked row. setSexValue is only called from onClick, so the icons
     * shown before the first tap come from the layout.
     */
    private int sexType;

    private TextView tv_age_one;
    private TextView tv_age_two;

    private TextView tv_city;

    private TextView tv_vocation;

    private TextView tv_label;
    private EditText et_url;

    private TextView tv_total_price;

    /**
     * The two age pickers are built directly in setupViews. The industry, label and city pickers
     * are built in network callbacks (the city one possibly from cache) and stay null if their
     * data never arrives.
     */
    private WheelPicker wheelPickerOne;
    private WheelPicker wheelPickerTwo;
    private WheelPicker wheelPickerFour;
    private WheelPicker wheelPickerFive;
    private AreaWheelPicker wheelPickerThree;
    private BirthdayCalendarDatePicker wholeTimeCalendarDatePicker;
    /**
     * Holds "0" through "100" once setupViews runs, and both age pickers share it.
     */
    private List<String> ageList = new ArrayList<>();
    private List<AreaEnity> areaEnityList;
    private List<LabelEnity> careerEnityList;
    private List<LabelEnity> labelEnityList;

    /**
     * File-system path of the picked image, set in onActivityResult. It stays null until an image
     * is chosen.
     */
    private String orderImage;

    private ImageView iv_one;
    private ImageView iv_two;
    private ImageView iv_three;
    private ImageView iv_four;
    private ImageView iv_five;
    private ImageView iv_six;
    private ImageView iv_seven;

    /**
     * Coordinates of mMapInfo, kept as strings built by concatenating the double values.
     */
    private String lat;
    private String lon;


    /**
     * Starting states of the seven flags: one, four and five begin true and the rest false. Only
     * onClick flips a flag and swaps its icon, so the flag and the icon stay matched only through
     * those taps.
     */
    boolean openOne = true;
    boolean openTwo = false;
    boolean openThree = false;
    boolean openFour = true;
    boolean openFive = true;
    boolean openSix = false;
    boolean openSeven = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_make);

    }

    /**
     * Binds every view, wires clicks and the price watcher, builds the age and date pickers, and
     * starts the lookups that fill the remaining pickers.
     */
    @Override
    public void setupViews() {
        setTitleLayout("制单");

        ll_order_image = (LinearLayout) findViewById(R.id.ll_order_image);
        iv_order_image = (ImageView) findViewById(R.id.iv_order_image);
        et_order_name = (EditText) findViewById(R.id.tv_order_name);
        et_order_num = (EditText) findViewById(R.id.tv_order_num);
        et_order_unit = (EditText) findViewById(R.id.tv_order_unit);
        tv_order_end_time = (TextView) findViewById(R.id.tv_order_end_time);
        tv_address = (TextView) findViewById(R.id.tv_address);
        iv_sex_one = (ImageView) findViewById(R.id.iv_sex_one);
        iv_sex_two = (ImageView) findViewById(R.id.iv_sex_two);
        iv_sex_three = (ImageView) findViewById(R.id.iv_sex_three);

        tv_age_one = (TextView) findViewById(R.id.tv_age_one);
        tv_age_two = (TextView) findViewById(R.id.tv_age_two);

        tv_city = (TextView) findViewById(R.id.tv_city);

        tv_vocation = (TextView) findViewById(R.id.tv_vocation);

        tv_label = (TextView) findViewById(R.id.tv_label);

        et_url = (EditText) findViewById(R.id.et_url);

        tv_total_price = (TextView) findViewById(R.id.tv_total_price);

        iv_one = (ImageView) findViewById(R.id.iv_one);
        iv_two = (ImageView) findViewById(R.id.iv_two);
        iv_three = (ImageView) findViewById(R.id.iv_three);
        iv_four = (ImageView) findViewById(R.id.iv_four);
        iv_five = (ImageView) findViewById(R.id.iv_five);
        iv_six = (ImageView) findViewById(R.id.iv_six);
        iv_seven = (ImageView) findViewById(R.id.iv_seven);

        findViewById(R.id.ll_h5).setOnClickListener(this);
        findViewById(R.id.rl_order_image).setOnClickListener(this);
        findViewById(R.id.ll_order_end_time).setOnClickListener(this);
        findViewById(R.id.ll_address).setOnClickListener(this);
        findViewById(R.id.ll_sex_one).setOnClickListener(this);
        findViewById(R.id.ll_sex_two).setOnClickListener(this);
        findViewById(R.id.ll_sex_three).setOnClickListener(this);
        findViewById(R.id.ll_age_one).setOnClickListener(this);
        findViewById(R.id.ll_age_two).setOnClickListener(this);
        findViewById(R.id.ll_city).setOnClickListener(this);
        findViewById(R.id.ll_vocation).setOnClickListener(this);
        findViewById(R.id.ll_label).setOnClickListener(this);
        findViewById(R.id.tv_pay).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        findViewById(R.id.rl_one).setOnClickListener(this);
        findViewById(R.id.rl_two).setOnClickListener(this);
        findViewById(R.id.rl_three).setOnClickListener(this);
        findViewById(R.id.rl_four).setOnClickListener(this);
        findViewById(R.id.rl_five).setOnClickListener(this);
        findViewById(R.id.rl_six).setOnClickListener(this);
        findViewById(R.id.rl_seven).setOnClickListener(this);

        // One watcher serves both fields and rereads both of them, so an edit to either field
        // recomputes the same product.
        TextWatcher totalWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String num = et_order_num.getText().toString();
                String unit = et_order_unit.getText().toString();
                // An empty field counts as zero, so clearing either field shows 0.00. For example,
                // num "" with unit "2.5" gives 0 × 2.5 = 0.00.
                if (TextUtils.isEmpty(num)) {
                    num = "0";
                }
                if (TextUtils.isEmpty(unit)) {
                    unit = "0";
                }
                BigDecimal bg_num;
                BigDecimal bg_unit;
                // Partial input such as "." or "-" throws NumberFormatException. Returning early
                // leaves the previous total on screen until the text parses again.
                try {
                    bg_num = new BigDecimal(num);
                    bg_unit = new BigDecimal(unit);
                } catch (NumberFormatException e) {
                    return;
                }
                // Rounds half-up to two places. For example, 3 × 1.335 = 4.005, which becomes
                // "4.01".
                String result = bg_num.multiply(bg_unit).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                tv_total_price.setText(result);
            }
        };
        et_order_num.addTextChangedListener(totalWatcher);
        et_order_unit.addTextChangedListener(totalWatcher);

        // Inclusive bound, so the list has 101 entries from "0" to "100".
        for (int i = 0; i <= 100; i++) {
            ageList.add(String.valueOf(i));
        }

        // Writes the chosen date into tv_order_end_time when shown from onClick.
        wholeTimeCalendarDatePicker = new BirthdayCalendarDatePicker(mContext, tv_order_end_time, false);
        wheelPickerOne = new WheelPicker(mContext, "年龄选择", tv_age_one, ageList);
        wheelPickerTwo = new WheelPicker(mContext, "年龄选择", tv_age_two, ageList);

        // Each request shows the progress dialog, and each of its callbacks hides it, on success
        // and on error alike.
        getLabels();
        getCareer();

        // Reuses the area list that getAreaLists cached in preferences. The request is made only
        // when that string is empty or parses to no areas.
        String areaListStr = SharedPreferencesUtils.getString(mContext, "areaList");
        if (!TextUtils.isEmpty(areaListStr)) {
            areaEnityList = JSONArray.parseArray(areaListStr, AreaEnity.class);
        }
        if (areaEnityList != null && areaEnityList.size() > 0) {
            wheelPickerThree = new AreaWheelPicker(mContext, tv_city, areaEnityList);
        } else {
            getAreaLists();
        }
    }


    /**
     * Sends an empty parameter list to the labels endpoint. On success it parses the "data" array
     * into LabelEnity items and builds the label picker bound to tv_label. On error or failure
     * wheelPickerFive stays null, so tapping the label row does nothing.
     */
    private void getLabels() {
        showProgressDialog();
        ArrayList nvps = new ArrayList<>();
        getData(new CallBack<JSONObject>() {
                    @Override
                    public void onError(VolleyError error) {
                        hideProgressDialog();
                        new XZToast(mContext, error.errorMsg);
                    }

                    @Override
                    public void onComplete(boolean isSuccess, JSONObject response) {
                        hideProgressDialog();
                        if (!isSuccess) {
                            return;
                        }
                        // The raw "data" string is logged and then parsed again from the response
                        // below.
                        String arrayStr = response.getString("data");
                        Log.e("arrayStr", arrayStr);
                        labelEnityList = JSONObject.parseArray(response.getString("data"), LabelEnity.class);
                        if (labelEnityList != null) {
                            wheelPickerFive = new WheelPicker(mContext, "用户标签选择", tv_label, labelEnityList);
                        }
                    }

                },
                "https://www.order-app.example/index.php" + GlobalInterface.LABELS,
                FeatureFunction.spellParams(nvps));
    }

    /**
     * Same flow as getLabels against the career endpoint. It reuses LabelEnity for the items and
     * builds the picker bound to tv_vocation.
     */
    private void getCareer() {
        showProgressDialog();
        ArrayList nvps = new ArrayList<>();
        getData(new CallBack<JSONObject>() {
                    @Override
                    public void onError(VolleyError error) {
                        hideProgressDialog();
                        new XZToast(mContext, error.errorMsg);
                    }

                    @Override
                    public void onComplete(boolean isSuccess, JSONObject response) {
                        hideProgressDialog();
                        if (!isSuccess) {
                            return;
                        }
                        String arrayStr = response.getString("data");
                        Log.e("arrayStr", arrayStr);
                        careerEnityList = JSONObject.parseArray(response.getString("data"), LabelEnity.class);
                        if (careerEnityList != null) {
                            wheelPickerFour = new WheelPicker(mContext, "行业选择", tv_vocation, careerEnityList);
                        }
                    }

                },
                "https://www.order-app.example/index.php" + GlobalInterface.CAREER,
                FeatureFunction.spellParams(nvps));
    }

    /**
     * Fetches the area list, stores the raw "data" string under "areaList" so a later setupViews
     * can build the city picker without a request, and builds the picker bound to tv_city when the
     * list is non-empty.
     */
    private void getAreaLists() {
        showProgressDialog();
        ArrayList nvps = new ArrayList<>();
        getData(new CallBack<JSONObject>() {
                    @Override
                    public void onError(VolleyError error) {
                        hideProgressDialog();
                        new XZToast(mContext, error.errorMsg);
                    }

                    @Override
                    public void onComplete(boolean isSuccess, JSONObject response) {
                        hideProgressDialog();
                        if (!isSuccess) {
                            return;
                        }
                        String arrayStr = response.getString("data");
                        Log.e("arrayStr", arrayStr);
                        areaEnityList = JSONObject.parseArray(response.getString("data"), AreaEnity.class);
                        // Stored before the size check, so an empty array is cached too. A later
                        // setupViews then parses it to an empty list and fetches again.
                        SharedPreferencesUtils.putString(mContext, "areaList", arrayStr);
                        if (areaEnityList != null && areaEnityList.size() > 0) {
                            SharedPreferencesUtils.putString(mContext, "areaList", arrayStr);
                            wheelPickerThree = new AreaWheelPicker(mContext, tv_city, areaEnityList);

                        }
                    }

                },
                "https://www.order-app.example/index.php" + GlobalInterface.AREALISTS,
                FeatureFunction.spellParams(nvps));
    }


    /**
     * Shows the checked icon on the row at index sexType and unchecked icons on the other two. A
     * value outside 0–2 matches no case and leaves the icons unchanged.
     */
    private void setSexValue() {
        switch (sexType) {
            case 0:
                iv_sex_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_blue_icon));
                iv_sex_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
                iv_sex_three.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
                break;
            case 1:
                iv_sex_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
                iv_sex_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_blue_icon));
                iv_sex_three.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
                break;
            case 2:
                iv_sex_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
                iv_sex_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
                iv_sex_three.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_blue_icon));
                break;
        }
    }


    @Override
    public void onClick(View v) {
        // Runs before every click, including the rows that open pickers and the ones that start
        // other screens.
        hideKeyboard();
        switch (v.getId()) {
            // Closes the screen.
            case R.id.leftlayout:
                finish();
                break;
            case R.id.ll_h5:
                startActivity(new Intent(mContext, PropagandaActivity.class));
                break;
            case R.id.rl_order_image:
                // Opens the Matisse chooser for a single image, with camera capture enabled, and
                // returns through onActivityResult under REQUEST_CODE_IMAGE.
                Matisse.from(this)
                        .choose(MimeType.ofImage())
                        .countable(false)
                        .maxSelectable(1)
                        .capture(true)
                        .captureStrategy(new CaptureStrategy(true, "com.chaju.fileprovider"))
                        .imageEngine(new GlideEngine())
                        .forResult(REQUEST_CODE_IMAGE);
                break;
            case R.id.ll_order_end_time:
                // Anchors the date popup on the tapped row.
                wholeTimeCalendarDatePicker.show(v, this);
                break;
            case R.id.ll_address:
                // The chosen place comes back through onActivityResult under
                // REQUEST_CODE_LOCATION.
                Intent intent = new Intent();
                intent.setClass(mContext, MapActivity.class);
                startActivityForResult(intent, REQUEST_CODE_LOCATION);
                break;

            case R.id.ll_sex_one:
                sexType = 0;
                setSexValue();
                break;
            case R.id.ll_sex_two:
                sexType = 1;
                setSexValue();
                break;
            case R.id.ll_sex_three:
                sexType = 2;
                setSexValue();
                break;

            case R.id.ll_age_one:
                // The guard returns from onClick without showing anything. The age pickers are
                // created in setupViews, so it matters most for the network-built pickers below.
                if (wheelPickerOne == null) {
                    return;
                }
                wheelPickerOne.show(v, this);
                break;
            case R.id.ll_age_two:
                if (wheelPickerTwo == null) {
                    return;
                }
                wheelPickerTwo.show(v, this);
                break;
            case R.id.ll_city:
                // Null until either the cached list or getAreaLists produced a non-empty area
                // list.
                if (wheelPickerThree == null) {
                    return;
                }
                wheelPickerThree.show(v, this);
                break;
            case R.id.ll_vocation:
                if (wheelPickerFour == null) {
                    return;
                }
                wheelPickerFour.show(v, this);

                break;
            case R.id.ll_label:
                if (wheelPickerFive == null) {
                    return;
                }
                wheelPickerFive.show(v, this);
                break;
            // Each switch row flips its flag and then sets the open or closed icon to match the
            // new value.
            case R.id.rl_one:
                openOne = !openOne;
                if (openOne) {
                    iv_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_open));
                } else {
                    iv_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_closed));
                }
                break;
            case R.id.rl_two:
                openTwo = !openTwo;
                if (openTwo) {
                    iv_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_open));
                } else {
                    iv_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_closed));
                }
                break;
            case R.id.rl_three:
                openThree = !openThree;
                if (openThree) {
                    iv_three.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_open));
                } else {
                    iv_three.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_closed));
                }
                break;
            case R.id.rl_four:
                openFour = !openFour;
                if (openFour) {
                    iv_four.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_open));
                } else {
                    iv_four.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_closed));
                }
                break;
            case R.id.rl_five:
                openFive = !openFive;
                if (openFive) {
                    iv_five.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_open));
                } else {
                    iv_five.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_closed));
                }
                break;

            case R.id.rl_six:
                openSix = !openSix;
                if (openSix) {
                    iv_six.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_open));
                } else {
                    iv_six.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_closed));
                }
                break;
            case R.id.rl_seven:
                openSeven = !openSeven;
                if (openSeven) {
                    iv_seven.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_open));
                } else {
                    iv_seven.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_closed));
                }
                break;
        }
    }


    /**
     * Handles the two request codes started from onClick. Other codes fall through the switch
     * without action.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_IMAGE:
                // The chooser gives no data when it is dismissed without a pick, so the current
                // image is kept.
                if (data == null) {
                    return;
                }
                List<Uri> pictureIds = Matisse.obtainResult(data);
                if (pictureIds != null && pictureIds.size() > 0) {
                    // maxSelectable(1) means at most one URI is expected. If several arrived, the
                    // last one would set orderImage and the preview.
                    for (Uri uri : pictureIds) {
                        // Converts the content URI into a local file and keeps only its path for
                        // later use.
                        orderImage = FileUtils.uriToFile(uri, mContext).getPath();
                        Glide.with(mContext).load(uri).into(iv_order_image);
                        // Shows the preview and hides the placeholder layout. Nothing in this
                        // screen switches them back.
                        iv_order_image.setVisibility(View.VISIBLE);
                        ll_order_image.setVisibility(View.GONE);
                    }
                }
                break;
            case REQUEST_CODE_LOCATION:
                // Only a RESULT_OK return is read, so a cancelled map screen keeps the earlier
                // address and coordinates.
                if (resultCode == RESULT_OK) {
                    mMapInfo = data.getParcelableExtra("locationInfo");
                    if (mMapInfo != null) {
                        // The place's snippet becomes the address text. Latitude 31.2 would be
                        // stored as the string "31.2".
                        tv_address.setText(mMapInfo.getSnippet());
                        lat = mMapInfo.getLatLonPoint().getLatitude() + "";
                        lon = mMapInfo.getLatLonPoint().getLongitude() + "";
                    }
                }
                break;
        }

    }
}
