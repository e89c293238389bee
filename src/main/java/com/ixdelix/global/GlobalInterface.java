/*
 * Holds the server endpoint paths as public static String fields, one field per operation, grouped
 * loosely by module prefixes such as /User/Api, /group/api, /Shop/Api, /Nearshop/Api, /order/api,
 * /goods/api and /caigou/api. Each value is only a path that begins with a slash, with no scheme,
 * host or query string, so a full request address needs a base part joined in front of it. Nothing
 * here is computed or checked, and callers read the values as static fields. The fields are not
 * final, so assigning to one changes the path that every later reader sees. Several names map to
 * exactly the same path, and several paths differ only in letter case.
 */
package com.ixdelix.global;

/**
 * Acts only as a namespace: it declares no constructor and no instance fields, so the default
 * public constructor exists but an instance carries nothing, and every member is reached
 * statically. Because the fields are public and mutable, the class is shared global state;
 * reassigning one, for example in a test, affects every caller in the same class loader until it
 * is set back.
 */
public class GlobalInterface {

//注册
    public static String REGIST = "/user/Api/regist";
    // 登录
    public static String LOGIN = "/User/Api/login";
    //第三方登录
    public static String THIRD_LOGIN="/User/Api/login2";
    //第三方注册
    public static String REGISTTHIRD="/User/Api/regist2";

    //    用户详情
    public static String USER_INFO = "/User/Api/user_info";
    // 完善信息
    public static String COMPLETEINFO = "/user/api/CompleteInfo";
    // 验证码
    public static String GETCODE = "/User/Api/getCode";

    // 绑定手机
    public static String BINDPHONE = "/User/Api/bindPhone";
    //检验手机号码
    public static String CHECKPHON = "/User/Api/checkPhone";

    // 验证码登录
    public static String LOGIIN_CODE = "/User/Api/code_login";
    //    官方微圈
    public static String CIRCLELIST = "/User/Api/circleList";
    // 朋友圈消息（点赞和评论）、清空消息
    public static String CIRCLEMESSAGE = "/User/Api/circleMessage";
    /**
     * Shares the /User/Api/ prefix and the circleMessage stem with CIRCLEMESSAGE above, but it is
     * a separate path; the comment above covers both of these fields, in the same order as they
     * are declared.
     */
    public static String EMPTYCIRCLEMESSAGE = "/User/Api/emptyCircleMessage";

    /*
    吐槽添加
     */
    public static String VENTADD = "/user/api/ventAdd";
    // 微圈列表
    public static String VENTLISTS = "/user/api/ventLists";
    //点赞
    public static String VENTPRAISE = "/user/api/ventPraise";
    //吐槽添加评论
    public static String VENTCOMMENT = "/user/api/ventComment";
    // 吐槽详情
    public static String VENTDETAIL = "/user/api/ventDetail";
    //吐槽评论列表
    public static String VENTCOMMENTLISTS = "/user/api/ventCommentLists";

    //    广告位列表
    public static String PAGECONTENT = "/Home/Api/pageContent";
    //首页欢迎页
    public static String WELCOME = "/Home/Api/welcome";
    //首页广告
    public static String POSITION_LIST = "/Home/Api/position_list";
    //展示页面
    public static String SHOWPAGE = "/Home/App/showpage";
    //版本更新
    public static String VERSION_UPDATE = "/version/api/update";

    //    粉丝列表
    public static String FG_USER_LIST = "/User/Api/fg_user_list";
    //    关注解除关注
    public static String FOLLOW = "/User/Api/follow";


    //普通群组
    public static String GENERALGROUP = "/group/api/generalGroup";
    //我的群组
    public static String MYGROUP = "/group/api/myGroup";
    //用户收藏
    public static String USERCOLLECTION="/User/Api/userCollection";
    //我的收藏
    public static String MY_COLLECTION="/User/Api/myCollection";
    //我的收藏列表
    public static String MY_COLLECTION_LIST = "/user/api/collectLists";

//    查询粉丝,关注
    public static String GET_USER_FRIENDS_FOLLOWER = "/user/api/getUserNumbers";
    //收藏商品
    public static String COLLECT_GOODS = "/goods/api/goodsCollect";

    /**
     * Uses the tmp_friend segment, which also appears in ADD_TMP_FRIEND and TMP_FRIEND_CHECK
     * further down, but as the bare path; the three are distinct strings, so using the wrong field
     * sends the request to a different route.
     */
    public static String TEMP_FRIEND="/User/Api/tmp_friend";
    /**
     * FOLLOWLIST and FOLLOW both sit under /User/Api/ but end in followList and follow; the two
     * are not interchangeable even though one segment contains the other.
     */
    public static String FOLLOWLIST="/User/Api/followList";


