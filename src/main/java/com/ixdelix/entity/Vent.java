/*
 * One posted question with its text, city, two voice payloads kept as strings, praise and comment
 * counters, and a creation time as a long.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class Vent implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public String uid;
	public String content;//问题内容
	public String city;//提问人定位地址
	public String voice;//问题的语音,base64
	public String background;//答案的语音，base64
    public int ispraise;  //是否点赞
    public int praiseCount; //点赞数量
    public int commentCount;//评论数量
    public  long createtime;
}
