/*
 * Holds the server's answer to a payment step: an outcome and a message plus the values a payment
 * client needs, such as app, partner and prepay ids, nonce, package and sign.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * 支付结果经过服务器处理后的结果
 *
 */
public class BuyResult implements Serializable{
	private static final long serialVersionUID = 1L;
	public String result;//执行结果【Success|Fail】
	public String message;//消息
	public String appid;//第三支付系统应用ID不能为空
	public String partnerid;//第三支付系统商户号、合作者身份ID不能为空
	public String prepayid;//预定单号不能为空
	public String noncestr;//随机字符串不能为空
	public String weixinpackage;//app端“package”streval参数不能为空
	public String sign;//签名不能为空
	public String ispaysuccess;

	public String tradeno;//交易单号
	public String subject;//商品标题
	public String body;//商品描述
	public String notifyurl;//支付结果异步通知地址不能为空
	public String timestamp;//时间戳不能为空

    /**
     * Lists fields for logging in a fixed order; ispaysuccess does not appear.
     */
    @Override
    public String toString() {
        return "BuyResult [result=" + result + ", message=" + message
            + ", tradeno=" + tradeno + ", subject=" + subject + ", body="
            + body + ", notifyurl=" + notifyurl + ",appid=" + appid + ", partnerid="
            + partnerid + ", prepayid=" + prepayid + ", noncestr=" + noncestr + ", weixinpackage="
            + weixinpackage + ", sign=" + sign + ", timestamp=" + timestamp + "]";
                
    }
    
	
}
