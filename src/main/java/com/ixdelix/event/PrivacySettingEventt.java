/*
 * Pairs an int type with a friend-circle flag, both set by the constructor and exposed through
 * getters only.
 */
package com.ixdelix.event;

/**
 * 设置整体用户权限或者群组的朋友圈权限的回调
 */
public class PrivacySettingEventt {
    private int type;
    boolean isFriendCircle;
    public PrivacySettingEventt(int type,boolean isFriendCircle){
        this.type=type;
        this.isFriendCircle=isFriendCircle;
    }

    public int getType() {
        return type;
    }

    public boolean isFriendCircle() {
        return isFriendCircle;
    }
}
