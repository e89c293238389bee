package com.ixdelix.entity;

import java.io.Serializable;

/**
 * Search filters; coded values such as gender are held as strings.
 */
public class NearlyUserSearchEntity implements Serializable {
	private static final long serialVersionUID = -3094481858274674427L;

	public String gender;// 0：男 1：女
	public String homeTown;// 家乡
	public String profession;// 工作 0:无  1：学生 2：上班族
	public String ages;// 年龄

}
