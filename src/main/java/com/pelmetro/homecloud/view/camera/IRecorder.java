package com.pelmetro.homecloud.view.camera;

/**
 * Common interface for video recorders
 *
 */
public interface IRecorder {
    /**
     * The video holds the save path and facing the recording is written with.
     */
    void startRecord(Video video);
    void stopRecord();
}
