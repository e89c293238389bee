/*
 * Displays one square post, identified by the sid intent extra, and lets the user act on it: like
 * it, collect it, comment and reply, follow commenters, tip the poster, save the post's media and
 * mute its video. Each action posts a form through getData and, on success, usually re-fetches the
 * detail or the comment list so the screen follows the server's state. Five bottom dialogs, built
 * once by initDialog, share the activity's fields. The tip amount picker feeds a six-digit
 * password dialog, and a tip refused for lack of balance opens a top-up chooser whose Alipay or
 * WXPayUtils payment ends in another detail refresh. The comment and reply dialogs page and show
 * comments and use the commentid field to aim the reply sheet, while downloads and the Alipay call
 * run on worker threads and report back through two Handlers.
 */
package com.ixdelix;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.CommentEntiy;
import com.ixdelix.entity.DialogMoney;
import com.ixdelix.entity.ImageEnity;
import com.ixdelix.entity.SignInfo;
import com.ixdelix.entity.SquareEnity;
import com.ixdelix.entity.User;
import com.ixdelix.event.UpdateFriednCircle;
import com.ixdelix.event.WeChartPayEvent;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.util.GlideUtils;
import com.ixdelix.util.WXPayUtils;
import com.ixdelix.video.JZMediaExo;
import com.ixdelix.video.MyJzvdStd;
import com.ixdelix.widget.CircleImageView;
import com.ixdelix.widget.SoftKeyboardStateHelper;
import com.ixdelix.widget.TextEditTextView;
import com.ixdelix.widget.VerificationCode.VerificationCodeView;
import com.ixdelix.widget.dialog.BottomDialog;
import com.ixdelix.widget.dialog.InputPasswordDialog;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.lzy.ninegrid.FileUtils;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SquareDetailActivity extends IndexActivity {
    /**
     * List views inside the comment list dialog (one) and the single-comment reply dialog (two);
     * both come from dialog layouts inflated in initDialog, not from the activity layout, so they
     * stay null until initDialog has run.
     */
    RecyclerView  mRecyclerView_one;
    RecyclerView mRecyclerView_two;

    private static final int RESQUEST_CODE_MAP = 1;
    private TextView contetntTextView;
    private TextView   moneyTextView;
    /**
     * Six-digit password dialog built by iniPasswordDialog; the tip submit button shows it, and a
     * completed code triggers squareReward.
     */
    private InputPasswordDialog dialog;
    private TextView tv_money;
    /**
     * Top-up method picked in dialog 2: 0 for the first row, which leads to pay("2"), and 1 for
     * the second row, which leads to pay("1") and Alipay.
     */
    private int payType = 0;

    /**
     * 0/1 flags that setViewState turns into icons; setData derives isCollect and isZan from the
     * detail response, while isSound changes only through the mute toggle in onClick.
     */
    private int isCollect;
    private int isZan;
    private int isSound;
    /**
     * The bottom sheets built by initDialog: 1 picks a tip amount, 2 chooses a top-up payment, 3
     * lists comments, 4 shows one comment with its replies, and 5 is the reply input sheet.
     */
    private BottomDialog bottomDialog1;
    private BottomDialog bottomDialog2;
    private BottomDialog bottomDialog3;
    private BottomDialog bottomDialog4;

    private BottomDialog bottomDialog5;

    ImageView iv_right_one;//第一个举报
    ImageView iv_right_two;//第二个收藏
    ImageView iv_right_three;//第三个转发
    ImageView iv_right_four;//第四个声音个更多中

    ImageView iv_praise;

    private CommonAdapter<CommentEntiy> replyAdapter;

    private CommonAdapter<CommentEntiy> commentAdapter;

    /**
     * Header counts of the comment dialog (one) and the reply dialog (two).
     */
    TextView tv_total_one;

    TextView tv_total_two;

    TextView tv_attention;

    //回复的视图
    TextView tv_name;
    CircleImageView reply_iv_head;
    TextView reply_tv_name;
    TextView reply_tv_content;
    TextView reply_tv_time;
    TextView reply_tv_like_count;//点赞评论

    private VerificationCodeView verificationCodeView;

    /**
     * Starts at 5 in setupViews to match the preselected first grid item; typed amounts are kept
     * at two decimals, and squareReward sends this value.
     */
    private BigDecimal rewardMoney;//打赏金额

    private BigDecimal userMoney;//账户余额

    /**
     * Post id from the intent; most requests send it as sid, and several also use it as targetid.
     */
    private String sid;

    private SquareEnity squareEnity;

    /**
     * Backing list of commentAdapter. It is only cleared and refilled in place, never reassigned,
     * so the adapter built once in showOneData keeps seeing the current rows.
     */
    private List<CommentEntiy> mListOne = new ArrayList<>();

    /**
     * Paging cursor for comments: currPage_one is the page last requested and totalPage_one the
     * server's page count, and each successful response overwrites both from pageInfo.
     */
    private int currPage_one = 1;
    private int totalPage_one = 1;
    private static final int STATE_NORMAL = 0;
    private static final int STATE_REFREH = 1;
    private static final int STATE_MORE = 2;
    /**
     * Tells showOneData what caused the pending comment request: STATE_NORMAL builds the adapter,
     * while STATE_REFREH and STATE_MORE only notify it.
     */
    private int state_one = 0;

    /**
     * Backing list of replyAdapter, refilled from the chosen comment's replies each time
     * setReplyData runs.
     */
    private List<CommentEntiy> mListTwo = new ArrayList<>();

    private int currPage_two = 1;
    private int totalPage_two = 1;
    private int state_two = 0;
    private String lng;
    private String lat;
    private String city;

    /**
     * Pull-to-refresh and load-more container around the comment list inside dialog 3.
     */
    MaterialRefreshLayout mRefreshLaout_one;

    //底部布局
    TextView tv_money_count;
    TextView tv_parise_count;
    TextView tv_content_count;


    /**
     * Preset tip amounts shown in the grid of dialog 1; the first is preselected so it agrees with
     * the starting rewardMoney of 5. Arrays.asList gives a fixed-size list, which suits this use
     * because only the entries' selected flags change.
     */
    private List<DialogMoney> dialogMoneyList = Arrays.asList(new DialogMoney("5.00", true), new DialogMoney("10.00"), new DialogMoney("20.00"),
            new DialogMoney("50.00"), new DialogMoney("100.00"), new DialogMoney("200.00"));

    //视频播放的视图
    MyJzvdStd jzvdStd;

    RelativeLayout lr_video;
    ImageView iv_image;

    ImageView iv_head;

    TextView tv_location;
    TextView tv_content;

    TextView tv_send;

    EditText et_comment;

    TextEditTextView  et_reply;//回复输入框

    /**
     * Set by setData when the first media URL is a video; the mute toggle in onClick acts only
     * while this is true.
     */
    boolean isVideo = false;

    /**
     * Id of the comment the reply sheet answers; a tap on a comment's text or on a nested reply's
     * reply button sets it, and tv_send sends it.
     */
    private String commentid = "";

    private long length;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The register here pairs with the unregister in onDestroy, so EventBus delivers payment
        // result events to this activity only between those two calls.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square_detail);
        EventBus.getDefault().register(this);
    }

    /**
     * One-shot switch shared by the request methods. userComment, follow and userZan clear it
     * after showing their own progress dialog, so the next getSquareDetail or getUserData skips a
     * second dialog; those two set it back to true before they send.
     */
    boolean isShowDialog = true;

    @Override
    public void setupViews() {

        // sid has to be read before initDialog runs, because initDialog already sends the first
        // comment-list request with sid as targetid.
        sid = getIntent().getStringExtra("sid");

        rewardMoney = new BigDecimal(5);

        // Stays zero until getUserData returns the account balance.
        userMoney = new BigDecimal(0);

        findViewById(R.id.leftlayout).setOnClickListener(this);
        findViewById(R.id.rightlayout).setOnClickListener(this);

        iv_right_one = (ImageView) findViewById(R.id.iv_right_one);
        iv_right_two = (ImageView) findViewById(R.id.iv_right_two);
        iv_right_three = (ImageView) findViewById(R.id.iv_right_three);
        iv_right_four = (ImageView) findViewById(R.id.iv_right_four);
        iv_praise = (ImageView) findViewById(R.id.iv_praise);
        iv_right_one.setOnClickListener(this);
        iv_right_two.setOnClickListener(this);
        iv_right_three.setOnClickListener(this);
        iv_right_four.setOnClickListener(this);
        findViewById(R.id.iv_right_five).setOnClickListener(this);

        findViewById(R.id.ll_reward).setOnClickListener(this);

        findViewById(R.id.ll_bottom_two).setOnClickListener(this);
        findViewById(R.id.ll_bottom_three).setOnClickListener(this);

        jzvdStd = (MyJzvdStd) findViewById(R.id.jz_video);
        lr_video = (RelativeLayout) findViewById(R.id.lr_video);
        iv_image = (ImageView) findViewById(R.id.iv_image);

        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_content = (TextView) findViewById(R.id.tv_content);

        iv_head.setOnClickListener(this);
        tv_name.setOnClickListener(this);


        et_comment = (EditText) findViewById(R.id.et_comment);
        // Bottom-bar counters for tips, likes and comments, filled by setData.
        tv_money_count = (TextView) findViewById(R.id.tv_money_count);
        tv_parise_count = (TextView) findViewById(R.id.tv_parise_count);
        tv_content_count = (TextView) findViewById(R.id.tv_content_count);


        // Sending from the inline box posts a top-level comment: commentid is passed empty, so
        // userComment leaves that parameter out. On empty text the method returns false, which
        // leaves the action unconsumed.
        et_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEND) {
                    String content = et_comment.getText().toString();
                    if (TextUtils.isEmpty(content)) {
                        new XZToast(mContext, "请输入内容");
                        return false;
                    }

                    userComment(content, sid, "", 1);
                    hideKeyboard();
                    return true;
                }

                return false;
            }
        });

        // The dialogs must exist before the detail response arrives, because setData writes into
        // tv_total_one, which initDialog inflates.
        initDialog();

        iniPasswordDialog();

        // The detail and the user's own profile are requested together; isShowDialog is still true
        // at this point, so each call may show the progress dialog.
        getSquareDetail();

        getUserData();

    }


    /**
     * 设置输入框监听器
     */
    private void setListenerFotEditText(View v) {

        new SoftKeyboardStateHelper(v).addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
            }

            @Override
            public void onSoftKeyboardClosed() {
                bottomDialog5.dismiss();
            }
        });

    }


    /**
     * Builds the payment password dialog shown after a tip amount is confirmed. The content line
     * is hidden and the digits are masked, and moneyTextView is kept so the tip submit handler can
     * show the amount.
     */
    private void iniPasswordDialog() {
        InputPasswordDialog.Builder builder = new InputPasswordDialog.Builder(this);
       dialog = builder.create();
        contetntTextView = builder.getContetntTextView();
        contetntTextView.setVisibility(View.GONE);
        moneyTextView = builder.getMoneyTextView();
        verificationCodeView = builder.getVerificationCodeView();
        verificationCodeView.setPwdMode(true);
        verificationCodeView.setInputCompleteListener(new VerificationCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                String input = verificationCodeView.getInputContent();
                // Only a complete six-character code starts the tip. The input is cleared before
                // the request, so the next tip starts with an empty code.
                if (!TextUtils.isEmpty(input) && input.length() == 6) {
                    dialog.dismiss();
                    verificationCodeView.clearInputContent();
                    squareReward(rewardMoney, input);
                }

            }

            @Override
            public void deleteContent() {

            }
        });
    }


    /**
     * The view is made focusable and focused before asking InputMethodManager, because
     * showSoftInput works on the view that has focus.
     */
    public void showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }


    /**
     * Inflates and wires the five bottom dialogs and starts the first comment-list request.
     * Dialogs 1 to 4 each get a dismiss listener that restores the full window brightness set by
     * setBackGround(0.6f) when they open; the reply sheet has none.
     */
    private void initDialog() {
        View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_reward_one, null);

        bottomDialog1 = new BottomDialog.Builder(this)
                .setLayout(layout)
                .create();

        layout.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog1.dismiss();
            }
        });

        layout.findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // compareTo returns -1 only when rewardMoney is smaller than 1, so 0.50, or the
                // 0.00 that comes from an empty or unparsable box, is refused with a toast.
                if (rewardMoney.compareTo(new BigDecimal(1)) == -1) {
                    new XZToast(mContext, "至少1元");
                    return;
                }

                //调起键盘

                moneyTextView.setText("¥" + rewardMoney.toString());
                // The keyboard is raised on the password field before the dialog shows, so the
                // code can be typed at once; the amount picker closes last.
                EditText editText = verificationCodeView.getEditText();
                showSoftInputFromWindow(editText);
                dialog.show();

                bottomDialog1.dismiss();
            }
        });


        //设置弹窗out事件
        bottomDialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                setBackGround(1.0f);
            }
        });

        final GridView gridView = (GridView) layout.findViewById(R.id.gridview);
        final EditText et_money = (EditText) layout.findViewById(R.id.et_money);

        // Draws each preset amount and highlights it in red with the selected background when its
        // flag is set.
        final com.zhy.adapter.abslistview.CommonAdapter<DialogMoney> commonAdapter = new com.zhy.adapter.abslistview.CommonAdapter<DialogMoney>(mContext, R.layout.dialog_money_item, dialogMoneyList) {
            @Override
            protected void convert(ViewHolder viewHolder, DialogMoney item, int position) {

                viewHolder.setText(R.id.tv_money, item.getMoney());

                if (item.isSelected() == false) {
                    viewHolder.setTextColor(R.id.tv_money, Color.parseColor("#ff999999"));
                    viewHolder.setBackgroundRes(R.id.tv_money, R.drawable.dialog_text_un_select);
                } else {
                    viewHolder.setTextColor(R.id.tv_money, Color.parseColor("#ff0000"));
                    viewHolder.setBackgroundRes(R.id.tv_money, R.drawable.dialog_text_select);
                }
            }
        };

        gridView.setAdapter(commonAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // et_money.setText fires the TextWatcher below, which clears every selected flag
                // and rescales rewardMoney. setSelected(true) therefore has to come after setText,
                // or the tapped item would lose its highlight. Tapping index 2 sets rewardMoney to
                // 20.00 and leaves only that item selected.
                for (int b = 0; b < dialogMoneyList.size(); b++) {
                    if (b == i) {
                        rewardMoney = new BigDecimal(dialogMoneyList.get(i).getMoney());
                        et_money.setText(rewardMoney.toString());
                        dialogMoneyList.get(b).setSelected(true);
                    } else {
                        dialogMoneyList.get(b).setSelected(false);
                    }
                }

                commonAdapter.notifyDataSetChanged();
            }
        });


        et_money.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Typed amounts are rounded half up to cents: 3.456 becomes 3.46, an empty box
                // becomes 0.00, and text BigDecimal cannot parse, such as a lone ".", becomes
                // zero.
                String input = et_money.getText().toString();
                if (TextUtils.isEmpty(input)) {
                    input = "0";
                }

                BigDecimal decimal;
                try {
                    decimal = new BigDecimal(input).setScale(2, BigDecimal.ROUND_HALF_UP);
                } catch (NumberFormatException e) {
                    decimal = BigDecimal.ZERO;
                }
                rewardMoney = decimal;
                // Any typed change clears the grid highlight, because the amount no longer matches
                // a preset that was chosen.
                for (DialogMoney dialogMoney : dialogMoneyList) {
                    dialogMoney.setSelected(false);
                }

                commonAdapter.notifyDataSetChanged();
            }
        });


        View layout_two = LayoutInflater.from(mContext).inflate(R.layout.dialog_reward_two, null);

        bottomDialog2 = new BottomDialog.Builder(this)
                .setLayout(layout_two)
                .create();

        // Shows the shortfall written by squareReward; pay later sends this label's text as the
        // fee.
        tv_money = (TextView) layout_two.findViewById(R.id.tv_money);

        final ImageView iv_one = (ImageView) layout_two.findViewById(R.id.iv_one);
        final ImageView iv_two = (ImageView) layout_two.findViewById(R.id.iv_two);

        layout_two.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomDialog2.dismiss();
            }
        });

        // The first row sets payType to 0 and the second row to 1; the two check icons are swapped
        // to show which method is chosen.
        layout_two.findViewById(R.id.ll_one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payType = 0;
                iv_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dialog_green_check));
                iv_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dialog_green_un_check));
            }
        });


        layout_two.findViewById(R.id.ll_two).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payType = 1;
                iv_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dialog_green_un_check));
                iv_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dialog_green_check));
            }
        });

        layout_two.findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // payType 1 asks for payment "1", which pay routes to Alipay; payType 0 asks for
                // "2", which pay routes to WXPayUtils.
                if (payType == 1) {
                    pay("1");
                } else {
                    pay("2");
                }
                bottomDialog2.dismiss();
            }
        });
        //设置弹窗out事件
        bottomDialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                setBackGround(1.0f);
            }
        });

        View layout_three = LayoutInflater.from(mContext).inflate(R.layout.dialog_square_comment, null);

        bottomDialog3 = new BottomDialog.Builder(this)
                .setLayout(layout_three)
                .create();

        // Comment count in the list dialog's header; both setData and every comment page response
        // write to it.
        tv_total_one = (TextView) layout_three.findViewById(R.id.tv_total);


        layout_three.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomDialog3.dismiss();
            }
        });

        mRecyclerView_one = (RecyclerView) layout_three.findViewById(R.id.recyclerview);

        mRefreshLaout_one = (MaterialRefreshLayout) layout_three.findViewById(R.id.refresh_view);

        // The first page of comments is fetched here, before the comment dialog is ever shown.
        initRefreshLayoutOne();


        //设置弹窗out事件
        bottomDialog3.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                setBackGround(1.0f);
                // Stops a refresh spinner that is still running when the list is closed during a
                // load.
                mRefreshLaout_one.finishRefresh();
            }
        });

        View layout_four = LayoutInflater.from(mContext).inflate(R.layout.dialog_square_reply, null);

        bottomDialog4 = new BottomDialog.Builder(this)
                .setLayout(layout_four)
                .create();

        layout_four.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomDialog4.dismiss();
            }
        });


        layout_four.findViewById(R.id.tv_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, ReportActivity.class));
            }
        });

        // Follow button of the reply dialog; setReplyData sets its label and binds it to the shown
        // comment's author.
        tv_attention = (TextView) layout_four.findViewById(R.id.tv_attention);

        tv_total_two = (TextView) layout_four.findViewById(R.id.tv_total);

        reply_iv_head = (CircleImageView) layout_four.findViewById(R.id.iv_head);
        reply_tv_name = (TextView) layout_four.findViewById(R.id.tv_name);
        reply_tv_content = (TextView) layout_four.findViewById(R.id.tv_content);
        reply_tv_time = (TextView) layout_four.findViewById(R.id.tv_time);
        reply_tv_like_count = (TextView) layout_four.findViewById(R.id.tv_like_count);

        mRecyclerView_two = (RecyclerView) layout_four.findViewById(R.id.recyclerview);

        bottomDialog4.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                setBackGround(1.0f);
            }
        });

        // The reply input sheet; its send button goes through onClick to userComment with the
        // stored commentid.
        View layout_edite = LayoutInflater.from(mContext).inflate(R.layout.dialog_bottom_edite, null);

        bottomDialog5 = new BottomDialog.Builder(this)
                .setLayout(layout_edite)
                .create();

        et_reply = (TextEditTextView) layout_edite.findViewById(R.id.et_reply);
        tv_send = (TextView) layout_edite.findViewById(R.id.tv_send);


        // Closing the keyboard from the reply box dismisses the sheet; setListenerFotEditText does
        // the same for keyboard closes reported by SoftKeyboardStateHelper.
        et_reply.setOnKeyBoardHideListener(new TextEditTextView.OnKeyBoardHideListener() {
            @Override
            public void onKeyHide(int keyCode, KeyEvent event) {
                bottomDialog5.dismiss();
            }
        });


        setListenerFotEditText(et_reply);

        tv_send.setOnClickListener(this);

    }

    //用户收藏
    public void userCollection() {

        Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("uid", Common.getUid(mContext));
        params.put("token", Common.getToken(mContext));
        params.put("targetid", sid);
        params.put("type", "8");

        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject response) {
                hideProgressDialog();
                if (!isSuccess)
                    return;

                getSquareDetail();
            }

        }, "https://www.square-app.example/index.php" + GlobalInterface.USERCOLLECTION, params);

    }

    //评论 回复
    public void userComment(String content, String targetid, String commentid, final int type) {
        Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("uid", Common.getUid(mContext));
        params.put("token", Common.getToken(mContext));
        params.put("content", content);
        params.put("targetid", targetid);
        params.put("type", type + "");
        if (!TextUtils.isEmpty(commentid)) {
            params.put("commentid", commentid);
        }

        showProgressDialog();
        isShowDialog = false;
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject response) {
                hideProgressDialog();
                if (!isSuccess)
                    return;

                bottomDialog5.dismiss();
                et_reply.setText("");
                et_comment.setText("");
                hideKeyboard();
                getSquareDetail();


                refreshDataOne();
            }

        }, "https://www.square-app.example/index.php" + GlobalInterface.USERCOMMENT, params);
    }


    //关注
    public void follow(final CommentEntiy entiy) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", Common.getUid(mContext));
        params.put("token", Common.getToken(mContext));
        params.put("fuid", entiy.getUid());
        if (entiy.getIs_follow().equals("1")) {
            params.put("action", "1");
        } else {
            params.put("action", "0");
        }

        showProgressDialog();
        isShowDialog = false;
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject response) {
                hideProgressDialog();
                if (!isSuccess)
                    return;

                if (entiy.getIs_follow().equals("1")) {
                    entiy.setIs_follow("0");
                    tv_attention.setText("关注");
                } else {
                    entiy.setIs_follow("1");
                    tv_attention.setText("取消关注");
                }
            }

        }, "https://www.square-app.example/index.php" + GlobalInterface.FOLLOW, params);
    }


    //打赏
    public void squareReward(BigDecimal money, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("uid", Common.getUid(mContext));
        params.put("token", Common.getToken(mContext));
        params.put("money", money.toString());
        params.put("password", password);

        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject response) {
                hideProgressDialog();
                if (!isSuccess)
                    return;

                AppState appState = new AppState(response.getString("state"));

                if (appState.code == 0) {//操作成功

                    new XZToast(mContext, "打赏成功");
                    //刷新详情

                    getSquareDetail();

                } else if (appState.code == 2) {//余额不足
                    // The shortfall comes from data.lack. For example, "3.50" is shown in
                    // tv_money, and pay later sends that same text as the fee.
                    SquareEnity lackEnity = JSONArray.parseObject(response.getString("data"), SquareEnity.class);
                    BigDecimal lack = new BigDecimal(lackEnity.getLack());
                    tv_money.setText(lack.toString());

                    bottomDialog2.show();
                } else {
                    String errorMsg = appState.errorMsg;
                    if (!TextUtils.isEmpty(errorMsg)) {
                        new XZToast(mContext, errorMsg);
                    } else {
                        new XZToast(mContext, "余额不足");
                    }

                }
            }

        }, "https://www.square-app.example/index.php" + GlobalInterface.SQUARE_REWARD, params);
    }


    //获取广场详情
    public void getSquareDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("uid", Common.getUid(mContext));
        params.put("token", Common.getToken(mContext));
        params.put("type", "8");

        if (isShowDialog)
            showProgressDialog();

        isShowDialog = true;
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject response) {
                hideProgressDialog();
                if (!isSuccess)
                    return;

                // squareEnity is replaced as a whole on every refresh. Click handlers read the
                // author uid and images from it, so they depend on at least one successful
                // response.
                squareEnity = JSONArray.parseObject(response.getString("data"), SquareEnity.class);
                setData();
            }

        }, "https://www.square-app.example/index.php" + GlobalInterface.SQUARE_DETAIL, params);

    }


    /**
     * Copies squareEnity into the page: flags, media, counts, author and text, and then updates
     * the toolbar icons. Missing strings fall back to "0" for counts and "" for text, so values
     * left from an earlier response are overwritten.
     */
    private void setData() {

        if (squareEnity == null)
            return;

        //设置红心
        if (!TextUtils.isEmpty(squareEnity.getIs_collection()) && !squareEnity.getIs_collection().equals("0")) {
            isCollect = 1;
        } else {
            isCollect = 0;
        }

        //是否已经点赞
        if (!TextUtils.isEmpty(squareEnity.getIs_zan()) && !squareEnity.getIs_zan().equals("0")) {
            isZan = 1;
        } else {
            isZan = 0;
        }


        // Only the first media item is shown. Its small URL serves as the image source or the
        // video source, and its fengmian value becomes the video thumbnail.
        List<ImageEnity> images = squareEnity.getImage();
        String small = "";
        String background_url = "";

        if (images != null && images.size() > 0) {
            small = images.get(0).getSmallUrl();
            background_url = images.get(0).getFengmian();
        }


        //判断是否为视频
        if (FeatureFunction.isVideo(small)) {
            isVideo = true;
            lr_video.setVisibility(View.VISIBLE);
            iv_image.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(background_url)) {
                Glide.with(this).load(background_url).into(jzvdStd.thumbImageView);
            }
            // The player is set up with JZMediaExo as its media engine and an empty title.
            jzvdStd.setUp(small, "", 0, JZMediaExo.class);
        } else {
            lr_video.setVisibility(View.GONE);
            iv_image.setVisibility(View.VISIBLE);


            if (!TextUtils.isEmpty(small)) {
                Glide.with(this).load(small).into(iv_image);
            }
        }

        if (!TextUtils.isEmpty(squareEnity.getReward_money()))
            tv_money_count.setText(squareEnity.getReward_money());
        else
            tv_money_count.setText("0");

        if (!TextUtils.isEmpty(squareEnity.getZan_count())) {
            tv_parise_count.setText(squareEnity.getZan_count());
        } else {
            tv_parise_count.setText("0");
        }

        if (!TextUtils.isEmpty(squareEnity.getComment_count())) {
            tv_content_count.setText(squareEnity.getComment_count());
            // The list dialog's header is kept in step with the detail's comment count.
            tv_total_one.setText(squareEnity.getComment_count() + "条评论");
        } else {
            tv_content_count.setText("0");
            tv_total_one.setText("0条评论");
        }

        if (!TextUtils.isEmpty(squareEnity.getName())) {
            tv_name.setText(squareEnity.getName());
        } else {
            tv_name.setText("");
        }


        if (!TextUtils.isEmpty(squareEnity.getLocation())) {
            tv_location.setText(squareEnity.getLocation());
        } else {
            tv_location.setText("");
        }


        if (!TextUtils.isEmpty(squareEnity.getContent())) {
            tv_content.setText(squareEnity.getContent());
        } else {
            tv_content.setText("");
        }

        if (!TextUtils.isEmpty(squareEnity.getHead())) {
            GlideUtils.loadHead(mContext, squareEnity.getHead(), iv_head);
        }

        setViewState();
    }


    /**
     * Picks each toolbar icon from the 0/1 flags; setData and the mute toggle both call it after
     * changing a flag.
     */
    private void setViewState() {
        //按照点赞来
        if (isZan == 1) {
            iv_praise.setImageDrawable(mContext.getResources().getDrawable(R.drawable.prise_icon));
        } else {
            iv_praise.setImageDrawable(mContext.getResources().getDrawable(R.drawable.square_detail_parise_icon));
        }


        if (isCollect == 1) {
            iv_right_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sqare_detail_right_two_choose));
        } else {
            iv_right_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sqare_detail_right_two));
        }

        if (isSound == 1) {
            iv_right_four.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sqare_detail_right_four_choose));
        } else {
            iv_right_four.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sqare_detail_right_four));
        }
    }

    /**
     * Fills the reply dialog for one top-level comment. It sets the header with author, text, time
     * and like count, binds the follow button to that comment's author, and builds a new
     * replyAdapter over mListTwo on every call.
     */
    private void setReplyData(final CommentEntiy entiy) {
        mListTwo.clear();
        mListTwo.addAll(entiy.getReply());

        // Only the exact value "1" shows the unfollow label; null, empty or any other value shows
        // the follow label.
        if (TextUtils.isEmpty(entiy.getIs_follow()) || !entiy.getIs_follow().equals("1")) {
            tv_attention.setText("关注");
        } else {
            tv_attention.setText("取消关注");
        }

        tv_attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                follow(entiy);
            }
        });
        tv_total_two.setText(entiy.getReply_count() + "条回复");

        GlideUtils.loadHead(mContext, entiy.getHead(), reply_iv_head);
        reply_tv_name.setText(entiy.getName());
        reply_iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the header avatar or name opens that commenter's profile with type 5
                // and is_add_friend 1.
                startActivity(new Intent(mContext, OtherUserInfoActivity.class).putExtra("type", 5).putExtra("fuid", entiy.getUid()).putExtra("is_add_friend", 1));
            }
        });
        reply_tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, OtherUserInfoActivity.class).putExtra("type", 5).putExtra("fuid", entiy.getUid()).putExtra("is_add_friend", 1));
            }
        });


        reply_tv_content.setText(entiy.getContent());
        reply_tv_time.setText(entiy.getCreatetime());
        reply_tv_like_count.setText("喜欢" + entiy.getZan_count());

        replyAdapter = new CommonAdapter<CommentEntiy>(mContext, R.layout.dialog_comment_reply_item, mListTwo) {
            @Override
            protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder holder, final CommentEntiy item, final int position) {

                CircleImageView civ = holder.getView(R.id.iv_head);


                GlideUtils.loadHead(mContext, item.getHead(), civ);
                holder.setText(R.id.tv_name, item.getName());
                holder.setText(R.id.tv_parise_count, item.getZan_count());
                holder.setText(R.id.tv_time, item.getCreatetime());
                holder.setText(R.id.tv_content, item.getContent());

                // is_zan "1" shows the filled like icon; any other value shows the outline icon.
                if (item.getIs_zan().equals("1")) {
                    holder.setImageDrawable(R.id.iv_zan, mContext.getResources().getDrawable(R.drawable.praise_bottom_already_icon));
                } else {
                    holder.setImageDrawable(R.id.iv_zan, mContext.getResources().getDrawable(R.drawable.praise_black_icon));
                }

                holder.setOnClickListener(R.id.tv_reply, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Aims the reply sheet at this nested reply's id and shows whose text is
                        // being answered in the hint.
                        commentid = mListTwo.get(position).getId();
                        et_reply.setHint("回复:" + mListTwo.get(position).getName());
                        showKeyboard(et_reply);

                        bottomDialog5.show();
                    }
                });

                holder.setOnClickListener(R.id.ll_info, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(mContext, OtherUserInfoActivity.class).putExtra("type", 5).putExtra("fuid", item.getUid()).putExtra("is_add_friend", 1));
                    }
                });


                RecyclerView mRecyclerView = holder.getView(R.id.recyclerview);

                // childList belongs to this one bind and is held by the inner adapter. Collapsed
                // rows show only the first child reply and expanded rows show all of them: with
                // three children, one row shows until the toggle is tapped, then three, and the
                // label switches between show-all and collapse.
                final List<CommentEntiy> childList = new ArrayList<>();

                if (item.getReply() != null && item.getReply().size() > 0) {
                    holder.setVisible(R.id.tv_all, true);

                    if (item.isExpend)
                        childList.addAll(item.getReply());
                    else {
                        if (item.getReply() != null && item.getReply().size() > 0) {
                            childList.add(item.getReply().get(0));
                        }
                    }


                    if (item.isExpend) {
                        holder.setText(R.id.tv_all, "收起评论");
                    } else {
                        holder.setText(R.id.tv_all, "展示全部评论");
                    }
                } else {
                    holder.setVisible(R.id.tv_all, false);
                }


                // A new inner adapter is built each time the row binds, so the nested list always
                // follows the current isExpend value.
                mRecyclerView.setAdapter(new CommonAdapter<CommentEntiy>(mContext, R.layout.friend_circle_comment_child_item, childList) {
                    @Override
                    protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder holder, CommentEntiy entiy, int position) {
                        CircleImageView civ = holder.getView(R.id.iv_head);

                        GlideUtils.loadHead(mContext, entiy.getHead(), civ);

                        holder.setText(R.id.tv_name, entiy.getName());
                        holder.setText(R.id.tv_time, entiy.getCreatetime());
                        holder.setText(R.id.tv_content, entiy.getContent());
                    }
                });

                LinearLayoutManager linearmanager = new LinearLayoutManager(SquareDetailActivity.this);
                mRecyclerView.setHasFixedSize(true);
                mRecyclerView.setLayoutManager(linearmanager);


                holder.setOnClickListener(R.id.tv_all, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The expanded state is stored on the item itself, so it survives
                        // rebinding; notifying replyAdapter makes convert run again and rebuild
                        // the nested list from the new flag.
                        item.isExpend = !item.isExpend;
                        replyAdapter.notifyDataSetChanged();

                        childList.clear();
                        if (item.isExpend)
                            childList.addAll(item.getReply());
                        else {
                            if (item.getReply() != null && item.getReply().size() > 0) {
                                childList.add(item.getReply().get(0));
                            }
                        }

                        replyAdapter.notifyDataSetChanged();
                    }
                });

            }
        };

        replyAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {

                final CommentEntiy item = mListTwo.get(position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        mRecyclerView_two.setAdapter(replyAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView_two.setLayoutManager(manager);
        mRecyclerView_two.setHasFixedSize(true);
        mRecyclerView_two.setNestedScrollingEnabled(false);
        mRecyclerView_two.setItemAnimator(new DefaultItemAnimator());
    }


    /**
     * Requests page currPage_one of top-level comments on this post (type "1", targetid sid). On
     * success the list is emptied unless more rows are being loaded, pageInfo overwrites the
     * paging values and the header, the new rows are appended, and showOneData updates the view
     * according to state_one. An error response and a network error both go to onLoadFailedOne.
     */
    public void getSqareCommentList() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "1");
        params.put("targetid", sid);
        params.put("uid", Common.getUid(mContext));
        params.put("token", Common.getToken(mContext));
        params.put("page", currPage_one + "");


        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                onLoadFailedOne();
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject response) {
                if (!isSuccess) {
                    onLoadFailedOne();
                    return;
                }
                // Example: when a list holding 20 rows is refreshed, the rows are cleared and page
                // 1 replaces them; a load-more keeps the 20 and appends page 2.
                if (state_one != STATE_MORE && mListOne != null && mListOne.size() > 0) {
                    mListOne.clear();
                }

                // Without pageInfo the earlier paging values and header text stay in place.
                JSONObject pageInfo = response.getJSONObject("pageInfo");
                if (pageInfo != null) {
                    totalPage_one = pageInfo.getIntValue("pageCount");
                    currPage_one = pageInfo.getIntValue("page");
                    tv_total_one.setText(pageInfo.getString("total") + " 条评论");
                }

                // A page that yields no rows still reaches showOneData, so the spinner is stopped.
                List<CommentEntiy> tempList = JSONArray.parseArray(response.getString("data"), CommentEntiy.class);
                if (tempList != null && tempList.size() > 0) {
                    mListOne.addAll(tempList);
                }

                showOneData();
            }

        }, "https://www.square-app.example/index.php" + GlobalInterface.USERCOMMENTLIST, params);
    }

    /**
     * STATE_NORMAL builds commentAdapter and sets up the list once. The other two states notify an
     * adapter that already exists; refreshDataOne falls back to STATE_NORMAL while there is none.
     * A refresh scrolls back to the top, and a load-more scrolls toward the end.
     */
    private void showOneData() {
        switch (state_one) {
            case STATE_NORMAL://第一次显示数据
                commentAdapter = new CommonAdapter<CommentEntiy>(mContext, R.layout.dialog_comment_item, mListOne) {
                    @Override
                    protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder holder, final CommentEntiy item, final int position) {
                        CircleImageView civ = holder.getView(R.id.iv_head);
                        //判断是否点赞过
                        if (item.getIs_zan().equals("1")) {
                            holder.setImageDrawable(R.id.iv_zan, mContext.getResources().getDrawable(R.drawable.praise_bottom_already_icon));
                        } else {
                            holder.setImageDrawable(R.id.iv_zan, mContext.getResources().getDrawable(R.drawable.praise_black_icon));
                        }


                        GlideUtils.loadHead(mContext, item.getHead(), civ);
                        holder.setText(R.id.tv_name, item.getName());
                        holder.setText(R.id.tv_parise_count, item.getZan_count());
                        holder.setText(R.id.tv_time, item.getCreatetime());
                        holder.setText(R.id.tv_content, item.getContent());
                        holder.setText(R.id.tv_reply_count, item.getReply_count() + "回复");
                        holder.setOnClickListener(R.id.tv_reply_count, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Switches from the comment list to this comment's reply dialog.
                                // The window is dimmed again because the list dialog's dismiss
                                // listener restores full brightness.
                                setReplyData(mListOne.get(position));
                                bottomDialog3.dismiss();
                                setBackGround(0.6f);
                                bottomDialog4.show();
                            }
                        });
                        holder.setOnClickListener(R.id.ll_right, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Likes this comment with type 2; userZan then reloads the comment
                                // list instead of the detail.
                                userZan(mListOne.get(position).getId(), 2);
                            }
                        });

                        holder.setOnClickListener(R.id.ll_info, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(mContext, OtherUserInfoActivity.class).putExtra("type", 5).putExtra("fuid", item.getUid()).putExtra("is_add_friend", 1));
                            }
                        });


                        //点击后去回复评论
                        holder.setOnClickListener(R.id.tv_content, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping a comment's text opens the reply sheet aimed at that
                                // comment and shows its author in the hint.
                                bottomDialog5.show();
                                commentid = mListOne.get(position).getId();
                                et_reply.setHint("回复:" + mListOne.get(position).getName());
                                showKeyboard(et_reply);
                            }
                        });

                    }
                };


                commentAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                        CommentEntiy item = mListOne.get(position);


                    }

                    @Override
                    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                        return false;
                    }
                });


                mRecyclerView_one.setAdapter(commentAdapter);
                LinearLayoutManager manager = new LinearLayoutManager(this);
                mRecyclerView_one.setLayoutManager(manager);
                mRecyclerView_one.setHasFixedSize(true);
                mRecyclerView_one.setNestedScrollingEnabled(false);
                mRecyclerView_one.setItemAnimator(new DefaultItemAnimator());
                // The first build also stops the pull spinner, because a refresh made before any
                // adapter existed arrives here as STATE_NORMAL.
                mRefreshLaout_one.finishRefresh();
                break;

            case STATE_REFREH:
                commentAdapter.notifyDataSetChanged();
                mRecyclerView_one.scrollToPosition(0);
                mRefreshLaout_one.finishRefresh();
                break;

            case STATE_MORE:
                commentAdapter.notifyDataSetChanged();
                mRecyclerView_one.scrollToPosition(mListOne.size());
                mRefreshLaout_one.finishRefreshLoadMore();
                break;

            default:
                break;

        }
    }

    /**
     * A failed load-more steps currPage_one back so the same page is asked for next time: a failed
     * request for page 3 leaves the cursor at 2. In both cases the spinner that matches the
     * request is stopped.
     */
    private void onLoadFailedOne() {
        if (state_one == STATE_MORE) {
            currPage_one--;
            mRefreshLaout_one.finishRefreshLoadMore();
        } else {
            mRefreshLaout_one.finishRefresh();
        }
    }

    private void loadMoreDataOne() {
        state_one = STATE_MORE;
        currPage_one = currPage_one + 1;
        getSqareCommentList();
    }

    /**
     * Restarts paging at page 1. Before the first successful load there is no adapter, so the
     * request is marked STATE_NORMAL and showOneData builds one.
     */
    private void refreshDataOne() {
        state_one = STATE_REFREH;
        currPage_one = 1;
        if (commentAdapter == null) {
            state_one = STATE_NORMAL;
        }
        getSqareCommentList();
    }


    /**
     * init MaterialRefreshLayout
     */
    private void initRefreshLayoutOne() {
        // Enables load-more, sends the first page request and then installs the listener.
        // Load-more asks for another page only while currPage_one is below totalPage_one: on page
        // 2 of 3 it fetches page 3, and on page 3 of 3 it shows a no-more-data toast and stops the
        // spinner.
        state_one = STATE_NORMAL;
        currPage_one = 1;
        mRefreshLaout_one.setLoadMore(true);
        getSqareCommentList();
        mRefreshLaout_one.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                refreshDataOne();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                if (currPage_one < totalPage_one)
                    loadMoreDataOne();
                else {
                    new XZToast(mContext, "没有更多数据啦");
                    mRefreshLaout_one.finishRefreshLoadMore();
                }
            }
        });
    }

    /**
     * Single click handler for the toolbar, the author header, the bottom bar and the reply
     * sheet's send button; the keyboard is hidden first on every click that reaches it.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        hideKeyboard();

        switch (v.getId()) {

            case R.id.leftlayout:
                finish();

                break;
            case R.id.rightlayout:
                // Opens the compose screen with type 1.
                startActivity(new Intent(mContext, CircleFriednSendActivity.class).putExtra("type", 1));
                break;

            case R.id.iv_head:
            case R.id.tv_name:
                // Opening the author's profile, reporting and saving media all read squareEnity,
                // so they need the detail to have loaded.
                startActivity(new Intent(mContext, SquareOhterInfoActivity.class).putExtra("fuid", squareEnity.getUid()));
                break;

            case R.id.iv_right_one://举报
                // Opens the report type list with type "2" and the post author's uid.
                startActivity(new Intent(mContext, ReportTypeListActivity.class).putExtra("type", "2").putExtra("fuid", squareEnity.getUid()));

                break;

            case R.id.iv_right_two://收藏
                userCollection();
                break;

            case R.id.iv_right_three://分享
                // Shares an invitation built around the signed-in user's name.
                shareContent("差聚", "http://www.square-app.example/index.php/Mobile/Index/regist", Common.getLoginResult(mContext).name + "邀请你成为差聚app的好友", "", 1, "", "", "");
                break;

            case R.id.iv_right_four:
                // Acts only on video posts. The current isSound value chooses the argument (true
                // when 1, false when 0), and the boolean that jzvdStd.setValue returns, not the
                // request, becomes the new isSound before the icon is redrawn.
                if (this.isVideo) {

                    if (isSound == 1) {
                        if (jzvdStd.setValue(true)) {
                            isSound = 1;
                        } else {
                            isSound = 0;
                        }

                    } else {
                        if (jzvdStd.setValue(false)) {
                            isSound = 1;
                        } else {
                            isSound = 0;
                        }
                    }

                    setViewState();
                }

                break;

            case R.id.iv_right_five://点击去下载
                // The file saved is the first media item's small URL, the same source that setData
                // displays.
                List<ImageEnity> images = squareEnity.getImage();
                String video = "";
                if (images != null && images.size() > 0) {
                    video = images.get(0).getSmallUrl();
                }

                if (!TextUtils.isEmpty(video)) {
                    downFile(video);
                } else {
                    new XZToast(mContext, "未获取到图片或视频信息");
                }
                break;

            case R.id.ll_reward://打赏
                bottomDialog1.show();
                setBackGround(0.6f);
                break;

            //点赞
            case R.id.ll_bottom_two:
                // Likes the post itself with type 1; userZan then refreshes the detail counts.
                userZan(sid, 1);
                break;

            //评论列表
            case R.id.ll_bottom_three:
                bottomDialog3.show();
                setBackGround(0.6f);
                break;


            case R.id.tv_send:
                // Sends the reply sheet's text with whichever commentid the last reply tap stored.
                String commentContent = et_reply.getText().toString();
                if (TextUtils.isEmpty(commentContent)) {
                    new XZToast(mContext, "请输入内容");
                    return;
                }
                userComment(commentContent, sid, commentid, 1);
                break;

            default:
                break;
        }
    }


    /**
     * Likes a target: type 1 aims at the post (sid) and re-fetches the detail, and any other type
     * aims at a comment and reloads the comment list. isShowDialog is cleared before the progress
     * dialog opens, so the getSquareDetail that follows does not show another.
     */
    public void userZan(String targetid, final int type) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", Common.getUid(mContext));
        params.put("token", Common.getToken(mContext));
        params.put("targetid", targetid);
        params.put("type", type + "");

        isShowDialog = false;
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject response) {
                hideProgressDialog();
                if (!isSuccess)
                    return;

                if (type == 1) {
                    getSquareDetail();
                } else {
                    refreshDataOne();
                }
            }

        }, "https://www.square-app.example/index.php" + GlobalInterface.USERZAN, params);
    }

    /**
     * Loads the signed-in user's own profile (fuid is the user's own uid) and keeps its balance in
     * userMoney. Empty data, or data that is an empty JSON array, is reported as a missing user.
     */
    public void getUserData() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", Common.getUid(mContext));
        params.put("token", Common.getToken(mContext));
        params.put("fuid", Common.getUid(mContext));

        if (isShowDialog)
            showProgressDialog();

        isShowDialog = true;
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject response) {
                hideProgressDialog();
                if (!isSuccess)
                    return;

                Log.e("用户资料", response.toString());


                if (TextUtils.isEmpty(response.getString("data")) || response.getString("data").equals("[]")) {
                    new XZToast(mContext, "用户不存在");
                    return;
                } else {
                    User user;
                    user = JSONObject.parseObject(response.getString("data"), User.class);
                    if (user != null) {


                        userMoney = new BigDecimal(user.balance);

                        if (userMoney == null) {
                            userMoney = BigDecimal.ZERO;
                        }
                    }

                }
            }

        }, "https://www.square-app.example/index.php" + GlobalInterface.USER_INFO, params);
    }

    /**
     * Passes the server's signed prepay fields to WXPayUtils; the package value is the fixed
     * "Sign=WXPay" string.
     */
    private void payForWeixin(SignInfo signInfo) {
        new WXPayUtils.WXPayBuilder().setAppId(signInfo.getAppid())
                .setPartnerId(signInfo.getPartnerid())
                .setPrepayId(signInfo.getPrepayid())
                .setPackageValue("Sign=WXPay")
                .setNonceStr(signInfo.getNoncestr())
                .setTimeStamp(signInfo.getTimestamp())
                .setSign(signInfo.getSign())
                .build()
                .toWXPayNotSign(this);

    }

    /**
     * PayTask.payV2 blocks until the payment ends, so it runs on a new thread. The result map is
     * posted to payHandler as message 101 and read on the thread that owns payHandler.
     */
    private void payForAli(final String orderinfo) {

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(SquareDetailActivity.this);
                Map<String, String> result = alipay.payV2(orderinfo, true);

                Message msg = new Message();
                msg.what = 101;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Reads resultStatus from the Alipay result map. Success shows a toast and re-fetches the
     * detail after a 200 ms pause on a separate thread, 6001 shows a cancel toast, and any other
     * number shows a failure toast. A non-numeric status makes parseInt throw, and the catch drops
     * the message without a toast.
     */
    Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Map<String, String> result = (Map<String, String>) msg.obj;
            String resultStatus = result.get("resultStatus");
            Log.e("测试支付宝回调", resultStatus);
            if (TextUtils.isEmpty(resultStatus))
                return;
            try {
                switch (Integer.parseInt(resultStatus)) {
                    case 9000:
                        //交易成功
                        new XZToast(mContext, "支付成功");
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                getSquareDetail();
                            }
                        }.start();
                        break;
                    case 6001:
                        //用户取消
                        new XZToast(mContext, "取消支付");
                        break;
                    default:
                        //失败
                        new XZToast(mContext, "支付宝支付失败");
                        break;
                }
            } catch (Exception e) {

            }
        }
    };


    //开启支付
    public void pay(String payment) {
        if (!Common.isLogin(mContext))
            return;

        Map<String, String> params = new HashMap<>();
        params.put("uid", Common.getUid(mContext));
        params.put("token", Common.getToken(mContext));
        params.put("payment", payment);
        params.put("type", "1");
        params.put("fee", tv_money.getText().toString());

        showProgressDialog();
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject response) {
                hideProgressDialog();
                if (!isSuccess) return;

                if (payment.equals("1")) {
                    payForAli(response.getJSONObject("data").getString("data"));
                } else {
                    SignInfo signInfo = JSONObject.parseObject(response.getString("data"), SignInfo.class);

                    if (signInfo != null)
                        payForWeixin(signInfo);
                }
            }
        }, "https://www.square-app.example/index.php" + GlobalInterface.PAY, params);
    }

    /**
     * 微信支付回调
     *
     * @param payEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void weixinPayResult(WeChartPayEvent payEvent) {
        // EventBus delivers this on the main thread while the activity is registered. Error code 0
        // shows success and refreshes the detail, -2 and -1 only show toasts, and other codes are
        // ignored.
        int code = payEvent.getErrCode();

        if (code == 0) {
            new XZToast(mContext, "支付成功");
            getSquareDetail();
        } else if (code == -2) {
            new XZToast(mContext, "取消支付");
        } else if (code == -1) {
            new XZToast(mContext, "支付失败");
        }
    }

    /**
     * 下载文件
     */
    public void downFile(final String videoUrl) {

        Log.e("dizhi", videoUrl);
        Thread downLoadThread = new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream fos = null;
                File partFile = null;
                try {

                    String fUrl = videoUrl;
                    URL url = new URL(videoUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5 * 1000);
                    conn.setRequestMethod("GET");
                    // The identity encoding asks the server not to compress the body, so the
                    // length returned by getContentLength refers to the bytes actually written.
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    conn.connect();
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                        // 1.获取文件的大小

                        length = conn.getContentLength();
                        maxLength = conn.getContentLength();
                        // 2.获取文件的下载路径
                        is = conn.getInputStream();

                        // Example: a URL whose last segment is clip.mp4 is saved as clip.mp4
                        // inside that folder.
                        dolodpath = FileUtils.getSDRoot() + "/chaju/" + fUrl.substring(fUrl.lastIndexOf("/") + 1, fUrl.length());

                        File cacheFile = new File(FileUtils.getSDRoot() + "/chaju");
                        // mkdir creates only the last folder level and relies on the SD root
                        // already existing.
                        if (!cacheFile.exists()) {
                            cacheFile.mkdir();
                        }
                        File file = new File(dolodpath);

                        if (!file.exists()) {
                            file.createNewFile();
                            // partFile marks a file that is still being written. It is cleared
                            // only after a full write and close, so the finally block deletes a
                            // partial file left by an exception.
                            partFile = file;
                            fos = new FileOutputStream(file);
                            // 3.将文件保存到本地
                            byte[] buffer = new byte[1024];
                            int len = 0;
                            // 用来保存下载的长度
                            int total = 0;

                            while ((len = is.read(buffer)) != -1) {
                                fos.write(buffer, 0, len);
                                total = total + len;
                                // 4.获取当前下载量


                                Message msg = mHandler.obtainMessage();
                                msg.what = UPDATE_PRO;
                                // Progress is counted in units of 10,000 bytes: after 25,000 bytes
                                // arg1 is 2.
                                msg.arg1 = total / (10000);
                                mHandler.sendMessage(msg);
                            }
                            fos.flush();
                            fos.close();
                            partFile = null;
                            is.close();

                            Message msg = mHandler.obtainMessage();
                            msg.what = UPDATE_COMPLETE;
                            mHandler.sendMessage(msg);

                        } else {
                            Message msg = mHandler.obtainMessage();
                            msg.what = UPDATE_EXIST;
                            mHandler.sendMessage(msg);
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The streams are closed again here in case the copy failed; closing a stream
                    // that is already closed has no effect for these Closeable types.
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (partFile != null) {
                        partFile.delete();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }


                }


            }

        }
                ;
        downLoadThread.start();

    }


    /**
     * Message codes that the downFile worker thread sends to mHandler.
     */
    private final int UPDATE_COMPLETE = 0x13;
    private final int UPDATE_PRO = 0x12;
    private final int UPDATE_EXIST = 0x11;
    private long maxLength = 0;
    /**
     * Path of the latest download. The worker writes it before posting UPDATE_COMPLETE, and
     * mHandler reads it to point the media scanner at the new file.
     */
    private String dolodpath = "";

    /**
     * Built with the no-argument Handler constructor when the activity is created, so it runs on
     * the thread that created the activity. It shows the completion or already-saved toasts and
     * logs progress.
     */
    android.os.Handler mHandler = new android.os.Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_COMPLETE:

                    // The media scanner broadcast makes the saved file visible to gallery apps.
                    mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(dolodpath))));

                    new XZToast(mContext, "保存成功");
                    break;
                case UPDATE_EXIST:
                    new XZToast(mContext, "文件已下载");
                    break;
                case UPDATE_PRO:
                    // 记录下载进度
                    int l = msg.arg1;
                    Log.e("jind", l + "");


                    break;
                default:
                    break;
            }
        }
    };


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateFriednCircle event) {

    }


    @Override
    protected void onDestroy() {
        // Releases every player and unregisters from EventBus, matching the register call in
        // onCreate.
        super.onDestroy();
        MyJzvdStd.resetAllVideos();

        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onResume() {
        // Playback follows the activity's lifecycle through MyJzvdStd's static helpers: it resumes
        // here and pauses in onPause.
        super.onResume();
        MyJzvdStd.goOnPlayOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyJzvdStd.goOnPlayOnPause();
    }
}
