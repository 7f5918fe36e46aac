/*
 * A worker thread that obtains one image, identified by URL and type, through a PictureCache. run
 * first tries the copy on disk; otherwise it downloads the bytes over HTTP up to failedRetryCount
 * times, decodes them, notifies the listener and saves the raw bytes to disk. picUrl, picType,
 * imageListener and failedRetryCount are protected and must be set before start. Listener
 * callbacks run on this thread, not on the UI thread. equals treats requests for the same URL and
 * type as equal.
 */
package com.solvivo.home.manager.cache;

import com.solvivo.jc.manager.cache.PictureCache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;

import com.solvivo.home.utils.UtilsLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class PictureRequest extends Thread {

    protected String picUrl = "";
    protected int picType = 0;
    protected boolean notifyProgress = false;
    protected ILoadImageListener imageListener;
    /**
     * Counts total attempts, not extra retries: 1 means a single download attempt.
     */
    protected int failedRetryCount = 1; // 下载尝试的最大次数
    /**
     * Reset to 1 before each download loop in run.
     */
    private int retryCount = 1;
    private PictureCache picCache;
    private static final int READ_TIMEOUT = 5000;
    private static final int CONNECT_TIMEOUT = 10000;

    protected PictureRequest(PictureCache picCache) {
        this.picCache = picCache;
    }

    /**
     * 根据URL地址请求二进制流的图片
     * @param url
     * @return 下载好的二进制内容
     * @throws IOException 下载失败时抛出
     */
    private byte[] getPicture(String url) throws IOException {
        byte[] img = null;
        HttpURLConnection conn = null;
        InputStream in = null;
        ByteArrayOutputStream bs = null;

        try {
            Proxy proxy = Proxy.NO_PROXY;
            // On mobile networks the request goes through the system's default HTTP proxy when a
            // host and a port other than -1 are set.
            if (picCache.getActiveNetworkType() == ConnectivityManager.TYPE_MOBILE) {
                String proxyHost = android.net.Proxy.getDefaultHost();
                int proxyPort = android.net.Proxy.getDefaultPort();
                if (proxyHost != null && proxyPort != -1) {
                    proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
                }
            }
            conn = (HttpURLConnection) new URL(url).openConnection(proxy);
            conn.setDoInput(true);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.connect();
            // Only status 200 is accepted; any other code becomes an IOException.
            if (conn.getResponseCode() == 200) {
                in = conn.getInputStream();
                // An unknown length of -1 falls back to the default initial buffer size.
                int len = conn.getContentLength();
                bs = len < 0 ? new ByteArrayOutputStream() : new ByteArrayOutputStream(len);
                int ch;
                byte[] buf = new byte[2048];
                // Copies the body in 2048-byte chunks until end of stream.
                while ((ch = in.read(buf)) != -1) {
                    bs.write(buf, 0, ch);
                }
                img = bs.toByteArray();
            } else {
                throw new IOException("Response failed. code:" + conn.getResponseCode());
            }
        } catch (Exception e) {
            // Every failure, including the IOException thrown above, is rethrown as a new
            // IOException that carries the response code whenever a connection exists.
            UtilsLog.e(PictureCache.TAG, "Response failed.  Exception:" + e);
            if (conn == null) {
                throw new IOException("Response failed.");
            }
            throw new IOException("Response failed. code:" + conn.getResponseCode());
        } finally {
            // Both streams are closed on success and on failure.
            if (bs != null) {
                bs.close();
            }
            if (in != null) {
                in.close();
            }
        }
        return img;
    }

    private void notifyAppFailed() {
        if (imageListener != null) {
            imageListener.onGetPictureFail(picUrl);
        }
    }

    private void notifyAppSuccessed(Bitmap b) {
        if (imageListener != null) {
            imageListener.onGetPictureSuccessed(picUrl, b);
        }
    }

    @Override
    public void run() {
        Bitmap b;
        byte[] img = null;
        
        long begin = System.currentTimeMillis();
        // 1.检查是否已经下载好了文件，有则直接解码
        if (picCache.isExistImageInDisk(this.picUrl, this.picType)) {
        	b = null;
            try {
                // Errors reading from disk are swallowed, leave b null and end in a failure
                // notification.
                b = picCache.getImageFromDisk(this.picUrl, this.picType);
            } catch (Exception e) {
            }
            if (b != null) {
                notifyAppSuccessed(b);
                // The listener is notified before the bitmap is placed in the pool.
                picCache.writeImageToPool(this.picUrl, this.picType, b);
            } else {
                notifyAppFailed();
            }
        } else {
            // 2.下载并解析
            retryCount = 1;
            // For example, with failedRetryCount 3 and two failed attempts, retryCount goes 1, 2,
            // 3 and the third result breaks out; if all three fail, the loop ends at 4 with img
            // still null.
            while (retryCount <= failedRetryCount) {
                try {
                    img = this.getPicture(this.picUrl); // 获取二进制流失败后抛出IOException并重试
                } catch (IOException e) {
                    retryCount++;
                    continue;
                }
                break;
            }
            if (img != null) {
                BitmapFactory.Options opt = new BitmapFactory.Options();

                // RGB_565 uses two bytes per pixel and has no alpha channel, halving memory
                // compared with ARGB_8888.
                opt.inPreferredConfig = Bitmap.Config.RGB_565;
                // 再通过options来描绘bitmap。
                b = BitmapFactory.decodeByteArray(img, 0, img.length, opt);
                if (b != null) {
                    // 解析成功后通知上层使用者
                    notifyAppSuccessed(b);
                    UtilsLog.e(PictureCache.TAG, "Notify image successed." + this.picUrl);

                    // 储存图片到本地
                    try {
                        // The raw downloaded bytes are saved, not a re-encoded bitmap; write
                        // errors are ignored because the listener has already been told of
                        // success.
                        picCache.writeImageToDisk(this.picUrl, this.picType, img);
                    } catch (Exception e) {
                    }
                } else {
                    // 解析失败后通知
                    notifyAppFailed();
                }
            } else {
                // 未下载到文件通知
                notifyAppFailed();
            }
        }

        long end = System.currentTimeMillis();

        // Logs the elapsed milliseconds of the whole run, whether it ended in success or failure.
        UtilsLog.e("time---------", "PictureRequest time = " + (end - begin));
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof PictureRequest) {
            PictureRequest request = (PictureRequest) o;
            // The compared request's picUrl must be non-null; it defaults to an empty string.
            return request.picType == this.picType && request.picUrl.equals(this.picUrl);
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        // For example, URL "a.png" with type 2 gives "a.png/2".
        return this.picUrl + "/" + this.picType;
    }

    /**
     * On each path it completes, run calls exactly one of these methods, once.
     */
    public interface ILoadImageListener {
        /**
         * 通知图片下载失败
         * @param url
         *            原图片地址
         */
        public void onGetPictureFail(String url);

        /**
         * 通知图片下载并解析成功,通知Activity/Fragment等负责与UI交互的类
         * @param url
         *            原图片地址
         * @param b
         *            取到的Bitmap
         */
        public void onGetPictureSuccessed(String url, Bitmap b);
    }

}
