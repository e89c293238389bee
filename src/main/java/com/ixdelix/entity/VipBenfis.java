/*
 * One member benefit with its list of rules. The JSON key is_open maps to check, and is_must is a
 * separate int.
 */
package com.ixdelix.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class VipBenfis implements Serializable {
    private static final long serialVersionUID = 1L;
    public int id;
    public int is_must;
    public String name;
    public String desc;
    @JSONField(name = "is_open")
    public int check;
    public List<VipBenfitsItem> rule;

}
