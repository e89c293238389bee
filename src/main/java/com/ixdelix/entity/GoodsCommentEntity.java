/*
 * One goods comment: the user, goods and order ids, the text, a star rating, a picture list and
 * two long timestamps. The getter and setter for picture pass the same list reference through.
 */
package com.ixdelix.entity;

import java.util.ArrayList;

public class GoodsCommentEntity {
    public String id;//评论主键id
    public String uid;//评论用户id
    public String head;//用户头像
    public String name;//用户昵称
    public String goods_id;//商品主键id
    public String content;//评论内容
    public int star;//": 1  评论星级
    public String goods_attr;//": 商品规格
    public String extend_id;//": 兑奖券兑奖主键id
    public String order_id;//": 商品订单主键id.
    //列表封面图
    public ArrayList<Picture> picture;

    public long ordertime;//": 订单提成时间
    public long createtime;//": 评论添加时间

    public ArrayList<Picture> getPicture() {
        return picture;
    }

    public void setPicture(ArrayList<Picture> picture) {
        this.picture = picture;
    }
}
