/*
 * Extends the SDK's TCGroup with app-specific group data. Set methods named for keys such as id,
 * createtime, name and count forward each value to the matching TCGroup setter, so a bean-style
 * JSON parse stores those values in the base class rather than in fields here. The keys extend,
 * list and user map to fields through @JSONField. The remaining public fields hold role,
 * permission, member and label data, plus view state such as unread count, visibility and
 * expansion.
 */
package com.ixdelix.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.lzy.ninegrid.ImageInfo;
import com.cynora.thinkchatsdk.entity.TCGroup;

import java.util.ArrayList;
import java.util.List;

public class Group extends TCGroup {
    private static final long serialVersionUID = 1L;

    public int type;
    public String content;
    public String address;
    public int number;
    public double lat;
    public double lng;
    public int communityid;
    public String join_money;
    public int check_type;
    public int tourist_look;
    public int search_show;
    public int join_type;
    public String current_role;

    @JSONField(name = "extend")
    public GroupExtend extend;
    public int is_tmp_chat;//    "is_tmp_chat": 0,是否是临时聊天群
    public int mUnreadCount = 0; // 未读消息数
    public boolean isShow = false; // 是否显示

    /**
     * Starts as an empty list, so callers can add images without first checking for null.
     */
    public ArrayList<ImageInfo> imageInfo = new ArrayList<ImageInfo>();
    public String current_nickname;
    public String current_name;
    public int current_getmsg;
    public int current_is_top;
    // 圈子
    @JSONField(name = "list")
    public List<User> mUserList;
    public int isaudit;// "isaudit": 0,是否需要社团审批（0不需要审批，1需要审批）
    public int is_banned;// "is_banned": 0,社团是否禁言（0允许说话，1禁止说话）
    public int is_add_friend;// "is_add_friend": 0,加为好友是否需要申请（0不用申请，1需要申请）
    public int invite_check;// "invite_check": 0,邀请好友入群是否需要圈主审批（0不需要审批，1需要审批）
    public int autointo;// "autointo": 1,用户输入入群密码后系统自动进群（0不自动进群，1自动进群）
    public List<TeamMember> users; // 普通成员
    public List<TeamMember> manages; // 管理员
    public TeamMember lord; // 圈主
    public String distance; // 距离

    public int maxCount;
    public int user_count; // 总人数
    @JSONField(name = "user")
    public User user;
    /** 群标签 */
    public List<String> labels;
    /** 标签列表 */
    public List<LabelEnity> group_labels;

    public boolean isExpend;
    public ExpectedIncomeEnity expectedIncomeEnity;

    /**
     * Stores the value through TCGroup.setGroupID rather than in a field of this class.
     */
    public void setId(String value) {
        super.setGroupID(value);
    }

    public void setCreatetime(long value) {
        super.setGroupCreateTime(value);
    }

    public void setDescription(String value) {
        super.setGroupDescription(value);
    }

    public void setGetmsg(int value) {
        super.setGroupGetMsg(value);
    }

    public void setIsjoin(int value) {
        super.setGroupIsJoin(value);
    }

    public void setName(String value) {
        super.setGroupName(value);
    }

    /**
     * count goes to setGroupMenberCount in the base class and is kept apart from the user_count
     * field below.
     */
    public void setCount(int value) {
        super.setGroupMenberCount(value);
    }

    public void setLogosmall(String value) {
        super.setGroupLogoSmall(value);
    }

    public void setLogoLarge(String value) {
        super.setGroupLogoLarge(value);
    }
    
    public int isMall;
}
