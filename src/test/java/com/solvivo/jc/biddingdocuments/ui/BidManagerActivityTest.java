package com.solvivo.jc.biddingdocuments.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.activity.IWSubActivity;
import com.solvivo.jc.entity.Bid;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * 标的管理 (IconPagerAdapter's icon opens BidManagerActivity): its first tab lists the open bids
 * of the user's city (AppDealerInfos0209 through BidManagerRequest); 我要应标 shows the code image
 * (SendVerifyCode0818) and sends the typed code (apptask).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class BidManagerActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void listsTheOpenBidsOfTheUsersCity() {
		JcSession.login();
		BidManagerActivity activity = Robolectric.buildActivity(BidManagerActivity.class,
				new Intent(AgentApp.getInstance(), BidManagerActivity.class)).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.xListView);
		JcSession.waitFor(() -> JcSession.count(list) > 0);
		assertEquals(1, JcSession.count(list));
		assertEquals("94201", ((Bid) JcSession.rows(list).getItem(0)).taskid);
	}

	@Test
	public void bidGrabShowsTheCodeImageAndSendsTheTypedCode() {
		JcSession.login();
		final BidManagerActivity activity = Robolectric.buildActivity(BidManagerActivity.class,
				new Intent(AgentApp.getInstance(), BidManagerActivity.class)).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.xListView);
		JcSession.waitFor(() -> JcSession.count(list) > 0);
		// the row's 我要应标 button
		((ViewGroup) JcSession.rows(list).getView(0, null, list)).getChildAt(3).performClick();
		JcSession.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.verification_code_tv) != null);
		Dialog code = ShadowDialog.getLatestDialog();
		assertNotNull(((ImageView) code.findViewById(R.id.verification_code_tv)).getDrawable());
		((EditText) code.findViewById(R.id.verification_code_edit)).setText("X3P9");
		code.findViewById(R.id.verification_code_submit).performClick();
		JcSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(IWSubActivity.class.getName(), sent.getComponent().getClassName());
		assertEquals("94201", ((Bid) sent.getSerializableExtra("bidWanted")).taskid);
	}
}
