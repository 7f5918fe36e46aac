/*
 * Shows one picture cropped and scaled to fit the screen area, lets the user place tag points on
 * it, and publishes a point to the server. scaleBitmap stores the original size, scale factors,
 * crop size and orientation in static fields. The publish button uses those values to turn each
 * point's on-screen x/y into picture coordinates before PublishPointTask sends the first one. Taps
 * on AddPointsView reach addTheme, which opens SearchProductsActivity for a result;
 * onActivityResult then shows the publish button, the tip and drag detection. A successful publish
 * lowers counters held by IWDotIndexActivity and closes the screen.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.solvivo.home.R;
import com.solvivo.jc.entity.PictureEntity;
import com.solvivo.jc.entity.PointEntity;
import com.solvivo.jc.entity.PointList;
import com.solvivo.home.net.ApiClient;
import com.solvivo.home.utils.Analytics;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.jc.widget.AddPointsView;
import com.solvivo.zxb.addpoints.inter.AddThemeInter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AddPointIndexActivity extends BaseActivity implements View.OnClickListener, AddThemeInter {
	private ImageView imageView;
	private boolean tipsEnabled = true;
	private AddPointsView addPointsView;
	private RelativeLayout screenLayout;
	/**
	 * Height of the container used as the visible image area. It is static, so once it is nonzero
	 * it is kept for later instances and changes only through the pre-draw listener.
	 */
	public static int screenHeight = 0;

	private RelativeLayout loadingContainer;
	private LinearLayout reloadLayer;
	private ProgressBar progressBar;
	private TextView tipsView;

	private boolean loadEnabled = true;
	private PictureEntity pictureEntity;

	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_launcher).showImageForEmptyUri(R.drawable.ic_launcher)
			.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true).cacheOnDisc(true)
			.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	private Bitmap currentBitmap;
	/**
	 * Pixel size of the last downloaded bitmap before cropping, read when converting points back
	 * to picture coordinates.
	 */
	public static int imageWidth;
	public static int imageHeight;
	private String orientation;
	/**
	 * Size of the centred crop, in original pixels, before the matrix shrinks it.
	 */
	public static int scaledImageWidth;
	public static int scaledImageHeight;
	/**
	 * Screen-to-image ratios: width is screen width over image width, height is container height
	 * over image height. The larger one picks the crop, and publishing divides by it.
	 */
	public static float heightScale, widthScale;
	private Dialog progressDialog;
	/**
	 * The same list instance is handed to PointList in onCreate, and the publish loop rewrites its
	 * entries in place.
	 */
	private ArrayList<PointEntity> pointList = new ArrayList<PointEntity>();// 本地集合
	public static boolean pointMoved = false; // 点的选择是否在选择过之后移动过
	private boolean imageLoaded; // 标记图片是否加载成功
	/**
	 * Index into IWDotIndexActivity.pictureList, kept as the intent string and parsed only after a
	 * successful publish.
	 */
	private static String position;
	SharedPreferences sharedPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.addpoint_index_layout);
		setHeaderTitle("图片标记");

		setLeft1("取消");
		initViews();
		setupPublishButton();

		// Hands the local list over before any tap can reach addTheme, which tests
		// PointList.pointList.
		PointList.setPointList(pointList);

		// Configures the loader singleton on every creation, before getInstance is used to
		// download.
		initImageLoader(this);
		imageLoader = ImageLoader.getInstance();
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// The intent must carry a PictureEntity under this key, because loadImage below
		// dereferences it.
		pictureEntity = (PictureEntity) getIntent().getSerializableExtra("PictureEntitySelected");
		position = getIntent().getStringExtra("position");

		addPointsView.setAddThemeInter(this);
		loadImage(pictureEntity.picurl);

		Analytics.AnalyticsTracker.trackPage(LogUtils.appName + "-" + LogUtils.versionName + "-图片标记");
	}

	private void initViews() {
		imageView = (ImageView) findViewById(R.id.iv);
		addPointsView = (AddPointsView) findViewById(R.id.addPointsView);
		tipsView = (TextView) findViewById(R.id.tv_ts);
		tipsView.setVisibility(View.VISIBLE);
		screenLayout = (RelativeLayout) findViewById(R.id.ll_screen);
		loadingContainer = (RelativeLayout) findViewById(R.id.pageloadingContainer);
		reloadLayer = (LinearLayout) findViewById(R.id.clickReloadLayer);
		progressBar = (ProgressBar) findViewById(R.id.progress);
	}

	private void setupPublishButton() {
		baseLayout.ll_header_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-移动标点页", "点击", "发布");
				// With no points, only a toast is shown and nothing is sent.
				if (pointList.size() > 0) {
					for (int i = 0; i < pointList.size(); i++) {
						PointEntity pointEntity = pointList.get(i);
						// Vertical crop: the height was fitted and a centred column was cut out.
						// For an 800×1000 image, heightScale 1.6 and crop width 675, a tap at
						// (540, 800) gives y_after 500 and x_after 337.5 + (800-675)/2 = 337.5 +
						// 62 = 399.5.
						if ("vertical".equals(orientation)) {
							pointEntity.setY_after(pointEntity.getY() / heightScale);
							pointEntity.setX_after(pointEntity.getX() / heightScale + (imageWidth - scaledImageWidth)
									/ 2);
							pointList.set(i, pointEntity);
							LogUtils.log("cj", pointList.get(i).getX() + " " + pointList.get(i).getY() + " "
									+ pointList.get(i).getX_after() + " " + pointList.get(i).getY_after());
						} else if ("horizontal".equals(orientation)) {
							// Horizontal crop: the width was fitted and a band was cut from the
							// middle. For a 1080×2000 image, widthScale 1.0 and crop height 1600,
							// y_after is y + 200.
							pointEntity.setX_after(pointEntity.getX() / widthScale);
							pointEntity.setY_after(pointEntity.getY() / widthScale + (imageHeight - scaledImageHeight)
									/ 2);
							pointList.set(i, pointEntity);
							LogUtils.log("cj", pointList.get(i).getX() + " " + pointList.get(i).getY() + " "
									+ pointList.get(i).getX_after() + " " + pointList.get(i).getY_after());
						}
					}
					// Starts only after every entry has x_after and y_after set, because the task
					// reads them on its worker thread.
					new PublishPointTask().execute();
				} else {
					ToastUtils.showToast(mContext, "至少添加一个标签");
				}
			}
		});
		reloadLayer.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Retry path: showLoadFailed is the only method here that makes the reload layer visible.
		case R.id.clickReloadLayer:
			loadImage(pictureEntity.picurl);
			break;
		}
	}

	// 加载图片
	public void loadImage(String url) {
		// Asks for a copy resized to the screen width in both dimensions. pictureEntity.picurl
		// keeps the original URL for reloads.
		final String murl = StringUtils.getResizedImageUrl(url, mApp.screenWidth, mApp.screenWidth, true);
		imageLoader.loadImage(murl, displayOptions, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				showLoading();
				LogUtils.log("cj", pictureEntity.picurl);
				LogUtils.log("cj", murl);
				imageLoaded = false;
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				LogUtils.log("cj", "22222222222");
				showLoadFailed();
				imageLoaded = false;
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				hideLoading();
				// FIT_XY stretches the cropped bitmap over the whole view.
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// A null crop, from running out of memory or a bad size, is handled like a failed
				// download.
				currentBitmap = scaleBitmap(loadedImage);
				if (currentBitmap == null) {
					showLoadFailed();
					imageLoaded = false;
					return;
				}
				imageView.setImageBitmap(currentBitmap);
				// Only a loaded image lets addTheme start tagging.
				imageLoaded = true;
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				imageLoaded = false;
			}
		});
	}

	// 缩小图片
	private Bitmap scaleBitmap(Bitmap bmp) {
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// On the first load screenHeight is the container's height as laid out so far (0 before
		// the first layout pass); the pre-draw listener keeps it for later loads.
		if (screenHeight == 0) {
			screenHeight = screenLayout.getMeasuredHeight();
			ViewTreeObserver vto = screenLayout.getViewTreeObserver();
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				public boolean onPreDraw() {
					int height = screenLayout.getMeasuredHeight();
					screenHeight = height;
					return true;
				}
			});
		}
		int screnHeight = screenHeight;

		LogUtils.log("cj", screnHeight + "");
		Matrix matrix = new Matrix();
		int imgWidth = bmp.getWidth();
		int imgHeight = bmp.getHeight();
		imageWidth = imgWidth;
		imageHeight = imgHeight;
		widthScale = (float) screenWidth / imgWidth;
		heightScale = (float) screnHeight / imgHeight;
		try {
			int imgW = 0, imgH = 0, x = 0, y = 0;
			// Equal ratios also take this branch. The full width is kept and a centred band of
			// height screnHeight / widthScale is cut. For example, a 1080×2000 image gives ratios
			// 1.0 and 0.8 and a 1080×1600 crop starting at y = 200.
			if (widthScale >= heightScale) {
				imgW = imgWidth;
				imgH = (int) (screnHeight / widthScale);
				scaledImageWidth = imgW;
				scaledImageHeight = imgH;
				x = 0;
				y = (imgHeight - imgH) / 2;
				orientation = "horizontal";
				// Only shrinks the crop: a ratio above 1 is capped at 1, so small images are not
				// enlarged here.
				matrix.postScale(widthScale > 1 ? 1 : widthScale, widthScale > 1 ? 1 : widthScale);
			} else if (widthScale < heightScale) {
				imgW = (int) (screenWidth / heightScale);
				imgH = imgHeight;
				scaledImageWidth = imgW;
				scaledImageHeight = imgH;
				x = (imgWidth - imgW) / 2;
				y = 0;
				orientation = "vertical";
				matrix.postScale(heightScale > 1 ? 1 : heightScale, heightScale > 1 ? 1 : heightScale);
			}
			Bitmap bitmap = null;
			try {
				// An OutOfMemoryError is swallowed, so bitmap stays null.
				bitmap = Bitmap.createBitmap(bmp, x, y, imgW, imgH, matrix, true);
			} catch (OutOfMemoryError e) {
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request and result codes are ignored; this only reacts to whether any points exist
		// now.
		if (pointList != null && pointList.size() > 0) {
			LogUtils.log("cj", "pointList.size() = " + pointList.size());
			setRight1("发布");
			addPointsView.invalidate();
			// The "show" preference remembers the second tip. The first time it is shown and
			// "true" is stored; after that the tip is hidden straight away.
			sharedPrefs = getSharedPreferences("show", Context.MODE_PRIVATE);
			String maskings = sharedPrefs.getString("show", "false");
			if (!StringUtils.isNullOrEmpty(maskings) && !maskings.equals("false")) {
				tipsView.setVisibility(View.GONE);
			} else {
				tipsView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.point_tips_2));
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString("show", "true");
				editor.commit();
			}

			// A new listener is set on each such result. Returning false leaves the events for
			// AddPointsView itself.
			addPointsView.setOnTouchListener(new View.OnTouchListener() {
				// 按下时的位置
				float x = 0, y = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-移动标点页", "滑动", "移动标点");
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						x = event.getX();
						y = event.getY();
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						// A release more than 20 px from the press on either axis counts as a
						// drag. It hides the tip and sets pointMoved, which lets addTheme open
						// another search.
						if (Math.abs(event.getX() - x) > 20 || Math.abs(event.getY() - y) > 20) {
							tipsView.setVisibility(View.GONE);
							pointMoved = true;
						}
					}
					return false;
				}
			});
		}
	}

	/**
	 * Global setup: disk cache without a size limit, newest request first, below-normal thread
	 * priority, and one cached size per image in memory.
	 */
	public static void initImageLoader(Context context) {
		File cacheDir = StorageUtils.getCacheDirectory(context);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().discCache(new UnlimitedDiskCache(cacheDir))
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Needs a loaded currentBitmap. PNG is lossless, so the quality value 100 has no effect.
	 */
	protected void startFinishActivity() {

		Intent intent = new Intent(this, AddPointFinishActivity.class);
		// 压缩图片
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		currentBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] bitmapByte = baos.toByteArray();
		intent.putExtra("bitmap", bitmapByte);
		intent.putExtra("list", pointList);
		startActivity(intent);

	}

	@Override
	public void addTheme(float x, float y) {
		// A new tag is allowed only on a loaded image, and only when no point exists yet or a
		// point was dragged after being placed.
		if ((PointList.pointList.size() == 0 || pointMoved) && imageLoaded) {
			Intent intent = new Intent(mContext, SearchProductsActivity.class);
			intent.putExtra("pointx", x);
			intent.putExtra("pointy", y);
			LogUtils.log("cj", x + "  " + y + "  " + orientation + imageWidth + "  " + imageHeight);
			// Request code 100; onActivityResult does not check it.
			startActivityForResult(intent, 100);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Progress state: spinner visible, reload layer hidden. Exceptions from missing views are
	 * ignored.
	 */
	protected void showLoading() {
		try {
			reloadLayer.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			loadingContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	/**
	 * Hides the whole loading overlay after a successful download.
	 */
	protected void hideLoading() {
		try {
			reloadLayer.setVisibility(View.GONE);
			loadingContainer.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * Failure state: the overlay stays up, with the reload layer visible instead of the spinner.
	 */
	protected void showLoadFailed() {
		try {
			loadingContainer.setVisibility(View.VISIBLE);
			reloadLayer.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * Shows the same views as showLoading.
	 */
	private void showLoadingState() {
		try {
			reloadLayer.setVisibility(View.GONE);
			loadingContainer.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	/**
	 * 发布标点的异步类
	 */
	private final class PublishPointTask extends AsyncTask<String, Void, Object> {
		/**
		 * Records the failure. onPostExecute relies only on the null result, which leads to the
		 * network error toast.
		 */
		private Exception taskError;
		/**
		 * Checked once, at the start of publishPoint, so it cannot stop a request that is already
		 * running.
		 */
		private boolean cancelled;

		@Override
		protected Object doInBackground(String... params) {
			return publishPoint(params);
		}

		protected Object publishPoint(String... params) {
			Object result = null;
			if (cancelled) {
				return null;
			}

			try {
				HashMap<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("messagename", "PublishPoint");
				paramMap.put("soufunid", mApp.getUserInfo().soufunid);
				// Only the first point is sent, using the picture coordinates computed by the
				// publish button.
				paramMap.put("productid", pointList.get(0).productid);
				paramMap.put("picid", pictureEntity.picid);
				paramMap.put("picx", String.valueOf(pointList.get(0).x_after));
				paramMap.put("picy", String.valueOf(pointList.get(0).y_after));
				paramMap.put("cityid", pointList.get(0).cityid);
				// Fixed source value sent with every publish request.
				paramMap.put("source", "12");
				LogUtils.log("cj", "发布标点参数 == soufunid =" + mApp.getUserInfo().soufunid + ",Productid = "
						+ pointList.get(0).productid + ",cityid = " + pointList.get(0).cityid + ",picid = "
						+ pictureEntity.picid + ",picx = " + String.valueOf(pointList.get(0).x_after) + ",picy = "
						+ String.valueOf(pointList.get(0).y_after) + " source = 12");
				result = ApiClient.request(paramMap, com.solvivo.jc.entity.Result.class);

			} catch (Exception e) {
				e.printStackTrace();
				taskError = e;
			}

			return result;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ToastUtils.showProgressDialog(mContext, "正在处理，请等待...");
		}

		@Override
		protected void onPostExecute(Object result) {
			if (progressDialog != null)
				progressDialog.dismiss();
			com.solvivo.jc.entity.Result mResult = (com.solvivo.jc.entity.Result) result;

			if (mResult != null) {
				// "1" means success; any other value shows the server's message.
				if ("1".equals(mResult.result)) {
					// Keeps IWDotIndexActivity's counters in step: one fewer remaining tag
					// overall, and one fewer untagged point for the picture at position.
					IWDotIndexActivity.remainingTags--;
					IWDotIndexActivity.pictureList.get(Integer.parseInt(position)).setnopointnum(
							String.valueOf(Integer.parseInt(IWDotIndexActivity.pictureList.get(Integer
									.parseInt(position)).getnopointnum())
									- 1));
					ToastUtils.showToast(mContext, "发布成功");
					finish();
				} else {
					ToastUtils.showToast(mContext, mResult.message);
				}
			} else {
				ToastUtils.showToast(mContext, "网络连接有异常，请稍后再试！");
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			cancelled = true;
		}
	}
}
