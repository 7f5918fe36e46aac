/*
 * Runs the capture controls under a camera preview: a capture button, a mode indicator, a next
 * button and message labels, with each user action passed to an EventListener. refreshState
 * rebuilds every widget from the picture count and the list of clip lengths, and refreshConfig
 * applies limits from CameraConfig. In video mode one tap starts recording and starts a 200 ms
 * daemon Timer, which grows the last entry of the clip list on the UI thread. Recording ends on
 * the next tap or when the remaining time runs out, and stopRecordVideo then tells the listener.
 * The listener must be set before the indicator's posted initial selection or any click arrives,
 * because the handlers call it without a null check.
 */
package com.pelmetro.homecloud.view.camera;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.UtilsLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CameraControlView extends LinearLayout
        implements CameraModeIndicator.EventListener,CameraConfig.Configable {

    private static final java.lang.String TAG = "CameraControlView";
    private CaptureProgressView bt_capture;
    private CameraModeIndicator mode_indicator;
    /**
     * Index 0 is the photo mode, where a capture tap calls takePhoto, and index 1 is the video
     * mode. The indicator matches these strings against its label text, so both classes must use
     * the same values.
     */
    public static final String[] CAMERA_MODES = {"拍照", "摄像"};
    private EventListener mEventListener;
    private String currentMode = CAMERA_MODES[1];
    private TextView tv_message_up;
    private TextView tv_message_below;
    private TextView tv_message_next;
    private ImageButton bt_next;
    /**
     * These defaults apply until refreshConfig copies the limits from a CameraConfig, and the
     * 60-second maximum differs from CameraConfig's 45.
     */
    private int max_picture = 10;
    private int max_video_length = 60;
    private int min_video_length = 3;
    private final int min_video_stop = 1000;
    private View red_line;
    /**
     * Total seconds of finished clips. refreshState computes it only when no pictures exist, and
     * it excludes the clip now being recorded.
     */
    private double mSumVideoLength = 0;
    private List<Double> mVideoLengthList;
    /**
     * True from startRecordVideo until stopRecordVideo, and it decides whether a video-mode tap
     * starts or stops recording.
     */
    private boolean token_recordingVideo;
    private Timer mProcessTimer;

    public CameraControlView(Context context) {
        this(context, null);
    }

    public CameraControlView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        // With no pictures and no clips, this gives the empty state: indicator shown, next button
        // hidden, messages blank.
        refreshState(false, 0, null);
    }

    private void init() {

        LayoutInflater.from(getContext()).inflate(R.layout.camera_controls_view, this);
        bt_capture = findViewById(R.id.bt_capture);
        bt_capture.setOnClickListener(mOnClickListener);

        mode_indicator = findViewById(R.id.mode_indicator);
        mode_indicator.setLabels(currentMode, CAMERA_MODES);
        mode_indicator.setEventListener(this);

        bt_next = findViewById(R.id.bt_next);
        bt_next.setOnClickListener(mOnClickListener);

        tv_message_up = findViewById(R.id.tv_message_up);
        tv_message_below = findViewById(R.id.tv_message_below);

        tv_message_next = findViewById(R.id.tv_message_next);

        red_line = findViewById(R.id.red_line);

    }

    /**
     * 初始化或者准备拍摄时的刷新时的状态(横滑图标，拍照图标，up_message，进度)
     */
    public void refreshState(boolean isPause, int current_pic, List<Double> videoLengthList) {

        // The list is kept by reference, so startProgress and replaceLastLength later change the
        // caller's own list.
        mVideoLengthList = videoLengthList;
        mSumVideoLength = 0;
        // Clip lengths count only when there are no pictures, so a session with pictures leaves
        // the sum at 0 and every video branch acts as empty.
        if (current_pic == 0 && videoLengthList != null) {
            for (double video_length : videoLengthList) {
                mSumVideoLength += video_length;
            }
        }
        // With max_picture 10, current_pic 4 gives true and current_pic 10 gives false. Clips
        // totalling 60 against a 60-second maximum also give false.
        boolean canGoOn = (current_pic > 0 && current_pic < max_picture) || (mSumVideoLength > 0 && mSumVideoLength < max_video_length);
        // A pause request is dropped when nothing more can be captured.
        isPause = canGoOn ? isPause : false;

        // 切换图标
        if (current_pic <= 0 && !(mSumVideoLength > 0)) {
            mode_indicator.setVisibility(VISIBLE);
            red_line.setVisibility(VISIBLE);
            mode_indicator.setSelection(currentMode);
        } else {
            mode_indicator.setVisibility(GONE);
            red_line.setVisibility(GONE);
        }

        // 刷新拍摄进度
        if (currentMode.equals(CAMERA_MODES[0])) {
            if (isPause) {
                tv_message_up.setText("点击返回拍照");
            } else if (canGoOn) {
                tv_message_up.setText("点击继续拍照");
            } else {
                tv_message_up.setText("");
            }
        } else {
            // In video mode the upper label shows the running total, for example "12.3秒".
            if (mSumVideoLength > 0) {
                UpdateProgress(mSumVideoLength);
            } else {
                tv_message_up.setText("");
            }
        }

        // 刷新进度条
        int state = 0;
        if (isPause) {
            state = 2;
        } else {
            if (currentMode.equals(CAMERA_MODES[0])) {
                if (current_pic >= max_picture) {
                    state = 3;
                }
            } else {
                // A half-second margin treats a near-full total as full: with a 60-second maximum,
                // 59.6 gives state 3.
                if (mSumVideoLength >= max_video_length - 0.5) {
                    state = 3;
                }
            }
        }
        String text = null;
        if (!isPause && current_pic > 0) {
            // Shows the pictures left, for example max 10 and current 3 give "7".
            text = "" + (max_picture - current_pic);
        }
        bt_capture.refreshStates(state, text, mVideoLengthList);

        // 刷新下边message
        if (currentMode.equals(CAMERA_MODES[1])) {
            if (isPause) {
                tv_message_below.setText("点击返回拍摄");
            } else if (canGoOn) {
                tv_message_below.setText("点击继续拍摄");
            } else {
                tv_message_below.setText("");
            }
        } else {
            tv_message_below.setText("");
        }

        // 刷新next
        if (current_pic > 0) {
            bt_next.setImageDrawable(getResources().getDrawable(R.drawable.camera_next_enable));
            bt_next.setClickable(true);
            bt_next.setVisibility(VISIBLE);
        } else {
            if (mSumVideoLength > 0) {
                bt_next.setVisibility(VISIBLE);
                if (mSumVideoLength >= min_video_length) {
                    bt_next.setImageDrawable(getResources().getDrawable(R.drawable.camera_next_enable));
                    bt_next.setClickable(true);
                } else {
                    bt_next.setImageDrawable(getResources().getDrawable(R.drawable.camera_next_disable));
                    bt_next.setClickable(false);
                }
            } else {
                bt_next.setVisibility(GONE);
            }
        }

        // 刷新最右边message
        if (current_pic > 0 || mSumVideoLength >= min_video_length) {
            tv_message_next.setText("完成并上传");
            tv_message_next.setTextColor(0xffff4646);
        } else {
            if (mSumVideoLength > 0 && mSumVideoLength < min_video_length) {
                tv_message_next.setText("至少大于" + min_video_length + "秒");
                tv_message_next.setTextColor(0xffe6e6e6);
            } else {
                tv_message_next.setText("");
            }
        }

    }

    public void UpdateProgress(double length) {

        // One decimal place, so 12.34 becomes "12.3".
        DecimalFormat df = new DecimalFormat("0.0");
        tv_message_up.setText(df.format(length) + "秒");
    }

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_capture:
                    clickCapture();
                    break;
                case R.id.bt_next:
                    mEventListener.next();
                    break;
            }
        }
    };

    public void enable(boolean able) {

        // Only the capture button is toggled; the next button keeps its own clickable state.
        bt_capture.setClickable(able);
    }

    public void clickCapture() {

        // A paused capture button takes priority over the mode, and the tap resumes through goOn.
        if (bt_capture.isPause()) {
            mEventListener.goOn();
        } else {
            if (currentMode.equals(CAMERA_MODES[0])) {
                // This class does not re-enable the button after a photo, so enable(true) must
                // come from the caller.
                enable(false);
                mEventListener.takePhoto();
            } else {
                // 视频拍摄按钮分为：点击开启拍摄，点击停止拍摄
                if (!token_recordingVideo) {
                    startRecordVideo();
                } else {
                    stopRecordVideo();
                }
            }
        }
    }

    // 开始摄像
    public void startRecordVideo() {
        // The button is locked for one second so that a quick second tap cannot stop the recording
        // it just started.
        enable(false);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                enable(true);
            }
        }, 1000);

        red_line.setVisibility(View.GONE);
        mode_indicator.setVisibility(View.GONE);
        mEventListener.startVideo();
        tv_message_below.setText("点击暂停拍摄");
        // INVISIBLE hides the next button but keeps its layout space, unlike GONE.
        bt_next.setVisibility(View.INVISIBLE);
        tv_message_next.setText("");
        startProgress();
        token_recordingVideo = true;
    }

    /**
     * 切换模式
     */
    public void switchMode(float offset) {

        Log.d(TAG, "switchMode: " + offset);
        // A zero offset is ignored, and the indicator is visible only while nothing has been
        // captured.
        if (0 != offset) {
            if (mode_indicator.getVisibility() == View.VISIBLE) {
                mode_indicator.switchMode(offset);
            }
        }
    }

    /**
     * 初始化进度条
     */
    public void startProgress() {

        // For example, a 60-second maximum with 42.5 s recorded leaves 17.5 s for this clip.
        double video_length_remain = max_video_length - mSumVideoLength;
        if (video_length_remain <= 0) {
            UtilsLog.e(TAG, "video_length_remain <= 0");
            return;
        }
        final long startTime = System.currentTimeMillis();
        if (mVideoLengthList == null) {
            mVideoLengthList = new ArrayList<>();
        }
        // A 0.0 placeholder for the new clip, which replaceLastLength overwrites on every tick.
        mVideoLengthList.add(0.0);
        bt_capture.refreshStates(1, null, null);
        // A daemon timer thread runs the task off the UI thread, so every view update inside it is
        // posted.
        mProcessTimer = new Timer(true);
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                double currentLength = (System.currentTimeMillis() - startTime) / 1000.0;
                Log.d(TAG, "startProgress: " + currentLength);
                // Clamping assigns video_length_remain itself, so the exact equality test below is
                // reliable, for example once 17.5 s have elapsed of 17.5.
                currentLength = currentLength > video_length_remain ? video_length_remain : currentLength;
                final double finalCurrentLength = currentLength;
                // 到达最大值-强制停止
                if (currentLength == video_length_remain) {
                    // Cancelling first stops further ticks from posting progress after the stop is
                    // queued.
                    cancel();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            replaceLastLength(finalCurrentLength);
                            stopRecordVideo();
                        }
                    });
                } else {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            replaceLastLength(finalCurrentLength);
                            bt_capture.setProgress(mVideoLengthList);
                            bt_capture.postInvalidate();
                            UpdateProgress(finalCurrentLength + mSumVideoLength);
                        }
                    });
                }
            }
        };
        // The first tick runs at once and the rest every 200 ms.
        mProcessTimer.scheduleAtFixedRate(timerTask, 0, 200);

    }

    private void stopProgress() {

        // A cancelled Timer cannot be scheduled again, which is why startProgress creates a new
        // one for each clip.
        mProcessTimer.cancel();
    }

    // Replaces the current clip's placeholder length; runs on the UI thread.
    private void replaceLastLength(double currentLength) {
        if (mVideoLengthList == null) {
            mVideoLengthList = new ArrayList<>();
        }
        // Dropping the last entry first keeps exactly one growing entry per clip instead of one
        // per tick.
        if (mVideoLengthList.size() > 0) mVideoLengthList.remove(mVideoLengthList.size() - 1);
        mVideoLengthList.add(currentLength);
    }

    public void setEventListener(EventListener eventListener) {

        mEventListener = eventListener;
    }

    public void stopRecordVideo() {
        // The guard makes a second call a no-op, for example a user tap arriving after the time
        // limit has already stopped recording.
        if(token_recordingVideo){
            // Capture stays disabled after stopping, and enable(true) is left to the caller.
            enable(false);
            stopProgress();
            tv_message_up.setText("");
            tv_message_below.setText("");
            mEventListener.stopVideo();
            token_recordingVideo = false;
        }
    }

    @Override
    public void onSelectionChanged(String selection) {

        // A null or empty selection is ignored, and a real one becomes the mode and is forwarded
        // to the listener.
        if (!StringUtils.isNullOrEmpty(selection)) {
            currentMode = selection;
            mEventListener.switchMode(currentMode);
        }
    }

    @Override
    public void refreshConfig(CameraConfig config) {

        max_picture = config.max_pic_number;
        max_video_length = config.max_video_length;
        min_video_length = config.min_video_length;
        // When no videos are allowed the indicator shows only the photo label, and when no
        // pictures are allowed only the video label. If both are zero, the video check runs last
        // and wins.
        if(config.max_video_number == 0){
            currentMode = CAMERA_MODES[0];
            mode_indicator.setLabels(currentMode,CAMERA_MODES[0]);
        }
        if(config.max_pic_number == 0){
            currentMode = CAMERA_MODES[1];
            mode_indicator.setLabels(currentMode,CAMERA_MODES[1]);
        }
        bt_capture.refreshConfig(config);
    }

    /**
     * 相册，拍照，拍摄，继续，下一步，切换模式回调
     */
    public interface EventListener {

        void goAlbum();

        void takePhoto();

        void startVideo();

        void stopVideo();

        /**
         * Called when the capture button is tapped while it reports a paused state.
         */
        void goOn();

        /**
         * Called when the next button is tapped.
         */
        void next();

        void switchMode(String mode);
    }
}
