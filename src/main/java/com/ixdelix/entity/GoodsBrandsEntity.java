/*
 * Holds one brand string.
 */
package com.ixdelix.entity;

public class GoodsBrandsEntity {

	public String brand;//品牌
}
