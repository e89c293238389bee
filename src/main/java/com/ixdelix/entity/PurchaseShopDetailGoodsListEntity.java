/*
 * Serializable goods entry on a shop's ordering page. It combines catalog data, a current
 * quantity, gallery pictures and a promotion record.
 */
package com.ixdelix.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class PurchaseShopDetailGoodsListEntity implements Serializable{

	private static final long serialVersionUID = 504532553190051418L;

	public String id;
    public String goods_id;
    public String goods_no;
    public String brand;
    public String name;
    public String unit;
    public int count;
    public double price;
    public String size;
    public String description;
    /**
     * Kept as a string while count is an int, so the two must be converted before they are
     * compared.
     */
    public String currentCount;
    // 设置是否需要设置点击事件
    public boolean isCheck;
    public int currentIndex;
    public ArrayList<Picture> gallery;
    public PurchaseShopDetailPromotionInfo promotion;

	public ArrayList<Picture> getGallery() {
		return gallery;
	}

	public void setGallery(ArrayList<Picture> gallery) {
		this.gallery = gallery;
	}

	
}
