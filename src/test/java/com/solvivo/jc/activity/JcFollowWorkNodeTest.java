package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.GridView;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import standin.StandInServer;

/**
 * J's follow-up reminder (跟进提醒, from a WarnType 2 row of J's work reminders with sourceid and
 * dealId 0): the node the server answers (ConstructionScheme) is shown; a follow-up of fewer than
 * 20 characters is refused, a longer one is posted (AddOrderFollow) and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcFollowWorkNodeTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void showsTheNodeAndPostsTheFollowUp() throws Exception {
		JcSession.login();
		Intent intent = new Intent(AgentApp.getInstance(), FollowWorkNodeActivity.class);
		intent.putExtra("dealId", "0");
		intent.putExtra("sourceid", "7901");
		final FollowWorkNodeActivity activity = Robolectric.buildActivity(FollowWorkNodeActivity.class, intent)
				.setup().get();
		final TextView site = (TextView) activity.findViewById(R.id.followwork_workStaion);
		JcSession.waitFor(() -> site.getText().length() > 0);
		assertEquals("工地测试苑3-501", site.getText().toString());
		assertEquals("水电阶段-水电开槽", ((TextView) activity.findViewById(R.id.followwork_state)).getText().toString());

		EditText content = (EditText) activity.findViewById(R.id.followwork_edit);
		content.setText("建材已进场");
		HSession.tap(activity.findViewById(R.id.followwork_sure));
		assertEquals("内容不得少于20个字", ShadowToast.getTextOfLatestToast());
		assertFalse(follows().contains("建材已进场"));

		content.setText("建材帮回访：开槽所需线管与底盒已全部送到工地并清点完毕");
		activity.findViewById(R.id.followwork_sure).performClick();
		JcSession.waitFor(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		assertEquals("提醒成功", ShadowToast.getTextOfLatestToast());
		assertTrue(follows().contains("建材帮回访：开槽所需线管与底盒已全部送到工地并清点完毕"));
	}

	/**
	 * Two pictures picked from the gallery, the first of which is gone by then: its upload fails
	 * and the user is told so, and the second is still uploaded and shown.
	 */
	@Test
	public void aFailedUploadIsToldAndTheNextPictureIsUploaded() throws Exception {
		JcSession.login();
		Intent intent = new Intent(AgentApp.getInstance(), FollowWorkNodeActivity.class);
		intent.putExtra("dealId", "0");
		intent.putExtra("sourceid", "7901");
		FollowWorkNodeActivity activity = Robolectric.buildActivity(FollowWorkNodeActivity.class, intent).setup().get();
		TextView site = (TextView) activity.findViewById(R.id.followwork_workStaion);
		JcSession.waitFor(() -> site.getText().length() > 0);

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
		JcSession.waitFor(() -> grid.getAdapter().getCount() == 1);
		assertTrue(ShadowToast.showedToast("添加图片失败，检查网络！"));
	}

	private static String follows() throws Exception {
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/order_follow").openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
