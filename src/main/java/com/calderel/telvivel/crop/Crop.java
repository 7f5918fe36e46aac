package com.calderel.telvivel.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Crops a picture with the phone's crop screen: Crop.of(source, destination).asSquare().start(activity);
 * the result comes to onActivityResult with REQUEST_CROP, its picture at getOutput(result).
 */
public class Crop {

	public static final int REQUEST_CROP = 6709;

	private final Uri source;
	private final Uri destination;
	private boolean square;

	private Crop(Uri source, Uri destination) {
		this.source = source;
		this.destination = destination;
	}

	public static Crop of(Uri source, Uri destination) {
		return new Crop(source, destination);
	}

	public Crop asSquare() {
		square = true;
		return this;
	}

	public void start(Activity activity) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(source, "image/*");
		intent.putExtra("crop", "true");
		if (square) {
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
		intent.putExtra("return-data", false);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, REQUEST_CROP);
	}

	/** The cropped picture of a crop result. */
	public static Uri getOutput(Intent result) {
		if (result == null) {
			return null;
		}
		Uri output = result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		return output != null ? output : result.getData();
	}
}
