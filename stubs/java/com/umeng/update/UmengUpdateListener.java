package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's UmengUpdateListener: told the outcome of an update check
 * (status 0 an update, 1 none, 2 no Wi-Fi, 3 timeout).
 */
public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
