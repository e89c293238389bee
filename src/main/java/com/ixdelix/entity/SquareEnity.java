/*
 * Holds one feed post: the author, content, place, images, counts, reward amount, the current
 * user's follow, like and collect flags, and the users who liked it. Nearly every scalar is a
 * string, including counts and flags, so callers convert them before arithmetic or boolean tests.
 * image holds the media items. imageInfo is a public list that this class never fills itself.
 */
package com.ixdelix.entity;

import com.lzy.ninegrid.ImageInfo;
import java.util.ArrayList;
import java.util.List;

/**
 * 广场或朋友圈的一条动态：发布人、内容、图片、位置、计数与当前用户的状态
 */
public class SquareEnity {
	private String id;
	private String uid;
	private String name;
	private String head;
	private String content;
	private String createtime;
	private String address;
	/**
	 * address and location are separate strings; neither is parsed into coordinates here.
	 */
	private String location;
	private String small_img;
	/**
	 * Starts empty. Replacing it through setImage does not update imageInfo.
	 */
	private List<ImageEnity> image = new ArrayList<ImageEnity>();
	private String browse_count;
	private String comment_count;
	/**
	 * Like the other counts, zan_count is text and is not kept in step with the size of zan_users.
	 */
	private String zan_count;
	private String reward_money;
	private String lack;
	private String is_follow;
	private String is_zan;
	private String is_collection;
	/**
	 * Starts empty, so a post with no likes gives an empty list unless setZan_users stores null.
	 */
	private List<User> zan_users = new ArrayList<User>();

	/** 九宫格显示用的图片，由 image 填出（不来自服务器） */
	public ArrayList<ImageInfo> imageInfo = new ArrayList<ImageInfo>();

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getSmall_img() {
		return small_img;
	}

	public void setSmall_img(String small_img) {
		this.small_img = small_img;
	}

	public List<ImageEnity> getImage() {
		return image;
	}

	public void setImage(List<ImageEnity> image) {
		this.image = image;
	}

	public String getBrowse_count() {
		return browse_count;
	}

	public void setBrowse_count(String browse_count) {
		this.browse_count = browse_count;
	}

	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	public String getZan_count() {
		return zan_count;
	}

	public void setZan_count(String zan_count) {
		this.zan_count = zan_count;
	}

	public String getReward_money() {
		return reward_money;
	}

	public void setReward_money(String reward_money) {
		this.reward_money = reward_money;
	}

	public String getLack() {
		return lack;
	}

	public void setLack(String lack) {
		this.lack = lack;
	}

	public String getIs_follow() {
		return is_follow;
	}

	public void setIs_follow(String is_follow) {
		this.is_follow = is_follow;
	}

	public String getIs_zan() {
		return is_zan;
	}

	public void setIs_zan(String is_zan) {
		this.is_zan = is_zan;
	}

	public String getIs_collection() {
		return is_collection;
	}

	public void setIs_collection(String is_collection) {
		this.is_collection = is_collection;
	}

	public List<User> getZan_users() {
		return zan_users;
	}

	public void setZan_users(List<User> zan_users) {
		this.zan_users = zan_users;
	}
}
