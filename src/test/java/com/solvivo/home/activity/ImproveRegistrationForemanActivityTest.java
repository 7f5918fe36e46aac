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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;

import org.junit.After;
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
 * The foreman registration (SelectIdentityActivity's 我是工长, after the login of an account with no
 * identity): the cropped avatar is uploaded, and the form (name, service city, home town, start
 * year, team) is sent as RegisterGZ with the uploaded avatar's address, which makes the account a
 * foreman; the login that follows opens the main screen, whose 我的 shows the new account's figures.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ImproveRegistrationForemanActivityTest {

	/** Lets the main screen's requests answer before the next test's fresh application. */
	@After
	public void settle() {
		HSession.settle();
	}

	@Test
	public void registersTheForemanWithTheUploadedAvatar() throws Exception {
		StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		Intent identity = HSession.login("h_newgz", "h_pass051");
		assertEquals(SelectIdentityActivity.class.getName(), identity.getComponent().getClassName());
		SelectIdentityActivity choose = Robolectric.buildActivity(SelectIdentityActivity.class, identity).setup().get();
		HSession.tap(choose.findViewById(R.id.ll_foreman));
		ImproveRegistrationForemanActivity activity = Robolectric
				.buildActivity(ImproveRegistrationForemanActivity.class, shadowOf(choose).getNextStartedActivity()).setup().get();

		// Avatar: 手机相册, then the crop answers with the picture, which is uploaded.
		HSession.tap(activity.findViewById(R.id.rl_designer_face_upload));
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
		HSession.tap(activity.findViewById(R.id.ll_select_area));
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("cityname", "北京").putExtra("districtname", "朝阳区"));
		HSession.tap(activity.findViewById(R.id.ll_select_area_home));
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("cityname", "保定").putExtra("districtname", "莲池区"));
		HSession.tap(activity.findViewById(R.id.ll_select_start_time));
		((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, 2, 2);
		((EditText) activity.findViewById(R.id.et_team)).setText("8");
		// the registration makes the account a foreman: the login that follows two seconds after the
		// answer opens the main screen with the form's name and avatar
		Intent next = HSession.register(activity, R.id.ll_improve_regist_commit);
		assertNotNull("no login after the registration", next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		UserInfo user = app.getUserInfo();
		assertEquals("1", user.ebs_type);
		assertEquals("王师傅傅", user.realname);
		assertEquals("北京", user.cityname);
		assertTrue(user.logo, user.logo.matches("http.*/files/.*"));

		// 我的 of the new foreman: no points and no balance yet (CommentCountandIntegration, GetUserAccount_V1)
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		HSession.tap(((ViewGroup) main.findViewById(R.id.tab)).getChildAt(3));
		HSession.waitFor(() -> main.findViewById(R.id.tv_myintegral) != null
				&& text(main, R.id.tv_myintegral).length() > 0 && text(main, R.id.tv_mymoney).length() > 0);
		assertEquals("0分", text(main, R.id.tv_myintegral));
		assertEquals("0.00元", text(main, R.id.tv_mymoney));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
