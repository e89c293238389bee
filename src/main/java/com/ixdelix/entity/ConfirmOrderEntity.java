/*
 * Serializable confirm-order data: a list of per-shop order groups, the delivery address, price
 * totals, gold amounts, the user's balance info and a SinceSome service object.
 */
package com.ixdelix.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ConfirmOrderEntity implements Serializable{

	private static final long serialVersionUID = -4318186874474145618L;
	
	public ArrayList<ConfirOrderListEntity> list;
	public UserAdressEntity address;
	public double totalprice;//":185,
    public double balanceprice;//":95,
    public double farefee;//" : 运费 ， 
    public double price;//":180,
    public double memeberprice;//":0,
    public int de_gold;//": 0 , 可抵扣，
    public int gold;//":"", 赠送
    public String actionid;//":0,
    public AvailableInfo user;
    public SinceSome service;
	
    /**
     * Returns the stored list reference, not a copy.
     */
    public ArrayList<ConfirOrderListEntity> getList () {
    	return list;
    }
    
    
}
