/*
 * Plays the video at the "path" extra in a VideoView with a single play/pause button. The button
 * hides itself 1.5 seconds after playback starts or after a tap on the video area. isPlaying
 * tracks whether the video is meant to be running, and userPaused records an explicit pause so
 * that onResume restarts playback only when the user did not pause. When playback completes, the
 * button shows the replay icon and any pending hide is cancelled.
 */
package com.pelmetro.homecloud.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;

public class PlayVideoActivity extends BaseActivity{

	private VideoView videoView;
	private ImageView btPlay;
	private RelativeLayout rl_play_video;

	private boolean isPlaying = false;
	private boolean userPaused = false;
	private String path;

	private static final int VIDEO_DISMISS_TIME = 1500;

	private static final int MSG_BUTTON_DISMISS = 100;
	/**
	 * Created with the activity on its thread's looper, so the delayed hide message can touch the
	 * button view directly.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_BUTTON_DISMISS:
					btPlay.setVisibility(View.GONE);
					break;
			}
		}
	};

	View.OnClickListener mOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.rl_play_video:
					// Taps on the video area only bring the button back while playing; when paused
					// or finished, the button is already visible.
					if(isPlaying) {
						//1.5秒后自动隐藏按钮
						btPlay.setVisibility(View.VISIBLE);
						// Earlier pending hide messages are removed so the button hides 1.5 s after this tap.
						mHandler.removeMessages(MSG_BUTTON_DISMISS);
						mHandler.sendEmptyMessageDelayed(MSG_BUTTON_DISMISS,VIDEO_DISMISS_TIME);
					}
					break;
				case R.id.bt_play:
					// The button toggles on the view's real state: starting schedules the hide,
					// and pausing cancels it so the button stays on screen.
					if(!videoView.isPlaying()) {
						isPlaying = true;
						userPaused = false;
						videoView.start();
						btPlay.setImageResource(R.drawable.ic_video_pause);
						mHandler.sendEmptyMessageDelayed(MSG_BUTTON_DISMISS,VIDEO_DISMISS_TIME);
					}else{
						isPlaying = false;
						userPaused = true;
						videoView.pause();
						btPlay.setImageResource(R.drawable.ic_video_play);
						mHandler.removeMessages(MSG_BUTTON_DISMISS);
					}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be bound before listeners are registered and the path is loaded, since both
		// use them.
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_play_video,true);
		setTitle("抖房");
		initView();
		registerListener();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to the activity restarts playback unless the user had paused it.
		if (videoView != null && !userPaused) {
			isPlaying = true;
			btPlay.setImageResource(R.drawable.ic_video_pause);
			videoView.start();
			mHandler.sendEmptyMessageDelayed(MSG_BUTTON_DISMISS,VIDEO_DISMISS_TIME);
		}
	}

	private void initData() {
		// A missing or empty path closes the screen after a toast.
		path = getIntent().getStringExtra("path");
		if (!StringUtils.isNullOrEmpty(path)) {
			videoView.setVideoPath(path);
		}else {
			Utils.toast(mContext, "获取视频地址错误");
			finish();
		}
	}
	private void registerListener() {
		btPlay.setOnClickListener(mOnClick);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Clearing isPlaying makes taps on the video area do nothing until playback starts
				// again.
				isPlaying = false;
				btPlay.setVisibility(View.VISIBLE);
				btPlay.setImageResource(R.drawable.ic_video_replay);
				mHandler.removeMessages(MSG_BUTTON_DISMISS);
			}
		});
		rl_play_video.setOnClickListener(mOnClick);
	}

	private void initView() {
		videoView = (VideoView)findViewById(R.id.videoView);
		btPlay = (ImageView)findViewById(R.id.bt_play);
		rl_play_video = (RelativeLayout)findViewById(R.id.rl_play_video);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (videoView != null) {
			// Releases the VideoView's player resources when the activity is destroyed.
			videoView.suspend();
		}
	}

}