    //    好友申请
    public static String NEW_FRIEND = "/User/Api/new_friend";
    //    创建朋友圈
    public static String CREATE_FRIEND_GROUP = "/User/Api/create_friend_group";
    //    查询朋友分组
    public static String FRIEND_GROUP = "/User/Api/friend_group";
    //    好友和群（转发选人）
    public static String GETFRIENDGROUP = "/User/Api/getFriendGroup";
    //    修改好友分组
    public static String EDIT_FRIEND_GROUP = "/User/Api/edit_friend_group";
    //    更新好友分组
    public static String UPDATEFRIENDGROUP = "/User/Api/updateFriendGroup";
    //    删除朋友圈
    public static String DELETE_FRIEND_GROUP = "/User/Api/delete_friend_group";
    //    添加临时好友
    public static String ADD_TMP_FRIEND = "/User/Api/add_tmp_friend";
    //    添加好友
    public static String ADD_FRIEND = "/User/Api/add_friend";
    //    查询好友是否存在
    public static String FRIEND_CHECK = "/User/Api/friend_check";
    //    查询临时好友是否在好友列表
    public static String TMP_FRIEND_CHECK = "/User/Api/tmp_friend_check";
    //    删除好友
    public static String DELETE_FRIEND = "/User/Api/delete_friend";
    //    搜索好友
    public static String SEARCH_USER = "/User/Api/search_user";
    //给好友设置备注
    public static String SET_REMARK = "/User/Api/set_remark";
    //    推荐给好友
    public static String SEND_TO_FRIENDS = "/user/api/Recommend";
    //    聊天设置
    public static String SET_CHAT_SETTING = "/User/api/setChatSetting";
    //    聊天详情
    public static String CHAT_DETAIL = "/User/Api/chatDetail";
    //    申请合作伙伴
    public static String APPLY_PARTNER = "/User/Api/apply_partner";
    //    合作伙伴支付
    public static String PAY_PARTNER = "/User/Api/pay_partner";
    //    申请VIP
    public static String APPLYVIP = "/User/Api/applyVip";
    //    附近群组
    public static String NEAR_GROUP = "/Group/Api/near_group";
    //    粉团详情
    public static String DETAIL = "/group/api/detail";
    //得到用户圈子权限列表
    public static String GET_USER_AUTHORITY = "/group/api/getUserAuthority";
    //得到兴趣圈子权限列表
    public static String GET_HOBBY_GROUP_USER_AUTHORITY = "/group/api/getIntrestAuth";
    //兴趣圈子名称
    public static String GET_HOBBY_NAME = "/group/api/interestGroupName";
    //加入兴趣群
    public static String ADDINTERGROUP = "/group/api/addIntergroup";
    //得到社区圈子列表
    public static String GET_COMMUNITY_GROUP_LIST = "/group/api/getGroupLists";

    //    附近的人
    public static String NEAR_USER = "/User/Api/near_user";

    //    加入微群
    public static String SIGNUP = "/group/api/signup";
    //    微群列表
    public static String GROUPLISTS = "/group/api/groupLists";
    //    群成员列表
    public static String GROUPUSERLIST = "/group/api/groupUserList";
    //    群二维码
    public static String GROUPQRCODE = "/Group/Api/groupQRcode";
    //    群标签
    public static String GROUP_LABEL = "/Group/Api/group_label";
    //    群公告列表
    public static String ANNOUNCEMENTLIST = "/group/api/announcementList";
    //    个人中心
    public static String LISTS = "/user/api/lists";
    //    编辑个人资料
    public static String EDITUSERCARD = "/group/api/editUserCard";

    //    注册协议
    public static String REGISTAGREEMENT = "/user/api/registAgreement";

    //    忘记密码
    public static String FORGET_RESET_PASSWORD = "/user/api/resetPassword";
    //    修改密码
    public static String MODIFY_PASSWORD = "/user/api/editPwd";
    //    检测手机号直接是否存在
    public static String CHECKIN = "/user/api/checkIn";
    //    相册列表
    public static String GALLERYLISTS = "/user/api/galleryLists";
    //    添加相册
    public static String ADDGALLERY = "/user/api/addGallery";
    //    删除相册
    public static String DELETEGALLERY = "/user/api/deleteGallery";

    //    动态列表
    public static String DYNAMICSLIST = "/group/api/dynamicsList";
    //    动态详情
    public static String DYNAMICSDETAIL = "/group/api/dynamicsDetail";
    //    动态点赞
    public static String DYNAMICSPRAISE = "/group/api/dynamicsPraise";
    //    动态投票
    public static String DYNAMICSVOTE = "/group/api/dynamicsVote";
    //    动态收藏
    public static String DYNAMICSCOLLECTION = "/group/api/dynamicsCollection";
    //    动态，点赞评论用户列表
    public static String DYNAMICSPRAISEUSERLIST = "/group/api/dynamicsPraiseUserlist";
    //    动态添加评论
    public static String DYNAMICSADDCOMMENT = "/group/api/dynamicsAddcomment";
    //    动态屏蔽
    public static String DYNAMICSSHIELD = "/group/api/dynamicsShield";
    //    动态评论列表
    public static String DYNAMICSCOMMENTLIST = "/group/api/dynamicsCommentlist";
    //    动态回复列表
    public static String GET_MOVING_COMMENT_LIST = "/group/api/replayLists";
    //    添加动态
    public static String ADDDYNAMICS = "/group/api/addDynamics";
    //    转发添加动态
    public static String FORWARDDAYNAMICS = "/group/api/addDynamics";
    //    动态浏览次数
    public static String DYNAMICSBROWSE = "/group/api/dynamicsBrowse";
    //    动态删除
    public static String DELETEDYNAMICS = "/group/api/deleteDynamics";

    //    群站内邀请联系人列表
    public static String GROUPINVITEUSERLIST = "/group/api/groupInviteUserList";

    //    注册激活码
    public static String REGADSHOP = "/Shop/Api/regAdShop";
    /**
     * Differs from REGADSHOP on the line above only by the Ad in its last segment, and the comment
     * above belongs to REGADSHOP alone; both fields sit under /Shop/Api/ next to REGMEMBER.
     */
    public static String REGSHOP = "/Shop/Api/regShop";
    //    注册会员
    public static String REGMEMBER = "/Shop/Api/regMember";

    //    定位社区：
    public static String LOCATIONCOMMUNITY = "/group/api/locationCommunity";
    //    社区列表
    public static String COMMUNITYLIST = "/group/api/communityList";


    //选择社区
    public static String VALSELECTCOMMUNITY = "/group/api/valSelectcommunity";
    //社区关注
    public static String FOLLOWCOMMUNITY = "/group/api/followCommunity";

    // 设置
    public static String SETTING = "/group/api/setting";

