/*
 * Serializable summary of one community: id, name, small logo, address and distance, plus int
 * flags for follow, owner and friend state.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class CommunityItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;

	public String name;

	public String logosmall;

	public int isfollow;// :是否关注社群(0=未关注，1=已关注)
	public int ownerType;// :是否群主(0=不是，1=是)
	public String address;
	public int distance;// :距离,
	public int isGmember;// :是否是好友关系（0=不是，1=是）,
	public int type;
}
