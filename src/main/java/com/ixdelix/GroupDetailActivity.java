/*
 * Shows one group's profile and settings, and lets the viewer join, chat, mute members or change
 * settings according to the role in the detail response. setupViews reads the extras, finds or
 * builds a chat session, binds views, builds reusable dialogs and requests the detail, whose
 * callback replaces mGroup and calls setValue. Setting clicks change working fields or mGroup
 * flags, redraw, then save through editGroup on a worker thread or, for top and mute, through
 * setChatSetting. Joining passes a price confirmation, a reason and, when paid, a six-digit
 * password before applyTeam. Refresh broadcasts, UpdateTeam events, mute changes and successful
 * applications reload the detail.
 */
package com.ixdelix;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.tts.tools.SharedPreferencesUtils;
import com.bumptech.glide.Glide;
import com.ixdelix.activity.ChatBackgroundActivity;
import com.ixdelix.activity.ChatRecordActivity;
import com.ixdelix.activity.EditGroupInfoActivity;
import com.ixdelix.activity.InvitePersonJoinGroupActivity;
import com.ixdelix.activity.QRDetailActivity;
import com.ixdelix.activity.UserReportActivity;
import com.ixdelix.adapter.ListOnclickLister;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.ChatSetEnity;
import com.ixdelix.entity.Group;
import com.ixdelix.entity.ParamsKey;
import com.ixdelix.entity.TeamMember;
import com.ixdelix.entity.User;
import com.ixdelix.event.UpdateApplyTeam;
import com.ixdelix.event.UpdateTeam;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.FileUtils;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.net.LoveLifeException;
import com.ixdelix.util.GlideUtils;
import com.ixdelix.widget.CircleImageView;
import com.ixdelix.widget.MMAlert;
import com.ixdelix.widget.MyGridView;
import com.ixdelix.widget.SoftKeyboardStateHelper;
import com.ixdelix.widget.TextEditTextView;
import com.ixdelix.widget.VerificationCode.VerificationCodeView;
import com.ixdelix.widget.dialog.CenterDialog;
import com.ixdelix.widget.dialog.CenterListDialog;
import com.ixdelix.widget.dialog.InputPasswordDialog;
import com.nanchen.compresshelper.CompressHelper;
import com.umeng.socialize.controller.utils.ToastUtil;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCSession;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnCheckedChangeListener so onCheckedChanged can turn three checkboxes into setting
 * calls. Views are also given this activity as their click listener, which routes every tap to
 * onClick, where the view id picks the action.
 */
