package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.home.utils.CacheManager;
import com.solvivo.jc.activity.ZXBUploadPicDemoActiviy;
import com.solvivo.jc.entity.SignContractDetail;
import com.solvivo.jc.photopicker.ui.ImagePagerActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * The contract photos of a new 装修保 application (ZXBApplySignActivity's 下一步: update 0, scd,
 * orderId): the picked first page and signing page are uploaded, and 提交 caches the contract with
 * both uploaded addresses under "ZXBao" for the review screen (result 666).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ZXBUploadPicActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void uploadsBothPagesAndCachesTheContract() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();
		SignContractDetail scd = new SignContractDetail();
		scd.yztruename = "周先生";
		scd.estateId = "3302";
		scd.orderamount = "120000.00";
		// H's ZXBApplySignActivity opens it; that and H's ZXBCheckActivity open only each other (H's order hub opens
		// J's): by Intent.
		Intent intent = new Intent(app, ZXBUploadPicActivity.class);
		intent.putExtra("update", 0);
		intent.putExtra("scd", scd);
		intent.putExtra("orderId", "7431");
		ZXBUploadPicActivity activity = Robolectric.buildActivity(ZXBUploadPicActivity.class, intent).setup().get();

		pick(activity, R.id.iv_contract_first_page, "first.jpg");
		pick(activity, R.id.iv_contract_sign_page, "sign.jpg");
		HSession.tap(activity.findViewById(R.id.tv_save));

		assertTrue(activity.isFinishing());
		assertEquals(666, shadowOf(activity).getResultCode());
		SignContractDetail cached = (SignContractDetail) CacheManager.get(app, "ZXBao").getAsObject("7431");
		String[] pages = cached.contractimages.split(";");
		assertEquals(cached.contractimages, 2, pages.length);
		assertTrue(pages[0], pages[0].contains("/files/") && pages[0].endsWith("first.jpg"));
		assertTrue(pages[1], pages[1].contains("/files/") && pages[1].endsWith("sign.jpg"));
		assertEquals("周先生", cached.yztruename);
	}

	@Test
	public void theUploadedSigningPageOpensOnItself() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();
		Intent intent = new Intent(app, ZXBUploadPicActivity.class);
		intent.putExtra("update", 0);
		intent.putExtra("scd", new SignContractDetail());
		intent.putExtra("orderId", "7432");
		ZXBUploadPicActivity activity = Robolectric.buildActivity(ZXBUploadPicActivity.class, intent).setup().get();
		pick(activity, R.id.iv_contract_first_page, "first.jpg");
		pick(activity, R.id.iv_contract_sign_page, "sign.jpg");

		// the uploaded signing page tapped again: the pager of both pages opens on it
		HSession.tap(activity.findViewById(R.id.iv_contract_sign_page));
		ImagePagerActivity pages = Robolectric.buildActivity(ImagePagerActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals(1, ((ViewPager) pages.findViewById(R.id.pager)).getCurrentItem());
	}

	/** Taps a page slot, answers the picker with one photo, and waits for its upload. */
	private static void pick(ZXBUploadPicActivity activity, int slot, String name) throws Exception {
		File photo = new File(activity.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		activity.findViewById(slot).performClick();
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertEquals(ZXBUploadPicDemoActiviy.class.getName(), picker.getComponent().getClassName());
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(photo.getAbsolutePath());
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
		// The upload runs on AsyncTask's serial executor: a task queued after it ends after it.
		CountDownLatch uploaded = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(uploaded::countDown);
		assertTrue(name + " was not uploaded in time", uploaded.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
