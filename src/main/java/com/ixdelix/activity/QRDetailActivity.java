/*
 * Shows a QR card for a user or a group. setupViews reads the head image path, name, id and isUser
 * flag from the launching intent, and initView fills the header and name and then calls
 * getShopQrCode. That method picks the user or group endpoint and parameters, and on a successful
 * state code reads the image URL from "data". The image bytes are downloaded on a background
 * thread, decoded into mBitmap and set on the view through runOnUiThread. Missing ids, failed
 * states and empty fields end in a toast.
 */
package com.ixdelix.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.IndexActivity;
import com.ixdelix.R;
import com.ixdelix.entity.AppState;
import com.ixdelix.exception.SPException;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.widget.RoundImageView;
import com.cynora.framework.XZImageLoader;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class QRDetailActivity extends IndexActivity{

	private boolean isUser;
	private String headPath;
	private String name;
	private String qrid;
	private RoundImageView headImageView;
	private XZImageLoader mImageLoader;
	private TextView nameTv;
	private ImageView qrImageView;
	private String qrDecodeStr;
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_detail_layout);
	}
	@Override
	public void setupViews() {
		setTitleLayout("二维码名片");

		mImageLoader = new XZImageLoader(mContext, R.drawable.contact_default_header);
		if(getIntent() != null) {
			Intent intent = getIntent();
			headPath = intent.getStringExtra("head");
			name = intent.getStringExtra("name");
			qrid = intent.getStringExtra("qrid");
			isUser = intent.getBooleanExtra("isUser", false);
			// getBooleanExtra defaults to false, so a missing flag is treated as a group; the id
			// is prefixed with "PersonID:" or "GroupID:" accordingly.
			if(isUser) {//是否是用户
				qrDecodeStr = "PersonID:" + qrid;
			} else {
				qrDecodeStr = "GroupID:" + qrid;
			}
		}
		initView();
	}

	private void initView() {
		headImageView=(RoundImageView) findViewById(R.id.header);
		nameTv = (TextView) findViewById(R.id.NameTv);
		qrImageView = (ImageView) findViewById(R.id.qr_imageView);
		// The header is loaded only when a path was passed; otherwise no image load is started.
		if(!TextUtils.isEmpty(headPath)) {
			mImageLoader.loadImage(mContext, headImageView, headPath);
		}
		nameTv.setText(name);
		getShopQrCode();
	}

	private void getShopQrCode() {
		String interfaceName;
		Map<String,String> map = new HashMap<String,String>();
		
		// A group card needs both the signed-in uid and the group id, while a user card only needs
		// qrid, which is sent as "uid".
		if(!isUser) {
			String uid = Common.getUid(mContext);
			if(TextUtils.isEmpty(uid)){
				new XZToast(mContext, "用户不存在");
				return;
			} else if(TextUtils.isEmpty(qrid)) {
				new XZToast(mContext, "群id不能为空");
				return;
			} else {
				map.put("uid", uid);
				map.put("groupid", qrid);
				interfaceName = GlobalInterface.GROUPQRCODE;
			}
		} else {
			if(TextUtils.isEmpty(qrid)) {
				new XZToast(mContext, "用户id不能为空");
				return;
			}
			map.put("uid", qrid);
			interfaceName= GlobalInterface.USERQRCODE;
		}
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext,error.errorMsg);
			}

			@Override
			public void onComplete(boolean success,final JSONObject object) {
				hideProgressDialog();
				if(success) {
					// The "state" object decides the outcome: code 0 is success, and any other
					// code shows its errorMsg or, if that is blank, a generic failure text.
					AppState appState = JSONObject.parseObject(object.getString("state"), AppState.class);
					if(appState == null) {
						new XZToast(mContext,"获取数据失败");
					} else {
						if(appState.code == 0) {
							JSONObject json_data = object.getJSONObject("data");
							// An empty data object or a blank qrcode_view URL is treated as a
							// failure and shown as a toast.
							if(!json_data.isEmpty()) {
								final String codeUrl = json_data.getString("qrcode_view");
								Log.e("codeUrl", String.valueOf(codeUrl));
								if(TextUtils.isEmpty(codeUrl)) {
									new XZToast(mContext,"获取数据失败");
								} else {
									//加载图片
									new Thread() {
										public void run() {
											try {
												byte[] bitmapArray = FeatureFunction.getImage(new URL(codeUrl), null);
												if(bitmapArray != null && bitmapArray.length > 0) {
													mBitmap = BitmapFactory.decodeByteArray(bitmapArray,0,bitmapArray.length);
													runOnUiThread(new Runnable() {
														public void run() {
															if (mBitmap != null) {
																qrImageView.setImageBitmap(mBitmap);
															}
														};
													});
												}
											} catch (SPException e) {	
												e.printStackTrace();
											} catch (MalformedURLException e) {
												e.printStackTrace();
											}
										}
									}.start();
								}
							} else {
								new XZToast(mContext,"获取数据失败");
							}
						} else {
							String errorMsg = appState.errorMsg;
							if(TextUtils.isEmpty(errorMsg)) {
								errorMsg = "获取数据失败";
							}
							new XZToast(mContext,errorMsg);
						}
					}
				}
			}
		}, "https://www.app.example/index.php" + interfaceName, map);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		switch (v.getId()) {
		// The back button only closes this screen.
		case R.id.leftlayout:
			finish();
			break;
		default:
			break;
		}
	}
}
