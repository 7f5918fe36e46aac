package com.solvivo.telvivel.manager.image;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Loads the chat's images (avatars, pictures; http or file:// URIs) into image views through
 * Universal Image Loader, showing the given drawable while loading, for an empty URI and on failure.
 */
public class ImageUtils {

	private static ImageLoader loader(ImageView view) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(view.getContext().getApplicationContext()));
		}
		return loader;
	}

	private static DisplayImageOptions options(int defaultRes) {
		return new DisplayImageOptions.Builder().showImageOnLoading(defaultRes).showImageForEmptyUri(defaultRes)
				.showImageOnFail(defaultRes).cacheInMemory(true).cacheOnDisk(true).build();
	}

	/** Shows the image at uri (http or file://) in view. */
	public static void displayImage(String uri, ImageView view, int defaultRes) {
		loader(view).displayImage(uri, view, options(defaultRes));
	}

	/** Shows the image at url in view, the default drawable where there is none. */
	public static void setImage(String url, int defaultRes, ImageView view) {
		displayImage(url, view, defaultRes);
	}
}
