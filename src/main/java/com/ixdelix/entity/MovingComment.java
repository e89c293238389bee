/*
 * Comment with ids, content, author uid and time; the replay key fills replayList with Replay
 * entries and the user key fills a User.
 */
package com.ixdelix.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class MovingComment implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;

	public int parentid;
	public int did;
	public int vid;
	public String content;
	@JSONField(name = "replay")
	public List<Replay> replayList;
	public String fuid;
	public String uid;
	public long createtime;
	@JSONField(name = "user")
	public User user;
}
