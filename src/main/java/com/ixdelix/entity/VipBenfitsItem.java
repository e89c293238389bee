/*
 * One rule of a member benefit. Consumption, discount, offer and proportion are strings; the
 * discount type and the week, month, member_day and year_end values are ints.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class VipBenfitsItem implements Serializable {

    private static final long serialVersionUID = 1L;
    public int id;
    public String consumption;
    public String discounte;
    public int discounte_type;
    public String offer;
    public String proportion;
    
    public int week;
    public int month;
    public int member_day;
    public int year_end;

    public String desc;

}