public class GroupDetailActivity extends IndexActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * mRefresReceiver listens for this action, and receiving it reloads the group detail from the
     * server. Other screens can broadcast it to make this screen redraw.
     */
    public final static String ACTION_REFRESH_GROUP_DETAIL = "com.lovelife.intent.action.ACTION_REFRESH_GROUP_DETAIL";
    public final static String ACTION_AGREE_ADD_GROUP = "com.lovelife.intent.action.ACTION_AGREE_ADD_GROUP";
    /**
     * Starts as the "group" extra and is then replaced by the parsed detail in getGroupDetail.
     * Toggles write straight into its flags before editGroup or setChatSetting sends them. Click
     * handlers read it, so they assume an extra or a detail has been loaded.
     */
    private Group mGroup;

    private LinearLayout ll_team_report;

    private TextView tv_team_name;
    private LinearLayout ll_team_head;
    private TextView tv_team_master;
    private LinearLayout ll_team_manage;
    private LinearLayout ll_team_nick;
    private TextView tv_team_nick;
    private LinearLayout ll_team_notice;
    private TextView tv_team_manage;
    private TextView tv_team_notice;
    private TextView tv_team_address;
    private LinearLayout ll_team_master;
    private MyGridView gridview;
    private LinearLayout ll_team_address;
    private LinearLayout ll_team_history;
    private LinearLayout ll_team_auth_new_member;
    private ImageView iv_team_auth_new_member;
    private LinearLayout ll_team_forbidden;
    private ImageView iv_team_forbidden;
    private LinearLayout ll_team_chat_top;
    private ImageView iv_team_chat_top;
    private LinearLayout ll_team_chat_disturb;
    private ImageView iv_team_chat_disturb;
    private LinearLayout ll_team_temp_chat;
    private ImageView iv_team_temp_chat;
    private LinearLayout ll_team_add_friend;
    private ImageView iv_team_add_friend;
    private LinearLayout ll_team_chat_bg;
    private TextView tv_clear_record;
    private TextView tv_del_team;
    private TextView tv_save;
    private TextView tv_apply_team;
    private ImageView iv_team_name_arrow;
    private ImageView iv_team_head_arrow;
    private ImageView iv_team_manage_arrow;

    private CircleImageView iv_team_head;
    /**
     * Path of the compressed avatar picked through Matisse in onActivityResult. editGroup(true)
     * sends it as logosmall.
     */
    private String mImageFilePahth;


    /**
     * Request code for InvitePersonJoinGroupActivity. In onActivityResult, a returned inviteUser
     * under this code goes to inviteSingleJoinUser.
     */
    private static final int INVITE_REQUEST = 1110;
    private ImageView iv_team_auth_type_one;
    private ImageView iv_team_auth_type_two;
    private ImageView iv_team_auth_type_three;
    private ImageView iv_team_open_type_one;
    private ImageView iv_team_open_type_two;
    private ImageView iv_team_charge_one;
    private ImageView iv_team_charge_two;
    private LinearLayout ll_team_qrcode;
    private LinearLayout ll_team_price;
    private TextView tv_team_price;
    private TagFlowLayout id_flowlayout;
    private LinearLayout ll_price;
    private TextEditTextView et_price;
    /**
     * Parsed from mGroup.current_role in setValue, and -1 when that string is empty. Values 0, 1
     * and 4 get the member layout and grid tiles. Only 1 and 4 may long-press to mute, and only 1
     * may edit name, head and managers. Any other value gets the applicant layout.
     */
    private int current_role;
    private String real_status;
    /**
     * Group id from the "groupId" extra, used by every request. getGroupDetail and shieldUser do
     * nothing while it is null, and it is written onto each newly parsed mGroup.
     */
    private String groupId;
    private Dialog mPhoneDialog;
    /**
     * Session for this group, either stored or built from the extra. Entering the chat, clearing
     * the record and setChatSetting use it.
     */
    private TCSession mSession;
    /**
     * Grid source rebuilt by showMember. It holds the server members followed by one or two
     * placeholder tiles whose type is not 0.
     */
    private List<TeamMember> users;
    /**
     * Working copies of the join settings. setValue loads them from mGroup, clicks change them,
     * setGroupSetValue draws from them and editGroup sends them, so they can differ from mGroup
     * until the next reload.
     */
    private int check_type;
    private int tourist_look;
    private int search_show;
    private int join_type;
    /**
     * Amount kept as text, taken from mGroup or from et_price. When it is empty, closing the
     * keyboard switches join_type back to 0 on screen.
     */
    private String join_money;
    /**
     * Join reason typed in dialog2. applyTeam reads this field instead of taking a parameter, so
     * it must be set before the call, and it stays set for the retry started by UpdateApplyTeam.
     */
    String content = "";
    private Dialog passwordDialog;
    private VerificationCodeView verificationCodeView;
    /**
     * Last six-digit pay password entered. It is kept so updateApplyTeam can send the application
     * again with it.
     */
    private String password;
    /**
     * First text of dialog3. setValue and the apply click fill it with the join price before the
     * confirmation shows.
     */
    private TextView priceTitle;


    /**
     * Registers for EventBus events here, and onDestroy unregisters. setupViews looks up its views
     * in the layout set here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_detail_view);
        EventBus.getDefault().register(this);
    }

    /**
     * Builds a fallback session, binds views and listeners, builds the dialogs, starts the detail
     * request and registers mRefresReceiver.
     */
    @Override
    public void setupViews() {
        setTitleLayout("群信息");
        // The extra may be absent. In that case mGroup is filled only when the detail request
        // succeeds.
        mGroup = (Group) getIntent().getSerializableExtra("group");
        groupId = getIntent().getStringExtra("groupId");
        // Looks for a stored session of chat type 200 under groupId. A new one is built from the
        // extra only when none is stored.
        mSession = TCChatManager.getInstance().getSessionByID(groupId, 200);
        // With no stored session and no group extra, mSession stays null. Clearing the record then
        // does nothing, and setChatSetting skips the session update.
        if (mSession == null) {
            if (mGroup != null) {
                // The fallback copies id, name and small logo from the extra, the fields that
                // entering the chat and clearing records rely on.
                mSession = new TCSession();
                mSession.setChatType(200);
                mSession.setFromId(mGroup.getGroupID());
                mSession.setSessionName(mGroup.getGroupName());
                mSession.setSessionHead(mGroup.getGroupLogoSmall());
            }
        }

        // Each row is bound together with its icon or text and gets this activity as click
        // listener, and onClick tells them apart by id.
        tv_team_name = findViewById(R.id.tv_team_name);
        iv_team_name_arrow = findViewById(R.id.iv_team_name_arrow);
        findViewById(R.id.ll_team_name).setOnClickListener(this);
        ll_team_head = findViewById(R.id.ll_team_head);
        iv_team_head = findViewById(R.id.iv_team_head);
        iv_team_head_arrow = findViewById(R.id.iv_team_head_arrow);
        ll_team_head.setOnClickListener(this);
        ll_team_master = findViewById(R.id.ll_team_master);
        tv_team_master = findViewById(R.id.tv_team_master);
        ll_team_master.setOnClickListener(this);
        ll_team_manage = findViewById(R.id.ll_team_manage);
        tv_team_manage = findViewById(R.id.tv_team_manage);
        iv_team_manage_arrow = findViewById(R.id.iv_team_manage_arrow);
        ll_team_manage.setOnClickListener(this);

        gridview = findViewById(R.id.gridview);
        id_flowlayout = findViewById(R.id.id_flowlayout);

        ll_team_address = findViewById(R.id.ll_team_address);
        tv_team_address = findViewById(R.id.tv_team_address);
        ll_team_address.setOnClickListener(this);

        ll_team_qrcode = findViewById(R.id.ll_team_qrcode);
        ll_team_qrcode.setOnClickListener(this);

        ll_team_price = findViewById(R.id.ll_team_price);
        tv_team_price = findViewById(R.id.tv_team_price);
        ll_team_price.setOnClickListener(this);

        ll_team_nick = findViewById(R.id.ll_team_nick);
        tv_team_nick = findViewById(R.id.tv_team_nick);
        ll_team_nick.setOnClickListener(this);

        ll_team_notice = findViewById(R.id.ll_team_notice);
        tv_team_notice = findViewById(R.id.tv_team_notice);
        ll_team_notice.setOnClickListener(this);

        ll_team_history = findViewById(R.id.ll_team_history);
        ll_team_history.setOnClickListener(this);

        ll_team_auth_new_member = findViewById(R.id.ll_team_auth_new_member);
        iv_team_auth_new_member = findViewById(R.id.iv_team_auth_new_member);
        ll_team_auth_new_member.setOnClickListener(this);
        ll_team_forbidden = findViewById(R.id.ll_team_forbidden);
        iv_team_forbidden = findViewById(R.id.iv_team_forbidden);
        ll_team_forbidden.setOnClickListener(this);

        ll_team_chat_top = findViewById(R.id.ll_team_chat_top);
        iv_team_chat_top = findViewById(R.id.iv_team_chat_top);
        ll_team_chat_top.setOnClickListener(this);

        ll_team_chat_disturb = findViewById(R.id.ll_team_chat_disturb);
        iv_team_chat_disturb = findViewById(R.id.iv_team_chat_disturb);
        ll_team_chat_disturb.setOnClickListener(this);


        ll_team_temp_chat = findViewById(R.id.ll_team_temp_chat);
        iv_team_temp_chat = findViewById(R.id.iv_team_temp_chat);
        ll_team_temp_chat.setOnClickListener(this);

        ll_team_add_friend = findViewById(R.id.ll_team_add_friend);
        iv_team_add_friend = findViewById(R.id.iv_team_add_friend);
        ll_team_add_friend.setOnClickListener(this);

        ll_team_chat_bg = findViewById(R.id.ll_team_chat_bg);
        ll_team_chat_bg.setOnClickListener(this);

        tv_clear_record = findViewById(R.id.tv_clear_record);
        tv_clear_record.setOnClickListener(this);

        tv_del_team = findViewById(R.id.tv_del_team);
        tv_del_team.setOnClickListener(this);

        tv_save = findViewById(R.id.tv_save);
        tv_save.setOnClickListener(this);

        tv_apply_team = findViewById(R.id.tv_apply_team);
        tv_apply_team.setOnClickListener(this);

        // Runs before getGroupDetail because setValue, reached from that request's callback,
        // writes into priceTitle, which initDialog creates.
        initDialog();

        getGroupDetail();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_REFRESH_GROUP_DETAIL);
        // Registered once per activity and unregistered in onDestroy. Only
        // ACTION_REFRESH_GROUP_DETAIL is in the filter.
        registerReceiver(mRefresReceiver, intentFilter);

        ll_team_report = findViewById(R.id.ll_team_report);
        findViewById(R.id.ll_team_report).setOnClickListener(this);
        // The auth-type, open-type and charge rows share this listener. onClick sets check_type,
        // tourist_look, search_show or join_type from the row id and saves at once.
        findViewById(R.id.ll_team_auth_type_one).setOnClickListener(this);
        findViewById(R.id.ll_team_auth_type_two).setOnClickListener(this);
        findViewById(R.id.ll_team_auth_type_three).setOnClickListener(this);
        findViewById(R.id.ll_team_open_type_one).setOnClickListener(this);
        findViewById(R.id.ll_team_open_type_two).setOnClickListener(this);
        findViewById(R.id.ll_team_charge_one).setOnClickListener(this);
        findViewById(R.id.ll_team_charge_two).setOnClickListener(this);


        ll_price = findViewById(R.id.ll_price);
        et_price = findViewById(R.id.et_price);
        // The keyboard's Done key saves the price. Non-empty text is copied into join_money and
        // mGroup.join_money, and editGroup then sends every setting. Empty text only shows a
        // toast. Done is consumed in both cases, and any other action returns false so default
        // handling goes on.
        et_price.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String to = et_price.getText().toString();
                    if (!TextUtils.isEmpty(to)) {
                        join_money = to;
                        mGroup.join_money = join_money;
                        hideKeyboard();
                        editGroup(false);
                    } else {
                        ToastUtil.showToast(mContext, "请输入金额");
                        return true;
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

        // If the keyboard is hidden with no amount saved, paid joining is switched back to free on
        // screen and redrawn. Nothing is sent until the next editGroup.
        et_price.setOnKeyBoardHideListener(new TextEditTextView.OnKeyBoardHideListener() {
            @Override
            public void onKeyHide(int keyCode, KeyEvent event) {
                if (TextUtils.isEmpty(join_money)) {
                    join_type = 0;
                    setGroupSetValue();
                }
            }
        });

        // A second watcher applies the same reset when the soft keyboard closes by any means, not
        // only through the key event caught above.
        setListenerFotEditText(et_price);

        iv_team_auth_type_one = findViewById(R.id.iv_team_auth_type_one);
        iv_team_auth_type_two = findViewById(R.id.iv_team_auth_type_two);
        iv_team_auth_type_three = findViewById(R.id.iv_team_auth_type_three);
        iv_team_open_type_one = findViewById(R.id.iv_team_open_type_one);
        iv_team_open_type_two = findViewById(R.id.iv_team_open_type_two);
        iv_team_charge_one = findViewById(R.id.iv_team_charge_one);
        iv_team_charge_two = findViewById(R.id.iv_team_charge_two);

        iniPasswordDialog();
    }


    /**
     * Builds the pay-password dialog once. The content text is hidden, and the money text is
     * filled from mGroup.join_money each time dialog2 opens the dialog. Completed input closes the
     * dialog and submits through applyTeam.
     */
    private void iniPasswordDialog() {
        InputPasswordDialog.Builder builder = new InputPasswordDialog.Builder(this);
        passwordDialog = builder.create();
        contetntTextView = builder.getContetntTextView();
        contetntTextView.setVisibility(View.GONE);
        moneyTextView = builder.getMoneyTextView();
        verificationCodeView = builder.getVerificationCodeView();
        verificationCodeView.setPwdMode(true);
        verificationCodeView.setInputCompleteListener(new VerificationCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {

                password = verificationCodeView.getInputContent();
                // Submits only a full six-character entry. A shorter input keeps the dialog
                // waiting for more digits.
                if (!TextUtils.isEmpty(password) && password.length() == 6) {
                    // The box is cleared before dismissing so the next attempt starts empty. The
                    // entered value stays in the password field for a possible retry.
                    verificationCodeView.clearInputContent();
                    passwordDialog.dismiss();
                    EditText et = verificationCodeView.getEditText();
                    showSoftInputFromWindow(et);
                    applyTeam(password);
                }
            }

            @Override
            public void deleteContent() {

            }
        });
    }


    /**
     * 显示键盘
     *
     * @param mEtInput
     */
    public void showSoftInputFromWindow(EditText mEtInput) {
        // The view is made focusable and then focused before showSoftInput, because the input
        // method attaches to the focused view.
        mEtInput.setFocusable(true);
        mEtInput.setFocusableInTouchMode(true);
        mEtInput.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) mEtInput.getContext().getSystemService(INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mEtInput, 0);
    }


    /**
     * dialog is the mute-duration list, dialog1 the custom duration input, dialog2 the join-reason
     * input and dialog3 the price confirmation. All four are built once in initDialog and reused.
     */
    private Dialog dialog, dialog1, dialog2, dialog3;
    private TextView contetntTextView;
    private TextView moneyTextView;

    /**
     * Watches the soft keyboard on the given view. Opening does nothing, and closing with no
     * join_money sets join_type to 0 and redraws the settings.
     */
    private void setListenerFotEditText(View editText) {
        SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(editText);
        softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {


            }

            @Override
            public void onSoftKeyboardClosed() {
                if (TextUtils.isEmpty(join_money)) {
                    join_type = 0;
                    setGroupSetValue();
                }
            }
        });
    }

    /**
     * Builds four dialogs that chain. The mute list calls shieldUser or opens the custom input.
     * The price confirmation leads to the reason input, which leads either to the password dialog
     * or straight to a free applyTeam.
     */
    private void initDialog() {
        // The list order must match the position switch below. The labels are 10 minutes, 1 hour,
        // 12 hours, 1 day, custom and lift mute.
        List<String> list = Arrays.asList("10分钟", "1小时", "12小时", "1天", "自定义", "取消禁言");
        dialog = new CenterListDialog.Builder(this, list, new ListOnclickLister() {
            @Override
            public void onclick(final View v, int p) {
                dialog.dismiss();
                // Position p maps to (action, time, unit): 10 minutes is (0, 10, 0), 1 hour (0, 1,
                // 1), 12 hours (0, 12, 1), 1 day (0, 1, 2) and lifting the mute (1, 0, 0). Going
                // by these labels, unit 0 is minutes, 1 is hours and 2 is days. Position 4 opens
                // the custom input instead of sending.
                switch (p) {
                    case 0:
                        shieldUser(0, 10, 0);
                        break;

                    case 1:
                        shieldUser(0, 1, 1);
                        break;

                    case 2:
                        shieldUser(0, 12, 1);
                        break;
                    case 3:
                        shieldUser(0, 1, 2);
                        break;
                    case 4:
                        dialog1.show();
                        break;
                    case 5:
                        shieldUser(1, 0, 0);
                        break;
                }
            }
        }).create();

        // Only the first text of the price confirmation (priceTitle) shows. Confirming moves on to
        // the reason input, so a paid application still asks for a reason first.
        CenterDialog.Builder builder = new CenterDialog.Builder(this);
        dialog3 = builder.create();
        priceTitle = builder.getTv_time_one();
        TextView tv_time_two = builder.getTv_time_two();
        tv_time_two.setVisibility(View.GONE);
        builder.getTv_confirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog3.dismiss();
                dialog2.show();
            }
        });


        // The reason input hides its first text and uses the second as the editable reason box.
        CenterDialog.Builder builder1 = new CenterDialog.Builder(this);
        dialog2 = builder1.create();
        TextView tv_time_one = builder1.getTv_time_one();
        final TextView et_content2 = builder1.getTv_time_two();
        tv_time_one.setVisibility(View.GONE);
        et_content2.setHint("请输入进群理由");
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) et_content2.getLayoutParams();
        // Sets the reason box to 60 dp, converted to pixels for the screen density.
        layoutParams.height = FeatureFunction.dip2px(mContext, 60);
        et_content2.setLayoutParams(layoutParams);
        builder1.getTv_confirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPayToTeam, set by the apply click, chooses the path here. When paying, the
                // password dialog opens showing the price. Otherwise applyTeam sends an empty
                // password straight away.
                content = et_content2.getText().toString();
                if (isPayToTeam) {
                    dialog3.dismiss();
                    moneyTextView.setText("¥" + mGroup.join_money);
                    EditText et = verificationCodeView.getEditText();
                    showSoftInputFromWindow(et);
                    passwordDialog.show();
                } else {
                    dialog3.dismiss();
                    applyTeam("");
                }

                dialog2.dismiss();
            }
        });


        // Custom mute input with a visible day label. Its value is sent with unit 2, the unit the
        // list pairs with days.
        final CenterDialog.Builder builder2 = new CenterDialog.Builder(this);
        dialog1 = builder2.create();
        TextView tv_confirm = builder2.getTv_confirm();
        TextView tv_time_one2 = builder2.getTv_time_one();
        final TextView et_content = builder2.getTv_time_two();
        TextView tv_day = builder2.getTv_day();
        tv_day.setVisibility(View.VISIBLE);
        tv_time_one2.setVisibility(View.GONE);
        et_content.setHint("请输入禁言时间");
        // Restricts the keyboard to digits. Text can still be too long to fit an int, which the
        // parse below catches.
        et_content.setInputType(InputType.TYPE_CLASS_NUMBER);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local content holds the typed duration and hides the join-reason field of
                // the same name inside this listener.
                String content = et_content.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    new XZToast(mContext, "请输入禁言时间");
                    return;
                } else {
                    // Text such as "3" parses to 3 and sends shieldUser(0, 3, 2). Text that
                    // overflows an int or cannot be parsed, and values of zero or below, are
                    // refused with a toast, and the dialog stays open.
                    int tim;
                    try {
                        tim = Integer.valueOf(content);
                    } catch (NumberFormatException e) {
                        new XZToast(mContext, "请输入禁言时间");
                        return;
                    }
                    if (tim <= 0) {
                        new XZToast(mContext, "禁言时间必须大于0");
                        return;
                    }
                    shieldUser(0, tim, 2);
                }
                // Reached only after a valid duration was sent, so bad input leaves the dialog up
                // for correction.
                dialog1.dismiss();
            }
        });
    }


    /**
     * Copies server values into the working fields and views, then shows or hides rows by
     * current_role. It finishes by building the label chips and the member grid from mGroup. A
     * null mGroup leaves the screen unchanged.
     */
    private void setValue() {
        if (mGroup == null) {
            return;
        }
        check_type = mGroup.check_type;
        tourist_look = mGroup.tourist_look;
        search_show = mGroup.search_show;
        join_type = mGroup.join_type;
        join_money = mGroup.join_money;
        // setGroupSetValue draws only from the working fields, so they are loaded first.
        setGroupSetValue();
        tv_team_nick.setText(mGroup.current_nickname);
        // Puts the id on the object that is later passed to other screens and read by click
        // handlers.
        mGroup.setGroupID(groupId);
        if (TextUtils.isEmpty(mGroup.current_role)) {
            current_role = -1;
            ll_team_report.setVisibility(View.GONE);
        } else {
            // Integer.valueOf throws on non-numeric text, so current_role must be a plain integer
            // string such as "1".
            current_role = Integer.valueOf(mGroup.current_role);
            ll_team_report.setVisibility(View.VISIBLE);
        }


        if (!TextUtils.isEmpty(mGroup.getGroupName()))
            tv_team_name.setText(mGroup.getGroupName());
        if (!TextUtils.isEmpty(mGroup.getGroupLogoSmall())) {
            GlideUtils.loadHead(mContext, mGroup.getGroupLogoSmall(), iv_team_head);
        }

        if (!TextUtils.isEmpty(mGroup.address)) {
            tv_team_address.setText(mGroup.address);
        }

        // A non-empty current_name replaces the current_nickname written above.
        if (!TextUtils.isEmpty(mGroup.current_name)) {
            tv_team_nick.setText(mGroup.current_name);
        }

        // The price and the prompt are filled only for join_type 1 with an amount. For example,
        // join_money "5" shows 5 in the price row and a red ¥ 5 in the prompt.
        if (mGroup.join_type == 1) {
            if (!TextUtils.isEmpty(mGroup.join_money)) {
                tv_team_price.setText(mGroup.join_money);
                priceTitle.setText(Html.fromHtml("入群需要支付：¥ <font color= '#FF0101'>" + mGroup.join_money + "</font> \n确定支付吗？"));
            }
        }


        if (!TextUtils.isEmpty(mGroup.content)) {
            tv_team_notice.setText(mGroup.content);
        } else {
            tv_team_notice.setText("暂无公告");
        }

        TeamMember lord = mGroup.lord;
        if (lord != null) {
            tv_team_master.setText(lord.getName());
        }

        // Names are joined with "、" and the trailing separator is cut, so members A and B give
        // "A、B". With no managers the text is left as it was.
        List<TeamMember> manages = mGroup.manages;
        String str = "";
        if (manages != null) {
            for (TeamMember tem : manages) {
                str += tem.getName() + "、";
            }
        }
        if (str.length() > 0) {
            str = str.substring(0, str.length() - 1);
            tv_team_manage.setText(str);
        }


        // Each switch icon shows open for flag 1 and closed for any other value. onClick follows
        // the same rule when a flag is toggled.
        if (mGroup.invite_check == 1) {
            iv_team_auth_new_member.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_open));
        } else {
            iv_team_auth_new_member.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_closed));
        }


        if (mGroup.is_banned == 1) {
            iv_team_forbidden.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_open));
        } else {
            iv_team_forbidden.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_closed));
        }


        if (mGroup.current_getmsg == 1) {
            iv_team_chat_disturb.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_open));
        } else {
            iv_team_chat_disturb.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_closed));
        }

        if (mGroup.current_is_top == 1) {
            iv_team_chat_top.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_open));
        } else {
            iv_team_chat_top.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_closed));
        }

        if (mGroup.is_tmp_chat == 1) {
            iv_team_temp_chat.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_open));
        } else {
            iv_team_temp_chat.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_closed));
        }

        if (mGroup.is_add_friend == 1) {
            iv_team_add_friend.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_open));
        } else {
            iv_team_add_friend.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_closed));
        }

        // These defaults apply before the role branches: nick and owner rows shown; edit arrows,
        // the manage block and the save button hidden. The branches below change only what
        // differs.
        ll_team_nick.setVisibility(View.VISIBLE);
        ll_team_master.setVisibility(View.VISIBLE);

        iv_team_name_arrow.setVisibility(View.GONE);
        iv_team_head_arrow.setVisibility(View.GONE);
        iv_team_manage_arrow.setVisibility(View.GONE);
        findViewById(R.id.ll_manage).setVisibility(View.GONE);
        tv_save.setVisibility(View.GONE);

        // Roles 0, 1 and 4 get an enter-chat button and the top and mute switches. Role 0 gets no
        // admin switches. Roles 1 and 4 get the manage block, all switches and save. Role 1 also
        // gets edit arrows, and its owner row is hidden.
        if (current_role == 0 || current_role == 1 || current_role == 4) {
            if (current_role == 0) {
                ll_team_notice.setVisibility(View.VISIBLE);
                ll_team_auth_new_member.setVisibility(View.GONE);
                ll_team_forbidden.setVisibility(View.GONE);
                ll_team_chat_top.setVisibility(View.VISIBLE);
                ll_team_chat_disturb.setVisibility(View.VISIBLE);
                ll_team_temp_chat.setVisibility(View.GONE);
                ll_team_add_friend.setVisibility(View.GONE);
                ll_team_chat_bg.setVisibility(View.GONE);
                tv_clear_record.setVisibility(View.VISIBLE);
                tv_del_team.setVisibility(View.VISIBLE);
                ll_team_price.setVisibility(View.GONE);
                tv_apply_team.setVisibility(View.VISIBLE);
                tv_apply_team.setText("进入该群");
            } else {
                if (current_role == 1) {
                    iv_team_name_arrow.setVisibility(View.VISIBLE);
                    iv_team_head_arrow.setVisibility(View.VISIBLE);
                    iv_team_manage_arrow.setVisibility(View.VISIBLE);
                    ll_team_master.setVisibility(View.GONE);

                }

                findViewById(R.id.ll_manage).setVisibility(View.VISIBLE);
                ll_team_notice.setVisibility(View.VISIBLE);
                ll_team_auth_new_member.setVisibility(View.VISIBLE);
                ll_team_forbidden.setVisibility(View.VISIBLE);
                ll_team_chat_top.setVisibility(View.VISIBLE);
                ll_team_chat_disturb.setVisibility(View.VISIBLE);
                ll_team_temp_chat.setVisibility(View.VISIBLE);
                ll_team_add_friend.setVisibility(View.VISIBLE);
                tv_clear_record.setVisibility(View.VISIBLE);
                tv_del_team.setVisibility(View.VISIBLE);
                tv_save.setVisibility(View.VISIBLE);
                ll_team_price.setVisibility(View.GONE);
                tv_apply_team.setVisibility(View.VISIBLE);
                tv_apply_team.setText("进入该群");
            }
        } else {
            // Any other role, including -1, hides history, switches, nick and record actions and
            // gets an apply button instead.
            ll_team_notice.setVisibility(View.GONE);
            ll_team_history.setVisibility(View.GONE);
            ll_team_auth_new_member.setVisibility(View.GONE);
            ll_team_forbidden.setVisibility(View.GONE);
            ll_team_chat_top.setVisibility(View.GONE);
            ll_team_chat_disturb.setVisibility(View.GONE);
            ll_team_temp_chat.setVisibility(View.GONE);
            ll_team_add_friend.setVisibility(View.GONE);
            ll_team_chat_bg.setVisibility(View.GONE);
            tv_clear_record.setVisibility(View.GONE);
            tv_del_team.setVisibility(View.GONE);
            ll_team_nick.setVisibility(View.GONE);

            // The price row appears only when join_money is a decimal above zero. "9.9" shows it,
            // while "0.00" compares equal to zero and hides it.
            if (!TextUtils.isEmpty(mGroup.join_money)) {
                if (new BigDecimal(mGroup.join_money).compareTo(BigDecimal.ZERO) == 1) {
                    ll_team_price.setVisibility(View.VISIBLE);
                } else {
                    ll_team_price.setVisibility(View.GONE);
                }
            } else {
                ll_team_price.setVisibility(View.GONE);
            }

            tv_apply_team.setVisibility(View.VISIBLE);
            tv_apply_team.setText("申请入群");
        }
        // Labels and members are drawn after current_role is set, because showMember adds tiles by
        // role.
        initChildView();
        showMember();
    }

    /**
     * Redraws the four setting groups from the working fields only, so a click updates the screen
     * before any request returns. tourist_look and search_show are checkboxes with 0 unchecked.
     * join_type 1 selects paid and shows the price box. check_type 0, 1 or any other value selects
     * one of three options.
     */
    private void setGroupSetValue() {
        if (tourist_look == 0) {
            iv_team_open_type_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
        } else {
            iv_team_open_type_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_blue_icon));
        }
        if (search_show == 0) {
            iv_team_open_type_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
        } else {
            iv_team_open_type_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_blue_icon));
        }
        if (join_type == 1) {
            iv_team_charge_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_blue_icon));
            iv_team_charge_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
            ll_price.setVisibility(View.VISIBLE);
            // An empty join_money leaves et_price as it is, so text the user typed is not wiped by
            // a redraw.
            if (!TextUtils.isEmpty(join_money)) {
                et_price.setText(join_money);
            }
        } else {
            ll_price.setVisibility(View.GONE);
            iv_team_charge_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
            iv_team_charge_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_blue_icon));
        }

        if (check_type == 0) {
            iv_team_auth_type_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_blue_icon));
            iv_team_auth_type_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
            iv_team_auth_type_three.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
        } else if (check_type == 1) {
            iv_team_auth_type_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
            iv_team_auth_type_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_blue_icon));
            iv_team_auth_type_three.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
        } else {
            iv_team_auth_type_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
            iv_team_auth_type_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
            iv_team_auth_type_three.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_blue_icon));
        }
    }

    /**
     * Binds mGroup.labels to the flow layout. Position mod 3 cycles three background and colour
     * styles, so labels 0 and 3 share the first style and label 4 gets the second.
     */
    private void initChildView() {
        List<String> labels = mGroup.labels;
        TagAdapter<String> tagAdapter = new TagAdapter<String>(labels) {
            @Override
            public View getView(FlowLayout parent, int position, String label) {
                // Inflates without attaching, because the flow layout adds the returned view
                // itself.
                TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.team_label_text, id_flowlayout, false);

                int i = position % 3;

                if (i == 0) {
                    tv.setBackground(mContext.getResources().getDrawable(R.drawable.team_labe_one));
                    tv.setTextColor(Color.parseColor("#1D90E9"));
                } else if (i == 1) {
                    tv.setBackground(mContext.getResources().getDrawable(R.drawable.team_labe_two));
                    tv.setTextColor(Color.parseColor("#FF4040"));
                } else {
                    tv.setBackground(mContext.getResources().getDrawable(R.drawable.team_labe_three));
                    tv.setTextColor(Color.parseColor("#FF770F"));
                }


                tv.setText(label);
                return tv;
            }
        };
        id_flowlayout.setAdapter(tagAdapter);
    }

    /**
     * Copies mGroup.users into a new list so the tiles added here stay out of mGroup. Role 0 gets
     * an add tile (type 1). Roles 1 and 4 also get a remove tile (type 2). Real members have type
     * 0.
     */
    private void showMember() {
        users = new ArrayList<>();
        users.addAll(mGroup.users);
        if (current_role == 0 || current_role == 1 || current_role == 4) {
            TeamMember teamMember = new TeamMember(1);
            users.add(teamMember);
            if (current_role == 1 || current_role == 4) {
                TeamMember teamMember1 = new TeamMember(2);
                users.add(teamMember1);
            }
        }


        final CommonAdapter cadapter = new CommonAdapter<TeamMember>(mContext, R.layout.team_member_item, users) {
            @Override
            protected void convert(ViewHolder helper, TeamMember item, final int position) {
                if (!TextUtils.isEmpty(item.getName())) {
                    helper.setText(R.id.tv_name, item.getName());
                }

                ImageView iv_head = helper.getView(R.id.iv_head);
                if (item.getIsShield() == 1) {
                    helper.setVisible(R.id.tv_prohibit, true);
                } else {
                    helper.setVisible(R.id.tv_prohibit, false);
                }

                // A type 0 member shows a rounded head and a name. Type 1 shows the add icon and
                // any other type the remove icon, both without a name.
                if (item.getType() == 0) {
                    GlideUtils.loadHeadRadius(mContext, item.getHead(), iv_head, 4);
                    helper.setVisible(R.id.tv_name, true);
                } else {
                    if (item.getType() == 1) {
                        iv_head.setImageDrawable(mContext.getResources().getDrawable(R.drawable.team_add));
                    } else {
                        iv_head.setImageDrawable(mContext.getResources().getDrawable(R.drawable.team_del));
                    }

                    helper.setVisible(R.id.tv_name, false);
                }


                // Only roles 1 and 4 can long-press, and pressing yourself is ignored. For a real
                // member the uid goes into fuid before the mute list opens, because shieldUser
                // reads fuid instead of taking a parameter. Returning false lets the normal click
                // fire.
                helper.setOnLongClickListener(R.id.ll_item, new View.OnLongClickListener() {


                    @Override
                    public boolean onLongClick(View v) {
                        TeamMember member = users.get(position);
                        if (current_role == 1 || current_role == 4) {
                            if (member.getUid().equals(Common.getUid(mContext))) {
                                return false;
                            }
                            fuid = member.getUid();
                            if (member.getType() == 0) {
                                dialog.show();
                                return true;
                            }
                        }
                        return false;
                    }
                });

                helper.setOnClickListener(R.id.ll_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (current_role == -1) {
                            return;
                        }

                        TeamMember member = users.get(position);
                        if (member.getType() == 0) {
                            // When the group allows temporary chat, tapping another member opens a
                            // one-to-one chat. It reuses the stored session of chat type 100 or
                            // builds one from the member's name, head and uid with an empty extend
                            // map. Tapping yourself does nothing.
                            if (mGroup.is_tmp_chat == 1) {
                                if (member.getUid().equals(Common.getUid(mContext))) {
                                    return;
                                }
                                Intent intent = new Intent();
                                intent.setClass(mContext, ChatUserActivity.class);
                                TCSession session = TCChatManager.getInstance().getSessionByID(member.getUid(), 100);
                                if (session == null) {
                                    session = new TCSession();
                                    session.setChatType(100);
                                    session.setSessionName(member.getName());
                                    session.setSessionHead(member.getHead());
                                    session.setFromId(member.getUid());
                                    session.setExtendMap(new HashMap<String, String>());
                                }
                                intent.putExtra("session", session);
                                startActivity(intent);
                            } else {
                                if (current_role == -1) {
                                    return;
                                }
                                // Without temporary chat, the member's profile opens as type 3,
                                // carrying the group's is_add_friend flag.
                                startActivity(new Intent(mContext, OtherUserInfoActivity.class).putExtra("is_add_friend", mGroup.is_add_friend)
                                        .putExtra("type", 3).putExtra("fuid", member.getUid()));
                            }
                        } else {
                            // The add and remove tiles both open member management in edit mode,
                            // and the tile type is not passed along.
                            startActivity(new Intent(mContext, TeamManagMemberActivity.class).putExtra("mGroup", mGroup).putExtra("isEditTeamMember", true));
                        }
                    }
                });
            }
        };

        gridview.setAdapter(cadapter);
    }

    /**
     * Fetches the detail with uid, token and groupid and hands the parsed Group to setValue. It
     * does nothing without groupId and opens login when no uid is stored. Mute changes, successful
     * applications, refresh broadcasts and UpdateTeam events call it again.
     */
    private void getGroupDetail() {
        if (groupId == null) {
            return;
        }
        String uid = Common.getUid(mContext);
        String token = Common.getToken(mContext);
        if (TextUtils.isEmpty(uid)) {
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            return;
        }

        Map<String, String> map = new HashMap();
        map.put("uid", uid);
        map.put("token", token);
        map.put("groupid", groupId);
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean success, JSONObject result) {
                hideProgressDialog();
                if (!success) {
                    return;
                }
                // The data node replaces mGroup completely, so local flag changes give way to the
                // server's values. A null parse leaves the previous mGroup and screen as they
                // were.
                mGroup = JSONObject.parseObject(result.getString("data"), Group.class);
                if (mGroup != null) {
                    mGroup.setGroupID(groupId);
                    setValue();
                }
            }
        }, "https://www.app.example/index.php" + GlobalInterface.DETAIL, map);
    }


    /**
     * Member chosen by the last long press, sent by shieldUser. It stays empty until a member has
     * been long-pressed.
     */
    private String fuid = "";

    /**
     * Mutes or unmutes fuid in this group. The numbers are sent as text, so (0, 12, 1) sends
     * action "0", time "12" and unit "1". On success the detail is reloaded so the member's muted
     * mark updates.
     */
    private void shieldUser(int action, int time, int unit) {
        if (groupId == null) {
            return;
        }
        String uid = Common.getUid(mContext);
        String token = Common.getToken(mContext);
        if (TextUtils.isEmpty(uid)) {
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            return;
        }

        Map<String, String> map = new HashMap();
        map.put("uid", uid);
        map.put("token", token);
        map.put("groupid", groupId);
        map.put("fuid", fuid);
        map.put("action", action + "");
        map.put("time", time + "");
        map.put("unit", unit + "");
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean success, JSONObject result) {
                hideProgressDialog();
                if (!success) {
                    return;
                }
                getGroupDetail();
            }
        }, "https://www.app.example/index.php" + GlobalInterface.SHIELDUSER, map);
    }


    /**
     * Hides the keyboard on every tap, then acts by view id. Setting rows change a working field
     * or an mGroup flag, redraw, and save through editGroup, or through setChatSetting for top and
     * mute.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideKeyboard();
        switch (v.getId()) {
            case R.id.ll_team_name:
                // Only role 1 can open the name editor. Taps by other roles do nothing.
                if (current_role == 1) {
                    startActivity(new Intent(mContext, EditInfoActivity.class).putExtra("title", "群资料设置").putExtra("hint", "群名")
                            .putExtra("groupId", groupId).putExtra("value", mGroup.getGroupName()));
                }
                break;
            case R.id.ll_team_head:
                if (current_role == 1) {
                    // Opens the picker for one image with camera capture through a file-provider
                    // authority. The result comes back under request code 18 to onActivityResult.
                    Matisse.from(GroupDetailActivity.this)
                            .choose(MimeType.ofImage())
                            .countable(false)
                            .maxSelectable(1)
                            .capture(true)
                            .captureStrategy(
                                    new CaptureStrategy(true, "com.chaju" + ".fileprovider"))
                            .imageEngine(new GlideEngine())
                            .forResult(18);
                }
                break;

            case R.id.ll_team_master:
                if (TextUtils.isEmpty(Common.getUid(mContext))) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                Intent m = new Intent();
                m.setClass(mContext, OtherUserInfoActivity.class);
                // Needs mGroup.lord to be set. The owner's profile opens as type 3, the same type
                // the member grid uses.
                m.putExtra("fuid", mGroup.lord.getUid());
                m.putExtra("type", 3);
                startActivity(m);
                break;

            case R.id.ll_team_manage:
                if (current_role == 1) {
                    startActivity(new Intent(mContext, TeamManageActivity.class).putExtra("mGroup", mGroup));
                }
                break;

            case R.id.ll_team_qrcode:
                startActivity(new Intent(mContext, QRCodeActivity.class).putExtra("mGroup", mGroup));
                break;
            case R.id.ll_team_report:
                // Report opens with type 1 and the group id passed as fuid.
                startActivity(new Intent(mContext, ReportTypeListActivity.class).putExtra("type", 1).putExtra("fuid", mGroup.getGroupID()));
                break;
            case R.id.ll_team_nick:
                startActivity(new Intent(mContext, EditInfoActivity.class).putExtra("title", "群昵称").putExtra("hint", "群昵称")
                        .putExtra("value", mGroup.current_nickname).putExtra("groupId", groupId).putExtra("isLook", false));
                break;
            case R.id.ll_team_notice:
                // Roles 1 and 4 open the notice for editing. Other roles open it read-only with
                // isLook true.
                if (current_role == 1 || current_role == 4) {
                    startActivity(new Intent(mContext, EditInfoActivity.class).putExtra("title", "群资料设置").putExtra("hint", "群公告")
                            .putExtra("groupId", groupId).putExtra("value", mGroup.content));
                } else {
                    startActivity(new Intent(mContext, EditInfoActivity.class).putExtra("title", "群资料").putExtra("hint", "群公告")
                            .putExtra("value", mGroup.content).putExtra("groupId", groupId).putExtra("isLook", true));
                }

                break;
            case R.id.ll_team_auth_new_member:
                // Each switch flips its mGroup flag between 1 and 0, updates its icon, and then
                // sends every setting through editGroup.
                if (mGroup.invite_check == 1) {
                    mGroup.invite_check = 0;
                    iv_team_auth_new_member.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_closed));
                } else {
                    mGroup.invite_check = 1;
                    iv_team_auth_new_member.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_open));
                }
                editGroup(false);
                break;

            case R.id.ll_team_auth_type_one:
                check_type = 0;
                setGroupSetValue();
                editGroup(false);
                break;

            case R.id.ll_team_auth_type_two:
                check_type = 1;
                setGroupSetValue();
                editGroup(false);
                break;

            case R.id.ll_team_auth_type_three:
                check_type = 2;
                setGroupSetValue();
                editGroup(false);
                break;

            // Choosing paid sends join_type 1 at once with the current join_money. If no amount is
            // entered, closing the keyboard later turns join_type back to 0 on screen.
            case R.id.ll_team_charge_one:
                join_type = 1;
                setGroupSetValue();
                editGroup(false);
                break;

            case R.id.ll_team_charge_two:
                join_type = 0;
                setGroupSetValue();
                editGroup(false);
                break;

            // Each tap flips tourist_look between 0 and 1. A value other than 1 becomes 1.
            case R.id.ll_team_open_type_one:
                if (tourist_look == 1) {
                    tourist_look = 0;
                } else {
                    tourist_look = 1;
                }
                setGroupSetValue();
                editGroup(false);
                break;

            case R.id.ll_team_open_type_two:
                if (search_show == 1) {
                    search_show = 0;
                } else {
                    search_show = 1;
                }
                setGroupSetValue();
                editGroup(false);
                break;

            case R.id.ll_team_forbidden:
                if (mGroup.is_banned == 1) {
                    mGroup.is_banned = 0;
                    iv_team_forbidden.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_closed));
                } else {
                    mGroup.is_banned = 1;
                    iv_team_forbidden.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_open));
                }
                editGroup(false);
                break;
            case R.id.ll_team_chat_top:
                // Top and mute go through setChatSetting instead of editGroup, which also records
                // them in the local session and preferences.
                if (mGroup.current_is_top == 1) {
                    mGroup.current_is_top = 0;
                    iv_team_chat_top.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_closed));
                } else {
                    mGroup.current_is_top = 1;
                    iv_team_chat_top.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_open));
                }
                setChatSetting();
                break;

            case R.id.ll_team_chat_disturb:
                if (mGroup.current_getmsg == 1) {
                    mGroup.current_getmsg = 0;
                    iv_team_chat_disturb.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_closed));
                } else {
                    mGroup.current_getmsg = 1;
                    iv_team_chat_disturb.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_open));
                }
                setChatSetting();
                break;

            case R.id.ll_team_temp_chat:
                if (mGroup.is_tmp_chat == 1) {
                    mGroup.is_tmp_chat = 0;
                    iv_team_temp_chat.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_closed));
                } else {
                    mGroup.is_tmp_chat = 1;
                    iv_team_temp_chat.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_open));
                }
                editGroup(false);
                break;

            case R.id.ll_team_add_friend:
                if (mGroup.is_add_friend == 1) {
                    mGroup.is_add_friend = 0;
                    iv_team_add_friend.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_closed));
                } else {
                    mGroup.is_add_friend = 1;
                    iv_team_add_friend.setImageDrawable(mContext.getResources().getDrawable(R.drawable.swtich_green_open));
                }
                editGroup(false);
                break;


            case R.id.ll_team_chat_bg:
                startActivity(new Intent(mContext, ChatBackgroundActivity.class));
                break;
            // Asks for confirmation first. createDialog's yes button does the clearing.
            case R.id.tv_clear_record:
                createDialog(mContext, mContext.getResources().getString(R.string.are_you_clear_message), mContext.getResources().getString(R.string.ok));
                break;
            // Sends the quit request straight away. quitTeam finishes the screen only when the
            // state code is 0.
            case R.id.tv_del_team:
                quitTeam();
                break;

            // With paid joining on, save reads the price again and refuses an empty amount. It
            // shows the progress dialog, which mHandler hides when editGroup reports back.
            case R.id.tv_save:
                if (join_type == 1) {
                    String to = et_price.getText().toString();
                    if (!TextUtils.isEmpty(to)) {
                        join_money = to;
                        mGroup.join_money = join_money;
                        hideKeyboard();
                    } else {
                        ToastUtil.showToast(mContext, "请输入金额");
                        return;
                    }
                }
                showProgressDialog();
                editGroup(false);
                break;

            case R.id.tv_apply_team:
                // Roles 0, 1 and 4 enter the group chat with mSession, the group id, is_join 1 and
                // the whole mGroup.
                if (current_role == 0 || current_role == 1 || current_role == 4) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, ChatMainActivity.class);
                    intent.putExtra("session", mSession);
                    intent.putExtra("group_id", mGroup.getGroupID());
                    intent.putExtra("is_join", 1);
                    intent.putExtra("group", mGroup);
                    startActivity(intent);
                } else {
                    // For other roles, a price above zero such as "5" sets isPayToTeam and shows
                    // the price confirmation. A zero, missing or free price skips straight to the
                    // reason dialog with isPayToTeam false.
                    if (mGroup.join_type == 1 && !TextUtils.isEmpty(mGroup.join_money)) {

                        if (new BigDecimal(mGroup.join_money).compareTo(BigDecimal.ZERO) == 1) {
                            isPayToTeam = true;

                            tv_team_price.setText(mGroup.join_money);
                            priceTitle.setText(Html.fromHtml("入群需要支付：¥ <font color= '#FF0101'>" + mGroup.join_money + "</font> \n确定支付吗？"));
                            dialog3.show();
                        } else {
                            isPayToTeam = false;

                            dialog2.show();
                        }
                    } else {
                        isPayToTeam = false;
                        dialog2.show();
                    }
                }


                break;

            case R.id.leftlayout:
                finish();
                break;
            case R.id.ll_team_history:
                startActivity(new Intent(mContext, ChatRecordActivity.class));
                break;
            case R.id.my_group_card_layout:
                // Builds a User from mGroup.extend for the card screen. Without extend, nothing
                // happens.
                if (mGroup.extend == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(mContext, GroupMemberCardActivity.class);
                User user = new User();
                user.name = mGroup.extend.name;
                user.head = mGroup.extend.head;
                user.uid = mGroup.extend.uid;
                user.role = mGroup.extend.role;
                intent.putExtra("user", user);
                intent.putExtra("groupid", mGroup.getGroupID());
                intent.putExtra("role", mGroup.extend.role);
                startActivity(intent);
                break;
            // Needs a group id. Current members from mUserList are passed along when there are
            // any, and the chosen user comes back under INVITE_REQUEST.
            case R.id.invite_btn:
            case R.id.normal_invite_btn:
                if (mGroup == null || TextUtils.isEmpty(mGroup.getGroupID())) {
                    new XZToast(mContext, "群不存在");
                    return;
                }
                intent = new Intent();
                intent.setClass(mContext, InvitePersonJoinGroupActivity.class);
                intent.putExtra("groupid", mGroup.getGroupID());
                if (mGroup != null && mGroup.mUserList != null && mGroup.mUserList.size() > 0) {
                    intent.putExtra("users", (Serializable) mGroup.mUserList);
                }
                startActivityForResult(intent, INVITE_REQUEST);

                break;
            // getGroupIsJoin 0 opens the apply screen. Any other value opens the chat and passes
            // that value on as is_join.
            case R.id.commint_btn:
                if (mGroup.getGroupIsJoin() == 0) {
                    intent = new Intent();
                    intent.setClass(mContext, ApplyJoinGroupActivity.class);
                    intent.putExtra("group", mGroup);
                    startActivity(intent);
                    return;
                }
                intent = new Intent();
                intent.setClass(mContext, ChatMainActivity.class);
                intent.putExtra("session", mSession);
                intent.putExtra("group_id", mGroup.getGroupID());
                intent.putExtra("is_join", mGroup.getGroupIsJoin());
                intent.putExtra("group", mGroup);
                startActivity(intent);
                break;
            case R.id.group_num_layout:
                Intent groupNumInfo = new Intent();
                groupNumInfo.putExtra("head", mGroup.getGroupLogoSmall());
                groupNumInfo.putExtra("name", mGroup.getGroupName());
                groupNumInfo.putExtra("qrid", mGroup.getGroupID());
                groupNumInfo.setClass(mContext, QRDetailActivity.class);
                startActivity(groupNumInfo);
                break;
            // mGroup.extend must be present, because its role is passed along with the member
            // list.
            case R.id.group_member_layout:
            case R.id.hobby_group_member_layout:
                if (mGroup == null) {
                    new XZToast(mContext, "群不存在");
                    return;
                }
                intent = new Intent();
                intent.setClass(mContext, GroupPartnerActivity.class);
                intent.putExtra("groupid", mGroup.getGroupID());
                intent.putExtra("isjoin", mGroup.getGroupIsJoin());
                intent.putExtra("role", mGroup.extend.role);
                startActivity(intent);
                break;
            case R.id.set_msg_layout:
                showSetMsgDialog();
                break;
            // extend.role 1 or 3 gets the menu with edit and report. Every other role gets the
            // menu with quit and report.
            case R.id.right_btn:
                if (mGroup == null) {
                    new XZToast(mContext, "群不存在");
                    return;
                }
                if (mGroup.extend.role == 1 || mGroup.extend.role == 3) {
                    managerMoreDialog();
                } else {
                    showMoreDialog();
                }
                break;

            default:
                break;
        }
    }


    /**
     * Sends the join request with the stored reason and the given password, which is empty for
     * free groups. State code 0 shows a toast and reloads. Code 2 reads pay_money from data and
     * opens RechargeActivity with it. Any other code shows the server message or a default failure
     * text.
     */
    private void applyTeam(String passWord) {
        hideKeyboard();
        Map<String, String> param = new HashMap<>();
        param.put("uid", Common.getUid(mContext));
        param.put("token", Common.getToken(mContext));
        param.put("groupid", groupId);
        param.put("content", content);
        param.put("password", passWord);
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean success, JSONObject result) {
                hideProgressDialog();
                if (!success) {
                    return;
                }

                AppState appState = new AppState(result.getString("state"));
                if (appState != null) {
                    if (appState.code == 0) {
                        new XZToast(mContext, "申请成功");
                        getGroupDetail();
                    } else {
                        // Code 2 is the case that carries pay_money. The recharge screen opens
                        // with it, and a toast reports an insufficient balance.
                        if (appState.code == 2) {
                            JSONObject data = result.getJSONObject("data");

                            String pay_money = data.getString("pay_money");
                            startActivity(new Intent(mContext, RechargeActivity.class).putExtra("pay_money", pay_money));
                            new XZToast(mContext, "余额不足");
                        } else {
                            String str = appState.errorMsg;
                            if (TextUtils.isEmpty(str)) {
                                str = "申请失败";
                            }
                            new XZToast(mContext, str);
                        }
                    }
                } else {
                    new XZToast(mContext, "申请失败");
                }
            }
        }, "https://www.app.example/index.php" + GlobalInterface.APPLY, param);
    }


    /**
     * Leaves the group using uid, token and groupid. On state code 0 it broadcasts the destroy
     * action and two group-list refresh actions, then finishes. On any other code it shows the
     * server message or a default.
     */
    private void quitTeam() {
        Map<String, String> param = new HashMap<>();
        param.put("uid", Common.getUid(mContext));
        param.put("token", Common.getToken(mContext));
        param.put("groupid", groupId);
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                new XZToast(mContext, error.errorMsg);
            }

            @Override
            public void onComplete(boolean success, JSONObject result) {
                hideProgressDialog();
                if (!success) {
                    return;
                }

                AppState appState = JSONObject.parseObject(result.getString("state"), AppState.class);
                if (appState != null) {
                    if (appState.code == 0) {
                        new XZToast(mContext, "退出群成功");
                        sendBroadcast(new Intent("com.lovelife.intent.action.DESTORY_ACTION"));
                        sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_HOBBY_GROUP_LIST"));
                        sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_GROUP_LIST"));
                        finish();
                    } else {
                        String str = appState.errorMsg;
                        if (TextUtils.isEmpty(str)) {
                            str = "退出群失败";
                        }
                        new XZToast(mContext, str);
                    }
                } else {
                    new XZToast(mContext, "退出群失败");
                }
            }
        }, "https://www.app.example/index.php" + GlobalInterface.QUIT, param);
    }


    /**
     * Sends is_top and getmsg for this group with type "1". On success the two flags are merged
     * into the session's extension JSON, so other keys stored there survive. The same pair is also
     * saved under groupId + "_200", for example "123_200". Without mSession only that pair is saved.
     */
    private void setChatSetting() {
        Map<String, String> param = new HashMap<>();
        param.put("uid", Common.getUid(mContext));
        param.put("token", Common.getToken(mContext));
        param.put("targetid", groupId);
        param.put("type", "1");
        param.put("is_top", mGroup.current_is_top + "");
        param.put("getmsg", mGroup.current_getmsg + "");

        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                new XZToast(mContext, error.errorMsg);
            }

            @Override
            public void onComplete(boolean success, JSONObject result) {
                hideProgressDialog();
                if (!success) {
                    return;
                }

                AppState appState = JSONObject.parseObject(result.getString("state"), AppState.class);
                if (appState != null) {
                    if (appState.code == 0) {
                        // Store the top/mute flags in the local session's extension data
                        if (mSession != null) {
                            // Existing extension JSON is parsed and reused. An empty string, or a
                            // parse result of null, starts a new object.
                            JSONObject jsonObject = null;
                            String sessionExtendStr = mSession.getSessionExtendStr();
                            if (!TextUtils.isEmpty(sessionExtendStr)) {
                                jsonObject = JSONObject.parseObject(sessionExtendStr);
                            }

                            if (jsonObject == null) {
                                jsonObject = new JSONObject();
                            }
                            jsonObject.put("is_top", mGroup.current_is_top);
                            jsonObject.put("getmsg", mGroup.current_getmsg);
                            mSession.setSessionExtendStr(JSON.toJSONString(jsonObject));

                            TCChatManager.getInstance().updateSession(mSession);
                        }
                        // Broadcast even when mSession is null, so listeners can recount after a
                        // top or mute change.
                        sendBroadcast(new Intent("com.lovelife.intent.action.UPDATE_COUNT_ACTION"));

                        ChatSetEnity chatSetEnity = new ChatSetEnity(mGroup.current_getmsg, mGroup.current_is_top);
                        SharedPreferencesUtils.putString(mContext, groupId + "_200", JSONObject.toJSONString(chatSetEnity));


                        new XZToast(mContext, "修改成功");

                    } else {
                        String str = appState.errorMsg;
                        if (TextUtils.isEmpty(str)) {
                            str = "修改失败";
                        }
                        new XZToast(mContext, str);
                    }
                } else {
                    new XZToast(mContext, "修改失败");
                }
            }
        }, "https://www.app.example/index.php" + GlobalInterface.SET_CHAT_SETTING, param);
    }

    /**
     * Set by the apply click before dialog3 or dialog2 opens. dialog2's confirm reads it to choose
     * between the password dialog and a free application.
     */
    boolean isPayToTeam;

    /**
     * Shows a confirm dialog that cannot be cancelled. Yes deletes the local session by id and
     * chat type, then broadcasts the count update and ACTION_CLEAR_RECORD with the session id.
     * Without mSession it only closes. Both buttons null mPhoneDialog, so the next call builds a
     * fresh dialog.
     */
    protected void createDialog(Context context, String title, String yes) {
        mPhoneDialog = new Dialog(context, R.style.dialog);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mPhoneView = inflater.inflate(R.layout.card_dialog, null);
        mPhoneDialog.setContentView(mPhoneView);
        mPhoneDialog.show();
        // Back presses do not close it, so only the two buttons end the dialog.
        mPhoneDialog.setCancelable(false);
        mPhoneDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tt = mPhoneView.findViewById(R.id.card_title);
        tt.setText(title);
        Button yesBtn = mPhoneView.findViewById(R.id.yes);
        yesBtn.setText(yes);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPhoneDialog != null) {
                    mPhoneDialog.dismiss();
                    mPhoneDialog = null;
                }
                if (mSession != null) {
                    TCChatManager.getInstance().deleteSession(mSession.getFromId(), mSession.getChatType());
                    sendBroadcast(new Intent("com.lovelife.intent.action.UPDATE_COUNT_ACTION"));
                    sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_CLEAR_RECORD").putExtra("id", mSession.getFromId()));
                    new XZToast(mContext, "清除成功");
                }
            }
        });

        Button noBtn = mPhoneView.findViewById(R.id.no);
        noBtn.setOnClickListener(new View.OnClickListener() {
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
     * Reloads the detail for ACTION_REFRESH_GROUP_DETAIL and ignores intents with no action.
     */
    private BroadcastReceiver mRefresReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals(ACTION_REFRESH_GROUP_DETAIL)) {
                getGroupDetail();
                return;
            }
        }
    };


    /**
     * Gets editGroup's result on the main thread as what 11121. It hides the progress dialog, then
     * shows a success toast for code 0, the server message for other codes, or commit_data_error
     * when no AppState arrived.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 11121:
                    hideProgressDialog();
                    AppState appState = (AppState) message.obj;
                    if (appState == null) {
                        new XZToast(mContext, mContext.getResources().getString(R.string.commit_data_error));
                        return;
                    }
                    String msg = appState.errorMsg;
                    if (appState.code == 0) {
                        new XZToast(mContext, "修改成功");
                    } else {
                        if (msg == null || msg.equals("")) {
                            msg = mContext.getResources().getString(R.string.commit_data_error);
                        }
                        new XZToast(mContext, msg);
                        return;
                    }
                    break;
            }
        }
    };


    /**
     * Invites one user returned from the invite screen. It sends uid, groupid and fuid with no
     * token, and on success shows a pending-review toast.
     */
    private void inviteSingleJoinUser(User user) {
        if (mGroup == null || TextUtils.isEmpty(mGroup.getGroupID())) {
            new XZToast(mContext, "群不存在");
            return;
        }
        String uuid = Common.getUid(mContext);
        if (uuid == null || uuid.isEmpty()) {
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            return;
        }
        Map<String, String> param = new HashMap<String, String>();
        param.put("uid", uuid);
        param.put("groupid", mGroup.getGroupID());
        param.put("fuid", user.uid);
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean success, JSONObject result) {
                hideProgressDialog();
                if (!success) {
                    return;
                }

                new XZToast(mContext, "审核中,请稍候...");
            }
        }, "https://www.app.example/index.php" + GlobalInterface.INVITE, param);
    }

    /**
     * Joins the uids with commas and no trailing comma, so users 7, 8 and 9 give fuid "7,8,9". An
     * empty list sends an empty fuid.
     */
    private void inviteUser(List<User> groupRosterList) {
        if (mGroup == null || TextUtils.isEmpty(mGroup.getGroupID())) {
            new XZToast(mContext, "群不存在");
            return;
        }
        String uuid = Common.getUid(mContext);
        if (uuid == null || uuid.isEmpty()) {
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            return;
        }
        // This local fuid hides the field of the same name that shieldUser reads.
        String fuid = "";
        for (int i = 0; i < groupRosterList.size(); i++) {
            if (i < groupRosterList.size() - 1) {
                fuid += groupRosterList.get(i).uid + ",";
            } else {
                fuid += groupRosterList.get(i).uid;
            }
        }
        Map<String, String> param = new HashMap<String, String>();
        param.put("uid", uuid);
        param.put("groupid", mGroup.getGroupID());
        param.put("fuid", fuid);
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean success, JSONObject result) {
                hideProgressDialog();
                if (!success) {
                    return;
                }

                new XZToast(mContext, "审核中,请稍候...");
            }
        }, "https://www.app.example/index.php" + GlobalInterface.INVITE, param);
    }

    /**
     * Uses the same quit endpoint as quitTeam but sends no token and does not check the state
     * code. Any successful response broadcasts the three actions and finishes.
     */
    private void quit() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("uid", Common.getUid(mContext));
        param.put("groupid", mGroup.getGroupID());
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                new XZToast(mContext, error.errorMsg);
            }

            @Override
            public void onComplete(boolean success, JSONObject result) {
                hideProgressDialog();
                if (!success) {
                    return;
                }
                sendBroadcast(new Intent("com.lovelife.intent.action.DESTORY_ACTION"));
                sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_HOBBY_GROUP_LIST"));
                sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_GROUP_LIST"));
                finish();
            }
        }, "https://www.app.example/index.php" + GlobalInterface.QUIT, param);
    }

    /**
     * Sends only uid and groupid and shows a pending toast on success. The detail is not reloaded.
     */
    private void applyGroupManager() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("uid", Common.getUid(mContext));
        param.put("groupid", mGroup.getGroupID());
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean success, JSONObject result) {
                hideProgressDialog();
                if (!success) {
                    return;
                }
                new XZToast(mContext, "审核中...");
            }
        }, "https://www.app.example/index.php" + GlobalInterface.APPLYGROUPMANAGER, param);
    }

    /**
     * Undoes the registrations from onCreate and setupViews so this destroyed activity gets no
     * more broadcasts or events.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRefresReceiver != null) {
            unregisterReceiver(mRefresReceiver);
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int res, Intent data) {
        super.onActivityResult(requestCode, res, data);

        switch (requestCode) {
            case INVITE_REQUEST:
                // Only RESULT_OK with an inviteUser extra goes on to an invite. Anything else
                // falls through to break.
                if (res == Activity.RESULT_OK) {
                    User user = (User) data.getSerializableExtra("inviteUser");
                    if (user != null) {
                        inviteSingleJoinUser(user);
                        return;
                    }
                }
                break;

            // The picked image is compressed to a file whose path editGroup(true) uploads, while
            // the original uri is shown at once. maxSelectable(1) in the picker means the loop
            // normally runs once.
            case 18:
                if (data != null) {
                    List<Uri> mUriResource = Matisse.obtainResult(data);
                    if (mUriResource != null) {
                        for (Uri uri : mUriResource) {
                            File file = FileUtils.uriToFile(uri, mContext);
                            mImageFilePahth = CompressHelper.getDefault(mContext).compressToFile(file).getPath();
                            Glide.with(mContext).load(uri).into(iv_team_head);
                            editGroup(true);
                        }
                    }
                }
                break;
        }
    }

    /**
     * The three options send getmsg 1, 2 and 0, in that order. The other arguments are -1, so
     * setting leaves those keys out of the request.
     */
    private void showSetMsgDialog() {
        MMAlert.showAlert(mContext, "", new String[]{"开启提醒", "无声模式", "关闭提醒"}, "", new MMAlert.OnAlertSelectId() {
            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {
                    case 0:
                        setting(1, -1, -1, -1);
                        break;
                    case 1:
                        setting(2, -1, -1, -1);
                        break;
                    case 2:
                        setting(0, -1, -1, -1);
                        break;
                }
            }
        });
    }

    /**
     * Edit hands mGroup to EditGroupInfoActivity. Report opens the report screen with type 1 and
     * the group id.
     */
    private void managerMoreDialog() {
        MMAlert.showAlert(mContext, "", new String[]{"编辑群资料", "举报"}, "", new MMAlert.OnAlertSelectId() {
            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {
                    case 0:
                        Intent intent = new Intent();
                        intent.putExtra("groupDetail", mGroup);
                        intent.setClass(mContext, EditGroupInfoActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        intent = new Intent();
                        intent.putExtra("type", 1);
                        intent.putExtra("reportId", mGroup.getGroupID());
                        intent.setClass(mContext, UserReportActivity.class);
                        mContext.startActivity(intent);
                        break;
                }
            }
        });
    }

    /**
     * Quit calls quit directly with no confirmation. Report works as in the manager menu.
     */
    private void showMoreDialog() {
        MMAlert.showAlert(mContext, "", new String[]{"退出群", "举报群"}, "", new MMAlert.OnAlertSelectId() {
            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {
                    case 0:
                        quit();
                        break;
                    case 1:
                        Intent intent = new Intent();
                        intent.putExtra("type", 1);
                        intent.putExtra("reportId", mGroup.getGroupID());
                        intent.setClass(mContext, UserReportActivity.class);
                        mContext.startActivity(intent);
                        break;
                }
            }
        });
    }

    /**
     * Each checkbox sends only its own flag, 1 when checked and 0 when not. Unchecking
     * checkbox_moving, for example, sends isViewDynamics 0.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.checkbox:
                if (isChecked) {
                    setting(-1, 1, -1, -1);
                } else {
                    setting(-1, 0, -1, -1);
                }
                break;
            case R.id.checkbox_moving:
                if (isChecked) {
                    setting(-1, -1, 1, -1);
                } else {
                    setting(-1, -1, 0, -1);
                }
                break;

            case R.id.checkbox_me:
                if (isChecked) {
                    setting(-1, -1, -1, 1);
                } else {
                    setting(-1, -1, -1, 0);
                }
                break;
        }

    }

    /**
     * Builds a partial update in which -1 means the argument is absent and its key is left out. A
     * call with all four at -1 returns before any request. The result is only logged and shown as
     * a toast.
     */
    private void setting(int getmsg, int isViewInfo, int isViewDynamics, int isMemberView) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("uid", Common.getUid(mContext));
        param.put("groupid", mGroup.getGroupID());
        if (getmsg == -1 && isViewInfo == -1 && isViewDynamics == -1 && isMemberView == -1) {
            return;
        }
        if (getmsg != -1) {
            param.put("getmsg", String.valueOf(getmsg));
        }
        if (isViewInfo != -1) {
            param.put("isViewInfo", String.valueOf(isViewInfo));
        }
        if (isViewDynamics != -1) {
            param.put("isViewDynamics", String.valueOf(isViewDynamics));
        }
        if (isMemberView != -1) {
            param.put("isMemberView", String.valueOf(isMemberView));
        }
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                new XZToast(mContext, error.errorMsg);
            }

            @Override
            public void onComplete(boolean success, JSONObject result) {
                hideProgressDialog();
                if (!success) {
                    return;
                }

                Log.e("群设置", result.toString());
                new XZToast(mContext, "操作成功");
            }
        }, "https://www.app.example/index.php" + GlobalInterface.SETTING, param);
    }

    /**
     * Saves every group setting in one request from a worker thread, so the fields and mGroup
     * flags must already hold the wanted values. Without a network connection it only shows a
     * toast and hides the progress dialog. With iseditHead, the compressed avatar path is added
     * as logosmall.
     */
    private void editGroup(final boolean iseditHead) {
        // With no network, a toast shows and the progress dialog is hidden, because no result will
        // ever reach mHandler to hide it.
        if (!Common.getNetWorkState()) {
            new XZToast(mContext, mContext.getResources().getString(R.string.network_error));
            hideProgressDialog();
            return;
        }

        // The request runs synchronously on this new thread, and results return to the main thread
        // only through the handlers.
        final Thread thread = new Thread() {
            public void run() {
                try {
                    AppState appState = null;
                    List<ParamsKey> keys = new ArrayList<ParamsKey>();
                    // Uses the application instance for uid and token, not the activity context.
                    String uid = Common.getUid(LoveLifeApp.getInstance());
                    String token = Common.getToken(LoveLifeApp.getInstance());
                    keys.add(new ParamsKey(true, "uid", uid));
                    keys.add(new ParamsKey(true, "token", token));
                    keys.add(new ParamsKey(true, "groupid", groupId));
                    keys.add(new ParamsKey(true, "invite_check", mGroup.invite_check + ""));
                    keys.add(new ParamsKey(true, "is_banned", mGroup.is_banned + ""));
                    keys.add(new ParamsKey(true, "is_tmp_chat", mGroup.is_tmp_chat + ""));
                    keys.add(new ParamsKey(true, "is_add_friend", mGroup.is_add_friend + ""));
                    keys.add(new ParamsKey(true, "getmsg", mGroup.current_getmsg + ""));
                    keys.add(new ParamsKey(true, "check_type", check_type + ""));
                    keys.add(new ParamsKey(true, "tourist_look", tourist_look + ""));
                    keys.add(new ParamsKey(true, "search_show", search_show + ""));
                    keys.add(new ParamsKey(true, "join_type", join_type + ""));
                    // The amount is sent as text, even when join_type is 0.
                    keys.add(new ParamsKey(true, "join_money", join_money + ""));

                    // logosmall is added only for a head change and carries the compressed file
                    // path set in onActivityResult.
                    if ((iseditHead)) {
                        keys.add(new ParamsKey(true, "logosmall", mImageFilePahth));
                    }
                    appState = Common.getLoveLifeInfo().editGroup(keys);
                    // After a head change, an UpdateTeam event is posted. onMessageEvent handles
                    // it on the main thread and reloads the detail.
                    if ((iseditHead)) {
                        EventBus.getDefault().post(new UpdateTeam());
                    }
                    Common.sendMsg(mHandler, 11121, appState);
                } catch (LoveLifeException e) {
                    e.printStackTrace();
                    Common.sendMsg(mBaseHandler, 11115, mContext.getResources().getString(e.getStatusCode()));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any other failure goes to the base handler as what 69907, and to mHandler as
                    // 11121 without a result, which shows commit_data_error.
                    mBaseHandler.sendEmptyMessage(69907);
                    mHandler.sendEmptyMessage(11121);
                }
            }
        };
        thread.start();

    }


    /**
     * UpdateTeam events, including the one editGroup posts after a head change, reload the detail.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)   //在ui线程执行
    public void onMessageEvent(UpdateTeam updateTeam) {
        getGroupDetail();

    }

    /**
     * UpdateApplyTeam sends the application again with the last reason and password. Before any
     * password has been entered, password is still null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)   //在ui线程执行
    public void updateApplyTeam(UpdateApplyTeam updateApplyTeam) {
        applyTeam(password);
    }

}
