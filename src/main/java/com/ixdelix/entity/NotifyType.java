/*
 * Holds integer codes for kinds of notification as public constants. They cover system messages,
 * friend requests and their outcomes, circle invites, square messages, personal-group
 * applications, group renames and comment alerts.
 */
package com.ixdelix.entity;

/**
 * The codes are not contiguous: most lie above 10000, while the group rename code is 219.
 */
public class NotifyType {
	/**
	 * 系统消息
	 */
	public static final int SYSTEM_MSG = 1;
	/**
	 * 申请添加好友
	 */
	public static final int APPLY_FRIEND = 10001;
	/**
	 * 同意添加好友
	 */
	public static final int AGREE_ADD_FRIEND = 10002;
	/**
	 * 拒绝添加好友
	 */
	public static final int REFUSE_ADD_FRIEND = 10003;
	/**
	 * 删除好友
	 */
	public static final int DELETE_FRIEND = 10004;
	/**
	 * 圈子邀请
	 */
	public static final int CIRCLE_FRIEDN = 10005;
	/**
	 * 广场消息模板
	 */
	public static final int SQUARE_MSG = 10006;
	/**
	 * 个人群申请
	 */
	public static final int APPLY_PERSONAL_GROUP = 10021;
	/**
	 * 同意添加个人群
	 */
	public static final int AGREE_APPLY_PERSONAL_GROUP = 10022;
	/**
	 * 拒绝添加个人群
	 */
	public static final int REFUSE_APPLY_PERSONAL_GROUP = 10023;
	
	/** 修改群名称通知 */
	public static final int GROUP_UPDATE_NAME = 219;
	
	/** 朋友圈评论提示 */
	public static final int MOVING_COMMENT_NOTIFY = 10050;
}
