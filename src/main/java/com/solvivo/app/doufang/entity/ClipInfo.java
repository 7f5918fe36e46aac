package com.solvivo.app.doufang.entity;

import java.io.Serializable;

/**
 * One recorded or picked clip: its file, speed, mute flag, trim points (-1: untrimmed) and extra
 * rotation. EditDataManager keeps the list the edit screen builds its timeline from.
 */
public class ClipInfo implements Serializable {
    public boolean isRecFile = false;
    public int rotation = 0;
    private String filePath;
    private float speed = 1.0f;
    private boolean mute = false;
    private long trimIn = -1;
    private long trimOut = -1;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public boolean getMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public long getTrimIn() {
        return trimIn;
    }

    public void changeTrimIn(long trimIn) {
        this.trimIn = trimIn;
    }

    public long getTrimOut() {
        return trimOut;
    }

    public void changeTrimOut(long trimOut) {
        this.trimOut = trimOut;
    }
}
