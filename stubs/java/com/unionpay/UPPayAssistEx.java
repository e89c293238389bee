package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the UnionPay SDK's UPPayAssistEx. The UnionPay app (the payment plugin) is not
 * installed here: startPay answers PLUGIN_NOT_FOUND. startPayByJAR starts the payment control
 * bundled with the SDK (com.unionpay.uppay.PayActivity), which answers "fail" at once, so the
 * caller's onActivityResult gets pay_result "fail"; no payment is ever made.
 */
public class UPPayAssistEx {

	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NOT_FOUND = -1;

	/** The request code with which the payment control answers. */
	private static final int REQUEST_CODE = 10;

	public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
		return PLUGIN_NOT_FOUND;
	}

	public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
			String orderInfo, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", orderInfo);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
		return PLUGIN_VALID;
	}
}
