package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.entity.PictureEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 我要标点 (GetPointPicList, XML): the user's case pictures waiting for tags fill the grid, and a
 * picture with tags left opens the tagging screen with its position and the picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class IWDotIndexActivityTest {

	@Test
	public void listsThePicturesAndOpensOneForTagging() throws Exception {
		StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		// Opened by Intent after the login: nothing in the program starts IWDotIndexActivity.
		IWDotIndexActivity activity = Robolectric.buildActivity(IWDotIndexActivity.class,
				new Intent(app, IWDotIndexActivity.class)).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.GVPhoneList);
		long deadline = System.currentTimeMillis() + 10000;
		while ((grid.getAdapter() == null || grid.getAdapter().getCount() < 2)
				&& System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, grid.getAdapter().getCount());

		View cell = grid.getAdapter().getView(0, null, new FrameLayout(activity));
		HSession.waitFor(() -> grid.getChildCount() == 2); // the cells laid out
		HSession.tap(grid.getChildAt(0));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddPointIndexActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("0", next.getStringExtra("position"));
		assertEquals("9101", ((PictureEntity) next.getSerializableExtra("PictureEntitySelected")).picid);
	}
}