    // 设置社区管理
    public static String SETGROUPMANAGER = "/group/api/setGroupManager";
    /**
     * Holds exactly the same text as SETGROUPMANAGER on the line above,
     * /group/api/setGroupManager; the two are independent fields, so reassigning one at run time
     * leaves the other unchanged and the two values can then differ.
     */
    public static String SET_GROUP_MANAGER = "/group/api/setGroupManager";
    //申请社区管理员
    public static String APPLYGROUPMANAGER = "/group/api/applyGroupManager";
    //社区管理员列表
    public static String GROUPMANAGER = "/group/api/groupManager";
    // 邀请
    public static String INVITE = "/group/api/invite";
    // 同意申请
    public static String AGREEAPPLY = "/group/api/agreeApply";
    // 拒绝申请
    public static String DISAGREEAPPLY = "/group/api/disagreeApply";
    // 同意邀请
    public static String AGREEINVITE = "/group/api/agreeInvite";
    // 拒绝邀请
    public static String DISAGREEINVITE = "/group/api/disagreeInvite";
    // 创建社区
    public static String CREATECITYLIST = "/group/api/addCommunity";
    // 报名列表
    public static String SIGNUPUSERLIST = "/group/api/signupUserlist";
    //报名用户
    public static String APPLY = "/group/api/apply";
    //用户被屏蔽
    public static String SHIELDUSER = "/group/api/shieldUser";
    // 退出群聊
    public static String QUIT = "/group/api/quit";
    // 城市列表
    public static String CITYLIST = "/group/api/citylist";
    // 联系我们
    public static String CONTACTUS = "/group/api/contactUs";
    // 获取群名称
    public static String GETGROUPNAME = "/group/api/getGroupname";
    // 隐私设置开关
    public static String PRIVACYSETTING = "/User/Api/privacySetting";
    // 享福利列表
    public static String MEMBERWELFARE = "/Shop/Api/memberWelfare";
    // 享福利添加
    public static String ADDMEMBERWELFARE = "/Shop/Api/addMemberWelfare";
    // 享福利删除
    public static String DELETEMEMBERWELFARE = "/Shop/Api/deleteMemberWelfare";
    // 享福利标签展示
    public static String FASTCATES = "/Nearshop/Api/fastCates";
    // 领取
    public static String EXCHANGE = "/Nearshop/Api/exchange";
    // 领取
    public static String EXCHANGEGOODS = "/Nearshop/Api/exchangeGoods";
    // 店铺详情
    public static String SHOPDETAIL = "/Shop/Api/detail";
    // 创建团队
    public static String CREATE_TEAM = "/group/api/add";
    // 移除团队成员
    public static String REMOVE_TEAM_MEMBER = "/Group/Api/remove";
    // 附近商铺
    public static String NEARSHOP = "/Shop/Api/nearShop";
    // 搜索商铺
    public static String SHOPSEARCH = "/Shop/Api/shopSearch";
    //删除购物车
    public static String DELETE_SHOP_CAR_GOODS = "/order/api/deleteGoods";
    //调整购物车商品数量
    public static String AJUST_SHOP_CAR_NUM = "/order/api/adjustCount";
    //去结算
    public static String USER_SETTLEMENT = "/order/api/settlement";
    //快速结算
    public static String GO_BUY_AT_ONCE = "/order/api/nowSettlement";
    //快速提交订单
    public static String GO_BUY_AT_ONCE_SUBMIT = "/order/api/nowSubmitOrder";


    // 商铺分类商铺列表
    public static String SHOPGOODSLIST = "/Shop/Api/shopGoodsList";
    //删除收获地址
    public static String DELETE_ADDRESS = "/order/api/deleteAddress";
    //编辑收货地址
    public static String EDIT_ADDRESS = "/order/api/editAddress";
    // 附近商品分类
    public static String NEARSHOPCAT = "/Nearshop/Api/nearShopCat";
    // 添加评论
    public static String ADD_COMMENT = "/goods/api/addComment";
    // 商铺评论列表
    public static String STORECOMLIST = "/Nearshop/Api/storeComList";
    // 进商铺
    public static String SHOPNOEXIST = "/Nearshop/Api/shopNoExist";

    // 商铺认领
    public static String SHOPCLAIM = "/Nearshop/Api/shopClaim";

    // 商铺搜索
    public static String SHOPSEARCHREC = "/Shop/Api/shopSearchRec";
    // 搜索商品分类
    public static String SEARCHCATREC = "/Nearshop/Api/searchCatRec";
    // 商铺二维码
    public static String SHOPQRCODE = "/Shop/Api/shopQRcode";
    // 团队成員
    public static String SECRETARYLIST = "/User/Api/secretaryList";
    // 设置添加成員
    public static String SETSECRETARYLOOK = "/User/Api/setSecretaryLook";
    // 悬赏招聘
    public static String REWARDRANKING = "/User/Api/rewardRanking";
    // 悬赏广播的群：可选的群、已加的群、加入、移除
    public static String GROUPBROADCAST = "/User/Api/groupBroadcast";
    /**
     * GETGROUPBROADCAST, ADDGROUPBROADCAST and REMOVEGROUPBROADCAST follow GROUPBROADCAST under
     * the same /User/Api/ prefix, each adding a leading verb (get, add or remove) to its
     * groupBroadcast segment.
     */
    public static String GETGROUPBROADCAST = "/User/Api/getGroupBroadcast";
    /**
     * Differs from the field on the next line only in the verb at the start of the last segment,
     * addGroupBroadcast against removeGroupBroadcast.
     */
    public static String ADDGROUPBROADCAST = "/User/Api/addGroupBroadcast";
    public static String REMOVEGROUPBROADCAST = "/User/Api/removeGroupBroadcast";

