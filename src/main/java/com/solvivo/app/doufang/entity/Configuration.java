/*
 * Bundles the capture and selection limits together with an app tag and a music URL, all held in
 * public fields. The two-argument constructor leaves all four numeric limits at 0, and only the
 * six-argument one sets them.
 */
package com.solvivo.app.doufang.entity;

import java.io.Serializable;

public class Configuration implements Serializable{
    /**
     * Set only by the two constructors that take arguments. The no-argument constructor leaves it
     * null.
     */
    public String appTag;
    /**
     * 最短拍摄时长
     */
    public int minCaptureTime;
    /**
     * 最长拍摄时长
     */
    public int maxCaptureTime;
    /**
     * 最大视频数量
     */
    public int maxVideoNum;
    /**
     * 最大图片数量
     */
    public int maxPicMun;

    /**
     * Stored as given. No URL check is done here.
     */
    public String musicHttpUrl;

    public Configuration(){

    }

    /**
     * Leaves minCaptureTime, maxCaptureTime, maxVideoNum and maxPicMun at 0.
     */
    public Configuration(String appTag, String musicHttpUrl){
        this.appTag = appTag;
        this.musicHttpUrl = musicHttpUrl;
    }
    public Configuration(String appTag,int minCaptureTime, int maxCaptureTime, int maxVideoNum, int maxPicMun,String musicHttpUrl){
        this.appTag = appTag;
        this.minCaptureTime = minCaptureTime;
        this.maxCaptureTime = maxCaptureTime;
        this.maxVideoNum = maxVideoNum;
        this.maxPicMun = maxPicMun;
        this.musicHttpUrl = musicHttpUrl;
    }
}
