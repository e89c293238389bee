/*
 * One shop group in the cart, holding its child lines and the same paired selected and isCheck
 * flags as each line.
 */
package com.ixdelix.entity;

import java.util.List;

public class ShopCarListEntity {
	public String name;
	public String id;
	public int selected;
	public List<ShopCarChildEntity> list;
	
	public List<ShopCarChildEntity> getList() {
		return list;
	}
	public void setList(List<ShopCarChildEntity> list) {
		this.list = list;
	}
	public boolean isCheck;
	
	/**
	 * Syncs isCheck from selected (0 gives false, 1 gives true). Any other value returns the last
	 * isCheck.
	 */
	public boolean isGroupChecked() {
        if (selected == 0) {
            isCheck = false;
        } else if (selected == 1) {
            isCheck = true;
        }
        return isCheck;
    }

    /**
     * Keeps selected in step with the new boolean value.
     */
    public void setGroupChecked(boolean isCheck) {
        this.isCheck = isCheck;
        if (isCheck) {
            this.selected = 1;
        } else {
            this.selected = 0;
        }
    }

}
