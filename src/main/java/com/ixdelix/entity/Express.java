/*
 * Serializable option with an id, a name, a url and an int selected marker.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class Express implements Serializable {


    public String id;// 值
    public String name; //文字描述
    public int selected; //用来选中
    public String url;
}
