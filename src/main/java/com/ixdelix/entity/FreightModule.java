/*
 * Serializable pair with the same fields as ExpressDetail: an is_baoyou flag and a list of Express
 * options.
 */
package com.ixdelix.entity;

import java.io.Serializable;
import java.util.List;

/**
* 运送模块
*/
public class FreightModule implements  Serializable{
    public int is_baoyou;// 是否包邮
    public List<Express> express;
}
