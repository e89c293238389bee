package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK's PayReq: a payment request, with the fields of a prepaid order.
 */
public class PayReq extends BaseReq {

	/** The SDK's type for a payment. */
	private static final int COMMAND_PAY_BY_WX = 5;

	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
	public String extData;

	@Override
	public int getType() {
		return COMMAND_PAY_BY_WX;
	}
}
