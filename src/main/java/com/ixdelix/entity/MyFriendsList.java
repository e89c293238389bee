/*
 * Wraps a list of User friends; getList returns the field itself.
 */
package com.ixdelix.entity;

import java.util.List;

public class MyFriendsList {
    public List<User> list;

    public List<User> getList() {
        return list;
    }
}
