package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import standin.StandInServer;

/**
 * 跟进工程节点 (a follow-up reminder of 工作提醒, not yet dealt with): the node's site, stage and
 * reminder from ConstructionScheme; the follow-up text goes to AddOrderFollow under the node's
 * stage and the screen closes; a text under 20 characters is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class FollowWorkNodeActivityTest {

	@Test
	public void showsTheNodeAndPostsItsFollowUp() throws Exception {
		String base = StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		Intent intent = new Intent(app, FollowWorkNodeActivity.class);
		intent.putExtra("dealId", "0");
		intent.putExtra("sourceid", "7901");
		ActivityController<FollowWorkNodeActivity> controller = Robolectric
				.buildActivity(FollowWorkNodeActivity.class, intent).setup();
		FollowWorkNodeActivity activity = controller.get();
		TextView site = (TextView) activity.findViewById(R.id.followwork_workStaion);
		long deadline = System.currentTimeMillis() + 10000;
		while (site.getText().length() == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("工地测试苑3-501", site.getText().toString());
		assertEquals("水电阶段-水电开槽", ((TextView) activity.findViewById(R.id.followwork_state)).getText().toString());
		assertEquals("请上传开槽完成后的照片", ((TextView) activity.findViewById(R.id.followwork_message)).getText().toString());

		EditText content = (EditText) activity.findViewById(R.id.followwork_edit);
		content.setText("开槽太浅");
		HSession.tap(activity.findViewById(R.id.followwork_sure));
		assertEquals("内容不得少于20个字", ShadowToast.getTextOfLatestToast());

		content.setText("水电开槽已完成，线管走向横平竖直，开槽深度一致，请业主验收");
		activity.findViewById(R.id.followwork_sure).performClick();
		deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		assertEquals("提醒成功", ShadowToast.getTextOfLatestToast());
		String stored = read(base + "/standin/store/order_follow");
		assertTrue(stored, stored.contains("水电开槽已完成，线管走向横平竖直") && stored.contains("\"followStageId\":\"7905\""));
		assertTrue(stored, !stored.contains("开槽太浅"));
		controller.destroy();
	}

	/**
	 * Two pictures picked from the gallery, the first of which is gone by then: its upload fails
	 * and the user is told so, and the second is still uploaded and shown.
	 */
	@Test
	public void aFailedUploadIsToldAndTheNextPictureIsUploaded() throws Exception {
		StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();
		Intent intent = new Intent(app, FollowWorkNodeActivity.class);
		intent.putExtra("dealId", "0");
		intent.putExtra("sourceid", "7901");
		FollowWorkNodeActivity activity = Robolectric.buildActivity(FollowWorkNodeActivity.class, intent).setup().get();
		TextView site = (TextView) activity.findViewById(R.id.followwork_workStaion);
		HSession.waitFor(() -> site.getText().length() > 0);

		File photo = new File(activity.getCacheDir(), "node.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		HSession.tap(activity.findViewById(R.id.followwork_phote));
		Intent gallery = shadowOf(activity).getNextStartedActivity();
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(new File(activity.getCacheDir(), "gone.jpg").getAbsolutePath());
		paths.add(photo.getAbsolutePath());
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
		GridView grid = (GridView) activity.findViewById(R.id.followwork_photo_gv);
		HSession.waitFor(() -> grid.getAdapter().getCount() == 1);
		assertTrue(ShadowToast.showedToast("添加图片失败，检查网络！"));
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
