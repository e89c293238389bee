/*
 * Splash screen that decides whether to show the guide pages or go straight to the main screen. It
 * compares a version string stored in the "version_shared" preferences with the app's current
 * version name. Both return paths end in showMainpage: one directly after a delay, the other after
 * the guide activity returns RESULT_OK.
 */
package com.ixdelix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.ixdelix.global.FeatureFunction;

/**
 * 欢迎界面
 * 
 */
public class WelcomeActivity extends IndexActivity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
    }
	
	@Override
	public void setupViews() {
		// 判断是否是第一次启动应用程序
		startGuidePage();
	}
	/**
	 * 显示首页
	 */
	public void showMainpage() {
		// Waits 2000 ms before opening MainActivity. finish() then removes the splash from the
		// back stack.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}, 2000);
	}

	
	/**
	 * 启动引导页
	 */
	private void startGuidePage() {
		
		//查看当前版本
		SharedPreferences sPrefs = getSharedPreferences("version_shared", Context.MODE_PRIVATE);
		String localVersion = sPrefs.getString("app_version", "");
		String curVersion = FeatureFunction.getAppVersionName(mContext);
		
		// An empty stored version (including none ever saved) or an empty current version takes
		// the first-launch branch.
		if (localVersion != null && !localVersion.equals("") && curVersion!= null && !curVersion.equals("")) {
			// 不是第一次启动应用程序
			if (FeatureFunction.compareVersion(curVersion, localVersion)) {

				// 版本号不相等，进入引导页
				Intent intent = new Intent();
				// Reached when compareVersion returns true for the current and stored versions;
				// the guide is shown again.
				intent.setClass(WelcomeActivity.this, GuideActivity.class);
				// Request code 6541 is matched in onActivityResult to continue to the main page.
				startActivityForResult(intent, 6541);

			} else {

				// 版本号相等，进入首页
				showMainpage();
			}
		} else {
			// 第一次启动应用程序
			Intent intent = new Intent();
			intent.setClass(WelcomeActivity.this, GuideActivity.class);
			startActivityForResult(intent, 6541);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code, such as a back press in the guide, leaves the splash screen open
		// without moving on.
		if (requestCode == 6541 && resultCode == RESULT_OK) {
			showMainpage();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Releasing Back finishes the splash and ends the process, including during the 2-second
		// wait.
		if(event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			finish();
			System.exit(0);
		}
		return super.dispatchKeyEvent(event);
	}
}
