/*
 * Shows and edits one friend's per-friend settings: remark, group, four visibility switches,
 * blacklist, report and delete, for the friend whose id arrives as the "fuid" intent extra.
 * getUserData loads the friend's record into the shared user field, and setData paints the text
 * rows and switch icons from it. Clicks and editor results then send one request per change, each
 * carrying uid, token and the target, with a progress dialog that both callbacks hide. Switch
 * changes update user and the icons only after the server reports success, while remark and group
 * text are put on screen before their request is sent. Deleting closes the screen and posts
 * refresh events for other subscribers.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.User;
import com.ixdelix.event.UpdateUserEvent;
import com.ixdelix.event.UpdateUserList;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.widget.DialogManager;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class OtherUserSetttingActivity extends IndexActivity {

    // 填写备注
    private static final int EDIT_NAME_CODE = 1;
    // 修改分组
    private static final int EDIT_GROUP_CODE = 2;

    /**
     * Id of the friend being configured, read once in setupViews; it is sent as fuid in most
     * requests and used as the target uid when a visibility switch is turned on.
     */
    private String fuid;
    private TextView tv_remark;
    private TextView tv_group_name;
    /**
     * Switch icons in layout order: iv_one and iv_two follow the profile-card flags s_brtk and
     * s_bkt, iv_three and iv_four the post flags c_brtk and c_bkt, iv_five the blacklist flag
     * is_black.
     */
    private ImageView iv_one;
    private ImageView iv_two;
    private ImageView iv_three;
    private ImageView iv_four;
    private ImageView iv_five;
    /**
     * Friend record from the last successful info request. It is null until then, which is why the
     * group, blacklist and switch clicks do nothing before it loads. A flag value of 1 means on,
     * and any other value is treated as off.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_user_setting);
    }

    @Override
    public void setupViews() {
        // Null if the launching intent carried no fuid extra, in which case every request sends a
        // null fuid.
        fuid = getIntent().getStringExtra("fuid");

        setTitleLayout("资料设置");

        tv_remark = (TextView) findViewById(R.id.tv_remark);
        tv_group_name = (TextView) findViewById(R.id.tv_group_name);
        iv_one = (ImageView) findViewById(R.id.iv_one);
        iv_two = (ImageView) findViewById(R.id.iv_two);
        iv_three = (ImageView) findViewById(R.id.iv_three);
        iv_four = (ImageView) findViewById(R.id.iv_four);
        iv_five = (ImageView) findViewById(R.id.iv_five);

        // Every row registers this activity, so all taps go through onClick below.
        findViewById(R.id.rl_remark).setOnClickListener(this);
        findViewById(R.id.rl_group).setOnClickListener(this);
        findViewById(R.id.rl_one).setOnClickListener(this);
        findViewById(R.id.rl_two).setOnClickListener(this);
        findViewById(R.id.rl_three).setOnClickListener(this);
        findViewById(R.id.rl_four).setOnClickListener(this);
        findViewById(R.id.rl_five).setOnClickListener(this);
        findViewById(R.id.rl_six).setOnClickListener(this);
        findViewById(R.id.tv_del).setOnClickListener(this);

        // Loads the record that setData and the user-guarded click handlers depend on.
        getUserData();
    }

    //  用户设置信息
    public void getUserData() {
        // When not logged in, no request is sent, so user stays null and every user-guarded row
        // ignores taps.
        if (!Common.isLogin(mContext)) {
            return;
        }
        final Map<String, String> params = new HashMap<String, String>();
        params.put("uid", Common.getUid(mContext));
        params.put("token", Common.getToken(mContext));
        params.put("fuid", fuid);
        showProgressDialog();
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError volleyError) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean success, JSONObject resultData) {
                hideProgressDialog();
                if (!success) {
                    return;
                }
                // An absent or empty data field, or the literal empty JSON array "[]", is reported
                // as user not found and leaves user unchanged. Any other value is parsed into a
                // User with fastjson and painted.
                if (!TextUtils.isEmpty(resultData.getString("data")) && !resultData.getString("data").equals("[]")) {
                    user = JSONObject.parseObject(resultData.getString("data"), User.class);
                    setData();
                } else {
                    new XZToast(mContext, "用户不存在");
                }
            }

        }, "https://www.app-server.example/index.php" + GlobalInterface.USER_INFO, params);
    }

    /**
     * Requires a non-null user. Each switch shows open when its flag is 1 and closed otherwise;
     * for example, s_bkt 1 opens iv_two, and s_bkt 0 or 2 closes it.
     */
    private void setData() {
        tv_remark.setText(user.friend_remark);
        tv_group_name.setText(user.fg_name);

        if (user.s_brtk == 1) {
            iv_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_open));
        } else {
            iv_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_closed));
        }
        if (user.s_bkt == 1) {
            iv_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_open));
        } else {
            iv_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_closed));
        }
        if (user.c_brtk == 1) {
            iv_three.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_open));
        } else {
            iv_three.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_closed));
        }
        if (user.c_bkt == 1) {
            iv_four.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_open));
        } else {
            iv_four.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_closed));
        }
        if (user.is_black == 1) {
            iv_five.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_open));
        } else {
            iv_five.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_closed));
        }
    }

    //  删除好友
    public void deleteFriend() {
        // Runs only after the delete confirmation. On success it shows a toast, closes this screen
        // and posts both UpdateUserEvent and UpdateUserList so subscribers can reload. A failed or
        // errored request leaves the screen open with no message.
        if (!Common.isLogin(mContext)) {
            return;
        }
        final Map<String, String> params = new HashMap<String, String>();
        params.put("uid", Common.getUid(mContext));
        params.put("token", Common.getToken(mContext));
        params.put("fuid", fuid);
        showProgressDialog();
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError volleyError) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean success, JSONObject resultData) {
                hideProgressDialog();
                if (!success) {
                    return;
                }
                new XZToast(mContext, "删除成功");
                OtherUserSetttingActivity.this.finish();
                EventBus.getDefault().post(new UpdateUserEvent());
                EventBus.getDefault().post(new UpdateUserList());
            }
        }, "https://www.app-server.example/index.php" + GlobalInterface.DELETE_FRIEND, params);
    }

    // 设置备注
    public void setRemark() {
        if (!Common.isLogin(mContext)) {
            return;
        }
        final Map<String, String> params = new HashMap<String, String>();
        params.put("uid", Common.getUid(mContext));
        params.put("token", Common.getToken(mContext));
        params.put("fuid", fuid);
        // Sends whatever tv_remark shows, trimmed. onActivityResult has already written the new
        // value there, and the text is not rolled back if this request fails.
        params.put("remark", tv_remark.getText().toString().trim());
        showProgressDialog();
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError volleyError) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean success, JSONObject resultData) {
                hideProgressDialog();
                if (!success) {
                    return;
                }
                // Only UpdateUserEvent is posted here, whereas a group change posts
                // UpdateUserList.
                EventBus.getDefault().post(new UpdateUserEvent());
            }
        }, "https://www.app-server.example/index.php" + GlobalInterface.SET_REMARK, params);
    }

    //  修改分组
    public void updateFriendGroup(String groupId) {
        if (!Common.isLogin(mContext)) {
            return;
        }
        final Map<String, String> params = new HashMap<String, String>();
        params.put("uid", Common.getUid(mContext));
        params.put("token", Common.getToken(mContext));
        params.put("fuid", fuid);
        // groupId comes from the group picker's result. user.fg_id is not updated, so reopening
        // the picker passes the id that was loaded at start.
        params.put("id", groupId);
        showProgressDialog();
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError volleyError) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean success, JSONObject resultData) {
                hideProgressDialog();
                if (!success) {
                    return;
                }
                EventBus.getDefault().post(new UpdateUserList());
            }
        }, "https://www.app-server.example/index.php" + GlobalInterface.UPDATEFRIENDGROUP, params);
    }

    // 加入黑名单、移除黑名单
    public void addBlack() {
        if (!Common.isLogin(mContext)) {
            return;
        }
        final Map<String, String> params = new HashMap<String, String>();
        params.put("uid", Common.getUid(mContext));
        params.put("token", Common.getToken(mContext));
        params.put("fuid", fuid);
        showProgressDialog();
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError volleyError) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean success, JSONObject resultData) {
                hideProgressDialog();
                if (!success) {
                    return;
                }
                // The request carries no desired state, so the local flag is inverted on success.
                // is_black 1 becomes 0 and shows closed; any other value becomes 1 and shows open.
                // This needs a non-null user, which the rl_five click checks.
                if (user.is_black == 1) {
                    user.is_black = 0;
                    iv_five.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_closed));
                } else {
                    user.is_black = 1;
                    iv_five.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_open));
                }
            }
        }, "https://www.app-server.example/index.php" + GlobalInterface.UPDATEFRIENDGROUP, params);
    }

    /**
     * 设置不让他（她）看、不看他（她）的
     *
     * @param look_type 0：不让他（她）看，1：不看他（她）的
     * @param type      0：动态，1：资料卡片
     * @param uids      目标用户的uid，传空则取消设置
     */
    public void setScopeNoLook(final int look_type, final int type, final String uids) {
        // The uids value chooses on or off: a non-empty id turns the selected flag on, and an
        // empty string turns it off. No fuid is sent here; the target travels in uids.
        if (!Common.isLogin(mContext)) {
            return;
        }
        final Map<String, String> params = new HashMap<String, String>();
        params.put("uid", Common.getUid(mContext));
        params.put("token", Common.getToken(mContext));
        params.put("look_type", "" + look_type);
        params.put("type", "" + type);
        params.put("uids", uids);
        params.put("is_info", "1");
        showProgressDialog();
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError volleyError) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean success, JSONObject resultData) {
                hideProgressDialog();
                if (!success) {
                    return;
                }
                // The two parameters select one flag. type 0 with look_type 0 is c_brtk, type 0
                // with any other look_type is c_bkt, type 1 with look_type 0 is s_brtk, and type 1
                // otherwise is s_bkt. Example: tapping rl_two while s_bkt is 0 calls (1, 1, fuid),
                // so s_bkt becomes 1. A type other than 0 or 1 changes no flag.
                if (type == 0) {//动态
                    if (look_type == 0) {//不让他（她）看
                        if (!TextUtils.isEmpty(uids)) {
                            user.c_brtk = 1;
                        } else {
                            user.c_brtk = 0;
                        }
                    } else {//不看他（她）的
                        if (!TextUtils.isEmpty(uids)) {
                            user.c_bkt = 1;
                        } else {
                            user.c_bkt = 0;
                        }
                    }
                }
                if (type == 1) {//资料卡片
                    if (look_type == 0) {//不让他（她）看
                        if (!TextUtils.isEmpty(uids)) {
                            user.s_brtk = 1;
                        } else {
                            user.s_brtk = 0;
                        }
                    } else {//不看他（她）的
                        if (!TextUtils.isEmpty(uids)) {
                            user.s_bkt = 1;
                        } else {
                            user.s_bkt = 0;
                        }
                    }
                }
                // Repaints all four visibility icons from user in the same way setData does,
                // leaving iv_five and the text rows as they are.
                if (user.s_brtk == 1) {
                    iv_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_open));
                } else {
                    iv_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_closed));
                }
                if (user.s_bkt == 1) {
                    iv_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_open));
                } else {
                    iv_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_closed));
                }
                if (user.c_brtk == 1) {
                    iv_three.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_open));
                } else {
                    iv_three.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_closed));
                }
                if (user.c_bkt == 1) {
                    iv_four.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_open));
                } else {
                    iv_four.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_closed));
                }
            }
        }, "https://www.app-server.example/index.php" + GlobalInterface.SETSCOPENOLOOK, params);
    }

    /**
     * The confirm action dismisses the dialog and then runs deleteFriend; cancel only dismisses
     * it.
     */
    private void showSelectDiaglog(View v, String title, String text) {
        final Map<String, String> params = new HashMap<String, String>();
        DialogManager.showSelectGiveFriendsAlertDialog(this, mContext, v, title, text, new DialogManager.selectGiveFriendsListener() {

            @Override
            public void selectFriend() {
                DialogManager.dismiss();
                deleteFriend();
            }

            @Override
            public void cancleSelect() {
                DialogManager.dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The base handler runs first, and the keyboard is hidden before any navigation or
        // request.
        super.onClick(view);
        hideKeyboard();
        switch (view.getId()) {
            // The title bar's back area closes the screen.
            case R.id.leftlayout:
                finish();
                break;
            case R.id.tv_del:
                showSelectDiaglog(view, "确认删除吗？", "确定");
                break;
            case R.id.rl_remark:
                // Opens the editor prefilled with the shown remark; the result comes back under
                // EDIT_NAME_CODE. Unlike the rows below, this does not need a loaded user.
                startActivityForResult(new Intent(mContext, EditInfoActivity.class).putExtra("title", "设置备注").putExtra("hint", "备注")
                                .putExtra("value", tv_remark.getText().toString()),
                        EDIT_NAME_CODE);
                break;
            case R.id.rl_group://  移动分组
                if (user == null) {
                    break;
                }
                // Passes the friend's current group id from user; the chosen group comes back
                // under EDIT_GROUP_CODE.
                startActivityForResult(new Intent(mContext, MoveGroupingActivity.class).putExtra("id", user.fg_id), EDIT_GROUP_CODE);
                break;
            case R.id.rl_five:
                if (user == null) {
                    break;
                }
                addBlack();
                break;
            case R.id.rl_six:
                // Reporting is opened with type "0" and the friend's id, and no result is read
                // back.
                startActivity(new Intent(mContext, ReportTypeListActivity.class).putExtra("type", "0").putExtra("fuid", fuid));
                break;
            case R.id.rl_one:
                if (user == null) {
                    break;
                }
                // Each switch row requests the opposite of its current flag: an empty uids clears
                // it, and fuid sets it. rl_one maps to (0, 1), rl_two to (1, 1), rl_three to (0,
                // 0) and rl_four to (1, 0).
                if (user.s_brtk == 1) {
                    setScopeNoLook(0, 1, "");
                } else {
                    setScopeNoLook(0, 1, fuid);
                }
                break;
            case R.id.rl_two:
                if (user == null) {
                    break;
                }
                if (user.s_bkt == 1) {
                    setScopeNoLook(1, 1, "");
                } else {
                    setScopeNoLook(1, 1, fuid);
                }
                break;
            case R.id.rl_three:
                if (user == null) {
                    break;
                }
                if (user.c_brtk == 1) {
                    setScopeNoLook(0, 0, "");
                } else {
                    setScopeNoLook(0, 0, fuid);
                }
                break;
            case R.id.rl_four:
                if (user == null) {
                    break;
                }
                if (user.c_bkt == 1) {
                    setScopeNoLook(1, 0, "");
                } else {
                    setScopeNoLook(1, 0, fuid);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled editors and any other result code are ignored.
        if (resultCode == RESULT_OK) {
            String value;
            switch (requestCode) {
                case EDIT_NAME_CODE:// 填写备注返回
                    if (data == null) {
                        return;
                    }
                    value = data.getStringExtra("value");

                    // An empty returned remark is ignored, so a remark cannot be cleared here. A
                    // non-empty remark is shown first, then saved by setRemark, which reads it
                    // back from tv_remark.
                    if (!TextUtils.isEmpty(value)) {
                        tv_remark.setText(value);

                        setRemark();
                    }
                    break;
                case EDIT_GROUP_CODE:// 移动分组（同步服务器）

                    if (data == null) {
                        return;
                    }
                    // The row needs the group name for display and the id for the request. Only
                    // the name is checked, so a missing id is passed on as null.
                    value = data.getStringExtra("groupName");
                    String groupId = data.getStringExtra("id");
                    if (!TextUtils.isEmpty(value)) {
                        tv_group_name.setText(value);
                        updateFriendGroup(groupId);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
