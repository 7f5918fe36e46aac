package com.solvivo.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Arrays;

import standin.StandInServer;

/**
 * The chat's album picker (opened by the chat screen for a result): it lists the phone's pictures,
 * a tap selects one, and "确定" hands the selected files' paths back to the chat ("imagePaths").
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ChatSelectPictureActivityTest {

	/** The phone's picture store with two pictures. */
	public static class Album extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { "/sdcard/DCIM/site_1.jpg" });
			c.addRow(new Object[] { "/sdcard/DCIM/site_2.jpg" });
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

	@Test
	public void returnsThePathsOfTheTappedPictures() {
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Album());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatSelectPictureActivity.class);
		ChatSelectPictureActivity activity = Robolectric.buildActivity(ChatSelectPictureActivity.class, intent)
				.setup().get();
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		ViewGroup layout = (ViewGroup) root.getChildAt(0);
		Button ok = (Button) layout.getChildAt(0);
		GridView grid = (GridView) layout.getChildAt(1);
		assertEquals(2, grid.getAdapter().getCount());

		View first = grid.getAdapter().getView(1, null, grid);
		grid.performItemClick(first, 1, 1);
		assertEquals("确定(1)", ok.getText().toString());
		HSession.tap(ok);

		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		ArrayList<String> paths = shadow.getResultIntent().getStringArrayListExtra("imagePaths");
		assertEquals(Arrays.asList("/sdcard/DCIM/site_2.jpg"), paths);
	}
}
