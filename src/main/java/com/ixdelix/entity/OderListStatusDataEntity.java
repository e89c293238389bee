package com.ixdelix.entity;

/**订单列表的状态数量实体类*/
public class OderListStatusDataEntity {

    /**未付款*/
	public String paycount;
	/**未收货*/
	public String sohuo;
	/**未评价*/
	public String comment;
}
