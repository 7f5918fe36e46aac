/*
 * Sends HTTP requests to the app's service host and returns the body of a 200 response as a
 * byte-counting AgentInputStream, or null for any other status. The execute overloads set the
 * carrier proxy from Apn, then build a GET with signed query parameters or a POST with a signed
 * form body. They add the common device and user headers and run the request on a shared pooled
 * client that asks for and unpacks gzip. The client, its pool and the application handle are
 * static, so every new instance replaces them for all instances. The caller should call close()
 * after reading to release the stream and request.
 */
package com.pelmetro.homecloud.nethome;

import com.solvivo.home.net.RequestEntity;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.Userinfo;
import com.pelmetro.homecloud.utils.CipherKeyUtil;
import com.pelmetro.homecloud.utils.RSAUtil;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.utils.UtilsVar;
import com.calderel.telvivel.chatmanager.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.security.interfaces.RSAPublicKey;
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
import org.apache.http.conn.params.ConnRoutePNames;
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
import org.apache.http.protocol.HttpContext;

/**
 * 通过代理做网络请求的http实现类
 */
public class AgentHttpClient extends IAgentRequest {
    
    /** 是否为测试 */
    public boolean isTest = false;
    
	/**
	 * Static, overwritten by each constructor, and read by fillHeader and getHeadrs; when null,
	 * the loginid and userid headers are sent with null values.
	 */
	@SuppressWarnings("unused")
    private static SolviVoApplication agentApp ;

	/** md5校验 */
	protected static final String MD5_CONSTANT = "soufunhttp";

	/** 添加到连接池最大总数 */
	private static final int MAX_TOTAL_CONNECTION = 100;

	/** 添加到每个路由的最大连接数 */
	private static final int MAX_ROUTE_CONNECTIONS = 20;

	/** 默认连接超时时间 */
	private static final int DEFAULT_CONN_TIMEOUT = 10 * 1000;

	/** 默认读写超时时间 */
	private static final int DEFAULT_READ_TIMEOUT = 20 * 1000;

	/** 默认等待连接池超时时间 */
	private static final int DEFAULT_WAIT_TIMEOUT = 10 * 1000;

	/** http client */
	private static DefaultHttpClient mHttpClient;

	/** http连接池管理 */
	private static ThreadSafeClientConnManager mConnManager;

	/** http 请求 */
	private HttpRequestBase mHttpRequest;

	/** http响应 */
	private HttpResponse mHttpResponse;

	/** 请求参数类 */
	private RequestEntity mRequestEntity;

	/** 响应实体数据 */
	private InputStream mEntityInputStream;

	/** 流量统计的输入流 */
	private AgentInputStream mInputStream;
    
    /**
     * Set by the execute overloads that take a RequestEntity and read by fillHeader when
     * cipherType is 1: method 0 leaves it false, which sends RequestType "get".
     */
    private boolean isGet = true;

	/**
	 * Builds a fresh parameter set, pool and client on each construction and stores them in the
	 * static fields, so earlier instances switch to the new client as well.
	 */
	public AgentHttpClient() {
		agentApp = SolviVoApplication.getSelf();
		HttpParams params = new BasicHttpParams();
		// 设置Http版本为1.1
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

		// Pool limits: at most 100 open connections in total and 20 per target host, because the
		// per-route bean built on the next lines carries only the default of 20.
		ConnManagerParams.setMaxTotalConnections(params, MAX_TOTAL_CONNECTION);
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(
				MAX_ROUTE_CONNECTIONS);
		HttpHost localhost = new HttpHost("locahost", 80);
		connPerRoute.setMaxForRoute(new HttpRoute(localhost), 50);
		ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(
				MAX_ROUTE_CONNECTIONS));
		// A request waits up to 10 s for a free pooled connection before failing, separately from
		// the 10 s connect and 20 s read timeouts below.
		ConnManagerParams.setTimeout(params, DEFAULT_WAIT_TIMEOUT);

		HttpConnectionParams.setConnectionTimeout(params, DEFAULT_CONN_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, DEFAULT_READ_TIMEOUT);
		HttpConnectionParams.setSocketBufferSize(params, 8192);

		// 设置是否进行重定向
		HttpClientParams.setRedirecting(params, false);

