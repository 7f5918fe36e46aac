package com.pelmetro.homecloud.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelmetro.homecloud.SolviVoApplication;

/**
 * 用 universal-image-loader 显示网络/本地(file://)图片
 */
public class LoaderImageExpandUtil {

	private static ImageLoader getLoader() {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(SolviVoApplication.getSelf()));
		}
		return loader;
	}

	private static DisplayImageOptions options(int defaultImage) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
		if (defaultImage > 0) {
			builder.showImageOnLoading(defaultImage).showImageForEmptyUri(defaultImage).showImageOnFail(defaultImage);
		}
		return builder.build();
	}

	public static void displayImage(String url, ImageView imageView) {
		displayImage(url, imageView, 0);
	}

	/** defaultImage：加载中、地址为空和加载失败时显示的图，0 为不显示 */
	public static void displayImage(String url, ImageView imageView, int defaultImage) {
		getLoader().displayImage(url, imageView, options(defaultImage));
	}

	public static void displayImage(String url, ImageView imageView, ImageLoadingListener listener) {
		getLoader().displayImage(url, imageView, options(0), listener);
	}
}
