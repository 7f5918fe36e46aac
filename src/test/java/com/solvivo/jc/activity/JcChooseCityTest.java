package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.db.ItemInfo;
import com.solvivo.jc.manager.ToolsDatabaseManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;

/**
 * J's 选择服务城市 (ChooseCityActivity; nothing in J starts it, the host opens it with isFrom 0 as
 * H's NoQRcodeAddClientActivity does): the cities of the dictionary (AllSelectItem's citylist) are
 * listed and the tapped one goes back as an ItemInfo under "info". With isFrom 1 (转入城市) the
 * chosen city is where the server moves the non-local customer (TransferCustomer).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcChooseCityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	/** The city's name in the list's laid-out rows, once drawn. */
	static View city(ListView list, String name) {
		View[] city = { null };
		JcSession.waitFor(() -> {
			for (int i = 0; i < list.getChildCount() && city[0] == null; i++) {
				View title = list.getChildAt(i).findViewById(R.id.city_item_title);
				city[0] = name.equals(((TextView) title).getText().toString()) ? title : null;
			}
			return city[0] != null;
		});
		return city[0];
	}

	@Test
	public void theTappedCityGoesBack() throws Exception {
		JcSession.login();
		// the dictionary tables, as J's splash loads them
		new ToolsDatabaseManager(AgentApp.getInstance(), null).init();
		JcSession.waitFor(() -> !new ToolsDatabaseManager(AgentApp.getInstance(), "citylist").getItems().isEmpty());
		Intent intent = new Intent(AgentApp.getInstance(), ChooseCityActivity.class);
		intent.putExtra("isFrom", 0);
		ChooseCityActivity activity = Robolectric.buildActivity(ChooseCityActivity.class, intent).setup().get();
		View shanghai = city((ListView) activity.findViewById(R.id.choose_city_lv), "上海");
		// choosing a city, not transferring a customer: no 确定
		assertFalse(activity.findViewById(R.id.tv_sure).isShown());
		HSession.tap(shanghai);

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// read as the host's caller (NoQRcodeAddClientActivity) reads it
		ItemInfo info = (ItemInfo) shadowOf(activity).getResultIntent().getExtras().getSerializable("info");
		assertEquals("上海", info.name);
		assertEquals("2", info.id);
	}

	@Test
	public void aNonLocalCustomerIsTransferredToTheChosenCity() throws Exception {
		JcSession.login();
		new ToolsDatabaseManager(AgentApp.getInstance(), null).init();
		JcSession.waitFor(() -> !new ToolsDatabaseManager(AgentApp.getInstance(), "citylist").getItems().isEmpty());
		// as the non-local customer's 转入 opens it
		Intent intent = new Intent(AgentApp.getInstance(), ChooseCityActivity.class);
		intent.putExtra("isFrom", 1);
		intent.putExtra("orderId", "7602");
		intent.putExtra("position", "1");
		final ChooseCityActivity activity = Robolectric.buildActivity(ChooseCityActivity.class, intent).setup().get();
		View shanghai = city((ListView) activity.findViewById(R.id.choose_city_lv), "上海");
		// 确定 comes once a city is chosen
		assertFalse(activity.findViewById(R.id.tv_sure).isShown());
		HSession.tap(shanghai);
		HSession.tap(activity.findViewById(R.id.tv_sure));
		JcSession.waitFor(() -> activity.isFinishing());
		assertEquals("转移成功", ShadowToast.getTextOfLatestToast());
		assertEquals(233, shadowOf(activity).getResultCode());
		String kept;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/NonLocalCustomerList").openStream()) {
			kept = new String(in.readAllBytes(), "UTF-8");
		}
		String customer = kept.substring(kept.indexOf("\"7602\""));
		assertTrue(customer, customer.substring(0, customer.indexOf('}')).contains("\"cityname\":\"上海\""));
	}

	/** Back after a transfer city is chosen asks whether to give it up, and the screen stays open. */
	@Test
	public void backAfterChoosingATransferCityAsksFirst() throws Exception {
		JcSession.login();
		new ToolsDatabaseManager(AgentApp.getInstance(), null).init();
		JcSession.waitFor(() -> !new ToolsDatabaseManager(AgentApp.getInstance(), "citylist").getItems().isEmpty());
		Intent intent = new Intent(AgentApp.getInstance(), ChooseCityActivity.class);
		intent.putExtra("isFrom", 1);
		intent.putExtra("orderId", "7602");
		intent.putExtra("position", "1");
		ChooseCityActivity activity = Robolectric.buildActivity(ChooseCityActivity.class, intent).setup().get();
		HSession.tap(city((ListView) activity.findViewById(R.id.choose_city_lv), "上海"));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(activity.isFinishing());
	}
}
