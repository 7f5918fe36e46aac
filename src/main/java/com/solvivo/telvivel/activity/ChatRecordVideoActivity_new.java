/*
 * Records a short clip through the custom surface view, lets the user replay it, and returns the
 * clip's name, size and length to the caller as the activity result. A three-value recordState
 * drives the flow: the center button moves it from idle to recording to recorded, switchState
 * redraws the controls for the current value, and the left button either cancels or discards the
 * clip. While recording, a worker thread counts seconds and posts them to mHandler, which stops
 * recording at the configured limit. recordSession tags each count so that ticks from a stopped
 * run are ignored. The playback position is kept across pause, completion and lock-screen events
 * so playback can resume where it stopped.
 */
package com.solvivo.telvivel.activity;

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
import android.media.MediaPlayer.OnCompletionListener;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.home.R;
import com.solvivo.video.SolvivoSurfaceView;
import com.solvivo.telvivel.chatmanager.tools.ChatFileCacheManager;
import com.solvivo.telvivel.utils.StringUtils;
import com.solvivo.telvivel.widget.SolvivoDialog;

import java.io.File;

/**
 * 录制小视频并返回给调用方
 */
public class ChatRecordVideoActivity_new extends BaseActivity{

	private static String TAG = "ChatRecordVideoActivity";
	private SolvivoSurfaceView sv_surfaceview;
	/**
	 * Limit in whole seconds, derived in initView from the view's millisecond value; for example
	 * 10000 ms gives 10.
	 */
	private int MAX_RECORD_SECOND = 0;//最大录制时长
	private TextView tv_record_time;
	private Button btn_video_record_left,btn_video_record_right;
	private ImageView iv_video_record_center;
	/**
	 * 录制状态，0表示初始状态，1表示开始录制，2表示录制完成
	 */
	private int recordState;
	private VideoView vv_video_play;
	private boolean isPlaying = false;
	
