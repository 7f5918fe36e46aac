package com.pelmetro.homecloud.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pelmetro.homecloud.utils.LoaderImageExpandUtil;

/**
 * 可缩放的大图，与 com.solvivo.jc.widget.ImageViewTouchBase 为同一个控件；
 * setYxdCacheImage 加载网络图片(先显示 defaultImage)。
 */
public class ImageViewTouchBase extends com.solvivo.jc.widget.ImageViewTouchBase {

	public ImageViewTouchBase(Context context) {
		super(context);
	}

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 加载网络图片
	 *
	 * @param url 图片地址
	 * @param defaultImage 加载完成前显示的图，0 为不显示
	 * @param maxKb 图片大小上限(KB)，由加载器按控件大小缩小
	 */
	public void setYxdCacheImage(String url, int defaultImage, int maxKb) {
		if (defaultImage > 0) {
			setImageResource(defaultImage);
		}
		LoaderImageExpandUtil.displayImage(url, this, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, android.view.View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					setBitmap(loadedImage, true, true);
				}
			}
		});
	}
}
