package com.calderel.telvivel.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Records a video with the phone's camera; the result bundle holds "videoFile", "videoSize" (KB),
 * "videoTime" (s), and "lan"/"lng"/"positionInfo" (-1/-1/"" as no position is taken).
 */
public class ChatRecordVideoActivity_new extends Activity {

	private static final int RECORD = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			return;
		}
		Intent record = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		record.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
		startActivityForResult(record, RECORD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != RECORD || resultCode != RESULT_OK || data == null || data.getData() == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		Bundle bundle = new Bundle();
		String[] cols = { MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION };
		Cursor c = getContentResolver().query(data.getData(), cols, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				bundle.putString("videoFile", c.getString(0));
				bundle.putInt("videoSize", (int) (c.getLong(1) / 1024));
				bundle.putInt("videoTime", (int) (c.getLong(2) / 1000));
			}
			c.close();
		}
		bundle.putDouble("lan", -1);
		bundle.putDouble("lng", -1);
		bundle.putString("positionInfo", "");
		Intent result = new Intent();
		result.putExtras(bundle);
		setResult(RESULT_OK, result);
		finish();
	}
}
