/*
 * Named group of friends with an expand flag. user starts as an empty list, so a new instance can
 * take entries without a null check.
 */
package com.ixdelix.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FriendGroupEnity implements Serializable{
    public String name;
    public List<FriendEnity> user = new ArrayList<>();
    public boolean isOpen;//是否展开列表
}
