package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The steward's own info. Editing (PersonFragment, isEdit 1): the logged-in steward's info from the
 * server (AdminUserInfo) fills the form; a changed name is saved (UpdateAdminUserInfo) and the form
 * opened again shows it. Registering (a user without an identity, SelectIdentityActivity's 管家):
 * the filled form makes him a steward (RegisterGJ) and the login that follows opens the home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class AddGuanjiaTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	/** 我的's portrait opens the form. */
	private static AddGuanjia openEdit(MainActivity main) {
		main.findViewById(R.id.ci__headportrait).performClick();
		ActivityController<AddGuanjia> controller = Robolectric.buildActivity(AddGuanjia.class, HcLogin.next(main)).setup();
		controller.windowFocusChanged(true);
		final AddGuanjia activity = controller.get();
		final EditText name = (EditText) activity.findViewById(R.id.et_improve_gjnername);
		HSession.waitFor(() -> name.getText().length() > 0);
		return activity;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void editsTheStewardsInfo() throws Exception {
		MainActivity main = HSession.mine("h_editor", "h_pass789");
		final AddGuanjia activity = openEdit(main);
		assertEquals("编辑管家", text(activity, R.id.et_improve_gjnername));
		assertEquals("北京", text(activity, R.id.tv_improve_city));
		assertEquals("十年装修管家经验", text(activity, R.id.et_stedward_introduce));

		((EditText) activity.findViewById(R.id.et_improve_gjnername)).setText("王管家");
		HSession.tap(activity.findViewById(R.id.ll_gz_regist_commit));
		HSession.waitFor(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		assertEquals("王管家", AgentApp.getInstance().getUserInfo().realname);
		assertEquals("王管家", text(openEdit(main), R.id.et_improve_gjnername));
	}

	@Test
	public void aUserWithoutIdentityRegistersAsSteward() throws Exception {
		Intent select = HSession.login("h_noid", "h_pass246");
		assertEquals(SelectIdentityActivity.class.getName(), select.getComponent().getClassName());
		SelectIdentityActivity identity = Robolectric.buildActivity(SelectIdentityActivity.class, select).setup().get();
		HSession.tap(identity.findViewById(R.id.ll_steward));
		Intent form = shadowOf(identity).getNextStartedActivity();
		final AddGuanjia activity = Robolectric.buildActivity(AddGuanjia.class, form).setup().get();

		// the avatar: a picture from the album, cropped, then uploaded
		HSession.tap(activity.findViewById(R.id.iv_gj_face));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent album = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(album, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/52")));
		Intent crop = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		final Dialog uploading = ShadowDialog.getLatestDialog();
		HSession.waitFor(() -> !uploading.isShowing());

		((EditText) activity.findViewById(R.id.et_improve_gjnername)).setText("赵管家");
		activity.findViewById(R.id.ll_select_city).performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("cityname", "北京"));
		Intent next = HSession.register(activity, R.id.ll_gz_regist_commit);
		assertNotNull("the registration did not go on: " + ShadowToast.getTextOfLatestToast(), next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		UserInfo user = AgentApp.getInstance().getUserInfo();
		assertEquals("10023", user.soufunid);
		assertEquals("0", user.ebs_type);
		assertEquals("赵管家", user.realname);
	}
}
