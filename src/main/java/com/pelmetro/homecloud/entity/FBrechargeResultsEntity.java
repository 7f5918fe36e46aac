/*
 * Wraps a single FBRechargeItemsEntity; getItem returns null until setItem is called or the field
 * is filled reflectively.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class FBrechargeResultsEntity implements Serializable {
    private FBRechargeItemsEntity item;

    public void setItem(FBRechargeItemsEntity item) {
        this.item = item;
    }

    public FBRechargeItemsEntity getItem() {
        return item;
    }

}
