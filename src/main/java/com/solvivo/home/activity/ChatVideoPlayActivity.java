/*
 * Plays a chat video from a local file and shows its size, duration and place below the picture.
 * initData parses the intent extras: a file name or path, and a semicolon-separated info string
 * that supplies size, duration in seconds, coordinates and a place description. Until the play
 * icon is tapped, the screen shows a thumbnail and the bottom info. startPlayVideo starts the
 * VideoView and a countdown thread; each second the thread decrements videoTimeTemp and posts the
 * remaining seconds to handler, which redraws the countdown label. Pausing only clears isPlaying;
 * the thread then pauses the view, stores the position and waits on obj until continuePlay
 * notifies it, and lifecycle callbacks and the screen receiver pause and resume through these same
 * two paths.
 */
package com.solvivo.home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.solvivo.home.R;
import com.solvivo.home.chatManager.tools.ChatFileCacheManager;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.analytics.Analytics;

import java.io.File;

/**
 * 播放视频界面
 * */
public class ChatVideoPlayActivity extends BaseActivity {
	private final String TAG = "ChatVideoPlayActivity";
	private String videoFileName;// 视频文件名，可能为本地路径，可能为文件名称
	private String videoInfo;// 视频文件大小,视频时长;经纬度;地理位置描述
	private ChatFileCacheManager mChatFileCacheManager;// 文件缓存管理器
	private String videoFilePath;// 视频文件路径，为解析出来的视频文件名称
	private String videoSize;// 视频文件大小
	private int videoTime;// 视频时长
	private int videoTimeTemp;// 临时使用的视频时长
	private String lat;// 纬度
	private String lng;// 经度
	private String videoPositionDesr;// 地理位置描述

	private TextView tv_video_play_bottom_descrinfo;// 底部地理位置描述信息
	private TextView tv_video_play_bottom_size_time;// 底部视频大小、时长信息
	private TextView tv_video_play_time;// 播放倒计时
	private ImageView iv_video_play_icon;// 播放按钮
	private ImageView iv_video_play_thumbnail;// 缩略图
	private VideoView vv_video_play;// 播放视频的VideoView
	private View ll_video_play_time;// 播放倒计时的外层布局

