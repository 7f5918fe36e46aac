package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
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

import standin.StandInServer;

/**
 * 托管方式 (ZXBApplySignActivity opens TrusteeshipListActivity with the chosen contract mode as
 * configType): only that mode's options of TrusteeshipDetail are listed, the first is preselected,
 * and the checked one goes back (result 222) on 保存.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcTrusteeshipListTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void listsTheModesOptionsAndReturnsTheCheckedOne() {
		JcSession.login();
		Intent intent = new Intent(AgentApp.getInstance(), TrusteeshipListActivity.class);
		intent.putExtra("configType", "1");
		intent.putExtra("selectedTrusteeshipID", "-1");
		TrusteeshipListActivity activity = Robolectric.buildActivity(TrusteeshipListActivity.class, intent).setup().get();
		final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandableListView);
		final ExpandableListAdapter adapter = list.getExpandableListAdapter();
		JcSession.waitFor(() -> adapter.getGroupCount() > 0);
		assertEquals(2, adapter.getGroupCount());
		View first = adapter.getGroupView(0, false, null, list);
		assertEquals("全额托管(100%)", ((TextView) first.findViewById(R.id.tv_showname)).getText().toString());
		assertTrue(((CheckBox) first.findViewById(R.id.select_state)).isChecked());

		HSession.tap(JcSession.row(list, R.id.tv_showname, "分期托管(30%)").findViewById(R.id.select_state));
		assertTrue(!((CheckBox) adapter.getGroupView(0, false, null, list).findViewById(R.id.select_state)).isChecked());
		activity.findViewById(R.id.btn_save).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(222, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("32", result.getStringExtra("trusteeshipType"));
		assertEquals("0.3", result.getStringExtra("TrusteeshipProportion"));
	}
}
