package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.JcSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * A customer's details, opened from a row of 业主日记 (OwnerDiaryListActivity) with its order's id:
 * the head row shows the customer of the order's record (CustomerDetail), then the follow-ups of the
 * order (FollowDetail), each by the follower's true name or, without one, the account name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class CustomerDetailsActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void showsTheCustomerAndTheFollowUps() {
		HSession.login();
		// Opened by Intent after the login: nothing in the program starts H's OwnerDiaryListActivity (业主日记; a row opens its order).
		OwnerDiaryListActivity diary = Robolectric.buildActivity(OwnerDiaryListActivity.class,
				new Intent(AgentApp.getInstance(), OwnerDiaryListActivity.class)).setup().get();
		ListView diaries = (ListView) diary.findViewById(R.id.xlv_diary_list);
		int[] row = {-1};
		HSession.waitFor(() -> (row[0] = rowOf(diaries, "水电改造完成，已验收")) >= 0);
		diaries.performItemClick(diaries.getAdapter().getView(row[0], null, diaries), row[0], row[0]);
		Intent order = shadowOf(diary).getNextStartedActivity();
		assertEquals(CustomerDetailsActivity.class.getName(), order.getComponent().getClassName());
		CustomerDetailsActivity activity = Robolectric.buildActivity(CustomerDetailsActivity.class, order).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv);
		HSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 5);
		ListAdapter adapter = list.getAdapter();
		// The XListView's header row comes first: then the head row, the tab row and the follow-ups.
		View head = adapter.getView(1, null, list);
		assertEquals("张先生", ((TextView) head.findViewById(R.id.tv_name)).getText().toString());
		adapter.getView(2, null, list);
		View first = adapter.getView(3, null, list);
		assertEquals("王管家", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("已量房", ((TextView) first.findViewById(R.id.tv_state)).getText().toString());
		View second = adapter.getView(4, null, list);
		assertEquals("sjs_li", ((TextView) second.findViewById(R.id.tv_name)).getText().toString());
	}

	/** The screen, showing one order, is handed another order: it shows that order's customer. */
	@Test
	public void aNewIntentShowsItsOrder() {
		HSession.login();
		ActivityController<CustomerDetailsActivity> controller = Robolectric.buildActivity(CustomerDetailsActivity.class,
				new Intent(AgentApp.getInstance(), CustomerDetailsActivity.class).putExtra("orderId", "7001")).setup();
		ListView list = (ListView) controller.get().findViewById(R.id.lv);
		HSession.waitFor(() -> "张先生".equals(ownerOf(list)));
		HSession.awaitAnswers();
		controller.pause().newIntent(new Intent(AgentApp.getInstance(), CustomerDetailsActivity.class)
				.putExtra("orderId", "7002")).resume();
		HSession.waitFor(() -> "李女士".equals(ownerOf(list)));
		// Its follow-ups, not the first order's, follow the head and tab rows.
		HSession.waitFor(() -> list.getAdapter().getCount() == 5 && "赵监理".equals(((TextView) list.getAdapter()
				.getView(3, null, list).findViewById(R.id.tv_name)).getText().toString()));
		// The reload the resume starts a second later answers before the test ends.
		HSession.settle();
		HSession.awaitAnswers();
	}

	/**
	 * h_manager opens 吴先生's order from the assistant's notice and signs in from 更多: once the order reloads and
	 * its buttons are drawn anew, 更多 offers 结束签到, not 签到 again.
	 */
	@Test
	public void signingInOffersTheEndOfTheSign() throws Exception {
		HSession.openMain("h_manager", "h_pass135");
		HSession.awaitAnswers();
		NotificationActivity notices = HSession.notice("吴先生的订单有新进展", "7041", "1");
		HSession.tap(JcSession.row((ListView) notices.findViewById(R.id.xlv), R.id.tv_notification, "吴先生的订单有新进展")
				.findViewById(R.id.tv_notification));
		CustomerDetailsActivity hub = Robolectric.buildActivity(CustomerDetailsActivity.class,
				shadowOf(notices).getNextStartedActivity()).setup().get();
		ViewGroup power = (ViewGroup) hub.findViewById(R.id.ll_power);
		HSession.waitFor(() -> power.getChildCount() > 3);
		HSession.awaitAnswers();
		View shown = power.getChildAt(0);
		HSession.more(hub, "签到");
		HSession.waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()) && power.getChildAt(0) != shown);
		HSession.awaitAnswers();
		// the row is there to tap (JcSession.row fails without it)
		HSession.more(hub, "结束签到");
	}

	/** The customer's name in the head row. */
	private static String ownerOf(ListView list) {
		return ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_name)).getText().toString();
	}

	/** The position of the list's row whose content is that text (-1: none yet). */
	private static int rowOf(ListView list, String content) {
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_diary_content);
			if (content.equals(text.getText().toString())) {
				return i;
			}
		}
		return -1;
	}
}
