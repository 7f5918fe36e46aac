package com.calderel.telvivel.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * Picks pictures (result "imagePaths") or, with extra "type" 1, a video (result
 * "videoPathSizeTime" = "path;size;durationMs") from the phone's gallery.
 */
public class ChatSelectAlbumActivity extends Activity {

	private static final int PICK = 1;
	private boolean isVideo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isVideo = getIntent().getIntExtra("type", 0) == 1;
		Intent pick = new Intent(Intent.ACTION_PICK,
				isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		if (!isVideo) {
			pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		}
		if (savedInstanceState == null) {
			startActivityForResult(pick, PICK);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK || resultCode != RESULT_OK || data == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		Intent result = new Intent();
		if (isVideo) {
			String[] cols = { MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION };
			Cursor c = data.getData() == null ? null : getContentResolver().query(data.getData(), cols, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					result.putExtra("videoPathSizeTime", c.getString(0) + ";" + c.getLong(1) + ";" + c.getLong(2));
				}
				c.close();
			}
		} else {
			ArrayList<String> paths = new ArrayList<String>();
			if (data.getClipData() != null) {
				for (int i = 0; i < data.getClipData().getItemCount(); i++) {
					addPath(paths, data.getClipData().getItemAt(i).getUri());
				}
			} else {
				addPath(paths, data.getData());
			}
			result.putStringArrayListExtra("imagePaths", paths);
		}
		setResult(RESULT_OK, result);
		finish();
	}

	private void addPath(ArrayList<String> paths, Uri uri) {
		if (uri == null) {
			return;
		}
		if ("file".equals(uri.getScheme())) {
			paths.add(uri.getPath());
			return;
		}
		Cursor c = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (c != null) {
			if (c.moveToFirst() && c.getString(0) != null) {
				paths.add(c.getString(0));
			}
			c.close();
		}
	}
}
