package com.solvivo.jc.contract.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * J's 施工合同 (ConstructeContractActivity; nothing in J starts it, the host opens it with ZXB_Id):
 * the contract's pages from ZhuangXiuBaoContract are shown in the grid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ConstructeContractActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void showsTheContractsPages() {
		JcSession.login();
		// Opened by Intent after the login: nothing in the program starts ConstructeContractActivity.
		Intent intent = new Intent(AgentApp.getInstance(), ConstructeContractActivity.class);
		intent.putExtra("ZXB_Id", "5301");
		ConstructeContractActivity activity = Robolectric.buildActivity(ConstructeContractActivity.class, intent).setup().get();
		final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerView);
		JcSession.waitFor(() -> grid.getAdapter().getItemCount() > 0);
		assertEquals(2, grid.getAdapter().getItemCount());
	}
}