		// 设置http支持的BioSocket、SSL的支持
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Only http on 80 and https on 443 are registered, so a URL with any other scheme cannot
		// be routed by this client.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		// Forces test mode off in this constructor; the boolean constructor keeps the value passed
		// in.
		isTest =false;

		// 初始化连接池
		mConnManager = new ThreadSafeClientConnManager(params, schemeRegistry);
		// Redirects are disabled above, so a 3xx reply reaches the status switch in execute and
		// yields a null stream.
		mHttpClient = new DefaultHttpClient(mConnManager, params);
		
		// gzip
		mHttpClient.addRequestInterceptor(new HttpRequestInterceptor() {

		    @Override
		    public void process(final HttpRequest request, final HttpContext context) throws HttpException,
                    IOException {
                // Asks for gzip only when the caller has not already chosen an Accept-Encoding.
                if (!request.containsHeader("Accept-Encoding")) {
                    request.addHeader("Accept-Encoding", "gzip");
                }
            }
		});
		// Replaces the entity with a decompressing wrapper when the response's Content-Encoding
		// lists gzip, so callers always read plain bytes.
		mHttpClient.addResponseInterceptor(new HttpResponseInterceptor() {

		    @Override
		    public void process(final HttpResponse response, final HttpContext context) throws HttpException,
                    IOException {
                final HttpEntity entity = response.getEntity();
                final Header ceheader = entity != null ? entity.getContentEncoding() : null;
                if (ceheader != null) {
                    HeaderElement[] codecs = ceheader.getElements();
                    // Content-Encoding may carry several codings, for example "gzip, identity";
                    // the first gzip element found triggers the wrap and ends the loop.
                    for (int i = 0; i < codecs.length; i++) {
                        if (codecs[i].getName().equalsIgnoreCase("gzip")) {
                            response.setEntity(new GzipDecompressingEntity(response.getEntity()));
                            return;
                        }
                    }
                }
            }
		});
	}
	/**
	 * Same setup as the no-argument constructor, but keeps the given test flag.
	 */
	public AgentHttpClient(boolean istest) {
	    isTest=istest;
		agentApp = SolviVoApplication.getSelf();
		HttpParams params = new BasicHttpParams();
		// 设置Http版本为1.1
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

		ConnManagerParams.setMaxTotalConnections(params, MAX_TOTAL_CONNECTION);
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(
				MAX_ROUTE_CONNECTIONS);
		HttpHost localhost = new HttpHost("locahost", 80);
		connPerRoute.setMaxForRoute(new HttpRoute(localhost), 50);
		ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(
				MAX_ROUTE_CONNECTIONS));
		ConnManagerParams.setTimeout(params, DEFAULT_WAIT_TIMEOUT);

		HttpConnectionParams.setConnectionTimeout(params, DEFAULT_CONN_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, DEFAULT_READ_TIMEOUT);
		HttpConnectionParams.setSocketBufferSize(params, 8192);

		// 设置是否进行重定向
		HttpClientParams.setRedirecting(params, false);

		// 设置http支持的BioSocket、SSL的支持
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		// 初始化连接池
		mConnManager = new ThreadSafeClientConnManager(params, schemeRegistry);
		mHttpClient = new DefaultHttpClient(mConnManager, params);
		
		// gzip
		mHttpClient.addRequestInterceptor(new HttpRequestInterceptor() {

		    @Override
		    public void process(final HttpRequest request, final HttpContext context) throws HttpException,
                    IOException {
                if (!request.containsHeader("Accept-Encoding")) {
                    request.addHeader("Accept-Encoding", "gzip");
                }
            }
		});
		mHttpClient.addResponseInterceptor(new HttpResponseInterceptor() {

		    @Override
		    public void process(final HttpResponse response, final HttpContext context) throws HttpException,
                    IOException {
                final HttpEntity entity = response.getEntity();
                final Header ceheader = entity != null ? entity.getContentEncoding() : null;
                if (ceheader != null) {
                    HeaderElement[] codecs = ceheader.getElements();
                    for (int i = 0; i < codecs.length; i++) {
                        if (codecs[i].getName().equalsIgnoreCase("gzip")) {
                            response.setEntity(new GzipDecompressingEntity(response.getEntity()));
                            return;
                        }
                    }
                }
            }
		});
	}


	/**
	 * Builds the full signed GET URL for the entity on the service host and agent path without
	 * sending anything; returns null when requestEntity is null.
	 */
	public String execute(RequestEntity requestEntity,boolean isURL) throws Exception {
		String str=null;
		mRequestEntity = requestEntity;

		if (mRequestEntity != null) {
			//创建url
			URI uri = URIUtils.createURI(HTTP_SCHEME, //
					HTTP_HOST, //
					-1, //
					HTTP_AGENT, //
					URLEncodedUtils.format(fillGetParams(), "UTF-8"), //
					null);
			str=uri.toString();
		}

		return str;
	}
	/**
	 * Main request path: a null entity returns null without any network call.
	 */
	@Override
	public AgentInputStream execute(RequestEntity requestEntity)
			throws Exception {

		AgentInputStream stream = null;
		mRequestEntity = requestEntity;

		if (mRequestEntity != null) {
			// 初始化apn
			Apn.init();
			// The proxy is set on the shared client's parameters, so it applies to every instance;
			// setting null clears a proxy left by an earlier call.
			if (Apn.M_USE_PROXY) {
				HttpHost proxy = new HttpHost(Apn.M_APN_PROXY, Apn.M_APN_PORT);
				mHttpClient.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, proxy);
			} else {
				mHttpClient.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, null);
			}
    		// Method 0 sends the parameters in the query string of a GET; any other value sends
    		// them as a form-encoded POST body.
    		if(mRequestEntity.getMethod()==0){
				isGet=false;
				// 创建Uri
				URI uri = URIUtils.createURI(HTTP_SCHEME, //
						HTTP_HOST, //
						-1, //
						HTTP_AGENT, //
						URLEncodedUtils.format(fillGetParams(), "UTF-8"), //
						null);
				UtilsLog.e("url", uri.toString());
				mHttpRequest = new HttpGet(uri);
			}else {
				isGet=true;
				// 创建Uri
				URI uri = URIUtils.createURI(HTTP_SCHEME, //
						HTTP_HOST, //
						-1, //
						HTTP_AGENT, //
						null, //
						null);
				UtilsLog.e("url", uri.toString());
				// 创建请求方法
				HttpPost httpPost = new HttpPost(uri);
				httpPost.setEntity(fillPostParams());
				mHttpRequest = httpPost;
			}
			// 设置必要的请求头
			fillHeader();
			// 发送请求
			mHttpResponse = mHttpClient.execute(mHttpRequest);
			// 判断是否请求成功
			switch (mHttpResponse.getStatusLine().getStatusCode()) {
			// Only status 200 yields a stream; a 200 with no body returns whatever mInputStream
			// already holds.
			case HttpStatus.SC_OK:
			    final HttpEntity entity = mHttpResponse.getEntity();
                if (entity != null) {
                    // 获取到响应的body
                    mEntityInputStream = entity.getContent();
                    mInputStream = new AgentInputStream(mEntityInputStream);
                }
                stream = mInputStream;
                break;
			default:
				break;
			}
		}
		return stream;
	}

	/**
	 * Same as execute(RequestEntity), but targets UtilsLog.HTTP_HOST_HOME with path "/" instead of
	 * the agent path.
	 */
	public AgentInputStream execute(RequestEntity requestEntity,int type)
			throws Exception {

		AgentInputStream stream = null;
		mRequestEntity = requestEntity;

		if (mRequestEntity != null) {
			// 初始化apn
			Apn.init();
			if (Apn.M_USE_PROXY) {
				HttpHost proxy = new HttpHost(Apn.M_APN_PROXY, Apn.M_APN_PORT);
				mHttpClient.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, proxy);
			} else {
				mHttpClient.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, null);
			}
    		if(mRequestEntity.getMethod()==0){
				isGet=false;
				// 创建Uri
				URI uri = URIUtils.createURI(HTTP_SCHEME, //
						UtilsLog.HTTP_HOST_HOME, //
						-1, //
						"/", //
						URLEncodedUtils.format(fillGetParams(), "UTF-8"), //
						null);
				UtilsLog.e("url", uri.toString());
				mHttpRequest = new HttpGet(uri);
			}else {
				isGet=true;
				// 创建Uri
				URI uri = URIUtils.createURI(HTTP_SCHEME, //
						UtilsLog.HTTP_HOST_HOME, //
						-1, //
						"/", //
						null, //
						null);
				UtilsLog.e("url", uri.toString());
				// 创建请求方法
				HttpPost httpPost = new HttpPost(uri);
				httpPost.setEntity(fillPostParams());
				mHttpRequest = httpPost;
			}
			// 设置必要的请求头
			fillHeader();
			// 发送请求
			mHttpResponse = mHttpClient.execute(mHttpRequest);
			// 判断是否请求成功
			switch (mHttpResponse.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
			    final HttpEntity entity = mHttpResponse.getEntity();
                if (entity != null) {
                    // 获取到响应的body
                    mEntityInputStream = entity.getContent();
                    mInputStream = new AgentInputStream(mEntityInputStream);
                }
                stream = mInputStream;
                break;
			default:
				break;
			}
		}
		return stream;
	}

	/**
	 * Sends a GET to a ready-made URL with the common headers; no parameters or signature are
	 * added, and mRequestEntity keeps whatever an earlier call set.
	 */
	public AgentInputStream execute(String url)
			throws Exception {
		AgentInputStream stream = null;
		// 初始化apn
		Apn.init();
		if (Apn.M_USE_PROXY) {
			HttpHost proxy = new HttpHost(Apn.M_APN_PROXY, Apn.M_APN_PORT);
			mHttpClient.getParams().setParameter(
					ConnRoutePNames.DEFAULT_PROXY, proxy);
		} else {
			mHttpClient.getParams().setParameter(
					ConnRoutePNames.DEFAULT_PROXY, null);
		}
        // 创建请求方法
        mHttpRequest = new HttpGet(url);
        // 设置必要的请求头
        fillHeader();
        // 发送请求
        mHttpResponse = mHttpClient.execute(mHttpRequest);
        // 判断是否请求成功
        switch (mHttpResponse.getStatusLine().getStatusCode()) {
        case HttpStatus.SC_OK:
            final HttpEntity entity = mHttpResponse.getEntity();
            if (entity != null) {
                // 获取到响应的body
                mEntityInputStream = entity.getContent();
                mInputStream = new AgentInputStream(mEntityInputStream);
            }
            stream = mInputStream;
            break;
        default:
            break;
        }
		return stream;
	}
	/**
	 * Posts the map as a UTF-8 JSON body; unlike the other overloads it does not call fillHeader,
	 * so only the client's defaults and the gzip header are sent.
	 */
	@Override
	public AgentInputStream execute(String url, HashMap<String, String> map) throws Exception {
		AgentInputStream stream = null;
		// 初始化apn
		Apn.init();
		if (Apn.M_USE_PROXY) {
			HttpHost proxy = new HttpHost(Apn.M_APN_PROXY, Apn.M_APN_PORT);
			mHttpClient.getParams().setParameter(
					ConnRoutePNames.DEFAULT_PROXY, proxy);
		} else {
			mHttpClient.getParams().setParameter(
					ConnRoutePNames.DEFAULT_PROXY, null);
		}
        StringEntity StringEntity = new StringEntity(Tools.getJsonForMap(map), "UTF-8");
        // 创建请求方法
        HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(StringEntity);
        mHttpRequest = httpPost;
        UtilsLog.e("url", url);
        mHttpResponse = mHttpClient.execute(httpPost);
        // 判断是否请求成功
        switch (mHttpResponse.getStatusLine().getStatusCode()) {
        case HttpStatus.SC_OK:
            final HttpEntity entity = mHttpResponse.getEntity();
            if (entity != null) {
                // 获取到响应的body
                mEntityInputStream = entity.getContent();
                mInputStream = new AgentInputStream(mEntityInputStream);
            }
            stream = mInputStream;
            break;
        default:
            break;
        }
		return stream;
	}
	/**
	 * 添加网络请求参数
	 */
	private List<NameValuePair> fillGetParams() {
		// Reads mRequestEntity, so an execute overload must have set it first.
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		Map<String, String> params = mRequestEntity.getParams();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Null or empty values are dropped, so they neither appear in the query nor count
			// toward the signature.
			if (!StringUtils.isNullOrEmpty(entry.getValue())) {//参数为空将不发送传参
				qparams.add(new BasicNameValuePair(entry.getKey(), entry
						.getValue()));
			}
		}
		// Signature: the MD5 of the URL-encoded query plus MD5_CONSTANT, appended last; for
		// example {a:"1", b:""} becomes "a=1", and the MD5 of "a=1" followed by the constant is
		// sent as wirelesscode. Its order follows the map's iteration order.
		qparams.add(new BasicNameValuePair("wirelesscode", StringUtils.getMD5Str(URLEncodedUtils.format(qparams, "UTF-8") + MD5_CONSTANT)));
		return qparams;
	}

	/**
	 * Builds the POST form from the non-empty entity parameters, then appends a wirelesscode taken
	 * from the "messagename" parameter only, not from the whole form.
	 */
	private UrlEncodedFormEntity fillPostParams() throws Exception {
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		Map<String, String> params = mRequestEntity.getParams();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (!StringUtils.isNullOrEmpty(entry.getValue())) {
				formparams.add(new BasicNameValuePair(entry.getKey(), entry
						.getValue()));
			}
		}
		String wirelesscode = null;
		// cipherType 1 sends the MD5 of messagename plus MD5_CONSTANT, encrypted with an RSA
		// public key made from CipherKeyUtil parts 0 and 1.
		if (UtilsLog.cipherType == 1) {
			RSAPublicKey pubKey = RSAUtil.getPublicKey(CipherKeyUtil.getRSACipherKey(0),
					CipherKeyUtil.getRSACipherKey(1));
			wirelesscode = RSAUtil.encryptByPublicKey(StringUtils
					.getMD5Str(mRequestEntity.getParam("messagename") + MD5_CONSTANT), pubKey);
		}else if (UtilsLog.cipherType == 2) {
			// cipherType 2 sends the plain MD5; any other cipherType leaves wirelesscode null.
			wirelesscode = StringUtils.getMD5Str(mRequestEntity.getParam("messagename") + MD5_CONSTANT);
		}
		formparams.add(new BasicNameValuePair("wirelesscode", wirelesscode));
		return new UrlEncodedFormEntity(formparams, "UTF-8");
	}

	/**
	 * 添加头信息
	 */
	private void fillHeader() {
		// Entity headers go in first, so the fixed headers below override any entity header with
		// the same name.
		if (mRequestEntity != null) {
			Map<String, String> headerMap = mRequestEntity.getHeaders();
			for (Map.Entry<String, String> entry : headerMap.entrySet()) {
				mHttpRequest.setHeader(entry.getKey(), entry.getValue());
			}
		}
		// Stays an array of two nulls unless the application handle supplies the login pair, index
		// 0 for login id and index 1 for user id.
		String[] str = new String[2];
		if (agentApp != null) {
			str = agentApp.getSettingManager().getLoginId();
		}
		// Assumes getLoginId returns at least two elements.
		mHttpRequest.setHeader("loginid", str[0]);
		mHttpRequest.setHeader("userid", str[1]);
		mHttpRequest.setHeader("version", UtilsLog.version);
		mHttpRequest.setHeader("connmode", Apn.getApnName(Apn.M_APN_TYPE));
		mHttpRequest.setHeader("imei", Apn.imei);
		mHttpRequest.setHeader("phoneNumber", Apn.phoneNumber);
		mHttpRequest.setHeader("posmode", "gps,wifi");
		mHttpRequest.setHeader("ispos", "" + Apn.ispos);
		mHttpRequest.setHeader("iscard", Apn.iscard);
		mHttpRequest.setHeader("company", Apn.APP_COMPANY);// 系统
		mHttpRequest.setHeader("deviceAgentType", "2");
		mHttpRequest.setHeader("X1", UtilsVar.LOCATION_X);
		mHttpRequest.setHeader("Y1", UtilsVar.LOCATION_Y);
		mHttpRequest.setHeader("User-Agent", "Android_home" == null ? "Android_home"
				: "Android_home~" + Apn.model + "~" + Apn.osVersion);
		mHttpRequest.setHeader("app-name", "Android_home");
		mHttpRequest.setHeader("phonetype", Apn.model);
		mHttpRequest.setHeader("osversion", Apn.osVersion);

		//加密存放请求方式
		if(UtilsLog.cipherType == 1){
			// The request type header is added only in RSA mode (cipherType 1).
			mHttpRequest.setHeader("RequestType", !isGet?"get":"post");
		}
		// The city and username are URL-encoded because header values must be plain ASCII.
		try {
			mHttpRequest.setHeader("city",URLEncoder.encode(UtilsVar.CITY, "utf-8"));
			// The user headers are sent only when a user is logged in, and sfut only when its
			// cookie is non-empty.
			if (SolviVoApplication.getSelf().getUserInfo()!=null) {
				Userinfo info = SolviVoApplication.getSelf().getUserInfo();
				if (!StringUtils.isNullOrEmpty(info.SfutCookie)) {
					mHttpRequest.setHeader("sfut", info.SfutCookie);
				}
				mHttpRequest.setHeader("uuid", info.PassportID);
				mHttpRequest.setHeader("username", URLEncoder.encode(info.PassportUserName, "utf-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Logs every header once all are set; the sfut login credential is masked.
		Header[] hs = mHttpRequest.getAllHeaders();
		for (Header header : hs) {
			// 登录凭证不写入日志
			if ("sfut".equalsIgnoreCase(header.getName())) {
				UtilsLog.i("msg", header.getName()+":***");
				continue;
			}
			UtilsLog.i("msg", header.getName()+":"+header.getValue());
		}
	}

	/**
	 * 获取当前添加的网络请求参数
	 */
	public static Map<String, String> getHeadrs() {
		// Returns a subset of the headers fillHeader sets, for callers that build their own
		// requests; the version here comes from Apn, not from UtilsLog.
		String[] str = new String[2];
		if (agentApp != null) {
			str = agentApp.getSettingManager().getLoginId();
		}
		Map<String, String> map=new HashMap<String, String>();
		map.put("loginid", str[0]);
		map.put("userid", str[1]);
		map.put("version", Apn.version);
		map.put("connmode", Apn.getApnName(Apn.M_APN_TYPE));
		map.put("imei", Apn.imei);
		map.put("phoneNumber", Apn.phoneNumber);
		map.put("posmode", "gps,wifi");
		map.put("ispos", "" + Apn.ispos);
		map.put("iscard", Apn.iscard);
		map.put("company", Apn.APP_COMPANY);// 系统
		return map;
	}

	/**
	 * Shuts down the shared pool for all instances; requests fail until a new AgentHttpClient
	 * builds another pool.
	 */
	public static void shutdown() {
		mHttpClient.getConnectionManager().shutdown();
	}

	/**
	 * Closes the counting wrapper and then the raw entity stream, aborts the request so its
	 * connection is not reused, and then frees pool connections that are expired or idle for over
	 * 30 s.
	 */
	@Override
	public void close() {
		if (mInputStream != null) {
			try {
				mInputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mEntityInputStream != null) {
			try {
				mEntityInputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Aborting after the streams are closed releases the connection even if the body was not
		// fully read.
		abort();
		// 关闭过期连接
		mConnManager.closeExpiredConnections();
		// 关闭空闲连接
		mConnManager.closeIdleConnections(30, TimeUnit.SECONDS);
	}

	/**
	 * Safe to call before any request, since a null request is skipped.
	 */
	@Override
	public void abort() {
		if (mHttpRequest != null) {
			mHttpRequest.abort();
		}
	}

	/**
	 * Exposes the shared static client, which is replaced each time an instance is constructed.
	 */
	public static HttpClient getHttpClient(){
		return mHttpClient;
	}

	/**
	 * Callback contract for reporting traffic in bytes and for supplying the login id pair used in
	 * request headers.
	 */
	public interface NetCallback {
		abstract void callback(int flow);
		public static final String LOGIN_ID = "login_id";
		public static final String USER_ID = "user_id";
		/**
		 * 获取用户id
		 * @return 0为登录id，1为用户id
		 */
		public String[] getLoginId();
	}


	/**
	 * Entity wrapper that decompresses gzip on the fly; each getContent call opens a new
	 * GZIPInputStream over the wrapped entity's content.
	 */
	static class GzipDecompressingEntity extends HttpEntityWrapper {
        public GzipDecompressingEntity(final HttpEntity entity) {
            super(entity);
        }
        
        @Override
        public InputStream getContent() throws IOException, IllegalStateException {
            // Reads the compressed stream, so the gzip header is parsed when this method is
            // called.
            InputStream wrappedin = wrappedEntity.getContent();
            return new GZIPInputStream(wrappedin);
        }
        
        /**
         * The decompressed size is unknown until the stream ends, so -1 reports an unknown length
         * instead of the compressed length.
         */
        @Override
        public long getContentLength() {
            return -1;
        }
        
    }
}
