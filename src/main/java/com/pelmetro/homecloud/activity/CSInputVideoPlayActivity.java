/*
 * Plays a locally stored video in landscape before it is sent. It resolves the file path from the
 * intent, shows a thumbnail and an mm:ss duration label, and starts playback when the play icon is
 * tapped. While playing, a background countdown thread lowers the remaining seconds once a second
 * and posts them to the Handler, which rewrites the label on the main thread. Pause and resume are
 * coordinated through the shared lock obj and the ispause flag: the thread waits on obj while
 * isPlaying is false, and continuePlay notifies it. Two receivers keep wasScreenOn in step with
 * screen-off and unlock broadcasts, and onResume reads it.
 */
package com.pelmetro.homecloud.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.manager.ChatFileCacheManager;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.calderel.telvivel.fileoption.FilePostDown;

import java.io.File;

/**
 * 发送视频前未发出时播放视频的activity
 */
public class CSInputVideoPlayActivity extends Activity {
	private Context mContext;
	private VideoView vv_video_play;
	private ImageView iv_video_play_icon, iv_video_play_thumbnail;
	private Bitmap videoThumbnail;
	private View id_titlebar;

	private View ll_header_left, ll_header_right;
	private TextView tv_header_left, tv_header_right, tv_header_middle, tv_video_play_bottom_descrinfo, tv_video_play_bottom_size_time;

	private String from;
	// 文件下载
	private FilePostDown filepostdown;
	// 缓存管理器
	private ChatFileCacheManager mChatFileCacheManager;
	private String videoFileName;
	// 是否播放完毕
	private volatile boolean videoNotComplete = false;
	// 是否正在播放
	private volatile boolean isPlaying = false;

	public Dialog mProcessDialog;

