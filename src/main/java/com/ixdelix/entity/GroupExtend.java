/*
 * Per-group extension data about the current user, held in Group.extend: nickname, head, uid, role
 * and message setting, plus int flags for shielding and view permissions.
 */
package com.ixdelix.entity;

import java.io.Serializable;

/**
 * 群扩展数据
 */
public class GroupExtend implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 当前登录用户在本群的成员昵称 */
	public String name;
	public String head;
	public String uid;
	public int role;
	public int getmsg;
	public int isShield;//是否屏蔽聊天(0不屏蔽，1屏蔽)
	public int isViewInfo;//"isViewInfo": 0,查看信息是否需要权限(0-不需要，1-需要权限)
	public int isMemberView;//"isMemberView": 0,查看成员(0-不需要，1-需要权限)
	public int isViewDynamics;//"isViewDynamics": 0,查看动态(0-不需要，1-需要权限)
}
