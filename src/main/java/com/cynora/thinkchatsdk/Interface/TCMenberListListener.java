/*
 * Group member callback: members arrive together with a TCPageInfo describing the page.
 */
package com.cynora.thinkchatsdk.Interface;

import com.cynora.thinkchatsdk.entity.TCPageInfo;
import com.cynora.thinkchatsdk.entity.TCUser;

import java.util.List;

/**
 * 群成员列表的回调
 */
public interface TCMenberListListener extends TCBaseListener {
	void doComplete(List<TCUser> menberList, TCPageInfo pageInfo);
}
