/*
 * Serializable summary of one hot product with double prices, an int gold and string stock and
 * sales count; HotGoodsList groups these.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class HotGoods implements Serializable {

    private static final long serialVersionUID = 3717144630259447713L;

    public int is_close;

    public String id;
    public String logo;
    public String name;
    public String stock;

    public double saleprice;
    public double memberprice;
    public int gold;
    public int false_salescount;
    public int status;
    public String salescount;
    public String compare_url;
    public String compare_desc;
}