    // 评论
    public static String USERCOMMENTLIST = "/User/Api/userCommentList";
    // 团队详情
    public static String SECRETARYDETAIL = "/User/Api/secretaryDetail";
    // 用户点赞
    public static String USERZAN = "/User/Api/userZan";
    // 用户评论
    public static String USERCOMMENT = "/User/Api/userComment";
    // 我的评论
    public static String MYCOMMENT = "/User/Api/myComment";
    // 用户举报
    public static String REPORT = "/User/Api/report";
    /**
     * USER_REPORT and REPORT on the line above differ only in letter case, /user/api/report
     * against /User/Api/report; String.equals treats them as different values, so code that
     * compares a path with one of them will not match the other.
     */
    public static String USER_REPORT = "/user/api/report";
    // 预期收入列表
    public static String EXPECTEDINCOMELIST = "/User/Api/expectedIncomeList";
    // 悬赏发布
    public static String RELEASECIRCLE = "/User/Api/releaseCircle";
    // 标签
    public static String LABELS = "/User/Api/user_label";
    // 圈名片
    public static String SQUAREUSERINFO = "/User/Api/squareUserInfo";
    // 关于我的圈名片
    public static String MYTEAM = "/User/Api/myTeam";
    // Vip聚集地列表
    public static String MEMBERSHOP = "/shop/api/memberShop";
    // 超级买手生成
    public static String IMPLMEMBE = "/Shop/Api/implMembe";
    //Vip信息展示
    public static String MEMBERLIST = "/Shop/Api/memberList";
    //会员分组
    public static String MEMBERGROUP = "/Shop/Api/memberGroup";
    // 超级买手发送消息
    public static String SENDNEARMESSAGE = "/shop/api/sendNearMessage";
    // 悬赏查看支付状态
    public static String CHECKREDBOX = "/User/Api/checkRedBox";
    // 职业选择
    public static String CAREER = "/User/Api/career";
    // 编辑群组
    public static String COMPLETE_EDIT_GROUP = "/Group/Api/editGroup";

    // 群主转让
    public static String GROUPLORDTRANSFER = "/Group/Api/groupLordTransfer";
    // 广场列表
    public static String SQUARE_LIST = "/User/Api/squareList";
    // 广场详情
    public static String SQUARE_DETAIL = "/User/api/squareDetail";
    // 广场置顶列表
    public static String SQUARE_TOP_LIST = "/User/api/squareTopList";
    // 广场搜索推荐
    public static String SQUARE_SEARCH_RECOMMEND = "/User/api/squareSearchRecommend";
    //搜索圈子
    public static String SEARCHGROUP = "/group/api/search";


    // 广场搜索列表
    public static String SQUARE_SEARCH_LIST = "/User/Api/squareSearchList";
    // 关注店铺
    public static String FOLLOW_SHOP = "/shop/api/follow";

    // 广场悬赏
    public static String SQUARE_REWARD = "/User/Api/squareReward";
    // 接单的订单列表
    public static String LOGISTICSORDER = "/User/Api/logisticsOrder";
    // 反馈
    public static String FEEDBACK = "/User/Api/feedback";
    /**
     * USER_FEEDBACK and FEEDBACK differ only in case, /user/api/feedback against
     * /User/Api/feedback, and so are unequal strings for any exact comparison.
     */
    public static String USER_FEEDBACK = "/user/api/feedback";
    // 物流统计
    public static String LOGISTICSSTATISTICS = "/User/Api/logisticsStatistics";
    // 物流统计
    public static String LOGISTICSWORK = "/User/Api/logisticsWork";
    // 反馈类型
    public static String FEEDBACK_TYPE = "/User/Api/feedback_type";
    // 收藏店铺
    public static String COLLECT_SHOP = "/shop/api/shopCollect";
    /**
     * USERCONSUMPTIONGOLD and USERCONSUMPTION on the next line carry the same trailing comment but
     * end in different segments, userConsumptionGold and userConsumption, both under /Shop/Api/.
     */
    public static String USERCONSUMPTIONGOLD = "/Shop/Api/userConsumptionGold";//购买商品
    public static String USERCONSUMPTION = "/Shop/Api/userConsumption";//购买商品
    /**
     * Shares the /Shop/Api/ prefix with the two fields above; its last segment begins with my
     * rather than user.
     */
    public static String MYCONSUMPTION = "/Shop/Api/myConsumption";// 我的消费
    /**
     * Uses the lowercase /user/api/ prefix, unlike most of the /User/Api/ entries around it; the
     * casing is part of the string and must be kept exactly when the path is edited.
     */
    public static String IMPORTCONTACT = "/user/api/importContact";// 获取联系人列表
    /**
     * Sits under /Nearshop/Api/, while its neighbours use /Shop/Api/, so this request goes to a
     * different module prefix from the search and statistics calls next to it.
     */
    public static String EXCHANGESHOP = "/Nearshop/Api/exchangeShop";// 转让店铺
    /**
     * USERSEARC is the field name as declared, but the path ends in userSearch, so a search for
     * the field name and a search for the path text return different matches.
     */
    public static String USERSEARC = "/Shop/Api/userSearch";// 店铺用户搜索
    /**
     * HOTSEARCH, REMOVESEARCH and USERSEARC all use /Shop/Api/, so the search-related calls in
     * this group share one prefix.
     */
    public static String HOTSEARCH = "/Shop/Api/hotSearch";// 热门搜索
    public static String REMOVESEARCH = "/Shop/Api/removeSearch";// 删除搜索记录
    /**
     * USERDETAIL is /user/api/detail, a different path from USER_INFO (/User/Api/user_info) and
     * from SHOPDETAIL (/Shop/Api/detail), which ends in the same segment under another module.
     */
    public static String USERDETAIL = "/user/api/detail";// 用户详情
    /**
     * Belongs to the red box group under /User/Api/, with CHECKREDBOX, REDBOXDETAIL, OUTREDBOX,
     * LOOKREDBOX, USERREDBOX and SENDREDBOX; each of these fields has its own path.
     */
    public static String RECEIVEREDBOX = "/User/Api/receiveRedBox";// 领取红包
    /**
     * Sits under /Shop/Api/ and is separate from LOGISTICSSTATISTICS, which uses /User/Api/.
     */
    public static String SHOPSTATISTICS = "/Shop/Api/shopStatistics";// 店铺统计

