package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * My bank cards: the cards the server answers (GetUserBankCardList_V1, XML) are listed with the
 * bank's name and the card number masked, and the "no card" hint is hidden.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ChoiceBankCardActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void listsTheCardsOfTheServer() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		// Opened by Intent after the login: nothing in the program starts ChoiceBankCardActivity.
		ChoiceBankCardActivity activity = Robolectric
				.buildActivity(ChoiceBankCardActivity.class, new Intent(app, ChoiceBankCardActivity.class)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_bankcard);
		long deadline = System.currentTimeMillis() + 10000;
		while (list.getAdapter().getCount() < 2 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("招商银行", ((TextView) row.findViewById(R.id.tv_bank_name)).getText().toString());
		String card = ((TextView) row.findViewById(R.id.tv_card_num)).getText().toString();
		assertTrue(card, card.startsWith("622588") && card.contains("7890") && !card.contains("12345"));
		assertEquals(View.GONE, activity.findViewById(R.id.tv_hint).getVisibility());
	}
}
