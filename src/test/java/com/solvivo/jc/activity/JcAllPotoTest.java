package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.GridView;
import com.solvivo.home.HSession;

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
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.StandInServer;

/**
 * J's 相机胶卷 (AllPotoActivity; nothing in J starts it, the host opens it for a result with count,
 * type and from, as H's AddPhoto does): the phone's pictures are shown, taps pick them up to 6 with
 * the count already on the caller, and 确定 hands the picked paths back (result 0x66, paths).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcAllPotoTest {

	/** The phone's picture store: two pictures in one folder. */
	public static class Album extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { "site_1.jpg", "/sdcard/DCIM/site_1.jpg", null, "11", "7", "Camera" });
			c.addRow(new Object[] { "site_2.jpg", "/sdcard/DCIM/site_2.jpg", null, "12", "7", "Camera" });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void handsBackThePicturesPickedWithinTheLimit() {
		JcSession.login();
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Album());
		// Opened by Intent after the login: only AddPhoto starts AllPotoActivity, and nothing the program reaches opens it.
		Intent intent = new Intent(AgentApp.getInstance(), AllPotoActivity.class);
		intent.putExtra("count", 5);
		intent.putExtra("type", 2);
		AllPotoActivity activity = Robolectric.buildActivity(AllPotoActivity.class, intent).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.photo_gridview);
		assertEquals(2, grid.getAdapter().getCount());

		grid.performItemClick(null, 1, 1);
		Button sure = (Button) activity.findViewById(R.id.btn_sure);
		assertEquals("确定(1)", sure.getText().toString());
		grid.performItemClick(null, 0, 0);
		assertEquals("最多添加6张图片", ShadowToast.getTextOfLatestToast());
		HSession.tap(sure);
		assertEquals(0x66, shadowOf(activity).getResultCode());
		assertEquals(Arrays.asList("/sdcard/DCIM/site_2.jpg"),
				shadowOf(activity).getResultIntent().getStringArrayListExtra("paths"));
	}
}
