/*
 * Shows one picture scaled and cropped to the screen container, lets the user tap it to add a
 * point, and publishes that point to the server. loadImage fetches the bitmap, and scaleBitmap
 * sets the static sizes, ratios and orientation that the publish handler later uses to map
 * on-screen point coordinates back to bitmap pixels. Taps reach addTheme only after a bitmap is
 * shown, and they open SearchProductsActivity for a result. The result callback enables publishing
 * and a drag detector. Publishing runs PublishPointTask, which sends only the first point and, on
 * success, updates counters held by IWDotIndexActivity.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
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

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.solvivo.home.R;
import com.solvivo.jc.entity.PictureEntity;
import com.solvivo.jc.entity.PointEntity;
import com.solvivo.jc.entity.PointList;
import com.solvivo.jc.net.ImageUploader;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.Analytics.EventTracker;
import com.solvivo.zxb.addpoints.inter.AddThemeInter;
import com.solvivo.jc.widget.AddPointsView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 标点页（主页面）
 */
public class AddPointIndexActivity extends BaseActivity implements AddThemeInter, View.OnClickListener {

	private PictureEntity pictureEntity;
	private AddPointsView addPointsView;
	private ImageView imageView;
	private Bitmap pictureBitmap;
	/**
	 * Pixel size of the downloaded bitmap, recorded by scaleBitmap before it is cropped.
	 */
	public static int originalWidth,originalHeight;
	/**
	 * Size of the crop region in bitmap pixels, not screen pixels; the publish handler uses it to
	 * add back the trimmed margin.
	 */
	public static int scaledWidth,scaledHeight;
	/**
	 * Screen-to-bitmap ratios: horizontal is screen width divided by bitmap width, vertical is
	 * container height divided by bitmap height.
	 */
	public static float verticalScale, horizontalScale;
	/**
	 * Cached height of the screen container; 0 means it has not been measured yet.
	 */
	public static int containerHeight = 0;
	/**
	 * Index into IWDotIndexActivity.pictureList, kept as a string and parsed only after a
	 * successful publish.
	 */
	private static String positionIndex;
	public static boolean hasMoved = false;// 用来判断是否发生了滑动，如果发生了，本次点击时不启动跳转
	/**
	 * True only once a scaled bitmap is displayed; addTheme ignores taps while it is false.
	 */
	private boolean imageLoaded;
	/**
	 * Either "horizontal" or "vertical" as chosen by scaleBitmap; while null, publishing leaves
	 * x_after and y_after unset.
	 */
	private String orientation;

	private RelativeLayout screenLayout;
	SharedPreferences prefs;
	private TextView tipsView;
	private ArrayList<PointEntity> pointList = new ArrayList<PointEntity>();

