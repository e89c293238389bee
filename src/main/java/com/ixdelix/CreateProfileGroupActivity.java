/*
 * Creates a general group from a name, description, logo and map address, reusing the hobby-group
 * layout with its address row shown. The address row opens LocationActivity for result, and the
 * returned MapInfo fills the address text. The commit button checks the name, the description and
 * that the MapInfo has an address, latitude and longitude. It then submits them with the logo path
 * on a worker thread through generalGroup. The result returns as message 11121 to mHandler, which
 * shows a toast and closes the screen on success.
 */
package com.ixdelix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.entity.AppState;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.net.LoveLifeException;
import com.cynora.framework.view.XZToast;

import java.io.File;

public class CreateProfileGroupActivity extends PhotoBaseActivity {
    private Button mCommitBtn;
    private LinearLayout mGroupLogoLayout;
    private ImageView mLogoIcon;
    private LinearLayout mGroupAddressLayout;


    /**
     * Here the group name is typed freely into an EditText rather than chosen from a list.
     */
    private EditText mGroupNameTextView;
    private TextView mAddress;
    private EditText mGroupDescEdit;

    private Bitmap mBitmap;

    private String mInputGroupName;
    private String mInputGroupDesc;
    private String mImageFilePath;

    /**
     * Null until a location is picked. It is replaced on each new pick.
     */
    private MapInfo mMapInfo;
    /**
     * Separates the location result from the photo request codes in the shared onActivityResult
     * switch.
     */
    private static final int SELECT_MAP_ADDR = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_hobby_group);
    }

    /**
     * The shared layout's group_name view is cast to EditText here, while the hobby screen casts
     * it to TextView.
     */
    @SuppressLint("WrongViewCast")
    @Override
    public void setupViews() {
        setTitleLayout("创建群");

        mCommitBtn = (Button) findViewById(R.id.commint_btn);
        mCommitBtn.setOnClickListener(this);

        mGroupLogoLayout = (LinearLayout) findViewById(R.id.group_logo_layout);
        mGroupLogoLayout.setOnClickListener(this);

        mLogoIcon = (ImageView) findViewById(R.id.header);

        // 群地址
        mGroupAddressLayout = (LinearLayout) findViewById(R.id.group_address_layout);
        // The address row is shown and made clickable. The joining-description row is never read
        // on this screen.
        mGroupAddressLayout.setVisibility(View.VISIBLE);
        mGroupAddressLayout.setOnClickListener(this);

        mAddress = (TextView) findViewById(R.id.group_address);

        mGroupNameTextView = (EditText) findViewById(R.id.group_name);

        mGroupDescEdit = (EditText) findViewById(R.id.group_desc);

    }

    /**
     * On success this handler only finishes the screen and sets no result code. Failures show the
     * server message or the commit-error string.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 11121: {
                    AppState state = (AppState) msg.obj;
                    if (null == state) {
                        new XZToast(mContext, mContext.getResources().getString(R.string.commit_data_error));

                        return;
                    }

                    String errorMsg = state.errorMsg;
                    if (state.code != 0) {
                        if (errorMsg == null || errorMsg.equals("")) {
                            errorMsg = mContext.getResources().getString(R.string.commit_data_error);
                        }

                        new XZToast(mContext, errorMsg);
                        return;
                    }

                    if (errorMsg != null && !errorMsg.equals("")) {
                        new XZToast(mContext, errorMsg);
                    }

                    CreateProfileGroupActivity.this.finish();
                    break;
                }
            }


        }

        ;
    };

    private void addIntergroup() {
        if (!Common.getNetWorkState()) {
            new XZToast(mContext, mContext.getResources().getString(R.string.network_error));
            return;
        }

        new Thread() {
            public void run() {
                try {
                    Common.sendMsg(mBaseHandler, 69906, "正在提交数据,请稍后...");

                    // The address fields are read on the worker thread. onClick has already
                    // checked that mMapInfo and its values are present.
                    AppState state = Common.getLoveLifeInfo().generalGroup(mInputGroupName, mInputGroupDesc,
                            mMapInfo.getAddr(), mImageFilePath, mMapInfo.getLat(), mMapInfo.getLon());

                    Common.sendMsg(mHandler, 11121, state);
                    mBaseHandler.sendEmptyMessage(69907);

                } catch (LoveLifeException e) {
                    e.printStackTrace();

                    // The status code is resolved as a string resource and sent as 11115, which
                    // leaves the screen open.
                    Common.sendMsg(mBaseHandler, 11115,
                            mContext.getResources().getString(e.getStatusCode()));
                } catch (Exception e) {
                    e.printStackTrace();
                    // A generic failure sends a null state, which mHandler shows as a commit
                    // error.
                    Common.sendMsg(mHandler, 11121, null);
                    mBaseHandler.sendEmptyMessage(69907);
                }
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        hideKeyboard();

        switch (v.getId()) {
            case R.id.leftlayout: {
                finish();
                break;
            }
            case R.id.group_address_layout:// 选择地址
            {
                Intent it = new Intent();
                it.setClass(mContext, LocationActivity.class);
                // Started for a result so the picked location comes back under SELECT_MAP_ADDR.
                startActivityForResult(it, SELECT_MAP_ADDR);
                break;
            }
            case R.id.group_logo_layout: {
                selectImg();
                break;
            }

            case R.id.commint_btn: {
                mInputGroupName = mGroupNameTextView.getText().toString().trim();
                mInputGroupDesc = mGroupDescEdit.getText().toString().trim();

                if (TextUtils.isEmpty(mInputGroupName)) {
                    new XZToast(mContext, "群名称不能为空");
                    return;
                }

                if (TextUtils.isEmpty(mInputGroupDesc)) {
                    new XZToast(mContext, "群描述不能为空");
                    return;
                }

                // All three location values must be non-empty. For example, a MapInfo with an
                // address but an empty latitude is rejected.
                if (mMapInfo == null || TextUtils.isEmpty(mMapInfo.getAddr()) || TextUtils.isEmpty(mMapInfo.getLat())
                        || TextUtils.isEmpty(mMapInfo.getLon())) {
                    new XZToast(mContext, "请选择群地址");
                    return;
                }

                addIntergroup();

                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_CAMERA:
            case REQUEST_GALLERY:
            case REQUEST_PICTURE:
                if (requestCode == REQUEST_CAMERA) {
                    if (resultCode == RESULT_OK) {
                        doChoose(true, data);
                    }
                } else if (requestCode == REQUEST_GALLERY) {
                    if (resultCode == RESULT_OK) {
                        doChoose(false, data);
                    }
                } else if (requestCode == REQUEST_PICTURE) {
                    if (resultCode == RESULT_OK) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            mLogoIcon.setImageBitmap(null);
                            if (null != mBitmap && !mBitmap.isRecycled()) {
                                mBitmap.recycle();
                                mBitmap = null;
                            }
                            // The crop result's bitmap replaces the old one, which is recycled
                            // only after the view lets go of it.
                            mBitmap = bundle.getParcelable("data");
                            mLogoIcon.setImageBitmap(mBitmap);

                            // The previous header.jpg is removed before saveTempBitmap writes the
                            // new one and returns the path used for upload.
                            File f = new File(Environment.getExternalStorageDirectory() + "/CynoRaLife/header.jpg");
                            if (null != f && f.exists()) {
                                f.delete();
                            }

                            mImageFilePath = FeatureFunction.saveTempBitmap(mBitmap, "header.jpg");
                        }
                    }
                }
                // This break keeps the photo cases from falling into the location case.
                break;

            case SELECT_MAP_ADDR: {
                if (resultCode == RESULT_OK) {

                    // The picked location arrives as the Serializable extra "mapInfo", and its
                    // address text is shown in the address row.
                    mMapInfo = (MapInfo) data.getSerializableExtra("mapInfo");

                    mAddress.setText(mMapInfo.getAddr());
                }


                break;
            }

        }


    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }
}
