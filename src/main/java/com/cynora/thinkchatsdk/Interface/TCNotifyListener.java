/*
 * Single-method callback that receives each incoming TCNotifyVo.
 */
package com.cynora.thinkchatsdk.Interface;

import com.cynora.thinkchatsdk.entity.TCNotifyVo;

/**
 * 收到通知：通知已存入通知表之后，在接收线程中调用
 */
public interface TCNotifyListener {
	void onNotify(TCNotifyVo notify);
}
