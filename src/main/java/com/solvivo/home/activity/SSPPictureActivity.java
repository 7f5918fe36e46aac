/*
 * Shows a swipeable gallery of the pictures in the Picture passed in the intent under "info". If
 * picurl_loacl_big is non-empty, its comma-separated entries are decoded as local files; otherwise
 * the entries of pictureurl are loaded through ImageLoader2. urlSource records which list was
 * chosen, and the adapter's getView branches on it. onCreate also stores the screen size in static
 * fields, and a single tap closes the screen.
 */
package com.solvivo.home.activity;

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
import com.solvivo.home.utils.Analytics;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.jc.widget.ImageViewTouchBase;
import com.solvivo.jc.widget.SolvivoGallery;

public class SSPPictureActivity extends BaseActivity implements SolvivoGallery.GalleryListener {
	/**
	 * Stays null when both URL fields are empty, in which case getCount returns 0 and the gallery
	 * shows nothing.
	 */
	private String[] imageUrls; // 所有图片URL

	private SolvivoGallery gallery; // 图片滚动器
	
	public static int screenWidth; // 屏幕宽度
	
	/**
	 * The window height minus the status-bar height taken from the visible display frame's top.
	 */
	public static int screenHeight; // 屏幕高度
	
	public static boolean[] selectionFlags;

	public static String emptyString = "";

	public static int counter = 0;

	String imagePath;
	String[] bigUrls;
	String[] thumbUrls;

	private Picture picture;
	private int pageCount;
	private boolean loaded = false;
	private int position = 0;


	private Error memoryError;
	boolean flagged = false;
	/**
	 * -1 means no list was found, 0 means local files and 1 means remote URLs.
	 */
	private int urlSource = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ssp_picture);


		
		//图片数据
		picture = (Picture) getIntent().getSerializableExtra("info");
		if(!StringUtils.isNullOrEmpty(picture.picurl_loacl_big))
		{
			imageUrls = picture.picurl_loacl_big.split(",");
			urlSource = 0;
		}
		else if(!StringUtils.isNullOrEmpty(picture.pictureurl))
		{
			imageUrls = picture.pictureurl.split(",");
			urlSource = 1;
		}
		
		gallery = (SolvivoGallery) findViewById(R.id.gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		gallery.setAdapter(new PictureAdapter(this));
		gallery.setOnItemSelectedListener(new ItemSelectedListener());
		gallery.setListener(this);
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight() - statusBarHeight;
		Analytics.AnalyticsTracker.trackPage(LogUtils.appName + "-" + LogUtils.versionName+ "-A-随手拍相册详情页");
	}
	/**
	 * Decodes the file as RGB_565 using the current sampleSize, then increases sampleSize so the
	 * next attempt shrinks the image more. An OutOfMemoryError is stored in memoryError, and a
	 * successful call clears it. For example, the first try uses 1; after an out-of-memory error
	 * the retry uses 2, then 3.
	 */
	public Bitmap decodeBitmap(String imageUrl)
	{
		Bitmap bitmap = null;
			BitmapFactory.Options ops = new BitmapFactory.Options();
			ops.inPreferredConfig = Bitmap.Config.RGB_565;
			ops.inSampleSize = sampleSize;
			try
			{
				// Incremented before decoding, so the next call uses a larger value whether this
				// decode succeeds or fails.
				sampleSize++;
				bitmap = BitmapFactory.decodeFile(imageUrl, ops);
				memoryError = null;
			}
			catch (Error e)
			{
				if(e instanceof OutOfMemoryError)
				{
					memoryError = e ;
				}
			}
		
		return bitmap;
	}

	/**
	 * sampleSize is shared across every call and is reset to 1 before each image is decoded.
	 */
	int sampleSize = 1;
	@Override
	public void onSingleTap() {
		// The activity finishes before the tap is logged to analytics.
		this.finish();
		Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName+ "-A-随手拍相册详情页", "点击", "缩小");
	}
	
	// 所有图片的适配器
	class PictureAdapter extends BaseAdapter{
		
		private Context context; // 内容

		
		public PictureAdapter(Context context){
			this.context = context;
		}
		
		@Override
		public int getCount() {
			return imageUrls == null ? 0 : imageUrls.length;
		}

		@Override
		public Object getItem(int position) {
			int index = position;
			// Clamps the position into range: with 5 URLs, -1 returns entry 0 and 9 returns entry
			// 4. This assumes imageUrls is non-null.
			if (position <= 0){
				index = 0;
			} else if (position >= imageUrls.length - 1) {
				index = imageUrls.length - 1;
			} else {
				index = position;
			}
			
			return imageUrls[index];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Unlike getItem, this indexes the array directly without clamping.
			String url = imageUrls[position];
			ViewHolder viewHolder;
            if (convertView == null) {               
                    	viewHolder = new ViewHolder();
                        convertView = LayoutInflater.from(context).inflate(
                                        R.layout.soufungallery_item, null);
                        viewHolder.imageView = (ImageViewTouchBase)convertView.findViewById(R.id.siv_bg);
                        viewHolder.progressBar = (ProgressBar)convertView.findViewById(R.id.pb_headpic);
                        convertView.setTag(viewHolder);
            } else {
                    viewHolder = (ViewHolder)convertView.getTag();
            }
            viewHolder.imageView.setOriginal(true);
            if(urlSource ==0)
            {	
            	Bitmap bitmap;
    			// Retries until a decode finishes without an out-of-memory error. If decodeFile
    			// returns null for other reasons, the view is returned without a new bitmap.
    			sampleSize = 1;
    			do {
    				bitmap = decodeBitmap(url);
    			} while (memoryError != null);
    			if (bitmap == null) {
    				return convertView;
    			}
    			// Halves both sides of the decoded bitmap; for example, a decoded 2000×1500 image
    			// becomes 1000×750 before it is shown.
    			Matrix matrix = new Matrix();
			    int width = bitmap.getWidth();
			    int height = bitmap.getHeight();
			    float scalew = (float) 0.5;
			    float scaleH = (float) 0.5;
			    matrix.postScale(scalew, scaleH); // 长和宽放大缩小的比例
				Bitmap dstbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height,matrix, true);
				viewHolder.imageView.setBitmap(dstbmp, true, true);
            }
            else
            	if(urlSource ==1)
            {
	            // Remote entries go through StringUtils.getResizedImageUrl with -1, -1, false and
	            // load asynchronously, showing picture_loading_bg on error.
	            ImageLoader2.loadImageWithError(SSPPictureActivity.this,
	            		StringUtils.getResizedImageUrl(url, -1, -1, false), viewHolder.imageView, R.drawable.picture_loading_bg);
            }
            return convertView;
		}

		class ViewHolder{
            ImageViewTouchBase imageView;
            ProgressBar progressBar;
		}
		
	}
	/**
	 * Both selection callbacks are empty, so changing the selected picture triggers nothing.
	 */
	private class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int postion, long id) {
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	}

}
