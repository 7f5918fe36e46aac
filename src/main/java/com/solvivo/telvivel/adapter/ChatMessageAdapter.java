/*
 * Renders chat messages as list rows whose content area is text, an image thumbnail, a video
 * placeholder or a tappable voice clip, chosen by the message command. Voice playback is shared by
 * all rows through adapter fields. A tap downloads the clip, starts a VoiceDecoder and calls
 * switchPicture, which starts a one-second Timer whose ticks are posted to mHandler. The handler
 * cycles the clip's icon through three frames. When the countdown reaches zero it stops the
 * decoder and clears the playing state, and a tap on another clip stops the one already playing.
 */
package com.solvivo.telvivel.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.callback.PostBackCallback;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.home.R;
import com.solvivo.voicerecord.VoiceDecoder;
import com.solvivo.telvivel.activity.LargePicActivity;
import com.solvivo.telvivel.chatmanager.tools.Chat;
import com.solvivo.telvivel.chatmanager.tools.ChatFileCacheManager;
import com.solvivo.telvivel.chatmanager.tools.Tools;
import com.solvivo.telvivel.fileoption.FilePostDown;
import com.solvivo.telvivel.manager.image.ImageUtils;
import com.solvivo.telvivel.utils.StringUtils;
import com.solvivo.telvivel.utils.Utils;
import com.solvivo.telvivel.widget.MM_ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * ChatMessage 聊天
 */
public class ChatMessageAdapter extends BaseAdapter {
	/**
	 * Held by reference; getCount and getItem assume it is non-null.
	 */
	private ArrayList<Chat> mChatMessageList;
	private Context mContext;
	/**
	 * True while a countdown timer runs; whenever it is true, mTimer is that timer and touchId
	 * names the playing clip.
	 */
	boolean isStartVoice = false;
	private VoiceDecoder voiceDecoder;
	private String touchId = "";
	/**
	 * Next icon frame for the handler: 0, 1 and 2 show frames 01, 02 and 03, and each tick
	 * advances it cyclically. The timer thread reads it when it builds each tick message.
	 */
	private int voiceState = 0;
	private int remainingSeconds = 0;
	private int comFlag = 0;
	Timer mTimer;
	ImageView lastImageView;
	/**
	 * Side of the clip whose icon lastImageView holds: 1 selects the left-hand icons and 0 the
	 * right-hand ones.
	 */
	Integer lastIsComMsg;
	Integer isComMsg;

	public ChatMessageAdapter(Context context,
			ArrayList<Chat> chatMessageList) {
		mContext = context;
		mChatMessageList = chatMessageList;

	}

	@Override
	public int getCount() {
		return mChatMessageList.size();
	}

