package com.solvivo.app.doufang.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ImageLoader2 {

    /**
     * The disk cache is off, so every load reads the source again. fitCenter keeps the aspect
     * ratio inside the view.
     */
    public static void loadImage(Context _this,String url,ImageView imageView){
        Glide.with(_this).load(url).diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().into(imageView);
    }

    public static void loadImageWithError(Context _this, String url, ImageView imageView, int imgRes) {
        Glide.with(_this).load(url).diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(imgRes).fitCenter().into(imageView);
    }

    private static ImageLoader2 instance;

    /** Shared instance for the callers that load through an instance (J's screens). */
    public static synchronized ImageLoader2 getInstance() {
        if (instance == null) {
            instance = new ImageLoader2();
        }
        return instance;
    }

    /** Loads url into imageView (the same load as loadImage). */
    public void displayImage(Context context, String url, ImageView imageView) {
        loadImage(context, url, imageView);
    }

    /** Drops the images held in memory (called on the main thread, e.g. at logout). */
    public void clear(Context context) {
        Glide.get(context).clearMemory();
    }

    /** Loads url as a Bitmap into target (J's screens that crop or save the picture). */
    public void loadBitmap(Context context, String url, com.bumptech.glide.request.target.SimpleTarget<android.graphics.Bitmap> target) {
        Glide.with(context).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).into(target);
    }
}
