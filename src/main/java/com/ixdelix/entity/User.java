package com.ixdelix.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Wide user record. Most fields default to 0, null or false unless a parser or constructor sets
 * them.
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Java accepts this non-ASCII identifier, and JSON binding by field name uses it as the key.
	 */
	public int 朋友圈是否不看他;
	public String uid;// 用户id，如果用户是外围圈子的成员，那么这个uid就是该用户（外围）创建的
	public String phone;// 电话
	public String head;// 头像
	public String headlarge;
	public String name;// 用户名（角色名）
	public String gender;// 性别
	public String sign;// 签名
	public String bind_phone;
	public String extend;
	public int role;// 子账号id
	public String hobby;//爱好
    public String address; //地址
	public String education; // 学历
	public String company; // 公司
	public String hometown; // 家乡
	public int mIsRoom;
	public int relationship;
	public String direct_count;
	public int integral; // 积分
	public String sum_integral; // 总积分
	public String sum_count;
	public String gold; // 金币
	public String sum_money;
	public String money;
	public String income; // 总金币
	public String movie;
	public String music;
	public String books;
	public String love;
	public String sortName;
	public String invitecode; // 邀请码
	public boolean isChoose;
	public int isGetMsg;
	public double balance; // 余额
	public String msg;

	public int iscomplete;
	public int isfriend; // 是否好友
	public int userType;// 0表示普通用户，1表示子账号，2表示门店账号
	/**
	 * Starts at 1, not 0, so an unset level reads as the email or phone tier.
	 */
	public int userLevel = 1;// 实名认证等级 0未具有实名 1.邮箱、手机 2.身份证 3.银行卡或驾驶证或护照4.
								// 实名认证+月收入大于1W 5.实名认证+6个月以上工商服务记录
	public int is_tmp; // 是否是临时子账号
	public int tmp_chat; // 临时子账号能否聊天（1：能，0：否）
	public int is_logistics; // 是否是物流账号，0或没有字段为非物流账号，1为物流账号
	public String remark;// 备注
	public int fansCount;
	public int followcount;
	/**
	 * Separate from the int fansCount above. The two bind to different keys and are not synced.
	 */
	public String fans_count;
	public int friendcount;
	public String friend_remark;
	public NearlyOpenShopEntity nearshop;//开店信息
	public ServiceEntity servicestation;//驿站
	public List<SimpleShop> shop_list;//绑定门店
	public int isservice;//是否在驿站提过货，1：提过，0：未提过
	public int isnearshop;//是否在附近门店有都有，1：有，0：无
	
	public String token;
	public String fg_id;
	public String fg_name;

	public String city;
	
	public int shop_status; // 0为未注册门店，1为已注册时，2为已注册后关闭
	public int isfollow; // 是否关注 0未关注 1已关注
	public int isAccount;

	/*实名认证*/
	public String card_no;
	public String password;
	public String is_house; 
	public String is_car;
	public int is_real;

    /*是否是铜牌或钻石等会员*/
	public int is_member;
	public int member_level;
	public int partner_status; //0不是转增合伙人，1是
	
	

	public int is_expired;

	/*推荐下一级人员统计*/
	public int s_brtk;
	public int c_brtk;
	public int s_bkt;
	public int c_bkt;

	public CommunityMoving dynamics;//好友动态
	public List<Picture> gallery;
	public int count; // 个数
	public double totalprice;//总销售额
	public int is_black; // 是否加入黑名单 0为未加入，1加入黑名单
	public int is_friend; // 是否加入通讯录 0为没有，1为有
	
	public String add_type; // 加入通讯录方式  0来自扫一扫 1来自通讯录 2 来自 3用户共同好友
	
	public int group_add;
	public int phone_search;
	
	/**
	 * A string, separate from the int isfollow. Each binds to its own JSON key.
	 */
	public String is_follow;
	public String profession;

	public String school;
	/*是否开启动态内容保护*/
	public int isShield;
	
	public boolean isOverThreeDay;  //随笔是否超过3天内发布
	public boolean isShow = false;
	
	
	public String createtime;
	public long birthday;
	public String website;

	/**
	 * Defaults to 我的好友 until a sort letter is assigned.
	 */
	public String sortTitle = "我的好友";//好友列表排序首字母
	public String user_label; // 特别属性（台球）
	public List<String> label = new ArrayList<>();//特别属性集合
	
	public boolean isChecked; //是否被选中
	public String distance;//距离周边人员距离
	
	//圈子/广场可见范围 
	public int circle_scope;//0 全部可见 1好友可见 2部分可见 3不给谁看
	/**
	 * These exclusion lists start empty, while circle and square start null.
	 */
	public List<TeamMember> circle_no = new ArrayList<>(); //不给谁看 
	public List<TeamMember> circle_no_he = new ArrayList<>();   //不给谁看了
	public List<String> circle;//部分可见
	
	public int square_scope;   
	public List<TeamMember> square_no = new ArrayList<>();
	public List<TeamMember> square_no_he = new ArrayList<>();
	public List<String> square;//部分可见
	
	/*好友请求消息推送新加字段*/
	public int status;//0.等待验证 1已添加  3拒绝
	
	//星汇币 元素
	public int zk;
	

	/**
	 * @param sort
	 * @param head
	 * @param name
	 * @param remark
	 * @param nameType
	 * @param newFriends
	 * @param sortTitle
	 * @param headIcon
	 */
	public User(String sort, String head, String name, String remark,
			int nameType, int newFriends, String sortTitle, String headIcon) {
		super();
		this.sort = sort;
		this.head = head;
		this.name = name;
		this.remark = remark;
		this.nameType = nameType;
		this.newFriends = newFriends;
		this.sortTitle = sortTitle;
		this.head = headIcon;
	}

	/**
	 * @param sort
	 * @param head
	 * @param name
	 * @param remark
	 * @param nameType
	 * @param sortTitle
	 * @param headIcon
	 */
	public User(String sort, String head, String name, String remark,
			int nameType, String sortTitle, String headIcon) {
		super();
		this.sort = sort;
		this.head = head;
		this.name = name;
		this.remark = remark;
		this.nameType = nameType;
		this.sortTitle = sortTitle;
		this.head = headIcon;
	}

	/**
	 * Sets only uid, sort, phone, head and name. Other fields keep their defaults, such as
	 * nameType 0.
	 */
	public User(String uid, String sort, String phone, String head, String name) {
		super();
		this.uid = uid;
		this.sort = sort;
		this.phone = phone;
		this.head = head;
		this.name = name;
	}

	/**
	 * Must be written out because other constructors exist. Without it there is no no-arg
	 * creation.
	 */
	public User() {
	}

	/**
	 * Field initializers here, such as nameType = 0, run before each constructor body even though
	 * they appear after the constructors.
	 */
	public String sort;// 排序
	public int newFriends; // 子账号拥有的新好友数量
	public int nameType = 0; // 服务器返回username类型 0：用户名，1：好友备注

    public int couponsCount;

    /**
     * Following getter and setter naming, bean-based tools see a service property as well as the
     * public servicestation field.
     */
    public ServiceEntity getService() {
		return servicestation;
	}

	public void setService(ServiceEntity service) {
		this.servicestation = service;
	}

	public NearlyOpenShopEntity getNearshop() {
		return nearshop;
	}

	public void setNearshop(NearlyOpenShopEntity nearshop) {
		this.nearshop = nearshop;
	}

	
}
