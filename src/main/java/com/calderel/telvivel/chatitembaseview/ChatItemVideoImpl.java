package com.calderel.telvivel.chatitembaseview;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calderel.telvivel.widget.MM_VideoImageView;
import com.calderel.zxchatz.command.basechatitem.BaseChatItemView;

/**
 * Base of the chat rows that carry a media file (video, voice): the common row plus the holder of
 * the video's views.
 */
public abstract class ChatItemVideoImpl extends BaseChatItemView {

	public ChatItemVideoImpl(Context context) {
		super(context);
	}

	/** The video row's views, kept as the row's tag. */
	public static class ViewHolder {
		public MM_VideoImageView mm_viv_video;
		public TextView tv_video_time;
		public RelativeLayout rl_mm_video;
		public LinearLayout ll_chat_video_pb;
	}
}
