package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.photopicker.ui.ImagePagerActivity;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * One follow-up of a documentary (DocumentaryFollowDetail), for the DocumentaryID and FollowupID
 * extras: its title, author, state, time and text are shown, and a picture opens the pager on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class DocumentaryActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void showsTheFollowUpAndOpensItsPictures() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		// no code opens DocumentaryActivity: opened by Intent with the extras it reads
		Intent intent = new Intent(app, DocumentaryActivity.class);
		intent.putExtra("DocumentaryID", 7101);
		intent.putExtra("FollowupID", 7201);
		DocumentaryActivity activity = Robolectric.buildActivity(DocumentaryActivity.class, intent).setup().get();
		TextView content = (TextView) own(activity, R.id.tv_content);
		long deadline = System.currentTimeMillis() + 10000;
		while (content.getText().length() == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("水电已验收完毕", content.getText().toString());
		assertEquals("水电验收跟单", text(activity, R.id.tv_header_middle));
		assertEquals("孙工长", text(activity, R.id.tv_name));
		assertEquals("工长：", text(activity, R.id.tv_type));
		assertEquals("水电验收", text(activity, R.id.tv_node));
		assertEquals("2026-12-09 15:20:00", text(activity, R.id.tv_time));

		GridView pics = (GridView) activity.findViewById(R.id.mgv_pic);
		assertEquals(2, pics.getAdapter().getCount());
		HSession.waitFor(() -> pics.getChildCount() == 2); // the pictures laid out
		HSession.tap(pics.getChildAt(1).findViewById(R.id.gv_img));
		Intent pager = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(1, pager.getIntExtra("position", -1));
		assertEquals(Arrays.asList("http://img.example/p1.jpg", "http://img.example/p2.jpg"),
				pager.getStringArrayListExtra("url"));
	}

	private static String text(DocumentaryActivity activity, int id) {
		return ((TextView) own(activity, id)).getText().toString();
	}

	/** The screen's own view: the picture cells' layout holds views of the same ids. */
	private static View own(DocumentaryActivity activity, int id) {
		ViewGroup layout = (ViewGroup) activity.findViewById(R.id.mgv_pic).getParent();
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i).getId() == id) {
				return layout.getChildAt(i);
			}
		}
		return activity.findViewById(id);
	}
}
