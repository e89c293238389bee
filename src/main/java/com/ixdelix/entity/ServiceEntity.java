/*
 * Minimal serializable id and name pair, used by User as its service station.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class ServiceEntity implements Serializable {

	private static final long serialVersionUID = -5010422648756234794L;

	public String id;
	public String name;

}
