package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.pelmetro.homecloud.HcLogin;
import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.activity.SearchEstateActivity;
import com.solvivo.jc.activity.TrusteeshipListActivity;
import com.solvivo.jc.activity.ZXBApplySignActivity;
import com.solvivo.jc.activity.ZXBCheckActivity;
import com.solvivo.jc.activity.ZXBUploadPicActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

/**
 * 预览 of an 装修保 contract (J's ZXBCheckActivity, after H's order hub's 申请装修保 form and its photos,
 * from the assistant's notice of order 7452): the contract the form kept is sent (ZhuangXiuBaoPage)
 * and the page the server makes of it is shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class PreviewZxbActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		HSession.settle();
	}

	@Test
	public void showsThePageOfTheContractFilledIn() throws Exception {
		MainActivity main = HSession.openMain("h_zxb", "h_pass661");
		// J's dictionary (the contract modes), which H's main screen loads, read without asking for it
		HSession.waitFor(() -> {
			try (SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("solvivo_jc_tools.db").getPath(), null,
					SQLiteDatabase.OPEN_READONLY); Cursor rows = db.rawQuery("SELECT count(*) FROM trusteeshiptype", null)) {
				return rows.moveToFirst() && rows.getInt(0) > 0;
			}
		});
		NotificationActivity notices = HSession.notice("周女士的订单可申请装修保", "7452", "4");
		ListView rows = (ListView) notices.findViewById(R.id.xlv);
		HSession.tap(JcSession.row(rows, R.id.tv_notification, "周女士的订单可申请装修保").findViewById(R.id.tv_notification));
		EopCustomerDetailsActivity hub = Robolectric.buildActivity(EopCustomerDetailsActivity.class,
				shadowOf(notices).getNextStartedActivity()).setup().get();
		ViewGroup actions = (ViewGroup) hub.findViewById(R.id.ll_power);
		HSession.waitFor(() -> ApplyZxbTest.action(actions, "申请装修保") != null);
		ApplyZxbTest.action(actions, "申请装修保").performClick();
		ZXBApplySignActivity form = Robolectric.buildActivity(ZXBApplySignActivity.class,
				shadowOf(hub).getNextStartedActivity()).setup().get();
		((EditText) form.findViewById(R.id.et_id)).setText("110101199001011245");
		HSession.tap(form.findViewById(R.id.rl_building));
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), SearchEstateActivity.RESULT_CODE,
				new Intent().putExtra("estateName", "测试雅苑").putExtra("newcode", "3303"));
		HSession.tap(form.findViewById(R.id.rl_contract_mode));
		ListView modes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		modes.getAdapter().getView(0, null, modes).performClick();
		HSession.tap(form.findViewById(R.id.rl_trusteeship_mode));
		Intent choice = shadowOf(form).getNextStartedActivity();
		TrusteeshipListActivity trusteeships = Robolectric.buildActivity(TrusteeshipListActivity.class, choice).setup().get();
		ExpandableListView list = (ExpandableListView) trusteeships.findViewById(R.id.expandableListView);
		ExpandableListAdapter options = list.getExpandableListAdapter();
		HSession.waitFor(() -> options.getGroupCount() > 1);
		options.getGroupView(1, false, null, list).findViewById(R.id.select_state).performClick();
		trusteeships.findViewById(R.id.btn_save).performClick();
		shadowOf(form).receiveResult(choice, shadowOf(trusteeships).getResultCode(), shadowOf(trusteeships).getResultIntent());
		((EditText) form.findViewById(R.id.et_order_money)).setText("150000");
		form.findViewById(R.id.btn_next).performClick();
		Intent photos = shadowOf(form).getNextStartedActivity();
		ZXBUploadPicActivity upload = Robolectric.buildActivity(ZXBUploadPicActivity.class, photos).setup().get();
		ApplyZxbTest.pick(upload, R.id.iv_contract_first_page, R.id.iv_contract_first_delete, "first.jpg");
		ApplyZxbTest.pick(upload, R.id.iv_contract_sign_page, R.id.iv_contract_sign_delete, "sign.jpg");
		upload.findViewById(R.id.btn_save).performClick();
		shadowOf(form).receiveResult(photos, shadowOf(upload).getResultCode(), null);
		ZXBCheckActivity check = Robolectric.buildActivity(ZXBCheckActivity.class,
				shadowOf(form).getNextStartedActivity()).setup().get();

		HSession.tap(check.findViewById(R.id.rl_preview));
		PreviewZxbActivity activity = Robolectric.buildActivity(PreviewZxbActivity.class,
				shadowOf(check).getNextStartedActivity()).setup().get();
		ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.wv_content));
		HSession.waitFor(() -> web.getLastLoadData() != null);
		String page = web.getLastLoadData().data;
		assertTrue(page, page.contains("业主：周女士") && page.contains("楼盘：测试雅苑")
				&& page.contains("托管金额：45000.00"));
	}

	@Test
	public void aContractNoLongerKeptClosesThePreview() throws Exception {
		HSession.login();
		// The review screen of order 7011 while no store keeps its contract (the cache folder was cleared).
		com.solvivo.home.activity.ZXBCheckActivity check = Robolectric.buildActivity(com.solvivo.home.activity.ZXBCheckActivity.class,
				new Intent().putExtra("orderId", "7011")).setup().get();
		HSession.tap(check.findViewById(R.id.rl_preview));
		PreviewZxbActivity activity = HcLogin.open(PreviewZxbActivity.class, shadowOf(check).getNextStartedActivity());
		assertTrue(activity.isFinishing());
		assertEquals("未找到合同信息，请重新填写", ShadowToast.getTextOfLatestToast());
	}
}
