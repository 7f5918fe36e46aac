package com.pelmetro.homecloud.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.SeekBar;

/**
 * 播放网络录音：进度显示在 SeekBar 上
 */
public class Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	private MediaPlayer mediaPlayer;
	private final SeekBar seekBar;
	private final ImageView playButton;
	private final Handler handler = new Handler();

	private final Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				int duration = mediaPlayer.getDuration();
				if (duration > 0) {
					seekBar.setProgress(seekBar.getMax() * mediaPlayer.getCurrentPosition() / duration);
				}
				handler.postDelayed(this, 500);
			}
		}
	};

	public Player(SeekBar seekBar, ImageView playButton) {
		this.seekBar = seekBar;
		this.playButton = playButton;
	}

	/** 播放(暂停后再调用则继续播放) */
	public void playUrl(String url) {
		try {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setDataSource(url);
				mediaPlayer.prepareAsync();
			} else {
				mediaPlayer.start();
				handler.post(progressTask);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	public void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	public void stop() {
		handler.removeCallbacks(progressTask);
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		handler.post(progressTask);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		seekBar.setProgress(0);
		handler.removeCallbacks(progressTask);
	}
}
