package com.solvivo.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.chat.comment.bean.ChatOrgArchInfo;
import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.JcSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * H's receiver picker of a notice (选择部门), after h_test's login: the top level of the org tree the chat
 * interface answers (IM_OrgInfo) is listed, and a department's option returns it (type 2) to the caller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ChatContactsSelectorActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void aDepartmentOfTheTreeIsChosen() throws Exception {
		HSession.login();
		// opened by Intent: nothing opens H's ChatContactsSelectorActivity (the notice senders open their own packages' selectors)
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatContactsSelectorActivity.class);
		intent.putExtra("username", "h_test");
		ChatContactsSelectorActivity activity = Robolectric.buildActivity(ChatContactsSelectorActivity.class, intent)
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
		ListView list = (ListView) root.findViewById(R.id.contacts_list);
		HSession.waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("设计部", ((TextView) row.findViewById(R.id.contact)).getText().toString());
		HSession.tap(JcSession.row(list, R.id.contact, "设计部").findViewById(R.id.iv_headquarter));
		assertTrue(activity.isFinishing());
		Intent chosen = shadowOf(activity).getResultIntent();
		assertEquals("2", chosen.getStringExtra("type"));
		assertEquals("802", ((ChatOrgArchInfo) chosen.getSerializableExtra("chooseInfo")).OrgId);
	}
}
