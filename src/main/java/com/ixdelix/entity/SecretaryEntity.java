/*
 * Holds one article: id, title, small image, creation time, comment count and HTML body, all as
 * strings through getter and setter pairs.
 */
package com.ixdelix.entity;

import java.io.Serializable;

/**
 * 小秘书文章：标题、小图、时间、评论数与正文 HTML
 */
public class SecretaryEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String small_img;
	private String createtime;
	/**
	 * The comment count is kept as text; convert it before comparing or adding.
	 */
	private String comment_count;
	/**
	 * The markup text is stored exactly as given; nothing here escapes or checks it.
	 */
	private String html_content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSmall_img() {
		return small_img;
	}

	public void setSmall_img(String small_img) {
		this.small_img = small_img;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	public String getHtml_content() {
		return html_content;
	}

	public void setHtml_content(String html_content) {
		this.html_content = html_content;
	}
}
