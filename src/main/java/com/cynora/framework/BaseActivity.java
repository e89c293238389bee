/*
 * Base screen for activities. After onCreate records the context and log tag, setContentView(int)
 * inflates the layout and immediately calls the subclass's setupViews, so view lookups there see
 * the new layout. The title-bar helpers bind the shared header views by id and route left and
 * right header clicks to onClick. Other helpers manage one progress dialog at a time, preferences,
 * the keyboard and JSON requests. A single broadcast receiver can be registered, and onDestroy
 * unregisters it.
 */
package com.cynora.framework;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.api.HttpRequest;
import com.cynora.framework.view.XZProgressDialog;
import com.cynora.framework.view.XZToast;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public abstract class BaseActivity extends Activity implements
		View.OnClickListener {
	protected String TAG = "cynora";

	protected Context mContext;

	protected RelativeLayout mTitleLayout;
	protected RelativeLayout mLeftLayout;
	protected RelativeLayout mRightLayout;
	protected ImageView mLeftBtn;
	protected ImageView mRightBtn;
	protected TextView mRightTextBtn;

	protected TextView titileTextView;
	protected TextView right_text;

	/**
	 * The one dialog this screen tracks. Each show call hides the previous dialog before replacing
	 * it, and hideProgressDialog resets it to null.
	 */
	XZProgressDialog mProgressDialog = null;

	public BroadcastReceiver mBroadCastReceiver;
	/**
	 * Set when the first receiver is registered. It blocks further registrations and enables the
	 * unregister in onDestroy.
	 */
	private boolean mIsRegisterReceiver = false;

	protected final int RESULT_EXIT_CODE = 111;
	protected final int REQUEST_PAY_CODE = 112;
	protected final int REQUEST_CODE_POSITIVE = 18;
	protected final int REQUEST_CODE_POSITIVE_TWO = 19;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// From here on, TAG is the concrete subclass's simple name, so log lines show the actual
		// screen. Before onCreate it reads "cynora".
		TAG = getClass().getSimpleName();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Runs on every setContentView(int) call, so setupViews runs again if the layout is
		// swapped. The View and LayoutParams overloads are not intercepted.
		setupViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Called from setContentView(int) right after inflation; implementations find and wire their
	 * views here.
	 */
	public abstract void setupViews();

	@Override
	public void onClick(View v) {
	}

	protected void showProgressDialog() {
		showProgressDialog("");
	}

	protected void showProgressDialog(String msg) {
		// Hiding first means a second show call never leaves an earlier dialog on screen without a
		// reference to it.
		hideProgressDialog();
		mProgressDialog = new XZProgressDialog(mContext, msg);
		mProgressDialog.show();
	}

	/**
	 * 
	 * 方法名： baseShowProgressDialog() 功 能：showProgressDialog类型的弹出框
	 * 
	 * @param msg
	 *            显示文字内容
	 * @param able
	 *            是否能够cancel
	 */
	public void baseShowProgressDialog(String msg, boolean able) {
		hideProgressDialog();
		mProgressDialog = new XZProgressDialog(mContext);
		mProgressDialog.setMessage(msg);
		mProgressDialog.setCancelable(able);
		mProgressDialog.show();
	}

	protected void hideProgressDialog() {
		// Only a dialog that is currently showing is dismissed and dropped. If the dialog exists
		// but is not showing, the reference stays until the next show call replaces it.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.hide();
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * The layout must contain title_layout, left_btn, right_btn, title, leftlayout and
	 * rightlayout. Clicks on both side areas go to this class's onClick, which subclasses
	 * override. A zero image id or an empty title leaves what the layout already shows, and the
	 * bar background becomes white.
	 */
	protected void setTitleContent(int leftImgId, int rightImgId, String title) {
		mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		mLeftBtn = (ImageView) findViewById(R.id.left_btn);
		mRightBtn = (ImageView) findViewById(R.id.right_btn);
		titileTextView = (TextView) findViewById(R.id.title);
		mLeftLayout = (RelativeLayout) findViewById(R.id.leftlayout);
		mLeftLayout.setOnClickListener(this);
		mRightLayout = (RelativeLayout) findViewById(R.id.rightlayout);
		mRightLayout.setOnClickListener(this);
		if (leftImgId != 0)
			mLeftBtn.setImageResource(leftImgId);
		if (rightImgId != 0)
			mRightBtn.setImageResource(rightImgId);
		if (!TextUtils.isEmpty(title))
			titileTextView.setText(title);
		mTitleLayout.setBackgroundColor(Color.parseColor("#ffffff"));
	}

	//右边文字标题
	protected void setRightTextTitleContent(int leftImgId, String rightImgId,
			String title) {
		mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		mLeftBtn = (ImageView) findViewById(R.id.left_btn);
		mRightTextBtn = (TextView) findViewById(R.id.right_text_btn);
		right_text = (TextView) findViewById(R.id.right_text);
		titileTextView = (TextView) findViewById(R.id.title);
		mLeftLayout = (RelativeLayout) findViewById(R.id.leftlayout);
		mLeftLayout.setOnClickListener(this);
		mRightLayout = (RelativeLayout) findViewById(R.id.rightlayout);
		mRightLayout.setOnClickListener(this);
		if (leftImgId != 0)
			mLeftBtn.setImageResource(leftImgId);
		// rightImgId is shown as text in right_text_btn, and that view is made visible only when
		// the text is non-empty.
		if (!TextUtils.isEmpty(rightImgId)) {
			mRightTextBtn.setText(rightImgId);
			mRightTextBtn.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(title))
			titileTextView.setText(title);
		mTitleLayout.setBackgroundColor(Color.parseColor("#f1f1f1"));
	}

	//右边按钮文字
	protected void setRightButtonTextTitle(int leftImgId, String rightImgId,
			String title) {
		mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		mLeftBtn = (ImageView) findViewById(R.id.left_btn);
		mRightTextBtn = (TextView) findViewById(R.id.right_text_btn);
		right_text = (TextView) findViewById(R.id.right_text);
		titileTextView = (TextView) findViewById(R.id.title);
		mLeftLayout = (RelativeLayout) findViewById(R.id.leftlayout);
		mLeftLayout.setOnClickListener(this);
		mRightLayout = (RelativeLayout) findViewById(R.id.rightlayout);
		mRightLayout.setOnClickListener(this);
		if (leftImgId != 0)
			mLeftBtn.setImageResource(leftImgId);
		// Same as setRightTextTitleContent, except the text goes into right_text instead of
		// right_text_btn.
		if (!TextUtils.isEmpty(rightImgId)) {
			right_text.setText(rightImgId);
			right_text.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(title))
			titileTextView.setText(title);
		mTitleLayout.setBackgroundColor(Color.parseColor("#f1f1f1"));
	}

	protected void setTitleBg(int resId) {
		// Does nothing until one of the setTitle* helpers has looked up the header layout.
		if (mTitleLayout != null) {
			mTitleLayout.setBackgroundResource(resId);
		}
	}

	protected void setTitleText(String title) {
		if (titileTextView != null && !TextUtils.isEmpty(title)) {
			titileTextView.setText(title);
		}
	}

	protected SharedPreferences mSharedPreferences = null;

	protected void initSharePreferences(String spName) {
		// Opens the file only on the first call; later calls keep the first instance even when
		// given another name. Below API level 11 it uses MODE_PRIVATE, otherwise
		// MODE_MULTI_PROCESS.
		if (mSharedPreferences == null) {
			int sdkInt = Build.VERSION.SDK_INT;
			int mode = sdkInt < 11 ? Context.MODE_PRIVATE
					: Context.MODE_MULTI_PROCESS;
			mSharedPreferences = mContext.getSharedPreferences(spName, mode);
		}
	}

	protected void readSharePreferences() {

	}

	protected void writeSharedPreferences() {

	}

	protected void getData(final CallBack<JSONObject> callBack, String url,
			Map<String, String> map) {
		// Logs each request parameter key at error level before sending. Values are not logged.
		if (map != null) {
			Iterator<Entry<String, String>> iterator = map.entrySet()
					.iterator();
			for (;iterator.hasNext();) {
				Entry<String, String> next = iterator.next();
				String key = next.getKey();

				Log.e("测试", key);
			}
		}

		// On error, the wrapper passes the error to the caller first and then toasts
		// error.errorMsg. On completion, it logs the whole JSON result and then forwards success
		// and result unchanged.
		HttpRequest.getInstance(mContext).requestJSON(
				new CallBack<JSONObject>() {

					@Override
					public void onError(VolleyError error) {
						callBack.onError(error);
						new XZToast(mContext, error.errorMsg);
					}

					@Override
					public void onComplete(boolean success, JSONObject result) {
						Log.e("测试", result.toJSONString());
						callBack.onComplete(success, result);
						
					}



				}, url, map);
		
	}

	protected void hideKeyboard() {
		// Needs a focused view attached to a window; with nothing focused the call does nothing.
		if (this.getCurrentFocus() != null
				&& this.getCurrentFocus().getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	protected void showKeyboard(EditText editText) {
		// The focus check is on whatever view currently has focus, not on editText, and the
		// keyboard is only requested implicitly.
		if (this.getCurrentFocus() != null
				&& this.getCurrentFocus().getWindowToken() != null) {
			InputMethodManager imm=(InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);  
		}
	}

	protected void registerReceiver(IntentFilter filter,
			BroadcastReceiver receiver) {
		// Only the first non-null receiver is registered and later calls are ignored, so a screen
		// holds at most one receiver through this helper.
		if (!mIsRegisterReceiver && receiver != null) {
			mBroadCastReceiver = receiver;
			mContext.registerReceiver(mBroadCastReceiver, filter);
			mIsRegisterReceiver = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only the receiver that registerReceiver recorded, after the superclass
		// teardown.
		if (mIsRegisterReceiver && mBroadCastReceiver != null) {
			mContext.unregisterReceiver(mBroadCastReceiver);
		}
	}
	
	
}
