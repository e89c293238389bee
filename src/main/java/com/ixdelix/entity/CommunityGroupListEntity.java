/*
 * Serializable container for two group lists read from the JSON keys "join" and "unjoin". Its
 * getters and setters hand over the list references directly, without copying.
 */
package com.ixdelix.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CommunityGroupListEntity implements Serializable {

	private static final long serialVersionUID = 7310176414560529278L;
	public ArrayList<Group> join;// json字段：join已加入的群组
	public ArrayList<Group> unjoin;// json字段：unjoin未加入的群组

	public ArrayList<Group> getJoin() {
		return join;
	}

	public void setJoin(ArrayList<Group> join) {
		this.join = join;
	}

	public ArrayList<Group> getUnjoin() {
		return unjoin;
	}

	public void setUnjoin(ArrayList<Group> unjoin) {
		this.unjoin = unjoin;
	}

}
