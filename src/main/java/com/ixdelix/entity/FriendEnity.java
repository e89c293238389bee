/*
 * Serializable friend record with string ids, text and distance, and an int isfriend code.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class FriendEnity implements Serializable{
    public String uid ;//":用户id，
    public String name  ;//":昵称，
    public String head  ;//":头像，
    public String sign  ;//":签名，
    public String gender;
    public String distance;//和我的距离（单位米）
    public int isfriend;//0表示不是好友，2表示关注，3表示好友
}
