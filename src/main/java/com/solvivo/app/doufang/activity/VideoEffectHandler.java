package com.solvivo.app.doufang.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * UI handler of the effect editor. Message 1 (playback reached the end, or compiling failed): a
 * running timed filter is closed, playback stops and the play button shows again.
 */
class VideoEffectHandler extends Handler {

    private final WeakReference<VideoEffectEditActivity> owner;

    VideoEffectHandler(VideoEffectEditActivity activity) {
        owner = new WeakReference<VideoEffectEditActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        VideoEffectEditActivity activity = owner.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (msg.what == 1) {
            activity.endFilterFx();
            activity.pausePlayback();
            activity.playButton.setVisibility(View.VISIBLE);
        }
    }
}
