/*
 * Gives the app's screens shared plumbing on top of BaseActivity. The title-bar helpers fill title
 * fields inherited from BaseActivity and register this activity as the click listener, so a
 * subclass's onClick receives the title taps, and this onClick handles the back arrow.
 * mBaseHandler lets worker threads drive the progress dialog and toasts through messages.
 * requestPermission stores a listener and a force flag in fields that onRequestPermissionsResult
 * reads, so a newer request replaces those of an earlier one. registerFinishReceiver and onDestroy
 * work as a pair: a broadcast can close the screen, and the receiver is released when the screen
 * is destroyed.
 */
package com.ixdelix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynora.framework.BaseActivity;
import com.cynora.framework.view.XZToast;
import com.ixdelix.listener.PermissionsResultListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: the title bar variants, a finish receiver, permission requests,
 * sharing and the window dimming behind pop-ups.
 */
public abstract class IndexActivity extends BaseActivity {

	/**
	 * A broadcast with this action closes every live screen that has called
	 * registerFinishReceiver.
	 */
	public static final String ACTION_DESTORY = "com.lovelife.intent.action.DESTORY_ACTION";

	/** Permissions the app cannot run without. */
	protected static final String[] FORCE_REQUIRE_PERMISSIONS = {
			android.Manifest.permission.ACCESS_FINE_LOCATION,
			android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
			android.Manifest.permission.CAMERA };

	/**
	 * One request code is shared by all permission requests; results with any other code are left
	 * to the superclass.
	 */
	private static final int REQUEST_PERMISSIONS = 1001;

	protected RelativeLayout mTopTitleLayout;
	protected ImageView mSearchBtn;

