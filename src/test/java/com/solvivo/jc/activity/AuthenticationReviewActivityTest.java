package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import com.solvivo.home.HSession;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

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
 * 实名认证申诉 (AuthenticationErrorActivity / AuthenticationError1Activity's 申诉): with the name,
 * ID number, both ID card photos uploaded and the SMS code, 提交 confirms the code
 * (VerifyCodeConfirm_V1), files the appeal (LabourVerifyIdCardInfo_V1) and opens
 * AuthenticationInfoActivity for the appeal (type 2) with the name and ID number.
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
		JcSession.settle();
	}

	@Test
	public void filesTheAppealAndOpensItsInfo() throws Exception {
		JcSession.login();
		final AuthenticationReviewActivity activity = Robolectric.buildActivity(AuthenticationReviewActivity.class,
				new Intent(AgentApp.getInstance(), AuthenticationReviewActivity.class)).setup().get();
		HSession.tap(activity.findViewById(R.id.btn_obtain));
		pickPhoto(activity, R.id.iv_frontid, "front");
		pickPhoto(activity, R.id.iv_reverid, "back");
		((EditText) activity.findViewById(R.id.et_realName)).setText("张三");
		((EditText) activity.findViewById(R.id.et_id)).setText("110101199001011234");
		((EditText) activity.findViewById(R.id.et_captcha)).setText("123456");
		while (shadowOf(activity).getNextStartedActivity() != null) {
			// the photo pickers started above
		}
		activity.findViewById(R.id.btn_submit).performClick();
		JcSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(ShadowToast.getTextOfLatestToast(), next);
		assertEquals(AuthenticationInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("type", 0));
		assertEquals("110101199001011234", next.getStringExtra("userId"));
		assertEquals("张三", next.getStringExtra("realName"));
	}

	@Test
	public void backingOutOfTheCameraKeepsTheUploadedPhoto() throws Exception {
		HSession.forgetFileProviderRoots();
		JcSession.login();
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
		JcSession.settle();
		((EditText) activity.findViewById(R.id.et_realName)).setText("张三");
		((EditText) activity.findViewById(R.id.et_id)).setText("110101199001011234");
		((EditText) activity.findViewById(R.id.et_captcha)).setText("123456");
		while (shadowOf(activity).getNextStartedActivity() != null) {
			// the photo pickers and the camera started above
		}
		activity.findViewById(R.id.btn_submit).performClick();
		JcSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(ShadowToast.getTextOfLatestToast(), next);
		assertEquals(AuthenticationInfoActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aPhotoTakenWithTheCameraIsUploaded() throws Exception {
		HSession.forgetFileProviderRoots();
		JcSession.login();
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
		JcSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(ShadowToast.getTextOfLatestToast(), next);
		assertEquals(AuthenticationInfoActivity.class.getName(), next.getComponent().getClassName());
	}

	/**
	 * Taps the photo slot and picks 拍照上传; the camera writes its photo where the intent tells it
	 * and, as it then does, hands back no picture of its own; then lets the upload finish.
	 */
	public static void takePhoto(Activity activity, int slot) throws Exception {
		activity.findViewById(slot).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertNotNull("the camera is told where to write the photo", output);
		try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		JcSession.settle();
	}

	/** Taps the photo slot, picks 手机相册 and hands back a picture, then lets its upload finish. */
	public static void pickPhoto(Activity activity, int slot, String name) throws Exception {
		activity.findViewById(slot).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		File picture = File.createTempFile(name, ".jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
		}
		Intent picked = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(picked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		JcSession.settle();
	}
}
