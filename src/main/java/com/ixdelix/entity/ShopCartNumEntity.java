/*
 * Holds the cart item count as a string.
 */
package com.ixdelix.entity;

public class ShopCartNumEntity {

    public String cartcount;

}
