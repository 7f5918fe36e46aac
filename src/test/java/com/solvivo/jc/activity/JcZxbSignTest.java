package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import standin.StandInServer;

/**
 * 装修保签约 (the customer detail opens ZxbSignActivity with orderId, ZxbID, ZxbStatus and IsShenhe
 * for an order with a 装修保): a pending 装修保 (ZxbStatus 1) shows 待审核 and its evidence picture's
 * state from EvidenceDetail, with the delete button while it awaits review; an evidence picture
 * uploaded (EvidenceOperation) awaits review, as the screen opened again shows, until deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcZxbSignTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void pendingZxbShowsItsEvidenceState() {
		JcSession.login();
		Intent intent = new Intent(AgentApp.getInstance(), ZxbSignActivity.class);
		intent.putExtra("orderId", "7601");
		intent.putExtra("ZxbID", "6201");
		intent.putExtra("ZxbStatus", "1");
		intent.putExtra("IsShenhe", "0");
		final ZxbSignActivity activity = Robolectric.buildActivity(ZxbSignActivity.class, intent).setup().get();
		assertEquals("待审核", ((TextView) activity.findViewById(R.id.tv_zxb_state)).getText().toString());
		final TextView imageState = (TextView) activity.findViewById(R.id.tv_img_state);
		JcSession.waitFor(() -> imageState.getText().length() > 0);
		assertEquals("待审核", imageState.getText().toString());
		assertEquals(View.VISIBLE, imageState.getVisibility());
	}

	private static ZxbSignActivity open(String orderId) {
		Intent intent = new Intent(AgentApp.getInstance(), ZxbSignActivity.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("ZxbID", "6202");
		intent.putExtra("ZxbStatus", "1");
		intent.putExtra("IsShenhe", "0");
		ZxbSignActivity activity = Robolectric.buildActivity(ZxbSignActivity.class, intent).setup().get();
		JcSession.settle();
		return activity;
	}

	private static Button button(View v, String text) {
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
			return (Button) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = button(((ViewGroup) v).getChildAt(i), text);
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	@Test
	public void anUploadedEvidenceAwaitsReviewUntilDeleted() throws Exception {
		JcSession.login();
		final ZxbSignActivity activity = open("7602");
		final TextView imageState = (TextView) activity.findViewById(R.id.tv_img_state);
		assertEquals("", imageState.getText().toString());
		// the evidence picture, picked and uploaded
		activity.findViewById(R.id.iv_add).performClick();
		File picture = File.createTempFile("evidence", ".jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(picture.getPath());
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("paths", paths));
		JcSession.waitFor(() -> "待审核".equals(imageState.getText().toString()));
		assertEquals("待审核", imageState.getText().toString());

		// the server keeps it for the order (EvidenceOperation, then EvidenceDetail)
		ZxbSignActivity again = open("7602");
		final TextView state = (TextView) again.findViewById(R.id.tv_img_state);
		JcSession.waitFor(() -> "待审核".equals(state.getText().toString()));
		assertEquals("待审核", state.getText().toString());
		again.findViewById(R.id.btn_del).performClick();
		button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
		JcSession.waitFor(() -> state.getVisibility() == View.GONE);
		assertEquals(View.GONE, state.getVisibility());
		assertEquals("", ((TextView) open("7602").findViewById(R.id.tv_img_state)).getText().toString());
	}
}
