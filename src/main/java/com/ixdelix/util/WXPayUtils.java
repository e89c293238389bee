/*
 * Collects the fields of a server-signed order through WXPayBuilder's chained setters, and build()
 * wraps the builder in a WXPayUtils. toWXPayNotSign then creates an IWXAPI for the context,
 * registers the app id and checks that WeChat is installed. It copies the fields unchanged into a
 * PayReq and returns the SDK's sendReq result. Fields that were never set are sent as null.
 */
package com.ixdelix.util;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 调起微信支付：服务器已签好名的预支付单（appid、partnerid、prepayid、noncestr、timestamp、sign）
 * 交给微信；没有安装微信时只提示。结果由微信回到 WXPayEntryActivity。
 */
public class WXPayUtils {

	/**
	 * This is the builder itself, not a copy, so setters called after build() still change what is
	 * sent.
	 */
	private final WXPayBuilder mBuilder;

	private WXPayUtils(WXPayBuilder builder) {
		mBuilder = builder;
	}

	/**
	 * 用服务器给的签名发起支付（本地不再签名）；发不出时返回 false
	 */
	public boolean toWXPayNotSign(Context context) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		// Registers the app id before any other call on api; the same appId also goes into the
		// request.
		api.registerApp(mBuilder.appId);
		// Without WeChat only a short toast is shown and false is returned, and no request is
		// sent.
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show();
			return false;
		}
		PayReq req = new PayReq();
		req.appId = mBuilder.appId;
		req.partnerId = mBuilder.partnerId;
		req.prepayId = mBuilder.prepayId;
		req.packageValue = mBuilder.packageValue;
		req.nonceStr = mBuilder.nonceStr;
		req.timeStamp = mBuilder.timeStamp;
		req.sign = mBuilder.sign;
		// True only means the SDK accepted the request; the payment outcome is not reported by
		// this method.
		return api.sendReq(req);
	}

	public static class WXPayBuilder {
		private String appId;
		private String partnerId;
		private String prepayId;
		private String packageValue;
		private String nonceStr;
		private String timeStamp;
		private String sign;

		public WXPayBuilder setAppId(String appId) {
			this.appId = appId;
			return this;
		}

		public WXPayBuilder setPartnerId(String partnerId) {
			this.partnerId = partnerId;
			return this;
		}

		public WXPayBuilder setPrepayId(String prepayId) {
			this.prepayId = prepayId;
			return this;
		}

		public WXPayBuilder setPackageValue(String packageValue) {
			this.packageValue = packageValue;
			return this;
		}

		public WXPayBuilder setNonceStr(String nonceStr) {
			this.nonceStr = nonceStr;
			return this;
		}

		public WXPayBuilder setTimeStamp(String timeStamp) {
			this.timeStamp = timeStamp;
			return this;
		}

		public WXPayBuilder setSign(String sign) {
			this.sign = sign;
			return this;
		}

		public WXPayUtils build() {
			return new WXPayUtils(this);
		}
	}
}
