package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.solvivo.home.HSession;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.entity.ProductInfo;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;

/**
 * 退补货申请 (the waybill's product row opens ApplyBackOrAddActivity with BillID, OrderID, Prodect
 * and MaterialType): the limits come from the server (ReturnDetail); a return of a count within
 * them with a description is sent (AskProductChange) and the screen closes; the returns asked lower the
 * limit, until nothing more can be returned.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ApplyBackOrAddActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void sendsTheReturnRequest() throws Exception {
		JcSession.login();
		ApplyBackOrAddActivity activity = open();
		final TextView limit = (TextView) activity.findViewById(R.id.tv_canCommit_count);
		HSession.tap(activity.findViewById(R.id.refund));
		assertEquals("您最多可提交数量为5", limit.getText().toString());
		ask(activity, "3", "多送了三箱");
		String sent;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/AskProductChange").openStream()) {
			sent = new String(in.readAllBytes(), "UTF-8").replace(" ", "");
		}
		assertTrue(sent, sent.contains("\"BillID\":\"B7501\"") && sent.contains("\"AskType\":\"1\"")
				&& sent.contains("\"AskCount\":\"3\"") && sent.contains("多送了三箱"));

		// the returns asked lower the limit, and once all are asked no more can be returned
		activity = open();
		activity.findViewById(R.id.refund).performClick();
		assertEquals("您最多可提交数量为2", ((TextView) activity.findViewById(R.id.tv_canCommit_count)).getText().toString());
		ask(activity, "2", "剩下两箱也退");
		activity = open();
		activity.findViewById(R.id.refund).performClick();
		assertEquals("该材料已经全部退货完毕，不能再退更多了哦", ShadowToast.getTextOfLatestToast());
	}

	/** The waybill's product row's 申请 for 仿古地砖 of bill B7501, once its limits have come. */
	private static ApplyBackOrAddActivity open() {
		ProductInfo product = new ProductInfo();
		product.ProductID = "7511";
		product.ProductName = "仿古地砖";
		product.Standard = "600*600";
		Intent intent = new Intent(AgentApp.getInstance(), ApplyBackOrAddActivity.class);
		intent.putExtra("BillID", "B7501");
		intent.putExtra("OrderID", "7501");
		intent.putExtra("Prodect", product);
		intent.putExtra("MaterialType", "0");
		final ApplyBackOrAddActivity activity = Robolectric.buildActivity(ApplyBackOrAddActivity.class, intent).setup().get();
		// the limits have come once the square-metre line (IsShowUnit 0) is hidden
		final View squareMeters = activity.findViewById(R.id.squaremeter_to_pice);
		JcSession.waitFor(() -> squareMeters.getVisibility() == View.GONE);
		return activity;
	}

	/** Asks to return the count with the description; the screen closes once the server kept it. */
	private static void ask(final ApplyBackOrAddActivity activity, String count, String desc) {
		((EditText) activity.findViewById(R.id.et_count)).setText(count);
		((EditText) activity.findViewById(R.id.question_desc)).setText(desc);
		activity.findViewById(R.id.btn_commit).performClick();
		JcSession.waitFor(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
	}
}
