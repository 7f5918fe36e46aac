package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.HSession;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * J's 随手拍相册 (SSPListActivity; nothing in J starts it): the user's pictures from
 * GetPicturesByUser_V2 are listed with tag and note, and a picture opens SSPPictureActivity with it;
 * a tag change (ModifyTagForUserPicture_V2) and a deletion (DeleteUserPicture_V2) are kept by the server.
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
		// Opened by Intent after the login: nothing in the program starts SSPListActivity.
		SSPListActivity activity = Robolectric.buildActivity(SSPListActivity.class,
				new Intent(AgentApp.getInstance(), SSPListActivity.class)).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_ssplist);
		JcSession.waitFor(() -> JcSession.count(list) == 2);
		assertEquals(2, JcSession.count(list));
		View row = JcSession.rows(list).getView(0, null, new FrameLayout(activity));
		assertEquals("房产", ((TextView) row.findViewById(R.id.tv_sign)).getText().toString());
		assertEquals("客厅吊顶完工", ((TextView) row.findViewById(R.id.tv_comment)).getText().toString());

		// the picture, once loaded (it has no size before)
		final View picture = JcSession.row(list, R.id.tv_comment, "客厅吊顶完工").findViewById(R.id.iv_pic);
		JcSession.waitFor(() -> picture.getHeight() > 0);
		HSession.tap(picture);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SSPPictureActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("8801", ((Picture) next.getSerializableExtra("info")).pictureid);
	}

	private static ListView open() {
		// Opened by Intent after the login: nothing in the program starts SSPListActivity.
		SSPListActivity activity = Robolectric.buildActivity(SSPListActivity.class,
				new Intent(AgentApp.getInstance(), SSPListActivity.class)).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_ssplist);
		JcSession.waitFor(() -> JcSession.count(list) > 0);
		return list;
	}

	@Test
	public void aTagChangeAndADeletionAreKept() {
		JcSession.login("j_company", "jpass789");
		final ListView list = open();
		assertEquals(2, JcSession.count(list));
		HSession.tap(list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).findViewById(R.id.tv_sign_alter));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		JcSession.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		HSession.tap(list.getChildAt(list.getHeaderViewsCount() + 1 - list.getFirstVisiblePosition()).findViewById(R.id.tv_delete));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		JcSession.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

		// the server keeps both: the album opened again
		ListView again = open();
		assertEquals(1, JcSession.count(again));
		View row = JcSession.rows(again).getView(0, null, new FrameLayout(again.getContext()));
		assertEquals("生活", ((TextView) row.findViewById(R.id.tv_sign)).getText().toString());
		assertEquals("门店外景", ((TextView) row.findViewById(R.id.tv_comment)).getText().toString());
	}
}
