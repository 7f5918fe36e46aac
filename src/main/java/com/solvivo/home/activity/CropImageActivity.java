/*
 * Displays the bitmap passed in the launching intent's "image" extra in a single image view;
 * nothing is returned to the caller.
 */
package com.solvivo.home.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvivo.home.R;

public class CropImageActivity extends BaseActivity {

	private ImageView imageView;
	private TextView labelView, hintView, infoView, noteView, footerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.crop_image_layout);

		imageView = (ImageView) findViewById(R.id.iv_crop_image);

		Intent intent = getIntent();
		// A missing bitmap leaves the view empty, but an intent with no extras at all throws here.
		Bitmap bitmap = (Bitmap) intent.getExtras().getParcelable("image");
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
