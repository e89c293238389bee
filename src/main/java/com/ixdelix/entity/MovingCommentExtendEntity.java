/*
 * Holds the dynamics item and the reply that a MovingCommentEntity refers to through extend.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class MovingCommentExtendEntity implements Serializable {

	private static final long serialVersionUID = 1090509931948374658L;

	public MovingCommentDynamicsEntity dynamics;
	public MovingCommentReplayEntity replay;
}
