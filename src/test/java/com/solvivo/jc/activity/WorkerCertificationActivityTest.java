package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.manager.ToolsDatabaseManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * 工人认证 (J's IconPagerAdapter on the home page): with the name, native place, ID number, work
 * time, mobile, work type and an uploaded photo, 保存 sends the worker (WorkerAdd) and the screen
 * closes; the server keeps what was sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class WorkerCertificationActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void sendsTheCertification() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, JcSession.login("j_rank", "jpass112")).setup().get();
		new ToolsDatabaseManager(AgentApp.getInstance(), null).init();
		JcSession.waitFor(() -> !new ToolsDatabaseManager(AgentApp.getInstance(), "membertype").getItems().isEmpty());
		// j_rank (工长) taps 工人认证 (window 140, right workerapprove)
		Intent icon = JcSession.tapIcon(main, 140);
		assertNotNull("no 工人认证 icon", icon);
		final WorkerCertificationActivity activity = Robolectric.buildActivity(WorkerCertificationActivity.class, icon).setup().get();
		((EditText) activity.findViewById(R.id.et_name)).setText("王师傅");
		HSession.tap(activity.findViewById(R.id.ll_native_place));
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().putExtra("cityname", "河北保定"));
		((EditText) activity.findViewById(R.id.et_document)).setText("110101199001011237");
		HSession.tap(activity.findViewById(R.id.ll_worktime));
		HSession.tap(shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_confirm));
		((EditText) activity.findViewById(R.id.et_phonenumber)).setText("13900000071");
		GridView types = (GridView) activity.findViewById(R.id.gv_status);
		JcSession.waitFor(() -> types.getChildCount() > 1);
		HSession.tap(types.getChildAt(1).findViewById(R.id.btn_status));
		activity.findViewById(R.id.iv_add).performClick();
		PopupWindow source = shadowOf(activity.getApplication()).getLatestPopupWindow();
		source.getContentView().findViewById(R.id.ll_site_picture).performClick();
		File picture = File.createTempFile("worker", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(picture.getAbsolutePath());
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
		JcSession.waitFor(() -> activity.findViewById(R.id.iv_delete).getVisibility() == View.VISIBLE);
		activity.findViewById(R.id.ll_header_right).performClick();
		JcSession.waitFor(() -> activity.isFinishing());
		assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), activity.isFinishing());
		String sent;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/WorkerAdd").openStream()) {
			sent = new String(in.readAllBytes(), "UTF-8");
		}
		assertTrue(sent, sent.contains("王师傅") && sent.contains("13900000071") && sent.contains("河北保定")
				&& sent.contains("110101199001011237") && sent.contains("\"mg\"") && sent.contains("/files/"));
	}

	@Test
	public void saveWorksWhenOpenedAgainAtOnce() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, JcSession.login("j_rank", "jpass112")).setup().get();
		Intent icon = JcSession.tapIcon(main, 140);
		assertNotNull("no 工人认证 icon", icon);
		Robolectric.buildActivity(WorkerCertificationActivity.class, icon).setup().get().finish();
		// opened again within a second of the first
		WorkerCertificationActivity again = Robolectric.buildActivity(WorkerCertificationActivity.class, icon).setup().get();
		again.findViewById(R.id.ll_header_right).performClick();
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
	}
}
