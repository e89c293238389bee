/*
 * Shows one chat group's detail screen and acts on it: it reads a group object, a group id and a
 * hobby flag from the launching intent, fetches fresh details from the server, fills the views,
 * and sends taps on to the join, chat, member list, invite, QR, report and settings flows. After
 * setupViews binds the views it calls getGroupDetail, whose success callback replaces mGroup and
 * then runs setTitleContent, setValue and showMember in that order. mGroup is the shared state
 * that nearly every click handler and server call reads, so each fetch changes what later taps do.
 * A receiver for ACTION_REFRESH_GROUP_DETAIL re-runs the fetch; it is registered in setupViews and
 * unregistered in onDestroy. The switches and the message-alert dialog all go through setting,
 * which uses -1 to mean "do not send this field".
 */
package com.ixdelix;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.activity.EditGroupInfoActivity;
import com.ixdelix.activity.InvitePersonJoinGroupActivity;
import com.ixdelix.activity.QRDetailActivity;
import com.ixdelix.activity.UserReportActivity;
import com.ixdelix.entity.Group;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.widget.MMAlert;
import com.ixdelix.widget.RoundImageView;
import com.ixdelix.widget.SwitchButton;
import com.cynora.framework.XZImageLoader;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群详情页面
 */
public class GroupDetailActivityCopy extends IndexActivity implements CompoundButton.OnCheckedChangeListener{
    /**
     * Chat session for this group, either found in the chat manager or built from mGroup in
     * setupViews; it is passed to ChatMainActivity and deleted by the clear-history dialog.
     */
    private TCSession mSession;
    private Button mJoinChatBtn;
    /**
     * Clear-history confirmation dialog; both of its buttons set this back to null after
     * dismissing, so each null check reflects whether it is still open.
     */
    private Dialog mPhoneDialog;
    /**
     * Current group data, first taken from the "group" extra and then replaced on each successful
     * detail fetch; the click handlers and server calls all read it.
     */
    private Group mGroup;
    private TextView mGroupIdTextView;
    private TextView mCreateTimeTextView;
    private TextView mGroupAddressTextView;
    private TextView mGroupDescTextView;
    private XZImageLoader mImageLoader;
    private LinearLayout mMemberLayout;
    private TextView mGroupMemberCountTextView;
    private LinearLayout mGroupMemberLayout;
    private LinearLayout mHobbyGroupMemberLayout;
    private Button mInviteBtn;
    private Button mNormalInviteBtn;
    private TextView mHobbyMemberCountTextView;
    /**
     * Value of the "is_hobby_grup" extra, default 0; 1 shows the hobby member layout and limits
     * the member list to joined users.
     */
    private int mIsHobbyGroup;
    /**
     * Request code for InvitePersonJoinGroupActivity; onActivityResult acts only on results
     * carrying this code.
     */
    private static final int INVITE_REQUEST = 1110;
    private TextView mMyGroupNameTextView;
    private LinearLayout mMyGroupCardLayout;
    private LinearLayout mInGroupInfoLayout;
    /**
     * Value of the "groupId" extra; getGroupDetail does nothing while it is null, so a screen
     * opened with only a "group" extra is never filled from the server.
     */
    private String groupId;

    public static final String ACTION_AGREE_ADD_GROUP = "com.lovelife.intent.action.ACTION_AGREE_ADD_GROUP";
    /**
     * Broadcast that makes this screen reload its details through mRefresReceiver.
     */
    public static final String ACTION_REFRESH_GROUP_DETAIL = "com.lovelife.intent.action.ACTION_REFRESH_GROUP_DETAIL";

    private SwitchButton mWatchMeInfoBtn;
    private SwitchButton mWatchMeMovingBtn;
    private SwitchButton mNoMemberSeeMeBtn;
    private LinearLayout mSetMsgLayout;
    private TextView mTipMsgTextViwe;
    private RelativeLayout mClearLayout;

