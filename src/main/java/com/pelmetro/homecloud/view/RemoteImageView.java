/*
 * Image view that loads a URL through Universal Image Loader, using sourceID as the placeholder
 * while loading, for an empty URL and on failure, and can crop the result to a circle. With the
 * circle option, the loaded bitmap is replaced by ImageUtils.getCircleBitmap's output. The
 * placeholder is used instead, also made circular, when no bitmap arrives or loading fails.
 * setYxdCacheImage hands the URL to LoaderImageExpandUtil instead.
 */
package com.pelmetro.homecloud.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.utils.ImageUtils;
import com.pelmetro.homecloud.utils.LoaderImageExpandUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class RemoteImageView extends ImageView{
	/**
	 * Lets the anonymous loading listener set bitmaps on this view.
	 */
	private RemoteImageView mSelf = null;

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSelf = this;
	}

	//缓存
	private static DisplayImageOptions options = null;

	public void setImage(String Url, final int sourceID , boolean isCircle){
		// Rebuilt on every call and stored in a static field shared by all instances; it caches in
		// memory and on disk and decodes as RGB_565.
		options = new DisplayImageOptions.Builder().showImageOnLoading(sourceID)
				.showImageForEmptyUri(sourceID).showImageOnFail(sourceID).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		final boolean isNeedCircle = isCircle;
		ImageLoader.getInstance().displayImage(Url, mSelf, options, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view,
										  Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				// Without the circle option, the loader's own display of the image is kept.
				if (isNeedCircle){
					if (loadedImage != null) {
						Bitmap bitmap = ImageUtils.getCircleBitmap(loadedImage);
						mSelf.setImageBitmap(bitmap);
					}else {
						Bitmap defaultbitmap = ImageUtils.getCircleBitmap(BitmapFactory.decodeResource(SolviVoApplication.getSelf().getResources(), sourceID));
						mSelf.setImageBitmap(defaultbitmap);
					}

				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
										FailReason failReason)
			{
				super.onLoadingFailed(imageUri, view, failReason);
				if (isNeedCircle){
					Bitmap defaultbitmap = ImageUtils.getCircleBitmap(BitmapFactory.decodeResource(SolviVoApplication.getSelf().getResources(), sourceID));
					mSelf.setImageBitmap(defaultbitmap);
				}
			}
		});
	}

	public void setYxdCacheImage(String url, final int defaultImage, int maxKb){
		LoaderImageExpandUtil.displayImage(url, mSelf);
	}
}
