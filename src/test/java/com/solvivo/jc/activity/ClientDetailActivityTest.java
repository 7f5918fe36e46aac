package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.solvivo.home.HSession;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;

/**
 * 完善客情 (the order hub's 完善客情 opens ClientDetailActivity with orderId, ownersoufunid and
 * onlyview 0): the form shows what the server answers (UserDetail); a changed name is saved
 * (UpdateUser) with the order and the screen closes with result 233; each option row offers its
 * options (AllSelectItem's tables) and the picks are kept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ClientDetailActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void savesTheChangedName() throws Exception {
		final ClientDetailActivity activity = Robolectric.buildActivity(ClientDetailActivity.class,
				JcEopCustomerDetailsNewTest.option(JcEopCustomerDetailsNewTest.openHub("孙女士"), "完善客情")).setup().get();
		final EditText name = (EditText) activity.findViewById(R.id.et_clientname);
		JcSession.waitFor(() -> name.getText().length() > 0);
		assertEquals("孙女士", name.getText().toString());
		assertEquals("90", ((EditText) activity.findViewById(R.id.et_area)).getText().toString());

		name.setText("孙女士二");
		HSession.tap(activity.findViewById(R.id.ll_header_right));
		JcSession.waitFor(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		assertEquals(233, shadowOf(activity).getResultCode());
		String sent;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/UpdateUser").openStream()) {
			sent = new String(in.readAllBytes(), "UTF-8");
		}
		assertTrue(sent, sent.contains("7004") && sent.contains("孙女士二"));
	}

	/**
	 * j_demo's 张先生 (7001): 客户 → his row → 更多 → 完善客情; each option row, found by its words, opens its own
	 * options (not the date wheel), 客户等级's pick offers that rank's tags, and the picks saved (保存成功) show again
	 * on reopening.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void eachOptionRowOpensItsOptionsAndThePicksAreKept() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, JcSession.login()).setup().get();
		JcSession.awaitHome(main);
		HSession.tap(((ViewGroup) main.findViewById(R.id.tab)).getChildAt(1));
		HSession.tap(JcSession.rowStartingWith((ListView) main.findViewById(R.id.xlv_customer), "张先生"));
		CustomerDetailsActivity hub = Robolectric.buildActivity(CustomerDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("7001", hub.getIntent().getStringExtra("orderId"));
		JcSession.waitFor(() -> ((ViewGroup) hub.findViewById(R.id.ll_power)).getChildCount() > 0);
		assertOptionsPickedAndKept(hub);
	}

	/**
	 * The hub's 更多 → 完善客情 (J's, or H's h_manager's): each option row, found by its words, opens its own options,
	 * 客户等级's B offers B's tags; the picks saved (保存成功) show on reopening.
	 */
	public static void assertOptionsPickedAndKept(CustomerDetailsActivity hub) {
		String[] rows = {"房屋状况", "户型", "客户等级", "装修用途", "偏好风格", "年龄段", "常住人口"};
		String[] picks = {"旧房翻新", "两居", "B", "出租", "中式", "30-40岁", "3人"};
		int[] at = {1, 1, 2, 1, 1, 1, 1}; // each pick's place in its row's options
		ClientDetailActivity form = open(hub);
		for (int i = 0; i < rows.length; i++) {
			HSession.tap(row(form, rows[i]));
			View picker = shadowOf(form.getApplication()).getLatestPopupWindow().getContentView();
			assertTrue(rows[i] + " opens no options of its own", picker.findViewById(R.id.lv_text).isShown());
			HSession.turn(picker, R.id.lv_text, at[i], picks[i]);
			HSession.tap(picker.findViewById(R.id.tv_confirm));
			assertEquals(picks[i], row(form, rows[i]).getText().toString());
			if ("客户等级".equals(rows[i])) { // B's tags to choose from
				View tags = ShadowDialog.getLatestDialog().getWindow().getDecorView();
				JcSession.waitFor(() -> "比价中|预算有限|确定|".equals(JcSession.texts(tags)));
				HSession.tap(JcSession.findButton(tags, "确定"));
			}
		}
		HSession.tap(form.findViewById(R.id.ll_header_right));
		JcSession.waitFor(form::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		ClientDetailActivity again = open(hub);
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], picks[i], row(again, rows[i]).getText().toString());
		}
	}

	/** The hub's 更多 → 完善客情: the form, once its record has filled it. */
	private static ClientDetailActivity open(CustomerDetailsActivity hub) {
		ClientDetailActivity form = JcAddCustomerTest.more(hub, "完善客情", ClientDetailActivity.class);
		JcSession.waitFor(() -> ((EditText) form.findViewById(R.id.et_clientname)).getText().length() > 0);
		return form;
	}

	/** The form's option row of that name (the words it shows while unset), as laid out. */
	private static TextView row(ClientDetailActivity form, String name) {
		return find(form.getWindow().getDecorView(), name);
	}

	private static TextView find(View in, String name) {
		if (in instanceof TextView && name.equals(String.valueOf(((TextView) in).getHint()))) {
			return (TextView) in;
		}
		for (int i = 0; in instanceof ViewGroup && i < ((ViewGroup) in).getChildCount(); i++) {
			TextView found = find(((ViewGroup) in).getChildAt(i), name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
