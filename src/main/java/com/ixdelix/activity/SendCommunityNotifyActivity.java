/*
 * Lets a user post a community notice made of a title, a body and an optional picture. setupViews
 * reads the community id, sizes the picture area and wires the title bar. Tapping the picture
 * opens a gallery-or-camera chooser whose results come back through onActivityResult. The release
 * button validates the text, then a background thread uploads the notice and hands the AppState to
 * mHandler as message 11121. On code 0 it broadcasts a refresh carrying communityId and finishes.
 */
package com.ixdelix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixdelix.PhotoBaseActivity;
import com.ixdelix.R;
import com.ixdelix.entity.AppState;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.net.LoveLifeException;
import com.ixdelix.widget.MMAlert;
import com.cynora.framework.view.XZToast;

import java.io.File;
import java.util.HashMap;

/**
 * 发布小区通知界面
 */
public class SendCommunityNotifyActivity extends PhotoBaseActivity
{
	
	/**
	 * 发送的消息标题，内容，图片
	 */
	private String sendContentTitle;
	private String sendContent;
	private String sendImagePath;
	private EditText sendTitleEdt;
	private EditText sendDesEdt;
	private ImageView sendImage;
	/**
	 * Set only from a non-empty intent extra, otherwise null; it is sent with the notice and put
	 * into the refresh broadcast.
	 */
	private String communityId;
	
	/**
	 * 从相机或是相册上获取到的图片路径
	 */
	private String  shopImagePath;
	/**
	 * Preview bitmap; the previous one is recycled before a new file is decoded.
	 */
	private Bitmap mBitmap;
	private HashMap<String, Bitmap> mImageMap = new HashMap<String, Bitmap>();
	/**
	 * 图片名称
	 */
	private String mTempFileName = "notify_image";
    private int screemWidth, imageHeight;
    
