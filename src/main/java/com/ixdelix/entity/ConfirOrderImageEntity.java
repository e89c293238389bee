/*
 * Serializable line item of an order: goods id, attribute, name, price, logo, count, size and
 * gold. All values are strings except promid, which is an int, so numeric use needs parsing.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class ConfirOrderImageEntity implements Serializable {

    private static final long serialVersionUID = 8106520283292161822L;
    public String id;// ": "0290723b-5db6-ddbd-8999-d8f47c1cae92",
    public String goods_attr;//": "51",
    public String name;//": "酒店资源月票",
    public String price;//": "79",
    public String logo;//": "image2017-04-06\/1435025f6536e228f8c-m.jpg",
    public String extend;//": "-1",
    public String buycount;//": "1",
    public String size;//": "一年",
    public String gold;//": "29000",
    public int promid;//": "0",
    public String goods_id;//": "526baf97-994d-ef9b-3ed7-59483f9380c5"

}
