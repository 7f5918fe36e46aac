package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.entity.PointList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * H's 产品搜索, opened from AddPointIndexActivity's tap on the picture: the typed words search the
 * products (GetProductListForWap); the tapped product becomes the picture's only point at the
 * tapped place, returned with result 100.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class SearchProductsActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void searchesAndPinsTheTappedProduct() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		// AddPointIndexActivity's point list, then its Intent for a tap on the picture; H's AddPointIndexActivity is opened
		// only by H's IWDotIndexActivity, which only it opens: by Intent.
		PointList.setPointList(new java.util.ArrayList<com.solvivo.jc.entity.PointEntity>());
		Intent intent = new Intent(app, SearchProductsActivity.class);
		intent.putExtra("pointx", 120f);
		intent.putExtra("pointy", 80f);
		final SearchProductsActivity activity = Robolectric.buildActivity(SearchProductsActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.et_input)).setText("强化");
		HSession.tap(activity.findViewById(R.id.tv_search));
		final ListView list = (ListView) activity.findViewById(R.id.xlv_products);
		long deadline = System.currentTimeMillis() + 10000;
		// Header, the one product matching, footer.
		while (!(list.getAdapter() != null && list.getAdapter().getCount() == 3) && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(3, list.getAdapter().getCount());

		list.performItemClick(null, 1, 0);
		assertTrue(activity.isFinishing());
		assertEquals(100, shadowOf(activity).getResultCode());
		assertEquals(1, PointList.getPointList().size());
		assertEquals("95002", PointList.getPointList().get(0).productid);
		assertEquals(120f, PointList.getPointList().get(0).x, 0.01f);
	}
}
