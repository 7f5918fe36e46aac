/*
 * Shows a picture fetched by URL through the shared RemotePictureManager. setImage asks the
 * manager for the bitmap first; if none is ready it shows the default resource, marks the load
 * LOADING and keeps a local broadcast receiver registered. A single static observer turns each
 * manager notification into a broadcast carrying URL, bitmap, success flag and token. Every
 * registered view checks the URL against its own current URL, applies the bitmap or default image,
 * then unregisters. Detaching unregisters the receiver, and reattaching restarts a load that was
 * cut off that way.
 */
package com.pelmetro.homecloud.view.zxbxlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.manager.RemotePictureManager;
import com.pelmetro.homecloud.utils.ImageUtils;

import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

public class RemoteImageView extends ImageView
{
	private static final String MSG_BUNDLE_NAME = "MSG_BUNDLE_NAME";
	private static final String MSG_IMAGE_URL = "MSG_IMAGE_URL";
	private static final String MSG_IMAGE_BITMAP = "MSG_IMAGE_BITMAP";
	private static final String MSG_IMAGE_SUCCESS = "MSG_IMAGE_SUCCESS";
	private static String mAction = "com.solvivo.org.agent.ImageRefresh";
	private static final String MSG_IMAGE_TOKEN = "MSG_IMAGE_TOKEN";
	/**
	 * Random per class load; receivers drop any broadcast whose token differs, so only broadcasts
	 * built by this class are acted on.
	 */
	private static final String mToken = UUID.randomUUID().toString();

	private RemoteImageView mSelf = null;
	private Context mContext = null;
	private String mCurrentImageURL = null;
	private int mDefaultImageId = -1;
	private float mRoundPx = 6;
	// 默认是不圆角化的
	private boolean mIsRounded = false;
	/**
	 * Tracks the load for mCurrentImageURL; setImage skips a repeated URL while this is SUCCESS or
	 * LOADING.
	 */
	private imageLoadingStatus mCurrentImageStatus = imageLoadingStatus.NULL;

	private static RemotePictureManager mRrm = null;
	private static RemoteResourceManagerObserver mRo = null;
	private BroadcastReceiverWrapper mReceiver = null;

	private enum imageLoadingStatus
	{
		SUCCESS(1), FAILED(0), LOADING(2), NULL(-1);

		private int s;

		private imageLoadingStatus(int _s)
		{
			s = _s;
		}

		public int getStatus()
		{
			return s;
		}

		public static boolean isSuccess(int _s)
		{
			return _s == SUCCESS.s;
		}

		public static boolean isLoading(int _s)
		{
			return _s == LOADING.s;
		}
	}

