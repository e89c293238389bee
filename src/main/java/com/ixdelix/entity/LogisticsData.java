/*
 * One LogisticsData entry: time, ftime, context and location, all strings.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class LogisticsData implements Serializable {
	public String time;
	public String ftime;
	public String context;
	public String location;
}
