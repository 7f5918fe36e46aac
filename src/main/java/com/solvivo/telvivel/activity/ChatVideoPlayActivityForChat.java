/*
 * Plays a chat video file in a VideoView and shows its thumbnail, size, remaining seconds and an
 * optional place description, all taken from the launching intent. Tapping the play icon starts
 * the video and a background timing thread. That thread counts the duration down once a second and
 * posts each value to a main-thread Handler. Pausing only clears isPlaying; the thread then pauses
 * the view, saves the position and waits on obj until continuePlay notifies it and seeks back.
 * onResume, onCompletion and onDestroy reset this shared state.
 */
package com.solvivo.telvivel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.home.R;
import com.solvivo.telvivel.chatmanager.tools.ChatFileCacheManager;
import com.solvivo.telvivel.utils.StringUtils;

import java.io.File;

public class ChatVideoPlayActivityForChat extends Activity {
	private Context mContext;

	private TextView tv_header_left, tv_header_right, tv_header_middle,
			tv_video_play_bottom_descrinfo, tv_video_play_bottom_size_time,
			tv_video_play_time;
	private ImageView iv_video_play_icon, iv_video_play_thumbnail;
	private VideoView vv_video_play;
	private View ll_header_left, ll_header_right, ll_video_play_time,
			id_titlebar;

