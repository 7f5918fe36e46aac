package com.calderel.telvivel.utils;

import android.content.Context;
import android.media.AudioManager;

import com.calderel.telvivel.comment.manage.ChatManager;

/**
 * Voice playback output.
 */
public class AudioSystenClass {

	/** Plays voice messages through the loudspeaker. */
	public static void setSpeakerOn() {
		Context context = ChatManager.getInstance().getContext();
		if (context == null) {
			return;
		}
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		am.setMode(AudioManager.MODE_NORMAL);
		am.setSpeakerphoneOn(true);
	}
}
