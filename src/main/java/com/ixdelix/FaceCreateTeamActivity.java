/*
 * Lets the user type a four-digit code on an on-screen keypad, then shows the people the server
 * returns for that code and lets the user join the group chat. Each digit key raises the counter
 * tag, and setValue writes the digit into the next of four boxes; the back key lowers tag and
 * clears the last filled box. Once all four boxes hold a digit, the keypad layout is replaced by a
 * member grid, and getFaceTeamMember starts polling with the code and the location fix from
 * getLocation. The join button runs faceCreateTeam, which sends the same code and opens
 * ChatMainActivity for the returned group.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.VolleyError;
import com.ixdelix.entity.Group;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.util.GlideUtils;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCSession;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceCreateTeamActivity extends IndexActivity {

    GridView gridview;
    GridView gridview_two;
    LinearLayout ll_one;
    NestedScrollView scrollView;
    /**
     * These four boxes hold the entered digits; their text is the only place getFaceTeamMember and
     * faceCreateTeam read the code from.
     */
    TextView tv_one,tv_two,tv_three,tv_four;
    View view_one,view_two,view_three,view_four;//小圆点
    /**
     * Copies of the four digits shown above the member grid once the code is complete.
     */
    TextView tv_num_one,tv_num_two,tv_num_three,tv_num_four;

    /**
     * Number of digits entered, from 0 to 4; digit keys are accepted only while it is at most 3
     * and the back key only while it is at least 1.
     */
    private int tag = 0; //输入第几个

    /**
     * Both stay 0.0 until the location callback succeeds, so a poll sent before the fix arrives
     * carries "0.0" for lat and lng.
     */
    private double latitude;
    private double longitude;
    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;
    //声明mLocationOption对象
    public AMapLocationClientOption mLocationOption = null;

    /**
     * One-shot location callback: on success it stores the coordinates, on an error code it only
     * logs.
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {

            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    //解析定位结果
                    latitude = amapLocation.getLatitude();//获取纬度
                    longitude = amapLocation.getLongitude();//获取经度
                } else {
                    //定位失败
                    Log.e("AmapError","location Error, ErrCode:" + amapLocation.getErrorCode() + ", errInfo:" + amapLocation.getErrorInfo());
                }
            }
            // The client is released after any callback, success or failure, and set to null so
            // onDestroy does not stop it a second time.
            if (mLocationClient != null) {
                mLocationClient.onDestroy();
                mLocationClient = null;
            }
        }
    };
    /**
     * Set in onDestroy; getFaceTeamMember checks it first so its self-repeating requests stop once
     * the activity is gone.
     */
    boolean isDestory = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.face_create_team);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestory = true;
        // Releases the location client if no location callback has arrived yet; otherwise the
        // listener has already nulled it.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
        mLocationOption = null;
    }

    @Override
    public void setupViews() {

        tv_one = (TextView) findViewById(R.id.tv_one);
        tv_two = (TextView) findViewById(R.id.tv_two);
        tv_three = (TextView) findViewById(R.id.tv_three);
        tv_four = (TextView) findViewById(R.id.tv_four);

        view_one = findViewById(R.id.view_one);
        view_two = findViewById(R.id.view_two);
        view_three = findViewById(R.id.view_three);
        view_four = findViewById(R.id.view_four);

        tv_num_one = (TextView) findViewById(R.id.tv_num_one);
        tv_num_two = (TextView) findViewById(R.id.tv_num_two);
        tv_num_three = (TextView) findViewById(R.id.tv_num_three);
        tv_num_four = (TextView) findViewById(R.id.tv_num_four);

        ll_one = (LinearLayout) findViewById(R.id.ll_one);
        scrollView = (NestedScrollView) findViewById(R.id.scrollView);

        findViewById(R.id.tv_left).setOnClickListener(this);
        findViewById(R.id.tv_join_team).setOnClickListener(this);

        gridview = (GridView) findViewById(R.id.gridview);
        gridview_two = (GridView) findViewById(R.id.gridview_two);

        // The list is both the grid's data and the lookup for clicks by position: -1 is a blank
        // key, -2 is the back key, and every other value is the digit to enter.
        final List<Integer> integers = Arrays.asList(1,2,3,4,5,6,7,8,9,-1,0,-2);

        gridview.setAdapter(new CommonAdapter<Integer>(mContext, R.layout.item_number,integers) {
            @Override
            protected void convert(ViewHolder helper, Integer item, int position) {
                // Visibility is reset on every bind because grid cells are recycled, so a cell
                // that once showed the back icon does not keep it when it shows a digit.
                helper.setVisible(R.id.tv_number,true);
                helper.setVisible(R.id.tv_back,false);
                if (item==-1){
                    helper.setText(R.id.tv_number,"");
                }else if (item==-2){
                    helper.setText(R.id.tv_number,"");
                    helper.setVisible(R.id.tv_number,false);
                    helper.setVisible(R.id.tv_back,true);
                }else {
                    helper.setText(R.id.tv_number,""+item);
                }

            }
        });


        // Handles a key press. The blank key does nothing; back and digit keys update tag and the
        // boxes and then check whether the code is complete.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (integers.get(position)==-1){
                    //空白键
                    return;
                }else if (integers.get(position)==-2){
                    //退回
                    if (tag>=1){
                        // tag is decremented before setValue, so setValue clears the box at
                        // position tag+1. For example, with "5" and "7" entered, tag goes from 2
                        // to 1 and case 1 clears tv_two.
                        tag--;
                        setValue(integers.get(position)+"",true);
                    }
                }else {
                    if (tag<=3){
                        // tag is incremented before setValue, so setValue sees a value from 1 to 4
                        // and fills that box. For example, the third digit makes tag 3 and lands
                        // in tv_three. A fifth digit is ignored.
                        tag++;
                        setValue(integers.get(position)+"",false);
                    }
                }

                //获取到的编号
                String one = tv_one.getText().toString();//第一个编号
                String two = tv_two.getText().toString();//第二个编号
                String three = tv_three.getText().toString();//第三个编号
                String four = tv_four.getText().toString();//第四个编号
                // The code is complete only when all four boxes are non-empty; until then a key
                // press changes nothing else.
                if (TextUtils.isEmpty(one)||TextUtils.isEmpty(two)||TextUtils.isEmpty(three)||TextUtils.isEmpty(four)){
                    return;
                }
                String number = one+two+three+four;
                // Hides the keypad, shows the member view with the four digits copied in, and
                // starts polling for members.
                ll_one.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                tv_num_one.setText(one);
                tv_num_two.setText(two);
                tv_num_three.setText(three);
                tv_num_four.setText(four);
                getFaceTeamMember();

            }
        });


        // Location is requested while the user is still typing, so a fix can be available by the
        // time the first poll is sent.
        getLocation();
    }


    /**
     * Maps tag to a box. With isBack false, tag N fills box N (1 to 4). With isBack true, tag N
     * clears box N+1 (0 to 3). Each call also moves the white dot to the current position and
     * turns the other three dots gray.
     */
    private void setValue(String num,boolean isBack){
        //每点击一次对应一个填充值，最多4位
        switch (tag){
            // Reached only from the back key, which clears the first box. Like case 1, it
            // highlights the first dot.
            case 0:
                view_one.setBackground(mContext.getResources().getDrawable(R.drawable.white_circle_shape_15));
                view_two.setBackground(mContext.getResources().getDrawable(R.drawable.gray_circle_shape));
                view_three.setBackground(mContext.getResources().getDrawable(R.drawable.gray_circle_shape));
                view_four.setBackground(mContext.getResources().getDrawable(R.drawable.gray_circle_shape));
                if (isBack){
                    tv_one.setText("");
                }
                break;
            case 1:
                view_one.setBackground(mContext.getResources().getDrawable(R.drawable.white_circle_shape_15));
                view_two.setBackground(mContext.getResources().getDrawable(R.drawable.gray_circle_shape));
                view_three.setBackground(mContext.getResources().getDrawable(R.drawable.gray_circle_shape));
                view_four.setBackground(mContext.getResources().getDrawable(R.drawable.gray_circle_shape));
                if (isBack){
                    tv_two.setText("");
                }else {
                    tv_one.setText(num);
                }

                break;
            case 2:
                view_one.setBackground(mContext.getResources().getDrawable(R.drawable.gray_circle_shape));
                view_two.setBackground(mContext.getResources().getDrawable(R.drawable.white_circle_shape_15));
                view_three.setBackground(mContext.getResources().getDrawable(R.drawable.gray_circle_shape));
                view_four.setBackground(mContext.getResources().getDrawable(R.drawable.gray_circle_shape));
                if (isBack){
                    tv_three.setText("");
                }else {
                    tv_two.setText(num);
                }
                break;
            case 3:
                view_one.setBackground(mContext.getResources().getDrawable(R.drawable.gray_circle_shape));
                view_two.setBackground(mContext.getResources().getDrawable(R.drawable.gray_circle_shape));
                view_three.setBackground(mContext.getResources().getDrawable(R.drawable.white_circle_shape_15));
                view_four.setBackground(mContext.getResources().getDrawable(R.drawable.gray_circle_shape));
                if (isBack){
                    tv_four.setText("");
                }else {
                    tv_three.setText(num);
                }
                break;
            // Reached only from a digit key, because the back key never leaves tag at 4. For that
            // reason this case has no isBack branch.
            case 4:
                view_one.setBackground(mContext.getResources().getDrawable(R.drawable.gray_circle_shape));
                view_two.setBackground(mContext.getResources().getDrawable(R.drawable.gray_circle_shape));
                view_three.setBackground(mContext.getResources().getDrawable(R.drawable.gray_circle_shape));
                view_four.setBackground(mContext.getResources().getDrawable(R.drawable.white_circle_shape_15));
                tv_four.setText(num);
                break;

        }
    }

    /**
     * Starts a new high-accuracy, single-fix location request. The result arrives later in
     * mLocationListener, which fills latitude and longitude and releases the client.
     */
    public void getLocation() {//获取经纬度
        //初始化定位
        mLocationClient = new AMapLocationClient(mContext);
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);

        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationClient.setLocationOption(mLocationOption);
        //设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(true);
        //启动定位
        mLocationClient.startLocation();

    }

    /**
     * Runs when the join button is pressed. It returns without a request if any of the four boxes
     * is empty, so the button does nothing until the code is complete.
     */
    public void faceCreateTeam(){//创建群组

        String one = tv_one.getText().toString();//第一个编号
        String two = tv_two.getText().toString();//第二个编号
        String three = tv_three.getText().toString();//第三个编号
        String four = tv_four.getText().toString();//第四个编号

        if (TextUtils.isEmpty(one)||TextUtils.isEmpty(two)||TextUtils.isEmpty(three)||TextUtils.isEmpty(four)){
            return;
        }
        String number = one+two+three+four;
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", Common.getUid(mContext));
        map.put("token",Common.getToken(mContext));
        map.put("number",number);
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                // The progress dialog is hidden on both the error and the completion paths.
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean n, JSONObject object) {
                hideProgressDialog();
                if (n==false){
                    return;
                }

                // The response's data field is parsed as a Group. Without a group id, only a toast
                // is shown and no screen is opened.
                Group group = JSONObject.parseObject(object.getString("data"), Group.class);

                if (group!=null&&!TextUtils.isEmpty(group.getGroupID())){
                    // Reuses an existing chat session for this group id. Otherwise it builds a new
                    // one with the same chat type from the group's id, name and small logo, so
                    // ChatMainActivity always receives a session.
                    TCSession session = TCChatManager.getInstance().getSessionByID(group.getGroupID(), 200);

                    if (session == null&&group!=null) {
                        session = new TCSession();
                        session.setChatType(200);
                        session.setFromId(group.getGroupID());
                        session.setSessionName(group.getGroupName());
                        session.setSessionHead(group.getGroupLogoSmall());
                    }
                    // Opens the chat screen with the session, group id, group object and is_join
                    // set to 1. This screen stays open behind it.
                    Intent intent = new Intent();
                    intent.setClass(mContext, ChatMainActivity.class);
                    intent.putExtra("session", session);
                    intent.putExtra("group_id", group.getGroupID());
                    intent.putExtra("is_join", 1);
                    intent.putExtra("group",group);
                    startActivity(intent);
                }else {
                    new XZToast(mContext,"未获取到群信息");
                }

            }
        },"https://www.server.example/index.php"+GlobalInterface.FACE_CREATE_GROUP,map);
    }


    /**
     * Polls for the members who entered the same code. Each successful response with a non-null
     * list redraws the grid and sends the next request at once, and each network error also
     * retries at once. The loop ends when the activity is destroyed, when the result flag is
     * false, or when data parses to null.
     */
    public void getFaceTeamMember(){//获取刷脸群成员
        if (isDestory){
            return;
        }
        String one = tv_one.getText().toString();//第一个编号
        String two = tv_two.getText().toString();//第二个编号
        String three = tv_three.getText().toString();//第三个编号
        String four = tv_four.getText().toString();//第四个编号

        if (TextUtils.isEmpty(one)||TextUtils.isEmpty(two)||TextUtils.isEmpty(three)||TextUtils.isEmpty(four)){
            return;
        }
        String number = one+two+three+four;
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", Common.getUid(mContext));
        map.put("token",Common.getToken(mContext));
        map.put("number",number);
        // Coordinates come from the location listener; they are 0.0 if no fix has arrived yet.
        map.put("lat",""+latitude);
        map.put("lng",""+longitude);
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                //请求失败后继续轮询群成员
                getFaceTeamMember();
            }

            @Override
            public void onComplete(boolean n, JSONObject object) {
                if (n==false){
                    return;
                }

                List<User> users = JSONArray.parseArray(object.getString("data"), User.class);
                if (users!=null){
                    // A new adapter is set on each poll, so the grid always shows the latest list
                    // returned.
                    gridview_two.setAdapter(new CommonAdapter<User>(mContext, R.layout.item_face_team_member,users) {
                        @Override
                        protected void convert(ViewHolder helper, User item, int position) {
                            // Name and avatar are each set only when present in the returned user.
                            if (item.name!=null){
                                helper.setText(R.id.tv_name, item.name);
                            }

                            ImageView imageView = helper.getView(R.id.iv_head);
                            if (item.head!=null){
                                GlideUtils.load(mContext, item.head, imageView);
                            }
                        }
                    });

                    //继续轮询群成员
                    getFaceTeamMember();
                }

            }
        },"https://www.server.example/index.php"+GlobalInterface.FACE_CREATE_USER,map);
    }


    /**
     * The back arrow closes the screen, and the join button tries to create or join the group for
     * the entered code.
     */
    public void onClick(View v) {
        super.onClick(v);
        hideKeyboard();
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_join_team:
                faceCreateTeam();
                break;
        }
    }

}
