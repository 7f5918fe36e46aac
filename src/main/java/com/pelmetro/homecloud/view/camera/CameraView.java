/*
 * Embeds a legacy android.hardware.Camera preview in an inflated layout with camera-switch and
 * flash buttons, and passes captured photos and recorded videos to a registered callBack. The
 * SurfaceHolder callback drives the camera's life: surfaceChanged calls startPreview, which opens
 * the camera matching mFacing, sets orientation, focus, preview and picture sizes, resets the
 * flash state and rebinds the recorder, while surfaceDestroyed releases it. mCamera, mFacing and
 * mSurfaceHolder are shared by the preview, photo, flash and recording paths. setCallBack must be
 * called before takePhoto or stopRecord, because both call mCallBack directly.
 */
package com.pelmetro.homecloud.view.camera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.utils.CameraUtil;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;

import fang.transaction.view.ScreenUtils;

import java.io.IOException;
import java.util.List;

/**
 * 自定义Camera包装View
 */

public class CameraView extends LinearLayout {

    private static final String TAG = "CameraView";
    /**
     * Chosen in setCameraConfig by CameraUtil from the camera's supported preview sizes and
     * mRatio.
     */
    private Camera.Size mPreviewSize;

    /**
     * ---------------摄像头操作相关-----------------
     */
    private Context mContext;
    private Camera mCamera;
    private Camera.Parameters parameters;
    /**
     * Wanted facing; startPreview reopens the camera whenever the open camera's facing differs
     * from this value.
     */
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * mCameraId and mCameraInfo describe the camera opened last and are set together, only when
     * Camera.open succeeds.
     */
    private int mCameraId;
    private Camera.CameraInfo mCameraInfo;
    private IRecorder mRecorder;

    // 正在拍摄中
    private boolean takingPhoto;

    /**
     * ---------------UI相关-----------------
     */
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private int mPreviewSurfaceWidth;
    private int mPreviewSurfaceHeight;
    /**
     * Receives JPEG data and the finished video; none of the call sites check it for null.
     */
    private callBack mCallBack;
    /**
     * Mirrors the flash button icon and is written only by refreshFlashState, so the click handler
     * toggles based on what the icon shows.
     */
    private boolean onflash;

    // 切换摄像头
    private ImageButton bt_switch_camera;
    // 闪光灯开关
    private ImageButton bt_switch_flash;
    /**
     * Holds the Video from startRecord until stopRecord hands it to the callback and clears it.
     */
    private Video mRecordingVideo;
    /**
     * Start time in milliseconds, used only for the elapsed-seconds log lines.
     */
    private long mils;

    public interface callBack {
        /**
         * rotate is 90 for the back camera and 270 for the front; after a failed capture data is
         * null and rotate is 0.
         */
        void onSavePicture(byte[] data, int rotate);

        /**
         * video is null when no recording was started, for example when startRecord found no open
         * camera.
         */
        void onFinishRecordVideo(Video video);
    }

    public CameraView(Context context) {
        super(context);
        init(context);

    }

    public CameraView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Inflates with attachToRoot true, so the layout's views become children of this
        // LinearLayout and findViewById works right after.
        LayoutInflater.from(context).inflate(R.layout.camera_view, this, true);
        mSurfaceView = (SurfaceView) findViewById(R.id.surfaceview);
        mSurfaceHolder = mSurfaceView.getHolder();
        // The preview is started from this callback, once the surface has a size, not from init.
        mSurfaceHolder.addCallback(new CustomCallBack());
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        bt_switch_camera = (ImageButton) findViewById(R.id.bt_switch_camera);
        bt_switch_flash = (ImageButton) findViewById(R.id.bt_switch_flash);

        bt_switch_camera.setOnClickListener(clicker);
        bt_switch_flash.setOnClickListener(clicker);

