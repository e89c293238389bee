/*
 * Lets a shop operator write a text message for an audience chosen by mType, shows a
 * server-computed quote (audience size, message count, unit price and total) that refreshes as the
 * text changes, and then submits it. setupViews reads the shop id and type, then uses a cached
 * location or starts the location client; both paths end in getMsgHitData, which posts the request
 * and fills the five text views. The commit button copies the edit box into mInputContent, and
 * sendMoving uploads on a worker thread; the result returns through mHandler, which on code 0
 * broadcasts a user-info refresh and closes the screen. For type 3, a picture grid backed by
 * mImageList is shown, where an entry with mType 1 is the add tile and entries with mType 0 are
 * chosen pictures; onItemClick, onActivityResult and onDestroy keep that list, the adapter's
 * bitmap cache and the image files in step.
 */
package com.ixdelix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixdelix.adapter.UploadPicAdapter;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.MorePicture;
import com.ixdelix.entity.NearyMessage;
import com.ixdelix.entity.UploadImg;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.net.LoveLifeException;
import com.ixdelix.widget.MyGridView;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.util.ToolUtil;
import com.cynora.framework.view.XZToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ForNetSendMsgActivity extends PhotoBaseActivity implements AdapterView.OnItemClickListener {
	
	private String mInputContent;
	private int mShopId;
	private int mType = 1;//发送方式 1为运营商发短信给会员,2为运营商发短信给周边人，3为运营商发短信给周边人并能够通过app查看
	private TextView mDescTV,mVipCountTV,mMsgContTV,mMsgPriceTV,mTotalPriceTV;
	private EditText mMsgContET;
	private LocationClient mLocationClient;
	private String mLat = "";
	private String mLng = "";
	private Button mCommitBtn;
	private MyGridView mGridView;
	private int IMAGE_MAX = 6;
	private List<UploadImg> mImageList = new ArrayList<UploadImg>();
	private UploadPicAdapter mAdapter;
	
	/**
	 * Acts only on what 11121 carries. A null object, as sent from the generic failure path in
	 * sendMoving, shows the commit error text. A non-zero code with an empty message falls back to
	 * that same text, while code 0 with an empty message shows no toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 11121) {
				AppState appstate = (AppState) msg.obj;
				if (appstate == null) {
					new XZToast(mContext, mContext.getResources().getString(R.string.commit_data_error));
					return;
				}
				String errorMsg = appstate.errorMsg;
				if (appstate.code != 0 && (errorMsg == null || errorMsg.equals(""))) {
					errorMsg = mContext.getResources().getString(R.string.commit_data_error);
				}
				if (!TextUtils.isEmpty(errorMsg)) {
					new XZToast(mContext, errorMsg);
				}
				if (appstate.code == 0) {
					sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_REFRESH_USER_INFO"));
					finish();
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.for_net_send_msg);
	}
	@Override
	public void setupViews() {
		// The default of 0 makes every getMsgHitData call stop at the missing-shop toast.
		mShopId = getIntent().getIntExtra("shop_id", 0);
		mCommitBtn = (Button)findViewById(R.id.commit_btn);
		mCommitBtn.setOnClickListener(this);
		mDescTV = (TextView)findViewById(R.id.desc);
		mVipCountTV = (TextView)findViewById(R.id.vip_count);
		mMsgContTV = (TextView)findViewById(R.id.msg_count);
		mMsgPriceTV = (TextView)findViewById(R.id.msg_price);
		mTotalPriceTV = (TextView)findViewById(R.id.total_price);
		mMsgContET = (EditText)findViewById(R.id.content_edit);
		mMsgContET.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Each edit that leaves text in the box sends a new quote request; clearing the
				// box sends none, so the last quote stays on screen.
				if (!TextUtils.isEmpty(s.toString())) {
					if (s.toString().length() > 0) {
						getMsgHitData();
					}
				}
			}
		});
		
		mType = getIntent().getIntExtra("type", 1);
		if (mType == 1) {
			setTitleLayout("给会员发短信");
		}else if (mType == 2) {
			setTitleLayout("给周边人发短信");
		}else if (mType == 3) {
			setTitleLayout("给周边人发App短信");
			//初始化九宫格控件
			mGridView = (MyGridView)findViewById(R.id.gridview);
			mGridView.setVisibility(View.VISIBLE);
			mGridView.setOnItemClickListener(this);
			// The grid starts with one add tile, with an empty path, so the first picture can be
			// picked.
			mImageList.add(new UploadImg("", 1));
			mAdapter = new UploadPicAdapter(mContext, mImageList);
			mGridView.setAdapter(mAdapter);
		}
		
		// A cached location is preferred; the location client is started only when nothing is
		// cached.
		MapInfo mapinfo = Common.getCurrentLocation(mContext);
		if (mapinfo != null) {
			mLat = mapinfo.getLat();
			mLng = mapinfo.getLon();
		}
		if (mapinfo!=null) {
			getMsgHitData();
		}else {
			getLocationData();
		}
		
	}
	private void getLocationData() {
		if (mLocationClient==null) {
			// The client is created at most once, and the callback stops and releases it after the
			// first fix, so only one fix is handled.
			mLocationClient = ToolUtil.getLocation(mContext, new BDLocationListener() {
				
				@Override
				public void onReceiveLocation(BDLocation location) {
					// A null fix opens the city list but still falls through. Because this path
					// runs only when no location was cached, mLat and mLng are still empty here,
					// so the quote omits coordinates and empty values are cached.
					if (null == location) {
						Intent intent = new Intent();
						intent.setClass(mContext, ChangeCityListActivity.class);
						startActivity(intent);
					}
					else {
						mLat = String.valueOf(location.getLatitude());
						mLng = String.valueOf(location.getLongitude());
						Log.e("LoveLift::", String.valueOf(mLat)+"----weidu:"+String.valueOf(mLng));
					}
					if (mLocationClient != null) {
						mLocationClient.stop();
						mLocationClient = null;
					}
					// Refreshes the quote with the new coordinates and caches them, so later
					// openings skip the location client.
					getMsgHitData();
					MapInfo mapinfo = new MapInfo();
					mapinfo.setLat(String.valueOf(mLat));
					mapinfo.setLon(String.valueOf(mLng));
					Common.saveCurrentLocation(mContext, mapinfo);
				}
			});
		}
		
	}
	//type 1为运营商发短信给会员,2为运营商发短信给周边人，3为运营商发短信给周边人并能够通过app查看
	private void getMsgHitData() {
		// Builds the quote request. model is always 1, and content carries the last non-empty
		// text, which is null until something has been typed.
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			new XZToast(mContext, "用户不存在");
			return;
		}
		if (mShopId == 0) {
			new XZToast(mContext, "店铺不存在");
			return;
		}
		String contentStr = mMsgContET.getText().toString();
		// mInputContent only takes non-empty text here. The commit button reloads this field from
		// the edit box before checking it.
		if (!TextUtils.isEmpty(contentStr)) {
			mInputContent = contentStr;
		}
				
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("id",String.valueOf(mShopId));
		params.put("type", String.valueOf(mType));
		params.put("model", String.valueOf(1));
		// Coordinates are sent only as a pair, when both are non-empty.
		if (!TextUtils.isEmpty(mLat)&&!TextUtils.isEmpty(mLng)) {
			params.put("lng", mLng);
			params.put("lat", mLat);
		}
		params.put("content", mInputContent);
		
		// onComplete reads "state" into an AppState. On code 0 it parses "data" into a
		// NearyMessage, and the audience label depends on mType: member count for 1, coverage
		// within three kilometres for 2 and 3.
		getData(new CallBack<JSONObject>() {
			
			@Override
			public void onError(VolleyError error) {
				new XZToast(mContext, error.getMessage());
			}
			
			@Override
			public void onComplete(boolean isSuccess, JSONObject jsonObject) {
				AppState appstate = new AppState(jsonObject.getString("state"));
				if (appstate==null) {
					new XZToast(mContext, "获取数据失败");
				}else {
					if (appstate.code!=0) {
						String errorMsg = appstate.errorMsg;
						if (TextUtils.isEmpty(errorMsg)) {
							errorMsg = "获取数据失败";
						}
						new XZToast(mContext, errorMsg);
					}else {
						String nearDataStr = jsonObject.getString("data");
						NearyMessage nearyMsg = JSONObject.parseObject(nearDataStr, NearyMessage.class);
						if (nearyMsg!=null) {
							mDescTV.setText(nearyMsg.desc);
							if (mType==1) {
								mVipCountTV.setText("会员数:"+nearyMsg.count+"人");
							}else if (mType == 2 || mType == 3) {
								mVipCountTV.setText("覆盖人数(最近三公里):"+nearyMsg.count+"人");
							}
							mMsgContTV.setText("短信条数:"+nearyMsg.msgcount+"条");
							mMsgPriceTV.setText("短信单价:"+nearyMsg.price+"元");
							mTotalPriceTV.setText(nearyMsg.totalprice+"元");
						}
					}
				}
			}
		}, "https://www.shop-server.example/index.php"+GlobalInterface.SENDNEARMESSAGE, params);
	}
	private void sendMoving() {
		// The network check runs on the calling thread before any worker is started.
		if (!Common.getNetWorkState()) {
			new XZToast(mContext, mContext.getResources().getString(R.string.network_error));
			return;
		}else {
			// Runs the upload call off the main thread and reports back only through mBaseHandler
			// and mHandler.
			new Thread(){
				@Override
				public void run() {
					try {
						com.ixdelix.global.Common.sendMsg(mBaseHandler, 69906, "正在提交数据,请稍后...");
						List<MorePicture> morePicList = null;
						// Builds the upload list while skipping add tiles. Names use the list
						// index: pictures at positions 0 and 1 with the tile at 2 give images0 and
						// images1.
						if (mImageList != null && mImageList.size() > 0) {
							morePicList = new ArrayList<MorePicture>();
							for (int i = 0; i < mImageList.size(); i++) {
								if (mImageList.get(i).mType != 1) {
									String fileName = "images"+i;
									MorePicture morePicture = new MorePicture(fileName, mImageList.get(i).mPicPath);
									morePicList.add(morePicture);
								}
							}
						}
						// Sends mInputContent, which onClick reloaded from the edit box just
						// before calling this method.
						AppState appstate = Common.getLoveLifeInfo().sendNearyMessage(mShopId, mType, ""+mLat, ""+mLng, mInputContent, morePicList);
						com.ixdelix.global.Common.sendMsg(mHandler, 11121, appstate);
						mBaseHandler.sendEmptyMessage(69907);
					}catch (LoveLifeException e) {
						e.printStackTrace();
						// This path reports the exception's status string through 11115 only, so
						// neither 11121 nor 69907 is sent.
						com.ixdelix.global.Common.sendMsg(mBaseHandler, 11115, mContext.getResources().getString(e.getStatusCode()));
					}catch (Exception e) {
						e.printStackTrace();
						// With no object attached, mHandler shows the commit error text.
						mHandler.sendEmptyMessage(11121);
						mBaseHandler.sendEmptyMessage(69907);
					}
				}
			}.start();
			
		}
		
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.leftlayout:
			finish();
			break;
		case R.id.commit_btn:
			// Reloads the text, so an empty box is caught even though getMsgHitData keeps the last
			// non-empty text.
			mInputContent = mMsgContET.getText().toString();
			if (TextUtils.isEmpty(mInputContent)) {
				new XZToast(mContext, "请输入短信内容");
			}else {
				sendMoving();
			}
			break;
		default:
			break;
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e("keycode", ""+event.getKeyCode());
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 处理点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A position past the end of the list only leaves delete mode.
		if (position < mImageList.size()) {
			if (mImageList.get(position).mType == 0) 
			{
				// 删除已经选择的图片
				if (mAdapter.getIsDelete()) {
					@SuppressWarnings("unchecked")
					HashMap<String , Bitmap> imageBuffer = mAdapter.getImageBuffer();
					String path = mImageList.get(position).mPicPath;
					ImageView image = (ImageView) mGridView.findViewWithTag(path);
					mImageList.remove(position);
					if (image != null) {
						image.setImageBitmap(null);
					}
					if (imageBuffer.get(path) != null) {
						Bitmap bit = imageBuffer.get(path);
						if (bit != null && !bit.isRecycled())
							bit.recycle();
						imageBuffer.remove(path);
					}
					deleteImgFile(path);
					// Restores the add tile when the last entry is a picture. For example,
					// removing one of six pictures (a full list has no tile) leaves five, and the
					// tile is appended.
					if (mImageList.get(mImageList.size() - 1).mType != 1) {
						mImageList.add(new UploadImg("", 1));
					}
					mAdapter.notifyDataSetChanged();
				}else
				{
					// Outside delete mode, opens a preview with the whole list; edits return under
					// request code 1.
					Intent intent = new Intent();
					intent.setClass(mContext, ShowImageActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("pos", position);
					intent.putExtra("img_list", (Serializable)mImageList);
					this.startActivityForResult(intent, 1);
				}
			}else if (mImageList.get(position).mType == 1) 
			{

				//返回上传图片的状态
				if (mAdapter.getIsDelete()) {
					mAdapter.setIsDelete(false);
					mAdapter.notifyDataSetChanged();
				}else
				{
					// Subtracting one excludes the tile: five pictures plus the tile gives 5,
					// which is under IMAGE_MAX, so picking continues.
					if (mImageList.size()-1 >= IMAGE_MAX) {
						Toast.makeText(mContext, mContext.getString(R.string.upload_image_max), Toast.LENGTH_SHORT).show();
						return;
					}
					selectImg();
				}
				
			}
		}else {
			if (mAdapter.getIsDelete()) {
				mAdapter.setIsDelete(false);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a client still waiting for a fix, so no callback arrives after destruction.
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		if (mImageList != null) {
			// Deletes the file for every entry, including the tile's empty path.
			for (int i = 0; i < mImageList.size(); i++) {
				deleteImgFile(mImageList.get(i).mPicPath);
				if (!TextUtils.isEmpty(mImageList.get(i).mPicPath)) {
					ImageView image = (ImageView) mGridView.findViewWithTag(mImageList.get(i).mPicPath);
					if (image != null) {
						image.setImageBitmap(null);
					}
				}
			}
		}
		if (mAdapter != null) {
			@SuppressWarnings("unchecked")
			HashMap<String , Bitmap> imageBuffer = mAdapter.getImageBuffer();
			FeatureFunction.freeBitmap(imageBuffer);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) 
		{
		case 1:
			// Result code 2 carries the edited list, which replaces mImageList's contents in
			// place, so the adapter keeps the same list object.
			if (data != null && resultCode == 2) {
				List<UploadImg> tempList = (List<UploadImg>) data.getSerializableExtra("img_list");
				if (tempList != null) {
					if (mImageList != null && mImageList.size() > 0) {
						mImageList.clear();
					}
					mImageList.addAll(tempList);
					// An add placeholder is appended when the returned list does not already end
					// with one and there is still room for more pictures.
					UploadImg.addTileIfRoom(mImageList, IMAGE_MAX);
					mAdapter.notifyDataSetChanged();
				}
			}
			break;
		case REQUEST_CAMERA:
			if (resultCode == RESULT_OK) {
				doChoose(true, data, false, Common.getCamerUrl(mContext), 0, 0);
			}
			break;
		case REQUEST_GALLERY: // 图库
			if (resultCode == RESULT_OK) {
				doChoose(false, data, false, Common.getCamerUrl(mContext), 0, 0);
			}
			break;
		case REQUEST_PICTURE:
			if (resultCode == RESULT_OK) {
				String path = data.getStringExtra("path");
				if (!TextUtils.isEmpty(path)) {
					boolean isRepeatPic = false;
					// A path that is already chosen is ignored.
					if (mImageList.size() != 0) {
						for (int i = 0; i < mImageList.size(); i++) {
							if (mImageList.get(i).mType == 0) {
								if (mImageList.get(i).mPicPath.equals(path)) {
									isRepeatPic = true;
									break;
								}
							}
						}
					}
					if (!isRepeatPic) {
						// Inserts before the last entry, the add tile. When the picture count
						// reaches IMAGE_MAX, the tile is dropped: five pictures plus tile becomes
						// six plus tile, size-1 equals 6, and the tile is removed.
						mImageList.add(mImageList.size() - 1, new UploadImg(path, 0));
						if (mImageList.size() - 1 == IMAGE_MAX) {
							mImageList.remove(mImageList.size() - 1);
						}
						mAdapter.notifyDataSetChanged();
					}
				}
			}
			break;
		}
	}
}
