/*
 * A mutable search result row. The constructor fills all ten public fields in order, so arguments
 * must be passed in the declared sequence.
 */
package com.ixdelix.entity;

/**
 * 搜索结果的一项：分类标题、类型、名称、内容、头像、时间、数量、编号、关键字、备注
 */
public class MainSearchEntity {
	public String title;
	public int type;
	public String name;
	public String content;
	public String head;
	/**
	 * A long, while most other values are strings; this class does not fix its unit.
	 */
	public long time;
	public int count;
	public String id;
	public String keyword;
	public String remark;

	public MainSearchEntity(String title, int type, String name, String content, String head,
			long time, int count, String id, String keyword, String remark) {
		this.title = title;
		this.type = type;
		this.name = name;
		this.content = content;
		this.head = head;
		this.time = time;
		this.count = count;
		this.id = id;
		this.keyword = keyword;
		this.remark = remark;
	}
}
