package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import com.solvivo.home.HSession;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.entity.PictureEntity;
import com.solvivo.jc.entity.PointEntity;
import com.tagimage.app.base.TagImageApp;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import standin.StandInServer;

/**
 * J's 我要标点 (no extras): the user's pictures still to tag (GetPointPicList) fill the grid, and a
 * tapped picture opens AddPointIndexActivity with its position and picture, unless the user has no
 * tags left today (GetPointPicList's nodaypointnum). A published point (PublishPoint) leaves the
 * picture one free point less when the screen is reopened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class IWDotIndexActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void listsThePicturesAndOpensOneForTagging() {
		JcSession.login();
		// Opened by Intent after the login: nothing in the program starts IWDotIndexActivity.
		IWDotIndexActivity activity = Robolectric.buildActivity(IWDotIndexActivity.class,
				new Intent(AgentApp.getInstance(), IWDotIndexActivity.class)).setup().get();
		final GridView grid = (GridView) activity.findViewById(R.id.GVPhoneList);
		JcSession.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		assertEquals(1, grid.getAdapter().getCount());

		JcSession.waitFor(() -> grid.getChildCount() > 0);
		HSession.tap(grid.getChildAt(0));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddPointIndexActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("0", next.getStringExtra("position"));
		assertEquals("9201", ((PictureEntity) next.getSerializableExtra("PictureEntitySelected")).picid);
		assertEquals("2", ((PictureEntity) next.getSerializableExtra("PictureEntitySelected")).nopointnum);

		// the picture, once loaded (its picurl), is tapped: a product found for the spot (SearchProductsActivity) becomes the point, 发布 sends it
		final AddPointIndexActivity add = Robolectric.buildActivity(AddPointIndexActivity.class, next).setup().get();
		JcSession.waitFor(() -> add.findViewById(R.id.pageloadingContainer).getVisibility() == View.GONE);
		add.findViewById(R.id.addPointsView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120f, 80f, 0));
		Intent search = shadowOf(add).getNextStartedActivity();
		assertEquals(120f, search.getFloatExtra("pointx", 0), 0);
		SearchProductsActivity products = Robolectric.buildActivity(SearchProductsActivity.class, search).setup().get();
		final ListView found = (ListView) products.findViewById(R.id.xlv_products);
		JcSession.waitFor(() -> JcSession.count(found) > 0);
		found.performItemClick(JcSession.rows(found).getView(0, null, found), 1, 1);
		add.findViewById(R.id.ll_header_right).performClick();
		JcSession.waitFor(add::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		// the reopened screen offers the picture one point less
		IWDotIndexActivity again = Robolectric.buildActivity(IWDotIndexActivity.class,
				new Intent(AgentApp.getInstance(), IWDotIndexActivity.class)).setup().get();
		final GridView grid2 = (GridView) again.findViewById(R.id.GVPhoneList);
		JcSession.waitFor(() -> grid2.getAdapter() != null && grid2.getAdapter().getCount() > 0);
		grid2.getAdapter().getView(0, null, new FrameLayout(again)).performClick();
		Intent reopened = shadowOf(again).getNextStartedActivity();
		assertEquals("1", ((PictureEntity) reopened.getSerializableExtra("PictureEntitySelected")).nopointnum);
	}

	@Test
	public void noTagsLeftTodayOpensNoPicture() {
		JcSession.login("j_company", "jpass789");
		// Opened by Intent after the login: nothing in the program starts IWDotIndexActivity.
		IWDotIndexActivity activity = Robolectric.buildActivity(IWDotIndexActivity.class,
				new Intent(AgentApp.getInstance(), IWDotIndexActivity.class)).setup().get();
		final GridView grid = (GridView) activity.findViewById(R.id.GVPhoneList);
		JcSession.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		ShadowToast.reset();
		JcSession.waitFor(() -> grid.getChildCount() > 0);
		HSession.tap(grid.getChildAt(0));
		assertEquals("您今天的标签已用完!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * 我的图片 (the tagged picture, its tags swayed by the accelerometer): leaving it by the back key
	 * stops listening to the accelerometer.
	 */
	@Test
	public void leavingTheTaggedPictureStopsTheAccelerometer() throws Exception {
		JcSession.login();
		SensorManager sensors = (SensorManager) AgentApp.getInstance().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

		// Opened by Intent as AddPointIndexActivity.openFinishPage builds it: nothing in the program calls that.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		ArrayList<PointEntity> points = new ArrayList<PointEntity>();
		points.add(new PointEntity(12f, 8f, "501", "1"));
		Intent intent = new Intent(AgentApp.getInstance(), AddPointFinishActivity.class);
		intent.putExtra("bitmap", png.toByteArray());
		intent.putExtra("list", points);
		ActivityController<AddPointFinishActivity> page = Robolectric.buildActivity(AddPointFinishActivity.class, intent).setup();
		TagImageApp.AccelSenor tilt = page.get().tagImageApp.accelSenor;
		assertTrue(shadowOf(sensors).hasListener(tilt));

		page.get().onBackPressed();
		assertTrue(page.get().isFinishing());
		page.pause().stop().destroy();
		assertFalse(shadowOf(sensors).hasListener(tilt));
	}
}
