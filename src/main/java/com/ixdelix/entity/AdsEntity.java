package com.ixdelix.entity;

public class AdsEntity {

    public String  id;//":主键id,
    public String logo;//":广告图片路径，
    public String news_url;//":广告内容超链接，
    public String value_id;//":所属商家主键id，
    public int type;
    /**
     * Both time bounds are millisecond timestamps, per the field notes.
     */
    public long starttime;//":开始时间戳（毫秒），
    public long endtime;//":结束时间戳（毫秒），
    public int shoptype;//:商家类型，1：普通商家，2：特惠商家，
}
