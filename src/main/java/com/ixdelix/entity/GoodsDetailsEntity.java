/*
 * Holds three text parts of a product: description, parameters and sale service.
 */
package com.ixdelix.entity;

public class GoodsDetailsEntity {
	public String description;
	public String parameters;
	public String sale_service;
}
