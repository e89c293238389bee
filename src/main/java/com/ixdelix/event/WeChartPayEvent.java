/*
 * Event carrying one result code, fixed at construction and read through getErrCode.
 */
package com.ixdelix.event;

/**
 * 微信支付结果：errCode 0 成功，-1 失败，-2 取消
 */
public class WeChartPayEvent {

	private int errCode;

	public WeChartPayEvent(int errCode) {
		this.errCode = errCode;
	}

	public int getErrCode() {
		return errCode;
	}
}
