package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.JcSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * A potential customer's details (PotentialCustomerActivity's row): a changed name is saved
 * (PotentialCustomerUpdate), as the details read again show; 转为意向客户 makes the customer one of
 * the steward's intended customers (AddIntentUser), which 意向客户 then lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class PotentitalClientDetailActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View first(ListView list) {
		return list.getAdapter().getView(list.getHeaderViewsCount(), null, new FrameLayout(list.getContext()));
	}

	private static PotentitalClientDetailActivity open(Intent intent) {
		PotentitalClientDetailActivity detail = Robolectric.buildActivity(PotentitalClientDetailActivity.class, intent).setup().get();
		final EditText name = (EditText) detail.findViewById(R.id.et_clientname);
		HSession.waitFor(() -> name.getText().length() > 0);
		return detail;
	}

	@Test
	public void aRenamedPotentialCustomerBecomesAnIntendedOne() {
		HSession.login("h_potential", "h_pass975");
		// Opened by Intent after the login: nothing in the program starts PotentialCustomerActivity.
		PotentialCustomerActivity potentials = Robolectric.buildActivity(PotentialCustomerActivity.class,
				new Intent(AgentApp.getInstance(), PotentialCustomerActivity.class)).setup().get();
		final ListView list = (ListView) potentials.findViewById(R.id.xlv_customer);
		HSession.waitFor(() -> rows(list) == 1);
		HSession.tap(JcSession.row(list, R.id.tv_name, "皇甫先生").findViewById(R.id.ll_item));
		Intent intent = shadowOf(potentials).getNextStartedActivity();

		final PotentitalClientDetailActivity detail = open(intent);
		assertEquals("皇甫先生", ((EditText) detail.findViewById(R.id.et_clientname)).getText().toString());
		((EditText) detail.findViewById(R.id.et_clientname)).setText("皇甫先生二");
		detail.findViewById(R.id.ll_header_right).performClick();
		HSession.waitFor(() -> detail.isFinishing());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		// the details read again show the saved name; 转为意向客户 then adds the customer
		final PotentitalClientDetailActivity again = open(intent);
		assertEquals("皇甫先生二", ((EditText) again.findViewById(R.id.et_clientname)).getText().toString());
		// a finger scrolls the details down to 转为意向客户 and taps it
		HSession.settle();
		HSession.tap(again.findViewById(R.id.rl_tointentclient));
		HSession.waitFor(() -> again.isFinishing());
		assertEquals("添加成功!", ShadowToast.getTextOfLatestToast());
		CustomerManageActivity intended = Robolectric.buildActivity(CustomerManageActivity.class,
				new Intent(AgentApp.getInstance(), CustomerManageActivity.class)).setup().get();
		final ListView customers = (ListView) intended.findViewById(R.id.xlv_customer);
		HSession.waitFor(() -> rows(customers) == 1);
		assertEquals("皇甫先生二", ((TextView) first(customers).findViewById(R.id.tv_name)).getText().toString());
	}

	@Test
	public void backAfterChangingTheAreaAsksToSave() {
		HSession.login("h_potential", "h_pass975");
		PotentialCustomerActivity potentials = Robolectric.buildActivity(PotentialCustomerActivity.class,
				new Intent(AgentApp.getInstance(), PotentialCustomerActivity.class)).setup().get();
		final ListView list = (ListView) potentials.findViewById(R.id.xlv_customer);
		HSession.waitFor(() -> rows(list) == 1);
		HSession.tap(JcSession.rowWhere(list, r -> r.findViewById(R.id.tv_name) instanceof TextView
				&& ((TextView) r.findViewById(R.id.tv_name)).getText().toString().startsWith("皇甫先生")).findViewById(R.id.ll_item));
		final PotentitalClientDetailActivity detail = open(shadowOf(potentials).getNextStartedActivity());

		((EditText) detail.findViewById(R.id.et_area)).setText("135");
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse("the changed area was dropped without asking", detail.isFinishing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
