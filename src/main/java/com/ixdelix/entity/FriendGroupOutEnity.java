/*
 * Wraps a single FriendGroupEnity held in a package-private field that the getter and setter
 * expose.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class FriendGroupOutEnity implements Serializable{
    FriendGroupEnity fg;

    public FriendGroupEnity getFg() {
        return fg;
    }

    public void setFg(FriendGroupEnity fg) {
        this.fg = fg;
    }
}
