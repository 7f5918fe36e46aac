package com.solvivo.jc.biddingdocuments.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.calderel.telvivel.service.TelviVel_ChatService;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.activity.MainActivity;
import com.solvivo.jc.activity.IWSubActivity;
import com.solvivo.jc.activity.NewSelectCaseActivity;
import com.solvivo.jc.entity.Bid;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvivo.home.HSession;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/**
 * 标的管理 (IconPagerAdapter's icon opens BidManagerActivity): its first tab lists the open bids
 * of the user's city (AppDealerInfos0209 through BidManagerRequest), each row its estate, house and
 * content; 我要应标 shows the code image (SendVerifyCode0818: the task's code drawn into a PNG) and
 * sends the typed code (apptask), which the server refuses unless it is the task's code, in whatever
 * case of letters it is typed; the bid's 我要投稿 sends the chosen case to the bid's owner (dl:NAME,
 * the task's soufunname).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class BidManagerActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	private ServiceController<TelviVel_ChatService> chat;

	@After
	public void settle() {
		if (chat != null) {
			chat.destroy();
		}
		JcSession.settle();
	}

	@Test
	public void bidGrabShowsTheCodeImageAndSendsTheTypedCode() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, JcSession.login()).setup().get();
		// the chat service the main screen starts, which carries the 投稿 to the bid's owner
		for (Intent s = shadowOf(AgentApp.getInstance()).getNextStartedService(); s != null; s = shadowOf(AgentApp.getInstance()).getNextStartedService()) {
			if (TelviVel_ChatService.class.getName().equals(s.getComponent().getClassName())) {
				chat = Robolectric.buildService(TelviVel_ChatService.class, s).create().startCommand(0, 1);
			}
		}
		JcSession.waitFor(() -> chat.get().client != null && chat.get().client.getConnectState());
		assertTrue("the chat link did not connect", chat.get().client.getConnectState());
		final BidManagerActivity activity = Robolectric.buildActivity(BidManagerActivity.class,
				JcSession.tapIcon(main, 106)).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.xListView);
		JcSession.waitFor(() -> JcSession.count(list) > 0);
		// the one open bid of j_demo's city: its estate, house and content above 我要应标
		assertEquals(1, JcSession.count(list));
		assertEquals("朝阳新城|115  三室一厅  中式  16|全包，含家具家电|我要应标|", JcSession.texts(JcSession.rows(list).getView(0, null, list)));
		Dialog code = askForCode(list);
		// the code is drawn into the image (a test cannot read it: it takes the server's kept code)
		assertTrue(((ImageView) code.findViewById(R.id.verification_code_tv)).getDrawable().getIntrinsicWidth() > 1);
		String kept = keptCode("94201", "20002");
		((EditText) code.findViewById(R.id.verification_code_edit)).setText(kept.equals("X3P9") ? "X3P8" : "X3P9");
		HSession.tap(code.findViewById(R.id.verification_code_submit));
		JcSession.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

		// the code typed in small letters (it is drawn in capitals)
		code = askForCode(list);
		((EditText) code.findViewById(R.id.verification_code_edit)).setText(kept.toLowerCase());
		code.findViewById(R.id.verification_code_submit).performClick();
		JcSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(IWSubActivity.class.getName(), sent.getComponent().getClassName());
		assertEquals("94201", ((Bid) sent.getSerializableExtra("bidWanted")).taskid);

		// 我要投稿: the chosen case goes to the bid's owner
		IWSubActivity bid = Robolectric.buildActivity(IWSubActivity.class, sent).setup().get();
		bid.findViewById(R.id.btn_sub).performClick();
		final NewSelectCaseActivity cases = Robolectric.buildActivity(NewSelectCaseActivity.class,
				shadowOf(bid).getNextStartedActivity()).setup().get();
		final ListView caseList = (ListView) cases.findViewById(R.id.xlv_case);
		JcSession.waitFor(() -> JcSession.count(caseList) > 0);
		JcSession.rows(caseList).getView(0, null, caseList).findViewById(R.id.ll_item).performClick();
		cases.findViewById(R.id.btn_send).performClick();
		View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((EditText) find(form, EditText.class)).setText("这套两居的设计很适合您家");
		JcSession.findButton(form, "确定").performClick();
		JcSession.waitFor(cases::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		JcSession.waitFor(() -> JcSession.store("chat").contains("\"sendto\":\"dl:yz94201\""));
		String chats = JcSession.store("chat");
		assertTrue(chats, chats.contains("\"sendto\":\"dl:yz94201\""));
	}

	private static View find(View v, Class<?> type) {
		if (type.isInstance(v)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the first row's 我要应标 and waits for the code dialog to show. */
	private static Dialog askForCode(ListView list) {
		// the row's 我要应标 button
		((ViewGroup) JcSession.rows(list).getView(0, null, list)).getChildAt(3).performClick();
		JcSession.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.verification_code_tv) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** The code the server keeps for the task and user (store bid_codes). */
	private static String keptCode(String taskid, String soufunid) throws Exception {
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/bid_codes").openStream()) {
			for (JsonElement e : JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray()) {
				JsonObject r = e.getAsJsonObject();
				if (taskid.equals(r.get("taskid").getAsString()) && soufunid.equals(r.get("soufunid").getAsString())) {
					return r.get("code").getAsString();
				}
			}
		}
		return "";
	}
}
