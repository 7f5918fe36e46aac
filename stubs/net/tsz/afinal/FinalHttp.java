// Stand-in for afinal (net.tsz.afinal): an asynchronous HTTP client over okhttp; requests run on a worker pool and the AjaxCallBack is called on the main looper.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FinalHttp {

	private static final String TAG = "FinalHttp";
	private static final int DEFAULT_TIMEOUT = 10 * 1000;

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(5, new ThreadFactory() {
		private int count;

		@Override
		public synchronized Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalHttp #" + (++count));
			t.setDaemon(true);
			return t;
		}
	});

	private final Map<String, String> clientHeaderMap = new LinkedHashMap<String, String>();
	private String charset = "utf-8";
	private int timeout = DEFAULT_TIMEOUT;
	private SSLSocketFactory sslSocketFactory;
	private OkHttpClient client;
	/** Cookies the server set, sent back on later requests of this client. */
	private final Map<String, Cookie> cookies = new LinkedHashMap<String, Cookie>();

	public FinalHttp() {
	}

	/** Sets a header sent with every request (replacing one of the same name). */
	public void addHeader(String header, String value) {
		synchronized (clientHeaderMap) {
			clientHeaderMap.put(header, value);
		}
	}

	/** Charset of the form parameters sent and of answers that name none. */
	public void configCharset(String charSet) {
		if (charSet != null && charSet.trim().length() != 0) {
			this.charset = charSet;
		}
	}

	/** Connect and read timeout, in milliseconds. */
	public synchronized void configTimeout(int timeout) {
		if (this.timeout != timeout) {
			this.timeout = timeout;
			client = null;
		}
	}

	public synchronized void configSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
		this.sslSocketFactory = sslSocketFactory;
		client = null;
	}

	public void get(String url, AjaxCallBack<? extends Object> callBack) {
		get(url, null, callBack);
	}

	public void get(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		Request.Builder rb = newRequest(getUrlWithQueryString(url, params));
		if (rb != null) {
			rb.get();
		}
		send(rb, url, null, callBack);
	}

	public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		Request.Builder rb = newRequest(url);
		if (rb != null) {
			rb.post(buildBody(params));
		}
		send(rb, url, null, callBack);
	}

	/** Downloads url into the file target; the callback gets that File. */
	public HttpHandler<File> download(String url, String target, AjaxCallBack<File> callBack) {
		Request.Builder rb = newRequest(url);
		if (rb != null) {
			rb.get();
		}
		HttpHandler<File> handler = new HttpHandler<File>();
		send(rb, url, new File(target), callBack, handler);
		return handler;
	}

	/** The url with the string parameters appended as its query. */
	public static String getUrlWithQueryString(String url, AjaxParams params) {
		if (params != null) {
			String paramString = params.getParamString();
			if (paramString.length() > 0) {
				url += (url.indexOf('?') >= 0 ? "&" : "?") + paramString;
			}
		}
		return url;
	}

	// ---------------------------------------------------------------------------------------

	private Request.Builder newRequest(String url) {
		HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
		if (httpUrl == null) {
			return null;
		}
		Request.Builder rb = new Request.Builder().url(httpUrl);
		synchronized (clientHeaderMap) {
			for (Map.Entry<String, String> e : clientHeaderMap.entrySet()) {
				if (e.getKey() != null && e.getValue() != null) {
					try {
						rb.header(e.getKey(), e.getValue());
					} catch (IllegalArgumentException bad) {
						Log.w(TAG, "header not sent: " + e.getKey() + ": " + bad.getMessage());
					}
				}
			}
		}
		return rb;
	}

	private RequestBody buildBody(AjaxParams params) {
		if (params != null && hasFiles(params)) {
			MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
			for (Map.Entry<String, String> e : stringParams(params).entrySet()) {
				mb.addFormDataPart(e.getKey(), e.getValue());
			}
			for (Map.Entry<String, File> e : fileParams(params).entrySet()) {
				File f = e.getValue();
				mb.addFormDataPart(e.getKey(), f.getName(),
						RequestBody.create(MediaType.parse("application/octet-stream"), f));
			}
			return mb.build();
		}
		String form = params == null ? "" : params.getParamString(charset);
		MediaType type = MediaType.parse("application/x-www-form-urlencoded; charset=" + charset);
		return RequestBody.create(type, form.getBytes(charsetOf(null)));
	}

	private static boolean hasFiles(AjaxParams params) {
		return params.hasFiles();
	}

	private static Map<String, String> stringParams(AjaxParams params) {
		return params.getStringParams();
	}

	private static Map<String, File> fileParams(AjaxParams params) {
		return params.getFileParams();
	}

	private synchronized OkHttpClient client() {
		if (client == null) {
			OkHttpClient.Builder b = new OkHttpClient.Builder()
					.connectTimeout(timeout, TimeUnit.MILLISECONDS)
					.readTimeout(timeout, TimeUnit.MILLISECONDS)
					.writeTimeout(timeout, TimeUnit.MILLISECONDS)
					.cookieJar(new CookieJar() {
						@Override
						public void saveFromResponse(HttpUrl url, List<Cookie> list) {
							synchronized (cookies) {
								for (Cookie c : list) {
									cookies.put(c.domain() + c.path() + ":" + c.name(), c);
								}
							}
						}

						@Override
						public List<Cookie> loadForRequest(HttpUrl url) {
							List<Cookie> out = new ArrayList<Cookie>();
							synchronized (cookies) {
								for (Cookie c : cookies.values()) {
									if (c.expiresAt() > System.currentTimeMillis() && c.matches(url)) {
										out.add(c);
									}
								}
							}
							return out;
						}
					});
			if (sslSocketFactory != null) {
				try {
					b.sslSocketFactory(sslSocketFactory);
				} catch (RuntimeException e) {
					Log.w(TAG, "custom SSL socket factory not usable here, using the default", e);
				}
			}
			client = b.build();
		}
		return client;
	}

	private Charset charsetOf(MediaType type) {
		Charset cs = type == null ? null : type.charset(null);
		if (cs != null) {
			return cs;
		}
		try {
			return Charset.forName(charset);
		} catch (RuntimeException e) {
			return Charset.forName("utf-8");
		}
	}

	private void send(Request.Builder rb, String url, File target, AjaxCallBack<?> callBack) {
		send(rb, url, target, callBack, new HttpHandler<Object>());
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void send(final Request.Builder rb, final String url, final File target, AjaxCallBack<?> cb,
			final HttpHandler<?> handler) {
		final AjaxCallBack<Object> callBack = (AjaxCallBack) cb;
		final Handler main = new Handler(Looper.getMainLooper());
		if (callBack != null) {
			main.post(new Runnable() {
				@Override
				public void run() {
					if (!handler.isStop()) {
						callBack.onStart();
					}
				}
			});
		}
		if (rb == null) {
			deliverFailure(main, handler, callBack, new IOException("bad url: " + url), 0, "bad url: " + url);
			return;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Call call = client().newCall(rb.build());
				handler.setCall(call);
				Response response = null;
				try {
					response = call.execute();
					if (response.code() >= 300) {
						String msg = response.code() + " " + response.message();
						deliverFailure(main, handler, callBack, new IOException("HTTP " + msg), response.code(), msg);
						return;
					}
					ResponseBody body = response.body();
					final Object result;
					if (target != null) {
						result = readToFile(body, target, main, handler, callBack);
					} else {
						byte[] bytes = readAll(body, main, handler, callBack);
						result = new String(bytes, charsetOf(body == null ? null : body.contentType()));
					}
					if (callBack != null) {
						main.post(new Runnable() {
							@Override
							public void run() {
								if (!handler.isStop()) {
									callBack.onSuccess(result);
								}
							}
						});
					}
				} catch (IOException e) {
					deliverFailure(main, handler, callBack, e, 0, String.valueOf(e.getMessage()));
				} finally {
					if (response != null) {
						response.close();
					}
				}
			}
		});
	}

	private byte[] readAll(ResponseBody body, Handler main, HttpHandler<?> handler, AjaxCallBack<Object> callBack)
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (body != null) {
			copy(body.byteStream(), out, body.contentLength(), main, handler, callBack);
		}
		return out.toByteArray();
	}

	private File readToFile(ResponseBody body, File target, Handler main, HttpHandler<?> handler,
			AjaxCallBack<Object> callBack) throws IOException {
		File parent = target.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = new FileOutputStream(target);
		try {
			if (body != null) {
				copy(body.byteStream(), out, body.contentLength(), main, handler, callBack);
			}
		} finally {
			out.close();
		}
		return target;
	}

	/** Copies in to out, reporting progress about once a second and at the end. */
	private void copy(InputStream in, OutputStream out, final long count, Handler main, final HttpHandler<?> handler,
			final AjaxCallBack<Object> callBack) throws IOException {
		byte[] buf = new byte[8192];
		long current = 0;
		long last = System.currentTimeMillis();
		int n;
		while ((n = in.read(buf)) != -1) {
			if (handler.isStop()) {
				throw new IOException("stopped");
			}
			out.write(buf, 0, n);
			current += n;
			long now = System.currentTimeMillis();
			if (callBack != null && now - last >= 1000) {
				last = now;
				postLoading(main, handler, callBack, count, current);
			}
		}
		if (callBack != null) {
			postLoading(main, handler, callBack, count < 0 ? current : count, current);
		}
	}

	private static void postLoading(Handler main, final HttpHandler<?> handler, final AjaxCallBack<Object> callBack,
			final long count, final long current) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!handler.isStop()) {
					callBack.onLoading(count, current);
				}
			}
		});
	}

	private static void deliverFailure(Handler main, final HttpHandler<?> handler, final AjaxCallBack<Object> callBack,
			final Throwable t, final int errorNo, final String strMsg) {
		Log.w(TAG, "request failed: " + strMsg);
		if (callBack == null) {
			return;
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!handler.isStop()) {
					callBack.onFailure(t, errorNo, strMsg);
				}
			}
		});
	}
}
