/*
 * Describes one filter applied over a time range, given by its name, in point, out point and
 * reverse flag. The name and the reverse flag are fixed by the constructor, while the in and out
 * points can be changed later.
 */
package com.solvivo.app.doufang.entity;

import java.io.Serializable;

public class TimeFilterInfo implements Serializable{
    private String name;        //过滤器名称
    private long inPoint;       //过滤器入点
    private long outPoint;      //过滤器出点
    private boolean inReverseMode;  //是否反向

    /**
     * EditDataManager makes its copies through this constructor, so any new field must be added
     * here to survive those copies.
     */
    public TimeFilterInfo(String name,long inPoint,long outPoint,boolean inReverseMode){
        this.name = name;
        this.inPoint = inPoint;
        this.outPoint = outPoint;
        this.inReverseMode = inReverseMode;
    }

    public String getName() {
        return name;
    }

    public long getInPoint() {
        return inPoint;
    }

    public void setInPoint(long inPoint) {
        this.inPoint = inPoint;
    }

    public long getOutPoint() {
        return outPoint;
    }

    public void setOutPoint(long outPoint) {
        this.outPoint = outPoint;
    }
    /**
     * Returns the reverse flag stored by the constructor. It adds nothing.
     */
    public boolean addInReverseMode() {
        return inReverseMode;
    }
}
