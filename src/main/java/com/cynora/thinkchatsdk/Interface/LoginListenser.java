/*
 * Login outcome callbacks: one success method, and one failure method carrying a TCError.
 */
package com.cynora.thinkchatsdk.Interface;

import com.cynora.thinkchatsdk.entity.TCError;

/**
 * 登录聊天服务器的回调，在连接线程中调用；断线重连成功时 onLoginSuccess 会再次调用
 */
public interface LoginListenser {
	void onLoginSuccess();

	void onLoginFailed(TCError error);
}
