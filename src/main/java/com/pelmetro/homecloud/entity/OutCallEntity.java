/*
 * Three public primitive numbers; unset values read 0, never null.
 */
package com.pelmetro.homecloud.entity;

/**
 * 	外呼返回数据
 *
 */
public class OutCallEntity {

    public int EC_CustomerID;
    public int IsECCustomer;
    public long Newcode;
}
