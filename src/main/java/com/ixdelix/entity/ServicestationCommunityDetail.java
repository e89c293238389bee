/*
 * Plain holder of member counts, group count, and monthly and daily fee totals.
 */
package com.ixdelix.entity;

public class ServicestationCommunityDetail {
    public String currentMember;
    public String groupCount;
    public String totalMember;
    public double monthfee;
    public double todayfee;
}
