package com.ixdelix.whole.wheelview;

/**
 * Not the same type as com.contrarywind.adapter.WheelAdapter, which DataWheelAdapter implements.
 */
public interface WheelAdapter
{
	/**
	 * 获得wheel数量
	 * 
	 * @return the items count
	 */
	public int getItemsCount();

	/**
	 * 根据item位置，获得指定的item，如果超出这个范围将返回一个空项目，或者抛出异常
	 * 
	 * @param index
	 *            the item index
	 * @return the wheel item text or null
	 */
	public String getItem(int index);

	/**
	 * 获得指定item的最大宽度
	 * 
	 * @return the maximum length of text item
	 */
	public int getMaximumLength();

	public String getCurrentId(int arg0);
}
