package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 完善客情, opened from the order hub (the assistant's notice → the order) with the order's id: the screen asks the server
 * (UserDetailNew) for the owner and shows the name, the phone with its middle hidden, and no area
 * when the server's area is 0.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class EopClientDetailActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void showsTheOwnerTheServerAnswers() throws Exception {
		HSession.openMain();
		// the assistant's notice of 张先生's order opens its hub, whose 完善客情 opens the owner's details
		EopCustomerDetailsActivity hub = HSession.hub("张先生的订单可申请材料", "7001");
		HSession.action(hub, "完善客情");
		EopClientDetailActivity activity = HcLogin.open(EopClientDetailActivity.class, HcLogin.next(hub));

		final TextView name = (TextView) activity.findViewById(R.id.tv_eop_clientname);
		HSession.waitFor(() -> name.getText().length() > 0);
		assertEquals("客情业主", name.getText().toString());
		assertEquals("139****5678", ((TextView) activity.findViewById(R.id.tv_eop_clientphone)).getText().toString());
		TextView area = (TextView) activity.findViewById(R.id.tv_eop_area);
		assertEquals("", area.getText().toString());
		assertEquals("面积暂无", area.getHint().toString());
	}
}
