/*
 * Holds a time effect mode and a timeline position. The defaults are mode 0 and position -1.
 */
package com.solvivo.app.doufang.entity;

import java.io.Serializable;

public class TimeFxInfo implements Serializable{
    private int timeFxMode = 0;
    /**
     * Starts at -1. EditDataManager.clear() brings it back to -1 by installing a new instance.
     */
    private float timelineFxPosition = -1;

    public void setTimeFxMode(int mode){
        this.timeFxMode = mode;
    }

    public int getTimeFxMode(){
        return timeFxMode;
    }

    public float getTimelineFxPosition() {
        return timelineFxPosition;
    }

    public void setTimelineFxPosition(float timelineFxPosition) {
        this.timelineFxPosition = timelineFxPosition;
    }
}
