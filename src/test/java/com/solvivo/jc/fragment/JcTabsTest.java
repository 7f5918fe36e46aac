package com.solvivo.jc.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;
import com.solvivo.home.HSession;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.activity.EbsAttentionActivity;
import com.solvivo.jc.activity.EbsNonlocalActivity;
import com.solvivo.jc.activity.JcZxbSignTest;
import com.solvivo.jc.activity.MainActivity;
import com.solvivo.jc.db.AuthDBInfo;
import com.solvivo.jc.entity.CustomersListBean;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcTabsTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	static String unanswered() throws Exception {
		try (InputStream in = new URL(StandInServer.start() + "/standin/unanswered").openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** J's login, then the main screen with the Intent the login screen built. */
	private static MainActivity openMain() {
		Intent main = JcSession.login();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, main).setup().get();
	}

	/** Taps the bottom tab at the index (首页, 客户, 天下聊, 更多). */
	private static void tapTab(MainActivity activity, int index) {
		com.solvivo.jc.JcSession.awaitHome(activity);
		((ViewGroup) activity.findViewById(R.id.tab)).getChildAt(index).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void homeTabShowsTheServersKeyData() {
		MainActivity activity = openMain();
		final TextView customers = (TextView) activity.findViewById(R.id.tv_customernum);
		final TextView diaries = (TextView) activity.findViewById(R.id.tv_diarynum);
		JcSession.waitFor(() -> customers.getText().length() > 0 && diaries.getText().length() > 0);
		// GetStatisticsData's month (1002) figures, the period the tab starts on
		assertEquals("6", customers.getText().toString());
		assertEquals("4", diaries.getText().toString());
	}

	/** The home tab's ad poster (GetTopPic): the picture its picurl names on the server is drawn. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the picture's own pixels
	public void homeTabShowsTheAdPoster() {
		MainActivity activity = openMain();
		ViewGroup poster = (ViewGroup) activity.findViewById(R.id.vp_ad);
		JcSession.waitFor(() -> poster.getChildCount() > 0 && JcZxbSignTest.showsPicture((ImageView) poster.getChildAt(0)));
	}

	@Test
	public void orderTabListsTheServersOrders() {
		MainActivity activity = openMain();
		tapTab(activity, 1);
		final ListView list = (ListView) activity.findViewById(R.id.xlv_customer);
		assertNotNull("the order tab did not open", list);
		JcSession.waitFor(() -> JcSession.count(list) > 0);
		assertTrue("no order listed", JcSession.count(list) >= 2);
		ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		boolean found = false;
		for (int i = 0; i < a.getCount(); i++) {
			found |= "7001".equals(((CustomersListBean.Orderlist) a.getItem(i)).orderid);
		}
		assertTrue("order 7001 not listed", found);
	}

	@Test
	public void orderTabsFloatingMenuOpensTheNonlocalAndAttentionLists() {
		MainActivity activity = openMain();
		tapTab(activity, 1);
		View menu = activity.findViewById(R.id.iv_btn);
		View nonlocal = activity.findViewById(R.id.iv_btn1);
		HSession.tap(menu);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, nonlocal.getVisibility());
		nonlocal.performClick();
		assertEquals(EbsNonlocalActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, nonlocal.getVisibility());
		menu.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		activity.findViewById(R.id.iv_btn2).performClick();
		assertEquals(EbsAttentionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mineTabShowsTheUsersBalanceAndPoints() {
		MainActivity activity = openMain();
		tapTab(activity, 3);
		final TextView balance = (TextView) activity.findViewById(R.id.tv_mymoney);
		final TextView points = (TextView) activity.findViewById(R.id.tv_myintegral);
		assertNotNull("the mine tab did not open", balance);
		JcSession.waitFor(() -> balance.getText().toString().startsWith("1250") && points.getText().toString().startsWith("320"));
		assertTrue(((TextView) activity.findViewById(R.id.tv_name)).getText().toString().startsWith("演示店长"));
		assertTrue(balance.getText().toString(), balance.getText().toString().startsWith("1250.00"));
		assertTrue(points.getText().toString(), points.getText().toString().startsWith("320"));
	}

	@Test
	public void companysSecondTabListsTheServersCustomers() {
		Intent main = JcSession.login("j_company", "jpass789");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		tapTab(activity, 1);
		final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
		assertNotNull("the customer tab did not open", list);
		JcSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
		// the search bar at rest: no back arrow, 清除 or 搜索 until the box is tapped
		View customers = (View) activity.findViewById(R.id.dropDownMenu).getParent();
		assertFalse(customers.findViewById(R.id.iv_back).isShown());
		assertFalse(customers.findViewById(R.id.tv_search).isShown());
		RecyclerView.Adapter adapter = list.getAdapter();
		assertTrue("no customer listed", adapter.getItemCount() >= 2);
		boolean found = false;
		for (int i = 0; i < adapter.getItemCount(); i++) {
			RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
			adapter.bindViewHolder(holder, i);
			found |= holder.itemView.toString().length() > 0 && viewHasText(holder.itemView, "李女士");
		}
		assertTrue("李女士 not listed", found);
	}

	/** A 经理's home (j_company): each of his rights' icons opens its screen (潜客推荐 once: pc_recommendation). */
	@Test
	public void eachHomeIconOfAManagerOpensItsScreen() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, JcSession.login("j_company", "jpass789"))
				.setup().get();
		JcSession.awaitHome(activity);
		JcSession.waitFor(() -> activity.findViewById(R.id.gv) != null && ((GridView) activity.findViewById(R.id.gv)).getCount() > 0);
		GridView icons = (GridView) activity.findViewById(R.id.gv);
		for (int i = 0; i < icons.getCount(); i++) {
			icons.performItemClick(icons.getAdapter().getView(i, null, icons), i, i);
			assertNotNull("icon " + ((AuthDBInfo) icons.getAdapter().getItem(i)).getWindowID() + " opens nothing",
					shadowOf(activity).getNextStartedActivity());
		}
	}

	private static boolean viewHasText(android.view.View v, String text) {
		if (v instanceof TextView) {
			return text.equals(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (viewHasText(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
