/*
 * Holds rule values like VipBenfitsItem without id, proportion, year_end or desc, and is not
 * Serializable.
 */
package com.ixdelix.entity;

public class VipBirthsdayRule { 
	public String consumption;
    public String discounte;
    public int discounte_type;
    public String offer;
    
    public int week;
    public int month;
    public int member_day;
    
    
	/**
	 * The full form sets all seven fields.
	 */
	public VipBirthsdayRule(String consumption, String discounte,
			int discounte_type, String offer, int week, int month,
			int member_day) {
		super();
		this.consumption = consumption;
		this.discounte = discounte;
		this.discounte_type = discounte_type;
		this.offer = offer;
		this.week = week;
		this.month = month;
		this.member_day = member_day;
	}

	
	
	/**
	 * The four-argument form leaves week, month and member_day at 0.
	 */
	public VipBirthsdayRule(String consumption, String discounte,
			int discounte_type, String offer) {
		super();
		this.consumption = consumption;
		this.discounte = discounte;
		this.discounte_type = discounte_type;
		this.offer = offer;
	}

	public VipBirthsdayRule(){
		
	}
	
	
}
