/*
 * Holds only a totalQuantity string; nothing here parses it as a number.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class GetFangCoinInfoInneData implements Serializable {
    public String totalQuantity;


}
