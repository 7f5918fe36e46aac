/*
 * Reply with a code, a message and an OrderEntity as data.
 */
package com.pelmetro.homecloud.entity;

public class CanBuyProductEntity {

    public String code;
    public OrderEntity data;
    public String message;
}
