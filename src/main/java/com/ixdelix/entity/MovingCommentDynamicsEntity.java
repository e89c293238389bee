/*
 * Dynamics item nested in MovingCommentExtendEntity: content, one image and int flags for vote,
 * collection and praise.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class MovingCommentDynamicsEntity implements Serializable {

	private static final long serialVersionUID = -257986196836542507L;
	public String id;
	public String content;
	public MovingCommentPicEntity image;

	public int ishavevote;
	/** 是否收藏动态 */
	public int iscollection;
	public int ispraise;

}
