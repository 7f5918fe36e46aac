package com.calderel.telvivel.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.calderel.telvivel.ChatTestHost;
import com.calderel.telvivel.chatmanager.tools.Tools;
import com.pelmetro.homecloud.SolviVoApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class TmpSmokeTest {
	@BeforeClass
	public static void s() { StandInServer.start(); }

	@Test
	public void all() throws Exception {
		ChatTestHost.install(RuntimeEnvironment.getApplication(), "zhangsan");
		Class<?>[] cls = { ChatAdressTemporaryCustomersActivity.class, ChatAvatarShowActivity.class, ChatFastReplyActivity.class,
				ChatGroupMemberAddActivity.class, ChatGroupMemberDeleteActivity.class, ChatGroupMemberListActivity.class,
				ChatPictureAlbumActivity.class, ChatRecommendGroupActivity.class, ChatSearchLocalActivity.class,
				ChatSettingGroupActivity.class, ChatTransMoreActivity.class, ChatTransmitActivity.class, MessageBoxActivity.class,
				QChatListActivity.class, QSearchResultActivity.class, ChatCustomerListActivity.class, ChatSearchChooseActivity.class,
				ChatSettingActivity.class, ChatMessagesActivity.class, ChatSearchMultiShowActivity.class, ChatSelectRemindList.class,
				MapReadActivity.class, MapSendActivity.class, ChatCommonWebActivity.class, DialogActivity.class,
				ChatTabCoustomerListActivity.class };
		StringBuilder fails = new StringBuilder();
		for (Class<?> c : cls) {
			Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
			i.putExtra("chat", Tools.getJumpChat("j:smoke", "smoke"));
			i.putExtra("groupid", "g1");
			i.putExtra("serverid", "g1");
			com.calderel.telvivel.entity.ImChatGroup g = new com.calderel.telvivel.entity.ImChatGroup();
			g.serverid = "g1"; g.name = "group";
			i.putExtra("groupinfo", g);
			i.putExtra("chatCommonUrl", StandInServer.start() + "/standin/ping");
			try {
				@SuppressWarnings("unchecked")
				Activity a = Robolectric.buildActivity((Class<Activity>) c, i).setup().get();
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(300);
				shadowOf(Looper.getMainLooper()).idle();
			} catch (Throwable t) {
				Throwable r = t;
				StackTraceElement where = null;
				for (StackTraceElement e : r.getStackTrace()) { if (e.getClassName().startsWith("com.calderel") || e.getClassName().startsWith("com.telvivel")) { where = e; break; } }
				fails.append("FAILSMOKE ").append(c.getSimpleName()).append(": ").append(r).append(" @ ").append(where).append('\n');
			}
		}
		System.out.println(fails);
	}
}
