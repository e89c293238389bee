/*
 * Lets the user appeal a red packet, given by the redId extra, with required text and at least one
 * image. Picked images sit in filepath behind a placeholder entry that the adapter uses for adding
 * more. Tapping an item opens the Matisse picker, limited to the slots left, and onActivityResult
 * appends the chosen Uris. On submit, onClick validates the input and redBoxAppeal uploads on a
 * background thread. mHandler then turns the returned AppState into a toast, closing the screen
 * and posting UpdateRedEvent on success.
 */
package com.ixdelix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.ixdelix.adapter.AddImageAdapter;
import com.ixdelix.adapter.ListOnclickLister;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.ImageBean;
import com.ixdelix.entity.MorePicture;
import com.ixdelix.entity.ParamsKey;
import com.ixdelix.event.UpdateRedEvent;
import com.ixdelix.global.Common;
import com.ixdelix.net.LoveLifeException;
import com.cynora.framework.view.XZToast;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RedAppealActivity extends IndexActivity implements View.OnClickListener {

    private EditText mContentText;
    private Button mFeedBackBtn;
    private GridView gridview;
    /**
     * List behind the grid; while the placeholder is in it, the image count is its size minus one.
     */
    private List<ImageBean> filepath = new ArrayList<>();
    private AddImageAdapter addImageAdapter;
    /**
     * Links the picker started in setupViews to the check in onActivityResult.
     */
    private int REQUEST_CODE = 1;
    private String content;
    /**
     * Cap on images, used both for the picker limit and for dropping the placeholder.
     */
    public static int MAX_IMAGE = 9;
    private ImageBean deleteImageBean;
    private String redId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the base activity's context before the layout is inflated; the toasts and handlers
        // here use mContext.
        mContext=this;
        setContentView(R.layout.activity_red_appeal);
    }

    @Override
    public void setupViews() {
        setTitleLayout("红包申诉");
        redId = getIntent().getStringExtra("redId");
        mContentText = (EditText)findViewById(R.id.content);
        mFeedBackBtn = (Button)findViewById(R.id.feed_back_btn);
        mFeedBackBtn.setOnClickListener(this);

        gridview = (GridView) findViewById(R.id.gridview);
        // Placeholder entry (flag true, no Uri) that is also handed to the adapter so it can be
        // told apart from real images.
        deleteImageBean=new ImageBean(true,null);
        filepath.add(deleteImageBean);
        addImageAdapter = new AddImageAdapter(mContext,filepath);
        addImageAdapter.setDeletImageBean(deleteImageBean);
        addImageAdapter.setOnclickItemLister(new ListOnclickLister() {
            @Override
            public void onclick(View view, int i) {
                // Free slots: with the placeholder and 3 images, size is 4 and canSelect is 9 - 3
                // = 6.
                int canSelect = MAX_IMAGE - (filepath.size()-1);
                if(canSelect <= 0){
                    return;
                }
                // Photos taken with the camera go through the given FileProvider authority, and
                // the picks return with REQUEST_CODE.
                Matisse.from(RedAppealActivity.this)
                        .choose(MimeType.ofImage())
                        .countable(true)
                        .maxSelectable(canSelect)
                        .capture(true)
                        .captureStrategy(new CaptureStrategy(true, "com.chaju.fileprovider"))
                        .imageEngine(new GlideEngine())
                        .forResult(REQUEST_CODE);
            }
        });
        gridview.setAdapter(addImageAdapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideKeyboard();
        switch (v.getId()){
            case R.id.leftlayout:
                finish();
                break;
            case R.id.feed_back_btn:
                // Stored in the field that the upload thread later sends.
                content = mContentText.getText().toString().trim();
                if(TextUtils.isEmpty(content)){
                    new XZToast(mContext,"请输入备注内容");
                    return;
                }
                // Files come from the adapter rather than filepath, so the placeholder is not
                // counted.
                List<File> files = addImageAdapter.getFiles();
                if(files == null || files.size() == 0){
                    new XZToast(mContext,"请选择张图片");
                    return;
                }
                redBoxAppeal();
                break;
        }
    }
    private void redBoxAppeal() {
        // Offline: shows a toast and starts no thread.
        if (!Common.getNetWorkState()) {
            new XZToast(mContext, mContext.getResources().getString(R.string.network_error));
            return;
        }

        new Thread(){
            @Override
            public void run() {
                try {
                    // message codes handled by the base activity's handler
                    Common.sendMsg(mBaseHandler, 69906, "正在提交数据,请稍后...");
                    List<ParamsKey> paramsKeys = new ArrayList<>();
                    String uid = Common.getUid(LoveLifeApp.getInstance());
                    String token = Common.getToken(LoveLifeApp.getInstance());
                    paramsKeys.add(new ParamsKey(true, "uid", uid));
                    paramsKeys.add(new ParamsKey(true, "token", token));
                    paramsKeys.add(new ParamsKey(true, "red_id", redId));
                    paramsKeys.add(new ParamsKey(true, "content", content));
                    List<File> fileList = addImageAdapter.getFiles();
                    List<MorePicture> pictures = new ArrayList<>();
                    for(int i=0;i<fileList.size();i++){
                        // Each part name is "image", the index, then "1", giving image01, image11
                        // and so on.
                        pictures.add(new MorePicture("image"+i+"1",fileList.get(i).getPath()));
                    }
                    paramsKeys.add(new ParamsKey(true, "image", pictures));
                    // This network call blocks, so it stays on the worker thread; its AppState
                    // goes to mHandler as message 11121.
                    AppState state = Common.getLoveLifeInfo().redAppeal(paramsKeys);
                    Common.sendMsg(mHandler, 11121, state);
                    mBaseHandler.sendEmptyMessage(69907);
                } catch (LoveLifeException e) {
                    e.printStackTrace();
                    // The exception's status code is a string resource id, turned into text for
                    // the base handler's message 11115.
                    Common.sendMsg(mBaseHandler, 11115, mContext.getResources().getString(e.getStatusCode()));
                } catch (Exception e) {
                    e.printStackTrace();
                    // An empty 11121 message carries a null obj, which mHandler shows as the
                    // generic commit error.
                    mHandler.sendEmptyMessage(11121);
                    mBaseHandler.sendEmptyMessage(69907);
                }
            }
        }.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            List<Uri> uris = Matisse.obtainResult(data);
            for (Uri path : uris) {
                // The placeholder is dropped once the list holds MAX_IMAGE entries. With the
                // placeholder and 7 images (size 8) and two picks, the first pick brings the size
                // to 9; then the placeholder is removed and the second is added, leaving 9 images.
                if(filepath.size() >= MAX_IMAGE){
                    filepath.remove(deleteImageBean);
                }
                filepath.add(new ImageBean(false,path));
            }
            addImageAdapter.notifyDataSetChanged();
        }
    }
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11121:
                    AppState state = (AppState) msg.obj;
                    if (state == null) {
                        new XZToast(mContext, mContext.getResources().getString(R.string.commit_data_error));
                        return;
                    }
                    String errMsg = state.errorMsg;
                    // A non-zero code means the appeal failed; the server's message is shown, or
                    // the generic error when it is blank.
                    if (state.code != 0) {
                        if (errMsg == null || errMsg.equals("")) {
                            errMsg = mContext.getResources().getString(R.string.commit_data_error);
                        }
                        new XZToast(mContext, errMsg);
                        return;
                    }
                    // Only for code 0: success toast, then the screen closes and UpdateRedEvent
                    // goes to subscribers.
                    new XZToast(mContext, "申诉成功，请等待后台审核");
                    finish();
                    EventBus.getDefault().post(new UpdateRedEvent());
                    break;
            }
        }
    };
}
