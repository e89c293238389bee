/*
 * Serializable record for a shop category, holding banner ads and a list of child items.
 */
package com.ixdelix.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 附近商家分类实体类
 */
public class NearlyShopEntity implements  Serializable{
    private static final long serialVersionUID = -3626173599854831430L;
    public String logo;
    public String name;
    public String id;
    public int parentid;
    public String tip;
    public ArrayList<LoveShopBanner> ad;//银幕
    /**
     * Fastjson binds this field to the JSON key child rather than to the field name, so renaming
     * the field does not change parsing.
     */
    @JSONField(name="child")
    public ArrayList<NearlyShopItem> mSecondMenuList;

}
