package com.ixdelix;

import android.content.Intent;
import android.text.TextUtils;

/**
 * Scan a code: the scanner of MyCaptureActivity. A screen that starts it for a result gets the
 * scanned text back as "key"; otherwise the scan opens what it names, as MyCaptureActivity does.
 */
public class CaptureActivity extends MyCaptureActivity {

	@Override
	public void doResult(String result) {
		if (getCallingActivity() != null && !TextUtils.isEmpty(result)) {
			setResult(RESULT_OK, new Intent().putExtra("key", result));
			finish();
			return;
		}
		super.doResult(result);
	}
}
