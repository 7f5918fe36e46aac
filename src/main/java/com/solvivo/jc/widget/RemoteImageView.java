/*
 * A static initializer attaches one ImageUpdateObserver to the application's ImageManager at class
 * load. That observer repackages every finished request (url, bitmap, success flag) into a bundle
 * with a per-process token. loadImage first asks the manager for a bitmap; on a miss it shows the
 * default image, marks the view LOADING and waits on its ImageRequestReceiver, which accepts only
 * broadcasts carrying the token and the view's current url. mState decides whether a repeated
 * loadImage call for the same url is skipped, while detach and reattach unregister and re-request
 * as needed.
 */
package com.solvivo.jc.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solvivo.jc.AgentApp;
import com.solvivo.jc.manager.ImageManager;
import com.solvivo.jc.utils.BitmapUtils2;

import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

/**
 * ImageView that loads an http url through one shared ImageManager. Results come back as a local
 * broadcast, and each view keeps a receiver registered only while its own image is pending.
 */
public class RemoteImageView extends ImageView {
	private static final String KEY_URL = "MSG_IMAGE_URL";
	private static final String KEY_BITMAP = "MSG_IMAGE_BITMAP";
	private static final String KEY_BUNDLE = "MSG_BUNDLE_NAME";
	private static final String KEY_SUCCESS = "MSG_IMAGE_SUCCESS";
	private static final String KEY_TOKEN = "MSG_IMAGE_TOKEN";
	/**
	 * Random per class load; receivers drop any broadcast on this action that does not carry it.
	 */
	private static final String BROADCAST_TOKEN = UUID.randomUUID().toString();
	private static String IMAGE_REFRESH_ACTION = "com.solvivo.org.agent.ImageRefresh";

	private static ImageManager imageManager = null;
	private static ImageUpdateObserver imageUpdateObserver = null;

	static {
		// Runs when the class is first used, so AgentApp's instance must exist by then; the one
		// observer serves every view.
		imageManager = AgentApp.getInstance().getImageManager();
		imageUpdateObserver = new ImageUpdateObserver();
		imageManager.addObserver(imageUpdateObserver);
	}

	private RemoteImageView mImageView = null;
	private Context mContext = null;
	private String mUrl = null;

	private enum ImageState {
		SUCCESS(1), FAILED(0), LOADING(2), NULL(-1);

		private int value;

		ImageState(int _s) {
			this.value = _s;
		}

		public int getValue() {
			return value;
		}

		public static boolean isSuccess(int _s) {
			return _s == SUCCESS.value;
		}

		public static boolean isLoading(int _s) {
			return _s == LOADING.value;
		}
	};

