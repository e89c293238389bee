package com.ixdelix.global;

/**
 * 异步下载的结果回调（在主线程调用）；子类只覆盖需要的方法
 */
public class AjaxCallBack<T> {

	/**
	 * 成功，t 是下载的结果
	 */
	public void onSuccess(T t) {
	}

	/**
	 * 失败：原因与说明文字
	 */
	public void onFailure(Throwable t, String strMsg) {
	}
}
