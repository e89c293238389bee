package com.ixdelix.entity;

import java.io.Serializable;

public class DeliverType implements Serializable {

    public String id;//": "主键id",
    public String name;//": "配送名称",
    public double expressfee;//": 配送费用,
    public String username;//": "负责人"
    /**
     * isUser and isPublic use different codes: 0/1 against 1/2.
     */
    public int isUser;// 是否被使用了 0没使用。 1使用了。
    public int isPublic;// 1支持拼单配送,2支持单独配送
}
