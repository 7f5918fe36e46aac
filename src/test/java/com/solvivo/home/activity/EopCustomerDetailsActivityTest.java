package com.solvivo.home.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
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
 * 客户详情, opened from a notification with the order's id: the screen asks the server
 * (CustomerDetailNew) for that order's customer and shows the owner at the head of its list, whose
 * 邀请下载 sends the owner the invitation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class EopCustomerDetailsActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void showsTheCustomerTheServerAnswers() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		assertTrue(showsOwner(app, "7001", "详情业主"));
		// each order its own owner
		assertTrue(showsOwner(app, "7002", "李女士"));
	}

	/** 邀请下载 of an owner without the app (the head's icon): 确定 sends the invitation (SendMessage), which the server answers. */
	@Test
	public void theOwnerIsInvitedToDownloadTheApp() throws Exception {
		HSession.openMain();
		EopCustomerDetailsActivity hub = HSession.hub("张先生的订单可申请材料", "7001");
		ListView list = (ListView) hub.findViewById(R.id.lv);
		HSession.waitFor(() -> list.findViewById(R.id.iv_if_downapp) != null);
		HSession.tap(list.findViewById(R.id.iv_if_downapp));
		HSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_confirm));
		HSession.waitFor(() -> "短信邀请成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static boolean showsOwner(AgentApp app, String orderId, String owner) throws Exception {
		// As NotificationActivity builds it.
		Intent intent = new Intent(app, EopCustomerDetailsActivity.class);
		intent.putExtra("orderId", orderId);
		EopCustomerDetailsActivity activity = Robolectric.buildActivity(EopCustomerDetailsActivity.class, intent).setup().get();

		ListView list = (ListView) activity.findViewById(R.id.lv);
		boolean shown = false;
		long deadline = System.currentTimeMillis() + 10000;
		while (!shown && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			ListAdapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount() && !shown; i++) {
				shown = shows(adapter.getView(i, null, list), owner);
			}
		}
		return shown;
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
