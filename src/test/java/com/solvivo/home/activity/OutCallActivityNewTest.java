package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * 外呼 (OutCallActivityNew; nothing in H starts it; extras orderid, phoneyz): the user's own number
 * goes to the server with the order and the owner's (NewCallOutSide), which answers the relay
 * number the screen dials; a call with no owner number is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class OutCallActivityNewTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	private static OutCallActivityNew call(String ownerPhone) {
		// Opened by Intent after the login: nothing in the program starts OutCallActivityNew.
		Intent intent = new Intent(AgentApp.getInstance(), OutCallActivityNew.class);
		intent.putExtra("orderid", "6201");
		intent.putExtra("phoneyz", ownerPhone);
		final OutCallActivityNew activity = Robolectric.buildActivity(OutCallActivityNew.class, intent).setup().get();
		activity.findViewById(R.id.tv_telother).performClick();
		((EditText) activity.findViewById(R.id.et_phone)).setText("13800000001");
		activity.findViewById(R.id.btn_right).performClick();
		HSession.waitFor(() -> ShadowToast.getLatestToast() != null);
		return activity;
	}

	@Test
	public void dialsTheRelayNumberTheServerGives() {
		HSession.login();
		OutCallActivityNew activity = call("13900000031");
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0105800", dial.getData().toString().substring(0, 11));
	}

	@Test
	public void aCallWithoutTheOwnersNumberIsRefused() {
		HSession.login();
		OutCallActivityNew activity = call("");
		assertEquals("业主电话为空，无法外呼", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}
}
