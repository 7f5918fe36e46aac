/*
 * Loads one picture on its own thread, identified by URL and type. run first asks the shared
 * PictureCache whether the image is already on disk; if so, it decodes it from there and copies it
 * into the in-memory pool. Otherwise it downloads the bytes with getPicture, making up to
 * failedRetryCount attempts, then decodes them and saves the raw bytes to disk. The outcome goes
 * to the optional ILoadImageListener through notifyAppSuccessed or notifyAppFailed, called on this
 * worker thread. run reads picUrl, picType and the listener once, so they need to be set before
 * start is called.
 */
package com.pelmetro.homecloud.manager.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;

import com.pelmetro.homecloud.utils.UtilsLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;

/**
 * 保存服务端请求的图片
 */
public class PictureRequest extends Thread {
    /**
     * Milliseconds allowed for establishing the connection.
     */
    private static final int CONNECT_TIMEOUT = 10000;

    /**
     * Milliseconds allowed for each blocking read of the body, not for the whole download.
     */
    private static final int READ_TIMEOUT = 5000;

    private PictureCache picCache;

    protected String picUrl = "";

    protected int picType = 0;

    protected boolean notifyProgress = false;

    protected  ILoadImageListener imageListener;


    /**
     * The total number of download attempts, not extra retries. With the default 1 the picture is
     * fetched once. With 3, a success on attempt 2 breaks the loop before attempt 3.
     */
    protected int failedRetryCount = 1;

    private int retryCount = 1;

    public interface ILoadImageListener {
        void onGetPictureSuccessed(String _picUrl, Bitmap bitmap);

        void onGetPictureFail(String _picUrl);
    }

    protected PictureRequest(PictureCache _picCache) {
        picCache = _picCache;
    }

    /**
     * Returns the whole body of a 200 reply. Any other status, and any exception while connecting
     * or reading, is logged and surfaces as an IOException, which run counts as one failed
     * attempt.
     */
    private byte[] getPicture(String url) throws IOException {
        HttpURLConnection conn = null;
        ByteArrayOutputStream baos = null;
        InputStream in = null;
        try {
            Proxy proxy = Proxy.NO_PROXY;
            // On a mobile connection the system default HTTP proxy is used when one is configured.
            // A null host or a port of -1 means there is none, so the request goes direct.
            if (picCache.getActiveNetworkType() == ConnectivityManager.TYPE_MOBILE) {
                //如果是移动网络
                String proxyHost = android.net.Proxy.getDefaultHost();
                int proxyPort = android.net.Proxy.getDefaultPort();
                if (proxyHost != null && proxyPort != -1) {
                    SocketAddress adr = new InetSocketAddress(proxyHost,
                            proxyPort);
                    proxy = new Proxy(Proxy.Type.HTTP, adr);

                }
            }
            URL urlKey = new URL(url);
            conn = (HttpURLConnection) urlKey.openConnection(proxy);
            conn.setDoInput(true);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = conn.getInputStream();
                // 未知长度时为 -1
                baos = new ByteArrayOutputStream(Math.max(conn.getContentLength(), 0));
                byte[] buffer = new byte[2048];
                int ch = 0;
                // Copies the body in 2048-byte chunks until read returns -1 at the end of the
                // stream.
                while ((ch = in.read(buffer)) != -1) {
                    baos.write(buffer, 0, ch);
                }
                return baos.toByteArray();

            } else {
                throw new IOException("Response failed. code:"
                        + conn.getResponseCode());
            }

        } catch (Exception e) {
            UtilsLog.e(PictureCache.TAG, "Response failed.  Exception:" + e);
            throw new IOException("Response failed. code:"
                    + (conn != null ? conn.getResponseCode() : -1));
        } finally {
            // Both streams and the connection are released on success and on failure alike.
            if (baos != null) {
                baos.close();
            }
            if (in != null) {
                in.close();
            }
            if (conn != null) {
                conn.disconnect();
            }

        }
    }

    private void notifyAppFailed() {
        if(imageListener!=null){
            imageListener.onGetPictureFail( picUrl);
        }
    }

    private void notifyAppSuccessed(Bitmap image) {
        if(imageListener!=null){
            imageListener.onGetPictureSuccessed( picUrl, image);
        }
    }

    @Override
    public void run() {
        long startTime = System.currentTimeMillis();
        // A disk hit notifies the listener and then warms the in-memory pool; an unreadable disk
        // image notifies the listener of failure.
        if (picCache.isExistImageInDisk(picUrl, picType)) {
            Bitmap image = null;
            try {
                // A read error is logged and leaves image null, which leads to the failure
                // notification below.
                image = picCache.getImageFromDisk(picUrl, picType);
            } catch (Exception e) {
                UtilsLog.e(PictureCache.TAG, "Read disk image failed.  Exception:" + e);
            }
            if (image != null) {
                notifyAppSuccessed(image);
                // The listener is notified before the pool write, so the caller gets the bitmap
                // without waiting on the pool.
                picCache.writeImageToPool(picUrl, picType, image);
            } else {
                notifyAppFailed();
            }

        } else {
            byte[] data = null;

            retryCount = 1;
            while (retryCount <= failedRetryCount) {

                try {
                    if (retryCount > 1) {
                        // 重试,连接服务器
                    }
                    data = getPicture(picUrl);
                    break;

                } catch (IOException e) {

                    retryCount++;
                }
            }

            if (data != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888 and has no alpha
                // channel. A 1000x1000 image needs about 2 MB rather than 4 MB.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                // decodeByteArray returns null when the bytes are not a decodable image, for
                // example an HTML page served with status 200.
                Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                if (image != null) {
                    notifyAppSuccessed(image);
                    UtilsLog.e(PictureCache.TAG, "Notify image successed."+picUrl);
                    try {
                        // Only bytes that decoded successfully reach the disk cache, and they are
                        // stored undecoded. A failed write is ignored because the listener already
                        // has the bitmap.
                        picCache.writeImageToDisk(picUrl, picType, data);
                    } catch (Exception e) {
                    }

                } else {
                    notifyAppFailed();
                }
            } else {
                notifyAppFailed();
            }
        }
        long endTime = System.currentTimeMillis();
        UtilsLog.e("time---------", "PictureRequest time = " + (endTime - startTime));
    }

    /**
     * 比较器
     */
    @Override
    public boolean equals(Object obj) {

        boolean ret = false;
        if (obj == this) {
            ret = true;
        } else {
            if (obj instanceof PictureRequest) {
                PictureRequest comparer = (PictureRequest) obj;
                // Two requests are equal when they name the same URL and type, whatever their
                // listener or retry settings.
                ret = comparer.picType == picType && comparer.picUrl.equals(picUrl);

            }
        }
        return ret;
    }

    @Override
    public String toString() {

        // Uses the same URL-plus-type identity as equals: a URL with type 2 prints as that URL
        // followed by /2.
        return picUrl + "/" + picType;
    }
}
