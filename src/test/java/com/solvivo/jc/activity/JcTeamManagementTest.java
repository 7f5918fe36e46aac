package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.solvivo.home.HSession;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * J's team screen (工队管理) after J's login: the logged-in foreman's group (ConstructionGroupInfo)
 * is shown by its code, and its members by name in the grid; a deleted member (GroupDelWorker) leaves it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcTeamManagementTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void showsTheGroupAndItsMembers() {
		JcSession.login();
		// Opened by Intent after the login: nothing in the program starts TeamManagementActivity.
		Intent intent = new Intent(AgentApp.getInstance(), TeamManagementActivity.class);
		TeamManagementActivity activity = Robolectric.buildActivity(TeamManagementActivity.class, intent).setup().get();
		final TextView num = (TextView) activity.findViewById(R.id.tv_num);
		JcSession.waitFor(() -> "编号：G301".equals(num.getText().toString()));
		assertEquals("编号：G301", num.getText().toString());
		GridView grid = (GridView) activity.findViewById(R.id.gv_members);
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals("赵水电", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
	}

	private static TeamManagementActivity open(final String code) {
		// Opened by Intent after the login: nothing in the program starts TeamManagementActivity.
		Intent intent = new Intent(AgentApp.getInstance(), TeamManagementActivity.class);
		TeamManagementActivity activity = Robolectric.buildActivity(TeamManagementActivity.class, intent).setup().get();
		final TextView num = (TextView) activity.findViewById(R.id.tv_num);
		JcSession.waitFor(() -> ("编号：" + code).equals(num.getText().toString()));
		return activity;
	}

	private static Button button(View v, String text) {
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
			return (Button) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = button(((ViewGroup) v).getChildAt(i), text);
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	@Test
	public void aDeletedMemberLeavesTheTeam() {
		JcSession.login("j_company", "jpass789");
		TeamManagementActivity activity = open("G302");
		GridView grid = (GridView) activity.findViewById(R.id.gv_members);
		// two members, then the add and delete icons
		assertEquals(4, grid.getAdapter().getCount());
		JcSession.waitFor(() -> grid.getChildCount() == 4);
		// the delete tile first: the members then show their delete badges
		HSession.tap(grid.getChildAt(3).findViewById(R.id.iv_head));
		HSession.tap(grid.getChildAt(1).findViewById(R.id.iv_delect));
		button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是").performClick();
		JcSession.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

		// the team read again
		GridView again = (GridView) open("G302").findViewById(R.id.gv_members);
		assertEquals(3, again.getAdapter().getCount());
		assertEquals("孙瓦工", ((TextView) again.getAdapter().getView(0, null, again).findViewById(R.id.tv_name)).getText().toString());
	}
}
