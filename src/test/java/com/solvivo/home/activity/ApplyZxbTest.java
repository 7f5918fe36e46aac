package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import standin.StandInServer;

/**
 * 申请装修保 from H's order hub (EopCustomerDetailsActivity, from the assistant's notice of the
 * order): J's form takes the owner's id, the estate, the contract mode (J's dictionary, which H's
 * main screen loads) and the trusteeship (TrusteeshipListActivity), each chosen by a finger on its
 * row, which shows what it asks for until then; the contract photos are
 * uploaded, and 提交审核 sends the application (AddUpdateZhuangXiuBao), which the server keeps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ApplyZxbTest {

	@After
	public void settle() {
		HSession.settle();
	}

	@Test
	public void theApplicationIsFilledInAndSent() throws Exception {
		String base = StandInServer.start();
		HSession.openMain("h_zxb", "h_pass661");
		final AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.waitFor(() -> contractModesStored(app));

		// the assistant's notice of order 7451 (taked 4: its hub); its row opens the hub
		NotificationActivity notices = HSession.notice("孙女士的订单可申请装修保", "7451", "4");
		ListView rows = (ListView) notices.findViewById(R.id.xlv);
		TextView notice = (TextView) rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.tv_notification);
		assertEquals("孙女士的订单可申请装修保", notice.getText().toString());
		HSession.tap(JcSession.row(rows, R.id.tv_notification, "孙女士的订单可申请装修保").findViewById(R.id.tv_notification));
		Intent order = shadowOf(notices).getNextStartedActivity();
		assertEquals(EopCustomerDetailsActivity.class.getName(), order.getComponent().getClassName());
		EopCustomerDetailsActivity hub = Robolectric.buildActivity(EopCustomerDetailsActivity.class, order).setup().get();
		final ViewGroup actions = (ViewGroup) hub.findViewById(R.id.ll_power);
		HSession.waitFor(() -> action(actions, "申请装修保") != null);
		action(actions, "申请装修保").performClick();
		Intent next = shadowOf(hub).getNextStartedActivity();
		assertNotNull("申请装修保 opened nothing: " + ShadowToast.getTextOfLatestToast(), next);
		assertEquals(ZXBApplySignActivity.class.getName(), next.getComponent().getClassName());
		ZXBApplySignActivity form = Robolectric.buildActivity(ZXBApplySignActivity.class, next).setup().get();
		assertEquals("孙女士", text(form, R.id.et_name));
		((EditText) form.findViewById(R.id.et_id)).setText("110101199001011237");
		// each row shows what it asks for until it is chosen, and a finger on the row opens its picker
		assertEquals("请选择楼盘库", hint(form, R.id.tv_building));
		HSession.tap(form.findViewById(R.id.rl_building));
		Intent estates = shadowOf(form).getNextStartedActivity();
		assertEquals(SearchEstateActivity.class.getName(), estates.getComponent().getClassName());
		shadowOf(form).receiveResult(estates, SearchEstateActivity.RESULT_CODE,
				new Intent().putExtra("estateName", "测试花园").putExtra("newcode", "3301"));
		assertEquals("测试花园", text(form, R.id.tv_building));

		assertEquals("请选择承包方式", hint(form, R.id.tv_contract_mode));
		HSession.tap(form.findViewById(R.id.rl_contract_mode));
		ListView modes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		modes.getAdapter().getView(0, null, modes).performClick();
		assertEquals("全包", text(form, R.id.tv_contract_mode));
		assertEquals("请选择托管方式", hint(form, R.id.tv_trusteeship_mode));
		HSession.tap(form.findViewById(R.id.rl_trusteeship_mode));
		Intent choice = shadowOf(form).getNextStartedActivity();
		assertEquals(TrusteeshipListActivity.class.getName(), choice.getComponent().getClassName());
		TrusteeshipListActivity trusteeships = Robolectric.buildActivity(TrusteeshipListActivity.class, choice).setup().get();
		ExpandableListView list = (ExpandableListView) trusteeships.findViewById(R.id.expandableListView);
		final ExpandableListAdapter options = list.getExpandableListAdapter();
		HSession.waitFor(() -> options.getGroupCount() > 1);
		options.getGroupView(1, false, null, list).findViewById(R.id.select_state).performClick();
		trusteeships.findViewById(R.id.btn_save).performClick();
		shadowOf(form).receiveResult(choice, shadowOf(trusteeships).getResultCode(), shadowOf(trusteeships).getResultIntent());
		assertEquals("分期托管(30%)", text(form, R.id.tv_trusteeship_mode));
		((EditText) form.findViewById(R.id.et_order_money)).setText("100000");
		assertEquals("30000.00", text(form, R.id.tv_trusteeship_money));

		form.findViewById(R.id.btn_next).performClick();
		Intent photos = shadowOf(form).getNextStartedActivity();
		ZXBUploadPicActivity upload = Robolectric.buildActivity(ZXBUploadPicActivity.class, photos).setup().get();
		pick(upload, R.id.iv_contract_first_page, R.id.iv_contract_first_delete, "first.jpg");
		pick(upload, R.id.iv_contract_sign_page, R.id.iv_contract_sign_delete, "sign.jpg");
		upload.findViewById(R.id.btn_save).performClick();
		shadowOf(form).receiveResult(photos, shadowOf(upload).getResultCode(), null);

		final ZXBCheckActivity check = Robolectric.buildActivity(ZXBCheckActivity.class,
				shadowOf(form).getNextStartedActivity()).setup().get();
		check.findViewById(R.id.tv_submit_check).performClick();
		HSession.waitFor(check::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		String kept;
		try (InputStream in = new URL(base + "/standin/store/jZxbApplications").openStream()) {
			kept = new String(in.readAllBytes(), "UTF-8").replace(" ", "");
		}
		int at = kept.indexOf("\"OrderId\":\"7451\"");
		assertTrue(kept, at > 0);
		String sent = kept.substring(kept.lastIndexOf('{', at), kept.indexOf('}', at));
		assertTrue(sent, sent.contains("\"ContractType\":\"1\"") && sent.contains("\"TrusteeshipType\":\"32\"")
				&& sent.contains("\"TrusteeshipAmount\":\"30000.00\"") && sent.contains("first.jpg"));

		// the order now has its application (OrderLogic's zxbid): the hub no longer offers 申请装修保
		EopCustomerDetailsActivity again = Robolectric.buildActivity(EopCustomerDetailsActivity.class, order).setup().get();
		final ViewGroup offered = (ViewGroup) again.findViewById(R.id.ll_power);
		HSession.waitFor(() -> offered.getChildCount() > 0);
		assertNull(action(offered, "申请装修保"));
	}

	/** Whether J's dictionary holds the contract modes, read from its database without asking for it. */
	private static boolean contractModesStored(Context context) {
		File file = context.getDatabasePath("solvivo_jc_tools.db");
		if (!file.exists()) {
			return false;
		}
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
				Cursor table = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='trusteeshiptype'", null)) {
			if (!table.moveToFirst()) {
				return false;
			}
			try (Cursor rows = db.rawQuery("SELECT count(*) FROM trusteeshiptype", null)) {
				return rows.moveToFirst() && rows.getInt(0) > 0;
			}
		}
	}

	/** The hub's action of the given name. */
	static View action(ViewGroup actions, String name) {
		for (int i = 0; i < actions.getChildCount(); i++) {
			TextView label = (TextView) actions.getChildAt(i).findViewById(R.id.tv_item_name);
			if (name.equals(label.getText().toString())) {
				return actions.getChildAt(i);
			}
		}
		return null;
	}

	/** Taps a page slot, answers the picker with one photo, and waits until it is uploaded. */
	static void pick(ZXBUploadPicActivity upload, int slot, final int delete, String name) throws Exception {
		File photo = new File(upload.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		upload.findViewById(slot).performClick();
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(photo.getAbsolutePath());
		shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("paths", paths));
		HSession.waitFor(() -> upload.findViewById(delete).getVisibility() == View.VISIBLE);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String hint(Activity activity, int id) {
		return String.valueOf(((TextView) activity.findViewById(id)).getHint());
	}
}
