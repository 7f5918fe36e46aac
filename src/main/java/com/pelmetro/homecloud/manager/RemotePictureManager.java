/*
 * Fetches remote bitmaps through the shared PictureCache, passing itself as the load listener. It
 * republishes each reported result to java.util.Observable observers as a Request carrying the
 * URL, a success flag and the bitmap.
 */
package com.pelmetro.homecloud.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelmetro.homecloud.manager.cache.PictureCache;
import com.pelmetro.homecloud.manager.cache.PictureRequest;

import java.util.Observable;

/**
 * 远程图片管理类。
 * 
 */
public class RemotePictureManager extends Observable implements PictureRequest.ILoadImageListener {

    private Context mContext;

    private PictureCache picCache;

    public RemotePictureManager(Context context) {
        this.mContext = context;
        picCache = PictureCache.getInstance(mContext);
    }

    public PictureCache getPicCache() {
        return picCache;
    }

    /**
     * 获取图片。
     * 
     * @param url 远程图片URL
     * @return 图片
     */
    public Bitmap getPicture(String url) {
        // Passing this as the listener routes success or failure into the callbacks below.
        return picCache.getPicture(this, 1, url);
    }

    @Override
    public void onGetPictureSuccessed(String picUrl, Bitmap image) {
        Request req = new Request(picUrl);
        req.success = true;
        req.image = image;
        notifyObservers(req);
    }

    @Override
    public void onGetPictureFail(String picUrl) {
        Request req = new Request(picUrl);
        req.success = false;
        notifyObservers(req);
    }

    @Override
    public void notifyObservers(Object data) {
        // Observable delivers only when its changed flag is set, so setChanged must come first;
        // the super call clears the flag again.
        setChanged();
        super.notifyObservers(data);
    }

    public static class Request {

        public Request(String url) {
            this.url = url;
        }

        public String url;

        public boolean success = true;

        public Bitmap image = null;

        /**
         * Equality and hash use only url, so two Requests for the same picture match whatever
         * their success flag or image.
         */
        public boolean equals(Object o) {
            Request request = (Request)o;
            return this.url.equals(request.url);
        }

        public int hashCode() {
            return this.url.hashCode();
        }

    }

}
