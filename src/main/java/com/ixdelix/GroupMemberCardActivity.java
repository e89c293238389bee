/*
 * Shows one group member's card (nickname and avatar) and branches on whether the card belongs to
 * the signed-in user. For the user's own card, the nickname field becomes editable and tapping the
 * avatar row picks a picture, whose cropped result is saved to a temp file. The confirm button
 * then validates the input and submits it on a background thread, and the result comes back
 * through mHandler. For another member, the button opens their profile (or login when signed out),
 * and the title's more button fetches the viewer's permitted actions, shows them as a menu and
 * sends the chosen label to one request method. Every getData request shows a progress dialog and
 * hides it in both callbacks.
 */
package com.ixdelix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.RightEntity;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.net.LoveLifeException;
import com.ixdelix.widget.MMAlert;
import com.cynora.framework.XZImageLoader;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupMemberCardActivity extends PhotoBaseActivity{
	
	/**
	 * Nickname captured on the UI thread in checkMyGroupEdit so the background thread in
	 * editUserCard reads a fixed value rather than the live EditText.
	 */
	private String mInputGroupNickName;
	
	private User mUser;
	private XZImageLoader mImageLoader;
	
	private String mGroupId;
	/**
	 * Viewer's role in this group from the "role" extra, defaulting to 0; together with mUser.role
	 * it decides whether the more button is shown.
	 */
	private int mRole;
	/**
	 * Selects which permission endpoint the more button queries: 1 and 0 each pick one, and any
	 * other value makes the button do nothing.
	 */
	private int mIsHobbyGroup;
	
	private Button mWatchInfoBtn;
	private TextView mMemberNameTitleTextView;
	private TextView mMemberHeadTitleTextView;
	private ImageView mHeader;
	private LinearLayout mLogoLayout;
	
	private ImageView  mGroupCardArrowImage;
 	private EditText mPartnerNameTextView;
	
	/**
	 * Cropped avatar currently shown; it is recycled before being replaced so only one is held at
	 * a time.
	 */
	private Bitmap mBitmap;
	 
	/**
	 * Stays null until a cropped picture has been saved, so a non-empty value is what marks the
	 * avatar as changed in checkMyGroupEdit.
	 */
	private String mImageFilePath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		mUser = (User) getIntent().getSerializableExtra("user");
		mImageLoader = new XZImageLoader(mContext);
		mGroupId = getIntent().getStringExtra("groupid");
		mRole = getIntent().getIntExtra("role", 0);
		mIsHobbyGroup = getIntent().getIntExtra("is_hobby_grup", 0);
		setContentView(R.layout.group_member_card_view);
	}

	@Override
	public void setupViews() {
		mWatchInfoBtn = (Button) findViewById(R.id.watch_info_btn);
		mWatchInfoBtn.setOnClickListener(this);
		
		mMemberNameTitleTextView = (TextView) findViewById(R.id.member_name_title);
		mMemberHeadTitleTextView = (TextView) findViewById(R.id.member_header_title);
		mHeader = (ImageView) findViewById(R.id.header);
		mLogoLayout = (LinearLayout) findViewById(R.id.group_logo_layout);
		mGroupCardArrowImage = (ImageView) findViewById(R.id.group_card_head_arrowImage);
		mPartnerNameTextView = (EditText) findViewById(R.id.patner_name);
		mPartnerNameTextView.setText(mUser.name);
  	
		
		// Own card when the passed user's uid equals the signed-in uid; only this branch enables
		// editing and the avatar picker.
		if(mUser != null && mUser.uid.equals(Common.getUid(mContext))){//自己
			setRightTextTitleContent(R.drawable.back_btn, null, "我的群名片");
			mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
			mMemberNameTitleTextView.setText("我的本群昵称");
			mMemberHeadTitleTextView.setText("我的群头像");
			mWatchInfoBtn.setText("确定");
			mPartnerNameTextView.setEnabled(true);
			mLogoLayout.setOnClickListener(this);
			mGroupCardArrowImage.setVisibility(View.VISIBLE);
		}else{//成员信息
			// 这些角色组合下不显示更多按钮
			if( ( (mRole == 4) && mUser.role == 1) || (mRole == 0) ){
				setTitleContent(R.drawable.back_btn, 0, "Ta的群名片");
			}else{
				setTitleContent(R.drawable.back_btn, R.drawable.more_btn, "Ta的群名片");
				mTitleLayout.findViewById(R.id.right_btn).setOnClickListener(this);
			}
			
			mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
			mPartnerNameTextView.setEnabled(false);
			mGroupCardArrowImage.setVisibility(View.GONE);
			mMemberNameTitleTextView.setText("群成员昵称");
			mMemberHeadTitleTextView.setText("TA的群头像");
			mWatchInfoBtn.setText("看TA资料");
			
		}
		
		// An empty head URL falls back to the bundled default image instead of asking the loader
		// for nothing.
		if (TextUtils.isEmpty(mUser.head)){
			mHeader.setImageResource(R.drawable.contact_default_header);
		}else{
			mImageLoader.loadImage(mContext, mHeader, mUser.head);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The keyboard is hidden on every click because the nickname EditText may still hold
		// focus.
		hideKeyboard();
		switch (v.getId()) {
 		case R.id.leftlayout:
			finish();
			break;
		case R.id.right_btn:
			 if(mIsHobbyGroup == 1){//兴趣圈群成员
				 getRightOfHobbyGroupAuthor();
			 }else  if(mIsHobbyGroup == 0){
				 getRightOfAuthor();
			 }
			 
 			break;
		case R.id.group_logo_layout:
			selectImg();
			break;
		case R.id.watch_info_btn:
			// The same button confirms an edit on one's own card and opens a profile on anyone
			// else's, matching the label set in setupViews.
			if(mUser != null && mUser.uid.equals(Common.getUid(mContext))){//点击自己
					checkMyGroupEdit();
			}else{
			// Viewing another user's profile requires a signed-in uid; otherwise the login screen
			// opens instead.
			if(TextUtils.isEmpty(Common.getUid(mContext))){
					Intent intent = new Intent();
					intent.setClass(mContext, LoginActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.setClass(mContext, OtherUserInfoActivity.class);
					intent.putExtra("fuid", mUser.uid);
					intent.putExtra("user", mUser);
					startActivity(intent);
				}
			}
			break;
		 
		} 
	}
 
	// 得到兴趣圈普通作者的权限
	private void getRightOfHobbyGroupAuthor() {
		String uid = Common.getUid(mContext);
		// checkIsLogin only opens the login screen and cannot stop this method, so the empty-uid
		// return on the next line is what prevents the request from being sent.
		checkIsLogin(uid);
		if (TextUtils.isEmpty(uid)) return;
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("fuid", mUser.uid);
		params.put("groupid", mGroupId);
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean isSuccess, JSONObject result) {
				hideProgressDialog();
				if(!isSuccess){
					return;
				}
				
				// The "data" field is expected to be a JSON array of RightEntity; each entity's
				// button text becomes one menu label in server order, for example two entities
				// give a two-item menu.
				String data = result.getString("data");
				Log.i(TAG,data);
				List<RightEntity> rightEntitys = JSONArray.parseArray(
						result.getString("data"), RightEntity.class);
				// An empty list yields a zero-length array, which showMoreDialog ignores, so no
				// menu appears.
				if (rightEntitys != null) {
					String[] items = new String[rightEntitys.size()];
					for (int i = 0; i < rightEntitys.size(); i++) {
						RightEntity rightEntity = rightEntitys.get(i);
						items[i] = rightEntity.button;
					}
					showMoreDialog(items);
				}
			}
		}, "https://www.app.example/index.php" + GlobalInterface.GET_HOBBY_GROUP_USER_AUTHORITY,
				params);
 		
	}
	
	//得到普通作者的权限
	private void getRightOfAuthor() {
		String uid = Common.getUid(mContext);
		checkIsLogin(uid);
		if (TextUtils.isEmpty(uid)) return;
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("fuid", mUser.uid);
		params.put("groupid", mGroupId);
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean isSuccess, JSONObject result) {
				hideProgressDialog();
				if(!isSuccess){
					return;
				}
				
				String data = result.getString("data");
				Log.i(TAG,data);
				List<RightEntity> rightEntitys = JSONArray.parseArray(
						result.getString("data"), RightEntity.class);
				if (rightEntitys != null) {
					String[] items = new String[rightEntitys.size()];
					for (int i = 0; i < rightEntitys.size(); i++) {
						RightEntity rightEntity = rightEntitys.get(i);
						items[i] = rightEntity.button;
					}
					showMoreDialog(items);
				}
			}
		}, "https://www.app.example/index.php" + GlobalInterface.GET_USER_AUTHORITY,
				params);
 		
	}

 
	/**
	 * 编辑我的群名片
	 */
	private void checkMyGroupEdit() {
		
		// Checks run in order: no user, nothing entered at all, then an unchanged nickname with no
		// new picture. For example, with name "Amy", input "Amy" and no picture, the second check
		// shows a toast; input "" with a saved picture passes both checks and submits an empty
		// nickname.
		if (mUser == null){
			new XZToast(mContext, "用户不存在");
			return;
		}
		
		mInputGroupNickName = mPartnerNameTextView.getText().toString();

		if(TextUtils.isEmpty(mInputGroupNickName) && TextUtils.isEmpty(mImageFilePath) ){
			new XZToast(mContext, "请修改后在提交");
			return;
		}
		
		if(mInputGroupNickName.equals(mUser.name) && TextUtils.isEmpty(mImageFilePath)){
			new XZToast(mContext, "请修改群昵称在提交");
			return;
		}
		
		editUserCard();
	}

	private void editUserCard() {
		// Network state is checked up front so no thread is started while offline.
		if (!Common.getNetWorkState()) {
			new XZToast(mContext, mContext.getResources().getString(R.string.network_error));
			return;
		}
		
		// The edit call runs off the UI thread; the progress text and errors go to mBaseHandler,
		// and the AppState result goes to mHandler, message 11121.
		new Thread() {
			@Override
			public void run() {
				try {
					Common.sendMsg(mBaseHandler,
							69906, "正在提交数据,请稍后...");
					AppState appState = Common.getLoveLifeInfo().editUserCard(mGroupId, mInputGroupNickName, mImageFilePath);
					Common.sendMsg(mHandler, 11121, appState);
					mBaseHandler.sendEmptyMessage(69907);
				} catch (LoveLifeException e) {
					e.printStackTrace();
					Common.sendMsg(mBaseHandler, 11115, 
							mContext.getResources().getString(e.getStatusCode()));
				} catch (Exception e) {
					e.printStackTrace();
					mBaseHandler.sendEmptyMessage(69907);
					Common.sendMsg(mBaseHandler, 11115,
							mContext.getResources().getString(R.string.commit_data_error));
				}
			}
		}.start();
	}
	/**
	 * 屏蔽群成员
	 */
	private void shieldUser(){
		 
		// Sends the viewer's uid, the group and the target's uid; on success it only shows a
		// toast, since the member list is not refreshed.
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Common.getUid(mContext));
		params.put("groupid", mGroupId);
		params.put("fuid", mUser.uid);
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}
			@Override
			public void onComplete(boolean isSuccess, JSONObject result) {
				hideProgressDialog();
				if(!isSuccess){
					return;
				}
				Log.e("shieldUser_partner", result.toString());
				new XZToast(mContext, "屏蔽成功");
			}
		}, "https://www.app.example/index.php" + GlobalInterface.SHIELDUSER, params);
	}
	
	/**
	 * 踢人
	 */
	private void remove(){
		 
		// On success this screen closes and both the group detail and the member list are told to
		// refresh by broadcast, because the removed member no longer belongs there.
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Common.getUid(mContext));
		params.put("groupid", mGroupId);
		params.put("fuid", mUser.uid);
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}
			@Override
			public void onComplete(boolean isSuccess, JSONObject result) {
				hideProgressDialog();
				if(!isSuccess){
					return;
				}
				Log.e("remove_partner", result.toString());
				finish();
				sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_GROUP_DETAIL"));
				sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_GROUP_PARTNER_LIST"));
				new XZToast(mContext, "踢人成功");
			}
		}, "https://www.app.example/index.php" + GlobalInterface.REMOVE, params);
	}
	/**
	 * 设置群管理员
	 */
	private void setGroupManager( final int action){
		 
		// action is sent as a string: showMoreDialog passes 0 for the set-manager label and 1 for
		// the cancel-manager label; on success the member list is refreshed.
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Common.getUid(mContext));
		params.put("groupid", mGroupId);
		params.put("fuid", mUser.uid);
		params.put("action", String.valueOf(action));
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}
			@Override
			public void onComplete(boolean isSuccess, JSONObject result) {
				hideProgressDialog();
				if(!isSuccess){
					return;
				}
				 sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_GROUP_PARTNER_LIST"));
				 new XZToast(mContext, "操作成功");
			}
		}, "https://www.app.example/index.php" + GlobalInterface.SETGROUPMANAGER, params);
	}
	
	
	private void showMoreDialog(final String[] dealItem) {

		// A null or empty action list shows nothing.
		if (dealItem != null && dealItem.length > 0) {
 			MMAlert.showAlert(mContext, "", dealItem, "",
					new MMAlert.OnAlertSelectId() {
						@Override
						public void onClick(int whichButton) {
							// Indexes at or past the end of the array are ignored. The choice is
							// routed by comparing the label text to fixed strings, so a label from
							// the server that matches none of them does nothing.
							if (whichButton < dealItem.length) {
								if(dealItem[whichButton].equals("设置管理员")){
									setGroupManager(0);
								}else if(dealItem[whichButton].equals("取消管理员")){
									setGroupManager(1);
								}else if(dealItem[whichButton].equals("踢出群")){
									remove();
								}else if(dealItem[whichButton].equals("屏蔽发言")){
									removHideUserSay(0);
								}else if(dealItem[whichButton].equals("解除屏蔽")){
									removHideUserSay(1);
								}
								
							}
						}
					});
 		}
	}
	
	/**
	 * 屏蔽
	 */
	protected void removHideUserSay(final int action) {
		// Same request shape as setGroupManager on a different endpoint: showMoreDialog passes 0
		// for the mute label and 1 for the unmute label, and success only shows a toast.
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Common.getUid(mContext));
		params.put("groupid", mGroupId);
		params.put("fuid", mUser.uid);
		params.put("action", String.valueOf(action));
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}
			@Override
			public void onComplete(boolean isSuccess, JSONObject result) {
				hideProgressDialog();
				if(!isSuccess){
					return;
				}
				 new XZToast(mContext, "操作成功");
			}
		}, "https://www.app.example/index.php" + GlobalInterface.HIDE_USER_OR_REMOVE_HIDE, params);
 		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
 		// 拍照得到图片
		case REQUEST_CAMERA:
			if (resultCode == RESULT_OK) {
				doChoose(true, data);
			}
			break;
		case REQUEST_GALLERY:
			if (resultCode == RESULT_OK) {
				doChoose(false, data);
			}
			break;
		// 得到最终图片
		case REQUEST_PICTURE:
			if (resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The view is detached from the old bitmap before that bitmap is recycled, so
					// it never draws a recycled bitmap.
					mHeader.setImageBitmap(null);
					if (mBitmap != null && !mBitmap.isRecycled()) {
						mBitmap.recycle();
						mBitmap = null;
					}
					mBitmap = extras.getParcelable("data");
					mHeader.setImageBitmap(mBitmap);

					// The previous temp header file is deleted before the new bitmap is saved
					// under the same "header.jpg" name, and the returned path becomes
					// mImageFilePath.
					File tempHeaderFile = new File(
							Environment.getExternalStorageDirectory() + "/CynoRaLife/header.jpg");
					if (tempHeaderFile != null && tempHeaderFile.exists()) {
						tempHeaderFile.delete();
					}
					// 保存图片
					mImageFilePath = FeatureFunction.saveTempBitmap(mBitmap, "header.jpg");

				}
			}
			break;
 		default:
			break;
		}
	}
	
	/**
	 * Only opens the login screen when uid is empty; the early return leaves this method alone, so
	 * callers must check uid again themselves.
	 */
	private void checkIsLogin(String uid) {
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
	}
	
 	/**
 	 * Receives the AppState posted by editUserCard's thread and runs on the thread that created
 	 * this Handler.
 	 */
 	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
  			case 11121:
				AppState appState = (AppState) msg.obj;
				// A null result and a non-zero code are both treated as failures. A failure shows
				// the server message, or the generic commit-error text when that message is empty,
				// and keeps the screen open.
				if (appState == null) {
					new XZToast(mContext,
							mContext.getResources().getString(R.string.commit_data_error));
				} else {
					String message = appState.errorMsg;
					if (appState.code != 0) {
						if (message == null || message.equals("")){
							message = mContext.getResources().getString(R.string.commit_data_error);
							 
						}
						
						new XZToast(mContext,message);
					} else {
						 
						// Code 0 means success: the server message or a default success text is
						// shown, the group detail is told to refresh, and the card closes.
						if (message == null || message.equals("")){
							message = "操作成功";
							 
						}
						
						new XZToast(mContext,message);
						 sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_GROUP_DETAIL"));
						finish();
					}
				}
				break;
			}
		}
	};
}
