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
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * The foreman registration (SelectIdentityActivity's 我是工长, after the login of an account with no
 * identity): the cropped avatar is uploaded, and the form (name, service city, home town, start
 * year, team) is sent as RegisterGZ with the uploaded avatar's address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ImproveRegistrationForemanActivityTest {

	@Test
	public void registersTheForemanWithTheUploadedAvatar() throws Exception {
		String base = StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText("h_newgz");
		((EditText) login.findViewById(R.id.et_password)).setText("h_pass051");
		login.findViewById(R.id.btn_login).performClick();
		long deadline = System.currentTimeMillis() + 10000;
		while (shadowOf(login).peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Intent identity = shadowOf(login).getNextStartedActivity();
		assertEquals(SelectIdentityActivity.class.getName(), identity.getComponent().getClassName());
		SelectIdentityActivity choose = Robolectric.buildActivity(SelectIdentityActivity.class, identity).setup().get();
		choose.findViewById(R.id.ll_foreman).performClick();
		ImproveRegistrationForemanActivity activity = Robolectric
				.buildActivity(ImproveRegistrationForemanActivity.class, shadowOf(choose).getNextStartedActivity()).setup().get();

		// Avatar: 手机相册, then the crop answers with the picture, which is uploaded.
		activity.findViewById(R.id.rl_designer_face_upload).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		Intent gallery = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		CountDownLatch uploaded = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(uploaded::countDown);
		assertTrue("the avatar was not uploaded in time", uploaded.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();

		((EditText) activity.findViewById(R.id.et_improve_designername)).setText("王师傅傅");
		activity.findViewById(R.id.ll_select_area).performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("cityname", "北京").putExtra("districtname", "朝阳区"));
		activity.findViewById(R.id.ll_select_area_home).performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("cityname", "保定").putExtra("districtname", "莲池区"));
		activity.findViewById(R.id.ll_select_start_time).performClick();
		((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, 2, 2);
		((EditText) activity.findViewById(R.id.et_team)).setText("8");
		activity.findViewById(R.id.ll_improve_regist_commit).performClick();
		TextView prompt = (TextView) activity.findViewById(R.id.tv_null_username_prompt);

		String sent = waitFor(base + "/standin/store/RegisterGZ", "10051").replace(" ", "");
		assertTrue(prompt.getText().toString() + " " + sent, sent.contains("\"RealName\":\"王师傅傅\"")
				&& sent.contains("\"CityName\":\"北京\"") && sent.contains("\"BornCity\":\"保定\"")
				&& sent.contains("\"TeamNum\":\"8\"") && sent.contains("\"SolvivoId\":\"10051\""));
		assertTrue(sent, sent.matches("(?s).*\"Logo\":\"http[^\"]*/files/.*"));
		// the reply names the new user: the form logs the account in two seconds later
		deadline = System.currentTimeMillis() + 10000;
		while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		assertNotNull("no login after the registration", shadowOf(activity).getNextStartedActivity());
	}

	/** Idles the main looper until the stand-in's store at url holds text (or 10 s pass). */
	private static String waitFor(String url, String text) throws Exception {
		String body = "";
		long deadline = System.currentTimeMillis() + 10000;
		while (!body.contains(text) && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
				body = s.useDelimiter("\\A").hasNext() ? s.next() : "";
			}
		}
		return body;
	}
}