	/**
	 * NULL before any load, LOADING while a result is awaited, SUCCESS or FAILED once one arrives.
	 */
	private ImageState mState = ImageState.NULL;
	/**
	 * -1 means no default image; loadImage keeps the previous value when passed -1.
	 */
	private int mDefaultImage = -1;
	private float mRoundPx = 6.0f;
	private boolean mIsRounded = false;
	private ImageRequestReceiver mRequestReceiver = null;

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mImageView = this;
	}

	private Bitmap getBitmap(String url) {
		return imageManager.getBitmap(url);
	}

	public void setIsRounded(boolean isRounded) {
		mIsRounded = isRounded;
	}

	public void loadImage(String url, int defaultImage, float roundPx) {
		// url must not be null. Only plain http urls load; anything else, including https, leaves
		// the view unchanged.
		if (!url.startsWith("http://")) {
			return;
		}
		// A call is skipped only when the url matches the current one and that load succeeded or
		// is still pending; after FAILED or with a new url it proceeds.
		if (mUrl == null || !url.contentEquals(mUrl)
				|| (!ImageState.isSuccess(mState.getValue()) && !ImageState.isLoading(mState.getValue()))) {
			mUrl = url;
		} else {
			return;
		}

		// The receiver is registered before getBitmap is asked, so the view is already listening
		// if the image arrives later by broadcast.
		if (mRequestReceiver == null) {
			mRequestReceiver = new ImageRequestReceiver(mContext);
		} else {
			mRequestReceiver.register();
		}
		if (defaultImage != -1) {
			mDefaultImage = defaultImage;
		}
		if (roundPx > 0.0f) {
			mRoundPx = roundPx;
		}
		Bitmap im = getBitmap(url);
		// A hit is shown at once and needs no broadcast, so the receiver is released.
		if (im != null) {
			if (mIsRounded) {
				im = BitmapUtils2.getRoundedCornerBitmap(im, mRoundPx);
			}
			this.setImageBitmap(im);
			mState = ImageState.SUCCESS;
			mRequestReceiver.unregister();
		} else {
			if (mDefaultImage != -1) {
				this.setImageResource(mDefaultImage);
			}
			mState = ImageState.LOADING;
		}
	}

	public void loadImageWithDefault(String url, int defaultImage) {
		loadImage(url, defaultImage, mRoundPx);
	}

	public void setImage(String url) {
		loadImage(url, mDefaultImage, mRoundPx);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Only a load whose receiver was unregistered by a detach can have missed its result; a
		// load started before the first attach is still listening and is not requested again.
		if (mUrl != null && mState == ImageState.LOADING && mRequestReceiver != null
				&& !mRequestReceiver.mRegistered) {
			// Resetting to NULL makes loadImage treat the same url as new instead of skipping it.
			mState = ImageState.NULL;
			setImage(mUrl);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// A detached view stops receiving results; onAttachedToWindow asks again if a load was
		// still pending.
		if (mRequestReceiver != null) {
			mRequestReceiver.unregister();
		}
		super.onDetachedFromWindow();
	}

	private static class ImageUpdateObserver implements Observer {
		@Override
		public void update(Observable observable, Object data) {
			// data must be an ImageManager.ImageRequest; any other argument fails the cast.
			ImageManager.ImageRequest request = (ImageManager.ImageRequest) data;
			Bundle mData = new Bundle();
			mData.putString(KEY_URL, request.url);
			mData.putParcelable(KEY_BITMAP, request.bitmap);
			mData.putBoolean(KEY_SUCCESS, request.success);
			mData.putString(KEY_TOKEN, BROADCAST_TOKEN);

			Intent intent = new Intent();
			intent.setAction(IMAGE_REFRESH_ACTION);
			intent.setPackage(AgentApp.getInstance().getPackageName());
			intent.putExtra(KEY_BUNDLE, mData);
			// A local broadcast stays in this process, so the bitmap is handed over as it is and
			// never copied through the binder, whose limit a photo-sized bitmap exceeds.
			LocalBroadcastManager.getInstance(AgentApp.getInstance()).sendBroadcast(intent);
		}
	}

	private class ImageRequestReceiver {
		private Context mContext = null;
		private boolean mRegistered = false;
		private IntentFilter mFilter = null;
		private BroadcastReceiver mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle mData = intent.getBundleExtra(KEY_BUNDLE);
				// Broadcasts without the token or for another url, including one this view has
				// moved on from, are ignored and leave the receiver listening.
				if (mData == null || !BROADCAST_TOKEN.equals(mData.getString(KEY_TOKEN))) {
					return;
				}
				if (mUrl == null || !mUrl.equals(mData.getString(KEY_URL))) {
					return;
				}

				if (mData.getBoolean(KEY_SUCCESS)) {
					Bitmap im = (Bitmap) mData.getParcelable(KEY_BITMAP);
					if (mIsRounded) {
						im = BitmapUtils2.getRoundedCornerBitmap(im, mRoundPx);
					}
					mImageView.setImageBitmap(im);
					mState = ImageState.SUCCESS;
				} else {
					if (mDefaultImage != -1) {
						mImageView.setImageResource(mDefaultImage);
					}
					mState = ImageState.FAILED;
				}
				// Each pending load takes one result, after which the receiver stays released
				// until the next load registers it.
				ImageRequestReceiver.this.unregister();
			}
		};

		public ImageRequestReceiver(Context c) {
			mContext = c;
			register();
		}

		public void register() {
			// A second register call while registered does nothing, and the filter is built only
			// once.
			if (!mRegistered) {
				if (mFilter == null) {
					mFilter = new IntentFilter();
					mFilter.addAction(IMAGE_REFRESH_ACTION);
				}
				LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, mFilter);
				mRegistered = true;
			}
		}

		public void unregister() {
			// Does nothing when not registered; any exception from the broadcast manager is
			// discarded.
			try {
				if (mRegistered && mReceiver != null) {
					LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
					mRegistered = false;
				}
			} catch (Exception e) {
			}
		}
	}
}
