package com.solvivo.chat.comment.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvivo.chat.comment.manage.Interface.ChatHttpCallback;
import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/**
 * H's chat HTTP requests (ChatManager.httpGet): two started together, each answers its own caller with
 * the type that caller parses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ChatManagerTest {

	/** GetTopPic's answer. */
	public static class Pictures {
		public List<Map<String, String>> piclist;
	}

	/** QiangUser's answer. */
	public static class Refusal {
		public String errormessage;
	}

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void twoRequestsStartedTogetherAnswerEachItsOwnCaller() {
		HSession.login();
		final Object[] answers = new Object[2];
		ChatManager.getInstance().httpGet(Collections.singletonMap("messagename", "GetTopPic"), Pictures.class, answerInto(answers, 0));
		ChatManager.getInstance().httpGet(Collections.singletonMap("messagename", "QiangUser"), Refusal.class, answerInto(answers, 1));
		HSession.waitFor(() -> answers[0] != null && answers[1] != null);
		assertTrue(String.valueOf(answers[0]), answers[0] instanceof Pictures);
		assertEquals(1, ((Pictures) answers[0]).piclist.size());
		assertTrue(String.valueOf(answers[1]), answers[1] instanceof Refusal);
		assertEquals("手慢了，该客户已被抢走", ((Refusal) answers[1]).errormessage);
	}

	private static ChatHttpCallback answerInto(final Object[] answers, final int i) {
		return new ChatHttpCallback() {
			public void onStart() {
			}

			public void onSuccess(Object obj) {
				answers[i] = obj;
			}

			public void onFailure(Exception e) {
				answers[i] = e;
			}
		};
	}
}
