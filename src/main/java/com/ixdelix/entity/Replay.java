/*
 * Serializable reply record linking two users by uid and name, with the reply text and its
 * creation time.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class Replay implements Serializable{
    
	private static final long serialVersionUID = 1L;
	
	public int id;
    public String uid;
    public String fuid;
    public String uname;
    public String fname;
    public String content;
    public long createtime;
    
}
