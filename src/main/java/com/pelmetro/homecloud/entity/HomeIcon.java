/*
 * Product icon entry that can also carry a nested list of further HomeIcon entries, so one type
 * serves as item and container.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class HomeIcon implements Serializable {
    public String productId;

    public String productName;

    public String productLogo;

    public String productSort;
    public String accountState; // 是否开通的标志（1为开通，0为未开通）

    public List<HomeIcon> list;
}