    /**
     * The prefix here is /Shop/api/, with a capital S and a lowercase api, a third casing beside
     * the /Shop/Api/ and /shop/api/ forms used elsewhere in this class; SEARCHCOUPON and USECOUPON
     * below use the same mixed form.
     */
    public static String FEELIST = "/Shop/api/feeList";// 充值记录
    /**
     * Uses the /Shop/Api/ form; ANNOUNCEMENTLIST and SERVICE_COMMUNITY_SEND_NOTIFY are separate
     * paths under the group and service prefixes.
     */
    public static String ADDSHOPNOTICE = "/Shop/Api/addShopNotice";// 添加公告
    /**
     * UPDATEINFO ends in updateInfo under /Shop/Api/, and COMPLETEINFO under /user/api/ is a
     * different path.
     */
    public static String UPDATEINFO = "/Shop/Api/updateInfo";// 更新信息
    /**
     * SEARCHCOUPON and USECOUPON sit under /Shop/api/, while the coupon calls further down, such
     * as GET_CONOUS and USE_CONOUS, sit under /nearshop/api/; the two sets are distinct paths.
     */
    public static String SEARCHCOUPON = "/Shop/api/searchCoupon";// 领取优惠券
    /**
     * USECOUPON ends in useCoupon, singular, while USE_CONOUS ends in useCoupons; the trailing s
     * alone makes them different routes.
     */
    public static String USECOUPON = "/Shop/api/useCoupon";// 使用优惠券

    /**
     * REMOVE and REMOVE_TEAM_MEMBER (/Group/Api/remove) differ only in letter case, so
     * String.equals sees them as different values.
     */
    public static String REMOVE = "/group/api/remove";// 删除
    /**
     * ADDNEARYGOODS and ADDGOODS three lines down share the last segment addGoods but use
     * /Nearshop/Api/ and /Shop/Api/; only the prefix decides which route is reached.
     */
    public static String ADDNEARYGOODS = "/Nearshop/Api/addGoods";// 添加商品
    /**
     * EDITGOODS and GOODSLISTS use /Shop/Api/, while PURCHASE_SHOP_GOODS_LIST, which ends in the
     * same goodsLists segment, uses /caigou/api/.
     */
    public static String EDITGOODS = "/Shop/Api/editGoods";// 编辑商品
    public static String GOODSLISTS = "/Shop/Api/goodsLists";// 商品列表
    public static String ADDGOODS = "/Shop/Api/addGoods";// 添加商品
    /**
     * Uses the lowercase /shop/api/ prefix, matching MEMBERSHOP and FOLLOW_SHOP rather than the
     * /Shop/Api/ form of its neighbours.
     */
    public static String COMHASSHOP = "/shop/api/comHasShop";// 创建店铺时判断
    /**
     * Uses the capitalised /Goods/Api/ prefix, like the category and goods-list paths, whereas the
     * goods comment and forward paths use /goods/api/.
     */
    public static String LOOKRECORD = "/Goods/Api/lookRecord";// 浏览记录

    /**
     * CATEGORYPERSONLISTS and CATEGORYGIFTLISTS sit under /Goods/Api/ beside LOVE_SHOP_MAIN's
     * categoryLists; all three end in a segment that finishes with Lists.
     */
    public static String CATEGORYPERSONLISTS = "/Goods/Api/categoryPersonLists";
    public static String CATEGORYGIFTLISTS = "/Goods/Api/categoryGiftLists";
    /**
     * VERIFIED ends in verified, and VERIFIED_STATUS ends in the snake_case verified_status, in
     * the same style as user_info and friend_check.
     */
    public static String VERIFIED = "/User/Api/verified";
    public static String VERIFIED_STATUS = "/User/Api/verified_status";
    /**
     * GETPRIVACY and PRIVACYSETTING share /User/Api/ but end in different segments, getPrivacy and
     * privacySetting.
     */
    public static String GETPRIVACY = "/User/Api/getPrivacy";

    //    当前位置信息列表
    public static String AREALISTS = "/Home/Api/areaLists";

    //    消费记录
    public static String EXPENSES_RECORD = "/User/Api/expenses_record";

    //    红包详情
    public static String  REDBOXDETAIL = "/User/Api/redBoxDetail";

    //    服务列表
    public static String SERVICELIST = "/Service/Api/serviceList";
    //    服务社区详情
    public static String SERVICE_COMMUNITY_DETAIL = "/service/api/myService";
    //    管理的服务社区列表
    public static String SERVICE_MANAGER_COMMUNITY = "/service/api/serviceCommunitylist";
    //    服务社区成员列表
    public static String SERVICE_COMMUNITY_MEMBER_LIST = "/service/api/serviceCommunityUserlist";
    //    添加联系人
    public static String SERVICE_ADD_CONTACT = "/service/api/addContact";
    //    删除联系人
    public static String DELETE_SERVICE_COMMUNITY_CONTACT = "/service/api/deleteContact";
    //    发布公告
    public static String SERVICE_COMMUNITY_SEND_NOTIFY = "/service/api/addAnnouncement";
    //    删除公告
    public static String DELETE_SERVICE_COMMUNITY_SEND_NOTIFY = "/service/api/deleteAnnouncement";

    //   推广二维码
    public static String USERQRCODE = "/User/Api/userQRcode";

    // 搜索订单
    public static String SEARCHORDER= "/Order/Api/searchOrder";

    // 获取收货人地址列表
    public static String USER_ADDRESS_LIST= "/order/api/listAddress";

    // 新增收货地址
    public static String ADD_ADDRESS= "/order/api/addAddress";

    // 添加到购物车
    public static String ADD_TO_SHOP_CART= "/order/api/addCart";

    // 获取购物车数据
    public static String SHOP_CART_LIST = "/order/api/cart";

    // 商品购物车是否选中操作
    public static String GOODS_ITEM_CHECKED= "/order/api/selected";

    // 创建订单
    public static String SUBMIT_ORDER = "/order/api/submitOrder";

    // 所有订单数量
    public static String ALL_ORDER_LIST_NUM = "/order/api/listsNumber";

    // 订单各状态数量
    public static String ORDER_LIST_STATUS_DATA = "/order/api/listsNumber";

    // 所有订单列表
    public static String ALL_ORDER_LIST = "/order/api/orderLists";

