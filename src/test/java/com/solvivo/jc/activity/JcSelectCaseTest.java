package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.entity.Bid;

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
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/**
 * 选择案例 (IWSubActivity's 我要投稿 opens it with the task as bidWanted): the user's cases the
 * server's CaseSearch answers are listed; the chosen one goes to the task as a bid (TouGao with the
 * task and case ids), and once the server reports success the owner is told and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcSelectCaseTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void theChosenCaseIsBidOnTheTask() throws Exception {
		JcSession.login();
		Bid bid = new Bid();
		bid.taskid = "9051";
		bid.soufunname = "yezhu51";
		bid.source = "1";
		Intent intent = new Intent(AgentApp.getInstance(), NewSelectCaseActivity.class);
		intent.putExtra("bidWanted", bid);
		NewSelectCaseActivity activity = Robolectric.buildActivity(NewSelectCaseActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.xlv_case);
		JcSession.waitFor(() -> JcSession.count(list) == 2);
		ListAdapter rows = JcSession.rows(list);
		assertEquals(2, rows.getCount());
		View row = rows.getView(0, null, list);
		assertEquals("回龙观现代简约", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("两室一厅 89㎡ 12万 点击6次", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());

		HSession.tap(JcSession.row(list, R.id.tv_name, "回龙观现代简约").findViewById(R.id.ll_item));
		activity.findViewById(R.id.btn_send).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		View root = dialog.getWindow().getDecorView();
		find(root, EditText.class, null).setText("这套两居的设计很适合您家");
		((Button) find(root, Button.class, "确定")).performClick();

		JcSession.waitFor(() -> activity.isFinishing());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		String bids = get("/standin/store/TouGao");
		assertTrue(bids, bids.contains("\"taskid\":\"9051\"") && bids.contains("\"caseid\":\"4651\""));
	}

	@Test
	public void aNewSortForgetsTheCaseChosenBefore() {
		JcSession.login();
		Bid bid = new Bid();
		bid.taskid = "9051";
		bid.soufunname = "yezhu51";
		bid.source = "1";
		Intent intent = new Intent(AgentApp.getInstance(), NewSelectCaseActivity.class);
		intent.putExtra("bidWanted", bid);
		NewSelectCaseActivity activity = Robolectric.buildActivity(NewSelectCaseActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.xlv_case);
		JcSession.waitFor(() -> JcSession.count(list) == 2);
		HSession.tap(JcSession.row(list, R.id.tv_name, "回龙观现代简约").findViewById(R.id.ll_item));

		HSession.tap(activity.findViewById(R.id.ll_finally_refresh));
		HSession.awaitAnswers();
		JcSession.waitFor(() -> JcSession.count(list) == 2);
		activity.findViewById(R.id.btn_send).performClick();
		assertEquals("请选择您要推荐的案例！", ShadowToast.getTextOfLatestToast());
	}

	private static String get(String path) throws Exception {
		try (InputStream in = new URL(StandInServer.start() + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View v, Class<T> type, String text) {
		if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
			return (T) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
