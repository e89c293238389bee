/*
 * Label whose equality and hash depend only on its name.
 */
package com.ixdelix.entity;

import java.io.Serializable;

/**
 * 标签实体类
 */
public class LabelEnity implements Serializable {
    public Integer id;
    /**
     * 标签名称
     */
    public String name;
    /**
     * true：标签被选中
     */
    public boolean isChoose;


    /**
     * Labels with the same name are equal whatever id or isChoose hold, and two null names are
     * equal; a non-label falls through to Object.equals and gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof LabelEnity) {
            LabelEnity enity = (LabelEnity) o;
            return name == null ? enity.name == null : name.equals(enity.name);
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }
}
