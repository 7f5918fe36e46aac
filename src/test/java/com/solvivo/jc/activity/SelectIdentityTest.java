package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.solvivo.jc.JcSession.texts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.login.ui.LoginActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The identity choice after a login without an identity (the Intent LoginActivity builds): each
 * identity opens its own form with the account passed on, and a designer who fills his form in is
 * registered and logged in on the main screen; the choice that 快速注册 of a number with an account
 * opens refuses the designer form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class SelectIdentityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	/**
	 * Logs in through J's login screen with a stand-in server's account that has no identity yet
	 * (which sets the user) and opens the identity choice with the Intent the login screen starts.
	 */
	private static SelectIdentityActivity open(String user, String password) {
		Intent intent = JcSession.login(user, password);
		assertEquals(SelectIdentityActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SelectIdentityActivity.class, intent).setup().get();
	}

	@Test
	public void designerRegistersAndLandsLoggedIn() {
		SelectIdentityActivity identity = open("j_designer", "jpass579");
		HSession.tap(identity.findViewById(R.id.ll_designer));
		Intent form = shadowOf(identity).getNextStartedActivity();
		assertNotNull(form);
		assertEquals(ImproveRegistrationActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("20007", form.getStringExtra("soufunid"));
		assertEquals("13800000017", form.getStringExtra("phonenumber"));
		assertEquals(0, form.getIntExtra("isEdit", -1));
		final ImproveRegistrationActivity activity = Robolectric.buildActivity(ImproveRegistrationActivity.class, form)
				.setup().get();

		// the head photo: a picture from the album, cropped, then uploaded
		HSession.tap(activity.findViewById(R.id.rl_designer_face_upload));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent album = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(album, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/52")));
		Intent crop = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		JcSession.waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("上传成功"));

		((EditText) activity.findViewById(R.id.et_improve_designername)).setText("王设计师");
		HSession.tap(activity.findViewById(R.id.ll_select_getmoney));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		((EditText) activity.findViewById(R.id.et_improve_companyname)).setText("测试装修公司");
		((EditText) activity.findViewById(R.id.et_improve_email)).setText("wang@example.com");
		// the login follows the registration after two seconds
		Intent next = HSession.register(activity, R.id.ll_improve_regist_commit);
		assertNotNull("the registration did not go on: " + ShadowToast.getTextOfLatestToast(), next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		UserInfo user = AgentApp.getInstance().getUserInfo2();
		assertEquals("20007", user.soufunid);
		assertEquals("王设计师", user.realname);
		assertEquals("测试装修公司", user.companyname);
		assertTrue(user.ebs_logo, user.ebs_logo.contains("/files/"));
	}

	/**
	 * 快速注册 (the login screen's new account) of j_noid's number logs that account in (RegisterZxb's
	 * ishas4s 0), and the identity choice it opens, with no 4S state, refuses the designer.
	 */
	@Test
	public void fastRegisteredAccountsChoiceRefusesDesigner() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		HSession.tap(login.findViewById(R.id.tv_new_account));
		FastRegisterActivity register = Robolectric.buildActivity(FastRegisterActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		((EditText) register.findViewById(R.id.et_regist_phonenumber)).setText("13800000013");
		// the code the server sends to the number (RegisterSendCode)
		register.findViewById(R.id.tv_regist_captcha).performClick();
		JcSession.waitFor(() -> ShadowToast.getLatestToast() != null);
		((EditText) register.findViewById(R.id.et_regist_captcha)).setText("123456");
		((EditText) register.findViewById(R.id.et_create_password)).setText("jpass456");
		HSession.tap(register.findViewById(R.id.ll_choose_ebs));
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_shejishi).performClick();
		register.findViewById(R.id.tv_ll_regist_commit).performClick();
		JcSession.waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
		Intent choice = shadowOf(register).getNextStartedActivity();
		assertNotNull("the registration did not go on: " + ShadowToast.getTextOfLatestToast(), choice);
		assertEquals(SelectIdentityActivity.class.getName(), choice.getComponent().getClassName());
		SelectIdentityActivity activity = Robolectric.buildActivity(SelectIdentityActivity.class, choice).setup().get();
		HSession.tap(activity.findViewById(R.id.ll_designer));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("抱歉，您已开通该类身份", ShadowToast.getTextOfLatestToast());
	}
}