    // 可评论订单列表
    public static String ORDER_CAN_COMMENT_LIST = "/order/api/orderCommentLists";

    // 订单详情
    public static String GET_ORDER_DETAIL = "/order/api/orderDetail";

    // 用户取消订单
    public static String CANCLE_ORDER = "/order/api/orderCancel";

    // 发货
    public static String SENDORDER = "/order/api/sendOrder";

    // 确定收货
    public static String SURE_RECEIVE_GOODS = "/order/api/sureReceipt";

    // 获取提交订单页数据
    public static String ORDER_PAY_DETAIL = "/order/api/payDetail";

    //物流公司列表
    public static String EXPRESS= "/order/api/express";

    /**
     * 购物车商家客服列表
     */
    public static String GET_CUSTOM_SERVICE = "/user/api/getCustomService";

    //申请售后
    public static String RETURNGOODS= "/order/api/returnGoods";
    //申请退货
    public static String APPLY_RETURN_GOODS = "/order/api/returnGoods";
    //申请退款
    public static String APPLY_RETURN_MONEY = "/order/api/returnMoney";
    //确认收货信息并且提交

    public static String SURELORDER= "/user/api/sureLOrder";
 //申请记录
 public static String LOOKRETURN= "/order/api/lookReturn";
//   历史申请记录操作
public static String PROCESSRETURN= "/order/api/processReturn";
    //购买成功提交支付宝支付的接口
    public static String ORDER_PAY= "/order/api/pay";
    //收货后支付
    public static String AFTER_GOODS_GETED_PAY = "/order/api/pay";
    //支付
    public static String PAY = "/User/Api/pay";
    //充值
    public static String RECHARGE_G_OR_LOVELIFE_WALLET = "/user/api/pay";
    //充值说明
    public static String GET_RECHARGE_G_DES = "/user/api/getRechargeText";
    /**
     * SETINVITE sits under /User/Api/, while INVITE and INVITEFRIENDS use group prefixes, so these
     * are three distinct paths despite the shared word.
     */
    public static String SETINVITE= "/User/Api/setInvite";
    //设置不看他好选项
    public static String  SETSCOPENOLOOK = "/User/Api/setScopeNoLook";
    //是否设置了钱包支付密码
    public static String  ISSETPAYPASSWORD = "/User/Api/isSetPayPassword";
    //设置钱包支付密码
    public static String  SETPAYPASSWORD = "/User/Api/setPayPassword";
    //修改钱包支付密码
    public static String  UPDATEPAYPASSWORD = "/User/Api/updatePayPassword";
    //设置钱包发送验证码给用户
    public static String  FORGETPAYPASSWORD1 = "/User/Api/forgetPayPassword1";
    //钱包忘记密码验证短信随机码
    public static String  FORGETPAYPASSWORD2 = "/User/Api/forgetPayPassword2";
    //钱包忘记密码修改密码
    public static String  FORGETPAYPASSWORD3 = "/User/Api/forgetPayPassword3";
    //提现
    public static String  EXTRACT = "/User/Api/extract";
    /**
     * USERINVITELIST and SETINVITE are both under /User/Api/; only their last segments,
     * userInviteList and setInvite, tell them apart.
     */
    public static String  USERINVITELIST = "/User/Api/userInviteList";
    /**
     * GETUSERPOINT ends in getUserPoint under /User/Api/, following the same pattern as
     * GET_USER_FRIENDS_FOLLOWER, which ends in getUserNumbers under /user/api/.
     */
    public static String  GETUSERPOINT = "/User/Api/getUserPoint";
    /**
     * INVITEFRIENDS uses /Group/Api/ with capitals, while ADDACTIVITY on the next line uses
     * /group/api/; each field keeps its own casing.
     */
    public static String INVITEFRIENDS = "/Group/Api/inviteFriends";
    /**
     * The activity calls begin here and continue through ACTIVITYDETAIL, the category, collect,
     * forward and recommend fields, and ACTIVITYLISTS, all under lowercase /group/api/.
     */
    public static String ADDACTIVITY = "/group/api/addActivity";   //添加活动

    /**
     * ACTIVITYDETAIL follows the activity-prefixed naming of its neighbours, and MARKETDETAIL
     * below has the matching marketDetail segment in the market set.
     */
    public static String ACTIVITYDETAIL = "/group/api/activityDetail";

    //活动分类
    public static String ACTIVITYCATEGORY = "/group/api/activityCategory";
    //活动收藏
    public static String ACTIVITYCOLLECT = "/group/api/activityCollect";
    //活动转发
    public static String ACTIVITYFORWARD = "/group/api/activityForward";
    //活动推荐
    public static String ACTIVITYRECOMMEND = "/group/api/activityRecommend";

    /**
     * ACTIVITYLISTS and MARKETLISTS below both end in a Lists segment under /group/api/.
     */
    public static String ACTIVITYLISTS = "/group/api/activityLists";

    //供需发布
    public static String ADDMARKET = "/group/api/addMarket";
    //供需分类
    public static String MARKETCATEGORY = "/group/api/marketCategory";
    //供需收藏
    public static String MARKETCOLLECT = "/group/api/marketCollect";
    //供需详情
    public static String MARKETDETAIL = "/group/api/marketDetail";
    //供需转发
    public static String MARKETFORWARD = "/group/api/marketForward";
    //供需列表
    public static String MARKETLISTS = "/group/api/marketLists";
    //供需推荐
    public static String MARKETRECOMMEND = "/group/api/marketRecommend";
    //供需浏览次数
    public static String SUPPLY_DEMAND_BROWSER_COUNT = "/group/api/marketBrowse";

    /**
     * INCOMETOBALANCE and EXPECTEDINCOMELIST are separate /User/Api/ paths whose last segments
     * both contain income.
     */
    public static String INCOMETOBALANCE = "/User/Api/incomeToBalance";

    /**
     * REDBOXAPPEAL belongs to the red box group; its segment begins with redBox, while most of the
     * others end in RedBox, as in checkRedBox.
     */
    public static String REDBOXAPPEAL = "/User/Api/redBoxAppeal";

