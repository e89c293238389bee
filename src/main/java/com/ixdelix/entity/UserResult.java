/*
 * Wraps a parsed user response, mapping the JSON data key to user and the state key to state.
 */
package com.ixdelix.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class UserResult implements Serializable {
	private static final long serialVersionUID = 1L;
	/*用户解析后参数结果*/
   @JSONField(name = "data")
   public User user;
   @JSONField(name = "state")
   public AppState state;

}
