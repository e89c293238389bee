/*
 * Shows a shop's payment QR code and lets the user save it to the gallery. setupViews reads the
 * shop id and name from the intent and requests the code's image path. On state code 0 the image
 * is downloaded and decoded on a background thread, then posted to the ImageView. Tapping the
 * picture area toggles the save button. Saving waits five seconds, snapshots the picture layout's
 * drawing cache into mBitmap and writes it to the gallery on another thread. The download, save
 * and onDestroy paths share mBitmap.
 */
package com.ixdelix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.AppState;
import com.ixdelix.exception.SPException;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.cynora.framework.XZImageLoader;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 付款二维码页面
 * 
 */
public class GetMoneyQRCodeActivity extends IndexActivity {

	private ImageView mQRImageView;// 二维码
	private Button mSaveBtn;// 保存图片按钮
	private TextView mShopNameTextView;// 店铺名称
	/**
	 * 0 is the default when the intent has no shop_id extra, and getShopQrCode treats 0 as no
	 * shop.
	 */
	private int mShopId;// 店铺id
	private String mShopName;// 店铺名子
	private LinearLayout mPicLayout;
	private Bitmap mBitmap;
	private XZImageLoader xzImageLoader;
	private boolean mIsShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getmoneyqrcode);
	}

	@Override
	public void setupViews() {

		mShopId = getIntent().getIntExtra("shop_id", 0);
		mShopName = getIntent().getStringExtra("shop_name");

		// 返回按钮
		ImageView backBtn = (ImageView) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);

		mQRImageView = (ImageView) findViewById(R.id.code_image);

		mSaveBtn = (Button) findViewById(R.id.feed_back_btn);
		mSaveBtn.setOnClickListener(this);

		mShopNameTextView = (TextView) findViewById(R.id.shop_name);

		getShopQrCode();// 获取二维码

		mShopNameTextView.setText(mShopName);
		mPicLayout = (LinearLayout) findViewById(R.id.pic_layout);
		// Enabling the drawing cache here lets the later getDrawingCache call in the save path
		// return one bitmap of this layout, with the shop name and QR image together.
		mPicLayout.setDrawingCacheEnabled(true);
		mPicLayout.buildDrawingCache();
		mPicLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// mIsShow tracks whether the save button is visible; it starts false, so the first
				// tap shows the button and the next hides it.
				if (mIsShow) {
					mIsShow = false;
					mSaveBtn.setVisibility(View.GONE);
				} else {
					mIsShow = true;
					mSaveBtn.setVisibility(View.VISIBLE);
				}
			}
		});

		xzImageLoader = new XZImageLoader(mContext);

	}

	/**
	 * 
	 * @Title: getShopQrCode
	 * @Description:获取店铺二维码
	 */
	private void getShopQrCode() {
		String url = "https://www.app-server.example/index.php" +GlobalInterface.GETSMQRCODE;
		Map<String, String> params = new HashMap<String, String>();
		// With no shop id the method shows a toast and returns before starting any dialog or
		// request.
		if (mShopId == 0) {
			new XZToast(mContext, "店铺不存在");
			return;
		} else {
			params.put("shopid", String.valueOf(mShopId));
			showProgressDialog();
		}

		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {

				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean success, JSONObject result) {

				hideProgressDialog();

				if (!success)
					return;
				Log.e("付款二维码", result.toString());
				// state is parsed as a nested JSON object into AppState; code 0 means success, and
				// any other code shows the server's errorMsg or a generic failure text.
				AppState state = JSONObject.parseObject(result.getString("state"),AppState.class);
				if (state != null) {
					if (state.code == 0) {
						JSONObject data = result.getJSONObject("data");
						if (!data.isEmpty()) {
							// SMQrcode holds a path that is appended to the image host to build
							// the download URL.
							final String codeUrl = data.getString("SMQrcode");
							if (TextUtils.isEmpty(codeUrl)) {
								new XZToast(mContext, "获取数据失败");
								return;
							}
							// The download and decode run off the main thread; only the
							// setImageBitmap call is posted back with runOnUiThread.
							new Thread() {
								public void run() {
									try {
										byte[] byteFile = FeatureFunction
												.getImage(new URL("http://static.image-host.example"
														+ codeUrl),
														null);
										// A null or empty download leaves the ImageView unchanged
										// and shows no message.
										if (byteFile != null
												&& byteFile.length > 0) {
											mBitmap = BitmapFactory
													.decodeByteArray(byteFile,
															0, byteFile.length);
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if (mBitmap != null) {
														mQRImageView.setImageBitmap(mBitmap);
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
							return;
						}
					} else {// 获取失败,显示错误信息,优先显示errorMsg
						String errorMsg = state.errorMsg;
						if (TextUtils.isEmpty(errorMsg))
							errorMsg = "获取数据失败";
						new XZToast(mContext, errorMsg);
					}
				} else {
					new XZToast(mContext, "获取数据失败");
				}
			}
		}, url, params);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.feed_back_btn:
			// After a five-second delay the layout snapshot replaces the downloaded bitmap in
			// mBitmap, and that snapshot is what savePicture writes.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mBitmap = mPicLayout.getDrawingCache();
					savePicture();
				}
			}, 5000);

			break;
		}

	}

	/**
	 * 
	* @Title: savePicture
	* @Description: 保存当前二维码图片到相册
	 */
	private void savePicture() {
		new Thread() {
			public void run() {
				String fileName;
				fileName = FeatureFunction.getPhotoFileName(0).getName();

				if (mBitmap == null) {
					return;
				}

				// MediaStore inserts the bitmap first; a null result means the insert failed and
				// nothing more is done.
				String picUrl = MediaStore.Images.Media.insertImage(
						getContentResolver(), mBitmap, fileName, "");
				if (picUrl == null) {
					return;
				}

				String filePath = FeatureFunction.getFilePathByContentResolver(
						mContext, Uri.parse(picUrl));

				// Keeps the directory of the inserted image and swaps in fileName, e.g.
				// /sdcard/Pictures/123.jpg becomes /sdcard/Pictures/ plus fileName.
				int index = filePath.lastIndexOf("/");
				final String newPath = filePath.substring(0, index + 1)
						+ fileName;

				FileOutputStream outputStream;
				try {
					File file = new File(newPath);
					outputStream = new FileOutputStream(file);
					boolean success = mBitmap.compress(
							Bitmap.CompressFormat.JPEG, 100, outputStream);
					// Only after the JPEG write succeeds is the MediaStore copy deleted and a
					// media scan broadcast for the new file, so one gallery entry remains.
					if (success) {
						File orginFile = new File(filePath);
						if (orginFile.exists()) {
							orginFile.delete();
						}
						outputStream.flush();
						outputStream.close();

						Intent mediaScanIntent = new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						Uri uri = Uri.fromFile(file);
						mediaScanIntent.setData(uri);
						mContext.sendBroadcast(mediaScanIntent);

						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								new XZToast(mContext,
										mContext.getString(R.string.save_picture_to_ablun));
								// Releases the snapshot cache once the save has been reported to
								// the user.
								mPicLayout.destroyDrawingCache();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		mQRImageView.setImageBitmap(null);
		// Recycles whichever bitmap mBitmap holds last: the downloaded QR code or the layout
		// snapshot.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();// 释放内存
		}
	}

}
