/*
 * Serializable group for one shop in an order. It holds the shop's goods list, the shipping
 * options in farelist, the chosen shipping method, id and fee, and the user's balance.
 */
package com.ixdelix.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 店铺订单
 */
public class ConfirOrderListEntity implements Serializable {

    private static final long serialVersionUID = -8832813881552916821L;
    public ArrayList<ConfirOrderImageEntity> list;//商品
    public String id;//": "ca92d673-e4b8-51ea-09df-d8f40dd2fdad",
    public String totalcount;//": "1",
    public String name;
    public int shoptype;//": "1"
    public ArrayList<OrderFareListEntity> farelist;
    public String selectFareMethod;//": 选择的运费方式
    public String selectFareId;//":选择的运费ID
    public double feePrice;//":运费费用
    public double member_balance;//用户余额

    /**
     * Both getters return the stored lists themselves, not copies.
     */
    public ArrayList<ConfirOrderImageEntity> getList() {
        return list;
    }
    public ArrayList<OrderFareListEntity> getFarelist() {
        return farelist;
    }
}