	/**
	 * Registered for ACTION_USER_PRESENT, while receiver1 gets ACTION_SCREEN_OFF; both are the
	 * same class and branch on the action.
	 */
	ScreenReceiver receiver;
	ScreenReceiver receiver1;

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.mm_house_video_play);
		// initView must run first because getintent and fillData write to the views it looks up.
		initView();
		getintent();
		registerListener();


	    receiver = new ScreenReceiver();
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
		registerReceiver(receiver,intentFilter);


		receiver1 = new ScreenReceiver();
		IntentFilter intentFilter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(receiver1,intentFilter1);

	}

	private void getintent() {
		Intent preIntent = getIntent();
		videoFileName = preIntent.getStringExtra("videoFileName");

		// Duration in seconds; 0 hides the time label.
		videoTime = preIntent.getIntExtra("videoTime",0);
		if(videoTime == 0){
			tv_video_play_time.setVisibility(View.GONE);
		}
		iv_video_play_icon.setVisibility(View.VISIBLE);
		pb.setVisibility(View.GONE);
		ll_header_right.setVisibility(View.GONE);
		initData();
		UtilsLog.i("videoInfo", "videoInfo==" + videoFileName);
	}

	/**
	 * 加载数据
	 */
	private void initData() {
		mChatFileCacheManager = ChatFileCacheManager.getInstance();

		// 文件名含路径时直接使用，否则取缓存目录下的文件
		if (!StringUtils.isNullOrEmpty(videoFileName) && videoFileName.contains(File.separator)) {
			videoFilePath = videoFileName;
		} else {
			videoFilePath = mChatFileCacheManager.getVideoPath() + File.separator + videoFileName;
		}
		// Expected form is size;seconds;lat;lng with an optional description, e.g.
		// "2M;75;31.2;121.4;Office" gives videoTime 75 and description "Office"; fewer than four
		// fields leaves every value untouched, and a non-numeric second field throws
		// NumberFormatException.
		if (!StringUtils.isNullOrEmpty(videoInfo) && videoInfo.contains(";")) {
			String[] videoInfoArray = videoInfo.split(";");
			if (videoInfoArray.length > 3) {

				videoSize = videoInfoArray[0];

				// Overrides the duration taken from the intent extra.
				videoTime = Integer.valueOf(videoInfoArray[1]);

				lat = videoInfoArray[2];
				lng = videoInfoArray[3];

				if (videoInfoArray.length > 4 && !StringUtils.isNullOrEmpty(videoInfoArray[4])) {
					videoPositionDesr = videoInfoArray[4];
				}

			}
		}
		mContext = this;
		UtilsLog.i(TAGS, "initData方法中：videoSize=" + videoSize + "~~videoTime=" + videoTime + "~~lat=" + lat + "~~lng=" + lng + "~~videoPositionDesr=" + videoPositionDesr);

		fillData();
	}

	/**
	 * 绑定控件
	 */
	private void initView() {
		id_titlebar = findViewById(R.id.id_titlebar);
		tv_header_left = (TextView) findViewById(R.id.tv_header_left);
		tv_header_right = (TextView) findViewById(R.id.tv_header_right);
		tv_header_middle = (TextView) findViewById(R.id.tv_header_middle);
		ll_header_left = findViewById(R.id.ll_header_left);
		ll_header_right = findViewById(R.id.ll_header_right);
		pb = (ProgressBar) findViewById(R.id.pb);

		ll_header_left.setVisibility(View.VISIBLE);
		ll_header_right.setVisibility(View.VISIBLE);

		tv_video_play_bottom_descrinfo = (TextView) findViewById(R.id.tv_video_play_bottom_descrinfo);
		tv_video_play_bottom_size_time = (TextView) findViewById(R.id.tv_video_play_bottom_size_time);
		tv_video_play_bottom_size_time.setVisibility(View.GONE);
		iv_video_play_icon = (ImageView) findViewById(R.id.iv_video_play_icon);
		iv_video_play_thumbnail = (ImageView) findViewById(R.id.iv_video_play_thumbnail);
		vv_video_play = (VideoView) findViewById(R.id.vv_video_play);

		ll_video_play_time = findViewById(R.id.ll_video_play_time);
		tv_video_play_time = (TextView) findViewById(R.id.tv_video_play_time);
	}

	/**
	 * 为界面填充数据
	 */
	private void fillData() {
		// A description containing the text "null" counts as absent; INVISIBLE keeps its layout
		// space.
		if (StringUtils.isNullOrEmpty(videoPositionDesr) || videoPositionDesr.contains("null")) {
			tv_video_play_bottom_descrinfo.setVisibility(View.INVISIBLE);
		} else {
			tv_video_play_bottom_descrinfo.setText(videoPositionDesr);
		}

		StringBuilder stringBuilder = new StringBuilder();

		// Worked values: 7 gives "00:07" and 75 gives "01:15"; the same formatting is repeated in
		// startPlayVideo and the Handler.
		if (videoTime > 0) {
			if (videoTime < 60) {
				minute = "00";
				if (videoTime < 10) {
					if (videoTime >= 0) {
						second = "0" + videoTime;
					} else {
						second = "00";
					}
				} else {
					second = videoTime + "";
				}
			} else {
				minute = "0" + (videoTime / 60);
				if (videoTime % 60 < 10) {
					second = "0" + (videoTime % 60);
				} else {
					second = "" + (videoTime % 60);
				}
			}
			tv_video_play_time.setText(minute + ":" + second);
		}

		tv_header_middle.setVisibility(View.VISIBLE);
		tv_header_middle.setText("视频");
		tv_header_left.setVisibility(View.VISIBLE);
		tv_header_left.setText("返回");
		ll_header_right.setVisibility(View.GONE);

		iv_video_play_thumbnail.setVisibility(View.VISIBLE);

		// Decodes a frame synchronously on the main thread; ThumbnailUtils returns null when no
		// frame can be read, which leaves the image view empty.
		videoThumbnail = ThumbnailUtils.createVideoThumbnail(videoFilePath, MediaStore.Video.Thumbnails.MINI_KIND);
		iv_video_play_thumbnail.setImageBitmap(videoThumbnail);
	}

	/**
	 * 注册监听器
	 */
	private void registerListener() {
		VideoPlayListener videoPlayListener = new VideoPlayListener();
		ll_header_left.setOnClickListener(videoPlayListener);
		ll_header_right.setOnClickListener(videoPlayListener);
		iv_video_play_icon.setOnClickListener(videoPlayListener);
		// Taps toggle pause and resume only while the play icon is hidden, that is during
		// playback; consuming just ACTION_DOWN makes one tap toggle once.
		vv_video_play.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				if (iv_video_play_icon.getVisibility() == View.GONE && event.getAction() == MotionEvent.ACTION_DOWN) {
					if (isPlaying) {
						pausePlay();
					} else {
						continuePlay(videoCurrentPosition);
					}
					result = true;
				}
				return result;
			}
		});
		vv_video_play.setOnCompletionListener(videoPlayListener);
	}

	@Override
	protected void onResume() {
		// wasScreenOn starts true, so this also runs on the first resume after onCreate; ispause
		// is then 0, so continuePlay skips the notify and seek. After a screen-off broadcast it
		// stays false until the user unlocks.
		if(wasScreenOn) {
			UtilsLog.i("info","wasScreen===="+wasScreenOn);
			// With no saved position, the countdown value is reset to the full duration.
			if(videoCurrentPosition == 0){
				videoTimeTemp = videoTime;
			}
			continuePlay(videoCurrentPosition);
		}
		super.onResume();
	}
	
	/**
	 * 开始播放视频
	 */
	private void startPlayVideo() {
		iv_video_play_icon.setVisibility(View.GONE);
		vv_video_play.setVisibility(View.VISIBLE);
		vv_video_play.setVideoPath(videoFilePath);
		id_titlebar.setVisibility(View.GONE);
		if (StringUtils.isNullOrEmpty(videoPositionDesr) || videoPositionDesr.contains("null")) {
			tv_video_play_bottom_descrinfo.setVisibility(View.INVISIBLE);
		} else {
			tv_video_play_bottom_descrinfo.setText(videoPositionDesr);
		}

		StringBuilder stringBuilder = new StringBuilder();

		if (videoTime > 0) {
			if (videoTime > 0) {
				if (videoTime < 60) {
					minute = "00";
					if (videoTime < 10) {
						if (videoTime >= 0) {
							second = "0" + videoTime;
						} else {
							second = "00";
						}
					} else {
						second = videoTime + "";
					}
				} else {
					minute = "0" + (videoTime / 60);
					if (videoTime % 60 < 10) {
						second = "0" + (videoTime % 60);
					} else {
						second = "" + (videoTime % 60);
					}
				}
				tv_video_play_time.setText(minute + ":" + second);
			}
		}
		// Both flags must be set before the thread starts, or its loop condition fails at once.
		ll_video_play_time.setVisibility(View.VISIBLE);
		videoNotComplete = true;
		isPlaying = true;
		// onCompletion and onDestroy set this field to null, so playback after either gets a newly
		// created thread.
		if (videoTimeThread == null) {
			videoTimeThread = new Thread(new Runnable() {
				@Override
				public void run() {
					UtilsLog.i("info", "videoTimeTemp===" + videoTimeTemp + "====" + "videoTime===" + videoTime);
					// Every new countdown thread starts from the full duration.
					videoTimeTemp = videoTime;
					// The loop ends when the countdown reaches zero, onCompletion clears
					// videoNotComplete or this thread is no longer the current countdown thread;
					// while paused it parks in obj.wait() and continuePlay's notify wakes it.
					while (videoNotComplete && videoTimeThread == Thread.currentThread()) {
						try {
							boolean counted = false;
							// The paused check and the wait share the lock with continuePlay, so a
							// notify cannot fall between them and be lost.
							synchronized (obj) {
								if (!isPlaying) {
									// 1 marks the thread as parked, which tells continuePlay to
									// notify and seek back to the saved position.
									ispause = 1;
									vv_video_play.pause();
									videoCurrentPosition = vv_video_play.getCurrentPosition();
									iv_video_play_icon.setVisibility(View.VISIBLE);
									obj.wait();
								} else {
									ispause = 2;
									videoTimeTemp--;
									counted = true;
								}
							}
							// The sleep runs outside the lock, so pausePlay and continuePlay never
							// block for up to a second.
							if (counted) {
								Thread.sleep(1000);
								// msg.what carries the remaining seconds, clamped at 0.
								handler.sendEmptyMessage(Math.max(videoTimeTemp, 0));
								if (videoTimeTemp <= 0) {
									videoNotComplete = false;
								}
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

	// 暂停播放
	private void pausePlay() {
		// Only clears the flag; the countdown thread performs the actual VideoView pause and saves
		// the position on its next pass, up to a second later.
		isPlaying = false;
		iv_video_play_icon.setVisibility(View.VISIBLE);
	}

	// 继续播放视频
	private void continuePlay(int posoition) {
		iv_video_play_icon.setVisibility(View.GONE);
		isPlaying = true;
		boolean parked;
		// Reading ispause and notifying under the same lock pairs with the wait in the countdown
		// thread; when ispause is 2 the thread never parked, so no seek is needed.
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


	@Override
	protected void onPause() {
		try{
			// The try block swallows any RuntimeException so super.onPause still runs.
			pausePlay();

			UtilsLog.i("info","pausePlaypausePlaypausePlay");
		}catch (RuntimeException e){
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Both receivers were registered in onCreate, so each is unregistered once here.
		super.onDestroy();
		unregisterReceiver(receiver);
		unregisterReceiver(receiver1);
		// Nulling the field before the interrupt makes the loop's identity check fail even if the
		// thread is between waits.
		Thread t = videoTimeThread;
		videoTimeThread = null;
		videoNotComplete = false;
		if (t != null) {
			t.interrupt();
		}
	}

	/**
	 * One instance serves the back button, the play icon and video completion.
	 */
	private class VideoPlayListener implements View.OnClickListener, MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
			iv_video_play_thumbnail.setVisibility(View.VISIBLE);
			iv_video_play_icon.setImageResource(R.drawable.chat_video_play_icon_large);
			iv_video_play_icon.setVisibility(View.VISIBLE);
			id_titlebar.setVisibility(View.VISIBLE);
			ll_video_play_time.setVisibility(View.GONE);
			vv_video_play.setVisibility(View.GONE);
			iv_video_play_thumbnail.setImageBitmap(videoThumbnail);
			ispause = 0;
			videoNotComplete = false;
			videoTimeThread = null;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ll_header_left:
					finish();
					break;
				case R.id.iv_video_play_icon:
					// ispause 0 means not started or finished; otherwise the icon resumes from the
					// position the countdown thread saved.
					if (ispause == 0) {
						if (!videoNotComplete) {
							startPlayVideo();
						}
					} else {
						continuePlay(videoCurrentPosition);

					}
					break;


			}
		}

	}
	/**
	 * 是否正在加载
	 */
	private boolean is_loading = true;

	/**
	 * Volatile so the countdown loop sees onCompletion and onDestroy replace or clear it.
	 */
	private volatile Thread videoTimeThread;

	private String videoSize, lat, lng, second, minute;
	private ProgressBar pb;
	private String videoInfo;
	private String videoFilePath;
	/**
	 * Lock that guards ispause and carries the wait/notify between the countdown thread and
	 * continuePlay.
	 */
	private Object obj = new Object();
	private final String TAGS = "CSInputVideoPlayActivity";
	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what < 60) {
				minute = "00";
				if (msg.what < 10) {
					if (msg.what >= 0) {
						second = "0" + msg.what;
					} else {
						second = "00";
					}
				} else {
					second = msg.what + "";
				}
			} else {
				minute = "0" + (msg.what / 60);
				if (msg.what % 60 < 10) {
					second = "0" + (msg.what % 60);
				} else {
					second = "" + (msg.what % 60);
				}
			}
			tv_video_play_time.setText(minute + ":" + second);
			super.handleMessage(msg);
		}
	};
	private String videoPositionDesr;
	private int videoTime, videoTimeTemp;
	private int videoCurrentPosition;
	private TextView tv_video_play_time;
	private View ll_video_play_time;
	/**
	 * 0 not started or completed, 1 countdown thread parked while paused, 2 countdown running.
	 */
	int ispause = 0;
	/**
	 * Set by ScreenReceiver and read in onResume to decide whether to resume playback.
	 */
	public boolean wasScreenOn = true;

	public class ScreenReceiver extends BroadcastReceiver

	{

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("Entered Broadcaste Reciever");

			// Screen-off sets wasScreenOn false and unlock sets it true; the receiver does not
			// resume playback itself.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))

			{
				wasScreenOn = false;
				UtilsLog.i("info", "wasScreen==1111111111111111==" +wasScreenOn);
			}
			else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT))

			{
				wasScreenOn = true;
				UtilsLog.i("info", "wasScreen==2222222222222==" +wasScreenOn);
			}

		}

	}


}
