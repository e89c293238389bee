/*
 * Grid menu cell whose constructor turns a resource name into an int id through
 * FeatureFunction.getSourceIdByName.
 */
package com.ixdelix.entity;

import com.ixdelix.global.FeatureFunction;

import java.io.Serializable;

public class GridViewMenuItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public int resource_id;
	public String menu_name;

	public int id;

	public GridViewMenuItem(int id, String resource_name, String menu_name) {
		this.id = id;
		// A null or empty name skips the lookup, leaving resource_id at 0.
		if (resource_name != null && !resource_name.equals("")) {
			this.resource_id = FeatureFunction.getSourceIdByName(resource_name);
		}
		this.menu_name = menu_name;
	}
	
	public GridViewMenuItem() {
	}
}
