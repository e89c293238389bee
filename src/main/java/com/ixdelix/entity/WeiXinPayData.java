/*
 * WeChat Pay order fields. packageValue maps the JSON key package, which is a reserved Java word
 * and cannot be a field name.
 */
package com.ixdelix.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class WeiXinPayData {
    public String appid;
    public String noncestr;
    @JSONField(name = "package")
    public String packageValue;
    public String partnerid;
    public String prepayid;
    public String timestamp;
    public String sign;
    public String success;
    
    public String out_trade_no;
    public String total_fee;
}