        // mRatio is already 4/3.0 here, because field initializers run before the constructor body
        // calls init.
        generatePreviewSize();
    }

    /**
     * 生成预览的尺寸数据
     */
    private void generatePreviewSize() {
        mPreviewSurfaceWidth = ScreenUtils.getScreenPix(getContext()).widthPixels;
        // Example: a 1080 px wide screen gives (int)(1080 × 1.333…) = 1440 px height.
        mPreviewSurfaceHeight = (int) (mPreviewSurfaceWidth * mRatio);
        ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
        // Without layout params the computed size stays in the fields and the SurfaceView keeps
        // its XML size.
        if (layoutParams != null) {
            layoutParams.height = mPreviewSurfaceHeight;
            layoutParams.width = mPreviewSurfaceWidth;
            UtilsLog.d(TAG, "SurfaceView height:" + layoutParams.height + ";width:" + layoutParams.width);
            mSurfaceView.setLayoutParams(layoutParams);
        }
    }

    // 摄像头切换操作
    private void switchCameraForward() {
        if (mFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            mFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else {
            mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        // startPreview sees that the open camera's facing no longer matches mFacing, releases it
        // and opens the other one.
        startPreview();
        // Resets the icon even if no camera of the new facing could be opened.
        refreshFlashState(false);
    }

    /**
     * Scans camera ids in order and opens the first one with the wanted facing; if opening throws,
     * it moves on to the next id with that facing, and it returns false with mCamera null when
     * none opens.
     */
    public boolean getCameraInstance(int facing) {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                try {
                    mCamera = Camera.open(i);
                    mCameraId = i;
                    mCameraInfo = info;
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    mCamera = null;
                }
            }
        }
        return false;
    }

    public boolean startPreview() {
        try {
            // Reopens only when no camera is open or the open one faces the wrong way; otherwise
            // the existing camera simply restarts its preview. The null check comes first, so a
            // stale mCameraInfo is never read on its own.
            if (mCamera == null || mCameraInfo.facing != mFacing) {
                if (mCamera != null) {
                    mCamera.release();
                    mCamera = null;
                }

                // The boolean result is ignored; whether mCamera is non-null decides what follows.
                getCameraInstance(mFacing);
                if (mCamera != null) {
                    mCamera.setDisplayOrientation(90);
                    mCamera.setPreviewDisplay(mSurfaceHolder);
                    setCameraConfig(mCamera);
                    refreshFlashState(false);
                    // Points the recorder at the newly opened camera, since the old Camera object
                    // was released.
                    initRecorder();
                }
            }
            // 开启预览
            if (mCamera != null) {
                mCamera.startPreview();
            }

            // Returns whether a camera is open; an IOException from setPreviewDisplay gives false.
            return mCamera != null;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * The parameter and the local shadow the same-named fields, so this method works on the camera
     * passed in and never touches the field parameters.
     */
    private void setCameraConfig(Camera mCamera) {
        // Casts the context to Activity, so this view must be created with an Activity context or
        // a ClassCastException is thrown here.
        CameraUtil.getInstance().setCameraDisplayOrientation((Activity) mContext, mCameraId, mCamera);
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous picture focus is used only when the camera lists it; otherwise the camera
        // keeps its default focus mode.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        mPreviewSize = CameraUtil.getInstance().getMaxPropSizeForHeight(parameters.getSupportedPreviewSizes(), mRatio);
        parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
        // The picture size comes from the supported picture sizes, mPictureMinHeight (300 px) and
        // the 4:3 ratio.
        Camera.Size size = CameraUtil.getInstance().getPropSizeForHeight(parameters.getSupportedPictureSizes(), mPictureMinHeight, mRatio);
        parameters.setPictureSize(size.width, size.height);
        // All three settings reach the camera in this single setParameters call.
        mCamera.setParameters(parameters);
    }

    // 刷新闪光灯按钮状态
    private void refreshFlashState(boolean isON) {
        int iconIndex = isON ? R.drawable.camera_flash_on : R.drawable.camera_flash_off;

        bt_switch_flash.setImageDrawable(getResources().getDrawable(iconIndex));
        onflash = isON;
    }

    private void initRecorder() {
        // One recorder is kept for the view's life and reconfigured on each camera open; the cast
        // below works because this is the only place mRecorder is assigned.
        if (mRecorder == null) {
            mRecorder = new MediaRecorderWrapper();
        }
        MediaRecorderWrapper recorderWrapper = (MediaRecorderWrapper) mRecorder;
        configMediaRecorderWrapper(recorderWrapper);
    }

    private void configMediaRecorderWrapper(MediaRecorderWrapper recorderWrapper) {
        recorderWrapper.setCamera(mCamera);
        // The setter reads mCamera, mFacing and mSurfaceHolder when it runs, not when it is
        // registered, so it always uses the current camera.
        recorderWrapper.setRecorderSetter(new MediaRecorderWrapper.RecorderSetter() {
            @Override
            public void set(MediaRecorder mediaRecorder) {
                // reset returns the recorder to its initial state so it can be fully configured
                // again.
                mediaRecorder.reset();
                if (mCamera != null) {
                    mediaRecorder.setCamera(mCamera);
                }
                mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                    @Override
                    public void onError(MediaRecorder mr, int what, int extra) {

                    }
                });
                mediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
                mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                //这两项需要放在setOutputFormat之前
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                // MediaRecorder accepts encoders, video size, frame rate and bitrate only after
                // setOutputFormat, so these lines must stay after it.
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                // Only the frame rate is taken from the 480p profile; the size is fixed at 640×480
                // on the next line.
                CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
                mediaRecorder.setVideoSize(640, 480);
                mediaRecorder.setVideoFrameRate(profile.videoFrameRate);
                mediaRecorder.setVideoEncodingBitRate(mVideoEncodingBitRate);
                // The same 90/270 rotation that pictureCallback reports for photos.
                mediaRecorder.setOrientationHint(mFacing == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270);

            }

        });
    }

    //--------------------------入口函数-----------------------------------------------------------

    /**
     * 开关闪光灯
     *
     * @param isON
     */
    private void lightSwitch(boolean isON) {
        // With no open camera nothing changes, not even the icon.
        if (mCamera == null) return;
        if (!isON) {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameters);
        } else {
            // The torch is switched on only if the system reports FEATURE_CAMERA_FLASH; otherwise
            // the parameters stay untouched but the icon still shows on.
            PackageManager pm = getContext().getPackageManager();
            FeatureInfo[] features = pm.getSystemAvailableFeatures();
            for (FeatureInfo f : features) {
                if (PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)) { //判断设备是否支持闪光灯
                    Camera.Parameters parameters = mCamera.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    mCamera.setParameters(parameters);
                }
            }
        }
        refreshFlashState(isON);
    }

    /**
     * 5 × 1024 × 1024 = 5,242,880 bits per second, passed to setVideoEncodingBitRate.
     */
    private int mVideoEncodingBitRate = 5 * 1024 * 1024;//5M
    ////----------------------------照片控制------------------------------
    //图片宽高比例
    private double mRatio = 4 / 3.0;
    //拍照图片的最低高度（像素），也是压缩后的照片尺寸高度
    private int mPictureMinHeight = 300;
    /**
     * 摄像头切换控制,录制时不能切换摄像头
     */
    private boolean mCameraSwitchable = true;
    /**
     * 拍照回调
     */
    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
        }
    };

    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // The camera stops its preview after a capture, so the preview is restarted here and
            // camera switching is allowed again.
            mCamera.startPreview();
            takingPhoto = false;
            mCallBack.onSavePicture(data, (mFacing == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270));
        }
    };

    /**
     * ----------------Listener定义-----------------
     */
    private View.OnClickListener clicker = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_switch_camera:
                    // Switching is ignored while a capture is pending, so pictureCallback does not
                    // run against a released camera.
                    if (!takingPhoto)
                        switchCameraForward();
                    break;
                case R.id.bt_switch_flash:
                    // Flash is offered only on the back camera; a toast says the front camera
                    // cannot use it.
                    if (mFacing != Camera.CameraInfo.CAMERA_FACING_BACK) {
                        Utils.toast(getContext(), "前置摄像头无法使用闪光灯");
                        return;
                    }
                    if (onflash) {
                        lightSwitch(false);
                    } else {
                        lightSwitch(true);
                    }
                    break;
            }
        }
    };

    private class CustomCallBack implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Runs on every surface size change; startPreview reuses the camera when it is already
            // open with the right facing.
            startPreview();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            //释放摄像头
            if (mCamera != null) {
                // Stops the preview and releases the camera; setting mCamera to null makes the
                // next startPreview open a camera again.
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.lock();
                mCamera.release();
                mCamera = null;
            }
        }
    }


    public void setCallBack(callBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    /**
     * 暂停操作
     */
    public void pause() {
        // Hiding the SurfaceView destroys its surface, so surfaceDestroyed releases the camera;
        // resume shows it again, which leads to surfaceChanged and a fresh startPreview.
        mSurfaceView.setVisibility(GONE);
    }

    /**
     * 恢复操作
     */
    public void resume() {
        mSurfaceView.setVisibility(VISIBLE);
    }

    /**
     * 拍照，只拍一张
     */
    public void takePhoto() {
        try {
            // The flag is set before takePicture; if takePicture throws, it is cleared again so
            // camera switching is not blocked, and the callback gets no picture data.
            takingPhoto = true;
            mCamera.takePicture(shutterCallback, null, pictureCallback);
        } catch (Exception e) {
            // This also catches the NullPointerException thrown when no camera is open.
            takingPhoto = false;
            mCallBack.onSavePicture(null, 0);
            UtilsLog.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 开始录制视频
     */
    public void startRecord() {

        // Without an open camera nothing is recorded and mRecordingVideo keeps its previous value.
        if (mCamera != null) {
            mRecordingVideo = new Video();
            mRecordingVideo.path = CameraUtil.getVideoSavePath();
            // Stores the facing constant, not the index from getCameraInstance.
            mRecordingVideo.cameraId = mFacing;
            mRecorder.startRecord(mRecordingVideo);
            onStartRecord();
        }
    }

    /**
     * 录制开始
     */
    private void onStartRecord() {
        mils = System.currentTimeMillis();
        UtilsLog.d("test_progress", "CameraView-onStartRecord-" + (System.currentTimeMillis() - mils) / 1000.0);
        // Hides the switch button so the camera cannot be changed while recording.
        bt_switch_camera.setVisibility(GONE);
    }

    /**
     * 停止录制视频
     */
    public void stopRecord() {
        if (mRecorder != null) {
            try {
                // The button is restored before stopRecord, so it comes back even if stopping
                // throws.
                onStopRecord();
                mRecorder.stopRecord();
                UtilsLog.d("test_progress", "CameraView-onStopRecord-" + (System.currentTimeMillis() - mils) / 1000.0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Called even when mRecorder is null or stopping failed, so the callback always learns
        // that recording ended.
        mCallBack.onFinishRecordVideo(mRecordingVideo);
        mRecordingVideo = null;
    }

    /**
     * 录制完成
     */
    private void onStopRecord() {
        UtilsLog.d("test_progress", "length:" + (System.currentTimeMillis() - mils) / 1000.0);
        // The button returns only if switching is still allowed.
        if (mCameraSwitchable) {
            bt_switch_camera.setVisibility(VISIBLE);
        }
    }


    /**
     * 配置摄像头切换按钮是否显示,false时固定为后置摄像头
     *
     * @param showOrNot
     */
    public void setCameraSwitchable(boolean showOrNot) {
        mCameraSwitchable = showOrNot;
        // The null check covers calls made before init has found the button.
        if (bt_switch_camera != null) {
            if (mCameraSwitchable) {
                bt_switch_camera.setVisibility(VISIBLE);
            } else {
                bt_switch_camera.setVisibility(GONE);
            }
        }
        // switchCameraForward toggles the facing, so calling it only while on the front camera
        // always ends on the back camera.
        if (!showOrNot && mFacing != Camera.CameraInfo.CAMERA_FACING_BACK)
            switchCameraForward();
    }

}