	/** Messages from worker threads: 69906 shows the progress dialog with its text, 69907 hides
	 * it, 11115 shows its text as a toast. */
	protected final Handler mBaseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 69906:
				showProgressDialog((String) msg.obj);
				break;
			case 69907:
				hideProgressDialog();
				break;
			case 11115:
				new XZToast(mContext, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	private BroadcastReceiver mFinishReceiver;
	private PermissionsResultListener mPermissionsListener;
	private boolean mPermissionsForced;

	/** Title bar with a back arrow on the left and the given title. */
	protected void setTitleLayout(String title) {
		setTitleContent(R.drawable.back_btn, 0, title);
	}

	protected void setChildTitleContent(int leftImgId, int rightImgId, String title) {
		setTitleContent(leftImgId, rightImgId, title);
		// Copied after setTitleContent, so subclasses that read mTopTitleLayout get the same
		// layout.
		mTopTitleLayout = mTitleLayout;
	}

	protected void setChildTitleContent(int leftImgId, boolean showRight, int rightImgId, int titleId) {
		initChildTitle(leftImgId, titleId);
		// A right image of 0 keeps whatever image the layout already has.
		mRightBtn = (ImageView) findViewById(R.id.right_btn);
		if (rightImgId != 0) {
			mRightBtn.setImageResource(rightImgId);
		}
		mRightBtn.setVisibility(showRight ? View.VISIBLE : View.GONE);
	}

	protected void setChildRightTitleContent(int leftImgId, boolean showRight, int rightTextId, int titleId) {
		initChildTitle(leftImgId, titleId);
		mRightBtn = (ImageView) findViewById(R.id.right_btn);
		// The text variant hides the image button and shows text in its place; mSearchBtn is only
		// looked up, and its visibility stays as the layout sets it.
		mRightBtn.setVisibility(View.GONE);
		mRightTextBtn = (TextView) findViewById(R.id.right_text_btn);
		if (rightTextId != 0) {
			mRightTextBtn.setText(rightTextId);
		}
		mRightTextBtn.setVisibility(showRight ? View.VISIBLE : View.GONE);
		mSearchBtn = (ImageView) findViewById(R.id.search_btn);
	}

	protected void setChildRightTextTitleContent(int leftImgId, int rightTextId, int titleId) {
		setChildRightTitleContent(leftImgId, true, rightTextId, titleId);
	}

	private void initChildTitle(int leftImgId, int titleId) {
		mTopTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		// Both title fields point at the same layout, so code that uses either one works.
		mTitleLayout = mTopTitleLayout;
		mLeftBtn = (ImageView) findViewById(R.id.left_btn);
		titileTextView = (TextView) findViewById(R.id.title);
		mLeftLayout = (RelativeLayout) findViewById(R.id.leftlayout);
		mLeftLayout.setOnClickListener(this);
		// The child title's right part is right_layout (its callers switch on it); else the plain title's.
		mRightLayout = (RelativeLayout) findViewById(R.id.right_layout);
		// mRightLayout must exist under one of the two ids, or the setOnClickListener call below
		// throws.
		if (mRightLayout == null) {
			mRightLayout = (RelativeLayout) findViewById(R.id.rightlayout);
		}
		mRightLayout.setOnClickListener(this);
		if (leftImgId != 0) {
			mLeftBtn.setImageResource(leftImgId);
		}
		if (titleId != 0) {
			titileTextView.setText(titleId);
		}
	}

	@Override
	public void onClick(View v) {
		// The back arrow closes the screen unless a subclass handles it first.
		if (v.getId() == R.id.leftlayout) {
			finish();
		}
	}

	/** Closes this screen when another screen broadcasts ACTION_DESTORY. */
	protected void registerFinishReceiver() {
		// A second call is ignored, so the receiver is never registered twice.
		if (mFinishReceiver != null) {
			return;
		}
		mFinishReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		registerReceiver(mFinishReceiver, new IntentFilter(ACTION_DESTORY));
	}

	protected void deleteImgFile(String path) {
		if (!TextUtils.isEmpty(path)) {
			new File(path).delete();
		}
	}

	/** Dims (alpha below 1) or restores the window behind a pop-up. */
	protected void setBackGround(float alpha) {
		// For example, 0.5f makes the whole window half transparent while a pop-up shows, and the
		// caller must pass 1f to restore it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha;
		getWindow().setAttributes(lp);
	}

	/** Asks for the permissions not yet granted; a forced request reports a denial. */
	protected void requestPermission(String[] permissions, boolean isForce, PermissionsResultListener listener) {
		mPermissionsListener = listener;
		mPermissionsForced = isForce;
		List<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			// Only missing permissions are requested; when every one is already granted, the
			// listener is called at once with no system dialog.
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			listener.onPermissionGranted();
		} else {
			requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_PERMISSIONS);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != REQUEST_PERMISSIONS || mPermissionsListener == null) {
			return;
		}
		boolean granted = true;
		for (int result : grantResults) {
			granted &= result == PackageManager.PERMISSION_GRANTED;
		}
		// A request that is not forced reports granted even after a denial, so onPermissionGranted
		// alone does not prove the permission is held.
		if (granted || !mPermissionsForced) {
			mPermissionsListener.onPermissionGranted();
		} else {
			mPermissionsListener.onPermissionDenied();
		}
	}

	/** Opens the share board with the given content. */
	protected void shareContent(String title, String url, String content, String mUrl, int p,
			String media_url, String imageurl, String groupid) {
		UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.share");
		// The text falls back to the title when content is empty, and the link is appended after a
		// space, so title "Hi" and url "u" give "Hi u".
		String text = TextUtils.isEmpty(content) ? title : content;
		if (!TextUtils.isEmpty(url)) {
			text = TextUtils.isEmpty(text) ? url : text + " " + url;
		}
		controller.setShareContent(text);
		if (!TextUtils.isEmpty(imageurl)) {
			controller.setShareMedia(new UMImage(this, imageurl));
		}
		controller.getConfig().setPlatforms(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE);
		controller.openShare(this, false);
	}

	@Override
	protected void onDestroy() {
		// Unregisters before the superclass tears down, and clears the field so that a later call
		// does nothing.
		if (mFinishReceiver != null) {
			unregisterReceiver(mFinishReceiver);
			mFinishReceiver = null;
		}
		super.onDestroy();
	}
}
