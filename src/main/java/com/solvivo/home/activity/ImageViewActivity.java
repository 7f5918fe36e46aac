/*
 * Shows the image whose address arrives in the "url" intent extra, loaded through the shared
 * Universal Image Loader instance, and closes when the image is tapped.
 */
package com.solvivo.home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;

public class ImageViewActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageviewactivity);
		
		ImageView iv_image = (ImageView)findViewById(R.id.iv_image);
		ImageLoader mImageLoader = ImageLoader.getInstance();
		
		String url = getIntent().getStringExtra("url");
		mImageLoader.displayImage(url, iv_image);
		// Tapping the image finishes the activity, returning to the screen that opened it.
		iv_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageViewActivity.this.finish();
			}
		});
		
	}
}
