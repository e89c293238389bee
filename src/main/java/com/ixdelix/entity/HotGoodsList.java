/*
 * A named group of HotGoods entries, with goods_list mapped explicitly to the JSON key of the same
 * name and a parentid link.
 */
package com.ixdelix.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class HotGoodsList implements Serializable {

    private static final long serialVersionUID = 1189597434204018121L;

    private String id;
    private String name;
    private String logo;
    private String tip;
    
    public int parentid;
    @JSONField(name = "goods_list")
    public List<HotGoods> goods_list;

}
