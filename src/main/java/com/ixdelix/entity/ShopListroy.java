/*
 * Tree-shaped category node. The shopListroy list nests children of the same type, and five more
 * lists of the same type hold separate category groups. Each constructor fills a different set of
 * fields: a titled group of children, a titled group with a type, or a leaf with only a name and
 * type.
 */
package com.ixdelix.entity;

import java.io.Serializable;
import java.util.List;

public class ShopListroy implements Serializable {
	private static final long serialVersionUID = 1L;

	public String parentTitle;
	public List<ShopListroy> shopListroy;
    
    public String name;
    public int type;
    public int id;
    
    public List<ShopListroy> cat_gift_list;
    public List<ShopListroy> cat_person_list;
    public List<ShopListroy> cat_list;
    public List<ShopListroy> near_cat_list;
    public List<ShopListroy> store_cat_list;
    
    public String keyword;
    public int search_type;
    
    public ShopListroy(){}

	public ShopListroy(String parentTitle, List<ShopListroy> shopListroy) {
		super();
		this.parentTitle = parentTitle;
		this.shopListroy = shopListroy;
	}

	/**
	 * Unlike the other constructors, this one does not call super() explicitly; the effect is the
	 * same.
	 */
	public ShopListroy(String parentTitle, int type,List<ShopListroy> shopListroy){
		this.parentTitle = parentTitle;
		this.shopListroy = shopListroy;
		this.type = type;
	}

	public ShopListroy(String name, int type) {
		super();
		this.name = name;
		this.type = type;
	}
    
}