	private String videoFileName, videoPositionDesr, videoSize, videoInfo,
			lng, lat, videoFilePath;
	/**
	 * These flags are written on the main thread and read by the timing thread, hence volatile:
	 * videoNotComplete keeps the loop alive, and isPlaying tells it whether to count or park.
	 */
	private volatile boolean videoNotComplete = false, isPlaying = false;
	/**
	 * videoTime is the duration in seconds from videoInfo. videoTimeTemp is the seconds left in
	 * the countdown. videoCurrentPosition is the playback position in milliseconds saved by the
	 * loop.
	 */
	private int videoTime, videoTimeTemp, videoCurrentPosition;
	private volatile Thread videoTimeThread;
	/**
	 * Lock shared by the timing loop and continuePlay; it guards ispause and the wait/notify
	 * handshake.
	 */
	private Object obj = new Object();
	private Bitmap videoThumbnail;
	private ChatFileCacheManager mChatFileCacheManager;
	private final String TAG = "ChatVideoPlayActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.telvivel_mm_video_play);
		initData();
		initView();
		fillData();
		registerListener();
	}

	private void initData() {
		Intent preIntent = getIntent();
		videoFileName = preIntent.getStringExtra("videoFileName");
		videoInfo = preIntent.getStringExtra("videoInfo");
		mChatFileCacheManager = ChatFileCacheManager.getInstance();
		// A name containing a path separator is used as a full path; a bare name is resolved
		// inside the cache manager's video directory.
		if (videoFileName.contains(File.separator)) {
			videoFilePath = videoFileName;
		} else {
			videoFilePath = mChatFileCacheManager.getVideoPath()
					+ File.separator + videoFileName;
		}
		// videoInfo is "size;seconds;lat;lng[;description]". For example, "120;7;30.5;120.1;Park"
		// gives size "120", 7 s, coordinates 30.5/120.1 and description "Park". With fewer than
		// four fields, none of these is set.
		if (videoInfo.contains(";")) {
			String[] videoInfoArray = videoInfo.split(";");
			if (videoInfoArray.length > 3) {
				videoSize = videoInfoArray[0];
				// Integer.valueOf throws NumberFormatException if the second field is not an
				// integer, which aborts onCreate.
				videoTime = Integer.valueOf(videoInfoArray[1]);
				lat = videoInfoArray[2];
				lng = videoInfoArray[3];
				if (videoInfoArray.length > 4) {
					if (!StringUtils.isNullOrEmpty(videoInfoArray[4])) {
						videoPositionDesr = videoInfoArray[4];
					}
				}
			}
		}
		mContext = this;
	}

	private void initView() {
		id_titlebar = findViewById(R.id.id_titlebar);
		tv_header_left = (TextView) findViewById(R.id.tv_header_left);
		tv_header_right = (TextView) findViewById(R.id.tv_header_right);
		tv_header_middle = (TextView) findViewById(R.id.tv_header_middle);
		ll_header_left = findViewById(R.id.ll_header_left);
		ll_header_right = findViewById(R.id.ll_header_right);
		ll_header_left.setVisibility(View.VISIBLE);
		ll_header_right.setVisibility(View.VISIBLE);
		tv_video_play_bottom_descrinfo = (TextView) findViewById(R.id.tv_video_play_bottom_descrinfo);
		tv_video_play_bottom_size_time = (TextView) findViewById(R.id.tv_video_play_bottom_size_time);
		iv_video_play_icon = (ImageView) findViewById(R.id.iv_video_play_icon);
		iv_video_play_thumbnail = (ImageView) findViewById(R.id.iv_video_play_thumbnail);
		vv_video_play = (VideoView) findViewById(R.id.vv_video_play);
		ll_video_play_time = findViewById(R.id.ll_video_play_time);
		tv_video_play_time = (TextView) findViewById(R.id.tv_video_play_time);
	}

	private void fillData() {
		if (StringUtils.isNullOrEmpty(videoPositionDesr)
				|| videoPositionDesr.contains("null")) {
			tv_video_play_bottom_descrinfo.setVisibility(View.INVISIBLE);
		} else {
			tv_video_play_bottom_descrinfo.setText(videoPositionDesr);
		}
		StringBuilder stringBuilder = new StringBuilder();
		if (!StringUtils.isNullOrEmpty(videoSize)) {
			stringBuilder.append(videoSize);
			stringBuilder.append("k");
		}
		int hahaPosition = 0;
		if (videoTime > 0) {
			hahaPosition = stringBuilder.length();
			// 占位字符，设为透明色作为间隔
			stringBuilder.append("哈");
			// Builds the bottom label: size "120" and 7 s give "120k", the placeholder, then
			// "00:07"; 12 s gives "00:12". The large timer starts with the same time text.
			if (videoTime >= 10) {
				stringBuilder.append("00:");
				tv_video_play_time.setText("00:" + videoTime);
			} else {
				stringBuilder.append("00:0");
				tv_video_play_time.setText("00:0" + videoTime);
			}
			stringBuilder.append(videoTime);
		}
		if (stringBuilder.length() == 0) {
			tv_video_play_bottom_size_time.setVisibility(View.INVISIBLE);
		} else {
			SpannableString mSpannableString = new SpannableString(
					stringBuilder);
			// Only the single placeholder character is painted transparent, so it shows as a gap
			// between size and time.
			mSpannableString.setSpan(new ForegroundColorSpan(
					getResources().getColor(R.color.telvivel_transparent)), hahaPosition,
					hahaPosition + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			tv_video_play_bottom_size_time.setText(mSpannableString);
		}

		tv_header_middle.setVisibility(View.VISIBLE);
		tv_header_middle.setText("视频");

		tv_header_left.setVisibility(View.VISIBLE);
		tv_header_left.setText("返回");

		// The location button is shown only if both coordinates are present and parse to
		// non-negative numbers; Double.valueOf throws on non-numeric text.
		if ((!StringUtils.isNullOrEmpty(lat)) && (!StringUtils.isNullOrEmpty(lng))
				&& !(Double.valueOf(lat) < 0)
				&& !(Double.valueOf(lng) < 0)) {
			tv_header_right.setVisibility(View.VISIBLE);
			tv_header_right.setText("查看位置");
		} else {
			ll_header_right.setVisibility(View.GONE);
		}
		iv_video_play_thumbnail.setVisibility(View.VISIBLE);
		// Kind 1 requests the mini-size thumbnail; the bitmap is kept so onCompletion and onResume
		// can show it again.
		videoThumbnail = ThumbnailUtils.createVideoThumbnail(videoFilePath, 1);
		iv_video_play_thumbnail.setImageBitmap(videoThumbnail);
	}

	private void registerListener() {
		VideoPlayListener videoPlayListener = new VideoPlayListener();
		ll_header_left.setOnClickListener(videoPlayListener);
		ll_header_right.setOnClickListener(videoPlayListener);
		iv_video_play_icon.setOnClickListener(videoPlayListener);
		vv_video_play.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches on the video count only while the play icon is hidden, that is during
				// playback, and the down event is then consumed.
				if (iv_video_play_icon.getVisibility() == View.GONE) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (isPlaying) {
							vv_video_play.pause();
							iv_video_play_icon.setVisibility(View.VISIBLE);
							pausePlay();
						}
						return true;
					}
				}
				return false;
			}
		});
		vv_video_play.setOnCompletionListener(videoPlayListener);
	}

	/**
	 * 开始播放
	 */
	private void startPlayVideo() {
		iv_video_play_icon.setVisibility(View.GONE);
		vv_video_play.setVisibility(View.VISIBLE);
		vv_video_play.setVideoPath(videoFilePath);
		videoNotComplete = true;
		isPlaying = true;
		// A new timing thread is built only when none is held; onCompletion and onResume clear the
		// field, so each fresh start creates one.
		if (videoTimeThread == null) {
			videoTimeThread = new Thread(new Runnable() {
				@Override
				public void run() {
					videoTimeTemp = videoTime;
					// The identity check stops an old loop once onCompletion or onResume has
					// cleared videoTimeThread.
					while (videoNotComplete && videoTimeThread == Thread.currentThread()) {
						try {
							boolean counted = false;
							// ispause is set and wait() is entered under the same lock
							// continuePlay takes, so continuePlay cannot see ispause 1 and notify
							// before this thread is really waiting.
							synchronized (obj) {
								if (!isPlaying) {
									// ispause 1 marks a pause reached in the loop. continuePlay
									// uses it to wake the loop and seek back.
									ispause = 1;
									vv_video_play.pause();
									videoCurrentPosition = vv_video_play
											.getCurrentPosition();
									// wait() releases obj until continuePlay's notify or an
									// interrupt from onResume or onDestroy; an interrupt lands in
									// the catch, and the loop condition is checked again.
									obj.wait();
								} else {
									ispause = 2;
									videoTimeTemp--;
									// Each counted pass posts the seconds left, floored at 0: with
									// videoTime 7 the first pass posts 6 and the seventh posts 0.
									handler.sendEmptyMessage(Math.max(videoTimeTemp, 0));
									counted = true;
								}
							}
							// Sleeping outside the lock lets continuePlay enter it during the
							// one-second pause.
							if (counted) {
								Thread.sleep(1000);
								if (videoTimeTemp <= 0) {
									videoNotComplete = false;
								}
								videoCurrentPosition = vv_video_play
										.getCurrentPosition();
								UtilsLog.e(TAG,
										"时间线程运行中！当前位置："
												+ videoCurrentPosition);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
		videoTimeThread.start();
		vv_video_play.start();
	}

	/**
	 * Created with the activity on the main thread, so timer text is set there. msg.what is the
	 * seconds left, zero-padded below 10: 6 shows "00:06", 12 shows "00:12".
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what > 9) {
				tv_video_play_time.setText("00:" + msg.what);
			} else {
				tv_video_play_time.setText("00:0" + msg.what);
			}
			super.handleMessage(msg);
		};
	};

	private class VideoPlayListener implements OnCompletionListener,
			OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_header_left:
				finish();
				break;
			case R.id.iv_video_play_icon:
				// ispause 0 means nothing has played since the last reset; otherwise the tap
				// resumes from the saved position.
				if (ispause == 0) {
					// 第一次播
					if (!videoNotComplete) {
						startPlayVideo();
					}
				} else {
					continuePlay(videoCurrentPosition);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			// Restores the pre-play layout; clearing videoTimeThread makes a running timing loop
			// fail its identity check and stop.
			iv_video_play_thumbnail.setVisibility(View.VISIBLE);
			iv_video_play_icon.setVisibility(View.VISIBLE);
			id_titlebar.setVisibility(View.VISIBLE);
			ll_video_play_time.setVisibility(View.GONE);
			vv_video_play.setVisibility(View.GONE);
			iv_video_play_thumbnail.setImageBitmap(videoThumbnail);
			ispause = 0;
			videoNotComplete = false;
			videoTimeThread = null;
			videoCurrentPosition = 0;
		}
	}

	/** 暂停播放 */
	private void pausePlay() {
		// Only signals the timing loop, which pauses the view and saves the position on its next
		// pass, up to about a second later.
		isPlaying = false;
		iv_video_play_icon.setVisibility(View.VISIBLE);
	}

	/** 继续播放 */
	private void continuePlay(int posoition) {
		// The icon is re-hidden on every resume; the seek is needed only when the timing loop
		// has actually parked.
		iv_video_play_icon.setVisibility(View.GONE);
		isPlaying = true;
		boolean parked;
		// If the loop is still counting (ispause 2) instead of parked, nothing waits on obj and no
		// seek is done.
		synchronized (obj) {
			parked = ispause == 1;
			if (parked) {
				obj.notify();
			}
		}
		if (parked) {
			vv_video_play.seekTo(posoition);
		}
		vv_video_play.start();
	}

	/**
	 * 0 before the first play or after a reset, 1 while the timing loop is parked on obj, 2 while
	 * it is counting.
	 */
	int ispause = 0;

	@Override
	protected void onResume() {
		// Runs on every resume, including the first, so coming back always shows the thumbnail and
		// playback starts again from the beginning.
		iv_video_play_thumbnail.setVisibility(View.VISIBLE);
		iv_video_play_icon.setVisibility(View.VISIBLE);
		id_titlebar.setVisibility(View.VISIBLE);
		ll_video_play_time.setVisibility(View.GONE);
		vv_video_play.setVisibility(View.GONE);
		iv_video_play_thumbnail.setImageBitmap(videoThumbnail);
		ispause = 0;
		videoNotComplete = false;
		// Interrupting wakes a loop parked in wait(); with videoNotComplete false it then exits.
		if (videoTimeThread != null) {
			videoTimeThread.interrupt();
		}
		videoTimeThread = null;
		videoCurrentPosition = 0;
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		// Any RuntimeException from pausing is dropped so that super.onPause still runs.
		try {
			if (isPlaying) {
				pausePlay();
			}
		} catch (RuntimeException e) {
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flag and interrupting lets the timing loop exit instead of outliving the
		// activity.
		videoNotComplete = false;
		if (videoTimeThread != null) {
			videoTimeThread.interrupt();
		}
	}
}
