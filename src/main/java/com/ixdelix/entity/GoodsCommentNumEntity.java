/*
 * Four comment counts kept as strings: total, good, middle and poor.
 */
package com.ixdelix.entity;

public class GoodsCommentNumEntity {
    public String totalcount;//" : 总评论数量,
    public String goodcount;//":   总好评数量
    public String middlecount;// " : 总中评数量
    public String poorcount;//" : 总差评数量,
}
