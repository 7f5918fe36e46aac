package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * The designer registration (SelectIdentityActivity's 我是设计师, after the login of an account with no
 * identity): the cropped head photo is uploaded, and the form (name, city, fee standard, company,
 * e-mail) is sent as RegisterDesignerNew with the account and the uploaded photo's address, which makes
 * the account a designer; the login that follows opens the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ImproveRegistrationActivityTest {

	@Test
	public void registersTheDesignerWithTheUploadedPhoto() throws Exception {
		StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		Intent identity = HSession.login("h_newsjs", "h_pass052");
		assertEquals(SelectIdentityActivity.class.getName(), identity.getComponent().getClassName());
		SelectIdentityActivity choose = Robolectric.buildActivity(SelectIdentityActivity.class, identity).setup().get();
		HSession.tap(choose.findViewById(R.id.ll_designer));
		ImproveRegistrationActivity activity = Robolectric
				.buildActivity(ImproveRegistrationActivity.class, shadowOf(choose).getNextStartedActivity()).setup().get();

		// Head photo: 手机相册, then the crop answers with the picture.
		HSession.tap(activity.findViewById(R.id.rl_designer_face_upload));
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		Intent gallery = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/5")));
		Intent crop = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		// The upload runs on AsyncTask's serial executor: a task queued after it ends after it.
		CountDownLatch uploaded = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(uploaded::countDown);
		assertTrue("the photo was not uploaded in time", uploaded.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();

		((EditText) activity.findViewById(R.id.et_improve_designername)).setText("王设计师");
		HSession.tap(activity.findViewById(R.id.ll_select_getmoney));
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
		assertEquals("101-200元/平米", ((TextView) activity.findViewById(R.id.tv_improve_getmoney)).getText().toString());
		((EditText) activity.findViewById(R.id.et_improve_companyname)).setText("测试装修公司");
		((EditText) activity.findViewById(R.id.et_improve_email)).setText("wang@example.com");

		// the registration makes the account a designer: the login that follows two seconds after the
		// answer opens the main screen with the form's name, company and photo
		Intent next = HSession.register(activity, R.id.ll_improve_regist_commit);
		assertNotNull("no login after the registration", next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		UserInfo user = app.getUserInfo();
		assertEquals("2", user.ebs_type);
		assertEquals("王设计师", user.realname);
		assertEquals("测试装修公司", user.companyname);
		assertTrue(user.logo, user.logo.matches("http.*/files/.*"));
	}
}
