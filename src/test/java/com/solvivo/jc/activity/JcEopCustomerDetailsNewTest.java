package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmetro.homecloud.activity.hc.SiteCheckActivity;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.home.activity.CancellationCauseActivity;
import com.solvivo.home.activity.FitmentCancellationActivity;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import standin.StandInServer;

/**
 * J's EOP customer details, opened from a row of the company's customer list (the 客户 tab of a
 * decoration company): the head shows the order of that row (ORDERINFO from the order's record), and
 * the buttons are the options of the user's role (完善客情, 添加跟进, 派活, the rest under 更多).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcEopCustomerDetailsNewTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	/** Logs j_company (经理) in, opens the 客户 tab and the hub from 张先生's row (order 7001) once its options show. */
	static EopCustomerDetailsNewActivity openHub() {
		EopCustomerDetailsNewActivity hub = openHub("张先生");
		assertEquals("7001", hub.getIntent().getStringExtra("orderId"));
		return hub;
	}

	/** The same from the row of that owner. */
	static EopCustomerDetailsNewActivity openHub(String owner) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, JcSession.login("j_company", "jpass789"))
				.setup().get();
		JcSession.awaitHome(main);
		return openHub(main, owner);
	}

	/** The hub from the row of that owner in the 客户 tab of the user's main screen. */
	static EopCustomerDetailsNewActivity openHub(MainActivity main, String owner) {
		((ViewGroup) main.findViewById(R.id.tab)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final RecyclerView customers = (RecyclerView) main.findViewById(R.id.recyclerview);
		JcSession.waitFor(() -> customers.getAdapter() != null && customers.getAdapter().getItemCount() >= 2);
		RecyclerView.ViewHolder row = null;
		for (int i = 0; row == null && i < customers.getAdapter().getItemCount(); i++) {
			RecyclerView.ViewHolder holder = customers.getAdapter().createViewHolder(customers, 0);
			customers.getAdapter().bindViewHolder(holder, i);
			row = owner.equals(((TextView) ((ViewGroup) holder.itemView).getChildAt(0)).getText().toString()) ? holder : null;
		}
		assertNotNull(owner + " not listed", row);
		row.itemView.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		EopCustomerDetailsNewActivity hub = Robolectric.buildActivity(EopCustomerDetailsNewActivity.class, intent)
				.setup().get();
		final ViewGroup power = (ViewGroup) hub.findViewById(R.id.ll_power);
		JcSession.waitFor(() -> power.getChildCount() > 0);
		return hub;
	}

	/** The names under 更多 (the popup the button opens). */
	private static ListView more(EopCustomerDetailsNewActivity hub) {
		ViewGroup power = (ViewGroup) hub.findViewById(R.id.ll_power);
		power.getChildAt(power.getChildCount() - 1).performClick();
		PopupWindow popup = shadowOf(hub.getApplication()).getLatestPopupWindow();
		return (ListView) popup.getContentView().findViewById(R.id.lv_popiml);
	}

	/** Taps the hub's option of that name (a button, or its row under 更多); returns the screen it starts, if any. */
	static Intent option(EopCustomerDetailsNewActivity hub, String name) {
		ViewGroup power = (ViewGroup) hub.findViewById(R.id.ll_power);
		for (int i = 0; i < power.getChildCount(); i++) {
			if (name.equals(((TextView) power.getChildAt(i).findViewById(R.id.tv_item_name)).getText().toString())) {
				power.getChildAt(i).performClick();
				return shadowOf(hub).getNextStartedActivity();
			}
		}
		ListView rows = more(hub);
		ListAdapter items = rows.getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			View item = items.getView(i, null, rows);
			if (name.equals(((TextView) item.findViewById(R.id.tv_cuspop)).getText().toString())) {
				item.findViewById(R.id.ll_cuspop).performClick();
				return shadowOf(hub).getNextStartedActivity();
			}
		}
		throw new AssertionError("no option " + name);
	}

	private static String store(String name) throws Exception {
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/" + name).openStream()) {
			return new String(in.readAllBytes(), "UTF-8").replace(" ", "");
		}
	}

	@Test
	public void aCustomerRowOpensItsOrderWithTheRolesOptions() {
		EopCustomerDetailsNewActivity activity = openHub();
		final RecyclerView list = (RecyclerView) activity.findViewById(R.id.jrv_follow);
		JcSession.waitFor(() -> list.getAdapter() != null);
		RecyclerView.Adapter adapter = list.getAdapter();
		RecyclerView.ViewHolder head = adapter.createViewHolder(list, adapter.getItemViewType(0));
		adapter.bindViewHolder(head, 0);
		assertEquals("张先生", ((TextView) head.itemView.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("测试花园301 | 98㎡", ((TextView) head.itemView.findViewById(R.id.tv_site)).getText().toString());
		assertEquals("水电阶段", ((TextView) head.itemView.findViewById(R.id.tv_node)).getText().toString());
		ViewGroup power = (ViewGroup) activity.findViewById(R.id.ll_power);
		List<String> buttons = new ArrayList<String>();
		for (int i = 0; i < power.getChildCount(); i++) {
			buttons.add(((TextView) power.getChildAt(i).findViewById(R.id.tv_item_name)).getText().toString());
		}
		assertEquals("[完善客情, 添加跟进, 派活, 更多]", buttons.toString());
		ListView rows = more(activity);
		List<String> more = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			more.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.tv_cuspop)).getText().toString());
		}
		assertEquals("[申请开工, 节点验收, 分派订单, 定金, 项目收款, 签到, 工地巡检, 申诉, 材料申请, 合作商收款, 线上签约, 查看签约信息, 我的画像, 申请装修保, 申请验收]", more.toString());
	}

	/**
	 * 更多 → 查看装修保 on 孙女士's order (7004), whose 装修保 was cancelled, opens H's FitmentCancellationActivity under
	 * J: the cancellation's state, and its 查看申请作废原因 the reason (H's CancellationCauseActivity).
	 */
	@Test
	public void aCancelledContractShowsItsCancellation() {
		FitmentCancellationActivity cancellation = Robolectric.buildActivity(FitmentCancellationActivity.class,
				option(openHub("孙女士"), "查看装修保")).setup().get();
		final TextView state = (TextView) cancellation.findViewById(R.id.tv_zuofeistate);
		JcSession.waitFor(() -> "已作废".equals(state.getText().toString()));
		View reasonRow = cancellation.findViewById(R.id.rl_zuofei);
		assertEquals("查看申请作废原因", ((TextView) reasonRow.findViewById(R.id.tv_zuofei)).getText().toString());
		HSession.tap(reasonRow);
		CancellationCauseActivity cause = Robolectric.buildActivity(CancellationCauseActivity.class,
				shadowOf(cancellation).getNextStartedActivity()).setup().get();
		final EditText reason = (EditText) cause.findViewById(R.id.tv_bohui);
		JcSession.waitFor(() -> "合同已解除".equals(reason.getText().toString()));
	}

	/**
	 * 签到 locates and signs in (MySignSiteBegin); the reloaded order offers 结束签到, whose popup's 签出
	 * locates and signs out (MySignSiteEnd).
	 */
	@Test
	public void signingInThenOut() throws Exception {
		EopCustomerDetailsNewActivity hub = openHub();
		option(hub, "签到");
		JcSession.waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
		String signs = store("mysigns");
		assertTrue(signs, signs.contains("\"soufunid\":\"20004\",\"orderid\":\"7001\""));
		// 添加跟进 locates for itself: the hub, signed in, must not act on that fix
		AddFollowUpActivity follow = Robolectric.buildActivity(AddFollowUpActivity.class, option(hub, "添加跟进")).setup().get();
		final TextView station = (TextView) follow.findViewById(R.id.addfollow_station);
		JcSession.waitFor(() -> "北京市东城区东长安街".equals(station.getText().toString()));

		option(hub, "结束签到");
		View popup = shadowOf(hub.getApplication()).getLatestPopupWindow().getContentView();
		HSession.tap(popup.findViewById(R.id.btn_sign));
		JcSession.waitFor(() -> "签出成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("签出成功", ShadowToast.getTextOfLatestToast());
		signs = store("mysigns");
		int at = signs.indexOf("\"soufunid\":\"20004\",\"orderid\":\"7001\"");
		assertTrue(signs, signs.substring(at, signs.indexOf('}', at)).contains("\"state\":\"closed\""));
	}

	/** 工地巡检 opens HC's SiteCheckActivity under J: it locates, refuses a short report, posts one with six photos. */
	@Test
	public void theSiteCheckRunsUnderJ() throws Exception {
		SiteCheckActivity check = Robolectric.buildActivity(SiteCheckActivity.class, option(openHub(), "工地巡检"))
				.setup().get();
		final TextView station = (TextView) check.findViewById(R.id.site_station);
		JcSession.waitFor(() -> station.getText().toString().startsWith("北京"));
		assertEquals("北京市东城区东长安街", station.getText().toString());
		EditText report = (EditText) check.findViewById(R.id.sitecheck_edit);
		report.setText("水电已完工");
		HSession.tap(check.findViewById(R.id.tv_sumbit));
		assertEquals("内容不得少于20个字", ShadowToast.getTextOfLatestToast());

		report.setText("水电改造已完工，线管横平竖直，开关插座位置与图纸一致，现场整洁");
		ArrayList<String> photos = new ArrayList<String>();
		for (int i = 0; i < 6; i++) {
			File photo = new File(check.getCacheDir(), "site" + i + ".jpg");
			try (FileOutputStream out = new FileOutputStream(photo)) {
				Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			photos.add(photo.getAbsolutePath());
		}
		HSession.tap(check.findViewById(R.id.sitecheck_phote));
		shadowOf(check).receiveResult(shadowOf(check).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("paths", photos));
		final GridView grid = (GridView) check.findViewById(R.id.sitecheck_gv);
		JcSession.waitFor(() -> grid.getAdapter().getCount() == 6);
		check.findViewById(R.id.tv_sumbit).performClick();
		JcSession.waitFor(check::isFinishing);
		String kept = store("hc_polling");
		assertTrue(kept, kept.contains("\"Orderid\":\"7001\"") && kept.contains("\"opusername\":\"j_company\""));
	}

	/** The row of 分派订单 (EopAssignOrderActivity) for that role. */
	private static View assignRow(EopAssignOrderActivity order, String role) {
		ListView rows = (ListView) order.findViewById(R.id.lv);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (role.equals(((TextView) rows.getChildAt(i).findViewById(R.id.tv_servicetype)).getText().toString())) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + role);
	}

	/**
	 * 分派订单 → 分派工长 lists the foremen (GroupInfo of its AskType); the one saved (TaskOrder) is in
	 * the reopened hub's 售后团队 and in the 分派工长 row of its 分派订单; another one picked there replaces him.
	 */
	@Test
	public void anAssignedForemanShowsInTheTeamAndOnReopening() {
		EopAssignOrderActivity order = Robolectric.buildActivity(EopAssignOrderActivity.class,
				option(openHub(), "分派订单")).setup().visible().get();
		HSession.tap(assignRow(order, "分派工长").findViewById(R.id.lv_rl_item));
		Intent toStaff = shadowOf(order).getNextStartedActivity();
		EopAssignStaffActivity staff = Robolectric.buildActivity(EopAssignStaffActivity.class, toStaff).setup().get();
		final ListView members = (ListView) staff.findViewById(R.id.lv);
		JcSession.waitFor(() -> members.getAdapter().getCount() > 0);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < members.getAdapter().getCount(); i++) {
			names.add(((TextView) members.getAdapter().getView(i, null, members).findViewById(R.id.tv_membername)).getText().toString());
		}
		assertEquals("[刘工长, 马工长]", names.toString());
		View row = members.getAdapter().getView(1, null, members);
		members.performItemClick(row, 1, 1);
		members.getAdapter().getView(1, row, members);
		staff.findViewById(R.id.btn).performClick();
		JcSession.waitFor(staff::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		EopCustomerDetailsNewActivity hub = openHub();
		RecyclerView list = (RecyclerView) hub.findViewById(R.id.jrv_follow);
		RecyclerView.ViewHolder head = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
		list.getAdapter().bindViewHolder(head, 0);
		ListView team = (ListView) head.itemView.findViewById(R.id.lv_companyteam);
		assertEquals("马工长", ((TextView) team.getAdapter().getView(0, null, team).findViewById(R.id.tv_name)).getText().toString());
		order = Robolectric.buildActivity(EopAssignOrderActivity.class, option(hub, "分派订单")).setup().visible().get();
		assertEquals("马工长", ((TextView) assignRow(order, "分派工长").findViewById(R.id.tv_personname)).getText().toString());

		// 刘工长 in his place: 确定 of 是否用新的工长替换已选定的工长？ leaves 马工长 out of the team
		assignRow(order, "分派工长").findViewById(R.id.lv_rl_item).performClick();
		staff = Robolectric.buildActivity(EopAssignStaffActivity.class, shadowOf(order).getNextStartedActivity()).setup().get();
		final ListView others = (ListView) staff.findViewById(R.id.lv);
		JcSession.waitFor(() -> others.getAdapter().getCount() > 0);
		row = others.getAdapter().getView(0, null, others);
		others.performItemClick(row, 0, 0);
		others.getAdapter().getView(0, row, others);
		staff.findViewById(R.id.btn).performClick();
		JcSession.findButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
		JcSession.waitFor(staff::isFinishing);
		list = (RecyclerView) openHub().findViewById(R.id.jrv_follow);
		head = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
		list.getAdapter().bindViewHolder(head, 0);
		team = (ListView) head.itemView.findViewById(R.id.lv_companyteam);
		names.clear();
		for (int i = 0; i < team.getAdapter().getCount(); i++) {
			names.add(((TextView) team.getAdapter().getView(i, null, team).findViewById(R.id.tv_name)).getText().toString());
		}
		assertTrue(names.toString(), names.contains("刘工长") && !names.contains("马工长"));
	}

	/**
	 * 申请验收 (an option of j_company's role, 经理) on 李女士's order 7002, whose 装修保 is signed (ZxbSign 1), all by
	 * finger from the 客户 tab: the time picker refuses the time the order has booked (ReservationList) and books a
	 * free one (BusinessAskAcceptance).
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the wheels measure their text: 0 px in the legacy graphics
	public void booksAFreeAcceptanceTime() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, JcSession.login("j_company", "jpass789")).setup().get();
		JcSession.awaitHome(main);
		HSession.tap(((ViewGroup) main.findViewById(R.id.tab)).getChildAt(1));
		RecyclerView customers = (RecyclerView) main.findViewById(R.id.recyclerview);
		View[] row = {null};
		JcSession.waitFor(() -> {
			for (int i = 0; customers.getAdapter() != null && i < customers.getAdapter().getItemCount() && row[0] == null; i++) {
				customers.scrollToPosition(i);
				shadowOf(Looper.getMainLooper()).idle();
				RecyclerView.ViewHolder held = customers.findViewHolderForAdapterPosition(i);
				row[0] = held != null && "李女士".equals(((TextView) ((ViewGroup) held.itemView).getChildAt(0)).getText().toString()) ? held.itemView : null;
			}
			return row[0] != null;
		});
		HSession.tap(row[0]);
		EopCustomerDetailsNewActivity hub = Robolectric.buildActivity(EopCustomerDetailsNewActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ViewGroup power = (ViewGroup) hub.findViewById(R.id.ll_power);
		JcSession.waitFor(() -> power.getChildCount() > 0);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 1);
		assertEquals("此时间段已经预约", pick(hub, day, 0));
		assertEquals("系统成功通知监理尽快验收", pick(hub, day, 1));
		String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		String kept = store("acceptanceBookings");
		assertTrue(kept, kept.contains("{\"orderid\":\"7002\",\"yuyuetime\":\"" + tomorrow + "12:00:00\""));
	}

	/**
	 * A finger on 申请验收 (under 更多), the picker's wheels turned to that day and the hour of that row (09 12 15 18),
	 * and 确定: the toast that follows.
	 */
	private static String pick(EopCustomerDetailsNewActivity hub, Calendar day, int row) {
		ViewGroup power = (ViewGroup) hub.findViewById(R.id.ll_power);
		HSession.tap(power.getChildAt(power.getChildCount() - 1));
		ListView more = (ListView) shadowOf(hub.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popiml);
		JcSession.waitFor(() -> more.getChildCount() > 0);
		View item = JcSession.row(more, R.id.tv_cuspop, "申请验收");
		HSession.tap(item.findViewById(R.id.ll_cuspop));
		JcSession.waitFor(() -> shadowOf(hub.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_showselect) != null);
		View picker = shadowOf(hub.getApplication()).getLatestPopupWindow().getContentView();
		HSession.pickTime(picker, day, row);
		ShadowToast.reset();
		HSession.tap(picker.findViewById(R.id.tv_confirm));
		JcSession.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}
}
