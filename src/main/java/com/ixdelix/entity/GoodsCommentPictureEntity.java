/*
 * Serializable info for an uploaded picture: id, key, and original and small URLs.
 */
package com.ixdelix.entity;

import java.io.Serializable;

/**
 * 评论上传图片信息
 */
public class GoodsCommentPictureEntity implements Serializable{

    private static final long serialVersionUID = 7698732177253340909L;
    public String id;
    public String key;
    public String originUrl;
    public String smallUrl;
}
