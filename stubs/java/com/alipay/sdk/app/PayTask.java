package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask. There is no Alipay app or cashier here, so no payment is
 * ever made: every order answers resultStatus 6001 (the user did not pay), as a cancelled payment
 * does.
 */
public class PayTask {

	public PayTask(Activity activity) {
	}

	/** Answers at once with the map that the SDK gives: resultStatus, memo and result. */
	public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", "6001");
		result.put("memo", "用户中途取消");
		result.put("result", "");
		return result;
	}
}
