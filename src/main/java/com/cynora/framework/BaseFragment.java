/*
 * Base fragment that captures its host activity in onCreate, then passes the inflated root to
 * setupViews once the activity is created. It offers the same progress-dialog, preferences,
 * keyboard and JSON-request helpers as the activity bases. Every click handled by the default
 * onClick hides the keyboard.
 */
package com.cynora.framework;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.api.HttpRequest;
import com.cynora.framework.view.XZProgressDialog;
import com.cynora.framework.view.XZToast;

import java.util.Map;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
	protected String TAG = "BaseFragment";
	protected Activity mContext;
	XZProgressDialog mProgressDialog = null;
	SharedPreferences mSharedPreferences = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext is the host activity, so the helpers that use it need the fragment to be
		// attached and created first.
		mContext = getActivity();
		TAG = getClass().getSimpleName();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() returns the view from onCreateView. If the subclass created none, setupViews
		// receives null.
		setupViews(getView());
	}

	public void setupViews(View root) {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View view) {
		// Subclasses that override onClick should call super to keep this keyboard hiding.
		this.hideKeyboard();
	}

	protected void showProgressDialog() {
		showProgressDialog("");
	}

	protected void showProgressDialog(String title) {
		hideProgressDialog();
		mProgressDialog = new XZProgressDialog(mContext, title);
		// Unlike the activity bases, this dialog cannot be cancelled by the user.
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	protected void hideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	protected void initSharePreferences(String spName) {
		if (mSharedPreferences == null) {
			int sdkInt = Build.VERSION.SDK_INT;
			int mode = sdkInt < 11 ? Context.MODE_PRIVATE
					: Context.MODE_MULTI_PROCESS;
			mSharedPreferences = mContext.getSharedPreferences(spName, mode);
		}
	}

	protected void getData(final CallBack<JSONObject> callBack, String url,
			Map<String, String> map) {
		HttpRequest.getInstance(mContext).requestJSON(
				new CallBack<JSONObject>() {

					@Override
					public void onError(VolleyError error) {
						callBack.onError(error);
						new XZToast(mContext, error.errorMsg);
					}

					@Override
					public void onComplete(boolean success, JSONObject result) {
						callBack.onComplete(success, result);
					}

				}, url, map);
	}

	/**
	 * Defaults for subclasses to override: an empty title, and zero for both the icon id and the
	 * text colour.
	 */
	public String getTitle() {
		return "";
	}

	public int getIconId() {
		return 0;
	}

	public int getTextColor() {
		return 0;
	}

	protected void hideKeyboard() {
		// Uses the host activity's focused view; with nothing focused it does nothing.
		if (mContext.getCurrentFocus() != null
				&& mContext.getCurrentFocus().getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mContext.getCurrentFocus()
					.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
