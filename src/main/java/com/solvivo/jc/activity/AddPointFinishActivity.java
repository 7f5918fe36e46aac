/*
 * Shows a photo passed in as encoded bytes and overlays tag markers at the points passed in as a
 * serialized PointEntity list, using a TagView tied to the accelerometer listener of a
 * TagImageApp. loadPoints must run before setupTagView, which uses the decoded bitmaps and the
 * ImageTag list. Leaving by the header button or the back key sets the public static backPressed
 * flag before finishing, and onDestroy unregisters the sensor listener.
 */
package com.solvivo.jc.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.PointEntity;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.LogUtils;
import com.tagimage.app.base.TagImageApp;
import com.tagimage.app.domain.ImageTag;
import com.tagimage.app.view.TagView;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加按钮成功后的页面
 *
 *
 */
public class AddPointFinishActivity extends BaseActivity
	implements View.OnClickListener
{

	// 标签视图
	private TagView tagView;

	private ArrayList<ImageTag> imageTags = new ArrayList<ImageTag>();

	private ImageView imageView;

	public TagImageApp tagImageApp;

	private Bitmap tagBitmap;

	private FrameLayout container;

	private Bitmap photoBitmap;

	private String pageName; // 界面名称

	/**
	 * Static, and this class only ever sets it to true.
	 */
	public static boolean backPressed;// 点击了后退

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setView(R.layout.addpointsfinish);
		// 设置标题
		setTitle("我的图片");

		// 设置左菜单关闭功能，如果不需要左菜单则可不设置
		baseLayout.setLeft1("返回");
		// 传值
		loadPoints();
		// 设置TagView
		setupTagView();

		// 设置关闭点击事件，如果不需要左菜单则可不设置
		baseLayout.ll_header_left.setOnClickListener(this);

		Analytics.EventTracker.trackPage(LogUtils.pagePrefix + "-" + LogUtils.pageCategory + "-我的图片");
	}

	// 加载已经标记的点
	private void loadPoints()
	{

		byte[] bis = this.getIntent().getByteArrayExtra("bitmap");
		// getByteArrayExtra returns null when the extra is absent, so bis.length would throw; a
		// missing "list" extra fails the same way in the loop below.
		photoBitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
		tagBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tag);

		List<PointEntity> pointList = (List<PointEntity>) getIntent()
			.getSerializableExtra("list");

		for (PointEntity point : pointList)
		{
			// Only x and y are copied from each point into a new ImageTag.
			ImageTag imageTag = new ImageTag();
			imageTag.setX(point.getX());
			imageTag.setY(point.getY());
			imageTags.add(imageTag);

		}

	}

	private void setupTagView()
	{

		container = (FrameLayout) findViewById(R.id.fl);
		imageView = (ImageView) findViewById(R.id.imageview);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageBitmap(photoBitmap);

		tagImageApp = new TagImageApp(this);
		// init and resumeAccelSenor run before the TagView is built, since the view takes
		// tagImageApp.accelSenor; the same tag bitmap is passed for both of its bitmap arguments.
		tagImageApp.init();
		tagImageApp.resumeAccelSenor();

		tagView = new TagView(this, tagImageApp.accelSenor, tagBitmap,
		        tagBitmap);

		// 设置标签点集合
		tagView.setView(imageTags);

		// 照片上添加tag
		container.addView(tagView);
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		// 左侧返回按钮
		case R.id.ll_header_left:
			backPressed = true;
			this.finish();
			break;
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		backPressed = true;
		this.finish();

	}

	@Override
	protected void onDestroy()
	{
		// 停止监听加速度传感器
		((SensorManager) getSystemService(SENSOR_SERVICE))
			.unregisterListener(tagImageApp.accelSenor);
		super.onDestroy();
	}
}
