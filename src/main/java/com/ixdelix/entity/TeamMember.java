/*
 * Serializable member record with private fields behind getters and setters, plus three public
 * fields that callers set directly; the int constructor sets only type, so the other fields stay
 * null, 0 or false.
 */
package com.ixdelix.entity;

import java.io.Serializable;

/**
 * 群或团队的一个成员；type 0 是成员，1 和 2 是成员格子里的“添加”“删除”项
 */
public class TeamMember implements Serializable {
	private static final long serialVersionUID = 1L;

	private String uid;
	private String name;
	private String head;
	/**
	 * 0 for a real member; cells made with the type-only constructor carry just this value and no
	 * uid, name or head.
	 */
	private int type;
	private int isShield;
	public String logosmall;
	public boolean isChoose;
	public boolean isTeam;

	public TeamMember() {
	}

	public TeamMember(int type) {
		this.type = type;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIsShield() {
		return isShield;
	}

	public void setIsShield(int isShield) {
		this.isShield = isShield;
	}
}