	private RelativeLayout loadingContainer;
	private LinearLayout reloadLayer;
	private ProgressBar progressBar;
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.addpoint_index_layout);
		setTitle("图片标记");
		baseLayout.setLeft1("取消");

		initViews();
		initListeners();
		// The static flag outlives earlier instances of this activity, so each new page starts
		// with no recorded drag.
		hasMoved = false;

		PointList.setPointList(pointList);
		pictureEntity = (PictureEntity) getIntent().getSerializableExtra(
				"PictureEntitySelected");
		positionIndex = getIntent().getStringExtra("position");
		addPointsView.setAddThemeInter(this);
		// pictureEntity must be present in the extras, since its picurl is read here without a
		// null check.
		loadImage(pictureEntity.picurl);
		EventTracker.trackPage(LogUtils.moduleName + "-" + LogUtils.appVersion + "-图片标记");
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

	private void initListeners() {
		baseLayout.ll_header_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventTracker.trackEvent(LogUtils.moduleName + "-" + LogUtils.appVersion
						+ "-移动标点页", "点击", "发布");
				// Converts screen coordinates to bitmap pixels by dividing by the ratio and adding
				// the centred crop offset. Vertical example: a 2000x1000 bitmap on a 1080-wide
				// screen with a 1600-high container gives a crop width of 675 and an offset of
				// (2000-675)/2 = 662 in integer division. A tap at x 540 then maps to 540/1.6+662
				// = 999.5, the bitmap centre.
				if (pointList.size() > 0) {
					for (int i = 0; i < pointList.size(); i++) {
						PointEntity point = pointList.get(i);
						if ("vertical".equals(orientation)) {
							point.setY_after(point.getY() / verticalScale);
							point.setX_after(point.getX() / verticalScale + (originalWidth - scaledWidth) / 2);
							pointList.set(i, point);
							LogUtils.d("cj", pointList.get(i).getX() + " "
									+ pointList.get(i).getY() + " "
									+ pointList.get(i).getX_after() + " "
									+ pointList.get(i).getY_after());
						} else if ("horizontal".equals(orientation)) {
							point.setX_after(point.getX() / horizontalScale);
							point.setY_after(point.getY() / horizontalScale + (originalHeight - scaledHeight) / 2);
							pointList.set(i, point);
							LogUtils.d("cj", pointList.get(i).getX() + " "
									+ pointList.get(i).getY() + " "
									+ pointList.get(i).getX_after() + " "
									+ pointList.get(i).getY_after());
						}
					}
					// The task reads only pointList.get(0), so extra points are converted but not
					// sent.
					new PublishPointTask().execute();
				} else {
					ToastUtils2.showToast(mContext, "至少添加一个标签");
				}
			}
		});
        // Tapping the reload layer simply repeats loadImage with the same URL.
        reloadLayer.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.clickReloadLayer:
			loadImage(pictureEntity.picurl);
			break;
		default:
			break;
		}
	}

	/**
	 * 正式发布
	 * 
	 */
	private final class PublishPointTask extends AsyncTask<String, Void, Object> {

		private Exception exception;
		private boolean cancelled;

		@Override
		protected Object doInBackground(String... params) {
			// Skips the request when the cancelled flag set by onCancelled is already true.
			if (cancelled) {
				return null;
			}
			try {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("messagename", "PublishPoint");
				param.put("soufunid", mApp.getUserInfo2().soufunid);
				param.put("productid", pointList.get(0).productid);
				param.put("picid", pictureEntity.picid);
				param.put("picx", String.valueOf(pointList.get(0).x_after));
				param.put("picy", String.valueOf(pointList.get(0).y_after));
				param.put("cityid", pointList.get(0).cityid);
				// The source value is fixed at "12"; the coordinates are the converted x_after and
				// y_after, not raw screen positions.
				param.put("source", "12");
				LogUtils.d("cj", "发布标点参数 == soufunid ="
						+ mApp.getUserInfo2().soufunid + ",Productid = "
						+ pointList.get(0).productid + ",cityid = "
						+ pointList.get(0).cityid + ",picid = "
						+ pictureEntity.picid + ",picx = "
						+ String.valueOf(pointList.get(0).x_after) + ",picy = "
						+ String.valueOf(pointList.get(0).y_after)
						+ " source = 12");

				// Any exception leads to a null return, which onPostExecute reports as a network
				// problem.
				return ImageUploader.request(param, com.solvivo.jc.entity.Result.class);
			} catch (Exception e) {
				e.printStackTrace();
				this.exception = e;
				return null;
			}
		}

		/**
		 * 预处理
		 */
		@Override
		protected void onPreExecute() {
			 // The dialog is stored in the activity field so that onPostExecute can dismiss it.
			 progressDialog = ToastUtils2.showLoadingDialog(mContext, "正在处理，请等待...");
		}

		/**
		 * 处理结束后的操作
		 */
		@Override
		protected void onPostExecute(Object result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			com.solvivo.jc.entity.Result mResult = (com.solvivo.jc.entity.Result) result;
			if (mResult != null) {
				// "1" marks success. The parent screen's remaining-tag count is then decremented,
				// and the picture's nopointnum string is lowered by one, for example "3" becomes
				// "2". nopointnum must hold a numeric string or parseInt throws.
				if ("1".equals(mResult.result)) {
						IWDotIndexActivity.remainingTags--;
						IWDotIndexActivity.pictureList.get(Integer.parseInt(positionIndex)).setnopointnum(
								String.valueOf(Integer.parseInt(IWDotIndexActivity.pictureList.get(Integer.parseInt(positionIndex)).getnopointnum())-1));
					ToastUtils2.showToast(mContext, "发布成功");
					AddPointIndexActivity.this.finish();
					} else {
					ToastUtils2.showToast(mContext, mResult.message);
				}

			} else {
				ToastUtils2.showToast(mContext, "网络连接有异常，请稍后再试！");
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			this.cancel(true);
			cancelled = true;
		}
	}

	/**
	 * 加载图片
	 * 
	 */
	public void loadImage(String url) {
		// Requests a version resized to the screen width in both dimensions.
		final String murl = StringUtils.getResizedImageUrl(url, mApp.screenWidth, mApp.screenWidth, true);
		ImageLoader2.getInstance().loadBitmap(mContext, murl, new SimpleTarget<Bitmap>(){
			@Override
			public void onLoadStarted(Drawable placeholder) {
				super.onLoadStarted(placeholder);
				showLoading();
				LogUtils.d("cj", pictureEntity.picurl);
				LogUtils.d("cj", murl);
				// Marks the picture as not ready so that taps made during loading do not open the
				// search page.
				imageLoaded = false;
			}

			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				hideLoading();
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// scaleBitmap returns null on an out-of-memory error or an invalid crop, so the
				// user gets the reload layer instead of a blank image.
				pictureBitmap = scaleBitmap(resource);
				if (pictureBitmap == null) {
					showReloadLayer();
					imageLoaded = false;
					return;
				}
				imageView.setImageBitmap(pictureBitmap);
				imageLoaded = true;
			}

			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				super.onLoadFailed(e, errorDrawable);
				LogUtils.d("cj", "22222222222");
				showReloadLayer();
				imageLoaded = false;
			}
		});
	}

	/**
	 * 缩放图片
	 * 
	 */
	private Bitmap scaleBitmap(Bitmap bmp) {
		final int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screnHeight = 0;
		// This call uses the container's height as laid out so far (0 before the first layout
		// pass); the listener records the measured height for later calls.
		if (containerHeight == 0) {
			containerHeight = screenLayout.getMeasuredHeight();
			ViewTreeObserver vto = screenLayout.getViewTreeObserver();
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				public boolean onPreDraw() {
					// 如果下面获取不到布局信息可以在这里获取
					final int height = screenLayout.getMeasuredHeight();
					containerHeight = height;
					return true;
				}
			});
		}
		// If the container height is still 0, verticalScale becomes 0 and imgH becomes 0.
		// createBitmap then throws, null is returned and the reload layer appears; a reload after
		// layout uses the recorded height.
		screnHeight = containerHeight;
		LogUtils.d("cj", "" + screnHeight);
		Matrix matrix = new Matrix();
		int imgWidth = bmp.getWidth();
		int imgHeight = bmp.getHeight();
		originalWidth = imgWidth;
		originalHeight = imgHeight;
		horizontalScale = (float) screenWidth / imgWidth;
		verticalScale = (float) screnHeight / imgHeight;
		// 如果缩放倍数相同，宽缩到屏幕宽，长按比例处理
		int imgW = 0;
		int imgH = 0;
		int x = 0, y = 0;
		try {
			// The axis with the larger ratio keeps its full length, and the other axis is cropped
			// to the container's aspect ratio and centred; equal ratios take the horizontal
			// branch. Example: a 1000x3000 bitmap with a width of 1080 and a height of 1600 gives
			// ratios of 1.08 and 0.53, a crop height of 1481 and y = (3000-1481)/2 = 759.
			if (horizontalScale >= verticalScale) {
				imgW = imgWidth;
				imgH = (int) (screnHeight / horizontalScale);
				scaledWidth = imgW;
				scaledHeight = imgH;
				x = 0;
				y = (imgHeight - imgH) / 2;
				orientation = "horizontal";
				// The scale is capped at 1, so small images are never enlarged; only larger ones
				// are shrunk.
				matrix.postScale(horizontalScale > 1 ? 1 : horizontalScale,
						horizontalScale > 1 ? 1 : horizontalScale);

			} else if (horizontalScale < verticalScale) {
				imgH = imgHeight;
				imgW = (int) (screenWidth / verticalScale);
				scaledWidth = imgW;
				scaledHeight = imgH;
				x = (imgWidth - imgW) / 2;
				y = 0;
				orientation = "vertical";
				matrix.postScale(verticalScale > 1 ? 1 : verticalScale,
						verticalScale > 1 ? 1 : verticalScale);

			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		Bitmap resizeBmp = null;
		try {
			resizeBmp = Bitmap.createBitmap(bmp, x, y, imgW, imgH, matrix,
					true);
		} catch (OutOfMemoryError e) {
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return resizeBmp;
	}

	/**
	 * 标签详情页返回
	 * 
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for every returning activity, but acts only once at least one point exists. It
		// shows the publish button and redraws the points.
		if (pointList != null && pointList.size() > 0) {
			LogUtils.d("cj", "pointList.size() = " + pointList.size());
			setRight1("发布");
			addPointsView.invalidate();
			prefs = getSharedPreferences("show", MODE_PRIVATE);
			String maskings = prefs.getString("show", "false");
			// The tip image is shown only the first time a point is added, since the "show"
			// preference is then set to true.
			if (StringUtils.isNullOrEmpty(maskings) || maskings.equals("false")) {
				tipsView.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.point_tips_2));
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("show", "true");
				editor.commit();
			} else {
				tipsView.setVisibility(View.GONE);
			}
			// The listener returns false, so AddPointsView still handles every touch. A release
			// more than 20 px from the press sets hasMoved, which lets addTheme open the search
			// page again even when points exist.
			addPointsView.setOnTouchListener(new View.OnTouchListener() {
				float x = 0, y = 0;
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					EventTracker.trackEvent(LogUtils.moduleName + "-" + LogUtils.appVersion
							+ "-移动标点页", "滑动", "移动标点");
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						x = event.getX();
						y = event.getY();
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						if (Math.abs(event.getX() - x) > 20
								|| Math.abs(event.getY() - y) > 20) {
							tipsView.setVisibility(View.GONE);
							hasMoved = true;
						}
					}
					return false;
				}
			});
		}
	}

	/**
	 * 打开标点完成页
	 * 
	 */
	protected void openFinishPage() {
		Intent intent = new Intent(this, AddPointFinishActivity.class);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// pictureBitmap must be non-null here; it is sent as lossless PNG bytes in the intent.
		pictureBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] bitmapByte = baos.toByteArray();
		intent.putExtra("bitmap", bitmapByte);
		intent.putExtra("list", pointList);
		startActivity(intent);
	}

	/**
	 * 图片交互事件 单击后 打开检索页
	 * 
	 * @param x
	 * @param y
	 */
	@Override
	public void addTheme(float x, float y) {
		// The search page opens only after the image is loaded, and then only for the first point
		// or after a drag. Request code 100 brings the user back through onActivityResult.
		if ((PointList.pointList.size() == 0 || hasMoved) && imageLoaded){
			Intent intent = new Intent(mContext, SearchProductsActivity.class);
		intent.putExtra("pointx", x);
		intent.putExtra("pointy", y);
			LogUtils.d("cj", x + "  " + y + "  " + orientation + originalWidth
					+ "  " + originalHeight);
		this.startActivityForResult(intent, 100);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * The three helpers below switch between loading, loaded and failed states by setting the
	 * visibility of the same three views.
	 */
	protected void showLoading(){
		try{
			reloadLayer.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			loadingContainer.setVisibility(View.VISIBLE);
		}catch(Exception e){

		}
	}
	
	protected void hideLoading(){
		try{
			reloadLayer.setVisibility(View.GONE);
			loadingContainer.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}catch(Exception e){

		}
	}
	
	/**
	 * Keeps the container visible but swaps the spinner for the tappable reload layer.
	 */
	protected void showReloadLayer(){
		try {
			loadingContainer.setVisibility(View.VISIBLE);
			reloadLayer.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {

		}
	}
	
	/**
	 * Gives the same visibility result as showLoading.
	 */
	private void showProgress(){
		try {
			reloadLayer.setVisibility(View.GONE);
			loadingContainer.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception e) {

		}
	
	}
}
