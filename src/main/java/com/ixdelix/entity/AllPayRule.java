/*
 * Holds one payment rule with amounts as strings and an int display flag. It is built through the
 * all-field constructor or the empty one.
 */
package com.ixdelix.entity;

public class AllPayRule {
	public String consumption;// "5.00", 消费金额（小于）
    public String discounte;//": "4.50",//外卖打折
    public int year_end;//": 1 //展示

    public AllPayRule(String consumption, String discounte, int year_end) {
        this.consumption = consumption;
        this.discounte = discounte;
        this.year_end = year_end;
    }

    /**
     * Leaves every field null or zero, for code that fills them later.
     */
    public AllPayRule() {
    }
}
