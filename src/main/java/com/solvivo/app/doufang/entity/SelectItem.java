/*
 * Pairs a name and an image id with a selected flag. All three are public and set by the single
 * constructor.
 */
package com.solvivo.app.doufang.entity;

import java.io.Serializable;

public class SelectItem implements Serializable {
    public String name;
    public int imageId;
    /**
     * The false initializer is always overwritten, because the only constructor assigns isSelect.
     */
    public boolean isSelect = false;

    public SelectItem(String name,int imageId,boolean isSelect){
        this.name = name;
        this.imageId = imageId;
        this.isSelect = isSelect;
    }
}
