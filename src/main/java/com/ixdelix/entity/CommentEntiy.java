/*
 * Holds one comment, and in reply it holds further CommentEntiy objects of the same shape, so
 * replies nest as a tree. Counts and flags such as zan_count, is_zan and is_follow are kept as
 * strings. isExpend is a public field outside the getter and setter pairs.
 */
package com.ixdelix.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一条评论与它的回复
 */
public class CommentEntiy implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String uid;
	private String name;
	private String head;
	private String content;
	private String createtime;
	/**
	 * The count is kept as text; convert it before doing arithmetic.
	 */
	private String zan_count;
	private String is_zan;
	private String is_follow;
	/**
	 * reply_count is stored apart from reply and is not derived from its size here, so the two can
	 * differ.
	 */
	private String reply_count;
	/**
	 * Starts as an empty list, so a comment with no replies reads as empty unless setReply stores
	 * null.
	 */
	private List<CommentEntiy> reply = new ArrayList<CommentEntiy>();

	/** 回复列表是否展开（只在界面里用） */
	public boolean isExpend;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getZan_count() {
		return zan_count;
	}

	public void setZan_count(String zan_count) {
		this.zan_count = zan_count;
	}

	public String getIs_zan() {
		return is_zan;
	}

	public void setIs_zan(String is_zan) {
		this.is_zan = is_zan;
	}

	public String getIs_follow() {
		return is_follow;
	}

	public void setIs_follow(String is_follow) {
		this.is_follow = is_follow;
	}

	public String getReply_count() {
		return reply_count;
	}

	public void setReply_count(String reply_count) {
		this.reply_count = reply_count;
	}

	public List<CommentEntiy> getReply() {
		return reply;
	}

	public void setReply(List<CommentEntiy> reply) {
		this.reply = reply;
	}
}
