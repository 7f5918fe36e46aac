/*
 * Sends signed HTTP requests to the agent service through one static, pooled Apache HttpClient
 * that every instance shares, and returns status-200 bodies as AgentInputStream. The static block
 * sets timeouts, pool limits and gzip handling once. Each execute variant follows the same steps:
 * point the shared client at the current APN proxy, build a GET or POST, add device and login
 * headers through fillHeader (except the JSON variant), run the request, then pass the response to
 * checkResponse, which may notify the app's NetCallback. Request, response and streams are kept
 * per instance, so close() and abort() act on the last request that instance made.
 */
package com.solvivo.home.net;

import com.solvivo.home.AgentApp;
import com.calderel.telvivel.chatmanager.tools.Tools;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.UtilsVar;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class AgentHttpClient extends	IAgentRequest
{
	/**
	 * Appended to the encoded parameters before hashing to form the wirelesscode signature in
	 * fillGetParams and fillPostParams.
	 */
	protected static final String MD5_CONSTANT = "soufunhttp"; // MD5加密码
	private static final int DEFAULT_CONN_TIMEOUT = 10 * 1000;
	private static final int DEFAULT_READ_TIMEOUT = 20 * 1000;
	private static final int MAX_ROUTE_CONNECTIONS = 20;
	private static final int MAX_TOTAL_CONNECTION = 100;
	/**
	 * How long, in milliseconds, a request waits for a free pooled connection once the 100-total
	 * or 20-per-route limit is reached.
	 */
	private static final int DEFAULT_WAIT_TIMEOUT = 10 * 1000;

	/**
	 * Pool and client are static, so every instance and thread shares them, and a proxy set by one
	 * execute call applies to later requests from any instance.
	 */
	private static ThreadSafeClientConnManager mConnManager;
	private static DefaultHttpClient mHttpClient;

	/**
	 * Per-request state of this instance; each execute overwrites it, and close() and abort() act
	 * on whatever was stored last.
	 */
	private HttpRequestBase	mHttpRequest;
	private HttpResponse	mHttpResponse;
	private InputStream mEntityInputStream;
	private AgentInputStream mInputStream;
	private RequestEntity mRequestEntity;

	/**
	 * Taken from the application object when the class loads; it receives login-flag notifications
	 * and supplies the loginid and userid header values.
	 */
	static NetCallback callback=AgentApp.getInstance();
	static
	{
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

		ConnManagerParams.setMaxTotalConnections(params, MAX_TOTAL_CONNECTION);
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(MAX_ROUTE_CONNECTIONS);
		HttpHost localhost = new HttpHost("locahost", 80);
		connPerRoute.setMaxForRoute(new HttpRoute(localhost), 50);
		// Each host route may hold at most 20 pooled connections.
		ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(MAX_ROUTE_CONNECTIONS));
		ConnManagerParams.setTimeout(params, DEFAULT_WAIT_TIMEOUT);

		HttpConnectionParams.setConnectionTimeout(params, DEFAULT_CONN_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, DEFAULT_READ_TIMEOUT);
		HttpConnectionParams.setSocketBufferSize(params, 8192);

		// Redirects are not followed, so a 3xx reply reaches the status switch in execute and
		// yields null.
		HttpClientParams.setRedirecting(params, false);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		mConnManager = new ThreadSafeClientConnManager(params, schemeRegistry);
		mHttpClient = new DefaultHttpClient(mConnManager, params);
		// Requests gzip on every request unless the caller already set its own Accept-Encoding
		// header.
		mHttpClient.addRequestInterceptor(new HttpRequestInterceptor() {

			@Override
			public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
				if(!request.containsHeader("Accept-Encoding"))
				{
					request.addHeader("Accept-Encoding", "gzip");
				}
			}
		});

		// Swaps in a decompressing entity when any Content-Encoding element is gzip, compared
		// case-insensitively, so readers of getContent() receive decompressed bytes.
		mHttpClient.addResponseInterceptor(new HttpResponseInterceptor() {

			@Override
			public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
				final HttpEntity entity = response.getEntity();
				// responses without a body (e.g. 204/304) carry no entity
				if(entity == null)
				{
					return;
				}
				final Header ceheader = entity.getContentEncoding();
				if(ceheader != null)
				{
					HeaderElement[] codecs = ceheader.getElements();
					for(int i = 0;i < codecs.length;i++)
					{
						if(codecs[i].getName().equalsIgnoreCase("gzip"))
						{
							response.setEntity(new GzipDecompressingEntity(response.getEntity()));
							return;
						}
					}
				}
			}
		});
	}


	/**
	 * Builds the same signed GET URL that execute(RequestEntity) would request, including the
	 * wirelesscode parameter, but does not send it; returns null when requestEntity is null. It
	 * also stores requestEntity, so a later fillHeader on this instance copies its headers.
	 */
	public String execute(RequestEntity requestEntity, boolean isURL) throws Exception
	{
		mRequestEntity = requestEntity;

		String url = null;
		if (mRequestEntity != null)
		{

			// The path is HTTP_AGENT and the query is the signed parameter list encoded as UTF-8;
			// port -1 leaves the scheme's default port.
			URI uri = URIUtils.createURI(HTTP_SCHEME, HTTP_HOST, -1, HTTP_AGENT, URLEncodedUtils.format(
					fillGetParams(), HTTP.UTF_8), null);
			url = uri.toString();
		}

		return url;
	}
	/**
	 * Reads only the first loginflag header. The values 0 and -1 are parsed and passed to the
	 * callback: a header loginflag: -1 calls callback(-1). Any other value is only logged, and a
	 * missing header does nothing.
	 */
	private void checkResponse(HttpResponse res){
		Header[] header=res.getHeaders("loginflag");
		if(header!=null&&header.length>0){
			String loginflag=header[0].getValue();
			UtilsLog.i("msg", "lgoinflag:"+loginflag);
			if(!"".equals(loginflag)){
				if("0".equals(loginflag)||"-1".equals(loginflag)){
					if(callback!=null){
						callback.callback(Integer.parseInt(loginflag));
					}
				}
			}
		}
	}

	/**
	 * Method 0 becomes a GET with signed query parameters, and any other method a POST with a
	 * signed form body. Only status 200 yields a body stream; any other status, or a null
	 * requestEntity, returns null. Callers read the stream and then call close().
	 */
	@Override
	public AgentInputStream execute(RequestEntity requestEntity) throws Exception
	{
		mRequestEntity = requestEntity;

		if (mRequestEntity != null)
		{
			Apn.init();

			// The proxy is set or cleared on every call because the parameter lives on the shared
			// client and would otherwise carry over from an earlier call made on a different
			// network.
			if (Apn.M_USE_PROXY)
			{
				HttpHost proxy = new HttpHost(Apn.M_APN_PROXY, Apn.M_APN_PORT);
				mHttpClient.getParams().setParameter(ConnRouteParams.DEFAULT_PROXY, proxy);
			}
			else
			{
				mHttpClient.getParams().setParameter(ConnRouteParams.DEFAULT_PROXY, null);
			}

			// method 0 is GET, anything else is sent as POST
			if (mRequestEntity.getMethod() == 0)
			{
				URI uri = URIUtils.createURI(HTTP_SCHEME, HTTP_HOST, -1, HTTP_AGENT, URLEncodedUtils.format(
						fillGetParams(), HTTP.UTF_8), null);

				UtilsLog.e("url", uri.toString());

				mHttpRequest = new HttpGet(uri);
			}
			else
			{
				// The POST URL has no query string; the parameters and the signature travel in the
				// form body from fillPostParams.
				URI uri = URIUtils.createURI(HTTP_SCHEME, HTTP_HOST, -1, HTTP_AGENT, null, null);

				UtilsLog.e("url", uri.toString());

				HttpPost httpPost = new HttpPost(uri);
				httpPost.setEntity(fillPostParams());

				mHttpRequest = httpPost;
			}

			// Headers are added only after mHttpRequest is assigned, because fillHeader writes to
			// that field.
			fillHeader();
			mHttpResponse = mHttpClient.execute(mHttpRequest);
			checkResponse(mHttpResponse);

			switch (mHttpResponse.getStatusLine().getStatusCode())
			{
				case HttpStatus.SC_OK:
					HttpEntity entity = mHttpResponse.getEntity();
					if (entity != null)
					{
						mEntityInputStream = entity.getContent();
						mInputStream = new AgentInputStream(mEntityInputStream);
					}

					return mInputStream;

				default:
					break;
			}

		}

		return null;
	}

	/**
	 * Fetches an absolute URL with GET, using the same proxy choice, headers and login-flag check
	 * as execute(RequestEntity), and returns the body stream only on status 200. fillHeader still
	 * copies headers from the RequestEntity this instance last received, if there is one.
	 */
	public AgentInputStream execute(String url) throws Exception
	{
		Apn.init();

		if (Apn.M_USE_PROXY)
		{
			HttpHost proxy = new HttpHost(Apn.M_APN_PROXY, Apn.M_APN_PORT);
			mHttpClient.getParams().setParameter(ConnRouteParams.DEFAULT_PROXY, proxy);
		}
		else
		{
			mHttpClient.getParams().setParameter(ConnRouteParams.DEFAULT_PROXY, null);
		}

		mHttpRequest = new HttpGet(url);

		fillHeader();
		mHttpResponse = mHttpClient.execute(mHttpRequest);
		checkResponse(mHttpResponse);

		switch (mHttpResponse.getStatusLine().getStatusCode())
		{
		case HttpStatus.SC_OK:
			HttpEntity entity = mHttpResponse.getEntity();
			if (entity != null)
			{
				mEntityInputStream = entity.getContent();
				mInputStream = new AgentInputStream(mEntityInputStream);
			}

			return mInputStream;

		default:
			break;
		}

		return null;
	}

	/**
	 * POSTs map as a JSON body, built by Tools.getJsonForMap and encoded as UTF-8, to an absolute
	 * URL. This variant does not call fillHeader, so none of the device or login headers are sent.
	 * It returns the body stream on status 200 and null otherwise.
	 */
	@Override
	public AgentInputStream execute(String url, HashMap<String, String> map) throws Exception
	{
		Apn.init();

		if (Apn.M_USE_PROXY)
		{
			HttpHost proxy = new HttpHost(Apn.M_APN_PROXY, Apn.M_APN_PORT);
			mHttpClient.getParams().setParameter(ConnRouteParams.DEFAULT_PROXY, proxy);
		}
		else
		{
			mHttpClient.getParams().setParameter(ConnRouteParams.DEFAULT_PROXY, null);
		}

		StringEntity requestJson = new StringEntity(Tools.getJsonForMap(map), HTTP.UTF_8);
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(requestJson);
		mHttpRequest = httpPost;

		UtilsLog.e("url", url);

		mHttpResponse = mHttpClient.execute(httpPost);
		checkResponse(mHttpResponse);
		switch (mHttpResponse.getStatusLine().getStatusCode())
		{
		case HttpStatus.SC_OK:
			HttpEntity entity = mHttpResponse.getEntity();
			if (entity != null)
			{
				mEntityInputStream = entity.getContent();
				mInputStream = new AgentInputStream(mEntityInputStream);
			}

			return mInputStream;

		default:
			break;
		}

		return null;
	}

	/**
	 * @Description: 填充get参数
	 */
	private List<NameValuePair> fillGetParams()
	{
		// Keeps only entries with non-empty values. Example: params {a=1, b=} keep only a=1.
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		Map<String, String> params = mRequestEntity.getParams();
		for(Map.Entry<String, String> entry : params.entrySet())
		{
			if(!StringUtils.isNullOrEmpty(entry.getValue()))
				qparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		// The pairs kept above are URL-encoded in map iteration order, the constant is appended,
		// and the MD5 of that text is added last. For {a=1} the hash input is a=1 followed by the
		// constant, so changing the filter or the order changes the signature.
		qparams.add(new BasicNameValuePair("wirelesscode", StringUtils.getMD5Str(URLEncodedUtils.format(qparams, HTTP.UTF_8) + MD5_CONSTANT)));

		return qparams;
	}

	/**
	 * @Description: 填充post参数
	 */
	private UrlEncodedFormEntity fillPostParams() throws IOException
	{
		// Empty values are filtered as for GET, but this wirelesscode hashes only the messagename
		// parameter plus the constant, not the whole form. If getParam returns null, Java
		// concatenation hashes the text null followed by the constant.
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		Map<String, String> params = mRequestEntity.getParams();
		for(Map.Entry<String, String> entry : params.entrySet())
		{
			if(!StringUtils.isNullOrEmpty(entry.getValue()))
				formparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		String wirelesscode = StringUtils.getMD5Str(mRequestEntity.getParam("messagename") + MD5_CONSTANT);
		formparams.add(new BasicNameValuePair("wirelesscode", wirelesscode));

		return new UrlEncodedFormEntity(formparams, HTTP.UTF_8);
	}

	/**
	 * @Description: 填充头部
	 */
	private void fillHeader()
	{
		// Caller-supplied headers go first, so the fixed headers set below take precedence,
		// because setHeader replaces any same-named value.
		if(mRequestEntity!=null){
			Map<String, String> headerMap=mRequestEntity.getHeaders();
			for(Map.Entry<String, String> entry:headerMap.entrySet()){
				mHttpRequest.setHeader(entry.getKey(), entry.getValue());
			}
		}

		// Without a callback both IDs stay null. getLoginId must return at least two elements:
		// index 0 is loginid and index 1 is userid.
		String[] arr=new String[2];
		if(callback!=null){
			arr=callback.getLoginId();
		}
		mHttpRequest.setHeader("loginid", arr[0]);
		mHttpRequest.setHeader("userid", arr[1]);
		mHttpRequest.setHeader("version", UtilsLog.version);
		mHttpRequest.setHeader("connmode", Apn.getApnName(Apn.M_APN_TYPE));
		mHttpRequest.setHeader("imei", Apn.imei);
		mHttpRequest.setHeader("phoneNumber", Apn.phoneNumber);
		mHttpRequest.setHeader("posmode", "gps,wifi");
		mHttpRequest.setHeader("ispos", Apn.ispos+"");
		mHttpRequest.setHeader("iscard", Apn.iscard);
		mHttpRequest.setHeader("company", Apn.APP_COMPANY);
		try {
			// The city is URL-encoded as UTF-8 so that non-ASCII characters fit in an HTTP header
			// value.
			mHttpRequest.setHeader("city",	URLEncoder.encode(UtilsVar.CITY,"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Logs every outgoing header, including imei and phoneNumber.
		Header[] hs=mHttpRequest.getAllHeaders();
		for(Header  header:hs){
			UtilsLog.i("msg", header.getName()+":"+header.getValue());
		}
	}

	/**
	 * Returns the fixed values that fillHeader sets, except that version comes from Apn.version
	 * instead of UtilsLog.version and no city entry is included.
	 */
	public static Map<String, String> getHeadrs(){
		String[] arr=new String[2];
		if(callback!=null){
			arr=callback.getLoginId();
		}
		
		Map<String,String> map =new HashMap<String, String>();
		
		map.put("loginid", arr[0]);
		map.put("userid", arr[1]);
		map.put("version", Apn.version);
		map.put("connmode", Apn.getApnName(Apn.M_APN_TYPE));
		map.put("imei", Apn.imei);
		map.put("phoneNumber", Apn.phoneNumber);
		map.put("posmode", "gps,wifi");
		map.put("ispos", Apn.ispos+"");
		map.put("iscard", Apn.iscard);
		map.put("company", Apn.APP_COMPANY);
		
		return map;
	}

	/**
	 * Shuts down the shared connection manager, which affects every instance because the client is
	 * static.
	 */
	public static void shutdown(){
		mHttpClient.getConnectionManager().shutdown();
	}

	/**
	 * Closes the wrapper and then the raw entity stream it wraps, with failures printed rather
	 * than thrown, and then aborts the last request of this instance.
	 */
	@Override
	public void close()
	{
		if(mInputStream != null)
		{
			try{ mInputStream.close(); }catch(Exception e) { e.printStackTrace();}
		}

		if(mEntityInputStream != null)
		{
			try{ mEntityInputStream.close(); }catch(Exception e) { e.printStackTrace();}
		}

		abort();

		// Trims the shared pool, dropping expired connections and those idle for more than 30
		// seconds.
		mConnManager.closeExpiredConnections();
		mConnManager.closeIdleConnections(30, TimeUnit.SECONDS);
	}

	@Override
	public void abort()
	{
		if(mHttpRequest != null)
			mHttpRequest.abort();
	}

	public static HttpClient getHttpClient()
	{
		return mHttpClient;
	}

	/**
	 * Each getContent call wraps a fresh stream from the original entity in a GZIPInputStream.
	 */
	static class GzipDecompressingEntity extends HttpEntityWrapper {

		public GzipDecompressingEntity(final HttpEntity entity) {
			super(entity);
		}

		@Override
		public InputStream getContent()throws IOException, IllegalStateException {

			InputStream wrappedin = wrappedEntity.getContent();
			return new GZIPInputStream(wrappedin);
		}

		@Override
		public long getContentLength() {

			// The decompressed size is not known in advance, so the length is reported as -1,
			// meaning unknown.
			return -1;
		}

	}

	/**
	 * Implemented by the object that AgentApp.getInstance() returns. callback receives 0 or -1
	 * from checkResponse, and getLoginId supplies loginid at index 0 and userid at index 1.
	 */
	public interface NetCallback{
		public static final String USER_ID="user_id";
		public static final String LOGIN_ID="login_id";
		public static final int PASSWORD_CHANGED=1101;
		public static final int LOGIN_OTHER=1102;
		public void callback(int loginflag);
		public String[]  getLoginId();
	}
}
