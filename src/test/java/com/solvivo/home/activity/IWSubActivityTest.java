package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.jc.entity.Bid;
import com.solvivo.home.HSession;
import com.solvivo.jc.activity.NewSelectCaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;

/**
 * The bid registered for (IWBidIndexActivity puts it as bidWanted): its owner, estate and area are
 * shown, empty fields are hidden, and 我要投稿 opens the case choice (J's) with the same bid, where
 * the chosen case is sent (TouGao) and both screens close.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class IWSubActivityTest {

	@Test
	public void showsTheBidAndSendsTheChosenCase() throws Exception {
		StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		// The case choice reverse-geocodes the position the program's start located.
		HSession.login();

		Bid bid = new Bid();
		bid.taskid = "94101";
		bid.username = "钱女士";
		bid.mobile = "13944449411";
		bid.estatename = "鼓楼小区";
		bid.area = "86";
		Intent intent = new Intent(app, IWSubActivity.class);
		intent.putExtra("bidWanted", bid);
		ActivityController<IWSubActivity> screen = Robolectric.buildActivity(IWSubActivity.class, intent).setup();
		IWSubActivity activity = screen.get();
		assertEquals("钱女士", text(activity, R.id.my_name));
		assertEquals("13944449411", text(activity, R.id.my_tel));
		assertEquals("鼓楼小区", text(activity, R.id.my_estate));
		assertEquals("86", text(activity, R.id.my_area));
		assertEquals(View.GONE, activity.findViewById(R.id.ll_mail).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.ll_price).getVisibility());

		HSession.tap(activity.findViewById(R.id.btn_sub));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewSelectCaseActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("94101", ((Bid) next.getSerializableExtra("bidWanted")).taskid);

		// J's case choice, under H's Application: the chosen case is sent for the bid and both close.
		final NewSelectCaseActivity cases = Robolectric.buildActivity(NewSelectCaseActivity.class, next).setup().get();
		final ListView list = (ListView) cases.findViewById(R.id.xlv_case);
		HSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		rows.getView(0, null, list).findViewById(R.id.ll_item).performClick();
		cases.findViewById(R.id.btn_send).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		find(dialog, EditText.class, null).setText("这套两居的设计很适合您家");
		find(dialog, Button.class, "确定").performClick();
		HSession.waitFor(cases::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		String bids;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/TouGao").openStream()) {
			bids = new String(in.readAllBytes(), "UTF-8");
		}
		assertTrue(bids, bids.contains("\"taskid\":\"94101\""));
		screen.pause().resume();
		assertTrue(activity.isFinishing());
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View v, Class<T> type, String text) {
		if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
			return (T) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String text(IWSubActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
