package com.ixdelix.wxapi.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.ixdelix.IndexActivity;
import com.ixdelix.R;
import com.ixdelix.entity.WeiXinPayData;
import com.ixdelix.event.WeChartPayEvent;
import com.ixdelix.util.WXPayUtils;
import com.unionpay.UPPayAssistEx;
import com.cynora.framework.view.XZToast;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Map;

/**
 * Base of the pay screens: Alipay through PayTask, WeChat pay through WXPayUtils and UnionPay
 * through its pay control. A paid order is announced with the broadcast that the pay screens
 * listen for; an unpaid or cancelled order, or a pay app that is not installed, shows a message.
 */
public abstract class BasePayActivity extends IndexActivity {

	public static final String ACTION_ALIAY_SUCCESS = "com.lovelife.intent.action.ACTION_ALIAY_SUCCESS";
	public static final String ACTION_WEIXIN_PAY_SUCCESS = "com.lovelife.intent.action.ACTION_WEIXIN_PAY_SUCCESS";
	public static final String ACTION_UNION_PAY_SUCCESS = "com.lovelife.intent.action.ACTION_UNION_PAY_SUCCESS";

	/** The UnionPay mode that the pay screens use ("01"). */
	private static final String UNION_PAY_MODE = "01";

	private static final int ALIPAY_RESULT = 0x3101;

	/** The caller's order type, sent along with the success broadcast. */
	private int mPayType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	/** Nothing of its own to set up; pay screens call it before finding their views. */
	@Override
	public void setupViews() {
	}

	protected void alipay(String orderInfo) {
		alipay(orderInfo, 0);
	}

	/** PayTask blocks until Alipay answers, so it runs off the main thread. */
	protected void alipay(final String orderInfo, int type) {
		if (TextUtils.isEmpty(orderInfo)) {
			new XZToast(mContext, getString(R.string.pay_order_empty));
			return;
		}
		mPayType = type;
		new Thread() {
			@Override
			public void run() {
				Map<String, String> result = new PayTask(BasePayActivity.this).payV2(orderInfo, true);
				Message.obtain(mPayHandler, ALIPAY_RESULT, result).sendToTarget();
			}
		}.start();
	}

	/** resultStatus 9000 is paid, 8000 still being checked, 6001 cancelled; anything else failed. */
	private Handler mPayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != ALIPAY_RESULT) {
				return;
			}
			Map<String, String> result = (Map<String, String>) msg.obj;
			String status = result == null ? null : result.get("resultStatus");
			if ("9000".equals(status)) {
				paySuccess(ACTION_ALIAY_SUCCESS);
			} else if ("8000".equals(status)) {
				new XZToast(mContext, getString(R.string.pay_checking));
			} else if ("6001".equals(status)) {
				new XZToast(mContext, getString(R.string.pay_cancel));
			} else {
				new XZToast(mContext, getString(R.string.pay_failed));
			}
		}
	};

	/**
	 * WXPayUtils hands the order to the WeChat app, or says that it is not installed; the answer
	 * comes back as a WeChartPayEvent.
	 */
	protected void wechatPay(WeiXinPayData data) {
		new WXPayUtils.WXPayBuilder()
				.setAppId(data.appid)
				.setPartnerId(data.partnerid)
				.setPrepayId(data.prepayid)
				.setPackageValue(TextUtils.isEmpty(data.packageValue) ? "Sign=WXPay" : data.packageValue)
				.setNonceStr(data.noncestr)
				.setTimeStamp(data.timestamp)
				.setSign(data.sign)
				.build()
				.toWXPayNotSign(this);
	}

	/** errCode 0 is paid, -2 cancelled, anything else failed. */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onWeChatPayResult(WeChartPayEvent event) {
		if (event.getErrCode() == 0) {
			paySuccess(ACTION_WEIXIN_PAY_SUCCESS);
		} else if (event.getErrCode() == -2) {
			new XZToast(mContext, getString(R.string.pay_cancel));
		} else {
			new XZToast(mContext, getString(R.string.pay_failed));
		}
	}

	/** tn is the server's transaction number; the control answers in onActivityResult. */
	protected void initUnionPay(String tn) {
		int ret = UPPayAssistEx.startPay(mContext, null, null, tn, UNION_PAY_MODE);
		if (ret != UPPayAssistEx.PLUGIN_VALID) {
			new XZToast(mContext, getString(R.string.pay_union_not_installed));
		}
	}

	/** The UnionPay control answers "success", "fail" or "cancel" in "pay_result". */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String payResult = data == null ? null : data.getStringExtra("pay_result");
		if ("success".equalsIgnoreCase(payResult)) {
			paySuccess(ACTION_UNION_PAY_SUCCESS);
		} else if ("fail".equalsIgnoreCase(payResult)) {
			new XZToast(mContext, getString(R.string.pay_failed));
		} else if ("cancel".equalsIgnoreCase(payResult)) {
			new XZToast(mContext, getString(R.string.pay_cancel));
		}
		selectPayMethod(requestCode, resultCode, data);
	}

	/** Hook for the pay screens: every result that comes back to the screen, after the above. */
	public void selectPayMethod(int requestCode, int resultCode, Intent data) {
	}

	private void paySuccess(String action) {
		Intent intent = new Intent(action);
		intent.setPackage(getPackageName());
		intent.putExtra("type", mPayType);
		sendBroadcast(intent);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
