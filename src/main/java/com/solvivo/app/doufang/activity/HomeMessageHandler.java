package com.solvivo.app.doufang.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.solvivo.app.doufang.utils.Constants;
import com.solvivo.app.doufang.utils.DisplayUtils;

import java.lang.ref.WeakReference;

/**
 * UI handler of the capture screen. Codes: 1 widen the recording segment, 2 start a hold-to-record
 * clip, 5 check the music position while recording, 7 hide the filter name label.
 */
class HomeMessageHandler extends Handler {

    private final WeakReference<DouFangHomeActivity> owner;

    HomeMessageHandler(DouFangHomeActivity activity) {
        owner = new WeakReference<DouFangHomeActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        DouFangHomeActivity activity = owner.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case 1: {
                // The segment grows with the time recorded so far, after the speed change, as a
                // share of MAX_CAPTURE_TIME over the bar's width.
                if (activity.pendingSegmentView == null) {
                    break;
                }
                long elapsed = (long) ((System.currentTimeMillis() - activity.recordStartTime) / activity.playbackSpeed);
                long maxDuration = Constants.MAX_CAPTURE_TIME * 1000L;
                int barWidth = activity.thumbnailLayout.getWidth();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) activity.pendingSegmentView.getLayoutParams();
                params.width = (int) (barWidth * elapsed / maxDuration);
                activity.pendingSegmentView.setLayoutParams(params);
                activity.updateSegmentGradient();
                if (activity.recordedDuration + elapsed >= maxDuration && activity.getEngineState() == 2) {
                    activity.stopRecording();
                }
                break;
            }
            case 2:
                if (activity.isRecordingLimitReached() || DisplayUtils.isLowStorage(activity)) {
                    break;
                }
                activity.startRecording();
                break;
            case 5:
                // The clip ends with the music.
                if (activity.musicPlayer != null && activity.musicPlayer.getDuration() > 0
                        && activity.musicPlayer.getCurrentPosition() >= activity.musicPlayer.getDuration()
                        && activity.getEngineState() == 2) {
                    activity.stopRecording();
                }
                break;
            case 7:
                activity.filterNameView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
