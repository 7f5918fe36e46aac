/*
 * Serializable product order record of public string fields plus a nested TxytBugProductInfo in
 * addorderonfo that carries the product details.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class TxytBugProductEntity implements Serializable {
    public String bid;
    public String productcategoryid;
    public String allmonthcount;
    public String allestatecount;
    public String estatetimes;
    public String allportcount;
    public String smallversioncode;
    public String timestamp;
    public TxytBugProductInfo addorderonfo;


}
