/*
 * Builds a full-screen panel of shortcut tiles, three per row, from two parallel string arrays,
 * and routes each tap by the tile's position to a screen or an action. Most tiles first require a
 * stored user id and open the login screen when it is missing. The check-in tile posts the user id
 * to the server, shows the returned or a default message, and plays a preloaded sound; the sound
 * pool is created in setupViews and released in onDestroy. Results from the camera, gallery,
 * scanner and picture requests come back through onActivityResult, keyed by request code. The
 * panel closes from its close button or a slide gesture.
 */
package com.ixdelix;

import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.activity.MyShopCarActivity;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.GridViewMenuItem;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.widget.MMAlert;
import com.ixdelix.widget.SildingFinishLayout;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.api.HttpRequest;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CenterActivity extends PhotoBaseActivity {
	private Button mDelBtn;
	private LinearLayout mControlLayout;

	private SoundPool mSoundPool;
	/**
	 * Handle returned by load in setupViews and passed to play after a check-in reply.
	 */
	private int mSoundid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.center_view);
	}

	@Override
	public void setupViews() {
		// del btn
		mDelBtn = (Button) findViewById(R.id.del);
		mDelBtn.setOnClickListener(this);
		// Sliding the layout away ends the activity the same way the close button does; the layout
		// is also made its own touch target.
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
		mSildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {

			@Override
			public void onSildingFinish() {
				finish();
			}
		});
		mSildingFinishLayout.setTouchView(mSildingFinishLayout);

		// init control
		mControlLayout = (LinearLayout) findViewById(R.id.control);
		initControl();
		
		// Allows up to three simultaneous streams on the music stream; the sample is loaded once
		// here and reused for every check-in reply.
		mSoundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		mSoundid = mSoundPool.load(this, R.raw.push_message_voice, 1);
	}

	/**
	 * Builds one tile per entry of the icon array, so the title array must have at least as many
	 * entries or indexing it throws. Each tile's position in these arrays decides its click action
	 * below, so reordering the resources changes what the tiles do.
	 */
	private void initControl() {
		List<GridViewMenuItem> list = new ArrayList<GridViewMenuItem>();
		String[] item_array = mContext.getResources().getStringArray(
				R.array.canvass_title_array);
		String[] drawable_array = mContext.getResources().getStringArray(
				R.array.canvass_title_icon_array);
		for (int i = 0; i < drawable_array.length; i++) {
			list.add(new GridViewMenuItem(i, drawable_array[i], item_array[i]));
		}

		int width = ScreenUtils.getScreenWidth(mContext);
		// Each tile is a third of the screen width in pixels; for example, a 1080 px screen gives
		// 360 px tiles.
		int column = width / 3;
		// Rounds the row count up: 7 tiles give 7 / 3 = 2, plus 1 for the remainder, so 3 rows.
		int rowCount = list.size() % 3 == 0 ? list.size() / 3 : list.size() / 3 + 1;
		int position = 0;
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		final int dp5 = FeatureFunction.dip2px(mContext, 5);
		for (int i = 0; i < rowCount; i++) {
			LinearLayout layout = new LinearLayout(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(params);
			layout.setBackgroundResource(R.drawable.home_child_menu_bg);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setPadding(0, FeatureFunction.dip2px(mContext, 2), 0,
					FeatureFunction.dip2px(mContext, 2));
			// three items per row; j is advanced at the end of the body
			for (int j = position; j < list.size();) {
				LinearLayout mLayout = (LinearLayout) mInflater.inflate(R.layout.gridview_menu_item, null);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(column, LinearLayout.LayoutParams.WRAP_CONTENT);
				mLayout.setLayoutParams(layoutParams);
				mLayout.setPadding(dp5, dp5, dp5, dp5);
				ImageView icon = (ImageView) mLayout.findViewById(R.id.menu_icon);
				icon.setImageResource(list.get(j).resource_id);
				TextView title = (TextView) mLayout.findViewById(R.id.menu_text);
				title.setText(list.get(j).menu_name);
				layout.addView(mLayout);
				// Copies the loop index into a final local so the click listener can switch on
				// this tile's position.
				final int index = j;
				mLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (index) {
						case 0:
							// Cases 0 to 4 each send a user without a stored uid (null or empty)
							// to the login screen and stop; case 5 skips this check.
							if(Common.getUid(mContext) == null || Common.getUid(mContext).equals("")){
								Intent intent = new Intent();
								intent.setClass(mContext, LoginActivity.class);
								startActivity(intent);
								return;
							}
							Common.getLoginResult(mContext);
							getImageFromCamera();
							break;
						case 1:
							if(Common.getUid(mContext) == null || Common.getUid(mContext).equals("")){
								Intent intent = new Intent();
								intent.setClass(mContext, LoginActivity.class);
								startActivity(intent);
								return;
							}
							Common.getLoginResult(mContext);
							Intent intent1 = new Intent();
							intent1.putExtra("isVote", false);
							intent1.setClass(mContext, SendMovingActivity.class);
							startActivity(intent1);
							break;
						case 2:// 签到
							if(Common.getUid(mContext) == null || Common.getUid(mContext).equals("")){
								Intent intent = new Intent();
								intent.setClass(mContext, LoginActivity.class);
								startActivity(intent);
								return;
							}
							checkIn();
							break;
						case 3:// 扫描二维码
							if(Common.getUid(mContext) == null || Common.getUid(mContext).equals("")){
								Intent intent = new Intent();
								intent.setClass(mContext, LoginActivity.class);
								startActivity(intent);
								return;
							}
							Intent getIntent = new Intent();
							getIntent.setClass(mContext, CaptureActivity.class);
							// 15247 is the request code matched in onActivityResult to read the
							// scanner's "key" string.
							startActivityForResult(getIntent, 15247);
							break;
						case 4:
							if(Common.getUid(mContext) == null || Common.getUid(mContext).equals("")){
								Intent intent = new Intent();
								intent.setClass(mContext, LoginActivity.class);
								startActivity(intent);
								return;
							}
							Common.getLoginResult(mContext);
							Intent intent2 = new Intent();
							intent2.putExtra("isVote", false);
							intent2.setClass(mContext, SendMovingActivity.class);
							startActivity(intent2);
							break;
						case 5:
							Intent intent3 = new Intent();
							intent3.setClass(mContext, MyShopCarActivity.class);
							startActivity(intent3);
							break;
						default:
							break;
						}
					}
				});

				// j counts tiles across all rows, and a multiple of three means the row is full,
				// so the next row resumes from position. For 7 tiles, row 0 takes 0–2 and stores
				// 3, row 1 takes 3–5 and stores 6, and row 2 takes 6, then the loop ends at the
				// list size.
				j++;
				if (j % 3 == 0) {
					position = j;
					break;
				}
			}
			mControlLayout.addView(layout);
		}
	}

	/**
	 * Needs a non-empty uid; otherwise only a toast is shown and no request is sent.
	 */
	private void checkIn() {
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			new XZToast(mContext, "用户不存在");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		// The progress dialog is hidden in both callbacks, so every reply path closes it.
		showProgressDialog();
		HttpRequest.getInstance(mContext).requestJSON(
				new CallBack<JSONObject>() {

					@Override
					public void onComplete(boolean isSuccess, JSONObject result) {
						hideProgressDialog();
						if (!isSuccess)
							return;
						AppState as = new AppState(result.getString("state"));
						if (as == null) {
							new XZToast(mContext, "提交数据失败");
							return;
						}
						// A server-supplied error message wins; only when it is empty is the text
						// chosen by code, nonzero meaning failure and zero success.
						String msg = as.errorMsg;
						if (TextUtils.isEmpty(msg)) {
							msg = as.code != 0 ? "签到失败" : "用户签到成功";
						}
						new XZToast(mContext, msg);
						// The sound plays on every successful HTTP reply, whatever the returned
						// code.
						mSoundPool.play(mSoundid, 1, 1, 1, 0, 1);
					}

					@Override
					public void onError(VolleyError error) {
						hideProgressDialog();
						new XZToast(mContext, error.errorMsg);
					}
				}, "https://www.shop.example/index.php" + GlobalInterface.CHECKIN, params);
	}

	@Override
	public void onClick(View v) {
		// Hides the soft keyboard on every click before handling the close button.
		super.onClick(v);
		hideKeyboard();
		switch (v.getId()) {
		case R.id.del:// 关闭界面
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the sound pool created in setupViews.
		mSoundPool.release();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 83 sends a registration-success broadcast regardless of the result code.
		case 83:
			sendBroadcast(new Intent(
	        		"com.xizuelife.intent.action.ACTION_REGISTER_SUCCESS"));
			break;
		case REQUEST_CAMERA:
			if (resultCode == RESULT_OK) {
				// The first argument tells doChoose whether the data came from the camera (true)
				// or the gallery (false).
				doChoose(true, data, false, "", 0, 0);
			}
			break;
		case REQUEST_GALLERY:
			if (resultCode == RESULT_OK) {
				doChoose(false, data, false, "", 0, 0);
			}
			break;
		case 15247:
			if(resultCode == RESULT_OK){
				// Only a non-empty scanned string opens the capture dialog; its OK handler does
				// nothing.
				String captureResult = data.getStringExtra("key");
				if(!TextUtils.isEmpty(captureResult))
					MMAlert.showCaptureDialog(mContext, captureResult, new MMAlert.OnAlertOkSelectId() {

						@Override
						public void onOkClick(int id, String text) {
						}
					}, null);
			}
			break;
		case REQUEST_PICTURE:
			if(resultCode == RESULT_OK){
				// A non-empty picture path is forwarded to SendMovingActivity as "moving_url".
				String path = data.getStringExtra("path");
				if(!TextUtils.isEmpty(path)){
					Intent intent = new Intent();
					intent.setClass(mContext, SendMovingActivity.class);
					intent.putExtra("moving_url", path);
					mContext.startActivity(intent);
				}
			}
			break;
		default:
			break;
		}
	}

}
