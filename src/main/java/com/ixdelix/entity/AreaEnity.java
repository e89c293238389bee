/*
 * A province node that adds nothing to AreaItemEnity except its own type.
 */
package com.ixdelix.entity;

/**
 * 省份：名称、编号与其下的城市（字段同 AreaItemEnity）
 */
public class AreaEnity extends AreaItemEnity {
	private static final long serialVersionUID = 1L;
}