	/**
	 * Cleared when the screen turns off and set again on USER_PRESENT, so onResume does not
	 * restart playback while the lock screen is still showing.
	 */
	private boolean isOpenScreenGard = true;
	private ScreenGardReceiver screenGardReceiver;
	/**
	 * Playback position in milliseconds, saved by pausePlay; a nonzero value means a clip was
	 * paused midway, and onResume and the unlock broadcast check it before resuming.
	 */
	private int currentPosition;
	//录制的视频时间（单位：S）,视频大小
	private int videoTime = 0, videoSize=0;
	private View ll_video_recordtime;
	private String videoFile,videoFilePath;//文件名，绝对路径
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity();
		initView();
		registerListener();
		registerReceiver();
	}
	
	private void initView(){
		sv_surfaceview = (SolvivoSurfaceView)findViewById(R.id.sv_surfaceview);
		tv_record_time = (TextView)findViewById(R.id.tv_record_time);
		btn_video_record_left = (Button)findViewById(R.id.btn_video_record_left);
		btn_video_record_right = (Button)findViewById(R.id.btn_video_record_right);
		iv_video_record_center = (ImageView)findViewById(R.id.iv_video_record_center);
		vv_video_play = (VideoView)findViewById(R.id.vv_video_play);
		ll_video_recordtime = findViewById(R.id.ll_video_recordtime);
		// Integer division truncates, so 15500 ms would give 15.
		MAX_RECORD_SECOND = sv_surfaceview.getMaxRecrodTime()/1000;
	}

	@SuppressWarnings("deprecation")
	private void initActivity(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.telvivel_mm_video_recorder_new); 
	}
	
	private void registerListener(){
		RecordListener recordListener = new RecordListener();
		btn_video_record_left.setOnClickListener(recordListener);
		btn_video_record_right.setOnClickListener(recordListener);
		iv_video_record_center.setOnClickListener(recordListener);
		vv_video_play.setOnCompletionListener(recordListener);
	}
	
	private class RecordListener implements OnClickListener, OnCompletionListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_video_record_left://根据状态不同，按钮点击事件不同
				// switchState makes this button unclickable during recording, so the else branch
				// acts as the retake action for a finished clip.
				if(recordState == 0){//初始状态，按钮功能：取消
					finish();
				}else{              //录制状态，按钮功能：重拍
					isPlaying = false;
					currentPosition = 0;
					recordState = 0;
					switchState();
					// videoFile is kept after this delete, so the next recording writes to the
					// same path again.
					ChatFileCacheManager.getInstance().deleteFile(videoFilePath);
				}
				break;
			case R.id.iv_video_record_center:
				if(recordState == 0){//按钮功能：开始录制
					recordState = 1;
					// If startRecording throws, startRecord resets the state to 0, and the
					// following switchState then draws the idle screen instead of the recording
					// one.
					startRecord();
					switchState();
				}else if(recordState == 1){//按钮功能：停止录制
					// The state is set to 2 before stopping so that stopRecord's switchState shows
					// the playback controls; if the stop fails, stopRecord overrides it with 0.
					recordState = 2;
					stopRecord();
				}else if(recordState == 2){//按钮功能：播放录制的视频文件
					if(isPlaying){
						pausePlay();
					}else{
						startPlay();
					}
				}
				break;
			case R.id.btn_video_record_right:
				createVideoTimeSizeDialog();
				break;
			default:
				break;
			}
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			// pausePlay saves the end position, which is then reset so the next play starts over
			// and onResume does not replay a finished clip.
			pausePlay();
			isPlaying = false;
			currentPosition = 0;
		}
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		isForeground = true;
		// Playback resumes only if a clip was paused midway and the screen has not been turned off
		// since the last unlock.
		if(currentPosition != 0 && isOpenScreenGard)	startPlay();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
		// Leaving the activity mid-recording finishes the clip as if the user had stopped it, so
		// the recorded state is shown on return.
		if(isRun){
			recordState = 2;
			stopRecord();
		}
		if(isPlaying){
			pausePlay();
		}
	}
	
	@Override
	public void onDestroy() {
		unRegisterReceiver();
		super.onDestroy();
	}
	
	private void registerReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		if(screenGardReceiver == null){
			screenGardReceiver = new ScreenGardReceiver();
		}
		// Registered in onCreate and unregistered in onDestroy, which keeps the two calls paired.
		registerReceiver(screenGardReceiver, filter);
	}
	
	private void unRegisterReceiver(){
		unregisterReceiver(screenGardReceiver);
	}
	
	private class ScreenGardReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (android.content.Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				UtilsLog.e(TAG, "ACTION_SCREEN_ON~~~~~~~~~~~~~~");
			}else if (android.content.Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				isOpenScreenGard = false;
				UtilsLog.e(TAG, "ACTION_SCREEN_OFF~~~~~~~~~~~~~~");
			}else if (android.content.Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
				isOpenScreenGard = true;
				// Resumes here only when the activity is in the foreground; otherwise onResume
				// handles it later.
				if(currentPosition != 0 && isForeground){
					startPlay();
				}
				UtilsLog.e(TAG, "ACTION_USER_PRESENT~~~~~~~~~~~~~~");
			}
		}
		
	}

	
	private boolean isRun ;
	private boolean isForeground;
	/**
	 * startRecord and stopRecord both advance this, so the worker thread and any ticks queued from
	 * an earlier run see a mismatch and stop or are dropped.
	 */
	private int recordSession;// 当前录像计时线程的序号
	
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// arg1 carries the session the tick was sent from, so a tick queued before a stop is
			// discarded here.
			if(msg.arg1 != recordSession){
				return;
			}
			// msg.what is the elapsed second; for example, 7 is shown as "00:07" and 12 as
			// "00:12".
			if(msg.what < 10){
				tv_record_time.setText("00:0"+(msg.what));
			}else{
				tv_record_time.setText("00:"+(msg.what));
			}
			// The stop is triggered only by an exact match with the limit. If the counter has
			// already moved one past it, e.g. 11 against a limit of 10, it is pulled back to 10.
			// The limit dialog is shown unless stopping failed.
			if(msg.what == MAX_RECORD_SECOND && recordState == 1){
				stopRecord();
				if(videoTime > MAX_RECORD_SECOND){
					videoTime --;
				}
				if(recordState == 1){
					createTimeReminder();
				}
			}
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * 开始录像
	 */
	private void startRecord(){
		// A name is created only for the first recording, and retakes reuse it.
		if(StringUtils.isNullOrEmpty(videoFile)){
			videoFile = ChatFileCacheManager.getInstance().createVideoFile();
			videoFilePath = ChatFileCacheManager.getInstance().getVideoPath() + File.separator + videoFile;
		}
		sv_surfaceview.setOutputPath(videoFilePath);
		try {
			sv_surfaceview.startRecording();
		} catch (Exception e1) {
			e1.printStackTrace();
			// The caller still runs switchState, which shows the idle screen for state 0.
			recordState = 0;
			return;
		}
		try {
			isRun = true;
			// Each run takes a new session number, and the thread compares it with recordSession
			// on every pass.
			final int session = ++recordSession;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					videoTime = 0;
					while (isRun && session == recordSession) {
						try {
							// The counter is raised before the one-second sleep, so with a limit
							// of 10 it reaches 11 right after tick 10 is sent. That tick is
							// dropped once stopRecord changes the session. If no stop happened,
							// the else branch ends the loop on the next pass.
							if(videoTime <=MAX_RECORD_SECOND){
								videoTime++;
								Thread.sleep(1000);
								mHandler.sendMessage(mHandler.obtainMessage(videoTime, session, 0));
							}else{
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
	
	/**
	 * 停止录像
	 */
	private void stopRecord(){
		isRun = false;
		// Advancing the session makes the timer thread exit and makes the handler drop ticks that
		// are still queued.
		recordSession++;
		try {
			sv_surfaceview.stopRecording();
		} catch (Exception e) {
			e.printStackTrace();
			// A failed stop discards the partial file and returns to idle without measuring or
			// scanning it.
			ChatFileCacheManager.getInstance().deleteFile(videoFilePath);
			recordState = 0;
			switchState();
			return;
		}
		if(!StringUtils.isNullOrEmpty(videoFilePath)){
			UtilsLog.e(TAG, "开始扫描视频文件");
			// The scan broadcast asks the media scanner to index the new file.
			Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			File f = new File(videoFilePath);
			// Whole kilobytes by integer division; for example 2560000 bytes gives 2500.
			videoSize = (int) (f.length() /1024);
			scanIntent.setData(Uri.fromFile(f));
			sendBroadcast(scanIntent);
		}
		// Uses the state the caller set: 2 after a user stop or onPause, or still 1 when the limit
		// was hit, in which case createTimeReminder moves it to 2 afterward.
		switchState();
	}
	
	/**
	 * 根据录制状态变化，切换UI界面状态
	 */
	@SuppressWarnings("deprecation")
	private void switchState(){
		switch (recordState) {
		case 0:
			btn_video_record_left.setText("取消");
			btn_video_record_left.setClickable(true);
			btn_video_record_left.setTextColor(getResources().getColor(R.color.telvivel_white));
			btn_video_record_right.setVisibility(View.INVISIBLE);
			ll_video_recordtime.setVisibility(View.VISIBLE);
			tv_record_time.setText("00:00");
			iv_video_record_center.setImageResource(R.drawable.telvivel_chat_video_record_n);
			vv_video_play.setVisibility(View.GONE);
			sv_surfaceview.setVisibility(View.VISIBLE);
			try {
				sv_surfaceview.resetCallback();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:
			btn_video_record_left.setClickable(false);
			btn_video_record_left.setTextColor(getResources().getColor(R.color.telvivel_chat_record_gray));
			iv_video_record_center.setImageResource(R.drawable.telvivel_chat_video_record_s);
			break;
		case 2:
			btn_video_record_left.setText("重拍");
			btn_video_record_left.setClickable(true);
			btn_video_record_left.setTextColor(getResources().getColor(R.color.telvivel_white));
			btn_video_record_right.setVisibility(View.VISIBLE);
			iv_video_record_center.setImageResource(R.drawable.telvivel_chat_video_play_icon_small);
			sv_surfaceview.setVisibility(View.INVISIBLE);
			// Build.VERSION.SDK is a string and is parsed here. On API 8 and above, the clip's
			// mini thumbnail becomes the VideoView background until startPlay clears it.
			if(Integer.valueOf(Build.VERSION.SDK)>=8){
				Bitmap videoThumbnail = ThumbnailUtils.createVideoThumbnail(videoFilePath,MediaStore.Video.Thumbnails.MINI_KIND);  
				vv_video_play.setBackgroundDrawable(new BitmapDrawable(videoThumbnail));
			}else{
				vv_video_play.setBackgroundColor(getResources().getColor(R.color.telvivel_black));
			}
			vv_video_play.setVisibility(View.VISIBLE);
			ll_video_recordtime.setVisibility(View.GONE);
			if(!StringUtils.isNullOrEmpty(videoFilePath)){
				vv_video_play.setVideoPath(videoFilePath);
				vv_video_play.requestFocus();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 弹出录制结束Dialog，提示已达到长度限制
	 */
	private void createTimeReminder() {
		SolvivoDialog dialog = new SolvivoDialog.Builder(mContext)
		.setTitle("已停止录像")
		.setMessage("已达到此视频的长度限制")
		.setNegativeButton("好", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				UtilsLog.i("dialogclick", "dialogclick");
				dialog.dismiss();
			}
		}).create();
		dialog.show();
		// The state moves to 2 only here, after the dialog is shown, which completes the limit
		// stop started in mHandler.
		recordState = 2;
		switchState();
	}
	
	/**
	 * 选择发送或取消Dialog
	 */
	private void createVideoTimeSizeDialog() {
		SolvivoDialog dialog = new SolvivoDialog.Builder(mContext)
		.setTitle("提示")
		.setMessage("视频压缩后大小为"+videoSize+"Kb,确定要发送吗？")
		.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setNegativeButton("发送", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent dataIntent = new Intent();
				// The caller gets the file name rather than the full path, the size in kilobytes,
				// the length in seconds, and the two ChatInit values under "lan" and "lng".
				dataIntent.putExtra("videoFile", videoFile);
				dataIntent.putExtra("videoSize", videoSize);
				dataIntent.putExtra("videoTime", videoTime);
				UtilsLog.e(TAG, "准备返回视频数据~~videoSize="+videoSize+"~~videoTime="+videoTime);
				dataIntent.putExtra("lan", ChatInit.getX());
				dataIntent.putExtra("lng", ChatInit.getY());
				setResult(RESULT_OK, dataIntent);
				finish();
			}
		}).create();
		dialog.show();
	}
	
	/**
	 * 播放视频文件
	 */
	private void startPlay(){
		isPlaying = true;
		UtilsLog.e("ChatRecordVideoActivity", "startPlay方法中");
		iv_video_record_center.setImageResource(R.drawable.telvivel_chat_video_pause_icon_small);
		vv_video_play.setBackgroundDrawable(null);
		// Seeking to the saved position resumes a paused clip; after completion the position is 0,
		// so playback starts from the beginning.
		vv_video_play.seekTo(currentPosition);
        vv_video_play.start();
	}
	
	/**
	 * 停止视频播放
	 */
	private void pausePlay(){
		isPlaying = false;
		iv_video_record_center.setImageResource(R.drawable.telvivel_chat_video_play_icon_small);
		vv_video_play.pause();
        // The saved position feeds startPlay and the resume checks in onResume and the unlock
        // broadcast.
        currentPosition = vv_video_play.getCurrentPosition(); 
	}
	
}
