/*
 * Collects a new account's nickname, gender, optional birthday and optional avatar, then submits
 * them all in one profile-completion request. Clicks on the form rows update the fields. The next
 * button validates the input and converts the birthday, and completUserInfo then sends the request
 * on a worker thread. The result comes back through mHandler on the main thread, which saves the
 * returned user and moves on to CompleteInfoTwoActivity. Image picks return through
 * onActivityResult, and a FinishEvent with tag 3 posted on EventBus closes the screen.
 */
package com.ixdelix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixdelix.entity.User;
import com.ixdelix.event.FinishEvent;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.FileUtils;
import com.ixdelix.net.LoveLifeException;
import com.ixdelix.whole.wheelview.BirthdayCalendarDatePicker;
import com.ixdelix.widget.CircleImageView;
import com.nanchen.compresshelper.CompressHelper;
import com.cynora.framework.view.XZToast;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fields below are filled by the click handlers and the picker result, and are read when the
 * form is submitted.
 */
public class CompleteInfoActivity extends IndexActivity {

    CircleImageView header;
    ImageView iv_boy;
    ImageView iv_girl;
    TextView tv_birthday;

    private EditText mNickNameEdit;
    /**
     * Holds the exact text sent as gender: setupViews sets it to "男", and the boy and girl rows
     * switch it between "男" and "女".
     */
    private String mGender = "";
    private String mLove;

    /**
     * Path of the compressed avatar copy, not of the picked original; it stays null when no image
     * was chosen and is passed as is to completeInfo.
     */
    private String mImageFilePahth;
    private int mYear = 0;
    private int mMonth = 0;
    private int mDay = 0;
    private String mInputNickName;
    /**
     * Birthday as a decimal string; it stays null if the birthday label was blank on every submit.
     */
    private String mBirthday;


