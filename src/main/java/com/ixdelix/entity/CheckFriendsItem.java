/*
 * Serializable friend-check entry that pairs a phone number with a type code. uid and isfollow are
 * left unset by both constructors.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class CheckFriendsItem implements Serializable{

	private static final long serialVersionUID = 1L;

	public String uid;
   public int isfollow;//：0陌生人，1已关注，2双粉
   public String phone;
   public int type;//2.代表特定好友
   /**
    * Sets only phone and type.
    */
   public CheckFriendsItem(String phone,int type) {
	   super();
	   this.phone = phone;
	   this.type = type;
   }
   
   public CheckFriendsItem() {
   }
}
