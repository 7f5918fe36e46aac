package com.solvivo.home.activity;

import static com.solvivo.jc.activity.AuthenticationReviewActivityTest.pickPhoto;
import static com.solvivo.jc.activity.AuthenticationReviewActivityTest.takePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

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
 * H's 实名认证申诉 (AuthenticationReviewActivity) after the login: 获取验证码 has the code sent
 * (VerifyCodeSend_V1); with the name, ID number, both ID card photos uploaded and the code, 提交
 * confirms the code (VerifyCodeConfirm_V1), files the appeal (LabourVerifyIdCardInfo_V1) and opens
 * AuthenticationInfoActivity for the appeal (type 2) with the name and ID number. Backing out of the
 * camera keeps the photo uploaded before, and a photo taken with the camera is uploaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class AuthenticationReviewActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		HSession.settle();
	}

	@Test
	public void filesTheAppealAndOpensItsInfo() throws Exception {
		HSession.login();
		final AuthenticationReviewActivity activity = Robolectric.buildActivity(AuthenticationReviewActivity.class,
				new Intent(AgentApp.getInstance(), AuthenticationReviewActivity.class)).setup().get();
		HSession.tap(activity.findViewById(R.id.btn_obtain));
		HSession.waitFor(() -> "验证码已发送，请耐心等待。".equals(ShadowToast.getTextOfLatestToast()));
		pickPhoto(activity, R.id.iv_frontid, "front");
		pickPhoto(activity, R.id.iv_reverid, "back");
		((EditText) activity.findViewById(R.id.et_realName)).setText("张三");
		((EditText) activity.findViewById(R.id.et_id)).setText("110101199001011234");
		((EditText) activity.findViewById(R.id.et_captcha)).setText("123456");
		while (shadowOf(activity).getNextStartedActivity() != null) {
			// the photo pickers started above
		}
		activity.findViewById(R.id.btn_submit).performClick();
		HSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AuthenticationInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("type", 0));
		assertEquals("110101199001011234", next.getStringExtra("userId"));
		assertEquals("张三", next.getStringExtra("realName"));
	}

	@Test
	public void backingOutOfTheCameraKeepsTheUploadedPhoto() throws Exception {
		HSession.forgetFileProviderRoots();
		HSession.login();
		final AuthenticationReviewActivity activity = Robolectric.buildActivity(AuthenticationReviewActivity.class,
				new Intent(AgentApp.getInstance(), AuthenticationReviewActivity.class)).setup().get();
		HSession.tap(activity.findViewById(R.id.btn_obtain));
		pickPhoto(activity, R.id.iv_frontid, "front");
		pickPhoto(activity, R.id.iv_reverid, "back");
		// 拍照上传 for the front again, and back out of the camera without a picture
		activity.findViewById(R.id.iv_frontid).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
		HSession.settle();
		((EditText) activity.findViewById(R.id.et_realName)).setText("张三");
		((EditText) activity.findViewById(R.id.et_id)).setText("110101199001011234");
		((EditText) activity.findViewById(R.id.et_captcha)).setText("123456");
		while (shadowOf(activity).getNextStartedActivity() != null) {
			// the photo pickers and the camera started above
		}
		activity.findViewById(R.id.btn_submit).performClick();
		HSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(ShadowToast.getTextOfLatestToast(), next);
		assertEquals(AuthenticationInfoActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aPhotoTakenWithTheCameraIsUploaded() throws Exception {
		HSession.forgetFileProviderRoots();
		HSession.login();
		final AuthenticationReviewActivity activity = Robolectric.buildActivity(AuthenticationReviewActivity.class,
				new Intent(AgentApp.getInstance(), AuthenticationReviewActivity.class)).setup().get();
		HSession.tap(activity.findViewById(R.id.btn_obtain));
		takePhoto(activity, R.id.iv_frontid);
		pickPhoto(activity, R.id.iv_reverid, "back");
		((EditText) activity.findViewById(R.id.et_realName)).setText("张三");
		((EditText) activity.findViewById(R.id.et_id)).setText("110101199001011234");
		((EditText) activity.findViewById(R.id.et_captcha)).setText("123456");
		while (shadowOf(activity).getNextStartedActivity() != null) {
			// the camera and the photo picker started above
		}
		activity.findViewById(R.id.btn_submit).performClick();
		HSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(ShadowToast.getTextOfLatestToast(), next);
		assertEquals(AuthenticationInfoActivity.class.getName(), next.getComponent().getClassName());
	}
}
