/*
 * Friend group with an id, a name and a friend count kept as a string.
 */
package com.ixdelix.entity;

import java.io.Serializable;

/**
 * 管理分组
 */
public class ManageGrouping implements Serializable {

    public String id;
    public String name;
    public String friend_count;

}
