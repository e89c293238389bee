/*
 * Comment summary with total count, good rate and friend count as strings, plus the list of
 * GoodsCommentEntity items behind a getter and setter.
 */
package com.ixdelix.entity;

import java.util.ArrayList;

public class GoodsConmmentEntity {
    public String totalcount;//":     总评价数,
    public String okrate;//":           好评率
    public String friendcount;//":  好友评价

    public ArrayList<GoodsCommentEntity> list;
    public ArrayList<GoodsCommentEntity> getList() {
        return list;
    }

    public void setList(ArrayList<GoodsCommentEntity> list) {
        this.list = list;
    }
}
