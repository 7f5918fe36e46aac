package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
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
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * 问答: the open questions the server answers (GetLateStask) are listed; a question opens its
 * detail (QADetailActivity, GetAskDetailForSolviVoBang), where an answer of at least 6 characters
 * is sent (SubmitAnswer) and then shown as the user's answer in place of the input bar, and counted
 * among the question's answers, in the detail and in the reopened list; 我的回答 lists the user's answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcPropertyQATest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void questionIsAnsweredFromItsDetail() {
		JcSession.login();
		// Opened by Intent after the login: J's 我的 问答 opens a web page, and nothing else in J starts PropertyQAActivity (H's 我的 does).
		PropertyQAActivity qa = Robolectric.buildActivity(PropertyQAActivity.class,
				new Intent(AgentApp.getInstance(), PropertyQAActivity.class)).setup().get();
		final ListView list = (ListView) qa.findViewById(R.id.xlv_qa);
		JcSession.waitFor(() -> JcSession.count(list) > 0);
		assertEquals(1, JcSession.count(list));
		View row = JcSession.row(list, R.id.tv_content, "水电改造一般要多少天？");
		assertEquals("水电改造一般要多少天？", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
		assertEquals("2人回答", ((TextView) row.findViewById(R.id.tv_count)).getText().toString());
		HSession.tap(row.findViewById(R.id.ll_item));
		Intent open = shadowOf(qa).getNextStartedActivity();
		assertEquals(QADetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("8801", open.getStringExtra("askid"));

		final QADetailActivity detail = Robolectric.buildActivity(QADetailActivity.class, open).setup().get();
		JcSession.waitFor(() -> text(detail, R.id.tv_q).length() > 0);
		assertEquals("水电改造一般要多少天？", text(detail, R.id.tv_q));
		assertEquals("2026-12-10 09:30:00\t\t\t2人回答", text(detail, R.id.tv_ask));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_et).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.ll_a).getVisibility());

		EditText input = (EditText) detail.findViewById(R.id.et);
		input.setText("三天");
		HSession.tap(detail.findViewById(R.id.iv_sure));
		assertEquals("回答不能少于6个字哟", ShadowToast.getTextOfLatestToast());

		input.setText("一般两居室五到七天完成");
		detail.findViewById(R.id.iv_sure).performClick();
		JcSession.waitFor(() -> detail.findViewById(R.id.ll_a).getVisibility() == View.VISIBLE);
		assertEquals("回答成功", ShadowToast.getTextOfLatestToast());
		assertEquals("一般两居室五到七天完成", text(detail, R.id.tv_a));
		assertEquals("2026-12-10 09:30:00\t\t\t3人回答", text(detail, R.id.tv_ask));
		assertEquals(View.GONE, detail.findViewById(R.id.rl_et).getVisibility());

		PropertyQAActivity again = Robolectric.buildActivity(PropertyQAActivity.class,
				new Intent(AgentApp.getInstance(), PropertyQAActivity.class)).setup().get();
		final ListView list2 = (ListView) again.findViewById(R.id.xlv_qa);
		JcSession.waitFor(() -> JcSession.count(list2) > 0);
		View row2 = JcSession.row(list2, R.id.tv_content, "水电改造一般要多少天？");
		assertEquals("3人回答", ((TextView) row2.findViewById(R.id.tv_count)).getText().toString());
	}

	/** H's 我的 → 问答 → 我的回答: the user's answers (GetUserAsk), each under its question, the accepted one drawn with its 采纳 mark, and how many were accepted. */
	@Test
	@Config(application = com.solvivo.home.AgentApp.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void hisAnswersAreListedUnderMyAnswers() {
		com.solvivo.home.activity.MainActivity main = HSession.mine("h_test", "h_pass123");
		HSession.tap(main.findViewById(R.id.rl_ques_ans));
		PropertyQAActivity qa = Robolectric.buildActivity(PropertyQAActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		HSession.tap(qa.findViewById(R.id.ll_myqa));
		final ListView mine = (ListView) qa.findViewById(R.id.xlv_myqa);
		View row = JcSession.row(mine, R.id.tv_q, "卫生间防水要做多高？");
		assertEquals("淋浴区墙面做到一米八", ((TextView) row.findViewById(R.id.tv_a)).getText().toString());
		// the 采纳 mark, drawn in its green
		View mark = row.findViewById(R.id.iv_caina);
		assertTrue("not shown", mark.isShown() && mark.getWidth() > 0 && mark.getHeight() > 0);
		Bitmap drawn = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(drawn));
		int[] r = new int[2], m = new int[2];
		row.getLocationInWindow(r);
		mark.getLocationInWindow(m);
		int centre = drawn.getPixel(m[0] - r[0] + mark.getWidth() / 2, m[1] - r[1] + mark.getHeight() / 2);
		assertEquals(Integer.toHexString(centre), 0xFF43A047, centre);
		assertEquals("回答1个问题，被采纳1个，采纳率100.00%，超过了100.00%的经纪人。", text(qa, R.id.tv_des));
	}
}
