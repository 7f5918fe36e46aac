/*
 * Records a short video through a custom surface view, lets the user preview it, and returns the
 * file name, size, duration and any known location to the calling activity. recordState drives the
 * flow: the center button moves it from idle (0) to recording (1) to preview (2), and switchState
 * redraws the controls for each value. While recording, a background thread counts seconds and
 * posts each count to mHandler, tagged with a session number; stopRecord bumps that number so
 * ticks from an ended recording are dropped. Location is requested at creation and kept for the
 * send dialog, and a screen-lock receiver and onResume resume a paused preview from its saved
 * position.
 */
package com.solvivo.home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.chatManager.tools.ChatFileCacheManager;
import com.solvivo.home.entity.LocationInfo;
import com.solvivo.home.manager.SolvivoLocationManager;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.UtilsVar;
import com.solvivo.home.utils.analytics.Analytics;
import com.solvivo.home.widget.SolvivoDialog;
import com.solvivo.video.SolvivoSurfaceView;

import java.io.File;

/**
 * Implementing the location listener lets initData register this activity, so fixes and failures
 * arrive in locationSuccess and locationError.
 */
public class ChatRecordVideoActivity_new extends BaseActivity implements
		SolvivoLocationManager.SolvivoLocationListener{
	private static String TAG = "ChatRecordVideoActivity";
	private SolvivoSurfaceView sv_surfaceview;
	private TextView tv_record_time;
	private Button btn_video_record_left;
	private Button btn_video_record_right;
	private ImageView iv_video_record_center;
	private VideoView vv_video_play;// 录制完成后播放的视频
	private View ll_video_recordtime;
	/**
	 * Stays zero until initView reads the surface view's limit, which is in milliseconds; a limit
	 * of 10000 gives 10.
	 */
	private int MAX_RECORD_SECOND = 0;// 最长录制的时间

	/**
	 * Playback position in milliseconds, saved by pausePlay; 0 means nothing is waiting to be
	 * resumed.
	 */
	private int currentPosition;// 播放的当前位置
	private boolean isPlaying = false;
	private boolean isRun;// 录像线程是否一直进行的标志
	/**
	 * Incremented by both startRecord and stopRecord; a counting thread and its messages keep the
	 * value they started with, so any mismatch marks them as stale.
	 */
	private int recordSession;// 当前录像计时线程的序号
	private boolean isForeground;

	/**
	 * Counted up by the recording thread and returned to the caller as the clip duration.
	 */
	private int videoTime = 0;// 单位为S
	/**
	 * Set in stopRecord from the file length by integer division, so 1500 bytes gives 1.
	 */
	private int videoSize = 0;// 单位为Kb
	private String videoFile;
	private String videoFilePath;

	/**
	 * 0 is idle, 1 is recording and 2 is preview; switchState maps each value to a control layout.
	 */
	private int recordState;

	/**
	 * Cleared when the screen turns off and set again on unlock, so onResume does not restart
	 * playback behind the lock screen.
	 */
	private boolean isOpenScreenGard = true;

	private ScreenGardReceiver screenGardReceiver;
	protected AgentApp mApp;
	private SolvivoLocationManager locationManager;
	private LocationInfo mLocationInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run first because it inflates the layout, and the findViewById calls in
		// initView need that layout.
		initData();
		initView();
		registerListener();
		Analytics.AnalyticsTracker.trackPage("搜房-4.4.1-拍摄视频页");
		registerReceiver();
	}

	private void initView() {
		sv_surfaceview = (SolvivoSurfaceView) findViewById(R.id.sv_surfaceview);
		tv_record_time = (TextView) findViewById(R.id.tv_record_time);
		btn_video_record_left = (Button) findViewById(R.id.btn_video_record_left);
		btn_video_record_right = (Button) findViewById(R.id.btn_video_record_right);
		iv_video_record_center = (ImageView) findViewById(R.id.iv_video_record_center);
		vv_video_play = (VideoView) findViewById(R.id.vv_video_play);
		ll_video_recordtime = findViewById(R.id.ll_video_recordtime);
		MAX_RECORD_SECOND = sv_surfaceview.getMaxRecrodTime()/1000;
	}

	private void initData() {
		// requestWindowFeature has to come before setContentView, which the platform enforces.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.mm_video_recorder_new);
		mApp = AgentApp.getInstance();
		locationManager = mApp.getSolvivoLocationManager();
		// The listener is set before startLocation so the first result is delivered here.
		locationManager.setSolvivoLocationListener(this);
		locationManager.startLocation();
	}

	private void registerListener() {
		RecordListener recordListener = new RecordListener();
		btn_video_record_left.setOnClickListener(recordListener);
		btn_video_record_right.setOnClickListener(recordListener);
		iv_video_record_center.setOnClickListener(recordListener);
		vv_video_play.setOnCompletionListener(recordListener);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// arg1 carries the session that posted the tick; stale ticks are ignored so they
			// cannot change the label or stop a newer recording.
			if (msg.arg1 != recordSession) {
				return;
			}
			// what carries the elapsed seconds; single digits get a leading zero, so 7 shows 00:07
			// and 12 shows 00:12.
			if (msg.what < 10) {
				tv_record_time.setText("00:0" + msg.what);
			} else {
				tv_record_time.setText("00:" + msg.what);
			}
			// On reaching the limit while still recording, recording stops automatically. A
			// successful stopRecord leaves recordState at 1, so the reminder runs and moves to
			// preview; a failed one resets it to 0 and the reminder is skipped.
			if (msg.what == MAX_RECORD_SECOND && recordState == 1) {
				stopRecord();
				// The thread increments before it sleeps, so when tick 10 is handled videoTime may
				// already be 11; this brings the reported duration back to the limit.
				if (videoTime > MAX_RECORD_SECOND) {
					videoTime--;
				}
				if (recordState == 1) {
					createTimeReminder();
				}
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		isForeground = true;
		// Playback resumes only if it was paused mid-clip and the screen is unlocked; otherwise
		// the unlock broadcast resumes it later.
		if (currentPosition != 0 && isOpenScreenGard) {
			startPlay();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
		// Leaving the screen while recording keeps the clip. The state is set to 2 before
		// stopRecord so that its switchState call shows the preview.
		if (isRun) {
			recordState = 2;
			stopRecord();
		}
		// Pausing saves the position that onResume or the unlock receiver seeks back to.
		if (isPlaying) {
			pausePlay();
		}
	}

	@Override
	public void onDestroy() {
		// Matches the single registration made in onCreate.
		unRegisterReceiver();
		super.onDestroy();
	}

	/**
	 * 注册广播
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();// 创建IntentFilter对象
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		if (screenGardReceiver == null) {
			screenGardReceiver = new ScreenGardReceiver();
		}
		// 注册广播
		registerReceiver(screenGardReceiver, filter);
	}

	private void unRegisterReceiver() {
		unregisterReceiver(screenGardReceiver);
	}

	private void startRecord() {
		// A name is created only once per activity. After a retake deletes the file, the next
		// recording reuses the same path.
		if (StringUtils.isNullOrEmpty(videoFile)) {
			videoFile = ChatFileCacheManager.getInstance()
					.createVideoFile();
			videoFilePath = ChatFileCacheManager.getInstance()
					.getVideoPath()
					+ File.separator + videoFile;
		}
		sv_surfaceview.setOutputPath(videoFilePath);
		try {
			sv_surfaceview.startRecording();
		} catch (Exception e1) {
			e1.printStackTrace();
			recordState = 0;
			return;
		}
		try {
			isRun = true;
			// The session is captured before the thread starts, so both its loop test and its
			// messages identify this recording.
			final int session = ++recordSession;
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Each pass adds a second, sleeps one second, then posts the new count. With a
					// limit of 10, the counts 1 to 11 can be posted before the loop ends itself;
					// the handler normally stops it at 10, and stopRecord's new session drops the
					// tick still sleeping.
					videoTime = 0;
					while (isRun && session == recordSession) {
						try {
							if (videoTime <= MAX_RECORD_SECOND) {
								videoTime++;
								Thread.sleep(1000);
								mHandler.sendMessage(mHandler.obtainMessage(videoTime, session, 0));
							} else {
								isRun = false;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	private void stopRecord() {
		isRun = false;
		// Bumping the session ends the counting loop at its next check and makes its pending tick
		// ignored by mHandler.
		recordSession++;
		try {
			sv_surfaceview.stopRecording();
		} catch (Exception e) {
			e.printStackTrace();
			ChatFileCacheManager.getInstance()
					.deleteFile(videoFilePath);
			recordState = 0;
			switchState();
			return;
		}
		if (!StringUtils.isNullOrEmpty(videoFilePath)) {
			UtilsLog.e(TAG, "开始扫描视频文件");
			// 通知图库能浏览
			Intent scanIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			File f = new File(videoFilePath);
			videoSize = (int) (f.length() / 1024);// byte换算为Kb
			scanIntent.setData(Uri.fromFile(f));
			sendBroadcast(scanIntent);
		}
		// Uses whatever state the caller set: 2 from the button or onPause, or 1 from the
		// time-limit path, which the reminder then turns into 2.
		switchState();
	}

	private class RecordListener implements View.OnClickListener,
			MediaPlayer.OnCompletionListener {

		@Override
		public void onClick(View v) {
			// The center button cycles idle, recording, preview; in preview it toggles between
			// play and pause.
			switch (v.getId()) {
			case R.id.btn_video_record_left:
				if (recordState == 0) {
					// 取消
					finish();
					return;
				}
				// 重拍
				isPlaying = false;
				currentPosition = 0;
				recordState = 0;
				switchState();
				ChatFileCacheManager.getInstance()
						.deleteFile(videoFilePath);
				break;
			case R.id.iv_video_record_center:
				Analytics.AnalyticsTracker.trackEvent("搜房-4.4.1-拍摄视频页", "点击", "拍摄/暂停");
				if (recordState == 0) {
					// 录制
					recordState = 1;
					startRecord();
					switchState();
				} else if (recordState == 1) {
					// 录制中
					recordState = 2;
					stopRecord();
				} else if (recordState == 2) {
					if (isPlaying) {
						// pause
						pausePlay();
					} else {
						// play
						startPlay();
					}
				}
				break;
			case R.id.btn_video_record_right:
				Analytics.AnalyticsTracker.trackEvent("搜房-4.4.1-拍摄视频页", "点击", "使用");
				// The dialog shows the size measured when recording stopped.
				createVideoTimeSizeDialog();
				break;
			}
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			// pausePlay stores the end-of-clip position; resetting it to 0 afterwards makes the
			// next play start from the beginning and stops onResume or unlock from restarting it.
			pausePlay();
			isPlaying = false;
			currentPosition = 0;
		}

	}

	private void switchState() {
		switch (recordState) {
		case 0:
			// 状态0为初始状态
			btn_video_record_left.setText("取消");
			btn_video_record_left.setClickable(true);
			btn_video_record_left.setTextColor(getResources().getColor(
					R.color.white));
			btn_video_record_right.setVisibility(View.INVISIBLE);
			ll_video_recordtime.setVisibility(View.VISIBLE);
			tv_record_time.setText("00:00");
			// 录制按钮
			iv_video_record_center.setImageResource(R.drawable.chat_video_record_n);
			
			vv_video_play.setVisibility(View.GONE);
			sv_surfaceview.setVisibility(View.VISIBLE);
			try {
				// The camera surface is shown again; a failure in resetCallback is only logged so
				// the layout still updates.
				sv_surfaceview.resetCallback();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:
			// 状态1为录制状态
			btn_video_record_left.setClickable(false);
			btn_video_record_left.setTextColor(getResources().getColor(
					R.color.chat_record_gray));
			iv_video_record_center.setImageResource(R.drawable.chat_video_record_s);
			break;
		case 2:
			// 状态2为预览视频
			btn_video_record_left.setText("重拍");
			btn_video_record_left.setClickable(true);
			btn_video_record_left.setTextColor(getResources().getColor(
					R.color.white));
			btn_video_record_right.setVisibility(View.VISIBLE);
			iv_video_record_center.setImageResource(R.drawable.chat_video_play_icon_small);
			sv_surfaceview.setVisibility(View.INVISIBLE);
			// Build.VERSION.SDK holds the API level as a string; a thumbnail is used from level 8,
			// and a black background below that.
			if (Integer.valueOf(android.os.Build.VERSION.SDK).intValue() >= 8) {
				Bitmap videoThumbnail = ThumbnailUtils
						.createVideoThumbnail(videoFilePath,
								MediaStore.Images.Thumbnails.MINI_KIND);
				// The thumbnail covers the empty video view until startPlay clears the background.
				vv_video_play
						.setBackgroundDrawable(new BitmapDrawable(videoThumbnail));
			} else {
				vv_video_play.setBackgroundColor(getResources().getColor(
						R.color.black));
			}
			vv_video_play.setVisibility(View.VISIBLE);
			ll_video_recordtime.setVisibility(View.GONE);
			if (!StringUtils.isNullOrEmpty(videoFilePath)) {
				vv_video_play.setVideoPath(videoFilePath);
				vv_video_play.requestFocus();
			}
			break;
		}
	}

	// 创建提示对话框
	private void createTimeReminder() {
		SolvivoDialog dialog = new SolvivoDialog.Builder(mContext)
				.setTitle("已停止录像")
				.setMessage("已达到此视频的长度限制")
				.setNegativeButton("好",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								UtilsLog.i("dialogclick", "dialogclick");
								dialog.dismiss();
							}
						}).create();
		dialog.show();
		// show does not block, so the switch to preview happens at once while the dialog is still
		// on screen.
		recordState = 2;
		switchState();
	}

	// 显示提示当前的视频大小和时长的对话框
	private void createVideoTimeSizeDialog() {
		SolvivoDialog dialog = new SolvivoDialog.Builder(mContext)
				.setTitle("提示")
				.setMessage("视频压缩后大小为" + videoSize + "Kb,确定要发送吗？")
				.setPositiveButton("取消",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setNegativeButton("发送",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Analytics.AnalyticsTracker.trackEvent("搜房-4.4.1-拍摄视频页", "点击", "发送");
								Intent dataIntent = new Intent();
								// Only the file name is returned, not videoFilePath.
								dataIntent.putExtra("videoFile", videoFile);
								dataIntent.putExtra("videoSize", videoSize);
								dataIntent.putExtra("videoTime", videoTime);
								UtilsLog.e(TAG, "准备返回视频数据~~videoSize="
										+ videoSize + "~~videoTime=" + videoTime);
								// Location extras are added only when a fix or fallback exists;
								// the "lan" key holds the latitude.
								if (mLocationInfo != null) {
									dataIntent.putExtra("lan",
											mLocationInfo.getLatitude());
									dataIntent.putExtra("lng",
											mLocationInfo.getLongitude());
									dataIntent.putExtra("positionInfo",
											mLocationInfo.getLocationDesc());
									UtilsLog.e(TAG, "准备返回视频数据~~lan="
											+ mLocationInfo.getLatitude()
											+ "~~lng="
											+ mLocationInfo.getLongitude()
											+ "~~positionInfo"
											+ mLocationInfo.getLocationDesc());
								}
								setResult(RESULT_OK, dataIntent);
								finish();
							}
						}).create();
		dialog.show();
	}

	private void startPlay() {
		isPlaying = true;
		UtilsLog.e("ChatRecordVideoActivity", "startPlay方法中");
		iv_video_record_center.setImageResource(R.drawable.chat_video_pause_icon_small);
		vv_video_play.setBackgroundDrawable(null);
		// Seeks to the saved position, which is 0 for a fresh start.
		vv_video_play.seekTo(currentPosition);
		vv_video_play.start();
	}

	private void pausePlay() {
		isPlaying = false;
		iv_video_record_center.setImageResource(R.drawable.chat_video_play_icon_small);
		vv_video_play.pause();
		// The position is read after pausing so it matches where playback stopped.
		currentPosition = vv_video_play.getCurrentPosition();
	}

	private class ScreenGardReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) { // 开屏
				UtilsLog.e(TAG, "ACTION_SCREEN_ON~~~~~~~~~~~~~~");
			} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) { // 锁屏
				isOpenScreenGard = false;
				UtilsLog.e(TAG, "ACTION_SCREEN_OFF~~~~~~~~~~~~~~");
			} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {// 解锁
				isOpenScreenGard = true;
				// A position of 0 means nothing was paused mid-clip, either never played or
				// finished, so nothing is resumed; nor while the screen is in the background.
				if (currentPosition != 0 && isForeground) {
					startPlay();
				}
				UtilsLog.e(TAG, "ACTION_USER_PRESENT~~~~~~~~~~~~~~");
			}
		}

	}

	@Override
	public void locationError() {
		UtilsLog.e(TAG, "定位失败！");
		// On failure this falls back to the app-wide cached location, and keeps any earlier fix if
		// that is null.
		if (UtilsVar.locationInfo != null) {
			mLocationInfo = UtilsVar.locationInfo;
		}
		if (mLocationInfo != null) {
			UtilsLog.e(TAG, "定位失败!取得进入应用时候的信息mLocationInfo.getLatitude"
					+ mLocationInfo.getLatitude() + "    mLocationInfo.getLongitude"
					+ mLocationInfo.getLongitude());
		}
	}

	@Override
	public void locationSuccess(LocationInfo locationInfo) {
		// Each new fix replaces the last, so the fix held when Send is pressed is the one
		// returned.
		mLocationInfo = locationInfo;
	}

}