    private LinearLayout mGroupLogoLayout;
    private ImageView mCreateLogo;

    /**
     * Reloads the group whenever the refresh action arrives; intents with a null or empty action
     * are ignored before the comparison.
     */
    private BroadcastReceiver mRefresReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals(ACTION_REFRESH_GROUP_DETAIL)) {
                getGroupDetail();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader is created before any view work, because setValue and showMember both use it
        // to fetch avatars.
        mImageLoader = new XZImageLoader(mContext);
        // Only the layout is set here; finding the views and starting the first fetch happen in
        // setupViews.
        setContentView(R.layout.group_detail_view);

    }

    @Override
    public void setupViews() {
        // The intent can carry a full group, a bare id, or both; the session lookup below depends
        // only on the id.
        mGroup = (Group) getIntent().getSerializableExtra("group");
        groupId = getIntent().getStringExtra("groupId");
        // The same chat type value, 200, is used here for the lookup and below for the fallback
        // session, so a session that is built later matches one looked up now.
        mSession = TCChatManager.getInstance().getSessionByID(groupId, 200);
        mIsHobbyGroup = getIntent().getIntExtra("is_hobby_grup", 0);
        // Builds a fallback session only when the chat manager has none and a group extra exists,
        // using the group's id, name and small logo; if both are missing, mSession stays null and
        // the clear-history confirm button deletes nothing.
        if (mSession == null && mGroup != null) {
            mSession = new TCSession();
            mSession.setChatType(200);
            mSession.setFromId(mGroup.getGroupID());
            mSession.setSessionName(mGroup.getGroupName());
            mSession.setSessionHead(mGroup.getGroupLogoSmall());
        }
        // 查看群详情
        mJoinChatBtn = (Button) findViewById(R.id.commint_btn);
        mJoinChatBtn.setOnClickListener(this);
        mGroupIdTextView = (TextView) findViewById(R.id.group_id);
        mGroupAddressTextView = (TextView) findViewById(R.id.group_address);
        mCreateLogo = (ImageView) findViewById(R.id.header);
        mCreateTimeTextView = (TextView) findViewById(R.id.create_time);
        mGroupDescTextView = (TextView) findViewById(R.id.group_desc);
        mInGroupInfoLayout = (LinearLayout) findViewById(R.id.in_group_info);
        mGroupMemberCountTextView = (TextView) findViewById(R.id.group_member_count);
        mGroupMemberLayout = (LinearLayout) findViewById(R.id.group_member_layout);
        mHobbyGroupMemberLayout = (LinearLayout) findViewById(R.id.hobby_group_member_layout);
        mHobbyMemberCountTextView = (TextView) findViewById(R.id.hobby_group_member_count);
        mMyGroupNameTextView = (TextView) findViewById(R.id.my_group_name);
        mMyGroupCardLayout = (LinearLayout) findViewById(R.id.my_group_card_layout);
        mMyGroupCardLayout.setOnClickListener(this);

        mWatchMeInfoBtn = (SwitchButton) findViewById(R.id.checkbox);
        mWatchMeMovingBtn = (SwitchButton) findViewById(R.id.checkbox_moving);
        mNoMemberSeeMeBtn = (SwitchButton) findViewById(R.id.checkbox_me);
        mWatchMeInfoBtn.setOnCheckedChangeListener(this);
        mWatchMeMovingBtn.setOnCheckedChangeListener(this);
        mNoMemberSeeMeBtn.setOnCheckedChangeListener(this);
        mSetMsgLayout = (LinearLayout) findViewById(R.id.set_msg_layout);
        mSetMsgLayout.setOnClickListener(this);
        mTipMsgTextViwe = (TextView) findViewById(R.id.tip_msg);
        mClearLayout = (RelativeLayout) findViewById(R.id.clear_layout);
        mClearLayout.setOnClickListener(this);
        mGroupLogoLayout = (LinearLayout) findViewById(R.id.group_logo_layout);
        mGroupLogoLayout.setOnClickListener(this);
        mMemberLayout = (LinearLayout) findViewById(R.id.member_layout);
        findViewById(R.id.group_num_layout).setOnClickListener(this);
        mInviteBtn = (Button) findViewById(R.id.invite_btn);
        mInviteBtn.setOnClickListener(this);

        mNormalInviteBtn = (Button) findViewById(R.id.normal_invite_btn);
        mNormalInviteBtn.setOnClickListener(this);
        // The first fetch starts before the receiver is registered, so a refresh broadcast sent in
        // between is not received.
        getGroupDetail();
        //注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REFRESH_GROUP_DETAIL);
        // Registered here and paired with the unregister call in onDestroy.
        registerReceiver(mRefresReceiver, filter);
    }

    /**
     * Joined groups (join flag 1) get a back button and a "more" button, with the right button
     * sent to onClick; any other state gets a title only.
     */
    private void setTitleContent(Group group) {
        if (group != null && group.getGroupIsJoin() == 1) {
            setTitleContent(R.drawable.back_btn, R.drawable.more_btn, group.getGroupName());
            findViewById(R.id.right_btn).setOnClickListener(this);
        } else {
            setTitleLayout(group.getGroupName());
        }
        // The title background color is set in both branches.
        mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
    }

    /**
     * Fills every detail view from mGroup and does nothing if there is no group yet.
     */
    private void setValue() {
        if (mGroup == null) {
            return;
        }
        // 显示群号和成员人数
        mGroupIdTextView.setText(mGroup.getGroupID());
        // For example, a member count of 12 shows "群成员(12)" in the normal layout and "12人" in the
        // hobby layout.
        mGroupMemberCountTextView.setText("群成员(" + mGroup.getGroupMenberCount() + ")");
        mHobbyMemberCountTextView.setText(mGroup.getGroupMenberCount() + "人");
        mGroupAddressTextView.setText(mGroup.address);
        // The creator avatar row is visible only when a creator with a non-empty head URL exists;
        // hidden views take no taps, so the group_logo_layout handler, which reads mGroup.user, is
        // reached only while a creator is loaded.
        if (mGroup.user != null) {
            if (!TextUtils.isEmpty(mGroup.user.head)) {
                mGroupLogoLayout.setVisibility(View.VISIBLE);
                mImageLoader.loadImage(mContext, mCreateLogo, mGroup.user.head);
            } else {
                mGroupLogoLayout.setVisibility(View.GONE);
            }
        } else {
            mGroupLogoLayout.setVisibility(View.GONE);
        }
        // The create time is in seconds and is multiplied by a long 1000L; in int arithmetic
        // 3,000,000 seconds would give 3,000,000,000, which is past the int limit of
        // 2,147,483,647.
        mCreateTimeTextView.setText(FeatureFunction.getYearTime(mGroup.getGroupCreateTime() * 1000L));
        mGroupDescTextView.setText(mGroup.getGroupDescription());

        // Only one of the two member layouts is visible and clickable at a time; both reach the
        // same case in onClick.
        if (mIsHobbyGroup == 1) {
            mHobbyGroupMemberLayout.setVisibility(View.VISIBLE);
            mGroupMemberLayout.setVisibility(View.GONE);
            mHobbyGroupMemberLayout.setOnClickListener(this);
        } else {
            mHobbyGroupMemberLayout.setVisibility(View.GONE);
            mGroupMemberLayout.setVisibility(View.VISIBLE);
            mGroupMemberLayout.setOnClickListener(this);
        }
        // "My name in this group" shows extend.name when it is non-empty and otherwise falls back
        // to the logged-in user's name.
        if (mGroup.extend != null) {
            if (!TextUtils.isEmpty(mGroup.extend.name)) {
                mMyGroupNameTextView.setText(mGroup.extend.name);
            } else {
                mMyGroupNameTextView.setText(Common.getLoginResult(mContext).name);
            }
        } else {
            mMyGroupNameTextView.setText(Common.getLoginResult(mContext).name);
        }

        // For a group not yet joined, the in-group section is hidden and the button reads "进入群"
        // when autointo is 1 or "申请入群" otherwise; onClick checks only the join flag, so both texts
        // lead to ApplyJoinGroupActivity.
        if (mGroup.getGroupIsJoin() == 0) {
            mInGroupInfoLayout.setVisibility(View.GONE);
            if (mGroup.autointo == 1) {
                mJoinChatBtn.setText("进入群");
            } else {
                mJoinChatBtn.setText("申请入群");
            }
        } else {
            // Joined members see the invite button and the in-group settings, and the main button
            // opens the chat.
            mInviteBtn.setVisibility(View.VISIBLE);
            mInGroupInfoLayout.setVisibility(View.VISIBLE);
            mJoinChatBtn.setText("进入聊天");
        }
        // Runs last, so the avatar row is built from the group that was just loaded.
        showMember();
    }

    /**
     * Removing the old avatars first means repeated refreshes replace the row instead of adding to
     * it.
     */
    private void showMember() {
        if (mMemberLayout.getChildCount() > 0) {
            mMemberLayout.removeAllViews();
        }
        // A null or empty member list leaves the row empty.
        if (mGroup.mUserList == null || mGroup.mUserList.size() <= 0) {
            return;
        }
        final int len = mGroup.mUserList.size();
        // 最多添加4个用户
        int count = len > 4 ? 4 : len;
        // Each avatar is a square whose side is the screen width minus 130dp, split four ways; on
        // a 1080px screen where 130dp is 390px, each side is (1080 - 390) / 4 = 172px.
        int logoSize = (ScreenUtils.getScreenWidth(mContext) - FeatureFunction.dip2px(mContext, 130)) / 4;
        int padding = FeatureFunction.dip2px(mContext, 5);
        for (int i = 0; i < count; i++) {
            // Each avatar gets its own LayoutParams object, and a 5dp padding is applied inside
            // that square.
            ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(logoSize, logoSize);
            View view = LayoutInflater.from(mContext).inflate(R.layout.circle_image, null);
            view.setLayoutParams(layout);
            view.setPadding(padding, padding, padding, padding);
            RoundImageView head = (RoundImageView) view.findViewById(R.id.member_head);
            // The default header image is set first, so members with no head URL, or whose image
            // has not loaded, still show a placeholder.
            head.setImageResource(R.drawable.contact_default_header);
            if (!TextUtils.isEmpty(mGroup.mUserList.get(i).head)) {
                mImageLoader.loadImage(mContext, head, mGroup.mUserList.get(i).head);
            }
            mMemberLayout.addView(view);
        }
    }

    /**
     * Fetches details for groupId and does nothing if the id is null; with no logged-in uid it
     * opens LoginActivity and sends no request.
     */
    private void getGroupDetail() {
        if (groupId == null) {
            return;
        }
        String uid = Common.getUid(mContext);
        if (TextUtils.isEmpty(uid)) {
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("groupid", groupId);
        // The progress dialog is hidden in both the error and the completion callback, so it
        // closes whatever the outcome.
        showProgressDialog();
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject array) {
                hideProgressDialog();
                if (!isSuccess) {
                    return;
                }
                // The "data" field is parsed into a new Group that replaces mGroup completely; if
                // parsing returns null, mGroup becomes null, the views keep their old values, and
                // handlers that check mGroup then show "群不存在".
                mGroup = JSONObject.parseObject(array.getString("data"), Group.class);
                if (mGroup != null) {
                    setTitleContent(mGroup);
                    setValue();
                }
            }
        }, "https://www.server.example/index.php" + GlobalInterface.DETAIL, map);
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first and the keyboard is hidden before the tap is sent on by view
        // id.
        super.onClick(v);
        hideKeyboard();
        switch (v.getId()) {
            case R.id.clear_layout:
                // Only asks for confirmation here; the session is deleted in createDialog's
                // confirm handler.
                createDialog(mContext, mContext.getResources().getString(R.string.are_you_clear_message),
                        mContext.getResources().getString(R.string.ok));
                break;
            case R.id.commint_btn: {
                // 申请入群
                if (mGroup == null) {
                    new XZToast(mContext, "群不存在");
                    return;
                }
                // Users who have not joined go to the apply screen with the whole group, whatever
                // the autointo flag is.
                if (mGroup.getGroupIsJoin() == 0) {
                    mJoinChatBtn.setText("申请入群");

                    Intent intent = new Intent();
                    intent.setClass(mContext, ApplyJoinGroupActivity.class);
                    intent.putExtra("group", mGroup);
                    startActivity(intent);
                    return;
                }
                // Joined users open the chat with the session, the group id, the join flag and the
                // group.
                Intent intent = new Intent();
                intent.setClass(mContext, ChatMainActivity.class);
                intent.putExtra("session", mSession);
                intent.putExtra("group_id", mGroup.getGroupID());
                intent.putExtra("is_join", mGroup.getGroupIsJoin());
                intent.putExtra("group", mGroup);
                startActivity(intent);
            }
            break;
            case R.id.leftlayout:
                finish();
                break;
            // This button is wired only for joined groups in setTitleContent; roles 1 and 3 get
            // the edit-and-report menu, and every other role gets the quit-and-report menu.
            case R.id.right_btn:
                // 更多
                if (mGroup == null) {
                    new XZToast(mContext, "群不存在");
                    return;
                }
                // 群主和管理员具备编辑群信息和举报
                if (mGroup.extend.role == 1 || mGroup.extend.role == 3) {
                    managerMoreDialog();
                } else {
                    showMoreDialog();
                }
                break;
            // Opens the QR screen using the group's small logo, name and id, with the id sent as
            // "qrid".
            case R.id.group_num_layout: {
                Intent intent = new Intent();
                intent.putExtra("head", mGroup.getGroupLogoSmall());
                intent.putExtra("name", mGroup.getGroupName());
                intent.putExtra("qrid", mGroup.getGroupID());
                intent.setClass(mContext, QRDetailActivity.class);
                startActivity(intent);
            }
            break;
            // Viewing the creator's profile requires a login; without a uid the login screen opens
            // instead.
            case R.id.group_logo_layout:
                // 点击头像
                if (TextUtils.isEmpty(Common.getUid(mContext))) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(mContext, OtherUserInfoActivity.class);
                intent.putExtra("fuid", mGroup.user.uid);
                intent.putExtra("user", mGroup.user);
                startActivity(intent);
                break;
            case R.id.group_member_layout:
            case R.id.hobby_group_member_layout:
                // 点击进入群成员录
                if (mGroup == null) {
                    new XZToast(mContext, "群不存在");
                    return;
                }

                // Because && binds tighter than ||, this reads as "hobby group and joined, or not
                // a hobby group"; a hobby group the user has not joined, or any other flag value,
                // gets no response to the tap.
                if (mIsHobbyGroup == 1 && mGroup.getGroupIsJoin() == 1
                        || mIsHobbyGroup == 0) {
                    Intent intent2 = new Intent();
                    intent2.setClass(mContext, GroupPartnerActivity.class);
                    intent2.putExtra("groupid", mGroup.getGroupID());
                    intent2.putExtra("isjoin", mGroup.getGroupIsJoin());
                    // The role extra is added only when extend data exists, so the receiving
                    // screen may get no role.
                    if (mGroup.extend != null) {
                        intent2.putExtra("role", mGroup.extend.role);
                    }
                    intent2.putExtra("is_hobby_grup", mIsHobbyGroup);
                    startActivity(intent2);
                }
                break;
            case R.id.invite_btn:
            case R.id.normal_invite_btn: {
                // Inviting needs a non-empty group id; the current member list is sent only when
                // it has entries, and the screen is opened for a result under INVITE_REQUEST.
                if (mGroup != null && !TextUtils.isEmpty(mGroup.getGroupID())) {
                    Intent intent3 = new Intent();
                    intent3.setClass(mContext, InvitePersonJoinGroupActivity.class);
                    intent3.putExtra("groupid", mGroup.getGroupID());
                    // 添加群成员
                    if (mGroup != null && mGroup.mUserList != null && mGroup.mUserList.size() > 0) {
                        intent3.putExtra("users", (Serializable) mGroup.mUserList);
                    }
                    startActivityForResult(intent3, INVITE_REQUEST);
                } else {
                    new XZToast(mContext, "群不存在");
                    return;
                }
            }
            break;
            case R.id.my_group_card_layout:
                // 点击查看我在群里的名片
                if (mGroup.extend == null) {
                    return;
                }
                Intent intent5 = new Intent();
                intent5.setClass(mContext, GroupMemberCardActivity.class);
                // Builds a new User from the extend fields rather than passing extend, because the
                // card screen expects a "user" extra.
                User userNew = new User();
                userNew.name = mGroup.extend.name;
                userNew.head = mGroup.extend.head;
                userNew.uid = mGroup.extend.uid;
                userNew.role = mGroup.extend.role;
                intent5.putExtra("user", userNew);
                intent5.putExtra("groupid", mGroup.getGroupID());
                intent5.putExtra("role", mGroup.extend.role);
                startActivity(intent5);
                break;
            case R.id.set_msg_layout:
                //设置消息提示框
                showSetMsgDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 邀请人进群
     *
     * @param user
     */
    private void inviteSingleJoinUser(User user) {
        // Sends one invitation: it needs a group id and a logged-in uid, posts uid, groupid and
        // the invitee as fuid, and on success shows "审核中,请稍候...".
        if (mGroup == null || TextUtils.isEmpty(mGroup.getGroupID())) {
            new XZToast(mContext, "群不存在");
            return;
        }
        String uid = Common.getUid(mContext);
        if (TextUtils.isEmpty(uid)) {
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("groupid", mGroup.getGroupID());
        map.put("fuid", user.uid);
        showProgressDialog();
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject array) {
                hideProgressDialog();
                if (!isSuccess) {
                    return;
                }
                new XZToast(mContext, "审核中,请稍候...");
            }
        }, "https://www.server.example/index.php" + GlobalInterface.INVITE, map);
    }

    /**
     * Invites several users in one request by sending their uids as one comma-joined fuid value;
     * it checks the group and login the same way as the single-user invite.
     */
    private void inviteUser(List<User> lists) {
        if (mGroup == null || TextUtils.isEmpty(mGroup.getGroupID())) {
            new XZToast(mContext, "群不存在");
            return;
        }
        String uid = Common.getUid(mContext);
        if (TextUtils.isEmpty(uid)) {
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            return;
        }
        String index = "";
        // A comma follows every uid except the last; for example, uids 7, 9 and 12 become
        // "7,9,12", and an empty list sends "".
        for (int i = 0; i < lists.size(); i++) {
            if (i < lists.size() - 1) {
                index = index + lists.get(i).uid + ",";
            } else {
                index = index + lists.get(i).uid;
            }
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("groupid", mGroup.getGroupID());
        map.put("fuid", index);
        showProgressDialog();
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject array) {
                hideProgressDialog();
                if (!isSuccess) {
                    return;
                }
                new XZToast(mContext, "审核中,请稍候...");
            }
        }, "https://www.server.example/index.php" + GlobalInterface.INVITE, map);
    }

    /**
     * Leaves the group; on success it sends three broadcasts so other screens can close or refresh
     * their group lists, then finishes this screen, and on error it shows the error message.
     */
    private void quit() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", Common.getUid(mContext));
        map.put("groupid", mGroup.getGroupID());
        showProgressDialog();
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                new XZToast(mContext, error.errorMsg);
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject object) {
                hideProgressDialog();
                if (!isSuccess) {
                    return;
                }
                sendBroadcast(new Intent("com.lovelife.intent.action.DESTORY_ACTION"));

                sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_HOBBY_GROUP_LIST"));
                sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_GROUP_LIST"));
                finish();
            }
        }, "https://www.server.example/index.php" + GlobalInterface.QUIT, map);
    }

    // 申请成为群管理员
    private void applyGroupManager() {
        // Asks to become a group manager by posting uid and groupid, and shows "审核中..." when the
        // server reports success.
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", Common.getUid(mContext));
        map.put("groupid", mGroup.getGroupID());
        showProgressDialog();
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject object) {
                hideProgressDialog();
                if (!isSuccess) {
                    return;
                }
                new XZToast(mContext, "审核中...");
            }
        }, "https://www.server.example/index.php" + GlobalInterface.APPLYGROUPMANAGER, map);
    }

    // 群设置，参数为 -1 时不提交该项
    private void setting(int getmsg, int isViewInfo, int isViewDynamics, int isMemberView) {
        // Each of the four setting arguments is sent only if it is not -1, as its decimal string;
        // uid and groupid are always sent.
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", Common.getUid(mContext));
        map.put("groupid", mGroup.getGroupID());

        // When every argument is -1 there is nothing to change, so the method returns before
        // showing the progress dialog or sending a request.
        if (getmsg == -1 && isViewInfo == -1 && isViewDynamics == -1 && isMemberView == -1) {
            return;
        }
        if (getmsg != -1) {
            map.put("getmsg", String.valueOf(getmsg));
        }
        if (isViewInfo != -1) {
            map.put("isViewInfo", String.valueOf(isViewInfo));
        }
        if (isViewDynamics != -1) {
            map.put("isViewDynamics", String.valueOf(isViewDynamics));
        }
        if (isMemberView != -1) {
            map.put("isMemberView", String.valueOf(isMemberView));
        }
        showProgressDialog();
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                new XZToast(mContext, error.errorMsg);
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject object) {
                hideProgressDialog();
                if (!isSuccess) {
                    return;
                }
                // Logs the raw response before showing the success toast.
                Log.e("群设置", object.toString());
                new XZToast(mContext, "操作成功");
            }
        }, "https://www.server.example/index.php" + GlobalInterface.SETTING, map);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a RESULT_OK reply from the invite screen; that screen returns one user
        // under "inviteUser", which is then sent through the single-user invite.
        if (requestCode == INVITE_REQUEST) {
            if (resultCode == RESULT_OK) {
                User inviteUser = (User) data.getSerializableExtra("inviteUser");
                if (inviteUser != null) {
                    inviteSingleJoinUser(inviteUser);
                }
            }
        }
    }

    /**
     * Builds the clear-history confirmation from card_dialog, with the given message as its title
     * and the given text on the confirm button.
     */
    protected void createDialog(Context context, String messgae, String btnText) {
        mPhoneDialog = new Dialog(context, R.style.dialog);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.card_dialog, null);
        mPhoneDialog.setContentView(v);
        mPhoneDialog.show();
        // Not cancelable, so only the two buttons can close it.
        mPhoneDialog.setCancelable(false);
        mPhoneDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView title = (TextView) v.findViewById(R.id.card_title);
        title.setText(messgae);
        Button yes = (Button) v.findViewById(R.id.yes);
        yes.setText(btnText);
        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v1) {
                if (mPhoneDialog != null) {
                    mPhoneDialog.dismiss();
                    mPhoneDialog = null;
                }
                // The chat history is deleted only when a session exists; after that, one
                // broadcast refreshes the chat list and another asks pages listening for it to
                // close.
                if (mSession != null) {
                    TCChatManager.getInstance().deleteSession(mSession.getFromId(), mSession.getChatType());
                    //发送一条广播更新聊天列表
                    sendBroadcast(new Intent("com.lovelife.intent.action.UPDATE_COUNT_ACTION"));
                    sendBroadcast(new Intent("com.research.intent.action.ACTION_CLOSE_PAGE"));
                    new XZToast(mContext, "清除成功");
                }
            }
        });
        Button no = (Button) v.findViewById(R.id.no);
        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPhoneDialog != null) {
                    mPhoneDialog.dismiss();
                    mPhoneDialog = null;
                }
            }
        });

    }
    /**
     * Option 0 sends getmsg 1, option 1 sends 2, and option 2 sends 0; the label changes before
     * the request, so it shows the choice even if the server call fails.
     */
    private void showSetMsgDialog() {
        MMAlert.showAlert(mContext, "", new String[]{"开启提醒", "无声模式", "关闭提醒"}, "",
                new MMAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 0:
                                mTipMsgTextViwe.setText("开启提醒");
                                setting(1, -1, -1, -1);
                                break;
                            case 1:
                                mTipMsgTextViwe.setText("无声模式");
                                setting(2, -1, -1, -1);
                                break;
                            case 2:
                                mTipMsgTextViwe.setText("关闭提醒");
                                setting(0, -1, -1, -1);
                                break;
                            default:// 取消
                                break;
                        }
                    }
                });
    }


    /**
     * Manager menu: option 0 opens the edit screen with the whole group as "groupDetail", and
     * option 1 opens the report screen with type 1 and the group id as "reportId".
     */
    private void managerMoreDialog() {
        MMAlert.showAlert(mContext, "", new String[]{"编辑群资料","举报"}, "",
                new MMAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 0:
                                Intent intent = new Intent();
                                intent.putExtra("groupDetail",mGroup);
                                intent.setClass(mContext, EditGroupInfoActivity.class);
                                startActivity(intent);
                                break;
                            case 1:
                                Intent intent2 = new Intent();
                                intent2.putExtra("type",1);
                                intent2.putExtra("reportId",mGroup.getGroupID());
                                intent2.setClass(mContext, UserReportActivity.class);
                                mContext.startActivity(intent2);
                                break;
                            default:// 取消
                                break;
                        }
                    }
                });
    }


    /**
     * Member menu: option 0 leaves the group at once, with no further confirmation, and option 1
     * opens the same report screen as the manager menu.
     */
    private void showMoreDialog() {
        MMAlert.showAlert(mContext, "", new String[]{"退出群", "举报群"}, "",
                new MMAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 0:
                                quit();
                                break;
                            case 1:
                                Intent intent2 = new Intent();
                                intent2.putExtra("type",1);
                                intent2.putExtra("reportId",mGroup.getGroupID());
                                intent2.setClass(mContext, UserReportActivity.class);
                                mContext.startActivity(intent2);
                                break;
                            default:// 取消
                                break;
                        }
                    }
                });
    }

    /**
     * Each switch controls one setting field: checked sends 1, unchecked sends 0, and the other
     * three fields are left as -1 so they are not sent.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.checkbox:
                if (isChecked){
                    setting(-1, 1, -1, -1);
                }else {
                    setting(-1, 0, -1, -1);
                }
                break;
            case R.id.checkbox_moving:
                if (isChecked){
                    setting(-1, -1, 1, -1);
                }else {
                    setting(-1, -1, 0, -1);
                }
                break;
            case R.id.checkbox_me:
                if (isChecked){
                    setting(-1, -1, -1, 1);
                }else {
                    setting(-1, -1, -1, 0);
                }
                break;
        }
    }

    /**
     * Unregisters the receiver that setupViews registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRefresReceiver != null) {
            unregisterReceiver(mRefresReceiver);
        }
    }
}
