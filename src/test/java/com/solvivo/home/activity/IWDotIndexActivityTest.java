package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.entity.PictureEntity;
import com.solvivo.jc.entity.PointEntity;
import com.tagimage.app.base.TagImageApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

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

	/**
	 * 我的图片 (the tagged picture, its tags swayed by the accelerometer): leaving it by 返回 stops
	 * listening to the accelerometer.
	 */
	@Test
	public void leavingTheTaggedPictureStopsTheAccelerometer() throws Exception {
		StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

		// Opened by Intent as AddPointIndexActivity.startFinishActivity builds it: nothing in the program calls that.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		ArrayList<PointEntity> points = new ArrayList<PointEntity>();
		points.add(new PointEntity(12f, 8f, "501", "1"));
		Intent intent = new Intent(app, AddPointFinishActivity.class);
		intent.putExtra("bitmap", png.toByteArray());
		intent.putExtra("list", points);
		ActivityController<AddPointFinishActivity> page = Robolectric.buildActivity(AddPointFinishActivity.class, intent).setup();
		TagImageApp.AccelSenor tilt = page.get().tagImageApp.accelSenor;
		assertTrue(shadowOf(sensors).hasListener(tilt));

		HSession.tap(page.get().findViewById(R.id.ll_header_left));
		assertTrue(page.get().isFinishing());
		page.pause().stop().destroy();
		assertFalse(shadowOf(sensors).hasListener(tilt));
	}
}
