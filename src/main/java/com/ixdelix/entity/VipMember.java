/*
 * Member row with phone, name, gender, money and integral as strings, plus an isTag flag that
 * neither constructor sets, so it starts false.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class VipMember implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public VipMember(String phone, String name, String gender, String money,
			String integral) {
		super();
		this.phone = phone;
		this.name = name;
		this.gender = gender;
		this.money = money;
		this.integral = integral;
	}
	public VipMember(){
		
	}
	public String phone;
	public String name;
	public String gender;
	public String money;
	public String integral;
	public boolean isTag;

}
