/*
 * Identity verification screen. It fetches the user's verification status, then shows either the
 * stored ID card pictures or tiles for adding new ones. The user picks two card images (request
 * codes 18 and 19); each is compressed to a file, and its path is kept in card1 or card2. When
 * both are set, tv_skip submits them from a worker thread; otherwise tv_skip closes the screen.
 * The result reaches mHandler as message 11121, while progress and errors go to the base handler
 * as 69906, 69907 and 11115.
 */
package com.ixdelix;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.AuthUserEnity;
import com.ixdelix.entity.MorePicture;
import com.ixdelix.entity.ParamsKey;
import com.ixdelix.event.UpdatePay;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.FileUtils;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.net.LoveLifeException;
import com.ixdelix.util.GlideUtils;
import com.nanchen.compresshelper.CompressHelper;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AuthUserActivity extends IndexActivity {

    ImageView add_pic;
    ImageView iv_one;
    ImageView add_pic_two;
    ImageView iv_two;

    TextView tv_real_name;
    TextView tv_id_number;
    TextView tv_state;
    TextView tv_skip;
    LinearLayout ll_real_name;
    LinearLayout ll_id_number;


    /**
     * Stays false until the server reports status "0" or "3", so the picture tiles do nothing before the
     * status has loaded.
     */
    private boolean isCanChoosImage;
    /**
     * Filled only by a successful status request; setData, mHandler and onActivityResult all read
     * its status.
     */
    private AuthUserEnity authUserEnity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_user_view);
    }

    @Override
    public void setupViews() {
        // Reset before the status request, so picking stays blocked until setData runs.
        isCanChoosImage = false;
        setTitleLayout("实名认证");
        add_pic = (ImageView) findViewById(R.id.add_pic);
        iv_one = (ImageView) findViewById(R.id.iv_one);
        add_pic_two = (ImageView) findViewById(R.id.add_pic_two);
        iv_two = (ImageView) findViewById(R.id.iv_two);

        tv_real_name = (TextView) findViewById(R.id.tv_real_name);
        tv_id_number = (TextView) findViewById(R.id.tv_id_number);

        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_skip = (TextView) findViewById(R.id.tv_skip);

        ll_real_name = (LinearLayout) findViewById(R.id.ll_real_name);
        ll_id_number = (LinearLayout) findViewById(R.id.ll_id_number);

        tv_skip.setOnClickListener(this);
        findViewById(R.id.rl_add_one).setOnClickListener(this);
        findViewById(R.id.rl_add_two).setOnClickListener(this);
        // The status request is started once, from setupViews.
        getvVrifiedStatus();
    }

    private void getvVrifiedStatus() {
        // The dialog is hidden in both the error and the completion callback.
        showProgressDialog();
        String uid = Common.getUid(LoveLifeApp.getInstance());
        String token = Common.getToken(LoveLifeApp.getInstance());
        List<ParamsKey> list = new ArrayList<>();
        list.add(new ParamsKey(true, "uid", uid));
        list.add(new ParamsKey(true, "token", token));

        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                // A network error shows the message carried by the Volley error, and picking stays
                // blocked.
                new XZToast(mContext, error.errorMsg);
            }

            @Override
            public void onComplete(boolean ok, JSONObject response) {
                hideProgressDialog();
                // A response that is not ok returns silently, so the screen keeps its default
                // tiles and picking stays off.
                if (!ok) {
                    return;
                }

                Log.e("arrayStr", response.getString("data"));
                // The "data" field of the response is parsed into the entity before setData reads
                // it.
                authUserEnity = JSONObject.parseObject(response.getString("data"), AuthUserEnity.class);
                setData();
            }
        }, "https://www.shop-server.example/index.php" + GlobalInterface.VERIFIED_STATUS, FeatureFunction.spellParams(list));
    }

    private void setData() {
        if (authUserEnity != null) {
            String real_status = authUserEnity.getReal_status();
            // A missing status counts as "0", meaning not yet verified.
            if (real_status == null) {
                real_status = "0";
            }
            // 0: 未认证, 1: 认证中, 2: 已通过, 3: 被驳回
            switch (real_status) {
                // Only statuses "0" and "3" enable picking. States 1 to 3 show the stored card pictures in
                // place of the add tiles, and an unrecognised value changes nothing.
                case "0":
                    isCanChoosImage = true;
                    break;

                case "1":
                    add_pic.setVisibility(View.GONE);
                    add_pic_two.setVisibility(View.GONE);
                    iv_one.setVisibility(View.VISIBLE);
                    iv_two.setVisibility(View.VISIBLE);
                    GlideUtils.load(mContext, authUserEnity.getCard1(), iv_one);
                    GlideUtils.load(mContext, authUserEnity.getCard2(), iv_two);
                    tv_state.setVisibility(View.VISIBLE);
                    tv_state.setText("认证中！");
                    // Statuses 1 and 2 hide tv_skip, so nothing can be submitted or closed through
                    // it in those states.
                    tv_skip.setVisibility(View.GONE);
                    break;
                case "2":
                    add_pic.setVisibility(View.GONE);
                    add_pic_two.setVisibility(View.GONE);
                    iv_one.setVisibility(View.VISIBLE);
                    iv_two.setVisibility(View.VISIBLE);
                    GlideUtils.load(mContext, authUserEnity.getCard1(), iv_one);
                    GlideUtils.load(mContext, authUserEnity.getCard2(), iv_two);
                    // Only status 2 shows the name and ID number rows.
                    ll_real_name.setVisibility(View.VISIBLE);
                    ll_id_number.setVisibility(View.VISIBLE);
                    tv_real_name.setText(authUserEnity.getReal_name());
                    tv_id_number.setText(authUserEnity.getCard_number());
                    tv_state.setVisibility(View.VISIBLE);
                    tv_state.setText("已认证通过！");
                    tv_skip.setVisibility(View.GONE);
                    break;
                case "3":
                    add_pic.setVisibility(View.GONE);
                    add_pic_two.setVisibility(View.GONE);
                    iv_one.setVisibility(View.VISIBLE);
                    iv_two.setVisibility(View.VISIBLE);
                    GlideUtils.load(mContext, authUserEnity.getCard1(), iv_one);
                    GlideUtils.load(mContext, authUserEnity.getCard2(), iv_two);
                    tv_state.setVisibility(View.VISIBLE);
                    tv_state.setText("认证被驳回！");
                    tv_skip.setVisibility(View.VISIBLE);
                    // Relabels tv_skip for a rejected request; resubmitting still needs two newly
                    // picked pictures, because card1 and card2 start empty.
                    tv_skip.setText("重新提交");
                    isCanChoosImage = true;
                    break;
            }
        }
    }

    /**
     * Paths of the compressed card files, empty until picked. Both must be set before tv_skip
     * submits.
     */
    private String card1;
    private String card2;

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The keyboard is hidden before every click is handled.
        hideKeyboard();

        switch (view.getId()) {
            case R.id.leftlayout:
                finish();
                break;
            case R.id.rl_add_one:
                //选择本地图片

                if(!isCanChoosImage){
                    return;
                }

                // Opens a single-image picker that also offers the camera; the result comes back
                // as request 18 and fills card1.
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
            case R.id.rl_add_two:
                //选择本地图片

                if(!isCanChoosImage){
                    return;
                }
                // Same picker as the first tile; request 19 fills card2.
                Matisse.from(this)
                        .choose(MimeType.ofImage())
                        .countable(false)
                        .maxSelectable(1)
                        .capture(true)
                        .captureStrategy(
                                new CaptureStrategy(true, "com.chaju.fileprovider"))
                        .imageEngine(new GlideEngine())
                        .forResult(19);
                break;
            case R.id.tv_skip:
                // Submits only when both cards are picked; otherwise tv_skip closes the screen.
                // Example: with only card1 set, finish() runs.
                if (!TextUtils.isEmpty(card1) && !TextUtils.isEmpty(card2)) {
                    authUserEnity();
                    break;
                }

                finish();
                break;
            default:
                break;
        }
    }

    private void authUserEnity() {
        // With no network only a toast is shown and no thread is started.
        if (!Common.getNetWorkState()) {
            new XZToast(mContext,
                    mContext.getResources().getString(R.string.network_error));
            return;
        }
        new Thread() {
            public void run() {

                try {
                    // Sends the waiting text to the base handler as 69906. 69907 is sent only
                    // after the result message has been queued on mHandler.
                    Common.sendMsg(mBaseHandler, 69906, "正在提交数据,请稍后...");
                    List<MorePicture> list = new ArrayList<>();
                    // Each upload part pairs a field key with the path of a local compressed file.
                    list.add(new MorePicture("card1", card1));
                    list.add(new MorePicture("card2", card2));
                    AppState appState = Common.getLoveLifeInfo().authUser(list);
                    Common.sendMsg(mHandler, 11121, appState);
                    mBaseHandler.sendEmptyMessage(69907);
                } catch (LoveLifeException e) {
                    e.printStackTrace();
                    // The exception's status code is used as a string resource id, and its text
                    // goes to the base handler as 11115.
                    Common.sendMsg(
                            mBaseHandler,
                            11115,
                            mContext.getResources().getString(
                                    e.getStatusCode()));
                } catch (Exception e) {
                    // Other exceptions send 69907 and an empty result message, shown as a failure.
                    e.printStackTrace();
                    // Sends an empty 11121, so mHandler sees a null result and shows the generic
                    // error.
                    mBaseHandler.sendEmptyMessage(69907);
                    mHandler.sendEmptyMessage(11121);
                }
            }
        }.start();
    }


    /**
     * Handles only message 11121, the result of the submission.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 11121) {
                AppState appState = (AppState) msg.obj;
                if (appState == null) {
                    new XZToast(mContext, mContext.getResources().getString(
                            R.string.commit_data_error));
                    return;
                }
                String errorMsg = appState.errorMsg;
                if (appState.code != 0) {
                    if (errorMsg == null || errorMsg.equals("")) {
                        errorMsg = mContext.getResources().getString(
                                R.string.commit_data_error);
                    }
                    new XZToast(mContext, errorMsg);
                } else {
                    // On success it posts UpdatePay on the default EventBus and shows a toast. The
                    // screen closes only when the status was "0", so a resubmission after
                    // rejection ("3") stays open.
                    EventBus.getDefault().post(new UpdatePay());
                    new XZToast(mContext, "提交成功，请等待后台审核");
                    String real_status = authUserEnity.getReal_status();
                    if (real_status == null) {
                        real_status = "0";
                    }
                    if(real_status.equals("0")){
                        finish();
                    }

                }

            }

        }
    ;
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled picker, leave card1, card2 and the
        // previews unchanged.
        if (resultCode == RESULT_OK) {

            // Read before the switch; a null status counts as "0", just as in setData.
            String real_status = authUserEnity.getReal_status();
            if (real_status == null) {
                real_status = "0";
            }

            Uri uri;
            File file;
            switch (requestCode) {
                case 18:
                    if (data == null) {
                        return;
                    }
                    List<Uri> selected = Matisse.obtainResult(data);
                    // The picker allows one item, so this runs once per pick; with more items, the
                    // last one's path would win.
                    for (int i = 0; i < selected.size(); i++) {
                        uri = selected.get(i);
                        file = FileUtils.uriToFile(uri, mContext);
                        // The compressed copy's path is kept for upload, while the preview loads
                        // the original uri.
                        File pdItem = CompressHelper.getDefault(mContext).compressToFile(file);
                        card1 = pdItem.getPath();
                        Glide.with(mContext)
                                .load(uri)
                                .into(iv_one);
                    }
                    // Once both cards are set, tv_skip is styled as an active button. The text
                    // changes to "提交" only for status "0"; status "3" keeps "重新提交".
                    if (!TextUtils.isEmpty(card1) && !TextUtils.isEmpty(card2)) {
                        tv_skip.setBackground(mContext.getResources().getDrawable(R.drawable.blue_btn_20));
                        tv_skip.setTextColor(Color.parseColor("#ffffff"));

                        if(real_status.equals("0")){
                             tv_skip.setText("提交");
                         }


                    }
                    break;
                case 19:
                    if (data == null) {
                        return;
                    }
                    List<Uri> selected1 = Matisse.obtainResult(data);
                    for (int i = 0; i < selected1.size(); i++) {
                        uri = selected1.get(i);
                        file = FileUtils.uriToFile(uri, mContext);
                        File pdItem = CompressHelper.getDefault(mContext).compressToFile(file);
                        // The second card follows the same steps, and its compressed path is
                        // stored in card2.
                        card2 = pdItem.getPath();
                        Glide.with(mContext)
                                .load(uri)
                                .into(iv_two);
                    }
                    // The same rule as the first card: the button becomes active only once both
                    // paths are set, whichever was picked last.
                    if (!TextUtils.isEmpty(card1) && !TextUtils.isEmpty(card2)) {
                        tv_skip.setBackground(mContext.getResources().getDrawable(R.drawable.blue_btn_20));
                        tv_skip.setTextColor(Color.parseColor("#ffffff"));

                        if(real_status.equals("0")){
                            tv_skip.setText("提交");
                        }
                    }
                    break;
            }

        }
    }
}