    /**
     * 布局数据
     */
	private int mItemWidth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_notify_msg);
	}
	
	@Override
	public void setupViews()
	{
		Intent intent = getIntent();
		if (!TextUtils.isEmpty(intent.getStringExtra("communityId")))
		{
			communityId = intent.getStringExtra("communityId");
		}
		screemWidth = ScreenUtils.getScreenWidth(mContext);
		// Crop target is two thirds of the screen width, e.g. width 1080 gives imageHeight 720
		// (and mItemWidth 270).
		imageHeight = 2 * screemWidth / 3;
		mItemWidth = ScreenUtils.getScreenWidth(mContext) / 4;
		setChildRightTextTitleContent(R.drawable.back_btn, R.string.realse,R.string.send_notify_msg);
		// Both title bar buttons route to this activity's onClick.
		mRightLayout.setOnClickListener(this);
		mLeftBtn.setOnClickListener(this);
		initView();

	}
	
	@SuppressLint("NewApi")
    private void initView()
	{
		sendTitleEdt = (EditText) findViewById(R.id.notify_title_edt);
		sendDesEdt = (EditText) findViewById(R.id.text_explain_edt);
		
		sendImage = (ImageView) findViewById(R.id.send_image);
		sendImage.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View view)
	{
		super.onClick(view);
		hideKeyboard();
		switch (view.getId())
		{
    		case R.id.left_btn:
    			finish();
    			break;
    		case R.id.right_layout:
    			// checkIsOk also copies the trimmed texts into the fields that sendNotifyData
    			// reads, so it must run first.
    			if(checkIsOk()){

    				sendNotifyData();
    				
    				
    			}
    			break;
    		case R.id.send_image:
                selectImg();
                break;
		}
	}
	
	@Override
	public void selectImg()
	{
		// Index 0 opens the gallery, index 1 opens the camera with a generated file name, and any
		// other index does nothing.
		MMAlert.showAlert(
				mContext,
				"",
				mContext.getResources().getStringArray(R.array.camer_item),
				null, new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						Log.e("whichButton", "whichButton: "+whichButton);
						switch (whichButton) {
						case 0:
							getImageFromGallery();
							break;
						case 1:
							getImageFromCamera(FeatureFunction
									.getPhotoFileName(1));
							break;
                        default:
                            break;
						}
					}
				});
	}
	
	/**
	 * 发送通知
	 */
	private void sendNotifyData()
	{
		// The network check runs on the calling thread, so no upload thread starts while offline.
		if (!Common.getNetWorkState())
		{
			new XZToast(mContext, mContext.getResources().getString(
					R.string.network_error));
		}
		else
		{
			new Thread()
			{
				public void run()
				{
					super.run();
					// 69906: 显示进度框, 69907: 关闭进度框
					Common.sendMsg(mBaseHandler, 69906,"正在提交数据,请稍后...");
					try
					{
						// Blocking call made off the UI thread; shopImagePath stays null unless a
						// REQUEST_PICTURE result has arrived.
						AppState appState = Common.getLoveLifeInfo().CommunityManagerSendNotify(sendContentTitle,sendContent,shopImagePath, communityId);
						// The AppState is passed to mHandler so the outcome is handled on the UI
						// thread.
						Common.sendMsg(mHandler,11121, appState);
						mBaseHandler.sendEmptyMessage(69907);
					}
					catch (LoveLifeException e){
						e.printStackTrace();
						// The exception's status code is used as a string resource id, and that
						// text goes to mBaseHandler as message 11115.
						Common.sendMsg(mBaseHandler, 11115, mContext.getResources().getString(e.getStatusCode()));
					}catch (Exception e){
						e.printStackTrace();
						// An empty 11121 carries no AppState, so mHandler shows the generic commit
						// error.
						mHandler.sendEmptyMessage(11121);
						mBaseHandler.sendEmptyMessage(69907);
					}
				};
			}.start();
		}
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(msg.what == 11121){
				AppState loveLifeState = (AppState) msg.obj;
				if (loveLifeState == null)
				{
					new XZToast(mContext, mContext.getResources().getString(
							R.string.commit_data_error));
                }else{
                    String errMessage = loveLifeState.errorMsg;
                    // Code 0 is success: shows errorMsg or the fallback text, broadcasts the
                    // refresh and closes; any other code shows the message and keeps the screen
                    // open for another try.
                    if (loveLifeState.code == 0){
                        if (errMessage == null || errMessage.equals(""))
                        {
                            errMessage = mContext.getResources().getString(
                                    R.string.commit_data_error);
                        }
                        new XZToast(mContext, errMessage);
                        
                        Intent intent=new Intent();
                        intent.putExtra("communityId", communityId);
                        intent.setAction("com.lovelife.intent.action.refresh.notify.list");
                        sendBroadcast(intent);
                        finish();

                    }else{
                        if (errMessage == null || errMessage.equals("")){
                            errMessage = mContext.getResources().getString(
                                    R.string.commit_data_error);
                        }
                        new XZToast(mContext, errMessage);
                    }
                }
				
			}
		};
	};
	
	/**
	 * 判断输入的内容是否符合要求
	 * @return 布尔值
	 */
	private boolean checkIsOk(){
		// Trimmed, so input made only of spaces counts as empty.
		sendContentTitle=sendTitleEdt.getText().toString().trim();
		sendContent=sendDesEdt.getText().toString().trim();
		
		// The title is checked first; when both are empty, only the title prompt is shown.
		if (TextUtils.isEmpty(sendContentTitle))
		{
			new XZToast(mContext, "请输入发布的标题");
			return false;
		}
		else if (TextUtils.isEmpty(sendContent))
		{
			new XZToast(mContext, "请输入发布的内容");
			return false;
		}
		else if (TextUtils.isEmpty(sendContentTitle) && TextUtils.isEmpty(sendContent))
		{
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        // REQUEST_CAMERA and REQUEST_GALLERY differ only in the first argument passed to doChoose. Both
        // crop to screen width by two thirds of it.
        case REQUEST_CAMERA:
            if (resultCode == RESULT_OK) {
                doChoose(true, data, true, Common.getCamerUrl(mContext), screemWidth,
                        imageHeight);
            }

            break;
        case REQUEST_PICTURE:
            if (resultCode == RESULT_OK) {
                // The picked image is read from a fixed album.jpg path under external storage, and
                // that path becomes the upload path.
                shopImagePath = Environment.getExternalStorageDirectory()
                        + "/CynoRaLife/album.jpg";
                if (shopImagePath == null || shopImagePath.equals("")) {
                    return;
                }

                String pathString = shopImagePath;
                // The view is cleared before recycling so it never draws a recycled bitmap.
                sendImage.setImageBitmap(null);
                if (mBitmap != null && !mBitmap.isRecycled()) {
                    mBitmap.recycle();
                    mBitmap = null;
                }

                // decodeFile returns null for a missing or unreadable file, leaving the preview
                // blank.
                mBitmap = BitmapFactory.decodeFile(pathString);
                if (mBitmap != null) {
                    sendImage.setImageBitmap(mBitmap);
                }

                // Removes the temp file named by mTempFileName if present; album.jpg itself is
                // kept as the upload source.
                String newSavePath = Environment.getExternalStorageDirectory()
                        + "/CynoRaLife/" + mTempFileName + ".jpg";
                File sFile = new File(newSavePath);
                if (sFile != null && sFile.exists()) {
                    sFile.delete();
                }
            }
            break;
        case REQUEST_GALLERY:
            if (resultCode == RESULT_OK) {
                doChoose(false, data, true, Common.getCamerUrl(mContext), screemWidth,
                        imageHeight);
            }
            break;
        default:
            break;
        }
	}
}
