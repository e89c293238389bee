/*
 * Edits a group's description, extra description and header image, then submits them on a
 * background thread. The group arrives as a serializable "groupDetail" extra and fills the form.
 * Tapping the header starts image selection from the photo base class; the cropped bitmap is shown
 * and saved to a temp file whose path goes with the submit. The worker thread sends progress to
 * mBaseHandler and the result to mHandler. On success mHandler finishes the screen and broadcasts
 * refresh actions for the group detail and the hobby group list.
 */
package com.ixdelix.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixdelix.PhotoBaseActivity;
import com.ixdelix.R;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.Group;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.net.LoveLifeException;
import com.ixdelix.widget.CircleImageView;
import com.cynora.framework.XZImageLoader;
import com.cynora.framework.view.XZToast;

import java.io.File;

/**
 * 编辑群资料
 *
 */
public class EditGroupInfoActivity extends PhotoBaseActivity{
	private CircleImageView mImageView;	
	/**
	 * The cropped header bitmap. It is recycled when a new crop replaces it and in onDestroy.
	 */
	private Bitmap mBitmap;
	private XZImageLoader mImageLoader;
	private Group mGroup;
	private LinearLayout mGroupHeadLayout;
	private EditText mGroupDesEdt;
	private EditText mAddGroupDesEdt;
	/**
	 * Path of the saved crop. It stays null when no new image was chosen and is passed as is to
	 * the submit call.
	 */
	private String mImageFilePath;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used only by setValue, to load the group's existing large logo.
        mImageLoader = new XZImageLoader(mContext);
        setContentView(R.layout.edit_group_view);
    }
	@Override
	public void setupViews() {	
		setTitleLayout("编辑群资料");
		// setValue copes with a null mGroup. completeEditGroup reads its id on the worker thread,
		// where a NullPointerException hides the progress dialog and reports a commit error.
		mGroup = (Group)getIntent().getSerializableExtra("groupDetail");
		mGroupHeadLayout = (LinearLayout)findViewById(R.id.headerLayout);
		mGroupHeadLayout.setOnClickListener(this);
		mGroupDesEdt = (EditText)findViewById(R.id.edit_group_des);
		mAddGroupDesEdt = (EditText)findViewById(R.id.edit_add_group_des);
		mImageView = (CircleImageView)findViewById(R.id.header);
		findViewById(R.id.ok_btn).setOnClickListener(this);
		setValue();
	}

	private void setValue(){
		if(mGroup != null){
			// The logo loads only when its URL is not empty, but both text fields are set whenever
			// mGroup exists.
			if(!TextUtils.isEmpty(mGroup.getGroupLogoLarge())){
				mImageLoader.loadImage(mContext,mImageView,mGroup.getGroupLogoLarge());
			}
			mGroupDesEdt.setText(mGroup.getGroupDescription());
			mAddGroupDesEdt.setText(mGroup.content);
		}
	}
	
	@Override	
	public void onClick(View v){
		super.onClick(v);
		hideKeyboard();
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			break;
		case R.id.headerLayout:
			selectImg();
			break;
		case R.id.ok_btn:
			String groupDes = mGroupDesEdt.getText().toString().trim();
			String addGroupDes = mAddGroupDesEdt.getText().toString().trim();
			// Both fields are required after trimming. The first empty one shows its own error
			// toast and nothing is submitted.
			if(TextUtils.isEmpty(groupDes)){
				new XZToast(mContext, getResources().getString(R.string.edit_group_des_error));
				return;
			}
			if(TextUtils.isEmpty(addGroupDes)){
				new XZToast(mContext, getResources().getString(R.string.edit_add_group_des_error));
				return;
			}
			completeEditGroup(groupDes,addGroupDes);
			break;
		default:
			break;
		}
	}
	
	private void completeEditGroup(final String groupDes,final String addGroupDes){		
		// When offline, the submit is refused on the UI thread before any worker thread starts.
		if(!Common.getNetWorkState()){
			new XZToast(mContext, mContext.getResources().getString(R.string.network_error));
			return;
		}
		Thread t = new Thread(){
			@Override
			public void run() {
				// 69906: 显示进度框, 69907: 隐藏进度框, 11115: 显示错误信息, 11121: 提交结果
				Common.sendMsg(mBaseHandler,69906,"正在提交数据,请稍后...");
				try {
					// This blocking call runs off the UI thread. Its result goes to mHandler,
					// which handles it on the thread that created the activity, so toasts and
					// finish run there.
					AppState state  = Common.getLoveLifeInfo().completeGroupEdtInfo(mGroup.getGroupID(),mImageFilePath , groupDes, addGroupDes);
					Common.sendMsg(mHandler,11121,state);	
					mBaseHandler.sendEmptyMessage(69907);
				} catch (LoveLifeException e) {
					e.printStackTrace();
					// The error text is the string resource named by the exception's status code.
					Common.sendMsg(mBaseHandler,11115,mContext.getResources().getString(e.getStatusCode()));
				}catch (Exception e) {	
					e.printStackTrace();					
					mBaseHandler.sendEmptyMessage(69907);
					Common.sendMsg(mBaseHandler,11115,mContext.getResources().getString(R.string.commit_data_error));
				}
	        	
	        }
		};
		t.start();
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only the submit result (11121) is handled here.
			if(msg.what == 11121){
				AppState state  = (AppState) msg.obj;
				if(state == null){
					new XZToast(mContext, mContext.getResources().getString(R.string.commit_data_error));
					return;
				}
				String str = state.errorMsg;
				if(state.code != 0){
					// A null or empty server message falls back to the generic commit error.
					str = (str == null || str.equals("")) ? mContext.getResources().getString(R.string.commit_data_error) : str;
					new XZToast(mContext,str);
					return;
				}

				// On success the server message is shown when it is not empty.
				if(!TextUtils.isEmpty(str)){
					new XZToast(mContext,str);
				}
				finish();
				// Both refresh broadcasts are sent after finish, so screens that listen for them
				// reload the edited group.
				sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_GROUP_DETAIL"));
				sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_HOBBY_GROUP_LIST"));
				
			}
		}
	};
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // Camera and album results go to doChoose with true and false. Only the crop result, REQUEST_PICTURE,
        // sets the header image.
        case REQUEST_CAMERA: // 拍照
			if (RESULT_OK == resultCode) {
				doChoose(true, data);
			}
			break;
		case REQUEST_GALLERY: // 从相册选择
			if (RESULT_OK == resultCode) {
				doChoose(false, data);
			}
			break;
		case REQUEST_PICTURE: // 裁剪
			if(resultCode ==RESULT_OK){
				// Only a RESULT_OK crop reaches this point, and its bitmap is read from the "data"
				// extra.
				Bundle extras = data.getExtras();  
				if (extras != null){
					// The view is cleared before the old bitmap is recycled, so it never draws a
					// recycled bitmap.
					mImageView.setImageBitmap(null);
					if (mBitmap != null && !mBitmap.isRecycled()) {  
						mBitmap.recycle();
						mBitmap = null;
					}
					mBitmap = extras.getParcelable("data"); 
					mImageView.setImageBitmap(mBitmap);
					// Any old header.jpg in the external CynoRaLife folder is deleted.
					// saveTempBitmap then writes the new crop as header.jpg and returns the path
					// used by the submit.
					File file = new File(Environment.getExternalStorageDirectory() + "/CynoRaLife/header.jpg");
					if(file != null && file.exists()){
						file.delete();
					}
					mImageFilePath= FeatureFunction.saveTempBitmap(mBitmap,"header.jpg");
				}
			}
			break;
		default:
			break;
		}
    }
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the crop bitmap, clearing the view first for the same reason as when a crop is
        // replaced.
        if (mBitmap != null && !mBitmap.isRecycled()) {  
        	mImageView.setImageBitmap(null);
			mBitmap.recycle();
			mBitmap = null;
		}

    }

}
