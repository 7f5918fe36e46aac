package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * J's 实时进展地图 (TimeCTActivity; nothing in J starts it): for the user's service city (from the
 * home page's GetAuths) it loads SearchCityOrderMap and shows the three site counts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcTimeCTTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void showsTheCitysSiteCounts() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, JcSession.login()).setup().get();
		JcSession.awaitHome(main);
		// Opened by Intent after the login: nothing in the program starts TimeCTActivity.
		TimeCTActivity activity = Robolectric.buildActivity(TimeCTActivity.class,
				new Intent(AgentApp.getInstance(), TimeCTActivity.class)).setup().get();
		final TextView waiting = (TextView) activity.findViewById(R.id.tv_waitwork);
		JcSession.waitFor(() -> "待开工(3)".equals(waiting.getText().toString()));
		assertEquals("待开工(3)", waiting.getText().toString());
		assertEquals("在建(5)", ((TextView) activity.findViewById(R.id.tv_working)).getText().toString());
		assertEquals("已完工(2)", ((TextView) activity.findViewById(R.id.tv_over)).getText().toString());
	}

	@Test
	public void aStatusTapWithoutAServiceCityDrawsNothing() {
		// j_zxboa (业务经理) serves no city, so no city's sites load
		MainActivity main = Robolectric.buildActivity(MainActivity.class, JcSession.login("j_zxboa", "jpass845")).setup().get();
		JcSession.awaitHome(main);
		TimeCTActivity activity = Robolectric.buildActivity(TimeCTActivity.class,
				new Intent(AgentApp.getInstance(), TimeCTActivity.class)).setup().get();
		assertEquals("无服务城市", ShadowToast.getTextOfLatestToast());
		HSession.tap(activity.findViewById(R.id.ll_waitwork));
		assertTrue(((CheckBox) activity.findViewById(R.id.rb_waitwork)).isChecked());
	}
}
