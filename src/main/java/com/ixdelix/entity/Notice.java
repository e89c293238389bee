/*
 * Serializable notice holding its text content and a numeric id.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class Notice implements Serializable {
    public String content;
    public int id;
}
