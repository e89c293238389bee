/*
 * Top of a nested chain: an id plus extend, which carries the dynamics and replay parts.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class MovingCommentEntity implements Serializable {

	private static final long serialVersionUID = 970404758643728242L;
	public String id;
	public MovingCommentExtendEntity extend;

}
