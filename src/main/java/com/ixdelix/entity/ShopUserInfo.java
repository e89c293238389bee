/*
 * Shop and personal balance snapshot with a logo, a name, an integer service charge and a follow
 * flag.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class ShopUserInfo implements Serializable {

    public String logo;
    public String name;
    public double shopBalance; // 商店余额
    public double balance;    // 个人余额
    public int serviceCharge; // 手续费
    public int is_follow;

}
