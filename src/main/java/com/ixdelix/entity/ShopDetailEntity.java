/*
 * Details of one nearby shop. Some fields are public: id, the large logo, coordinates as doubles,
 * the join flag, the coupon flag, the member count and the member. The rest are private behind
 * getters and setters, including a link to the owning User. Accessors are uneven: isjoin has a
 * setter but no getter, and id has a getter but no setter, so code reads or writes those through
 * the public fields.
 */
package com.ixdelix.entity;

import java.io.Serializable;

/**
 * 附近商家详情
 */
public class ShopDetailEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	private String uid;
	private String name;
	private String logo;
	public String logolarge;
	private String categoryName;
	private String shophours;
	private String description;
	private String contact;
	private String address;
	/**
	 * The coordinates are doubles here, unlike the strings in MapInfo; an unset value reads as
	 * 0.0.
	 */
	public double lng;
	public double lat;
	private String ismember;
	public String isjoin;
	/**
	 * An int, while ismember and isjoin are strings.
	 */
	public int iscoupons;
	private int claiming;
	public String membercount;
	public Member member;
	private User user;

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

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getShophours() {
		return shophours;
	}

	public void setShophours(String shophours) {
		this.shophours = shophours;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIsmember() {
		return ismember;
	}

	public void setIsmember(String ismember) {
		this.ismember = ismember;
	}

	public void setIsjoin(String isjoin) {
		this.isjoin = isjoin;
	}

	public int getClaiming() {
		return claiming;
	}

	public void setClaiming(int claiming) {
		this.claiming = claiming;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getId() {
		return id;
	}
}
