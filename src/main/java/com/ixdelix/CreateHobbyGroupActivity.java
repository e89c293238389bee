/*
 * Creates an interest group on the server. On setup it fetches the interest names for the intent's
 * "type" extra, and the user picks one from a bottom dialog. A second request then returns the
 * group name and community id for that choice. The commit button reads the three text fields,
 * rejects any that is empty, and submits them on a worker thread with mCid and the saved logo
 * path. The result returns to the main thread through mHandler as message 11121, which shows an
 * error toast or sets RESULT_OK and closes the screen.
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
import com.ixdelix.entity.CommunityEntity;
import com.ixdelix.entity.HobbyGroupItemEntity;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.net.LoveLifeException;
import com.ixdelix.widget.MMAlert;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateHobbyGroupActivity extends PhotoBaseActivity {
	
	private Button mCommitBtn;
	private LinearLayout mGroupLogoLayout;
	private ImageView mLogoIcon;
	private LinearLayout mJoinGrupDescLayout;
	private TextView mGroupNameTextView;
	private EditText mGroupDescEdit;
	private EditText mJoinGroupDescEdit;
	
	private Bitmap mBitmap;
	
	private String mInputGroupName;
	private String mInputGroupDesc;
	private String mInputJoinGroupDesc;
	private String mImageFilePath;
	
	private String[] mTagArray;
	private String[] mTagValue;
	
	private CommunityEntity mCommunity;
	
	/**
	 * Starts as the current community's id, or 0 when there is none. It is replaced by the
	 * "communityid" returned for a chosen interest and is sent with both the name lookup and the
	 * final submit.
	 */
	private int mCid;
	/**
	 * Read from the launching intent, defaulting to 0, and passed as the "type" parameter of the
	 * interest-name request.
	 */
	private int type = 0;
	/**
	 * Holds the names of hobbyNameItem in the same order, so a dialog index maps back to an
	 * entity. It stays null until a non-empty list arrives, and until then the selector does
	 * nothing.
	 */
	private String[] nameItem;
	/**
	 * Filled only by appending, so each response adds to whatever is already here.
	 */
	private List<HobbyGroupItemEntity> hobbyNameItem = new ArrayList<HobbyGroupItemEntity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mTagArray	= mContext.getResources().getStringArray(R.array.community_tag_array);
		
		mCommunity = Common.getCurrentCommunity(mContext);
		
		setContentView(R.layout.create_hobby_group);
	}

	@Override
	public void setupViews() {
		Intent intent = getIntent();
		if (intent!=null) {
			type = intent.getIntExtra("type", 0);
		}
		
		setTitleLayout("创建群");
		
		mCommitBtn = (Button) findViewById(R.id.commint_btn);
		mCommitBtn.setOnClickListener(this);
		
		mGroupLogoLayout = (LinearLayout) findViewById(R.id.group_logo_layout);
		mGroupLogoLayout.setOnClickListener(this);
		
		mLogoIcon = (ImageView) findViewById(R.id.header);
		
		mJoinGrupDescLayout = (LinearLayout) findViewById(R.id.join_group_desc_layout);
		mJoinGrupDescLayout.setVisibility(View.VISIBLE);
		
		mGroupNameTextView = (TextView) findViewById(R.id.group_name);
		
		mGroupDescEdit = (EditText) findViewById(R.id.group_desc);
		
		mJoinGroupDescEdit = (EditText) findViewById(R.id.join_group_desc);
		
		findViewById(R.id.group_name_selectLayout).setOnClickListener(this);
		mGroupNameTextView.setOnClickListener(this);
		
		// Guards both levels because either the stored community or its inner record may be
		// absent.
		if (mCommunity != null && mCommunity.community != null) {
			mCid = mCommunity.community.id;
		}
		
		// The interest names are requested once, while the views are set up.
		getHobbyGroupName(type);
	}
	
	
	/**
	 * Created with the no-argument Handler constructor, so it runs on the thread that builds the
	 * activity. This lets the worker thread in addIntergroup hand back its AppState for UI work.
	 */
	private Handler mHandler = new Handler(){
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 11121://添加兴趣圈
			{
				// A null object comes from the generic exception path of addIntergroup.
				AppState state = (AppState) msg.obj;
				if (null == state) {
					new XZToast(mContext, mContext.getResources().getString(R.string.commit_data_error));

					return;
				}
				
				String errorMsg = state.errorMsg;
				// A non-zero code is a failure. The server's message is shown, or the commit-error
				// string when that message is null or empty.
				if (state.code != 0) {
					if (errorMsg==null||errorMsg.equals("")) {
						errorMsg	= mContext.getResources().getString(R.string.commit_data_error);
					}
					
					new XZToast(mContext, errorMsg);
					return;
				}
				
				// On success the server's message is shown too, unless it is empty. Then
				// RESULT_OK is returned before closing.
				if (errorMsg!=null&&!errorMsg.equals("")) {
					new XZToast(mContext, errorMsg);
				}
				
				CreateHobbyGroupActivity.this.setResult(RESULT_OK);
				CreateHobbyGroupActivity.this.finish();
				break;
			}
			}
			
		};
	};
	
	
	private void getHobbyGroupName(int type) {
		// Without a uid the login screen is opened and no request is sent.
		String uid	= Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent intent	= new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}

		Map<String, String> params	= new HashMap<String, String>();
		params.put("uid", uid);
		params.put("type", String.valueOf(type));

		showProgressDialog();

		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean success, JSONObject jsonObject) {
				hideProgressDialog();
				
				String data = jsonObject.getString("data");
				Log.e(TAG, data);
				
				// The "data" field is parsed as an array of HobbyGroupItemEntity. A null result
				// leaves the existing list untouched.
				List<HobbyGroupItemEntity> list = JSONArray.parseArray(jsonObject.getString("data"), HobbyGroupItemEntity.class);
				if (null != list) {
					hobbyNameItem.addAll(list);
				}
				// The name array is rebuilt from the whole accumulated list. For example, three
				// entities give nameItem of length 3 with their names at indexes 0 to 2.
				if (hobbyNameItem!=null&&hobbyNameItem.size()>0) {
					nameItem = new String[hobbyNameItem.size()];
					for (int i = 0; i < hobbyNameItem.size(); i++) {
						nameItem[i] = hobbyNameItem.get(i).name;
					}
				}
				
			}
		}, "https://www.app.example/index.php"+GlobalInterface.GET_HOBBY_NAME, params);
	}
	
	// 获取圈子名称
	private void getGroupname(final String mtag) {
		// Both a logged-in uid and a non-empty tag are required. Otherwise the method opens login
		// or shows a toast and sends nothing.
		String uid	= Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
		      Intent intent	= new Intent();
		      intent.setClass(mContext, LoginActivity.class);
		      startActivity(intent);
		      return;
	    }
	    
	    if (TextUtils.isEmpty(mtag)) {
	    	new XZToast(mContext, "请选择兴趣标签");
			return;		
	    }
	    
		Map<String, String> params	= new HashMap<String, String>();
		params.put("uid", uid);
		params.put("name", mtag);
		// The current mCid is sent along with the chosen interest name.
		params.put("cid", String.valueOf(mCid));
		
		showProgressDialog();
		
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject jsonObject) {
				hideProgressDialog();
				// An unsuccessful reply leaves the displayed name and mCid as they were.
				if (!success) {
					return;
				}
				JSONObject data = jsonObject.getJSONObject("data");
				// The returned id replaces mCid, so the later submit uses the community tied to
				// the chosen interest.
				mCid = data.getIntValue("communityid");
				mGroupNameTextView.setText(data.getString("name"));
			}
		}, "https://www.app.example/index.php"+GlobalInterface.GETGROUPNAME, params);
	}
	
	// 提交创建兴趣群
	private void addIntergroup() {
		// Without a network the submit stops here, and no thread or handler message is involved.
		if (!Common.getNetWorkState()) {
			new XZToast(mContext, mContext.getResources().getString(R.string.network_error));
			return;
		}
		
		// The network call runs off the main thread. Its outcome reaches the UI only through
		// messages to mHandler and mBaseHandler.
		new Thread() {
			public void run() {
				try {
					Common.sendMsg(mBaseHandler, 69906, "正在提交数据,请稍后...");
					
					AppState state	= Common.getLoveLifeInfo().addIntergroup(mInputGroupName, mInputGroupDesc, 
							mInputJoinGroupDesc, mCid, mImageFilePath);
					
					// The state goes to this screen's handler first, and then an empty 69907
					// message goes to the base handler.
					Common.sendMsg(mHandler, 11121, state);
					mBaseHandler.sendEmptyMessage(69907);
					
				} catch (LoveLifeException e) {
					e.printStackTrace();
					
					// The exception's status code is used as a string resource id. The resulting
					// text goes to mBaseHandler as 11115, and no 11121 is sent, so the screen
					// stays open.
					Common.sendMsg(mBaseHandler, 11115, mContext.getResources().getString(e.getStatusCode()));
				}catch (Exception e) {
					e.printStackTrace();
					// Any other failure sends a null state, which mHandler reports as a commit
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
		
		// The keyboard is hidden before every click is dispatched.
		hideKeyboard();
		
		switch (v.getId()) {
		case R.id.leftlayout: {
			finish();
			break;
		}
		case R.id.group_logo_layout: {
			selectImg();
			break;
		}
		// The selector row and the name text both open the same interest selector.
		case R.id.group_name_selectLayout://选择兴趣
		case R.id.group_name: {
			showBottomSelectDialog(nameItem);
			break;
		}
		case R.id.commint_btn: {
			// Trimmed values are stored in fields because the worker thread started by
			// addIntergroup reads them later.
			mInputGroupName	= mGroupNameTextView.getText().toString().trim();
			mInputGroupDesc	= mGroupDescEdit.getText().toString().trim();
			mInputJoinGroupDesc = mJoinGroupDescEdit.getText().toString().trim();
			
			// The checks run in the order name, description, joining description, and the first
			// empty one stops the submit.
			if (TextUtils.isEmpty(mInputGroupName)) {
				new XZToast(mContext, "群名称不能为空");
				return;
			}
			
			if (TextUtils.isEmpty(mInputGroupDesc)) {
				new XZToast(mContext, "群描述不能为空");
				return;
			}
			
			if (TextUtils.isEmpty(mInputJoinGroupDesc)) {
				new XZToast(mContext, "入群说明不能为空");
				return;
			}
			
			addIntergroup();
			
			break;
		}
		}
		
	}
	
	private void showBottomSelectDialog(final String[] names) {
		if (null != names&& names.length>0) {
			MMAlert.showAlert(mContext, null, names, null, new MMAlert.OnAlertSelectId() {
				@Override
				public void onClick(int which) {
					// The index is checked against the array before use. A valid pick starts the
					// group-name lookup.
					if (which<=names.length-1) {
						String mtagName = names[which];
						getGroupname(mtagName);//加载显示兴趣群名
					}
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
		case REQUEST_CAMERA:
		case REQUEST_GALLERY:
		case REQUEST_PICTURE:
			// Camera and gallery results go to doChoose. The crop result carries the bitmap in the
			// "data" extra.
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
						// The view is cleared before the old bitmap is recycled, so it never draws
						// a recycled bitmap.
						mLogoIcon.setImageBitmap(null);
						if (null != mBitmap && !mBitmap.isRecycled()) {
							mBitmap.recycle();
							mBitmap = null;
						}
						mBitmap = bundle.getParcelable("data");
						mLogoIcon.setImageBitmap(mBitmap);
						
						// Any existing header.jpg under external storage is deleted before the new
						// bitmap is saved. The returned path is what addIntergroup uploads.
						File f = new File(Environment.getExternalStorageDirectory() + "/CynoRaLife/header.jpg");
						if (null != f && f.exists()) {
							f.delete();	
						}
						
						mImageFilePath	= FeatureFunction.saveTempBitmap(mBitmap, "header.jpg");
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
}
