/*
 * Shows one or more pictures full screen in a swipeable gallery, taken from the "path" intent
 * extra. onCreate picks the source kind once. A value starting with "http" becomes a single
 * network image (type 1). Anything else is split on commas into local file paths (type 0). The
 * adapter then reads allpic and type for every row. The visible screen size, minus the status bar,
 * goes into public static fields, and the gallery's destroy callback closes the activity.
 */
package com.pelmetro.homecloud.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.Picture;
import com.pelmetro.homecloud.manager.image.BitmapManager;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.view.ImageViewTouchBase;
import com.pelmetro.homecloud.view.SolvivoGalleryShowPic;

public class ShowBigPicActivity extends BaseActivity implements SolvivoGalleryShowPic.OnDestroyListener {
    private SolvivoGalleryShowPic gallery;
    private Picture info;
    private boolean state = false;
    private int startIndex = 0;
    private int count;
    private String[] allpic;
    private Error error;
    boolean isHuxing = false;
    public static String currentURL = "";
    public static int currentIndex = 0;
    /**
     * type stays -1 until onCreate parses a non-empty path, and with -1 getView binds the row
     * without loading any image.
     */
    private int type = -1;
    /**
     * The next inSampleSize that getBitmap uses; it starts at 1 and only grows.
     */
    int size = 1;
    String pics;
    String[] title;
    String[] detail;

    @Override
    protected void onResume() {
        super.onResume();
    }

    public static int screenWidth;
    public static int screenHeight;
    public static boolean[] original;

    @SuppressWarnings({"deprecation", "unchecked"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_big_pic);
        // A missing or empty extra takes the else branch, which shows a toast and finishes without
        // building the gallery.
        String picUrls = getIntent().getStringExtra("path");
        if (!StringUtils.isNullOrEmpty(picUrls)) {
            // Only the prefix is tested, so an "https" value also counts as a URL and is kept
            // whole, commas included; a value like "a.jpg,b.jpg" gives two file entries.
            if(picUrls.startsWith("http")){
                allpic = new String[]{picUrls};
                type = 1;
            } else {
                allpic = picUrls.split(",");
                type = 0;
            }
            gallery = (SolvivoGalleryShowPic)findViewById(R.id.gallery);
            gallery.setVerticalFadingEdgeEnabled(false);
            gallery.setHorizontalFadingEdgeEnabled(false);
            // The adapter is attached only after allpic and type are assigned, because getCount
            // and getView read them.
            gallery.setAdapter(new SolvivoGalleryAdapter(this));
            gallery.setOnItemSelectedListener(new GalleryChangeListener());
            gallery.setListener(this);

            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
             // the display height includes the status bar, so it is subtracted

            int statusBarHeight = rect.top;
            screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
            screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight() - statusBarHeight;
        } else {
            Utils.toast(getApplicationContext(), "非有效图片", Toast.LENGTH_SHORT);
            finish();
        }
    }

    class SolvivoGalleryAdapter extends BaseAdapter {
        private Context context;

        public SolvivoGalleryAdapter(Context context) {
            this.context = context;
        }

        public int getCount() {
            return allpic.length;
        }

        /**
         * Clamps the position into range: with three pictures, -1 returns the first path and 5
         * returns the last.
         */
        public Object getItem(int position) {
            if (position <= 0)
                return allpic[0];
            if (position >= allpic.length - 1)
                return allpic[allpic.length - 1];
            return allpic[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final String picUrl;
            picUrl = allpic[position];
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.soufungallery_item, null);
                holder.siv_bg = (ImageViewTouchBase)convertView.findViewById(R.id.siv_bg);
                holder.pb_headpic = (ProgressBar)convertView.findViewById(R.id.pb_headpic);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            holder.siv_bg.setOriginal(true);
            if (type == 0) {
                holder.siv_bg.setFocusable(false);
                // A new BitmapManager is made each time a row is bound, with its default bitmap
                // set to null.
                BitmapManager mBitmapManager = new BitmapManager(mContext);
                mBitmapManager.setDefaultBmp(null);
                mBitmapManager.displayImageByFilePath(holder.siv_bg, picUrl);
            } else if (type == 1) {
                try {
                    holder.siv_bg.setYxdCacheImage(StringUtils.getImgPath(picUrl, -1, -1), 0, 200);
                } catch (OutOfMemoryError o) {
                    System.gc();
                }
            }
            return convertView;
        }

        class ViewHolder {
            ImageViewTouchBase siv_bg;
            ProgressBar pb_headpic;
        }
    }

    /**
     * Decodes a file as RGB_565 at the current sample size, then raises that size by one even if
     * decoding fails, so successive calls use 1, 2, 3 and so on. An OutOfMemoryError is stored in
     * error and null is returned, and a successful decode clears error. Other Errors are swallowed
     * too, leaving error as it was.
     */
    public Bitmap getBitmap(String path) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = size;
        try {
            size++;
            bitmap = BitmapFactory.decodeFile(path, options);
            error = null;
        } catch (Error e) {
            if (e instanceof OutOfMemoryError)
                error = e;
        }
        return bitmap;
    }

    private class GalleryChangeListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        }

        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    @Override
    public void Destroy() {
        finish();
    }
}
