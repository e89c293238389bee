/*
 * One goods attribute with an id, a name and the selected goods id. Its list of BrandContent
 * options is exposed through a getter and setter that share the same reference.
 */
package com.ixdelix.entity;

import java.util.ArrayList;

public class GoodsDetailBrandsEntity {
    public String id;//": 属性id,
    public String name;//": 属性名称,
    public String selected;//": 当前选择得商品id

    public ArrayList <BrandContent> list;
    public ArrayList<BrandContent> getList() {
        return list;
    }

    public void setList(ArrayList<BrandContent> list) {
        this.list = list;
    }
}
