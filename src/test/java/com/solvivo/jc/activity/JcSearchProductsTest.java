package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.solvivo.home.HSession;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.entity.PointEntity;
import com.solvivo.jc.entity.PointList;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import standin.StandInServer;

/**
 * 产品搜索 (AddPointIndexActivity's tap on the picture opens SearchProductsActivity with pointx,
 * pointy): the typed words are searched in the server's products (GetProductListForWap) and the
 * tapped product becomes the picture's point (PointList), result 100.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcSearchProductsTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void searchedProductBecomesThePicturesPoint() {
		JcSession.login();
		// the caller (AddPointIndexActivity.onCreate) sets up the picture's point list
		PointList.setPointList(new ArrayList<PointEntity>());
		// Opened by Intent after the login: only AddPointIndexActivity starts SearchProductsActivity, and nothing the program reaches opens it.
		Intent intent = new Intent(AgentApp.getInstance(), SearchProductsActivity.class);
		intent.putExtra("pointx", 120f);
		intent.putExtra("pointy", 80f);
		SearchProductsActivity activity = Robolectric.buildActivity(SearchProductsActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.xlv_products);
		// the screen first lists every product, then the typed words narrow it
		JcSession.waitFor(() -> JcSession.count(list) == 3);
		((EditText) activity.findViewById(R.id.et_input)).setText("地板");
		HSession.tap(activity.findViewById(R.id.tv_search));
		JcSession.waitFor(() -> JcSession.count(list) == 2);
		assertEquals(2, JcSession.count(list));
		View first = JcSession.rows(list).getView(0, null, list);
		assertEquals("实木复合地板", ((TextView) first.findViewById(R.id.tv_products_name)).getText().toString());

		list.performItemClick(first, 1, 1);
		assertTrue(activity.isFinishing());
		assertEquals(100, shadowOf(activity).getResultCode());
		assertEquals(1, PointList.getPointList().size());
		assertEquals("95001", PointList.getPointList().get(0).productid);
		assertEquals(120f, PointList.getPointList().get(0).x, 0.01f);
	}
}
