package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.HSession;
import com.solvivo.home.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import com.solvivo.home.AgentApp;

import standin.StandInServer;

/**
 * Deleting a bank card of h_wallet from 我的银行卡 (ChoiceBankCardActivity): the tapped card opens
 * DeleteMyBankCardActivity with the card number and the holder's name masked; a confirmed delete
 * (UserBankCardDelete_V1) closes the screen, and the list the user returns to no longer holds the card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class DeleteMyBankCardActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void deletesTheCardOfTheUser() throws Exception {
		HSession.login("h_wallet", "h_pass456");
		// Opened by Intent after the login: nothing in the program starts ChoiceBankCardActivity.
		ActivityController<ChoiceBankCardActivity> choice = Robolectric.buildActivity(ChoiceBankCardActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChoiceBankCardActivity.class)).setup();
		final ListView list = (ListView) choice.get().findViewById(R.id.lv_bankcard);
		HSession.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("招商银行", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_bank_name)).getText().toString());

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent next = shadowOf(choice.get()).getNextStartedActivity();
		choice.pause().stop();
		final DeleteMyBankCardActivity activity = Robolectric.buildActivity(DeleteMyBankCardActivity.class, next).setup().get();
		assertEquals("622588******6789", ((EditText) activity.findViewById(R.id.et_cardNo)).getText().toString());
		assertEquals("钱**试", ((EditText) activity.findViewById(R.id.et_name)).getText().toString());

		HSession.tap(activity.findViewById(R.id.btn_submit));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		HSession.waitFor(activity::isFinishing);
		assertTrue(activity.isFinishing());

		// back on 我的银行卡, the list is asked for again
		choice.restart().start().resume();
		HSession.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("建设银行", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_bank_name)).getText().toString());
	}
}