	@Override
	public Object getItem(int position) {
		return mChatMessageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.telvivel_item_chatmessage, null);
			holder = new ViewHolder();
			holder.tv_username = (TextView) convertView.findViewById(R.id.chatmessage_imusername_tv);
			holder.tv_time = (TextView) convertView.findViewById(R.id.chatmessage_time_tv);
			holder.tv_content = (TextView) convertView.findViewById(R.id.chatmessage_content_tv);
			holder.rl_mm_img = convertView.findViewById(R.id.rl_mm_img);
			holder.mmiv_img = (MM_ImageView) convertView.findViewById(R.id.mmiv_img);
			holder.ll_chat_list_voice = convertView.findViewById(R.id.ll_chat_list_voice);
			holder.tv_chat_list_voice_time = (TextView) convertView.findViewById(R.id.tv_chat_list_voice_time);
			holder.iv_chat_list_voice = (ImageView) convertView.findViewById(R.id.iv_chat_list_voice);
			holder.ll_chat_list_voice_play = (LinearLayout) convertView.findViewById(R.id.ll_chat_list_voice_play);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Chat chatMessage = mChatMessageList.get(position);
		if (chatMessage != null) {
		
			// When both names are empty, the name is cleared.
			if (!TextUtils.isEmpty(chatMessage.nickname)) {
				holder.tv_username.setText(StringUtils.deleteMH(chatMessage.nickname));
			} else if (!TextUtils.isEmpty(chatMessage.agentname)) {
				holder.tv_username.setText(StringUtils.deleteMH(chatMessage.agentname));
			} else {
				holder.tv_username.setText("");
			}
			
			
			holder.tv_time.setText("");
			if (!TextUtils.isEmpty(chatMessage.messagetime)) {
				// Only a time of the form "HH:mm:ss" is shown, trimmed to "HH:mm". Any other form
				// leaves the time blank.
				String[] mesagetime = chatMessage.messagetime.split(":");
				if (mesagetime.length == 3) {
					holder.tv_time.setText(mesagetime[0] + ":" + mesagetime[1]);

				}
			}
			// An empty message, or a command not handled below, changes no visibility, so the row
			// keeps whichever content areas a recycled view last showed.
			if (!TextUtils.isEmpty(chatMessage.message)) {
				if ("chat".equals(chatMessage.command) || "group_chat".equals(chatMessage.command)) {//文本聊天消息
					holder.rl_mm_img.setVisibility(View.GONE);
					holder.ll_chat_list_voice.setVisibility(View.GONE);
					holder.tv_content.setVisibility(View.VISIBLE);
					holder.tv_content.setText(chatMessage.message);
				} else if ("img".equals(chatMessage.command) ||"group_img".equals(chatMessage.command)) {//图片聊天消息
					holder.rl_mm_img.setVisibility(View.VISIBLE);
					holder.ll_chat_list_voice.setVisibility(View.GONE);
					holder.tv_content.setVisibility(View.GONE);
					ImageUtils.setImage(chatMessage.message,R.drawable.telvivel_chat_not_load_or_upload,holder.mmiv_img);
					holder.mmiv_img.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The large view opens only when Tools.hasSdcard() reports a card;
							// otherwise a toast is shown and nothing starts.
							if (Tools.hasSdcard()) {
								if (chatMessage != null
										&& !StringUtils.isNullOrEmpty(chatMessage.message)) {
									Intent picIntent = new Intent(
											mContext,
											LargePicActivity.class);
									picIntent.putExtra("img_url", chatMessage.message);
									picIntent.putExtra("chat", chatMessage);
									mContext.startActivity(picIntent);
								}

							} else {
								Utils.toast(mContext, "手机无SD卡,该功能无法使用");
							}
						}
					});
				
				} else if("video".equals(chatMessage.command) || "group_video".equals(chatMessage.command)){//视频聊天消息
					holder.rl_mm_img.setVisibility(View.GONE);
					holder.ll_chat_list_voice.setVisibility(View.GONE);
					holder.tv_content.setVisibility(View.VISIBLE);
					holder.tv_content.setText("[视频]");
				
				} else if("voice".equals(chatMessage.command) || "group_voice".equals(chatMessage.command)){//语音聊天消息
					holder.rl_mm_img.setVisibility(View.GONE);
					holder.ll_chat_list_voice.setVisibility(View.VISIBLE);
					holder.tv_content.setVisibility(View.GONE);
					// A voice message body holds ';'-separated fields: field 0 is the download
					// source and field 2 the length in seconds. The play bar is 3 pixels per
					// second plus 200 pixels wide, so a 10-second clip gives 230; height -2 is
					// WRAP_CONTENT. A non-numeric field 2 throws NumberFormatException here.
					int voice_long_2 = Integer.valueOf(chatMessage.message.split(";")[2]) * 3;
					int voice_long = voice_long_2 + 200;
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(voice_long, -2);
					holder.ll_chat_list_voice_play.setLayoutParams(params);
					holder.tv_chat_list_voice_time.setText("  " + chatMessage.message.split(";")[2] + "''");
					holder.iv_chat_list_voice.setClickable(false);
					final ViewHolder voiceHolder = holder;
					holder.ll_chat_list_voice.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Each tap downloads the clip again, into a file named by
							// createVoiceFile under the voice cache directory.
							final String cVoiceName = ChatFileCacheManager.getInstance().createVoiceFile();
							final String cVoiceFilePath = ChatFileCacheManager.getInstance().getVoicePath() + File.separator + cVoiceName;
							FilePostDown filePostDown = new FilePostDown(new PostBackCallback() {
								@Override
								public void onPostBack(String filePath, boolean success, Object extra) {
									if (success) {
										chatMessage.dataname = filePath;
										// A decoder is started here only when none exists, which
										// is the idle case. If a clip is already playing,
										// switchPicture stops it and then either stays silent for
										// the same clip or starts the new one itself.
										if (voiceDecoder == null) {
											voiceDecoder = new VoiceDecoder(chatMessage.dataname);
											voiceDecoder.startPlay();
										}
										int s = 0;
										try {
											// A bad length falls back to 0, and the countdown then
											// still ends after two ticks.
											s = Integer.valueOf(chatMessage.message.split(";")[2]);
										} catch (Exception e) {

										}
										// The touch id is the message text, so each clip has its
										// own id. Tapping the playing clip stops it, and tapping
										// another clip switches to it.
										switchPicture(voiceHolder.iv_chat_list_voice, s, chatMessage.message, cVoiceFilePath, 1); // 开始播放
									} else {
										Toast.makeText(mContext, "播放失败", 2000).show();
									}
								}
							});
							filePostDown.execute(chatMessage.message.split(";")[0], cVoiceFilePath);
						}
					});
				}else if("addbuddy_ret".equals(chatMessage.command)){//加好友的返回结果
					holder.rl_mm_img.setVisibility(View.GONE);
					holder.ll_chat_list_voice.setVisibility(View.GONE);
					holder.tv_content.setVisibility(View.VISIBLE);
					holder.tv_content.setText(chatMessage.message);
				}
			}
		}
		return convertView;
	}
	
	
	/**
	 * Toggles playback for the clip identified by touchid. When idle, it records the clip and
	 * schedules a task every 1000 ms, starting at once. The task's counter starts at time + 2 and
	 * is decremented before sending, so a 3-second clip posts 4, 3, 2, 1, 0 and stops on the fifth
	 * tick, about 4 s later. iscom is 1 for left-side icons and 0 for right-side ones.
	 */
	public void switchPicture(final ImageView mImageView, final int time, final String touchid, final String data, final int iscom) {
		UtilsLog.e("voice","isStartVoice====" + isStartVoice);
		
		if (!isStartVoice) {
			lastImageView = mImageView;
			lastIsComMsg = iscom;
			touchId = touchid;
			isStartVoice = true;
			mTimer = new Timer();
			TimerTask mTimerTask = new TimerTask() {
				int i = time + 2;
				public void run() {
					i--;
					Message msg = new Message();
					msg.what = voiceState;
					msg.arg1 = i;
					msg.arg2 = iscom;
					msg.obj = mImageView;
					mHandler.sendMessage(msg);
				}

			};
			mTimer.schedule(mTimerTask, 0, 1000);
		} else {
			
			// While a clip is playing, the running timer is cancelled first in both cases, so it
			// schedules no further ticks.
			mTimer.cancel();
			mTimer.purge();
			if (touchId.equals(touchid)) {
				// 如果是正在播放的语音则停止播放
				touchId = "";
				isStartVoice = false;
				if (voiceDecoder != null) {
					voiceDecoder.stopPlay();
				}
				voiceDecoder = null;
				if (iscom == 1) {
					UtilsLog.e("voice","switchPicture====1");
					mImageView.setImageResource(R.drawable.telvivel_yuyindleft_03);
				} else {
					UtilsLog.e("voice","switchPicture====2");
					mImageView.setImageResource(R.drawable.telvivel_yuyindright_03);
					
				}
			} else {
				// 如果有其它语音正在播放，先停止之前的语音
				if (lastIsComMsg == 0) {
					if (lastImageView != null) {
						UtilsLog.e("voice","switchPicture====3");
						lastImageView.setImageResource(R.drawable.telvivel_yuyindright_03);
					}
				} else if (lastIsComMsg == 1) {
					if (lastImageView != null) {
						UtilsLog.e("voice","switchPicture====4");
						lastImageView.setImageResource(R.drawable.telvivel_yuyindleft_03);
					}
				}
				// A different clip was tapped, and its predecessor's icon has been reset to the
				// still frame. The old decoder is stopped and a decoder for data is started. The
				// recursive call, now seeing isStartVoice false, starts a fresh countdown and
				// records this clip as the last one.
				isStartVoice = false;
				touchId = touchid;
				if (voiceDecoder != null) {
					voiceDecoder.stopPlay();
				}
				voiceDecoder = null;
				if (voiceDecoder == null) {

					voiceDecoder = new VoiceDecoder(data);
					voiceDecoder.startPlay();

				}
				switchPicture(mImageView, time, touchid, data, iscom);
			}

		}
	}

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates the adapter, where timer-thread ticks can change ImageViews. Each message carries
	 * the frame in what, the remaining seconds in arg1, the side in arg2 and the icon view in obj.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			remainingSeconds = Integer.valueOf(msg.arg1);
			comFlag = Integer.valueOf(msg.arg2);
			ImageView v = (ImageView) msg.obj;
			// Each case shows its frame and sets the next one. Once remainingSeconds is 0, it
			// stops the decoder, clears touchId, cancels and drops the timer and shows still frame
			// 03, matching the stop path in switchPicture.
			switch (msg.what) {
			case 0:
				voiceState = 1;
				if (comFlag == 0) {
					UtilsLog.e("voice","mHandler====1");
					v.setImageResource(R.drawable.telvivel_yuyindright_01);
				} else {
					UtilsLog.e("voice","mHandler====2");
					v.setImageResource(R.drawable.telvivel_yuyindleft_01);
				}
				if (remainingSeconds == 0) {
					touchId = "";
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
					isStartVoice = false;
					if (voiceDecoder != null) {
						voiceDecoder.stopPlay();
					}
					voiceDecoder = null;
					if (comFlag == 0) {
						UtilsLog.e("voice","mHandler====3");
						v.setImageResource(R.drawable.telvivel_yuyindright_03);
					} else {
						UtilsLog.e("voice","mHandler====4");
						v.setImageResource(R.drawable.telvivel_yuyindleft_03);
					}

				}
				
				break;
			case 1:
				voiceState = 2;
				if (comFlag == 0) {
					UtilsLog.e("voice","mHandler====5");
					v.setImageResource(R.drawable.telvivel_yuyindright_02);
				} else {
					UtilsLog.e("voice","mHandler====6");
					v.setImageResource(R.drawable.telvivel_yuyindleft_02);
				}
				if (remainingSeconds == 0) {
					touchId = "";
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
					isStartVoice = false;
					if (voiceDecoder != null) {
						voiceDecoder.stopPlay();
					}
					voiceDecoder = null;
					if (comFlag == 0) {
						UtilsLog.e("voice","mHandler====7");
						v.setImageResource(R.drawable.telvivel_yuyindright_03);
					} else {
						UtilsLog.e("voice","mHandler====8");
						v.setImageResource(R.drawable.telvivel_yuyindleft_03);
					}

				}
				
				break;
			case 2:
				voiceState = 0;
				if (comFlag == 0) {
					v.setImageResource(R.drawable.telvivel_yuyindright_03);
				} else {
					v.setImageResource(R.drawable.telvivel_yuyindleft_03);
				}
				if (remainingSeconds == 0) {
					touchId = "";
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
					isStartVoice = false;
					if (voiceDecoder != null) {
						voiceDecoder.stopPlay();
					}
					voiceDecoder = null;
					if (comFlag == 0) {
						v.setImageResource(R.drawable.telvivel_yuyindright_03);
					} else {
						v.setImageResource(R.drawable.telvivel_yuyindleft_03);
					}
				}
				
				break;
			}
		}
	};

	private class ViewHolder {
		TextView tv_username;
		TextView tv_time;
		TextView tv_content;
		View rl_mm_img;
		MM_ImageView mmiv_img;
		View ll_chat_list_voice;
		TextView tv_chat_list_voice_time;
		ImageView iv_chat_list_voice;
		LinearLayout ll_chat_list_voice_play;
	}
}
