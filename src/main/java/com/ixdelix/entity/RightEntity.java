/*
 * Serializable holder for the single button code that picks a friend or conversation action.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class RightEntity implements Serializable{
	private static final long serialVersionUID = 5589142966048384196L;

	/**
	 * 按钮 1.删除好友 2.拉黑对方3.删除会话 4.已关注
	 * */
	public String button;
}
