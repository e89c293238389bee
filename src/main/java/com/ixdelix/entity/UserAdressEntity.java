/*
 * Shipping address record with province, city and district ids and names, map coordinates, contact
 * phone and a default flag.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class UserAdressEntity implements Serializable {

	private static final long serialVersionUID = -3476412199727837035L;

	public String id;//收货地址的id
	public String uid;//用户id
	public String name;//收货人姓名
	public String provinceid;//收货地址的省市县id
	public String cityid;//收货地址的省市县id
	public String districtid;//收货地址的省市县id
	public String province;//收货地址的省份
	public String city;//收货地址的城市
	public String district;//收货地址的县
	public String prodetail;//收货地址的城市
	public String detail;//收货地址的详细信息
	public double lng;
	public double lat;
	public String map_detail;
	public String createtime;//收货地址创建时间
	public String phone;//收货人手机号码
	/**
	 * This flag is a String, so compare it as text, for example "1".equals(selected), not as a
	 * number.
	 */
	public String selected;//是否为默认地址（1：是，0：否）
	
	public String getSelected() {
		return selected;
	}

	public void setSelected(String selected) {
		this.selected = selected;
	}

}
