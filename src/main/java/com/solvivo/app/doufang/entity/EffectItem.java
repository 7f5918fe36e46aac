/*
 * Describes one effect choice with a display name, an image id, an optional color and an effect
 * id.
 */
package com.solvivo.app.doufang.entity;

import java.io.Serializable;

public class EffectItem implements Serializable {
    public String name;
    public int imageId;
    public int color;
    /**
     * No constructor or setter assigns this field, so it stays null unless the public field is
     * written directly.
     */
    public String fxId;//特效ID

    public EffectItem(){

    }
    /**
     * Leaves color at 0 and fxId at null.
     */
    public EffectItem(String name,int imageId){
        this.name = name;
        this.imageId = imageId;
    }
    public EffectItem(String name,int imageId,int color){
        this.name = name;
        this.imageId = imageId;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public int getImageId() {
        return imageId;
    }

    public int getColor() {
        return color;
    }

    public String getFxId() {return fxId;}
}