    //商城分类
    public static String LOVE_SHOP_MAIN = "/Goods/Api/categoryLists";

    //商品列表
    public static String LOVE_LIFE_GOODS_LIST = "/Goods/Api/lists";
//  商品详情页

    public static String LOVE_LIFE_GOODS_DETAIL = "/Goods/Api/detail";

    //品牌列表
    public static String GET_GOODS_BRANDS = "/Goods/Api/brandList";
    //按规格获取商品详情
    public static String GET_GOODS_DETAIL_BY_SIZE = "/goods/api/detailBySize";
    //商品销售区域
    public static String GET_GOODS_SALES_AREA = "/goods/api/getSalesArea";
    //商品评论列表
    public static String GOODS_COMMENT_LIST = "/goods/api/commentList";
    //商品评论数量
    public static String GOODS_COMMENT_NUM = "/goods/api/commentListNumber";
    //商品转发
    public static String GOODS_FORWARD = "/goods/api/goodsForward";
    //商品转发奖励记录
    public static String GOODS_FOWARD_REWARD_RECORD = "/goods/api/rewardRecord";

    /**
     * GETSHOPANDUSERINFO uses /Shop/Api/, while GETSMQRCODE below uses /shop/Api/, a different
     * casing of the same word.
     */
    public static String GETSHOPANDUSERINFO = "/Shop/Api/getShopAndUserInfo";

//获取二维码
    public static String GETSMQRCODE = "/shop/Api/getSMQrcode";

    /**
     * OUTREDBOX, LOOKREDBOX, USERREDBOX and SENDREDBOX are four separate /User/Api/ paths that
     * each end in RedBox after a different leading word.
     */
    public static String OUTREDBOX = "/User/Api/outRedBox";

    /**
     * LOOKREDBOX ends in lookRedBox and is told apart from OUTREDBOX above only by that first
     * word.
     */
    public static String LOOKREDBOX = "/User/Api/lookRedBox";

    //    注册协议页面
    public static String REGISTER_AGREEMENT_URL = "/goods/html/user";

    //    开店申请协议页面
    public static String OPEN_SHOP_AGREEMENT_URL = "/goods/html/shop";


    /**
     * USERREDBOX begins its last segment with user, like USERZAN and USERCOMMENT, but it is a
     * route of its own.
     */
    public static String USERREDBOX = "/User/Api/userRedBox";

    /**
     * SENDREDBOX ends in sendRedBox, and RECEIVEREDBOX, with its receiveRedBox segment, is another
     * path in the same group.
     */
    public static String SENDREDBOX = "/User/Api/sendRedBox";

    /**
     * FACE_CREATE_GROUP and FACE_CREATE_USER use snake_case last segments under /Group/Api/ and
     * differ only in the final word, group or user.
     */
    public static String FACE_CREATE_GROUP = "/Group/Api/face_create_group";

    /**
     * Ends in face_create_user, so it differs from FACE_CREATE_GROUP only in its final word.
     */
    public static String FACE_CREATE_USER = "/Group/Api/face_create_user";

//        添加商家---
    public static String OPEN_NEARLY_SHOP = "/nearshop/api/addShop";

    //店铺分类
    public static String GET_SHOP_CATEGORY = "/shop/api/categoryLists";
    /*
    * 采购模块接口 start
    * */

    //商品列表页
    public static String PURCHASE_SHOP_GOODS_LIST= "/caigou/api/goodsLists";

    //商店详情
    public static String PURCHASE_SHOP_DETAIL= "/caigou/api/shopDetail";

    //收藏商店与取消收藏商店
    public static String PURCHASE_COLLECT_SHOP= "/caigou/api/shopCollect";

    //购物车
    public static String PURCHASE_SHOP_CAR_LIST= "/caigou/api/cart";

    //购物车里商店总金额
    public static String PURCHASE_GET_CURRENT_SHOP_CART_DETAIL= "/caigou/api/getShopTotalprice";

    //单个商品勾选操作
    public static String PURCHASE_SHOP_CAR_CHECKED= "/caigou/api/selected";

    //调整购物车商品数量
    public static String PURCHASE_ADJUST_SHOP_CAR_NUM= "/caigou/api/adjustCount";

    //删除购物车商品
    public static String  PURCHASE_SHOP_CAR_DELETE_GOODS= "/caigou/api/deleteGoods";

    //清空购物车
    public static String PURCHASE_CLEAR_SHOP_CAR= "/caigou/api/emptyCart";

    //结算
    public static String PURCHASE_SETTLEMENT= "/caigou/api/settlement";


    //获取购物车商品数量
    public static String PURCHASE_GET_SHOP_CART= "/caigou/api/getCartGoodsCount";

    //添加到购物车
    public static String PURCHASE_SHOP_ADD_CART= "/caigou/api/addCart";

    //提交订单页
    public static String PURCHASE_SUBMIT_ORDER = "/caigou/api/submitOrder";

    //获取采购的省市列表
    public static String GET_PROVICE_CITY_LIST = "/caigou/api/areaLists";

    //添加收货地址
    public static String PURCHASE_ADD_ADDRESS= "/caigou/api/addAddress";

    //编辑收货地址
    public static String PURCHASE_EDIT_ADDRESS= "/caigou/api/editAddress";

    //所有订单列表
    public static String PURCHASE_ALL_ORDER_LIST = "/caigou/api/orderLists";

    //用户取消订单
    public static String PURCHASE_CANCLE_ORDER = "/caigou/api/orderCancel";

    //获取支付详情
    public static String PURCHASE_ORDER_PAY_DETAIL = "/caigou/api/payDetail";

    //购买成功提交支付宝支付的接口
    public static  String PURCHASE_ORDER_PAY= "/caigou/api/pay";

    //获取订单详情
    public static  String PURCHASE_ORDER_DETAIL= "/caigou/api/orderDetail";

