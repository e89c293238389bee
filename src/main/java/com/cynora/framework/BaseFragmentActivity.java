/*
 * Same base as the plain activity version but built on FragmentActivity, so subclasses can host
 * support fragments. setContentView(int) inflates the layout and then calls setupViews, and the
 * title helpers bind the shared header and route side clicks to onClick. One progress dialog, one
 * preferences file and one broadcast receiver are managed per screen. Here the default onClick
 * hides the soft keyboard, and no title helper sets a background colour.
 */
package com.cynora.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.api.HttpRequest;
import com.cynora.framework.view.XZProgressDialog;
import com.cynora.framework.view.XZToast;

import java.util.Map;

public abstract class BaseFragmentActivity extends FragmentActivity
		implements View.OnClickListener {
	/**
	 * Holds "cynora" until onCreate replaces it with the subclass's simple name.
	 */
	protected String TAG = "cynora";

	protected Context mContext;

	protected RelativeLayout mTitleLayout;
	protected RelativeLayout mLeftLayout;
	protected RelativeLayout mRightLayout;
	protected ImageView mLeftBtn;
	protected ImageView mRightBtn;
	protected TextView mRightTextBtn;

	protected TextView titileTextView;

	XZProgressDialog mProgressDialog = null;

	public BroadcastReceiver mBroadCastReceiver;
	private boolean mIsRegisterReceiver = false;

	protected final int RESULT_EXIT_CODE = 111;
	protected final int REQUEST_PAY_CODE = 112;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		TAG = getClass().getSimpleName();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Runs after each setContentView(int) call, so setupViews finds views in the layout just
		// inflated.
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

	public abstract void setupViews();

	@Override
	public void onClick(View v) {
		// Subclasses that override onClick should call super to keep keyboard hiding on header and
		// other clicks.
		hideKeyboard();
	}

	protected void showProgressDialog() {
		showProgressDialog("");
	}

	protected void showProgressDialog(String msg) {
		// Hides any earlier dialog first, so only the newest one is referenced and shown.
		hideProgressDialog();
		mProgressDialog = new XZProgressDialog(mContext, msg);
		mProgressDialog.show();
	}

	protected void hideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.hide();
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * The layout must contain title_layout, left_btn, right_btn, title, leftlayout and
	 * rightlayout. A zero image id or an empty title keeps the layout's own values.
	 */
	protected void setTitleContent(int leftImgId,int rightImgId,String title){
		mTitleLayout=(RelativeLayout)findViewById(R.id.title_layout);
		mLeftBtn=(ImageView)findViewById(R.id.left_btn);
		mRightBtn=(ImageView)findViewById(R.id.right_btn);
		titileTextView=(TextView)findViewById(R.id.title);
		mLeftLayout=(RelativeLayout)findViewById(R.id.leftlayout);
		mLeftLayout.setOnClickListener(this);
		mRightLayout=(RelativeLayout)findViewById(R.id.rightlayout);
		mRightLayout.setOnClickListener(this);
		if (leftImgId!=0) mLeftBtn.setImageResource(leftImgId);
		if (rightImgId!=0) mRightBtn.setImageResource(rightImgId);
		if (!TextUtils.isEmpty(title)) titileTextView.setText(title);
	}

	protected void setRightTextTitleContent(int leftImgId,String rightImgId,String title){
		// Does not look up title_layout, so if only this helper has run, setTitleBg has nothing to
		// act on.
		mLeftBtn=(ImageView)findViewById(R.id.left_btn);
		mRightTextBtn=(TextView)findViewById(R.id.right_text_btn);
		titileTextView=(TextView)findViewById(R.id.title);
		mLeftLayout=(RelativeLayout)findViewById(R.id.leftlayout);
		mLeftLayout.setOnClickListener(this);
		mRightLayout=(RelativeLayout)findViewById(R.id.rightlayout);
		mRightLayout.setOnClickListener(this);
		if (leftImgId!=0) mLeftBtn.setImageResource(leftImgId);
		// The rightImgId text, when non-empty, is shown in right_text_btn, which is then made
		// visible.
		if (!TextUtils.isEmpty(rightImgId)){
			mRightTextBtn.setText(rightImgId);
			mRightTextBtn.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(title)) titileTextView.setText(title);
	}
	
	protected void setTitleBg(int resId){
		if (mTitleLayout!=null){
			mTitleLayout.setBackgroundResource(resId);
		}
	}

	protected void setTitleText(String title){
		if(titileTextView!=null&&!TextUtils.isEmpty(title)){
			titileTextView.setText(title);
		}
	}

	protected SharedPreferences mSharedPreferences = null;
	
	protected void initSharePreferences(String spName){
		// Only the first call opens a file. Below API level 11 it uses MODE_PRIVATE, otherwise
		// MODE_MULTI_PROCESS.
		if (mSharedPreferences == null) {
			int sdkInt = Build.VERSION.SDK_INT;
			int mode = sdkInt < 11 ? Context.MODE_PRIVATE
					: Context.MODE_MULTI_PROCESS;
			mSharedPreferences = mContext.getSharedPreferences(spName, mode);
		}
	}

	protected void readSharePreferences(){
		
	}
	
	protected void writeSharedPreferences(){
		
	}
	
	protected void getData(final CallBack<JSONObject> callBack,String url,Map<String, String> map){
		// Errors reach the caller before the error toast appears, and results are forwarded
		// unchanged.
		HttpRequest.getInstance(mContext).requestJSON(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				callBack.onError(error);
				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean success, JSONObject result) {				
				callBack.onComplete(success,result);
			}
			
		}, url, map);
	}
	
	protected void hideKeyboard(){
		if (this.getCurrentFocus()!=null&&this.getCurrentFocus().getWindowToken()!=null){
			InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	protected void registerReceiver(IntentFilter filter,BroadcastReceiver receiver) {
		// Only the first non-null receiver is registered, and onDestroy unregisters it.
		if (!mIsRegisterReceiver && receiver != null) {
			mBroadCastReceiver = receiver;
			mContext.registerReceiver(mBroadCastReceiver, filter);
			mIsRegisterReceiver = true;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mIsRegisterReceiver && mBroadCastReceiver!=null){
			mContext.unregisterReceiver(mBroadCastReceiver);
		}
	}

}
