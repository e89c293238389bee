/*
 * Holds a tn string together with a UnionPayResult object.
 */
package com.ixdelix.entity;

public class UnionPayEntity {
    public String tn;
    public UnionPayResult result;
}
