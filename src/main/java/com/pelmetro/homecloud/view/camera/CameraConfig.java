/*
 * Holds the serializable capture limits that views implementing Configable read in refreshConfig.
 * The defaults are 10 pictures, 1 video and clips of 3 to 45 seconds.
 */
package com.pelmetro.homecloud.view.camera;

import java.io.Serializable;

public class CameraConfig implements Serializable {

    /**
     * Static and non-final, so any assignment changes the value for every reader.
     */
    public static int THUMB_TYPE = 1;

    public int max_pic_number = 10;
    public int max_video_number = 1;
    public int max_video_length = 45;
    public int min_video_length = 3;

    public interface Configable{
        void refreshConfig(CameraConfig config);
    }

    public void setMax_pic_number(int max_pic_number) {

        this.max_pic_number = max_pic_number;
    }

    public void setMax_video_number(int max_video_number) {
        this.max_video_number = max_video_number;
    }

    public void setMax_video_length(int max_video_length) {
        this.max_video_length = max_video_length;
    }

    public void setMin_video_length(int min_video_length) {
        this.min_video_length = min_video_length;
    }
}
