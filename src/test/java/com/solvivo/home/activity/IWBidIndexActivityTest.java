package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.entity.Bid;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.jc.JcSession;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 我要应标: the city's open bids (AppDealerInfos0209, XML tasks) are listed; the 我要应标 button
 * registers for the bid on the server (getMyMarkedRegistration) and opens the bid's page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class IWBidIndexActivityTest {

	@Test
	public void listsTheCitysBidsAndRegistersForOne() throws Exception {
		String base = StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		UserInfo info = new UserInfo();
		info.soufunid = "10001";
		info.username = "h_test";
		info.soufunname = "h_test";
		info.cityname = "南京";
		app.setUserInfo(info);

		IWBidIndexActivity activity = Robolectric.buildActivity(IWBidIndexActivity.class,
				new Intent(app, IWBidIndexActivity.class)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.xlv_iwbid);
		long deadline = System.currentTimeMillis() + 10000;
		// Header, the city's one bid, footer.
		while (list.getAdapter().getCount() < 3 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, new FrameLayout(activity));
		assertEquals("南京鼓楼两居室装修招标", ((TextView) row.findViewById(R.id.tv_bid_title)).getText().toString());
		assertEquals("2", ((TextView) row.findViewById(R.id.tv_usednum)).getText().toString());

		HSession.tap(JcSession.row(list, R.id.tv_bid_title, "南京鼓楼两居室装修招标").findViewById(R.id.bt_iwbid));
		Intent next = null;
		deadline = System.currentTimeMillis() + 10000;
		while (next == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(activity).getNextStartedActivity();
		}
		assertEquals(IWSubActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("94101", ((Bid) next.getSerializableExtra("bidWanted")).taskid);
		String kept = read(base + "/standin/store/getMyMarkedRegistration");
		assertTrue(kept, kept.contains("94101") && kept.contains("10001"));
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}
}
