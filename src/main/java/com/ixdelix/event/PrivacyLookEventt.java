/*
 * Bundles a friend-circle flag, an int look type and a list of team members into one mutable
 * object, with a getter and setter for each.
 */
package com.ixdelix.event;

import com.ixdelix.entity.TeamMember;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置指定用户或者指定群组的朋友圈权限的回调
 */
public class PrivacyLookEventt {
    /**
     * The only constructor overwrites this, so the empty list is always replaced by the caller's
     * list, which is stored by reference and may be null.
     */
    private List<TeamMember> idList=new ArrayList<TeamMember>();
    private int look_type;
    boolean isFriendCircle;

    public PrivacyLookEventt(boolean isFriendCircle, int loch_type, List<TeamMember>uids){
        this.isFriendCircle=isFriendCircle;
        this.look_type=loch_type;
        this.idList=uids;
    }

    public List<TeamMember> getIdList() {
        return idList;
    }

    public void setIdList(List<TeamMember> idList) {
        this.idList = idList;
    }

    public boolean isFriendCircle() {
        return isFriendCircle;
    }

    public void setFriendCircle(boolean isFriendCircle) {
        this.isFriendCircle = isFriendCircle;
    }

    public int getLook_type() {
        return look_type;
    }

    public void setLook_type(int look_type) {
        this.look_type = look_type;
    }
}
