/*
 * Serializable pair of an is_baoyou flag and a list of Express options.
 */
package com.ixdelix.entity;

import java.io.Serializable;
import java.util.List;

public class ExpressDetail  implements Serializable {

    public int is_baoyou;// 是否包邮;
    public List<Express> express;
}
