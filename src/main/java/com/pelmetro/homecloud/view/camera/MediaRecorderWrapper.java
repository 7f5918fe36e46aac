package com.pelmetro.homecloud.view.camera;

import android.hardware.Camera;
import android.media.MediaRecorder;

import com.pelmetro.homecloud.utils.UtilsLog;

/**
 * IRecorder over android.media.MediaRecorder: the caller's RecorderSetter configures the recorder
 * (camera, sources, encoders) before each recording; the file goes to the video's path.
 */
public class MediaRecorderWrapper implements IRecorder {

    private static final String TAG = "MediaRecorderWrapper";

    /** 每次录制前配置 MediaRecorder */
    public interface RecorderSetter {
        void set(MediaRecorder mediaRecorder);
    }

    private MediaRecorder mMediaRecorder;
    private Camera mCamera;
    private RecorderSetter mRecorderSetter;
    private boolean mRecording;

    public void setCamera(Camera camera) {
        mCamera = camera;
    }

    public void setRecorderSetter(RecorderSetter recorderSetter) {
        mRecorderSetter = recorderSetter;
    }

    @Override
    public void startRecord(Video video) {
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        }
        try {
            // MediaRecorder.setCamera needs the camera unlocked first
            if (mCamera != null) {
                mCamera.unlock();
            }
            if (mRecorderSetter != null) {
                mRecorderSetter.set(mMediaRecorder);
            }
            mMediaRecorder.setOutputFile(video.path);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            mRecording = true;
        } catch (Exception e) {
            UtilsLog.e(TAG, "startRecord: " + e);
            mRecording = false;
            mMediaRecorder.reset();
            if (mCamera != null) {
                mCamera.lock();
            }
        }
    }

    @Override
    public void stopRecord() {
        if (mMediaRecorder == null) {
            return;
        }
        try {
            if (mRecording) {
                mMediaRecorder.stop();
            }
        } finally {
            mRecording = false;
            mMediaRecorder.release();
            mMediaRecorder = null;
            if (mCamera != null) {
                mCamera.lock();
            }
        }
    }
}
