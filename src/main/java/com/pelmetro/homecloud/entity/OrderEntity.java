/*
 * Three public strings with no accessors; status codes are text, so compare them with equals.
 */
package com.pelmetro.homecloud.entity;

public class OrderEntity {
    public String orderid;
    public String runo;
    /**1            账户已过期
     2            余额不足
     */
    public String status;
}
