package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.home.activity.ContractSignActivity;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import standin.StandInServer;

/**
 * 装修保签约 (ZxbSignActivity, which j_company's hub opens by 更多 → 查看装修保 with orderId, ZxbID, ZxbStatus and
 * IsShenhe): 郑先生's 装修保 6201 (order 7601) awaits review (待审核), and so does its evidence picture (EvidenceDetail),
 * which the 经理 may delete while it waits; a picture uploaded in its place (EvidenceOperation) awaits review, as
 * the screen opened again shows.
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

	/** The hub's 查看装修保, once the screen's evidence (EvidenceDetail) has answered: its state, or the server's word that there is none. */
	private static ZxbSignActivity open(EopCustomerDetailsNewActivity hub) {
		final Object toast = ShadowToast.getLatestToast();
		final ZxbSignActivity activity = Robolectric.buildActivity(ZxbSignActivity.class,
				JcEopCustomerDetailsNewTest.option(hub, "查看装修保")).setup().get();
		final TextView state = (TextView) activity.findViewById(R.id.tv_img_state);
		JcSession.waitFor(() -> state.getText().length() > 0
				|| ShadowToast.getLatestToast() != toast && "该订单还没有证据链".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("待审核", ((TextView) activity.findViewById(R.id.tv_zxb_state)).getText().toString());
		return activity;
	}

	/** A finger on the 装修保 row of a contract awaiting review opens it to read (ContractSignActivity, isScan): its text, with the warning. */
	@Test
	public void theRowOpensTheContract() {
		ZxbSignActivity activity = open(JcEopCustomerDetailsNewTest.openHub("郑先生"));
		HSession.tap(activity.findViewById(R.id.tv_zxb));
		Intent contract = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContractSignActivity.class.getName(), contract.getComponent().getClassName());
		assertEquals("6201", contract.getStringExtra("contractid"));
		assertEquals(true, contract.getBooleanExtra("isScan", false));
		ContractSignActivity shown = Robolectric.buildActivity(ContractSignActivity.class, contract).setup().get();
		final ShadowWebView page = shadowOf((WebView) shown.findViewById(R.id.wv_content));
		JcSession.waitFor(() -> page.getLastLoadDataWithBaseURL() != null);
		assertEquals("<html><body><h1>装修保合同</h1><p>业主：郑先生</p></body></html>", page.getLastLoadDataWithBaseURL().data);
		assertTrue(shown.findViewById(R.id.wv_content).isShown());
		assertTrue(shown.findViewById(R.id.ll_warn).isShown());
	}

	/** The contract of an order that holds none (张先生's 7001, ZxbID 0), opened as the row opens one: the server refuses it, and the screen shows no contract (no crash). */
	@Test
	public void anOrderWithoutAContractIsRefused() {
		JcSession.login("j_company", "jpass789");
		ContractSignActivity shown = Robolectric.buildActivity(ContractSignActivity.class, new Intent(AgentApp.getInstance(), ContractSignActivity.class)
				.putExtra("orderid", "7001").putExtra("contractid", "0").putExtra("isScan", true)).setup().get();
		JcSession.settle();
		assertNull(shadowOf((WebView) shown.findViewById(R.id.wv_content)).getLastLoadDataWithBaseURL());
		assertFalse(shown.findViewById(R.id.ll_warn).isShown());
		assertFalse(shown.isFinishing());
	}

	@Test
	public void aPendingEvidenceIsDeletedAndAnUploadedOneAwaitsReview() throws Exception {
		EopCustomerDetailsNewActivity hub = JcEopCustomerDetailsNewTest.openHub("郑先生");
		ZxbSignActivity activity = open(hub);
		assertEquals("待审核", ((TextView) activity.findViewById(R.id.tv_img_state)).getText().toString());

		// 删除 and 确定: the server drops it, so the screen opened again has none (该订单还没有证据链)
		HSession.tap(activity.findViewById(R.id.btn_del));
		JcSession.findButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
		final TextView deleted = (TextView) activity.findViewById(R.id.tv_img_state);
		JcSession.waitFor(() -> deleted.getVisibility() == View.GONE);
		activity = open(hub);
		final TextView imageState = (TextView) activity.findViewById(R.id.tv_img_state);
		assertEquals("", imageState.getText().toString());

		// another picture, picked and uploaded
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

		// the server keeps it for the order (EvidenceOperation, then EvidenceDetail)
		activity = open(hub);
		assertEquals("待审核", ((TextView) activity.findViewById(R.id.tv_img_state)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_del).getVisibility());
	}

	/**
	 * 李女士's signed 装修保 6102 (order 7002), by finger from j_company's 客户 tab, 更多 → 查看装修保: its approved
	 * evidence (EvidenceDetail), the picture its EvidenceUrl names on the server, is drawn in the evidence's place.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the picture's own pixels
	public void theApprovedEvidencePictureIsShown() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, JcSession.login("j_company", "jpass789")).setup().get();
		JcSession.awaitHome(main);
		HSession.tap(((ViewGroup) main.findViewById(R.id.tab)).getChildAt(1));
		RecyclerView customers = (RecyclerView) main.findViewById(R.id.recyclerview);
		View[] row = {null};
		JcSession.waitFor(() -> {
			for (int i = 0; customers.getAdapter() != null && i < customers.getAdapter().getItemCount() && row[0] == null; i++) {
				customers.scrollToPosition(i);
				shadowOf(Looper.getMainLooper()).idle();
				RecyclerView.ViewHolder held = customers.findViewHolderForAdapterPosition(i);
				row[0] = held != null && "李女士".equals(((TextView) ((ViewGroup) held.itemView).getChildAt(0)).getText().toString()) ? held.itemView : null;
			}
			return row[0] != null;
		});
		HSession.tap(row[0]);
		EopCustomerDetailsNewActivity hub = Robolectric.buildActivity(EopCustomerDetailsNewActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ViewGroup power = (ViewGroup) hub.findViewById(R.id.ll_power);
		JcSession.waitFor(() -> power.getChildCount() > 0);
		HSession.tap(power.getChildAt(power.getChildCount() - 1));
		ListView more = (ListView) shadowOf(hub.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popiml);
		JcSession.waitFor(() -> more.getChildCount() > 0);
		HSession.tap(JcSession.row(more, R.id.tv_cuspop, "查看装修保").findViewById(R.id.ll_cuspop));
		ZxbSignActivity activity = Robolectric.buildActivity(ZxbSignActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
		TextView state = (TextView) activity.findViewById(R.id.tv_img_state);
		JcSession.waitFor(() -> "审核通过".equals(state.getText().toString()));
		ImageView picture = (ImageView) activity.findViewById(R.id.iv_add);
		JcSession.waitFor(() -> showsPicture(picture));
	}

	/** The view shows the stand-in's seed picture (/files/0/, one beige picture) that it loaded. */
	public static boolean showsPicture(ImageView view) {
		Drawable shown = view.getDrawable();
		if (shown instanceof TransitionDrawable) { // faded in over a placeholder: the picture is the last layer
			shown = ((TransitionDrawable) shown).getDrawable(1);
		}
		if (!(shown instanceof GlideBitmapDrawable)) {
			return false;
		}
		Bitmap bitmap = ((GlideBitmapDrawable) shown).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == 0xFFEFE3D6;
	}
}
