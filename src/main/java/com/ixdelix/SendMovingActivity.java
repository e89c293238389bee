/*
 * Screen for composing and publishing a post with text, up to six pictures or one video, an
 * optional voice clip, the device location, a community and a vote-open flag. setupViews reads the
 * intent extras, fills the picture grid or shows the video thumbnail, prepares the recorder and
 * SoundPool, and starts a one-shot location request. Picture choices come back through
 * onActivityResult into mImageList, which ends with an add tile of type 1 while there is room for
 * more. Tapping release checks the text and coordinates, then sendMoving calls addShare on a
 * worker thread and posts the AppState to mHandler, which closes the screen and broadcasts
 * refreshes on success. onDestroy unregisters the receivers and deletes the chosen picture files.
 */
package com.ixdelix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixdelix.action.AudioRecorderAction;
import com.ixdelix.action.ReaderImpl;
import com.ixdelix.adapter.UploadPicAdapter;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.CommunityEntity;
import com.ixdelix.entity.CommunityItem;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.MorePicture;
import com.ixdelix.entity.ParamsKey;
import com.ixdelix.entity.UploadImg;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.net.LoveLifeException;
import com.ixdelix.widget.MMAlert;
import com.ixdelix.widget.MyGridView;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.util.ToolUtil;
import com.cynora.framework.view.XZToast;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发表动态
 */
public class SendMovingActivity extends PhotoBaseActivity implements AdapterView.OnItemClickListener{
	
	/**
	 * Grid adapter over mImageList; it also holds the decoded bitmap cache and the delete-mode
	 * flag that onItemClick reads. It stays null for video posts, because only the picture branch
	 * of setupViews creates it.
	 */
	private UploadPicAdapter mAdapter;
	
	private MyGridView mGridView;
	/** 最多允许添加的图片 */
	private int IMAGE_MAX = 6;
	/** 已选择的图片列表 */
	private List<UploadImg> mImageList = new ArrayList<UploadImg>();
	
	private TextView mAddrTextView;
	private EditText mContentEdit;
	
	/**
	 * City id from the stored community, left at 0 when that community or its city is null; passed
	 * to addShare.
	 */
	private int mCityId;
	/**
	 * Community sent with the post; it starts from the current community and changes on a result
	 * for request 84, with 0 meaning none was set.
	 */
	private int mCommunityId;
	
	private RelativeLayout mSelectCityLayout;
	private TextView mCommunityNameTextView;
	
	private String[] mMenuArray;
	
	private RelativeLayout mOpenVoteLayout;
	private ImageView mOpenStateIcon;
	/**
	 * Vote-open flag sent to addShare, 1 for on and 0 for off; it is seeded from the isVote extra
	 * and toggled by open_vote_layout.
	 */
	private int isOpenState = 0;
	
	private CommunityEntity currentCommunityEntity;
	
	private List<CommunityItem> mSelectCommunityList = new ArrayList<CommunityItem>();
	
	private boolean isVote;
	
	private Button mPlayVoiceBtn;
	/** 写语音 */
	private Button mVoiceBtn;
	/** 删除语音 */
	private ImageView mDelVoice;
	/**
	 * Path of the accepted recording, passed to addShare; null when nothing was recorded or the
	 * clip was deleted.
	 */
	private String mVoicePath;
	private String mLocationAddr;
	/** 定位一次 */
	LocationClient  mLocationClient;
	/**
	 * Both stay 0 until a location arrives, and the release check refuses to send while either one
	 * is 0.
	 */
	private double mLat;
	private double mLng;
	/** 输入的内容 */
	private String mInputContent;
	/** 视频或图片的缩略图地址 */
	private String mJumpImageUrl;
	/** 视频地址 */
	private String mJumpVedioUrl;
	/** 发送动态类型 : 1 视频+文字  0 图片+文字 */
	private int mMovingType;
	
	private ImageView mVideoIcon;
	
	private ReaderImpl mReaderImpl;
	private AudioRecorderAction audioRecorder;
	
