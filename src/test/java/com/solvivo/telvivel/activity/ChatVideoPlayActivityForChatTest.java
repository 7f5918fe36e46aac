package com.solvivo.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * A chat video opened from its message (the extras the chat screen puts: the stored file and its
 * "size;seconds;lat;lng;place" info) shows its size and length, and the play button plays that file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ChatVideoPlayActivityForChatTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void showsTheVideosLengthAndPlaysItsFile() throws Exception {
		File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chat_video.mp4");
		FileOutputStream out = new FileOutputStream(video);
		out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		out.close();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatVideoPlayActivityForChat.class);
		intent.putExtra("videoFileName", video.getAbsolutePath());
		intent.putExtra("videoInfo", "356;8;-1;-1;北京市朝阳区");
		ChatVideoPlayActivityForChat activity = Robolectric.buildActivity(ChatVideoPlayActivityForChat.class, intent)
				.setup().get();

		assertEquals("00:08", ((TextView) activity.findViewById(R.id.tv_video_play_time)).getText().toString());
		assertEquals("北京市朝阳区",
				((TextView) activity.findViewById(R.id.tv_video_play_bottom_descrinfo)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.ll_header_right).getVisibility());

		HSession.tap(activity.findViewById(R.id.iv_video_play_icon));
		VideoView player = (VideoView) activity.findViewById(R.id.vv_video_play);
		assertEquals(View.VISIBLE, player.getVisibility());
		assertEquals(video.getAbsolutePath(), shadowOf(player).getVideoPath());
	}
}
