package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.entity.Picture;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * J's 随手拍相册 (SSPListActivity; nothing in J starts it): the user's pictures from
 * GetPicturesByUser_V2 are listed with tag and note, and a picture opens SSPPictureActivity with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcSSPListTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void listsTheUsersPicturesAndOpensOne() {
		JcSession.login();
		SSPListActivity activity = Robolectric.buildActivity(SSPListActivity.class,
				new Intent(AgentApp.getInstance(), SSPListActivity.class)).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_ssplist);
		JcSession.waitFor(() -> JcSession.count(list) == 2);
		assertEquals(2, JcSession.count(list));
		View row = JcSession.rows(list).getView(0, null, new FrameLayout(activity));
		assertEquals("房产", ((TextView) row.findViewById(R.id.tv_sign)).getText().toString());
		assertEquals("客厅吊顶完工", ((TextView) row.findViewById(R.id.tv_comment)).getText().toString());

		row.findViewById(R.id.iv_pic).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SSPPictureActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("8801", ((Picture) next.getSerializableExtra("info")).pictureid);
	}
}
