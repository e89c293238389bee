/*
 * Holds com and condition strings with a list of LogisticsData entries.
 */
package com.ixdelix.entity;

import java.io.Serializable;
import java.util.List;

public class Logistics implements Serializable {
	public String com;
	public String condition;
	public List<LogisticsData> data;
}
