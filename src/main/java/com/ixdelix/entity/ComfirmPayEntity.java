package com.ixdelix.entity;

/**
 * Payment confirmation data. Fields beyond user, order and payprice are not stored.
 */
public class ComfirmPayEntity {
 public User user;//":{
// "gold": "金额",
// "mobile": "手机号"
// },
 public Order order;//":{
// "name": "生活超市",//商家名称
// "id": "0001",// 订单号
// "payment": "2",//支付渠道
// "price": "9.40"//金额
// },
// "type": "2",
// "isopen": 0
// "point": 15// 需要的柴点
 public double payprice;

}
