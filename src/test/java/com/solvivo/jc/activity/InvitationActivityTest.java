package com.solvivo.jc.activity;

import static org.junit.Assert.assertTrue;

import com.pelmetro.homecloud.HcLogin;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * J's 邀请下载 (我的's row, PersonFragment's rl_invitation): the screen asks the server for the
 * user's QR code (GjTwoCode) with the user's soufunid and city.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class InvitationActivityTest {

	private static String base;

	@BeforeClass
	public static void startServer() {
		base = StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void asksForTheUsersCode() {
		MainActivity main = JcSession.mine("j_demo", "jpass123");
		HSession.tap(main.findViewById(R.id.rl_invitation));
		HcLogin.open(InvitationActivity.class, HcLogin.next(main));
		final String[] calls = {""};
		JcSession.waitFor(() -> (calls[0] = read(base + "/standin/store/twocode")).contains("20002"));
		assertTrue(calls[0], calls[0].contains("\"soufunid\":\"20002\""));
		assertTrue(calls[0], calls[0].contains("\"cityname\":\"北京\""));
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}
}
