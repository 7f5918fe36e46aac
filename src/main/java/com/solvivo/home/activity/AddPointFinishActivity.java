/*
 * Shows a captured photo with tag markers at the points handed over by the launching intent. The
 * photo arrives as encoded bytes under "bitmap" and the points as a serializable list under
 * "list". Each point's x and y become an ImageTag, which TagView draws with the tag drawable over
 * the photo. The TagImageApp accelerometer is resumed when the view is built, and its listener is
 * unregistered in onDestroy. Both exit paths set the static isBackRequested flag before finishing.
 */
package com.solvivo.home.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.PointEntity;
import com.solvivo.home.utils.Analytics;
import com.solvivo.home.utils.LogUtils;
import com.tagimage.app.base.TagImageApp;
import com.tagimage.app.domain.ImageTag;
import com.tagimage.app.view.TagView;

import java.util.ArrayList;
import java.util.List;

/**
 * 完成添加点位页面
 */
public class AddPointFinishActivity extends BaseActivity implements View.OnClickListener {

	private Bitmap photoBitmap;
	private Bitmap tagBitmap;
	private ImageView imageView;
	private FrameLayout tagContainer;
	public TagImageApp tagImageApp;
	/**
	 * Static, so other classes can read it after this activity is gone. It is set to true on both
	 * exit paths and is never reset here.
	 */
	public static boolean isBackRequested;
	private String pageTitle;
	private TagView tagView;

	private ArrayList<ImageTag> imageTags = new ArrayList<ImageTag>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.addpointsfinish);
		setTitle("我的图片");
		setLeft1("返回");
		loadIntentData();
		initTagView();
		baseLayout.ll_header_left.setOnClickListener(this);
		Analytics.tracker.trackPage(LogUtils.appName + "-" + LogUtils.versionName + "-我的图片");
	}

	private void loadIntentData() {
		byte[] bis = getIntent().getByteArrayExtra("bitmap");
		// Both extras are required: a missing "bitmap" would throw when its length is read, and a
		// missing "list" would throw when it is iterated.
		photoBitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
		tagBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tag);
		@SuppressWarnings("unchecked")
		List<PointEntity> pointList = (List<PointEntity>) getIntent().getSerializableExtra("list");
		for (PointEntity point : pointList) {
			ImageTag imageTag = new ImageTag();
			// Only the coordinates are copied from each PointEntity into the tag.
			imageTag.setX(point.getX());
			imageTag.setY(point.getY());
			imageTags.add(imageTag);
		}
	}

	// 标记位置
	private void initTagView() {
		tagContainer = (FrameLayout) findViewById(R.id.fl);
		imageView = (ImageView) findViewById(R.id.imageview);
		// FIT_XY stretches the photo to fill the view, ignoring its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageBitmap(photoBitmap);
		tagImageApp = new TagImageApp(this);
		tagImageApp.init();
		// The accelerometer is resumed here and released in onDestroy.
		tagImageApp.resumeAccelSenor();
		tagView = new TagView(this, tagImageApp.accelSenor, tagBitmap, tagBitmap);
		tagView.setView(imageTags);
		tagContainer.addView(tagView);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_header_left:
			isBackRequested = true;
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		isBackRequested = true;
		finish();
	}

	@Override
	protected void onDestroy() {
		((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(tagImageApp.accelSenor);
		super.onDestroy();
	}

}
