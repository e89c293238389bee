/*
 * Option entry with an id, label text, an image resource id and a visibility flag.
 */
package com.ixdelix.entity;

import com.ixdelix.global.FeatureFunction;

import java.io.Serializable;

public class PopItem implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public PopItem() {
	}
	
	public PopItem(int id,String option) {
		this.id = id;
		this.option = option;
	}

	public PopItem(int id, String option, String resourceName) {
		this.id = id;
		this.option = option;
		// A null or empty name skips the lookup, so resource_id stays 0. Otherwise FeatureFunction
		// maps the name to an id.
		if (null!=resourceName&&!resourceName.equals("")) {
			this.resource_id = FeatureFunction.getSourceIdByName(resourceName);
		}
	}
	
	public PopItem(int id) {
		this.id = id;
	}
	
	/**分类的id*/
    public int id;
    /**分类的标题*/
    public String option;
    /**图片id*/
    public int resource_id;
    /**是否需要显示*/
    public boolean isVisible;
}
