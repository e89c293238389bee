/*
 * Shows the QR code image of one shop and lets the user save it to the device gallery. setupViews
 * reads the shop id and name from the launching intent and calls getShopQrCode. That method posts
 * uid and id to the shop server and reads a "qrcode_view" image URL from the reply. It downloads
 * and decodes the image on a worker thread and hands the bitmap to the UI thread. The decoded
 * bitmap lives in mBitmap, which is shared by the download thread, the save thread started from
 * onClick, and onDestroy, which recycles it; saving and recycling both hold mBitmapLock.
 */
package com.ixdelix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.AppState;
import com.ixdelix.exception.SPException;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class MyQRCodeActivity extends IndexActivity {
    
    private ImageView mQRImageView;

    private Button mSaveBtn;

    private TextView mShopNameTextView;

    /**
     * Decoded QR image. It is written by the download thread, read by the UI runnable and the save
     * thread, and recycled in onDestroy.
     */
    private Bitmap mBitmap;

    /**
     * Held while saving and while recycling, so savePicture cannot compress a bitmap that
     * onDestroy recycles partway through a save.
     */
    private final Object mBitmapLock = new Object();

    private int mShopId;
    
    private String mShopName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_qrcode);
    }

    @Override
    public void setupViews() {
        // Falls back to 123 when the extra is absent, so the zero check in getShopQrCode only
        // rejects an explicit 0.
        mShopId = getIntent().getIntExtra("shop_id", 123);
        mShopName = getIntent().getStringExtra("shop_name");
        setTitleLayout("我的二维码");

        mQRImageView = (ImageView)findViewById(R.id.code_image);
        // The save button uses the feed_back_btn id, which is the id onClick matches to call
        // savePicture.
        mSaveBtn = (Button)findViewById(R.id.feed_back_btn);
        mSaveBtn.setOnClickListener(this);
        mShopNameTextView = (TextView)findViewById(R.id.shop_name);
        getShopQrCode();
        mShopNameTextView.setText(mShopName);
    }

    /**
     * Checks the session and shop before any request: an empty uid or a shop id of 0 shows a toast
     * and returns without showing the progress dialog. The reply is then handled in three layers:
     * transport failure, then a state object whose code must be 0, then a data object carrying the
     * image URL.
     */
    private void getShopQrCode() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        String uid = Common.getUid(mContext);
        if (TextUtils.isEmpty(uid)) {
            new XZToast(mContext, "用户不存在");
            return;
        }
        if (mShopId == 0){
            new XZToast(mContext, "店铺不存在");
            return;
        }
        paramsMap.put("uid", uid);
        paramsMap.put("id", String.valueOf(mShopId));
        showProgressDialog();
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                new XZToast(mContext, error.errorMsg);
            }

            @Override
            public void onComplete(boolean success, JSONObject json) {
                hideProgressDialog();
                if (!success) {
                    return;
                }
                
                // The state arrives as a JSON string field and is parsed separately; a missing
                // field yields null, which is handled just below.
                AppState state = JSONObject.parseObject(json.getString("state"), AppState.class);
                
                if (state == null) {
                    new XZToast(mContext, "获取数据失败");
                    return;
                }
                // Any non-zero code is an error; the server's errorMsg is shown, or the generic
                // failure text when that message is empty.
                if (state.code != 0) {
                    String toastText = state.errorMsg;
                    if (TextUtils.isEmpty(toastText)) {
                        toastText = "获取数据失败";
                    }
                    new XZToast(mContext, toastText);
                    return;
                }
                JSONObject data = json.getJSONObject("data");
                if (!data.isEmpty()) {
                    final String codeUrl = data.getString("qrcode_view");
                    if (!TextUtils.isEmpty(codeUrl)) {
                        
                        // The network image fetch runs off the main thread; only the view updates
                        // are posted back with runOnUiThread.
                        new Thread() {
                            public void run() {
                                try {
                                    byte[] photoByte = FeatureFunction.getImage(new URL(codeUrl), null);
                                    // A null or empty download leaves the views untouched, so the
                                    // save button keeps whatever visibility it already had.
                                    if (photoByte != null && photoByte.length > 0) {
                                        mBitmap = BitmapFactory.decodeByteArray(photoByte, 0,
                                                photoByte.length);
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                // decodeByteArray returns null for bytes that are
                                                // not a decodable image, and in that case the save
                                                // button is hidden.
                                                if (mBitmap != null) {
                                                    mSaveBtn.setVisibility(View.VISIBLE);
                                                    mQRImageView.setImageBitmap(mBitmap);
                                                } else {
                                                    mSaveBtn.setVisibility(View.GONE);
                                                }
                                            }
                                        });
                                    }
                                } catch (SPException e) {
                                    e.printStackTrace();
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    } else {
                        new XZToast(mContext, "获取数据失败");
                    }
                } else {
                    new XZToast(mContext, "获取数据失败");
                }
            }
        }, "https://www.shopserver.example/index.php" + GlobalInterface.SHOPQRCODE, paramsMap);
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.feed_back_btn:
                savePicture();
                break;
            case R.id.leftlayout:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Runs on a worker thread. insertImage first writes the bitmap through MediaStore. The path
     * MediaStore chose is then used to write a full-quality JPEG, named by getPhotoFileName, in
     * the same directory. The file MediaStore wrote is deleted, and a media-scanner broadcast
     * registers the new file. A null result from insertImage or from the path lookup ends the save
     * with no message.
     */
    private void savePicture() {
        new Thread() {
            @Override
            public void run() {
                // 首先保存图片
                String fileName = FeatureFunction.getPhotoFileName(0).getName();
                synchronized (mBitmapLock) {
                // An absent or recycled bitmap means no image was decoded or onDestroy has already
                // run, so nothing is saved.
                if (mBitmap == null || mBitmap.isRecycled()) {
                    return;
                }
                String imageUri = MediaStore.Images.Media.insertImage(getContentResolver(),
                        mBitmap, fileName,
                        "");
                if (imageUri == null) {
                    return;
                }
                String pathName = FeatureFunction.getFilePathByContentResolver(mContext,
                        Uri.parse(imageUri));
                if (pathName == null) {
                    return;
                }

                // Keeps the directory with its trailing slash and appends fileName. For example,
                // "/dir/123.jpg" with fileName "a.jpg" gives "/dir/a.jpg". A path with no slash
                // gives -1 + 1 = 0, so the result is just fileName.
                String filePath = pathName.substring(0, pathName.lastIndexOf("/") + 1) + fileName;
                try {
                    File newfile = new File(filePath);
                    FileOutputStream fos = new FileOutputStream(newfile);
                    try {

                    // Quality 100 is the JPEG maximum. Only a successful compress deletes the
                    // MediaStore-written file and triggers the scan and the toast.
                    if (mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                        File file = new File(pathName);
                        if (file.exists()) {
                            file.delete();
                        }
                        fos.flush();
                        fos.close();
                        // 其次把文件插入到系统图库
                        Intent mediaScanIntent = new Intent(
                                "android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                        Uri contentUri = Uri.fromFile(newfile);
                        mediaScanIntent.setData(contentUri);
                        // Scanning newfile lets the gallery index the file written here rather
                        // than the one just deleted.
                        mContext.sendBroadcast(mediaScanIntent);
                        runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                new XZToast(mContext, mContext.getString(R.string.save_picture_to_ablun));
                            }
                        });
                    }
                    } finally {
                        fos.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                }
            };
        }.start();
    }
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view drops its reference before the bitmap is recycled, so it does not draw a
        // recycled bitmap.
        mQRImageView.setImageBitmap(null);
        // Uses the same lock as savePicture: if a save is in progress, recycling waits until it
        // finishes.
        synchronized (mBitmapLock) {
            if (mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
        }
    }
}
