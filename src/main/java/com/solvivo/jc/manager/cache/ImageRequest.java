package com.solvivo.jc.manager.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 加载一张图片的线程: 本地缓存里有就解码, 否则下载(最多 retryCount 次), 存到本地与内存池, 结果通知监听者
 */
public class ImageRequest extends Thread {

	/** 图片加载的结果 */
	public interface ImageLoadListener {
		void onImageLoaded(String url, Bitmap bitmap);

		void onImageFailed(String url);
	}

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 5000;
	protected int picType;
	protected String url;
	protected ImageLoadListener loadImageListener;
	/** 下载的最多次数 */
	protected int retryCount = 1;
	private final PictureCache picCache;

	protected ImageRequest(PictureCache picCache) {
		this.picCache = picCache;
	}

	private byte[] download(String picUrl) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(picUrl).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (conn.getResponseCode() != 200) {
				throw new IOException("Response failed. code:" + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream bs = new ByteArrayOutputStream();
				byte[] buf = new byte[2048];
				int n;
				while ((n = in.read(buf)) != -1) {
					bs.write(buf, 0, n);
				}
				return bs.toByteArray();
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	@Override
	public void run() {
		Bitmap bitmap = null;
		if (picCache.isDiskCached(url, picType)) {
			try {
				bitmap = picCache.loadFromDisk(url, picType);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			byte[] data = null;
			for (int i = 0; i < Math.max(1, retryCount) && data == null; i++) {
				try {
					data = download(url);
				} catch (IOException e) {
					data = null;
				}
			}
			if (data != null) {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
				if (bitmap != null) {
					try {
						picCache.saveToDisk(url, picType, data);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		if (bitmap != null) {
			picCache.putToMemory(url, picType, bitmap);
			if (loadImageListener != null) {
				loadImageListener.onImageLoaded(url, bitmap);
			}
		} else if (loadImageListener != null) {
			loadImageListener.onImageFailed(url);
		}
	}

	/** 同一地址、同一尺寸类型的请求相同 */
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof ImageRequest)) {
			return false;
		}
		ImageRequest other = (ImageRequest) o;
		return other.picType == picType && (url == null ? other.url == null : url.equals(other.url));
	}

	@Override
	public int hashCode() {
		return (url == null ? 0 : url.hashCode()) * 31 + picType;
	}
}