	/** 播放声音 */
	private SoundPool mSoundPool;
	/** sound id */
	private int mSoundid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_moving_view);
	}
	
	@Override
	public void setupViews() {
		// Vote posts start with the vote-open flag on; the icon chosen further down reflects this
		// starting value.
		isVote = getIntent().getBooleanExtra("isVote", false);
		if (isVote) {
			isOpenState = 1;
		} else {
			isOpenState = 0;
		}
		currentCommunityEntity = Common.getCurrentCommunity(mContext);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lovelife.intent.action.ACTION_RECORD_AUTH");
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// screen.
		registerReceiver(mRecorderReciver, intentFilter);
		
		mJumpImageUrl = getIntent().getStringExtra("moving_url");
		mMovingType = getIntent().getIntExtra("moving_type", 0);
		// A video post holds a single item, so the picture limit drops to 1.
		if (mMovingType == 1) {
			IMAGE_MAX = 1;
		}
		
		CommunityEntity communityEntity = Common.getCommunity(mContext);
		if (communityEntity != null) {
			if (communityEntity.city != null) {
				mCityId = communityEntity.city.id;
			}
		}
		
		setChildRightTextTitleContent(R.drawable.back_btn, R.string.realse, R.string.send_moving);
		mRightLayout.setOnClickListener(this);
		mLeftBtn.setOnClickListener(this);
		
		mVideoIcon = (ImageView) findViewById(R.id.vido_icon);
		
		mGridView = (MyGridView) findViewById(R.id.gridview);
		
		// The moving_url extra is the video file for type 1 and an optional first picture
		// otherwise; for video it is shown as a frame thumbnail and kept as the upload URL, and
		// the grid and its adapter are never set up.
		if (mMovingType == 1) {
			mVideoIcon.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
			createVideoThumbnail(mJumpImageUrl);
			mJumpVedioUrl = mJumpImageUrl;
		} else {
			mVideoIcon.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
			
			mGridView.setOnItemClickListener(this);
			if (mJumpImageUrl != null && !mJumpImageUrl.equals("")) {
				mImageList.add(new UploadImg(mJumpImageUrl, 0));
			}
			// The trailing entry of type 1 with an empty path is the add tile, and picture counts
			// elsewhere take size minus one because this tile is last. Example: one passed picture
			// gives [picture, tile], a count of 1.
			mImageList.add(new UploadImg("", 1));
			
			mAdapter = new UploadPicAdapter(mContext, mImageList);
			mGridView.setAdapter(mAdapter);
		}
		
		mAddrTextView = (TextView) findViewById(R.id.addr);
		mContentEdit = (EditText) findViewById(R.id.content_edit);
		
		mSelectCityLayout = (RelativeLayout) findViewById(R.id.select_city_layout);
		mSelectCityLayout.setOnClickListener(this);
		
		mCommunityNameTextView = (TextView) findViewById(R.id.community_name);
		mOpenVoteLayout = (RelativeLayout) findViewById(R.id.open_vote_layout);
		mOpenVoteLayout.setOnClickListener(this);
		mOpenStateIcon = (ImageView) findViewById(R.id.open_vote_state);
		if (isOpenState == 0) {
			mOpenStateIcon.setImageResource(R.drawable.gray_uncheck);
		} else {
			mOpenStateIcon.setImageResource(R.drawable.gray_check);
		}
		mPlayVoiceBtn = (Button) findViewById(R.id.play_voice_btn);
		mPlayVoiceBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mSoundid stays 0 until a recording has been loaded into the pool, so taps before
				// then do nothing.
				if (mSoundid != 0) {
					//播放声音
					mSoundPool.play(mSoundid, 1, 1, 1, 0, 1);
				}
			}
		});
		mVoiceBtn = (Button) findViewById(R.id.voice_btn);
		mVoiceBtn.setOnTouchListener(new OnVoice());
		mDelVoice = (ImageView) findViewById(R.id.del_voice);
		mDelVoice.setOnClickListener(this);
		
		//录音
		audioRecorder = new AudioRecorderAction(mContext);
		
		// The anonymous subclass decides what happens when a recording ends: an empty path, or a
		// length from getRecordTime above 60 or below 2, is rejected with a toast, and only a file
		// that exists on disk is kept.
		mReaderImpl = new ReaderImpl(mContext, mHandler, audioRecorder) {
			
			@Override
			public void stop(String path) {
				if (TextUtils.isEmpty(path)) {
					new XZToast(mContext, mContext.getResources().getString(R.string.record_time_too_short));
				} else {
					if (audioRecorder.getRecordTime() > 60) {
						new XZToast(mContext, mContext.getResources().getString(R.string.record_time_too_long));
						return;
					}
					if (audioRecorder.getRecordTime() < 2) {
						new XZToast(mContext, mContext.getResources().getString(R.string.record_time_too_short));
						return;
					}
					File file = new File(path);
					if (file.exists()) {
						// Accepting swaps the record button for the play and delete controls and
						// loads the file into the pool so the play button can sound it.
						mVoicePath = path;
						//用录音文件初始化Soundid
				    	mSoundid = mSoundPool.load(mVoicePath, 1);
				    	
						mDelVoice.setVisibility(View.VISIBLE);
						mPlayVoiceBtn.setVisibility(View.VISIBLE);
						mVoiceBtn.setVisibility(View.GONE);
					} else {
						new XZToast(mContext, mContext.getResources().getString(R.string.file_not_exist));
					}
				}
			}
		};
		//用第一个参数的值作为最大同时播放流的数量
		//第二个参数是音频流类型。 
		//第三个参数是采样转换质量，目前没有作用
		mSoundPool = new SoundPool(3, 3, 0);
		
		// Preselects the current community; without one mCommunityId stays 0 and the name view
		// keeps its layout text.
		if (currentCommunityEntity != null) {
			mCommunityNameTextView.setText(currentCommunityEntity.community.name);
			mCommunityId = currentCommunityEntity.community.id;
		}
		// Sending is blocked until this request has set nonzero coordinates.
		getLocationData();
	}
	
	private void getLocationData() {
		showProgressDialog();
		// No second client is created while one is still pending; the callback nulls the field
		// after its single fix.
		if (mLocationClient == null) {
			mLocationClient = ToolUtil.getLocation(mContext, new BDLocationListener() {
				
				@Override
				public void onReceiveLocation(BDLocation location) {
					hideProgressDialog();
					// A null location keeps the previous coordinates and address, yet the progress
					// dialog is still hidden and the client stopped.
					if (location != null) {
						mLat =  location.getLatitude();
						mLng = location.getLongitude();
						mLocationAddr = location.getAddrStr(); //获取详细地址信息
						mAddrTextView.setText(mLocationAddr);
					}
					if (mLocationClient != null) {
						mLocationClient.stop(); //一次定位完成后，停止定位
						mLocationClient = null;
					}
					
					// The saved location uses whatever mLat and mLng now hold, which is 0,0 if no
					// fix has ever arrived.
					MapInfo mapInfo = new MapInfo();
					mapInfo.setLat("" + mLat);
					mapInfo.setLon("" + mLng);
					Common.saveCurrentLocation(mContext, mapInfo);
				}
			});
		}
		
	}
	
	private void getSelectCommunityList() {
		Map<String, String> params = new HashMap<String, String>();
        params.put("uid", Common.getUid(mContext));
        getData(new CallBack<JSONObject>() {
			
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}
			
			@Override
			public void onComplete(boolean isSuccess, JSONObject object) {
				hideProgressDialog();
				if (!isSuccess) {
					return;
				}
				String objString = object.getString("data");
				List<CommunityItem> list = JSONArray.parseArray(objString, CommunityItem.class);
				
				if (mSelectCommunityList != null && mSelectCommunityList.size() > 0) {
					mSelectCommunityList.clear();
				}
				if (list != null && list.size() > 0) {
					mSelectCommunityList.addAll(list);
				}
				
				mMenuArray = new String[mSelectCommunityList.size() + 1];
				mMenuArray[0] = "未选择";
				for (int i = 0; i < mSelectCommunityList.size(); i++) {
					mMenuArray[i+1] = mSelectCommunityList.get(i).name;
				}
				
				
			}
		}, "https://www.appserver.example/index.php" + GlobalInterface.VALSELECTCOMMUNITY, params);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
		
		// Positions at or past the list size fall to the last branch, which only leaves delete
		// mode.
		if (position < mImageList.size()) {
			if (mImageList.get(position).mType == 0) { //已选择的图片
				// In delete mode a tap removes the picture: the entry leaves the list, its tagged
				// ImageView is cleared, its cached bitmap is recycled and dropped from the adapter
				// buffer, and its file is deleted.
				if (mAdapter.getIsDelete()) {
					HashMap<String, Bitmap> buffer = mAdapter.getImageBuffer();
					// The path is read before removal because it keys both the view tag and the
					// bitmap cache.
					String img = mImageList.get(position).mPicPath;
					ImageView delImg = (ImageView) mGridView.findViewWithTag(img);
					mImageList.remove(position);
					if (delImg != null) {
						delImg.setImageBitmap(null);
					}
					if (buffer.get(img) != null) {
						Bitmap bitmap = buffer.get(img);
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle(); // 回收图片所占的内存
						}
						buffer.remove(img);
					}
					
					// 删除已选择的图片文件
					deleteImgFile(img);
					
					// Restores the add tile if it had been dropped at the limit. Example with a
					// limit of 6: six pictures and no tile, delete one, five remain with a picture
					// last, so a tile is appended.
					if (mImageList.get(mImageList.size()-1).mType != 1) {
						mImageList.add(new UploadImg("", 1));
					}
					
					mAdapter.notifyDataSetChanged();
				} else { //已选择的图片的列表
					// Outside delete mode the picture opens a viewer on the whole list; its result
					// for request 1 with result code 2 replaces the list.
					Intent intent = new Intent();
					intent.setClass(mContext, ShowImageActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("pos", position);
					intent.putExtra("img_list", (Serializable) mImageList);
					startActivityForResult(intent, 1);
				}
			} else if (mImageList.get(position).mType == 1) {
				if (mAdapter.getIsDelete()) {
					mAdapter.setIsDelete(false);
					mAdapter.notifyDataSetChanged();
				} else {
					// Example: [a, b, tile] gives 2; with IMAGE_MAX 6 the chooser opens, while
					// with a limit of 2 the toast shows instead.
					int size = mImageList.size() - 1; //选择图片的个数
					if (size >= IMAGE_MAX) {
						Toast.makeText(mContext, mContext.getString(R.string.upload_image_max), Toast.LENGTH_SHORT).show();
						return;
					}
					selectVideoImg();
				}
			}
		} else { // 全局响应
			if (mAdapter.getIsDelete()) {
				mAdapter.setIsDelete(false);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CAMERA: 
			// Camera and gallery results differ only in the first doChoose argument; both pass the
			// camera URL from Common and zero for the last two values.
			if (resultCode == RESULT_OK) {
				 // 把裁剪完成的图片显示出来
				doChoose(true, data, false, Common.getCamerUrl(mContext), 0, 0);
			}
			break;

		case REQUEST_GALLERY:
			if (resultCode == RESULT_OK) {
				// 把裁剪完成的图片显示出来
				doChoose(false, data, false, Common.getCamerUrl(mContext), 0, 0);
			}
			break;
			
		case REQUEST_PICTURE:
			if (resultCode == RESULT_OK) {
				String url = data.getStringExtra("path");
				// 得到用户选择的图片之后加入列表
				if (!TextUtils.isEmpty(url)) {
					// A path already present among picture entries is skipped, so the same picture
					// is never listed twice.
					boolean has = false;
					if (mImageList.size() != 0) {
						for (int i = 0; i < mImageList.size(); i++) {
							if (mImageList.get(i).mType == 0 && mImageList.get(i).mPicPath.equals(url)) {
								has = true;
								break;
							}
						}
					}
					if (!has) {
						// Inserts before the last entry, the add tile, then drops the tile once
						// the limit is reached. Example with limit 6: five pictures plus the tile
						// make 6 entries, the insert makes 7, 7 minus 1 equals 6, so the tile is
						// removed and six pictures remain.
						mImageList.add(mImageList.size() - 1,new UploadImg(url, 0));
						if ((mImageList.size() - 1) == IMAGE_MAX) {
							mImageList.remove(mImageList.size() - 1);
						}
						mAdapter.notifyDataSetChanged();
					}
				}
			}
			break;
		case 1:
			if (data != null && resultCode == 2) {
				// The viewer's list replaces the current one as a whole rather than being merged
				// into it.
				List<UploadImg> list = (List<UploadImg>) data.getSerializableExtra("img_list");
				if (list != null) {
					if (mImageList != null && mImageList.size() > 0) {
						mImageList.clear();
					}
					mImageList.addAll(list);
					// The placeholder is appended when the returned list does not already end
					// with one and there is still room for more pictures.
					UploadImg.addTileIfRoom(mImageList, IMAGE_MAX);
					mAdapter.notifyDataSetChanged();
				}
			}
			break;
		case 84: //请求选择小区
			if (data == null) {
				return;
			}
			// The picked community sets the title, the id sent with the post and the name row; a
			// result without one changes nothing.
			CommunityEntity obj = (CommunityEntity) data.getSerializableExtra("community");
			if (obj != null) {
				titileTextView.setText(obj.community.name);
				mCommunityId = obj.community.id;
				mCommunityNameTextView.setText(obj.community.name);
			} 
			break;
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The reader's own receiver, obtained through getBroadcastReceiver, is unregistered
		// alongside the screen's receiver.
		unregisterReceiver(mRecorderReciver);
		unregisterReceiver(mReaderImpl.getBroadcastReceiver());
		// Stops a location request that is still pending when the screen closes.
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		if (mSoundPool != null) {
			mSoundPool.release();
		}
		// Every entry's file is deleted, the empty-path tile included, and views showing a picture
		// are cleared before the adapter's bitmap buffer is freed.
		if (mImageList != null) {
			for (int i = 0; i < mImageList.size(); i++) {
				// 删除选择的图片文件 
				deleteImgFile(mImageList.get(i).mPicPath);
				// 回收图片所占的内存
				if (!TextUtils.isEmpty(mImageList.get(i).mPicPath)) {
					ImageView delImg = (ImageView) mGridView.findViewWithTag(mImageList.get(i).mPicPath);
					if (delImg != null) {
						delImg.setImageBitmap(null);
					}
				}
			}
		}
		// Guarded because video posts never create the adapter.
		if (mAdapter != null) {
			FeatureFunction.freeBitmap(mAdapter.getImageBuffer());
		}
	}

	@Override
	public void selectImg() {
		MMAlert.showAlert(mContext, "", mContext.getResources().getStringArray(R.array.camer_item), null, new MMAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				Log.e("whichButton", "whichButton: " + whichButton);
				// Option 0 opens the gallery and option 1 the camera with a new photo file name;
				// any other index does nothing.
				switch (whichButton) {
				case 0:
					getImageFromGallery();
					break;

				case 1:
					getImageFromCamera(FeatureFunction.getPhotoFileName(1));
					break;
				default:
					break;
				}
			}
		});
	}
	
	private void showCommunityDialog(final String[] menuArray) {
		if (menuArray == null || menuArray.length <= 0) {
			return;
		}
		MMAlert.showAlert(mContext, "", menuArray, "", new MMAlert.OnAlertSelectId() {
			
			@Override
			public void onClick(int whichButton) {
				
				if (whichButton <= menuArray.length - 1) {
					mCommunityNameTextView.setText(menuArray[whichButton]);
				}
				if (whichButton == 0) {
					mCommunityId = 0;
				} else if (whichButton <= mSelectCommunityList.size()) {
					mCommunityId = mSelectCommunityList.get(whichButton - 1).id;
					Log.e("社区id", "" + mCommunityId);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		switch (v.getId()) {
		case R.id.right_layout:
			// Checks run in order, non-empty text and then nonzero latitude and longitude; a
			// failed check shows a toast and stops.
			mInputContent = mContentEdit.getText().toString();
			if (TextUtils.isEmpty(mInputContent)) {
				new XZToast(mContext, "请输入内容");
				return;
			}
			if (mLat == 0 || mLng == 0) {
				new XZToast(mContext, "请检测是否开启定位功能");
				return;
			}
			if (mCityId == 0) {
				new XZToast(mContext, "请检测是否开启定位功能");
			}
			sendMoving();
			break;
		case R.id.left_btn:
			finish();
			break;
		case R.id.open_vote_layout:
			// Toggles between 1 and 0 and keeps the icon matching the value sent later.
			if (isOpenState == 1) {
				isOpenState = 0;
				mOpenStateIcon.setImageResource(R.drawable.gray_uncheck);
			} else {
				isOpenState = 1;
				mOpenStateIcon.setImageResource(R.drawable.gray_check);
			}
			break;
		case R.id.del_voice:
			// Deletes the recording file and clears the path so the next post carries no voice,
			// then shows the record button again.
			deleteImgFile(mVoicePath);
			mVoicePath = null;
			mDelVoice.setVisibility(View.GONE);
			mVoiceBtn.setVisibility(View.VISIBLE);
			mPlayVoiceBtn.setVisibility(View.GONE);
			
			break;
		case R.id.select_city_layout:
			Intent it = new Intent();
			it.setClass(mContext, FocusSheQuActivity.class);
			// Request code 84 is handled in onActivityResult.
			startActivityForResult(it, 84);
			break;
		}
	}

	/**
	 * 监听语音广播
	 */
	private BroadcastReceiver mRecorderReciver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}

			// The only handled action shows the record_auth_control text.
			if (action.equals("com.lovelife.intent.action.ACTION_RECORD_AUTH")) {
				new XZToast(mContext, mContext.getResources().getString(R.string.record_auth_control));
			}
		}
	};
	
	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen mid-recording cancels the dialog when mIsStop is false; when it is
		// true the flag is only cleared for the next recording.
		if(!mReaderImpl.mIsStop)
			mReaderImpl.cancelDg();
		else
			mReaderImpl.mIsStop = false;
	}

	/**
	 * Press-to-record: pressing shows the recording dialog only when checkSDCard passes, and
	 * releasing follows the same mIsStop rule as onPause.
	 */
	class OnVoice implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 显示录音提示框
				if (FeatureFunction.checkSDCard()) {
					mReaderImpl.showDg();
				}
				break;

			case MotionEvent.ACTION_UP:
				if (!mReaderImpl.mIsStop)
					mReaderImpl.cancelDg();
				else
					mReaderImpl.mIsStop = false;
				break;
			}
			// Returning true for every event lets the button consume the whole gesture, so the
			// later up event still arrives here.
			return true;
		}
	}
	
	private Handler mHandler = new Handler(){

		public void handleMessage(Message msg) {
			super.handleMessage(msg); 
			// Result of sendMoving's background request. Code 0 is success: it closes this screen
			// and broadcasts list refreshes. Any other code only shows the message. An empty
			// errorMsg shows nothing on success and falls back to commit_data_error otherwise.
			if (msg.what == 11121) {
				AppState appState = (AppState)msg.obj;
				if(appState != null){
					String msgStr = appState.errorMsg;
					if (appState.code == 0) {
						if(msgStr!=null&&!msgStr.equals("")){
							new XZToast(mContext, msgStr);
						}
						finish();
						sendBroadcast(new Intent("com.xizuelife.intent.action.refresh.moving.list"));
						sendBroadcast(new Intent("com.lovelife.intent.action.refresh.my.moving.list"));
						// Only video posts send the third broadcast.
						if (mMovingType == 1) {
							sendBroadcast(new Intent("com.lovelife.intent.action.destroy.video.activity"));
						}
					}
					else{
						if(msgStr==null||msgStr.equals("")){
							msgStr = mContext.getResources().getString(R.string.commit_data_error);
						}
						new XZToast(mContext, msgStr);
					}
				}
				else{
					new XZToast(mContext, mContext.getResources().getString(R.string.commit_data_error));
				}
			}
		};
	};
	
	private void sendMoving() {
		// Without network nothing is sent and the toast is the only feedback.
		if (!Common.getNetWorkState()) {
			new XZToast(mContext, mContext.getResources().getString(R.string.network_error));
			return;
		}
		// The thread reads this same list object, not a copy, along with the other fields as they
		// stand when it runs.
		final List<UploadImg> imgList = mImageList;
		new Thread() {
			public void run() {
				try {
					Common.sendMsg(mBaseHandler, 69906, "正在提交数据,请稍后...");
					List<MorePicture> list = null;
					// Tiles are skipped and each picture is named by its list index. Example: [a,
					// b, tile] gives picture0 for a and picture1 for b. An empty list, as for
					// video posts, leaves list null.
					if (imgList != null && imgList.size() > 0) {
						list = new ArrayList<MorePicture>();
						for (int i = 0; i < imgList.size(); i++) {
							if (imgList.get(i).mType != 1) {
								String pic = "picture" + i;
								list.add(new MorePicture(pic, imgList.get(i).mPicPath));
							}
						}
					}
					// Blocking call on the worker thread; the voice path and the video path from
					// moving_url travel as the last two arguments.
					AppState appState = Common.getLoveLifeInfo().addShare(mLat + "", mLng + "", mLocationAddr, mInputContent, mCommunityId, isOpenState, list, mCityId, 0, mVoicePath, mJumpVedioUrl);
					// The result goes back through mHandler, which was created with the activity,
					// so the toasts and finish run there rather than on this thread.
					Common.sendMsg(mHandler, 11121, appState);
					mBaseHandler.sendEmptyMessage(69907);
				} catch (LoveLifeException e) {				 
					e.printStackTrace();
					// Service errors carry a string resource id in getStatusCode, which is turned
					// into text and sent to the base handler.
					Common.sendMsg(mBaseHandler, 11115, mContext.getResources().getString(e.getStatusCode()));
				} catch (Exception e) {
					e.printStackTrace();
					// Other failures hide the dialog, and 11121 without a result shows commit_data_error.
					mBaseHandler.sendEmptyMessage(69907);
					mHandler.sendEmptyMessage(11121);
				}
			};
		}.start();
	}
	
	private void sendParentMoving() {
		showProgressDialog();
		List<ParamsKey> params = new ArrayList<ParamsKey>();
		params.add(new ParamsKey(true, "uid", Common.getUid(LoveLifeApp.getInstance())));
		params.add(new ParamsKey(true, "lat", "" + mLat));
		params.add(new ParamsKey(true, "lng", "" + mLng));
		params.add(new ParamsKey(true, "address", mLocationAddr));
		params.add(new ParamsKey(true, "content", mInputContent));
		if (mCommunityId != 0) {
			params.add(new ParamsKey(true, "communityid", "" + mCommunityId));
		}
		params.add(new ParamsKey(true, "isvote", "" + isOpenState));
		
		getData(new CallBack<JSONObject>() {
			
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}
			
			@Override
			public void onComplete(boolean isSuccess, JSONObject object) {
				hideProgressDialog();
				if (!isSuccess) {
					return;
				}
				String objString = object.getString("data");
				Log.e("objString", objString);
			}
		}, "https://www.appserver.example/index.php" + GlobalInterface.ADDDYNAMICS, FeatureFunction.spellParams(params));
	}

	
	/**
	 * 创建视频缩略图
	 * @param videoPath
	 * @return
	 */
	private Bitmap createVideoThumbnail(String videoPath) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		Bitmap bitmap = null;
		try {
			// Any exception while reading the source or the frame returns null and leaves the icon
			// unchanged; release runs in every case through finally.
			retriever.setDataSource(videoPath);
			// 取得视频中的一帧画面
			bitmap = retriever.getFrameAtTime();
			
			
		} catch (IllegalArgumentException ex) {
			// Assume this is a corrupt video file
			ex.printStackTrace();
			return null;
		} catch (RuntimeException ex) {
			// Assume this is a corrupt video file.
			ex.printStackTrace();
			return null;
		} finally {
			try {
				retriever.release();
			} catch (Exception ex) {
				// Ignore failures while cleaning up.
			}
		}

		// On success the frame is shown in the video icon as well as returned; setupViews ignores
		// the return value.
		if (null != bitmap) {
			mVideoIcon.setImageBitmap(bitmap);
		}
		return bitmap;

	}
	
}