    /**
     * Built with tv_birthday, the same label whose text is parsed on submit.
     */
    private BirthdayCalendarDatePicker wholeTimeCalendarDatePicker;

    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complete_view);
        // Registered here and unregistered in onDestroy, so onMessageEvent can receive a
        // FinishEvent while the activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setupViews() {

        mGender = "男";
        mUser = (User) getIntent().getSerializableExtra("user");
        setTitleLayout( mContext.getResources().getString(R.string.register));
        findViewById(R.id.ll_head).setOnClickListener(this);
        findViewById(R.id.ll_birthday).setOnClickListener(this);
        findViewById(R.id.ll_boy).setOnClickListener(this);
        findViewById(R.id.ll_girl).setOnClickListener(this);
        findViewById(R.id.next_btn).setOnClickListener(this);

        header = findViewById(R.id.header);
        mNickNameEdit = findViewById(R.id.et_name);
        iv_boy = findViewById(R.id.iv_boy);
        iv_girl = findViewById(R.id.iv_girl);
        tv_birthday = findViewById(R.id.tv_birthday);

        wholeTimeCalendarDatePicker = new BirthdayCalendarDatePicker(mContext, tv_birthday);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Runs for every click, before the switch, so the keyboard opened by the nickname field is
        // hidden before a picker or the date dialog appears.
        hideKeyboard();

        switch (v.getId()) {
            case R.id.leftlayout://返回

                finish();
                break;
            case R.id.ll_head:

                // Opens the picker for a single image, with camera capture through the named file
                // provider; the request code 18 must match the check in onActivityResult.
                Matisse.from(CompleteInfoActivity.this)
                        .choose(MimeType.ofImage())
                        .countable(false)
                        .maxSelectable(1)
                        .capture(true)
                        .captureStrategy(
                                new CaptureStrategy(true, "com.chaju.fileprovider"))
                        .imageEngine(new GlideEngine())
                        .forResult(18);

                break;
            case R.id.ll_birthday:

                wholeTimeCalendarDatePicker.show(v, CompleteInfoActivity.this);

                break;
            case R.id.ll_boy:

                // The two icons are swapped so that only the selected gender shows as checked,
                // matching mGender.
                mGender = "男";
                iv_girl.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
                iv_boy.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_blue_icon));

                break;
            case R.id.ll_girl:

                mGender = "女";
                iv_boy.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
                iv_girl.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_blue_icon));

                break;
            case R.id.next_btn:

                mInputNickName = mNickNameEdit.getText().toString();

                // The checks run in order, and any failure shows a toast and returns before a
                // request is made.
                if (TextUtils.isEmpty(mInputNickName)) {
                    new XZToast(mContext, "用户昵称不能为空");
                    return;
                }

                if (TextUtils.isEmpty(mGender)) {

                    new XZToast(mContext, "用户性别不能为空");
                    return;
                }

                String createTime = tv_birthday.getText().toString();

                if (!TextUtils.isEmpty(createTime)) {

                    // The timestamp is divided by 1000 and stored as text, so 946684800000 becomes
                    // "946684800"; a blank label leaves mBirthday unchanged.
                    mBirthday = FeatureFunction.getBirthdayTimeStamp(createTime) / 1000 + "";
                }

                completUserInfo();

                break;
        }
    }

    private void completUserInfo() {

        // Returns before any thread starts when Common reports no network.
        if (!Common.getNetWorkState()) {

            new XZToast(mContext, mContext.getResources().getString(R.string.network_error));

            return;
        }

        // The request runs off the main thread, and results go back through the handlers instead
        // of touching views from here.
        new Thread() {

            @Override
            public void run() {
                try {
                    Common.sendMsg(mBaseHandler, 69906, "正在提交数据,请稍后...");

                    // This call blocks on the network, so it runs on a worker thread.
                    User user = Common.getLoveLifeInfo().completeInfo(mInputNickName, mGender, mBirthday, "", "", mImageFilePahth, "", "", "", "", "", "", "", "", "", "", "", "");

                    // The returned user, which may be null, goes to mHandler, and that handler
                    // decides between the error and success paths.
                    Common.sendMsg(mHandler, 11121, user);

                    mBaseHandler.sendEmptyMessage(69907);
                } catch (LoveLifeException e) {
                    e.printStackTrace();
                    // The status code of a LoveLifeException is used as a string resource id for
                    // the message; the generic catch shows the fixed commit_data_error text
                    // instead.
                    Common.sendMsg(mBaseHandler, 11115, mContext.getResources().getString(e.getStatusCode()));
                } catch (Exception e) {
                    e.printStackTrace();
                    mBaseHandler.sendEmptyMessage(69907);
                    Common.sendMsg(mBaseHandler, 11115, mContext.getResources().getString(R.string.commit_data_error));
                }
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the picker request started in onClick is handled; cancelled results and other
        // request codes are ignored.
        if (resultCode == RESULT_OK && requestCode == 18) {

            if (data == null) {
                return;
            }

            List<Uri> lists = Matisse.obtainResult(data);

            // maxSelectable(1) keeps this list to one entry; if there were more, the last one
            // would set both the path and the preview.
            for (Uri uri : lists) {

                File src = FileUtils.uriToFile(uri, mContext);
                // The compressed file, not src, is what gets uploaded, while the preview below
                // loads the original uri.
                File newFile = CompressHelper.getDefault(mContext).compressToFile(src);
                mImageFilePahth = newFile.getPath();
                Glide.with(mContext).load(uri).into(header);
            }
        }
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there and can show toasts and start activities.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 11121) {

                User user = (User) msg.obj;
                if (user == null) {

                    new XZToast(mContext, mContext.getResources().getString(R.string.commit_data_error));
                } else {

                    // A non-empty msg on the returned user is shown as the outcome, and the user
                    // stays on this screen to retry.
                    if (!TextUtils.isEmpty(user.msg)) {

                        new XZToast(mContext, user.msg);
                    } else {

                        // The completed user (with its gender) is the logged-in user from now on.
                        user.token = Common.getToken(mContext);
                        // The user is saved first, then the chat login runs, then the next screen
                        // starts; finish removes this form so that back does not return to it.
                        Common.saveLoginResult(mContext, user);
                        LoveLifeApp.getInstance().loginChat();
                        Intent intent = new Intent(mContext, CompleteInfoTwoActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FinishEvent event) {

        // Only tag 3 closes this screen; FinishEvents with other tags are ignored.
        if (event.getTag() == 3) {
            finish();
        }
    }
}
