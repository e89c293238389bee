/*
 * Serializable freight entry made of a fee, a fare id and a shop id. The three-argument
 * constructor takes them in that order; the empty one leaves them unset.
 */
package com.ixdelix.entity;

import java.io.Serializable;

/**
 * 运费
 */
public class FareTransport implements Serializable {


    public double farefee;
    public String fareid;
    public String shopid;

    public FareTransport() {
    }

    public FareTransport(double farefee, String fareid, String shopid) {
        this.farefee = farefee;
        this.fareid = fareid;
        this.shopid = shopid;
    }
}
