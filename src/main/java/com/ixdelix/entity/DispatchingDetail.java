package com.ixdelix.entity;

import java.io.Serializable;

/**
 * Delivery task for one order, covering the service provider, the customer and the amounts paid.
 */
public class DispatchingDetail implements Serializable {

   public int service_id;//":   服务商id,
    public int count;//":         服务中订单数量
   public int status;//":         服务中状态
   public double commission;//":  任务佣金
   public String order_id;//": "订单号",
   public String order_no;//": "NO26719547780",
   public String service_address;//":              服务商地址
   /**
    * Service coordinates are strings while user coordinates are doubles. Parse service_lat and
    * service_lng before any numeric use.
    */
   public String service_lat;//":           服务商纬度
    public String service_lng;//":     服务商经度
    public String service_uname;//": "服务商联系人", 服务商联系人
   public String service_uphone;//": "服务商联系方式", 联系方式
   public double user_pay;//":    客户实际支付现金
   public double shop_pay;//":    客户配送支付费用（0为商家不承担）
   public String name;//": "消费订单",
   public String user_name;//": "客户姓名",
   public String user_phone;//": "客户手机",
   public double user_lat;//": "客户送货坐标",
   public double user_lng;//": "客户送货坐标",
   public String user_address;//": "客户送货地址",
   public String contactperson;//": "对接人",
   public String company_phone;//": "企业电话",
   public String service_name;//": "服务商名称
   public String address;//": "收货人地址",
   public double lng;
   public double lat;

}
