/*
 * Shop settings screen: setupViews reads the shop id and sell type from the intent, binds every
 * view, then fetches the shop detail and fills the form with it. Each checkbox listener mirrors
 * its box into a 1/0 int field, so the fetched values reach those fields through setChecked and
 * are what the commit sends. The map location and logo come back through onActivityResult (request
 * 58 for the map, then camera or gallery, then crop). The commit button runs setData, which
 * validates the inputs and then calls updateInfo on a worker thread. That thread reports back to
 * mHandler with message codes that drive the progress dialog, the toasts and the final finish with
 * RESULT_OK.
 */
package com.ixdelix;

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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.LoveLifeShopDetail;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.net.LoveLifeException;
import com.ixdelix.single.wheelview.SingleCalendarTimePicker;
import com.ixdelix.widget.CircleImageView;
import com.ixdelix.widget.MMAlert;
import com.ixdelix.widget.MMAlert.OnAlertSelectId;
import com.cynora.framework.XZImageLoader;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Extends PhotoBaseActivity, which supplies the image pick flow used here: getImageFromGallery,
 * getImageFromCamera, doChoose and the REQUEST_* codes.
 */
public class ShopSetActivity extends PhotoBaseActivity{
	
	private CheckBox notifyVoiceCheckBox,openVipMemberCheckBox;
	private EditText mPhoneEditText,mAddrEditText,mShopNameEditText,mShopDescEditText,mShopReasonEditText,mComplainPhoneEditText;
	private LinearLayout mSelectPicLayout,mSelectAddrLayout;
	private CircleImageView mImageView;
	private int screemWidth,imageHeight;
	private int mShopId,mShopType;
	/**
	 * The open-shop and VIP fields start at 1 and the rest at 0; the checkbox listeners overwrite
	 * them as the boxes change, and setData sends them unchanged as 1/0 flags.
	 */
	private int mIsOpenShop=1,mIsOpenVipMember=1,is_noreason,is_selfsend,is_baoyou,is_bobao;
	private TextView startTimeTextView,endTimeTextView,mSelectAddrTextView;
	private SingleCalendarTimePicker startDataPicker,endDataPicker;
	private Button mCommitBtn;
	/**
	 * mapLat and mapLng start empty so that setData refuses to commit until the detail load or the
	 * map picker has filled them.
	 */
	private String shopImagePaht,mInputPhone,mInputComplainPhone,mInputAddr,mapLat="",mapLng="",mInputShopName,mInputShopDesc,mInputReason;
	private LoveLifeShopDetail mShopDetail;
	private XZImageLoader mImageLoader;
	private CheckBox mOpenRetunGoodsCheckBox,mOpenMerchantExpressCheckBox,mOpenNoFreightCheckBox,mBoBaoCheckBox;
	private Bitmap mBitmap;
	/**
	 * Base name of a temporary jpg under /CynoRaLife/ that is deleted once a cropped image has
	 * been shown.
	 */
	private String mTempFileName="shop_image";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageLoader = new XZImageLoader(mContext);
		screemWidth = ScreenUtils.getScreenWidth(mContext);
		// The multiply runs before the integer division, so little precision is lost; a 1080 px
		// wide screen gives 2160 / 3 = 720. Both sizes are passed to doChoose for picked images.
		imageHeight = 2 * screemWidth/3;
		setContentView(R.layout.shop_set);
	}

	@Override
	public void setupViews() {
		setTitleLayout("设置");
		// A missing extra gives 0, which getShopDetail and setData both treat as "shop does not
		// exist" and stop on.
		mShopId = getIntent().getIntExtra("shop_id", 0);
		mShopType = getIntent().getIntExtra("selltype", 0);
		notifyVoiceCheckBox = (CheckBox)findViewById(R.id.notify_voice_setting_CheckBox);
		notifyVoiceCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isCheck) {
				if(isCheck){
					mIsOpenShop = 1;
				}else{
					mIsOpenShop =0;
				}
			}
		});
		openVipMemberCheckBox = (CheckBox)findViewById(R.id.open_vip_member_CheckBox);
		openVipMemberCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isCheck) {
				if(isCheck){
					mIsOpenVipMember = 1;
				}else{
					mIsOpenVipMember =0;
				}
			}
		});
		mPhoneEditText = (EditText)findViewById(R.id.phone);
		mComplainPhoneEditText = (EditText)findViewById(R.id.complain_phone);
		mAddrEditText = (EditText)findViewById(R.id.addr);
		mSelectAddrLayout = (LinearLayout)findViewById(R.id.select_addr_layout);
		mSelectAddrLayout.setOnClickListener(this);
		mSelectAddrTextView = (TextView)findViewById(R.id.select_addr);
		mImageView = (CircleImageView)findViewById(R.id.header);
		mSelectPicLayout = (LinearLayout)findViewById(R.id.select_pic_layout);
		mSelectPicLayout.setOnClickListener(this);
		mShopNameEditText = (EditText)findViewById(R.id.shop_name);
		mShopDescEditText = (EditText)findViewById(R.id.shop_desc);
		mShopReasonEditText = (EditText) findViewById(R.id.shop_reason);
		startTimeTextView = (TextView)findViewById(R.id.start_time);
		endTimeTextView = (TextView)findViewById(R.id.end_time);
		startDataPicker = new SingleCalendarTimePicker(mContext, startTimeTextView);
		endDataPicker = new SingleCalendarTimePicker(mContext, endTimeTextView);
		startTimeTextView.setOnClickListener(this);
		endTimeTextView.setOnClickListener(this);
		mCommitBtn = (Button)findViewById(R.id.commint_btn);
		mCommitBtn.setOnClickListener(this);
		mOpenRetunGoodsCheckBox = (CheckBox)findViewById(R.id.open_retun_goods_CheckBox);
		mOpenRetunGoodsCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isCheck) {
				if(isCheck){
					is_noreason = 1;
				}else{
					is_noreason =0;
				}
			}
		});
		mOpenMerchantExpressCheckBox = (CheckBox)findViewById(R.id.open_merchant_express_CheckBox);
		mOpenMerchantExpressCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isCheck) {
				if(isCheck){
					is_selfsend = 1;
				}else{
					is_selfsend =0;
				}
			}
		});
		mOpenNoFreightCheckBox = (CheckBox)findViewById(R.id.open_no_freight_CheckBox);
		mOpenNoFreightCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isCheck) {
				if(isCheck){
					is_baoyou = 1;
				}else{
					is_baoyou =0;
				}
			}
		});
		mBoBaoCheckBox = (CheckBox)findViewById(R.id.bobao_CheckBox);
		mBoBaoCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isCheck) {
				if(isCheck){
					is_bobao = 1;
				}else{
					is_bobao =0;
				}
			}
		});
		// Called last because its callback writes into the views and checkboxes bound above, and
		// their listeners must already be set for the int flag fields to follow the fetched
		// values.
		getShopDetail();
	}
	
	/**
	 * Needs a logged-in uid and a non-zero shop id, otherwise it only shows a toast. It posts uid
	 * and id to the shop detail endpoint and, on success, parses the "data" member into
	 * mShopDetail and copies every field into the form.
	 */
	private void getShopDetail(){
		String uid = Common.getUid(mContext);
		if(TextUtils.isEmpty(uid)){
			new XZToast(mContext, "用户不存在");
			return ;
		}
		if(mShopId == 0){
			new XZToast(mContext, "店铺不存在");
			return ;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("id", String.valueOf(mShopId));
		showProgressDialog();
		getData(new CallBack<JSONObject>(){

			@Override
			public void onError(VolleyError e) {
				hideProgressDialog();
				new XZToast(mContext, e.getMessage());
			}

			@Override
			public void onComplete(boolean result, JSONObject jsonObject) {
				hideProgressDialog();
				// A false result only hides the dialog, so the form keeps its layout defaults.
				if(!result){
					return;
				}
				mShopDetail = JSONObject.parseObject(jsonObject.getString("data"), LoveLifeShopDetail.class);
				mPhoneEditText.setText(mShopDetail.contact);
				mComplainPhoneEditText.setText(mShopDetail.complain_phone);
				mAddrEditText.setText(mShopDetail.address);
				mShopNameEditText.setText(mShopDetail.name);
				mShopDescEditText.setText(mShopDetail.description);
				// Empty times leave the time labels with their layout text rather than blanking
				// them.
				if(!TextUtils.isEmpty(mShopDetail.open_start_time)){
					startTimeTextView.setText(mShopDetail.open_start_time);
				}
				if(!TextUtils.isEmpty(mShopDetail.open_end_time)){
					endTimeTextView.setText(mShopDetail.open_end_time);
				}
				mShopReasonEditText.setText(mShopDetail.update_reason);
				if(mShopDetail.is_open_member == 1){
					openVipMemberCheckBox.setChecked(true);
				}else{
					openVipMemberCheckBox.setChecked(false);
				}
				if(mShopDetail.open_status == 1){
					notifyVoiceCheckBox.setChecked(true);
				}else{
					notifyVoiceCheckBox.setChecked(false);
				}
				if(mShopDetail.is_noreason == 1){
					mOpenRetunGoodsCheckBox.setChecked(true);
				}else{
					mOpenRetunGoodsCheckBox.setChecked(false);
				}
				if(mShopDetail.is_selfsend == 1){
					mOpenMerchantExpressCheckBox.setChecked(true);
				}else{
					mOpenMerchantExpressCheckBox.setChecked(false);
				}
				if(mShopDetail.is_baoyou == 1){
					mOpenNoFreightCheckBox.setChecked(true);
				}else{
					mOpenNoFreightCheckBox.setChecked(false);
				}
				if(mShopDetail.is_voice == 1){
					mBoBaoCheckBox.setChecked(true);
				}else{
					mBoBaoCheckBox.setChecked(false);
				}
				// An existing logo URL is also stored as shopImagePaht, so a commit passes the
				// image check without a new pick and updateInfo receives that URL. Picking a new
				// image replaces it with a local file path.
				if(!TextUtils.isEmpty(mShopDetail.logo)){
					XZImageLoader mImageLoader = new XZImageLoader(mContext);
					mImageLoader.loadImage(mContext, mImageView, mShopDetail.logo);
					shopImagePaht = mShopDetail.logo;
				}else{
					mImageView.setImageResource(R.drawable.chat_default_header);
				}
				mSelectAddrTextView.setText(mShopDetail.map_address);
				// The coordinates are turned into strings by concatenating an empty string, which
				// is the form that setData checks and sends.
				mapLat = mShopDetail.lat+"";
				mapLng = mShopDetail.lng+"";
			}
			
		}, "https://www.demo-mall.example/index.php"+GlobalInterface.SHOPDETAIL,params);
	}
	
	/**
	 * Reads every input, then checks them in a fixed order: times, contact phone (present and a
	 * mobile number), complaint phone (the same two checks), address, map location, image, shop
	 * name, change reason, then network. The first failure shows a toast and returns. The
	 * description is never checked, so it may be empty.
	 */
	private void setData(){
		String uid = Common.getUid(mContext);
		if(TextUtils.isEmpty(uid)){
			new XZToast(mContext, "请检查用户是否登录");
			return ;
		}
		if(mShopId == 0){
			new XZToast(mContext, "店铺不存在");
			return ;
		}
		// Declared final because the anonymous Thread below reads both times.
		final String strartTime = startTimeTextView.getText().toString();
		final String endTime = endTimeTextView.getText().toString();
		mInputPhone = mPhoneEditText.getText().toString();
		mInputComplainPhone =mComplainPhoneEditText.getText().toString();
		mInputAddr = mAddrEditText.getText().toString();
		mInputShopName = mShopNameEditText.getText().toString();
		mInputShopDesc = mShopDescEditText.getText().toString();
		mInputReason = mShopReasonEditText.getText().toString();
		if(TextUtils.isEmpty(strartTime)||TextUtils.isEmpty(endTime)){
			new XZToast(mContext, "请选择营业开始和结束时间");
			return ;
		}
		if(TextUtils.isEmpty(mInputPhone)){
			new XZToast(mContext, "请输入联系电话");
			return ;
		}
		if(!FeatureFunction.isMobileNum(mInputPhone)){
			new XZToast(mContext, "请输入正确的电话号码");
			return ;
		}
		if(TextUtils.isEmpty(mInputComplainPhone)){
			new XZToast(mContext, "请输入投诉电话");
			return ;
		}
		if(!FeatureFunction.isMobileNum(mInputComplainPhone)){
			new XZToast(mContext, "请输入正确的投诉电话");
			return ;
		}
		if(TextUtils.isEmpty(mInputAddr)){
			new XZToast(mContext, "请输入店铺地址");
			return ;
		}
		if(TextUtils.isEmpty(mapLat)||TextUtils.isEmpty(mapLng)){
			new XZToast(mContext, "请选择地图位置");
			return ;
		}
		if(TextUtils.isEmpty(shopImagePaht)){
			new XZToast(mContext, "请选择店铺头像");
			return ;
		}
		if(TextUtils.isEmpty(mInputShopName)){
			new XZToast(mContext, "请输入店铺名称");
			return ;
		}
		if(TextUtils.isEmpty(mInputReason)){
			new XZToast(mContext, "请输入变更理由");
			return ;
		}
		if(!Common.getNetWorkState()){
			new XZToast(mContext, mContext.getResources().getString(R.string.network_error));
			return ;
		}
		// The update call blocks, so it runs off the main thread. Every UI change goes through
		// mHandler, which runs on the main thread.
		new Thread(){
			public void run(){
				// 11112: show progress dialog
				mHandler.sendEmptyMessage(11112);
				try {
					AppState state = null;
					state = Common.getLoveLifeInfo().updateInfo(mShopId, shopImagePaht, mIsOpenShop, strartTime, endTime, mInputPhone, mInputAddr, mapLng, mapLat,mInputComplainPhone,mInputShopName,mInputShopDesc,mInputReason,mIsOpenVipMember,is_noreason,is_selfsend,is_baoyou,is_bobao);
					// 11121: update result, 11113: hide progress dialog
					Common.sendMsg(mHandler, 11121, state);
					// The result message is queued before the hide message. The handler therefore
					// shows the outcome first and then closes the dialog, even on the paths where
					// case 11121 returns early.
					mHandler.sendEmptyMessage(11113);
				} catch (LoveLifeException e) {
					// Both catch blocks send only 11307, never 11113, so case 11307 has to hide
					// the dialog itself. Here the exception's status code is used as a string
					// resource id.
					e.printStackTrace();
					// 11307: request failed with an error message
					Common.sendMsg(mHandler, 11307, mContext.getResources().getString(e.getStatusCode()));
				} catch (Exception e) {
					e.printStackTrace();
					// Any other failure hides the dialog and shows the generic commit error.
					Common.sendMsg(mHandler, 11307, mContext.getResources().getString(R.string.commit_data_error));
				}
			}
		}.start();
	}
	
	/**
	 * Created as a field while the activity is being constructed on the main thread, so it handles
	 * messages on the main looper. Codes: 11112 shows the dialog, 11113 hides it, 11121 carries
	 * the AppState result, and 11307 carries an error text.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what){
			case 11112:
				showProgressDialog("正在提交数据,请稍后...");
				break;
			case 11113:
				hideProgressDialog();
				break;
			case 11121:
				AppState state = (AppState) msg.obj;
				if(state == null){
					new XZToast(mContext, mContext.getResources().getString(R.string.commit_data_error));
					return ;
				}
				String message = state.errorMsg;
				// A non-zero code means failure: the server's errorMsg is shown, or the generic
				// commit error if that is empty. Only code 0 reaches setResult(RESULT_OK) and
				// finish.
				if(state.code !=0){
					if(message==null||message.equals("")){
						message = mContext.getResources().getString(R.string.commit_data_error);
					}
					new XZToast(mContext, message);
					return ;
				}
				if(message==null||message.equals("")){
					message = "设置店铺信息成功";
				}
				new XZToast(mContext, message);
				setResult(RESULT_OK);
				finish();
				break;
			case 11307:
				hideProgressDialog();
				message = (String) msg.obj;
				new XZToast(mContext, message);
				break;
			}
		}
	};
	
	/**
	 * Offers two choices from R.array.camer_item. Index 0 opens the gallery; index 1 opens the
	 * camera with a file name from getPhotoFileName(1). Any other index does nothing.
	 */
	@Override
	public void selectImg() {
		MMAlert.showAlert(mContext, "", mContext.getResources().getStringArray(R.array.camer_item),
				null, new OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						Log.e("whichButton", "whichButton: " + whichButton);
						switch (whichButton) {
						case 0:
							getImageFromGallery();
							break;
						case 1:
							getImageFromCamera(FeatureFunction.getPhotoFileName(1));
							break;
						}
					}
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		// 58 is the request code that onClick uses to start LocationActivity. The returned MapInfo
		// supplies the lat, lon and display address that setData later requires.
		case 58:
			if(resultCode == RESULT_OK){
				MapInfo mapInfo = (MapInfo) data.getSerializableExtra("mapInfo");
				mapLat = mapInfo.getLat();
				mapLng = mapInfo.getLon();
				mSelectAddrTextView.setText(mapInfo.getAddr());
			}
			break;
		// camera result
		case REQUEST_CAMERA:
			if(resultCode == RESULT_OK){
				// Camera and gallery results both go through doChoose with the screen width and
				// the 2/3 height. The cropped output then comes back as REQUEST_PICTURE.
				doChoose(true, data, true, Common.getCamerUrl(mContext), screemWidth, imageHeight);
			}
			break;
		// gallery result
		case REQUEST_GALLERY:
			if(resultCode == RESULT_OK){
				doChoose(false, data, true, Common.getCamerUrl(mContext), screemWidth, imageHeight);
			}
			break;
		// cropped image result
		case REQUEST_PICTURE:
			if(resultCode == RESULT_OK){
				// The crop result is read from a fixed album.jpg path under external storage. That
				// local path becomes the image sent by setData.
				shopImagePaht = Environment.getExternalStorageDirectory() + "/CynoRaLife/album.jpg";
				if (shopImagePaht != null && !shopImagePaht.equals("")) {
					String url = shopImagePaht;
					// The view is cleared before the old bitmap is recycled, so it never holds a
					// recycled bitmap; if decoding fails, the view stays empty.
					mImageView.setImageBitmap(null);
					if (mBitmap != null && !mBitmap.isRecycled()) {
						mBitmap.recycle();
						mBitmap = null;
					}
					mBitmap = BitmapFactory.decodeFile(url);
					if (mBitmap != null) {
						mImageView.setImageBitmap(mBitmap);
					}
					// Once the preview is shown, the temporary shop_image.jpg is deleted, if it
					// exists.
					String fileApath = Environment.getExternalStorageDirectory() + "/CynoRaLife/" +mTempFileName + ".jpg";
					File tempImgFile = new File(fileApath);
					if (tempImgFile != null && tempImgFile.exists()) {
						tempImgFile.delete();
					}
				}
			}
			break;
		}
	}
	
	

	@Override
	public void onClick(View view) {
		// The base click handling runs first and the keyboard is hidden before the click is
		// dispatched by view id.
		super.onClick(view);
		hideKeyboard();
		switch(view.getId()){
		case R.id.leftlayout:
			finish();
			break;
		case R.id.select_pic_layout:
			selectImg();
			break;
		case R.id.commint_btn:
			setData();
			break;
		case R.id.start_time:
			startDataPicker.show(view, mContext);
			break;
		case R.id.end_time:
			endDataPicker.show(view, mContext);
			break;
		// Shows a hint toast, then opens LocationActivity for a result under request code 58,
		// which onActivityResult handles.
		case R.id.select_addr_layout:
			CharSequence titleName = "选择地图地址";
			Toast.makeText(mContext, titleName, Toast.LENGTH_LONG).show();
			Intent intent = new Intent();
			intent.setClass(mContext, LocationActivity.class);
			startActivityForResult(intent, 58);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		 // Releases the cropped preview bitmap, if one was decoded and is not yet recycled, when
		 // the screen is destroyed.
		 if (mBitmap != null && !mBitmap.isRecycled()) {
             mBitmap.recycle();
             mBitmap = null;
         }
	}

	
}
