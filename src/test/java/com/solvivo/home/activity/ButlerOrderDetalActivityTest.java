package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * A butler's order, opened from OrderManagerActivity with the order id: the order the server answers
 * (OrderInfo, XML) is shown with the decoration date's day part and the amounts cut, not rounded,
 * to two decimals; a changed discount is sent (OrderEdit) and the order read again shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ButlerOrderDetalActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void showsTheOrderOfTheServer() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();
		// Opened by Intent after the login: only OrderManagerActivity starts ButlerOrderDetalActivity, and nothing the program reaches opens it.
		Intent intent = new Intent(app, ButlerOrderDetalActivity.class);
		intent.putExtra("orderId", "7401");
		ButlerOrderDetalActivity activity = Robolectric.buildActivity(ButlerOrderDetalActivity.class, intent).setup().get();
		TextView estate = (TextView) activity.findViewById(R.id.tv_butler_loupan);
		long deadline = System.currentTimeMillis() + 10000;
		while (estate.getText().length() == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("远洋山水", estate.getText().toString());
		assertEquals("2027-03-08", ((TextView) activity.findViewById(R.id.tv_butler_zhaungxiutime)).getText().toString());
		assertEquals("150000.45", ((TextView) activity.findViewById(R.id.tv_butle_money_gai)).getText().toString());
		assertEquals("8000.45元", ((TextView) activity.findViewById(R.id.tv_butle_shijipay)).getText().toString());
		assertEquals("21999.99元", ((TextView) activity.findViewById(R.id.tv_butle_zhucai)).getText().toString());
	}

	private static ButlerOrderDetalActivity open(Intent intent) throws Exception {
		ButlerOrderDetalActivity activity = Robolectric.buildActivity(ButlerOrderDetalActivity.class, intent).setup().get();
		TextView estate = (TextView) activity.findViewById(R.id.tv_butler_loupan);
		long deadline = System.currentTimeMillis() + 10000;
		while (estate.getText().length() == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	/** An order whose 设计优惠 came back empty, which the page cannot read: its error view, not a spinner for good. */
	@Test
	public void anUnreadableOrderShowsTheErrorView() {
		HSession.login();
		// Opened by Intent after the login: only OrderManagerActivity starts ButlerOrderDetalActivity, and nothing the program reaches opens it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ButlerOrderDetalActivity.class);
		intent.putExtra("orderId", "7403");
		ButlerOrderDetalActivity activity = Robolectric.buildActivity(ButlerOrderDetalActivity.class, intent).setup().get();
		View retry = activity.findViewById(R.id.ll_butlerdetalclick);
		HSession.waitFor(() -> retry.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.butlerdetal_progress).getVisibility());
	}

	@Test
	public void aChangedDiscountIsSentAndKept() throws Exception {
		HSession.login();
		// Opened by Intent after the login: only OrderManagerActivity starts ButlerOrderDetalActivity, and nothing the program reaches opens it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ButlerOrderDetalActivity.class);
		intent.putExtra("orderId", "7402");
		ButlerOrderDetalActivity activity = open(intent);
		EditText discount = (EditText) activity.findViewById(R.id.tv_butle_shijiyouhui);
		assertEquals("500", discount.getText().toString());
		discount.setText("600");
		HSession.tap(activity.findViewById(R.id.btn_tijiao));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		long deadline = System.currentTimeMillis() + 10000;
		while (!"发送成功！".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
		// the order as the server now holds it (OrderEdit, then OrderInfo)
		assertEquals("600", ((EditText) open(intent).findViewById(R.id.tv_butle_shijiyouhui)).getText().toString());
	}
}
