/*
 * Shows and edits the signed-in user's privacy settings and keeps them in step with the server.
 * getprivacySetting fetches the settings, copies them into the int flags and the four member
 * lists, and setValue paints the check icons and range labels. The toggle rows in onClick flip a
 * flag and call privacySetting to post all five values. Range and member-list choices come back
 * from other screens as EventBus events and are posted through privacySetting or setScopeNoLook.
 * Each successful post fetches the settings again with isShowDialog cleared, so the progress
 * dialog that is still open is reused rather than a second one being shown.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.TeamMember;
import com.ixdelix.entity.User;
import com.ixdelix.event.PrivacyLookEventt;
import com.ixdelix.event.PrivacySettingEventt;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.cynora.framework.api.CallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PrivateSetttingActivity extends IndexActivity {

    private RelativeLayout mShieldLayout;
    private ImageView iv_one, iv_two, iv_three;
    private TextView tv_six, tv_seven;

    private User user;
    /**
     * Integer values copied from the server. The three toggles use 1 for on and any other value
     * for off, and the two scopes use 0 to 3 to pick a range label.
     */
    private int phone_search, group_add, tmp_chat, circle_scope, square_scope;

    /**
     * Member lists for the four exclusion kinds. One and two feed the friend-circle screens with
     * type 0 and 1, and three and four feed the square screens with type 0 and 1. Each list is
     * replaced whole by the server reply or by an event.
     */
    private List<TeamMember> oneUserList = new ArrayList<>();
    private List<TeamMember> twoUserList = new ArrayList<>();
    private List<TeamMember> threeUserList = new ArrayList<>();
    private List<TeamMember> fourUserList = new ArrayList<>();
    /**
     * When false, the next getprivacySetting skips showing a progress dialog. It is set back to
     * true right after it is read, so only that one reload skips the dialog.
     */
    private boolean isShowDialog = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.private_setting_view);
        // Registration lets the two onMessageEvent handlers receive results from the range and
        // member screens; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    public void setupViews() {
        setTitleLayout(mContext.getResources().getString(R.string.private_setting));
        mShieldLayout = (RelativeLayout) findViewById(R.id.ping_layout);
        mShieldLayout.setOnClickListener(this);
        iv_one = (ImageView) findViewById(R.id.iv_one);
        iv_two = (ImageView) findViewById(R.id.iv_two);
        iv_three = (ImageView) findViewById(R.id.iv_three);
        tv_six = (TextView) findViewById(R.id.tv_six);
        tv_seven = (TextView) findViewById(R.id.tv_seven);
        // Rows one to three are toggles, rows four, five, seven and eight open member lists, and
        // rows six and nine open range screens. Every row routes to onClick.
        findViewById(R.id.rl_one).setOnClickListener(this);
        findViewById(R.id.rl_two).setOnClickListener(this);
        findViewById(R.id.rl_three).setOnClickListener(this);
        findViewById(R.id.rl_four).setOnClickListener(this);
        findViewById(R.id.rl_five).setOnClickListener(this);
        findViewById(R.id.rl_six).setOnClickListener(this);
        findViewById(R.id.rl_seven).setOnClickListener(this);
        findViewById(R.id.rl_eigth).setOnClickListener(this);
        findViewById(R.id.rl_night).setOnClickListener(this);

        // Loads the current settings only after the views exist, because setValue writes into the
        // views found above.
        getprivacySetting();

    }

    /**
     * Fetches the settings for the logged-in user and returns without a request when nobody is
     * logged in. On success it parses the data field into a User, copies its flags and lists into
     * the fields, and calls setValue. On failure it only hides the dialog and leaves the fields
     * unchanged.
     */
    public void getprivacySetting() {
        if (!Common.isLogin(mContext)) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", Common.getUid(mContext));
        map.put("token", Common.getToken(mContext));
        if (isShowDialog) {
            showProgressDialog();
        }
        // Set back so that later loads show the dialog again, unless a caller clears the flag
        // again.
        isShowDialog = true;
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean success, JSONObject response) {
                // Hides the dialog whether this call showed it or a save request before it left it
                // open.
                hideProgressDialog();
                if (!success) {
                    return;
                }
                user = JSONObject.parseObject(response.getString("data"), User.class);

                phone_search = user.phone_search;
                group_add = user.group_add;
                tmp_chat = user.tmp_chat;
                tmp_chat = user.tmp_chat;
                circle_scope = user.circle_scope;
                square_scope = user.square_scope;

                // These take the User's list references directly, so onClick later serializes
                // whatever the server returned. onClick checks these lists for null before using
                // them.
                oneUserList = user.circle_no;
                twoUserList = user.circle_no_he;
                threeUserList = user.square_no;
                fourUserList = user.square_no_he;

                setValue();

            }
        }, "https://www.app.example/index.php" + GlobalInterface.GETPRIVACY, map);
    }

    /**
     * Paints the current field values into the views: a checked icon for a flag value of 1 and an
     * unchecked icon otherwise. Scope values 0 to 3 pick one of four fixed labels, and any other
     * value matches no case and leaves the label's previous text.
     */
    private void setValue() {

        if (phone_search == 1) {
            iv_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_gender_check));
        } else {
            iv_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_gender_un_check));
        }

        if (group_add == 1) {
            iv_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_gender_check));
        } else {
            iv_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_gender_un_check));
        }
        if (tmp_chat == 1) {
            iv_three.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_gender_check));
        } else {
            iv_three.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_gender_un_check));
        }

        switch (circle_scope) {
            case 0:
                tv_six.setText("最近三天");
                break;
            case 1:
                tv_six.setText("最近一个月");
                break;
            case 2:
                tv_six.setText("最近半年");
                break;
            case 3:
                tv_six.setText("全部");
                break;
        }

        switch (square_scope) {
            case 0:
                tv_seven.setText("最近三天");
                break;
            case 1:
                tv_seven.setText("最近一个月");
                break;
            case 2:
                tv_seven.setText("最近半年");
                break;
            case 3:
                tv_seven.setText("全部");
                break;
        }

    }

    /**
     * Posts all five flag and scope values together, so changing one toggle also resends the
     * others from the last load. On failure it hides the dialog itself.
     */
    public void privacySetting() {
        if (!Common.isLogin(mContext)) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", Common.getUid(mContext));
        map.put("token", Common.getToken(mContext));
        map.put("phone_search", phone_search + "");
        map.put("group_add", group_add + "");
        map.put("tmp_chat", tmp_chat + "");
        map.put("square_scope", square_scope + "");
        map.put("circle_scope", circle_scope + "");
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean success, JSONObject response) {
                if (!success) {
                    hideProgressDialog();
                    return;
                }
                // reload without showing a second dialog; the reload hides the current one
                isShowDialog = false;
                getprivacySetting();


            }
        }, "https://www.app.example/index.php" + GlobalInterface.PRIVACYSETTING, map);
    }

    /**
     * Posts the excluded member ids for one list. lookType is 0 for the friend circle and 1 for
     * the square, type is the event's look_type, and uids is a comma-joined id string.
     */
    public void setScopeNoLook(final int lookType, final int type, final String uids) {
        if (!Common.isLogin(mContext)) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", Common.getUid(mContext));
        map.put("token", Common.getToken(mContext));
        map.put("look_type", lookType + "");
        map.put("type", type + "");
        map.put("uids", uids);
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean success, JSONObject response) {
                if (!success) {
                    hideProgressDialog();
                    return;
                }
                // The reload replaces the list that onMessageEvent stored with the server's copy.
                isShowDialog = false;
                getprivacySetting();

            }
        }, "https://www.app.example/index.php" + GlobalInterface.SETSCOPENOLOOK, map);
    }


    /**
     * Dispatches by view id. The back layout closes the screen, the shield row opens a list
     * screen, toggle rows flip a flag and save, scope rows open the range screen with the current
     * scope, and member rows open the member screen.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        hideKeyboard();
        Intent intent;
        switch (view.getId()) {
            case R.id.leftlayout:
                finish();
                break;
            case R.id.ping_layout:
                intent = new Intent();
                intent.setClass(mContext, ShieldUserListActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_eigth:
                // The member screen gets isFriendCircle and type to identify the list. It also
                // gets the current list as a JSON string, but only when that list is non-null and
                // non-empty. rl_eigth is the square list with type 1.
                if (fourUserList != null && fourUserList.size() != 0) {
                    startActivity(new Intent(mContext, PrivacyManagMemberActivity.class).putExtra("isFriendCircle", false).putExtra("type", 1).putExtra("userList", JSONArray.toJSONString(fourUserList)));
                } else {
                    startActivity(new Intent(mContext, PrivacyManagMemberActivity.class).putExtra("isFriendCircle", false).putExtra("type", 1));
                }

                break;
            case R.id.rl_five:
                if (twoUserList != null && twoUserList.size() != 0) {
                    startActivity(new Intent(mContext, PrivacyManagMemberActivity.class).putExtra("isFriendCircle", true).putExtra("type", 1).putExtra("userList", JSONArray.toJSONString(twoUserList)));
                } else {
                    startActivity(new Intent(mContext, PrivacyManagMemberActivity.class).putExtra("isFriendCircle", true).putExtra("type", 1));
                }

                break;
            case R.id.rl_four:
                if (oneUserList != null && oneUserList.size() != 0) {
                    startActivity(new Intent(mContext, PrivacyManagMemberActivity.class).putExtra("isFriendCircle", true).putExtra("type", 0).putExtra("userList", JSONArray.toJSONString(oneUserList)));
                } else {
                    startActivity(new Intent(mContext, PrivacyManagMemberActivity.class).putExtra("isFriendCircle", true).putExtra("type", 0));
                }

                break;
            case R.id.rl_night:
                // The range screen receives the current scope as type, and the chosen value comes
                // back through the PrivacySettingEventt handler.
                startActivity(new Intent(mContext, PrivateRanageSetttingActivity.class).putExtra("isFriendCircle", false).putExtra("type", square_scope));
                break;
            case R.id.rl_one:
                // Flips between 1 and 0, and any other stored value becomes 1. For example, 0
                // becomes 1 and is then saved by privacySetting.
                if (phone_search == 1) {
                    phone_search = 0;
                } else {
                    phone_search = 1;
                }
                privacySetting();
                break;
            case R.id.rl_seven:
                if (threeUserList != null && threeUserList.size() != 0) {
                    startActivity(new Intent(mContext, PrivacyManagMemberActivity.class).putExtra("isFriendCircle", false).putExtra("type", 0).putExtra("userList", JSONArray.toJSONString(threeUserList)));
                } else {
                    startActivity(new Intent(mContext, PrivacyManagMemberActivity.class).putExtra("isFriendCircle", false).putExtra("type", 0));
                }

                break;
            case R.id.rl_six:
                startActivity(new Intent(mContext, PrivateRanageSetttingActivity.class).putExtra("isFriendCircle", true).putExtra("type", circle_scope));
                break;
            case R.id.rl_three:
                if (tmp_chat == 1) {
                    tmp_chat = 0;
                } else {
                    tmp_chat = 1;
                }
                privacySetting();
                break;
            case R.id.rl_two:
                if (group_add == 1) {
                    group_add = 0;
                } else {
                    group_add = 1;
                }
                privacySetting();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so the bus stops delivering events to a finished
        // activity.
        EventBus.getDefault().unregister(this);
    }

    //统一接收的返回信息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PrivacySettingEventt event) {
        // Stores the returned range in the scope for the named section, then saves all settings,
        // which triggers a reload.
        if (event.isFriendCircle()) {
            circle_scope = event.getType();
        } else {
            square_scope = event.getType();
        }
        privacySetting();
    }

    //统一接收的返回信息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PrivacyLookEventt event) {
        // Joins the member ids with commas and no trailing comma. For example, ids a, b and c give
        // a,b,c, and an empty list gives an empty string.
        String uids = "";
        for (int i = 0; i < event.getIdList().size(); i++) {
            String uid = event.getIdList().get(i).getUid();
            if (i == event.getIdList().size() - 1) {
                uids = uids + uid;
            } else {
                uids = uids + uid + ",";
            }
        }
        // The list is stored locally before the post. The friend circle maps to lookType 0 and the
        // square to 1, while the event's look_type selects the first or second list and is passed
        // on as type.
        if (event.isFriendCircle()) {
            if (event.getLook_type() == 0) {
                oneUserList = event.getIdList();
            } else {
                twoUserList = event.getIdList();
            }
            setScopeNoLook(0, event.getLook_type(), uids);
        } else {
            if (event.getLook_type() == 0) {
                threeUserList = event.getIdList();
            } else {
                fourUserList = event.getIdList();
            }
            setScopeNoLook(1, event.getLook_type(), uids);

        }


    }


}