	/**
	 * Cleared when the countdown reaches zero, in onCompletion and in onDestroy; the countdown
	 * thread reads it in its loop condition, hence volatile.
	 */
	private volatile boolean videoNotComplete = false;// 视频是否正在播放且未播放完成
	private boolean isPlaying = false;// 标志视频是否正在播放
	private int videoCurrentPosition;// 视频暂停时当前播放位置
	private Bitmap videoThumbnail;// 视频缩略图
	/**
	 * The loop compares this field with Thread.currentThread(), so a thread whose reference has
	 * been replaced or nulled (onCompletion) exits at its next check.
	 */
	private volatile Thread videoTimeThread;// 显示时长线程
	/**
	 * Monitor shared by the countdown thread, which waits on it while paused, and continuePlay,
	 * which notifies it.
	 */
	private Object obj = new Object();// 控制线程使用
	/** 是否打开了锁屏 */
	private boolean isOpenScreenGard = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.mm_video_play);
		setLeft1("返回");
		setTitle("视频");
		initData();
		initView();
		fillData();
		registerListener();
		Analytics.AnalyticsTracker.trackPage("搜房-4.4.1播放视频页");
		// Unregistered in onDestroy.
		registerReceiver();
	}

	/** 初始化数据 */
	private void initData() {
		Intent preIntent = getIntent();
		videoFileName = preIntent.getStringExtra("videoFileName");
		videoInfo = preIntent.getStringExtra("videoInfo");
		mChatFileCacheManager = ChatFileCacheManager.getInstance();
		// A name containing the separator is taken as a full path; otherwise it is resolved in the
		// cache's video directory, e.g. "a.mp4" becomes getVideoPath() + "/a.mp4".
		if (videoFileName.contains(File.separator)) {
			videoFilePath = videoFileName;
		} else {
			videoFilePath = mChatFileCacheManager.getVideoPath() + File.separator + videoFileName;
		}
		// Example "1024;15;lat;lng;place" gives videoSize "1024", videoTime 15, then coordinates
		// and place. With fewer than four fields everything stays unset and videoTime stays 0, and
		// a non-numeric duration makes Integer.valueOf throw.
		if (videoInfo.contains(";")) {
			String[] videoInfoArray = videoInfo.split(";");
			if (videoInfoArray.length > 3) {
				videoSize = videoInfoArray[0];
				videoTime = Integer.valueOf(videoInfoArray[1]);
				lat = videoInfoArray[2];
				lng = videoInfoArray[3];
				if (videoInfoArray.length > 4 && !StringUtils.isNullOrEmpty(videoInfoArray[4])) {
					videoPositionDesr = videoInfoArray[4];
				}
			}
		}
		mContext = this;
		UtilsLog.e(TAG, "initData方法中：videoSize=" + videoSize + "~~videoTime=" + videoTime + "~~lat=" + lat + "~~lng=" + lng
				+ "~~videoPositionDesr=" + videoPositionDesr);
	}

	/** 初始化View */
	private void initView() {
		tv_video_play_bottom_descrinfo = (TextView) findViewById(R.id.tv_video_play_bottom_descrinfo);
		tv_video_play_bottom_size_time = (TextView) findViewById(R.id.tv_video_play_bottom_size_time);
		iv_video_play_icon = (ImageView) findViewById(R.id.iv_video_play_icon);
		iv_video_play_thumbnail = (ImageView) findViewById(R.id.iv_video_play_thumbnail);
		vv_video_play = (VideoView) findViewById(R.id.vv_video_play);
		ll_video_play_time = findViewById(R.id.ll_video_play_time);
		tv_video_play_time = (TextView) findViewById(R.id.tv_video_play_time);
	}

	/** 填充数据 */
	private void fillData() {
		// 处理底部描述信息
		if (!StringUtils.isNullOrEmpty(videoPositionDesr) && !videoPositionDesr.contains("null")) {
			tv_video_play_bottom_descrinfo.setText(videoPositionDesr);
		} else {
			tv_video_play_bottom_descrinfo.setVisibility(View.INVISIBLE);
		}
		// 处理底部视频文件大小、时长信息
		StringBuilder stringBuilder = new StringBuilder();
		// Index of the space between size and duration; that character is later coloured
		// transparent.
		int hahaPosition = 0;
		if (!StringUtils.isNullOrEmpty(videoSize)) {
			stringBuilder.append(videoSize);
			stringBuilder.append("k");// 添加大小单位
		}
		// 底部播放时长
		if (videoTime > 0) {
			hahaPosition = stringBuilder.length();// 获取空格的位置，用于去掉Span的空格效果
			stringBuilder.append(" ");
			if (videoTime >= 10) {
				stringBuilder.append("00:");
				tv_video_play_time.setText("00:" + videoTime);// 播放显示时长
			} else {
				stringBuilder.append("00:0");
				tv_video_play_time.setText("00:0" + videoTime);// 播放显示时长
			}
			stringBuilder.append(videoTime);// 底部播放时长
		}
		if (stringBuilder.length() == 0) {
			tv_video_play_bottom_size_time.setVisibility(View.INVISIBLE);
		} else {
			UtilsLog.e(TAG, "fillData方法中：stringBuilder=" + stringBuilder.toString());
			SpannableString mSpannableString = new SpannableString(stringBuilder);
			mSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.transparent)), hahaPosition, hahaPosition + 1,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			UtilsLog.e(TAG, "fillData方法中：mSpannableString=" + mSpannableString.toString());
			tv_video_play_bottom_size_time.setText(mSpannableString);
		}
		// 处理视频缩略图
		iv_video_play_thumbnail.setVisibility(View.VISIBLE);
		// Kept in a field so onCompletion can show it again.
		videoThumbnail = ThumbnailUtils.createVideoThumbnail(videoFilePath,
				MediaStore.Video.Thumbnails.MINI_KIND);
		iv_video_play_thumbnail.setImageBitmap(videoThumbnail);

	}

	/** 注册监听 */
	private void registerListener() {
		VideoPlayListener videoPlayListener = new VideoPlayListener();
		iv_video_play_icon.setOnClickListener(videoPlayListener);
		// ACTION_DOWN toggles between pause and resume from videoCurrentPosition; every other
		// action returns false, leaving the event unhandled.
		vv_video_play.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isHandle = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isHandle = true;
					if (isPlaying) {
						pausePlay();
					} else {
						continuePlay(videoCurrentPosition);
					}
				}
				return isHandle;
			}
		});
		vv_video_play.setOnCompletionListener(videoPlayListener);
	}

	/** 开始播放视频 */
	private void startPlayVideo() {
		iv_video_play_thumbnail.setVisibility(View.GONE);
		iv_video_play_icon.setVisibility(View.GONE);
		vv_video_play.setVisibility(View.VISIBLE);
		vv_video_play.setVideoPath(videoFilePath);// 设置播放的VideoView路径
		vv_video_play.seekTo(0);// 从头开始播放
		vv_video_play.setZOrderOnTop(true);
		ll_video_play_time.setVisibility(View.VISIBLE);
		videoNotComplete = true;
		isPlaying = true;
		// A new thread is built only on first play, or after onCompletion has cleared the
		// reference.
		if (videoTimeThread == null) {
			videoTimeThread = new Thread(new Runnable() {
				@Override
				public void run() {
					videoTimeTemp = videoTime;
					while (videoNotComplete && videoTimeThread == Thread.currentThread()) {
						try {
							boolean counted = false;
							// isPlaying is tested and obj.wait is entered under the same lock that
							// continuePlay takes to notify, so a resume cannot slip in between the
							// test and the wait.
							synchronized (obj) {
								if (!isPlaying) {
									// The pause happens on this background thread, and the
									// position is saved before waiting.
									vv_video_play.pause();
									videoCurrentPosition = vv_video_play.getCurrentPosition();
									obj.wait();
								} else {
									videoTimeTemp--;
									// The what field carries the remaining seconds, clamped at 0;
									// for a duration of 3 it sends 2, 1, 0.
									handler.sendEmptyMessage(Math.max(videoTimeTemp, 0));
									counted = true;
								}
							}
							// The sleep runs outside the lock, so continuePlay is not blocked for
							// that second.
							if (counted) {
								Thread.sleep(1000);
								// Reaching zero ends the loop after its last sleep, whether or not
								// onCompletion has fired.
								if (videoTimeTemp <= 0) {
									videoNotComplete = false;
								}
								videoCurrentPosition = vv_video_play.getCurrentPosition();
								UtilsLog.e(TAG, "时间线程运行中！当前位置：" + videoCurrentPosition);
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
	/** 暂停播放视频 */
	private void pausePlay() {
		// Only the flag changes; the countdown thread performs the actual pause on its next pass,
		// up to about a second later.
		isPlaying = false;
	}
	/** 继续播放视频 */
	private void continuePlay(int posoition) {
		// The flag is set before notify, so the woken thread sees it as playing.
		isPlaying = true;
		synchronized (obj) {
			obj.notify();
		}
		vv_video_play.seekTo(posoition);
		vv_video_play.start();
	}
	
	@Override
	protected void onResume() {
		// A position of 0 means the video has not played yet or has finished (onCompletion resets
		// it), so the countdown restarts from the full duration.
		if (videoCurrentPosition==0) {
			videoTimeTemp = videoTime;//当第一次播放或播放完成后~~~~~~~~~~~~~~~~~~~~~~~~~~~~
		}
		//从后台切换到前台，播放
		if (videoCurrentPosition != 0 && isOpenScreenGard) {
			continuePlay(videoCurrentPosition);
		}
		super.onResume();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onPause() {
		if (isPlaying) {
			pausePlay();
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		unRegisterReceiver();
		// Clearing the flag before the interrupt makes the thread's loop end instead of waiting
		// again.
		videoNotComplete = false;
		if (videoTimeThread != null) {
			videoTimeThread.interrupt();
		}
		super.onDestroy();
	}
	
	/** 注册锁屏广播接收者 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		if (screenGardReceiver == null) {
			screenGardReceiver = new ScreenGardReceiver();
		}
		registerReceiver(screenGardReceiver, filter);
	}
	private void unRegisterReceiver() {
		unregisterReceiver(screenGardReceiver);
	}
	private class ScreenGardReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {// 开屏
				UtilsLog.e(TAG, "ACTION_SCREEN_ON~~~~~~~~~~~~~~");
			} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {// 锁屏
				isOpenScreenGard = false;
				UtilsLog.e(TAG, "ACTION_SCREEN_OFF~~~~~~~~~~~~~~");
			} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {// 解锁
				isOpenScreenGard = true;
				// Resumes only if a position was recorded, i.e. playback had started and not
				// completed.
				if (videoCurrentPosition!=0) {
					continuePlay(videoCurrentPosition);
				}
				UtilsLog.e(TAG, "ACTION_USER_PRESENT~~~~~~~~~~~~~~");
			}
		}
	}
	private ScreenGardReceiver screenGardReceiver;

	/**
	 * Runs on the thread that created the activity and formats seconds as mm:ss within one minute:
	 * what 15 gives "00:15", what 7 gives "00:07".
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			if (msg.what>9) {
				tv_video_play_time.setText("00:"+msg.what);
			}else {
				tv_video_play_time.setText("00:0"+msg.what);
			}
			super.handleMessage(msg);
		}
	};

	private class VideoPlayListener implements View.OnClickListener, MediaPlayer.OnCompletionListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_video_play_icon:
				// Starts fresh when nothing is playing or the last playback completed; otherwise
				// resumes from the saved position.
				if (!videoNotComplete) {// 未开始播放或已播放完成
					startPlayVideo();
				} else {
					continuePlay(videoCurrentPosition);
				}
				break;

			default:
				break;
			}
		}

		@Override
		public void onCompletion(MediaPlayer mp) {// 视频播放完成时进行的操作
			// Restores the pre-play screen. Nulling videoTimeThread makes the next play build a
			// new thread, and position 0 stops onResume and the receiver from resuming.
			iv_video_play_thumbnail.setVisibility(View.VISIBLE);
			iv_video_play_icon.setVisibility(View.VISIBLE);
			ll_video_play_time.setVisibility(View.GONE);
			vv_video_play.setVisibility(View.GONE);
			iv_video_play_thumbnail.setImageBitmap(videoThumbnail);
			videoNotComplete = false;
			videoTimeThread = null;
			videoCurrentPosition = 0;
		}
	}
}
