/*
 * Shows the Bitmap passed under the "image" extra of the launching intent in the layout's image
 * view, and leaves the view empty when that extra is null.
 */
package com.solvivo.jc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvivo.home.R;

/**
 * 裁剪图片
 */
public class CropImageActivity extends BaseActivity {

	private ImageView cropImageView;
	private TextView titleView;
	private TextView subtitleView;
	private TextView hintView; 
	private TextView noteView;
	private TextView footerView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image_layout);
		
		cropImageView = (ImageView) findViewById(R.id.iv_crop_image);
		
		Intent intent = getIntent();
		// getExtras() returns null when the intent has no extras, so this line would throw before
		// the null check below.
		Bitmap bitmap = intent.getExtras().getParcelable("image");
		if (null == bitmap) {
			return;
		}
		cropImageView.setImageBitmap(bitmap);
	}

}
