package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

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
 * J's team screen (工队管理) after J's login: the group the server answers (ConstructionGroupInfo)
 * is shown by its code, and its members by name in the grid.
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
		Intent intent = new Intent(AgentApp.getInstance(), TeamManagementActivity.class);
		TeamManagementActivity activity = Robolectric.buildActivity(TeamManagementActivity.class, intent).setup().get();
		final TextView num = (TextView) activity.findViewById(R.id.tv_num);
		JcSession.waitFor(() -> "编号：G301".equals(num.getText().toString()));
		assertEquals("编号：G301", num.getText().toString());
		GridView grid = (GridView) activity.findViewById(R.id.gv_members);
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals("赵水电", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
	}
}
