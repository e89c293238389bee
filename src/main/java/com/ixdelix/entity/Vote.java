/*
 * Holds the support and oppose counts for a vote.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class Vote implements Serializable {

    private static final long serialVersionUID = 1L;
    public int oppose;
    public int support;

}
