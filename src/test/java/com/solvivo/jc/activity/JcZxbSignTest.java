package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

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

import standin.StandInServer;

/**
 * 装修保签约 (the customer detail opens ZxbSignActivity with orderId, ZxbID, ZxbStatus and IsShenhe
 * for an order with a 装修保): a pending 装修保 (ZxbStatus 1) shows 待审核 and its evidence picture's
 * state from EvidenceDetail, with the delete button while it awaits review.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcZxbSignTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void pendingZxbShowsItsEvidenceState() {
		JcSession.login();
		Intent intent = new Intent(AgentApp.getInstance(), ZxbSignActivity.class);
		intent.putExtra("orderId", "7601");
		intent.putExtra("ZxbID", "6201");
		intent.putExtra("ZxbStatus", "1");
		intent.putExtra("IsShenhe", "0");
		final ZxbSignActivity activity = Robolectric.buildActivity(ZxbSignActivity.class, intent).setup().get();
		assertEquals("待审核", ((TextView) activity.findViewById(R.id.tv_zxb_state)).getText().toString());
		final TextView imageState = (TextView) activity.findViewById(R.id.tv_img_state);
		JcSession.waitFor(() -> imageState.getText().length() > 0);
		assertEquals("待审核", imageState.getText().toString());
		assertEquals(View.VISIBLE, imageState.getVisibility());
	}
}
