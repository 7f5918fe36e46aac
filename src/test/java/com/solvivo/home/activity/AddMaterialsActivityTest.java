package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * A main material of the order's list, as MaterialListActivity opens it to change its count
 * (type 0, productid, buycount): the product the server holds (product) with its brand, kind,
 * price and unit (without the "元/"), and the count bought as a whole number.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class AddMaterialsActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void showsTheProductWithTheCountBought() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();
		// only the material list and library open it, which only the butler orders open, which nothing
		// reachable opens (OrderManagerActivity, the customer details of screens nothing opens): opened by Intent
		Intent intent = new Intent(app, AddMaterialsActivity.class);
		intent.putExtra("type", "0");
		intent.putExtra("productid", "9801");
		intent.putExtra("positiongroup", 0);
		intent.putExtra("positionchild", 0);
		intent.putExtra("buycount", "12.00");
		AddMaterialsActivity activity = Robolectric.buildActivity(AddMaterialsActivity.class, intent).setup().get();
		TextView name = (TextView) activity.findViewById(R.id.tv_name);
		long deadline = System.currentTimeMillis() + 10000;
		while (name.getText().length() == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("实木复合地板", name.getText().toString());
		assertEquals("测试地板", text(activity, R.id.tv_xinghao));
		assertEquals("地板", text(activity, R.id.tv_type));
		assertEquals("260.00", text(activity, R.id.tv_price));
		assertEquals("平方米", text(activity, R.id.tv_unit));
		assertEquals("12", ((EditText) activity.findViewById(R.id.et_number)).getText().toString());
	}

	private static String text(AddMaterialsActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
