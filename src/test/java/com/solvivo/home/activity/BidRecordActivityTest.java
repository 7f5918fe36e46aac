package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.entity.Bid;
import com.solvivo.jc.JcSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import standin.StandInServer;

/**
 * The steward's bids (AppTaskList): the pending tab lists the tasks still open, the sent tab the
 * ones bid on, and a sent bid's "查看" opens its consultation; there (GetCallAndMsgInfo) the calls
 * left and the owner's number are shown, confirming an SMS sends it (TaskSendMsg), and a call-back
 * (TaskCallBack), on the default number or on a 新号码 typed in, uses one of the calls left, which the
 * task then shows when opened again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class BidRecordActivityTest {
	private String base;
	private AgentApp app;

	@Before
	public void setUp() {
		base = StandInServer.start();
		app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();
	}

	private static void waitForRows(ListView list, int count) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (list.getAdapter().getCount() < count && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void listsPendingAndSentBidsAndOpensASentOne() throws Exception {
		BidRecordActivity activity = bids();
		ListView list = (ListView) activity.findViewById(R.id.xlv_iwbid);
		waitForRows(list, 3);
		// Header row, the one pending task, footer row.
		assertEquals(3, list.getAdapter().getCount());
		View pending = list.getAdapter().getView(1, null, new FrameLayout(activity));
		assertEquals("三居室全包装修招标", text(pending, R.id.tv_bid_title));
		assertEquals("3", text(pending, R.id.tv_usednum));

		((RadioButton) activity.findViewById(R.id.orderBy2)).setChecked(true);
		long deadline = System.currentTimeMillis() + 10000;
		View sent = null;
		while (System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			if (list.getAdapter().getCount() == 3) {
				sent = list.getAdapter().getView(1, null, new FrameLayout(activity));
				if (text(sent, R.id.tv_bid_title).contains("陈先生")) {
					break;
				}
			}
		}
		// A general tender is labelled with its poster's name and mobile.
		assertEquals("陈先生 13911116102 招标", text(sent, R.id.tv_bid_title));
		HSession.tap(JcSession.row(list, R.id.tv_bid_title, "陈先生 13911116102 招标").findViewById(R.id.bt_iwbid));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ConsultDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("6102", ((Bid) next.getSerializableExtra("bidWanted")).taskid);
	}

	@Test
	public void consultationShowsTheCallsLeftAndSendsTheSms() throws Exception {
		ConsultDetailActivity activity = openSentBid();
		Button call = (Button) activity.findViewById(R.id.btn_call);
		EditText phone = (EditText) activity.findViewById(R.id.et_phone);
		assertEquals("外呼(3)", call.getText().toString());
		assertEquals("13911116102", phone.getText().toString());
		assertEquals("89平米", text(activity.getWindow().getDecorView(), R.id.my_area));

		HSession.tap(activity.findViewById(R.id.btn_send));
		Dialog confirm = ShadowDialog.getLatestDialog();
		JcSession.findButton(confirm.getWindow().getDecorView(), "确定").performClick();
		HSession.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(!phone.isEnabled());
		String sentSms = read(base + "/standin/store/hTaskMsgs");
		assertTrue(sentSms, sentSms.contains("6102") && sentSms.contains("13911116102"));

		// 外呼, on the default number (the caller's own): one call-back of the three is used
		call.performClick();
		JcSession.findButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
		HSession.waitFor(() -> "请等待回拨".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("外呼(2)", call.getText().toString());
		// 外呼 on 新号码: the number field opens, must be filled, and the call-back rings that number
		call.performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		dialog.findViewById(R.id.rb_new).performClick();
		JcSession.findButton(dialog, "确定").performClick();
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.et_new)).setText("13911119999");
		JcSession.findButton(dialog, "确定").performClick();
		HSession.waitFor(() -> "外呼(1)".equals(call.getText().toString()));
		assertEquals("外呼(1)", call.getText().toString());
		assertTrue(read(base + "/standin/store/hTaskCalls").contains("13911119999"));
		// opened again, the task shows the calls left and the SMS sent
		ConsultDetailActivity again = openSentBid();
		assertEquals("外呼(1)", ((Button) again.findViewById(R.id.btn_call)).getText().toString());
		assertEquals("已发送短信", ((EditText) again.findViewById(R.id.et_phone)).getText().toString());
	}

	/** The sent tab's bid of 陈先生 (6102), opened by its 查看, once its calls left are shown. */
	private ConsultDetailActivity openSentBid() {
		BidRecordActivity bids = bids();
		ListView list = (ListView) bids.findViewById(R.id.xlv_iwbid);
		((RadioButton) bids.findViewById(R.id.orderBy2)).setChecked(true);
		HSession.waitFor(() -> list.getAdapter().getCount() == 3 && text(list.getAdapter().getView(1, null,
				new FrameLayout(bids)), R.id.tv_bid_title).contains("陈先生"));
		list.getAdapter().getView(1, null, new FrameLayout(bids)).findViewById(R.id.bt_iwbid).performClick();
		ConsultDetailActivity activity = Robolectric.buildActivity(ConsultDetailActivity.class,
				shadowOf(bids).getNextStartedActivity()).setup().get();
		Button call = (Button) activity.findViewById(R.id.btn_call);
		HSession.waitFor(() -> call.getText().toString().startsWith("外呼("));
		return activity;
	}

	/**
	 * 个人中心's 投标记录. Nothing opens 个人中心 (MyCenterActivity): the designer home's to_mycenter
	 * (IndexActivity, which nothing opens either) opens PersonCenterActivityNew, by the listener it sets last.
	 */
	private BidRecordActivity bids() {
		MyCenterActivity center = Robolectric.buildActivity(MyCenterActivity.class,
				new Intent(app, MyCenterActivity.class)).setup().get();
		HSession.tap(center.findViewById(R.id.to_bidrecord));
		return Robolectric.buildActivity(BidRecordActivity.class, shadowOf(center).getNextStartedActivity()).setup().get();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
