package com.solvivo.jc.appeal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import com.solvivo.home.HSession;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.manager.ToolsDatabaseManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;

/**
 * 申诉 (the customer detail opens StartAppealActivity with orderId): the reason tags come from the
 * local appeallable table (AllSelectItem); the chosen reason and the description are posted
 * (AskAppeal) for the order and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class StartAppealActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void chosenReasonAndTextArePosted() throws Exception {
		JcSession.login();
		new ToolsDatabaseManager(AgentApp.getInstance(), null).init();
		JcSession.waitFor(() -> !new ToolsDatabaseManager(AgentApp.getInstance(), "appeallable").getItems().isEmpty());
		Intent intent = new Intent(AgentApp.getInstance(), StartAppealActivity.class);
		intent.putExtra("orderId", "7001");
		final StartAppealActivity activity = Robolectric.buildActivity(StartAppealActivity.class, intent).setup().get();
		GridView tags = (GridView) activity.findViewById(R.id.gridrview_tab);
		assertEquals(3, tags.getAdapter().getCount());

		tags.performItemClick(tags.getAdapter().getView(1, null, tags), 1, 1);
		((EditText) activity.findViewById(R.id.et_content)).setText("业主要求暂停施工");
		HSession.tap(activity.findViewById(R.id.tv_sumbit));
		JcSession.waitFor(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		String posted;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/AskAppeal").openStream()) {
			posted = new String(in.readAllBytes(), "UTF-8").replace(" ", "");
		}
		assertTrue(posted, posted.contains("\"orderId\":\"7001\"") && posted.contains("业主原因-业主要求暂停施工"));
	}
}