	public RemoteImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		mSelf = this;
	}

	/**
	 * Runs once when the class loads, so one observer on the manager serves every view.
	 */
	static
	{
		mRrm = SolviVoApplication.getSelf().getRemoteResourceManager();
		mRo = new RemoteResourceManagerObserver();
		mRrm.addObserver(mRo);
	}

	/**
	 * Runs on whatever thread the manager notifies from; the broadcast moves the result to each
	 * registered receiver on the main thread. It is a local broadcast, which stays in this process,
	 * so the bitmap is handed over as it is and never copied through the binder, whose limit a
	 * photo-sized bitmap exceeds.
	 */
	private static class RemoteResourceManagerObserver implements Observer
	{

		@Override
		public void update(Observable observable, Object data)
		{
			// data must be a Request; any other object fails this cast.
			RemotePictureManager.Request request = (RemotePictureManager.Request) data;

			Bundle mData = new Bundle();
			mData.putString(MSG_IMAGE_URL, request.url);
			mData.putParcelable(MSG_IMAGE_BITMAP, request.image);
			mData.putBoolean(MSG_IMAGE_SUCCESS, request.success);
			mData.putString(MSG_IMAGE_TOKEN, mToken);

			Intent intent = new Intent();
			intent.setAction(mAction);
			intent.setPackage(SolviVoApplication.getSelf().getPackageName());
			intent.putExtra(MSG_BUNDLE_NAME, mData);
			LocalBroadcastManager.getInstance(SolviVoApplication.getSelf()).sendBroadcast(intent);
		}
	}

	private Bitmap getPicture(String request)
	{
		return mRrm.getPicture(request);
	}

	public void setIsRounded(boolean isRounded)
	{
		mIsRounded = isRounded;
	}

	private class BroadcastReceiverWrapper
	{
		private Context ct = null;
		/**
		 * Stops double registration and lets unRegisterAction be called when nothing is
		 * registered; onAttachedToWindow reads it too.
		 */
		private boolean isRegisted = false;
		private IntentFilter filter = null;

		private BroadcastReceiver receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				Bundle mData = intent.getBundleExtra(MSG_BUNDLE_NAME);
				if (mData == null || !mToken.equals(mData.getString(MSG_IMAGE_TOKEN)))
				{
					return;
				}

				// Every registered view gets every broadcast, so each keeps only the result for
				// its own current URL; a URL already replaced by a later setImage is ignored.
				if (mData.getString(MSG_IMAGE_URL).equals(mCurrentImageURL))
				{
					if (mData.getBoolean(MSG_IMAGE_SUCCESS))
					{
						Bitmap im = (Bitmap) mData.getParcelable(MSG_IMAGE_BITMAP);
						if (mIsRounded)
						{
							im = ImageUtils.getRoundedCornerBitmap(im, mRoundPx);
						}
						mSelf.setImageBitmap(im);
						mCurrentImageStatus = imageLoadingStatus.SUCCESS;
					}
					else
					{
						if (mDefaultImageId != -1)
						{
							mSelf.setImageResource(mDefaultImageId);
						}
						mCurrentImageStatus = imageLoadingStatus.FAILED;
					}

					// Once the current URL is resolved, the view stops listening until the next
					// setImage registers again.
					unRegisterAction();
				}
			}
		};

		public void registerAction()
		{
			if (!isRegisted)
			{
				if (filter == null)
				{
					filter = new IntentFilter();
					filter.addAction(mAction);
				}

				LocalBroadcastManager.getInstance(ct).registerReceiver(receiver, filter);
				isRegisted = true;
			}
		}

		public void unRegisterAction()
		{
			try
			{

				if (isRegisted && receiver != null)
				{
					LocalBroadcastManager.getInstance(ct).unregisterReceiver(receiver);
					isRegisted = false;
				}

			}
			catch (Exception e)
			{
			}

		}

		public BroadcastReceiverWrapper(Context c)
		{
			ct = c;
			registerAction();
		}
	}

	public void setImage(String url, int defaultImage, float roundPx)
	{
		if (!url.startsWith("http://") || (mCurrentImageURL != null && url.contentEquals(mCurrentImageURL) && (imageLoadingStatus.isSuccess(mCurrentImageStatus.getStatus()) || imageLoadingStatus.isLoading(mCurrentImageStatus.getStatus()))))
			return;

		mCurrentImageURL = url;

		// The receiver is created once per view and re-registered for each new load.
		if (mReceiver == null)
		{
			mReceiver = new BroadcastReceiverWrapper(mContext);
		}
		else
		{
			mReceiver.registerAction();
		}

		// -1 keeps the earlier default image; likewise a roundPx of zero or less keeps the current
		// radius, which starts at 6.
		if (defaultImage != -1)
		{
			mDefaultImageId = defaultImage;
		}

		if (roundPx > 0)
		{
			mRoundPx = roundPx;
		}

		// A bitmap the manager already has is shown at once and the receiver dropped; otherwise
		// the default image stands in until the broadcast arrives.
		Bitmap im = getPicture(url);
		if (im != null)
		{
			if (mIsRounded)
			{
				im = ImageUtils.getRoundedCornerBitmap(im, mRoundPx);
			}
			setImageBitmap(im);
			mCurrentImageStatus = imageLoadingStatus.SUCCESS;
			mReceiver.unRegisterAction();
		}
		else
		{
			if (mDefaultImageId != -1)
			{
				setImageResource(mDefaultImageId);
			}
			mCurrentImageStatus = imageLoadingStatus.LOADING;
		}
	}

	public void setImage(String url, int defaultImage)
	{
		setImage(url, defaultImage, mRoundPx);
	}

	public void setImage(String url)
	{
		setImage(url, mDefaultImageId, mRoundPx);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Only a load whose receiver was unregistered by a detach can have missed its result; a
		// load started before the first attach is still listening and is not requested again.
		if (mCurrentImageURL != null && mCurrentImageStatus == imageLoadingStatus.LOADING && mReceiver != null
				&& !mReceiver.isRegisted)
		{
			// Reset to NULL so the repeat-URL check in setImage does not skip this request.
			mCurrentImageStatus = imageLoadingStatus.NULL;
			setImage(mCurrentImageURL);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Unregistering leaves the status LOADING, which onAttachedToWindow uses to restart the
		// load.
		if (mReceiver != null)
		{
			mReceiver.unRegisterAction();
		}
		super.onDetachedFromWindow();
	}
}
