/*
 * One goods line in a shopping cart. Its selection is kept twice: as the integer selected flag and
 * as the boolean isCheck.
 */
package com.ixdelix.entity;

import java.util.ArrayList;

public class ShopCarChildEntity{
	public String goods_id;
	public String goods_no;
	public String name;
	public String logo;
	public int gold;
	public String saleprice;
	public String buycount;
	public int promid;// 是否是特价
	public String goods_attr; // 属性(颜色、尺码)
	public String unit;   // 单位
	public int extend; // 是否是不同表示品类 是则为1 否则为0
	public ArrayList<Picture> gallery; // 商品轮播图
	public int stock; // 商品数 
	public int selected; // 是否选中，整数0为未选中，1为选中
	public boolean isCheck;
	
	/**
	 * Refreshes isCheck from selected before returning it. Values other than 0 or 1 leave the
	 * previous isCheck unchanged.
	 */
	public boolean isChildChecked() {
        if (selected == 0) {
            isCheck = false;
        } else if (selected == 1) {
            isCheck = true;
        }
        return isCheck;
    }

    /**
     * Writes both flags so they stay in step: true sets selected to 1, and false sets it to 0.
     */
    public void setChildChecked(boolean isCheck) {
        this.isCheck = isCheck;
        if (isCheck) {
            this.selected = 1;
        } else {
            this.selected = 0;

        }
    }
}
