/*
 * Carries a product id and a count, both as strings.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class BuyProductDetailsJsonEntity implements Serializable {
    public String pid;
    public String count;
}
