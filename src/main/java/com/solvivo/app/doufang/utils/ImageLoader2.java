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
}
