package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.entity.UserInfo;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * 工长完善资料 (the identity choice's 我是工长 after the login of an account without an identity): with
 * the avatar uploaded, the home town, the start year and the team filled in, the form posts RegisterGZ,
 * which makes the account a foreman; the login that follows opens the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcImproveRegistrationForemanTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void theFilledFormRegistersTheForemanAndLogsHimIn() throws Exception {
		AgentApp app = AgentApp.getInstance();
		// the login of an account without an identity opens the identity choice: 我是工长
		Intent choice = JcSession.login("j_gongzhang", "jpass246");
		assertEquals(SelectIdentityActivity.class.getName(), choice.getComponent().getClassName());
		SelectIdentityActivity identity = Robolectric.buildActivity(SelectIdentityActivity.class, choice).setup().get();
		HSession.tap(identity.findViewById(R.id.ll_foreman));
		final ImproveRegistrationForemanActivity activity = Robolectric
				.buildActivity(ImproveRegistrationForemanActivity.class, shadowOf(identity).getNextStartedActivity())
				.setup().get();
		TextView prompt = (TextView) activity.findViewById(R.id.tv_null_username_prompt);

		HSession.tap(activity.findViewById(R.id.ll_improve_regist_commit));
		assertEquals("请上传头像", prompt.getText().toString());

		// the avatar: a picture from the album, cropped, then uploaded
		HSession.tap(activity.findViewById(R.id.rl_designer_face_upload));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent album = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(album, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/51")));
		Intent crop = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		JcSession.waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("上传成功"));
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("上传成功"));

		((EditText) activity.findViewById(R.id.et_improve_designername)).setText("王师傅");
		HSession.tap(activity.findViewById(R.id.ll_select_area_home));
		Intent province = shadowOf(activity).getNextStartedActivity();
		assertEquals(SelectProvinceActivity.class.getName(), province.getComponent().getClassName());
		shadowOf(activity).receiveResult(province, Activity.RESULT_OK,
				new Intent().putExtra("cityname", "保定").putExtra("districtname", "莲池区"));
		HSession.tap(activity.findViewById(R.id.ll_select_start_time));
		ListView years = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		years.performItemClick(null, 2, 2);
		((EditText) activity.findViewById(R.id.et_team)).setText("8");
		((EditText) activity.findViewById(R.id.et_work_ability)).setText("水电木工");
		((EditText) activity.findViewById(R.id.et_works)).setText("回龙观小区三居室");

		// the login follows the registration after two seconds
		Intent next = HSession.register(activity, R.id.ll_improve_regist_commit);
		assertNotNull("the registration did not go on: " + ShadowToast.getTextOfLatestToast(), next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// the account is a foreman now, with the form's name and avatar
		UserInfo user = app.getUserInfo2();
		assertEquals("20051", user.soufunid);
		assertEquals("1", user.ebs_type);
		assertEquals("王师傅", user.realname);
		assertTrue(user.ebs_logo, user.ebs_logo.contains("/files/"));
	}

	private static String texts(android.view.View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
