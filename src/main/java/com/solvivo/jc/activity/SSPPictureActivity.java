/*
 * Shows a swipeable, zoomable gallery of the pictures attached to one entry, passed in as a
 * serialized Picture under "info". A comma-separated list of local full-size paths is preferred
 * over the remote picture list. urlSource records which list was used: getView decodes local files
 * itself and hands remote ones to ImageLoader2. A single tap closes the screen, and both the page
 * view and the close tap are logged through EventTracker.
 */
package com.solvivo.jc.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import com.solvivo.home.R;
import com.solvivo.jc.entity.Picture;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.Analytics.EventTracker;
import com.solvivo.jc.widget.ImageViewTouchBase;
import com.solvivo.jc.widget.SolvivoGallery;

public class SSPPictureActivity extends BaseActivity implements SolvivoGallery.GalleryListener {
	public static int screenWidth;
	public static int screenHeight;
	public static boolean[] checkedFlags;
	public static String lastUrl = "";
	public static int currentIndex = 0;
	private SolvivoGallery gallery;
	private String[] imageUrls;
	private int imageCount;
	private Picture picture;
	private Error oomError;
	private boolean loading = false;
	private int retryCount = 0;
	String[] remoteUrls;
	String[] localBigUrls;
	String picUrl;
	boolean useLocal = false;
	/**
	 * 0 means local paths and 1 means remote addresses. -1 means neither list had text, in which
	 * case imageUrls stays null and the gallery shows nothing.
	 */
	private int urlSource = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ssp_picture);
		picture = (Picture) getIntent().getSerializableExtra("info");
		if (!StringUtils.isNullOrEmpty(picture.picurl_loacl_big)) {
			// Each comma-separated entry becomes one gallery page, so "a.jpg,b.jpg" gives two
			// pages.
			imageUrls = picture.picurl_loacl_big.split(",");
			urlSource = 0;
		} else if (!StringUtils.isNullOrEmpty(picture.pictureurl)) {
			imageUrls = picture.pictureurl.split(",");
			urlSource = 1;
		}

		gallery = (SolvivoGallery) findViewById(R.id.gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		gallery.setAdapter(new GalleryAdapter(this));
		gallery.setOnItemSelectedListener(new ItemSelectedListener());
		gallery.setListener(this);

		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// The top of the visible frame is the status bar height, which is taken off the display
		// height so the stored height matches the usable area.
		int statusBarHeight = rect.top;
		screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight() - statusBarHeight;
		EventTracker.trackPage(LogUtils.appName + "-" + LogUtils.appVersion + "-A-随手拍相册详情页");
	}

	/**
	 * Decodes with RGB_565, two bytes per pixel instead of four, and records an OutOfMemoryError
	 * in oomError so the caller can retry; a successful decode clears it. sampleSize is read
	 * before it is incremented, so each call uses the current value and leaves the next one
	 * larger.
	 */
	public Bitmap decodeBitmap(String path) {
		Bitmap bm = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inSampleSize = sampleSize;
		try {
			sampleSize++;
			bm = BitmapFactory.decodeFile(path, opt);
			oomError = null;
		} catch (Error ex) {
			if (ex instanceof OutOfMemoryError) {
				oomError = ex;
			}
		}
		return bm;
	}

	/**
	 * Shared between getView and decodeBitmap; getView resets it to 1 before each picture so that
	 * one large image does not shrink the next.
	 */
	int sampleSize = 1;

	@Override
	public void onSingleTap() {
		this.finish();
		EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-A-随手拍相册详情页", "点击", "缩小");
	}

	class GalleryAdapter extends BaseAdapter {
		private Context context;

		public GalleryAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return imageUrls == null ? 0 : imageUrls.length;
		}

		@Override
		public Object getItem(int position) {
			// Positions outside the list are clamped to the first or last entry instead of
			// indexing out of range.
			if (position <= 0) {
				return imageUrls[0];
			} else if (position >= imageUrls.length - 1) {
				return imageUrls[imageUrls.length - 1];
			}
			return imageUrls[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			GalleryHolder holder = null;
			String url = imageUrls[position];
			if (convertView == null) {
				holder = new GalleryHolder();
				convertView = LayoutInflater.from(this.context).inflate(R.layout.soufungallery_item, null);
				holder.imageView = (ImageViewTouchBase) convertView.findViewById(R.id.siv_bg);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_headpic);
				convertView.setTag(holder);
			} else {
				holder = (GalleryHolder) convertView.getTag();
			}
			holder.imageView.setOriginal(true);
			if (urlSource == 0) {
				Bitmap src ;
				// retry with a growing sample size until decoding no longer runs out of memory
				sampleSize = 1;
				// Example: a first attempt at sample size 1 that runs out of memory is followed by
				// one at 2, then 3, each decoding fewer pixels, until a decode returns without
				// that error.
				do{
					src = decodeBitmap(url);
				}while(oomError!=null);
				// A file that cannot be decoded yields null, and the page is returned without a
				// picture.
				if (src == null) {
					return convertView;
				}
				Matrix m = new Matrix();
				int w = src.getWidth();
				int h = src.getHeight();
				// The decoded bitmap is then halved on both sides, so a 2000x1500 decode becomes
				// 1000x750 before it is shown.
				m.postScale(0.5f, 0.5f);
				Bitmap dstbmp = Bitmap.createBitmap(src, 0, 0, w, h, m, true);
				holder.imageView.setBitmap(dstbmp, true, true);
			} else if (urlSource == 1) {
				// Remote addresses go through the resize helper and the image loader, which shows
				// default_pic if loading fails.
				ImageLoader2.loadImageWithError(SSPPictureActivity.this, StringUtils.getResizedImageUrl(url, -1, -1, false),
						holder.imageView, R.drawable.default_pic);
			}
			return convertView;
		}

		class GalleryHolder {
			ImageViewTouchBase imageView;
			ProgressBar progressBar;
		}
	}

	private class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
}
