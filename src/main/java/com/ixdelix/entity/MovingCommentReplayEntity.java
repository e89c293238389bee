/*
 * Reply within MovingCommentExtendEntity, with ids as strings except id, plus content, time and
 * the author User.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class MovingCommentReplayEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	public int id;
	public String parentid;
	public String did;
	public String content;
	public String fuid;
	public String uid;
	public long createtime;
	public User user;
}
