package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.pelmetro.homecloud.HcLogin;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.utils.CityHolder;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * 管理案例 (the home page's case entry): J's splash locates the device at start, and the screen
 * opened later lists the user's own cases (CaseSearch for the logged-in soufunid).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // drawn as on a device
public class JcManageCaseIndexTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
		CityHolder.location = null;
	}

	@Test
	public void theUsersCasesAreListedAfterTheStartLocated() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, JcSession.login()).setup().get();
		Robolectric.buildActivity(MainSplashActivity.class, new Intent()).setup();
		JcSession.waitFor(() -> CityHolder.location != null);

		// the home page's 已刷新 line (GetRefreshCount)
		final View refreshed = main.findViewById(R.id.tv_refresh);
		JcSession.waitFor(() -> refreshed.getVisibility() == View.VISIBLE);
		HSession.tap(refreshed);
		ManageCaseIndexActivity activity = HcLogin.open(ManageCaseIndexActivity.class, HcLogin.next(main));
		final RecyclerView cases = (RecyclerView) activity.findViewById(R.id.rv_case);
		JcSession.waitFor(() -> cases.getAdapter().getItemCount() == 3);
		assertEquals(3, cases.getAdapter().getItemCount());   // two cases and the footer
		// the list has the room the page leaves: the first case's name on the screen
		JcSession.waitFor(() -> cases.findViewHolderForAdapterPosition(0) != null);
		TextView name = (TextView) cases.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name);
		assertEquals("回龙观现代简约", name.getText().toString());
		assertTrue(name.getGlobalVisibleRect(new Rect()));
		// the page's 返回/搜索 are its header's: no second pair under the sort rows
		assertFalse(activity.findViewById(R.id.shuaxin_ll_back).isShown() || activity.findViewById(R.id.shuaxin_ll_sousuo).isShown());
	}
}
