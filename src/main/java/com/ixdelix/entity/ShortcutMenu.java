/*
 * Menu entry with an id and name, plus an isChoose flag for selection state.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class ShortcutMenu implements Serializable {

    private static final long serialVersionUID = 1L;

    public int id;
    public String name;
    public boolean isChoose;

}
