package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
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
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * The designer registration (SelectIdentityActivity's 我是设计师: phonenumber, soufunname, soufunid,
 * isEdit 0): the cropped head photo is uploaded, and the form (name, city, fee standard, company,
 * e-mail) is sent as RegisterDesignerNew with the account and the uploaded photo's address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ImproveRegistrationActivityTest {

	@Test
	public void registersTheDesignerWithTheUploadedPhoto() throws Exception {
		String base = StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		app.getLoginManager().login("h_test", "h_pass123", true, "h:h_test");
		UserInfo info = new UserInfo();
		info.soufunid = "10001";
		info.soufunname = "h_test";
		info.username = "h_test";
		info.soufunmobile = "13800000001";
		info.cityname = "北京";
		info.knowcurrent = -1;
		app.setUserInfo(info);
		Intent intent = new Intent(app, ImproveRegistrationActivity.class);
		intent.putExtra("phonenumber", "13800000001");
		intent.putExtra("soufunname", "h_test");
		intent.putExtra("soufunid", "10001");
		intent.putExtra("isEdit", 0);
		ImproveRegistrationActivity activity = Robolectric.buildActivity(ImproveRegistrationActivity.class, intent)
				.setup().get();

		// Head photo: 手机相册, then the crop answers with the picture.
		activity.findViewById(R.id.rl_designer_face_upload).performClick();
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
		activity.findViewById(R.id.ll_select_getmoney).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
		assertEquals("101-200元/平米", ((TextView) activity.findViewById(R.id.tv_improve_getmoney)).getText().toString());
		((EditText) activity.findViewById(R.id.et_improve_companyname)).setText("测试装修公司");
		((EditText) activity.findViewById(R.id.et_improve_email)).setText("wang@example.com");
		activity.findViewById(R.id.ll_improve_regist_commit).performClick();

		String sent = waitFor(base + "/standin/store/RegisterDesignerNew", "RealName").replace(" ", "");
		assertTrue(sent, sent.contains("\"RealName\":\"王设计师\"") && sent.contains("\"CityName\":\"北京\"")
				&& sent.contains("\"chargeType\":\"3\"") && sent.contains("\"CompanyName\":\"测试装修公司\"")
				&& sent.contains("\"Email\":\"wang@example.com\"") && sent.contains("\"Mobile\":\"13800000001\"")
				&& sent.contains("\"SolvivoId\":\"10001\""));
		assertTrue(sent, sent.matches("(?s).*\"logo\":\"http[^\"]*/files/.*"));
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