    //订单支付详情
    public static   String ALL_ORDER_PAY_DETAIL= "/order/api/payDetail";

    //确定收货
    public  static   String PURCHASE_SURE_RECEIVE_GOODS = "/caigou/api/sureReceipt";

    //参加过的拼单列表
    public static String PURCHASE_GET_MERGE_LIST= "/caigou/api/pindanLists";

    //所有进行中的拼单列表（不在用户出现过的拼单）
    public  static String GET_NEARLY_MERGE_LIST= "/order/api/nearbyPindanlist";

    //拼单列表
    public static String GET_MERGE_LIST = "/order/api/pindanLists";

    //参加一个拼单
    public static String PURCHASE_JOIN_MERGE= "/caigou/api/joinPindan";

    //立即购买 结算-提交订单
    public  static String PURCHASE_MERGE_NOW_SETTLEMENT = "/caigou/api/nowSettlement";
    //拼单的立即购买 提交订单
    public static String PURCHASE_MERGE_NOW_SUBMITORDER = "/caigou/api/nowSubmitOrder";

    //校验拼单地址
    public  static String MERGE_CHECK_ADDRESS = "/order/api/checkAddress";
    //加入拼单时校验地址
    public static String ADD_MERGE_CHECK_ADDRESS = "/order/api/checkJoinAddress";
    //判断是否是已经使用 普通拼单
    public  static String CHECK_USER_MERGE = "/order/api/checkJoin";
    //发起拼单
    public static String GIVE_OUT_MERGE_ORDER = "/order/api/addPromotion";
    //加入某一个拼单
    public static String  ADD_MERGE_ORDER = "/order/api/joinPromotion";



    //获取采购的采购单列表
    public static String GET_PURCHASE_DATA_LIST= "/caigou/api/caigouLits";

    //发起拼单
    public static String PURCHASE_START_MERGE= "/caigou/api/addPindan";

    //商家客服列表
    public static String PURCHASE_GET_SHOP_SERVER_LIST = "/caigou/api/customerUserLists";

    //设置钱包
    public static String SET_WALLET = "/order/api/setWallet";

    //购物车数量
    public static String GET_SHOP_CART_NUM = "/order/api/getCartGoodsCount";

    //修改备注
    public static String SET_REMARK_NAME = "/user/api/setRemarkName";

    //商家等级设置


    public static String SHOP_SETTING = "/nearshop/api/shopSet";
    //获取商家等级设置
    public static String GET_SHOP_SET = "/nearshop/api/getShopset";

    //商家会员列表
    public static String GET_VIP_MEMBER_LIST = "/nearshop/api/memberLists";

    //商家给用户解绑
    public static String CANCLE_VIP = "/nearshop/api/cancelMembere";
    /**
     * GIVE_OUT_GOLD uses /user/api/giveGold, while SHOP_MANAGER_GIVE_OUT_G uses
     * /nearshop/api/sendGold, so the two gold calls sit under different modules.
     */
    public static String GIVE_OUT_GOLD = "/user/api/giveGold";
    /**
     * Holds the same text as SHIELDUSER, /group/api/shieldUser; the two independent fields hold
     * one path, so changing either at run time leaves the other on the old value.
     */
    public static String HIDE_USER_OR_REMOVE_HIDE = "/group/api/shieldUser";

    //已使用券的会员列表
    public static String GET_HAS_USED_VIP_MEMBER_LIST = "/nearshop/api/useCouponsUserlist";
    //新建优惠券
    public static String NEARSHOP_ADDCOUPONS = "/nearshop/api/addCoupons";
    //领取券
    public static String GET_CONOUS = "/nearshop/api/getCoupons";
    //券详情
    public static String GET_CONPUS_DETAIL = "/nearshop/api/detailCoupons";
    //使用券
    public static String USE_CONOUS = "/nearshop/api/useCoupons";
    //转发券
    public static String FORWARD_COUPONS = "/nearshop/api/forwardCoupons";
    //店铺用户用券列表
    public static String GET_SHOP_CONPUS_USED_LIST = "/nearshop/api/shopUserUsecoupons";

    //加入微商
    public static String ADD_INTO_VIP = "/nearshop/api/joinMember";
    //用户的券列表
    public static String MY_CONPUNS_LISTS = "/nearshop/api/userCouponsLists";
    // 经常去的微商店列表
    public static String MY_VIP_SHOP = "/nearshop/api/myshop";
    //店铺券列表
    public static String NEARSHOP_CONPUNS_LISTS = "/nearshop/api/couponsLists";
    //附近微商店列表

    public static String NEARLY_SHOP_LIST = "/nearshop/api/nearshopLists";



    //分类商品列表
    public static String NEARLY_SHOP_ITEM_LIST = "/nearshop/api/categoryLists";

    //详情
    public static String SHOP_DETAIL = "/nearshop/api/shopDetail";
    //通知会员拼单
    public static String SHOP_MANAGER_SEND_MECHER_MSG = "/nearshop/api/sendGroupMessage";
    //商家发放金币
    public static String SHOP_MANAGER_GIVE_OUT_G = "/nearshop/api/sendGold";


    /**
     * APPCREATEORDER uses the capitalised /Order/Api/ prefix, like SEARCHORDER, while SUBMIT_ORDER
     * and the other order calls use /order/api/.
     */
    public static String APPCREATEORDER = "/Order/Api/appCreateOrder";


    /**
     * STOREGOODSLIST, under /Nearshop/Api/, is a different path from SHOPGOODSLIST under
     * /Shop/Api/ and from GOODSLISTS.
     */
    public static String STOREGOODSLIST= "/Nearshop/Api/storeGoodsList";

    /**
     * PURCHASE_SHOP_CATEGORY_LIST joins the /caigou/api/ fields that follow the purchase block
     * comment further up; GET_SHOP_CATEGORY, /shop/api/categoryLists, is a separate path.
     */
    public static  String PURCHASE_SHOP_CATEGORY_LIST= "/caigou/api/shopCategorylist";

}
