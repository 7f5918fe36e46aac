package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.login.ui.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The customer search of the order tab (OrderFragment sends from=1): a keyword is searched in the
 * stand-in server's orders and only the matching order is listed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class SearchCustomersTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	private static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		return a == null ? 0 : a.getCount();
	}

	/** Logs in through J's login screen with the stand-in server's account, which sets the user. */
	private static void login() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText("j_demo");
		((EditText) login.findViewById(R.id.et_password)).setText("jpass123");
		login.findViewById(R.id.btn_login).performClick();
		for (long t = System.currentTimeMillis(); System.currentTimeMillis() - t < 10000
				&& shadowOf(login).peekNextStartedActivity() == null && ShadowToast.getLatestToast() == null;) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
		assertNotNull("login did not set the user", AgentApp.getInstance().getUserInfo2());
	}

	@Test
	public void keywordListsTheMatchingOrder() {
		login();
		Intent intent = new Intent(AgentApp.getInstance(), SearchCustomersActivity.class);
		intent.putExtra("from", 1);
		SearchCustomersActivity activity = Robolectric.buildActivity(SearchCustomersActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.et_search)).setText("张先生");
		activity.findViewById(R.id.tv_search).performClick();
		ListView list = (ListView) activity.findViewById(R.id.xlv_customer);
		for (long t = System.currentTimeMillis(); System.currentTimeMillis() - t < 10000 && rows(list) == 0;) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
		assertEquals(1, rows(list));
	}
}
