package com.ixdelix.entity;

/**
 * Store goods item. It is not Serializable, unlike most entities here.
 */
public class ConvenientStoreGoods {

    public String id;//": "主键id",
    public String name;//": "商户名称",
    public int gold;//": 赠送泡币,
    public String logo;//": "/uploads/14.png",
    public int salescount;//": 销量
    public String integral;//":"/uploads/14.png",
    public int stock;//": 库存
    public String description;//": "详情描述地址",
    public int is_size;//": 2,  0不是商品，1是商品无规格，2是商品有规格
    public double saleprice;//": "特惠商家价格",
    /**
     * is_close and status run opposite ways: is_close 1 means closed, while status 1 means on
     * shelf.
     */
    public int is_close;//": 关闭状态（（0=开启，1=关闭）
    public String shop_info;//": "商超信息（传主键id）
    public int cart_count;//": 购物车数量
    public int false_salescount;//":显示的总销量
    public int status;//":上架状态（0=下架，1=上架），
    public String compare_url;//": "比对图地址",
    public String compare_desc;//": "比对详情"


}
