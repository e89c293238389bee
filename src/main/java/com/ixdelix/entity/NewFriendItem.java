/*
 * Serializable record of one contact in a new-friend list, carrying identity details and follow
 * and verify flags. The background colour flag starts at 1, the blue value, unless a caller sets
 * it.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class NewFriendItem implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public String uid;
    public String headsmall;
    public String name;
    public String contactName;
    /**1.表示在接收列表中，2.表示在发送列表中， 3:表示是通过聊天列表跳过来的uid*/
    public int type;
    public int isfollow;
    public int verify;
    public String loginId;
    public String phone;
    public int fromtype;
    /**设置背景颜色的标识0为红色 1为蓝色*/
    public int colorBgtype = 1;
}
