/*
 * Builds and sends HTTP requests through one shared client that extends FinalHttp. Every path that
 * builds or sends a request first calls ApiConstants.prepareRequest and addCommonHeaders, which
 * attach device, app, location and user headers. It then either builds a GET URL whose query ends
 * with a wirelesscode hash of the parameters, or posts each parameter value encrypted.
 * LogUtils.requestMode chooses the route. Mode 1 sends every request as an RSA-encrypted POST, and
 * mode 2 uses GET URLs or DES-encrypted POST bodies. The static useGetMethod flag is set just
 * before postRequest and is read and cleared by the next addCommonHeaders call, so it affects
 * exactly one header pass.
 */
package com.solvivo.jc.net;

import com.solvivo.jc.AgentApp;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.RsaUtils;
import com.pelmetro.homecloud.utils.CipherKeyUtil;
import com.solvivo.jc.utils.PasswordUtils;
import com.solvivo.jc.utils.CityHolder;
import com.solvivo.jc.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * Http请求工具类
 */

@SuppressWarnings("rawtypes")
public class AfinalHttpApi extends FinalHttp {


	/**
	 * The one shared client, created lazily by getInstance; every header and config call in this
	 * class changes this object.
	 */
	private static AfinalHttpApi instance;
	/**
	 * In mode 1 this makes addCommonHeaders send RequestType "get" instead of "post"; it is reset
	 * to false at the end of each header pass.
	 */
	private static boolean useGetMethod = false;
	private AfinalHttpApi(){
	}

	/**
	 * Reads ApiConstants, CityHolder and the logged-in user on each call, so headers reflect the
	 * state at the moment of the request; when getUserInfo2 returns null, the city, sfut, uuid and
	 * username headers are not added in this pass.
	 */
	private static void addCommonHeaders() {
		instance.addHeader("version", LogUtils.appVersion);
		instance.addHeader("connmode", ApiConstants.connModeName(ApiConstants.connType));
		instance.addHeader("imei", ApiConstants.imei);
		instance.addHeader("phoneNumber", ApiConstants.phoneNumber); // 设备手机号码
		instance.addHeader("posmode", "gps,wifi");
		instance.addHeader("ispos", ApiConstants.isPos+"");
		instance.addHeader("iscard", ApiConstants.isCard);
		instance.addHeader("company", ApiConstants.company);
		instance.addHeader("deviceAgentType", "2"); // 设备代理类型
		instance.addHeader("lng", CityHolder.longitude);
		instance.addHeader("lat", CityHolder.latitude);
		instance.addHeader(
				"User-Agent",
				"Android_home" == null ? "Android_home" : "Android_home~"
						+ ApiConstants.phoneType + "~" + ApiConstants.osVersion);
		instance.addHeader("app-name", "Android_home");
		instance.addHeader("phonetype", ApiConstants.phoneType);
		instance.addHeader("osversion", ApiConstants.osVersion);
		
		// The messagetype value depends on the application package name; any other package adds no
		// messagetype header.
		if ("com.solvivo.jc".equals(AgentApp.getInstance().getApplicationContext().getPackageName())) {
			instance.addHeader("messagetype", "jcbapp");
		} else if ("com.solvivo.home".equals(AgentApp.getInstance().getApplicationContext().getPackageName())) {
			instance.addHeader("messagetype", "zxbapp");
		}
		// Only mode 1 sends RequestType, because there every request is posted and this header
		// keeps whether the caller asked for a GET.
		if (LogUtils.requestMode == 1)
			instance.addHeader("RequestType", useGetMethod ? "get" : "post"); // 请求方法
		
		try {
			if (AgentApp.getInstance().getUserInfo2()!=null) {
				UserInfo mUserinfo = AgentApp.getInstance().getUserInfo2();
				if (!StringUtils.isNullOrEmpty(mUserinfo.cityname)) {
					// Header values are URL-encoded as UTF-8, so a non-ASCII city or user name
					// travels as percent escapes; the user's own city wins, and
					// CityHolder.cityName is used only when it is null or empty.
					instance.addHeader("city", URLEncoder.encode(mUserinfo.cityname, "utf-8"));
				}else {
					instance.addHeader("city", URLEncoder.encode(CityHolder.cityName, "utf-8"));
				}
				
				if (!StringUtils.isNullOrEmpty( mUserinfo.usersfut_cookie)) {
					instance.addHeader("sfut", mUserinfo.usersfut_cookie);
				}
				instance.addHeader("uuid", mUserinfo.soufunid);
				instance.addHeader("username", URLEncoder.encode(mUserinfo.soufunname, "utf-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// Cleared here so a GET flag set by sendRequest or sendRequestWithInterface applies only
		// to the header pass inside the postRequest that follows it.
		useGetMethod = false;
		LogUtils.log("message",ApiConstants.deviceInfo +
				"," +ApiConstants.connModeName(ApiConstants.connType)+","+ApiConstants.imei +"," +ApiConstants.phoneNumber+","+ApiConstants.isPos+","+ApiConstants.company);
	}
	
	/**
	 * Besides creating the client once, every call reapplies the common headers, a 20000 ms
	 * timeout, UTF-8 charset and, when LogUtils.useCustomSsl is set, the custom SSL socket
	 * factory; calling it also clears useGetMethod.
	 */
	public static AfinalHttpApi getInstance() {
		if (instance == null) {
			instance = new AfinalHttpApi();
		}
		addCommonHeaders();
		instance.configTimeout(20000);
		instance.configCharset("utf-8");
		if (LogUtils.useCustomSsl) {
			instance.configSSLSocketFactory(SslSocketFactoryProvider.getSocketFactory());
		}
		return instance;
	}
	
	/**
	 * 构造GET请求url
	 * @param mInterfacename 接口请求参数map
	 */
	public String buildHomeServiceUrl(Map<String, String> mInterfacename) {
		ApiConstants.prepareRequest();
		addCommonHeaders();
		// Stays null when URI creation fails, so callers can receive null.
		String result = null;
		URI uri=null;
		try {
			// Port -1 leaves the port out of the URL; the query is buildQueryParams output in
			// UTF-8 form encoding, so it always ends with wirelesscode.
			uri = URIUtils.createURI(LogUtils.scheme, LogUtils.homeServiceHost, -1,"/homeservice.jsp",
					URLEncodedUtils.format(buildQueryParams(mInterfacename),HTTP.UTF_8), null);
			result = uri.toString();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 构造GET请求url(新接口))
	 * @param mInterfacename 接口请求参数map
	 */
	public String buildInterfaceUrl(Map<String, String> mInterfacename) {
		ApiConstants.prepareRequest();
		addCommonHeaders();
		String result = null;
		URI uri=null;
		try {
			// The debug URI is built only to be logged with "&imei=debug" appended; it is
			// overwritten below by the one actually returned.
			if (LogUtils.isDebug) {
				uri=URIUtils.createURI(LogUtils.scheme, LogUtils.interfaceHost, -1,"/", URLEncodedUtils.format(buildQueryParams(mInterfacename),HTTP.UTF_8), null);
				LogUtils.log("接口", uri.toString()+"&imei=debug");
			}
			// Unlike the debug line, the formatted query passes through StringUtils.encodeQuery
			// before it goes into the URI.
			uri = URIUtils.createURI(LogUtils.scheme, LogUtils.interfaceHost, -1,"/", StringUtils.encodeQuery(URLEncodedUtils.format(buildQueryParams(mInterfacename),HTTP.UTF_8)), null);
			LogUtils.log("url", uri.toString());
			result = uri.toString();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 获取订单详情url
	 * @param mOrderDetailName 接口请求参数map
	 */
	public String buildOrderDetailUrl(Map<String, String> mOrderDetailName) {
		ApiConstants.prepareRequest();
		addCommonHeaders();
		String result = null;
		URI uri=null;
		try {
			if (LogUtils.isDebug) {
				// The host argument is the authority of the solvivo.server system property (or its
				// default) with the order-detail path appended, and "/" is passed as the path.
				uri=URIUtils.createURI(LogUtils.scheme, java.net.URI.create(System.getProperty("solvivo.server", "http://203.0.113.10:32021")).getRawAuthority() + "/order/getOrderDetail", -1,"/", URLEncodedUtils.format(buildQueryParams(mOrderDetailName),HTTP.UTF_8), null);
				LogUtils.log("接口", uri.toString()+"&imei=debug");
			}
			uri = URIUtils.createURI(LogUtils.scheme, java.net.URI.create(System.getProperty("solvivo.server", "http://203.0.113.10:32021")).getRawAuthority() + "/order/getOrderDetail", -1,"/", StringUtils.encodeQuery(URLEncodedUtils.format(buildQueryParams(mOrderDetailName),HTTP.UTF_8)), null);
			
			LogUtils.log("url", uri.toString());
			result = uri.toString();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 构造请求url
	 * @param mInterfacename 接口请求参数map
	 */
	public String buildSignedInterfaceUrl(Map<String, String> mInterfacename) {
		ApiConstants.prepareRequest();
		addCommonHeaders();
		String result = null;
		try {
			// Same host and path as buildInterfaceUrl, but the query passes through
			// StringUtils.encryptQuery instead of encodeQuery, and nothing is logged.
			URI uri = URIUtils.createURI(LogUtils.scheme, LogUtils.interfaceHost, -1,"/", StringUtils.encryptQuery(URLEncodedUtils.format(buildQueryParams(mInterfacename),HTTP.UTF_8)), null);
			result = uri.toString();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Drops entries whose value is null or empty, keeps the map's iteration order, then appends
	 * wirelesscode as StringUtils.hash of the form-encoded pairs plus a fixed suffix; e.g. {a:"1",
	 * b:""} gives [a=1, wirelesscode=hash("a=1"+suffix)]. The hash follows iteration order, so a
	 * LinkedHashMap gives a fixed order.
	 */
	private List<NameValuePair> buildQueryParams(Map<String, String> params) {
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		for (Entry<String, String> entry : params.entrySet()) {
			if (!StringUtils.isNullOrEmpty(entry.getValue())) {
				qparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		qparams.add(new BasicNameValuePair("wirelesscode",StringUtils.hash(URLEncodedUtils.format(qparams,HTTP.UTF_8)+"soufunhttp")));
		return qparams;
	}
	
	/**
	 * 发送GET请求
	 * @param mInterfacename 接口请求参数map
	 * @param callBack
	 */
	public void sendRequest(Map<String, String> mInterfacename,AjaxCallBack<? extends String> callBack){
		// The home-service URL is built here only for the log; in mode 2 it is built again, which
		// repeats prepareRequest and the header pass.
		LogUtils.log("url", buildHomeServiceUrl(mInterfacename));
		if (LogUtils.requestMode == 1) {
			// Set right before postRequest so its header pass sends RequestType "get"; false sends
			// the POST to /homeservice.jsp.
			useGetMethod = true;
			postRequest(mInterfacename, callBack, false);
		}else if (LogUtils.requestMode == 2) {
			super.get(buildHomeServiceUrl(mInterfacename), callBack);
		}
	}
	
	/**
	 * 发送POST请求(非接口请求)
	 * @param mInterfacename 接口请求参数map
	 * @param callBack
	 */
	public void postToHomeService(Map<String, String> mInterfacename, AjaxCallBack<? extends String> callBack) {
		// Concatenated rather than built with URIUtils; it is the same endpoint as
		// buildHomeServiceUrl without a query.
		String url = LogUtils.scheme + "://" + LogUtils.homeServiceHost + "/homeservice.jsp";
		ApiConstants.prepareRequest(); 
		addCommonHeaders();
		if (LogUtils.requestMode == 1) {
			super.post(url, buildRsaParams(mInterfacename), callBack);
		}else if (LogUtils.requestMode == 2) {
			super.post(url, encryptParams(mInterfacename), callBack );
		}
	}

	/**
	 * 发送GET请求(接口相同)
	 * @param mInterfacename 接口请求参数map
	 * @param callBack
	 * @param isNewInterface 是否是新接口
	 */
	public void sendRequestWithInterface(Map<String, String> mInterfacename,AjaxCallBack<? extends String> callBack, Boolean isNewInterface) {
		if (LogUtils.requestMode == 1) {
			// Building the signed URL for the log runs a header pass that clears useGetMethod, so
			// the flag must be set after this line, as it is.
			LogUtils.log("url", buildSignedInterfaceUrl(mInterfacename));
			useGetMethod = true;
			postRequest(mInterfacename, callBack, isNewInterface);
		}else if (LogUtils.requestMode == 2) {
			// Unboxing a null isNewInterface here throws NullPointerException.
			if (isNewInterface) {
				super.get(buildInterfaceUrl(mInterfacename), callBack);
			}else {
				super.get(buildHomeServiceUrl(mInterfacename), callBack);
			}
		}
	}
	
	/** Screens' forms of sendRequestWithInterface / postRequest (new interface when not told). */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void request(Map<String, String> params, AjaxCallBack<?> callBack, Boolean isNewInterface) {
		sendRequestWithInterface(params, (AjaxCallBack) callBack, isNewInterface);
	}

	/**
	 * Shorter form of request with isNewInterface fixed to true.
	 */
	public void request(Map<String, String> params, AjaxCallBack<?> callBack) {
		request(params, callBack, true);
	}

	/**
	 * Takes AjaxCallBack<?> and three arguments, so it does not clash with the two-argument
	 * sendRequest above.
	 */
	public void sendRequest(Map<String, String> params, AjaxCallBack<?> callBack, Boolean isNewInterface) {
		request(params, callBack, isNewInterface);
	}

	/**
	 * Despite the name, this goes through sendRequestWithInterface, so in mode 1 the request is
	 * still sent as a POST.
	 */
	public void get(Map<String, String> params, AjaxCallBack<?> callBack, Boolean isNewInterface) {
		request(params, callBack, isNewInterface);
	}

	public void get(Map<String, String> params, AjaxCallBack<?> callBack) {
		request(params, callBack, true);
	}

	/**
	 * Routes straight to postRequest, so mode 1 encrypts the body with RSA and mode 2 with DES.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void post(Map<String, String> params, AjaxCallBack<?> callBack, Boolean isNewInterface) {
		postRequest(params, (AjaxCallBack) callBack, isNewInterface);
	}

	public void post(Map<String, String> params, AjaxCallBack<?> callBack) {
		post(params, callBack, true);
	}

	/**
	 * 发送获取订单详情的GET请求
	 * @param mOrderDetailName 接口参数请求map
	 * @param callBack
	 * @param isNewInterface 未使用
	 */
	public void fetchOrderDetail(Map<String, String> mOrderDetailName , AjaxCallBack<? extends String> callBack, Boolean isNewInterface){
		// Always sent as a GET to the order-detail URL, whatever requestMode is.
		super.get(buildOrderDetailUrl(mOrderDetailName), callBack);
	}

	public void postRequest(Map<String, String> mInterfacename,
			AjaxCallBack<? extends String> callBack, Boolean isNewInterfase) {
		ApiConstants.prepareRequest();
		addCommonHeaders();
		String url = null; 
			try {
				// Chooses the interface root "/" or /homeservice.jsp on the home-service host; the
				// catch block rebuilds the same URL by concatenation, so url is set on both
				// outcomes.
				if (isNewInterfase) {
					URI uri = URIUtils.createURI(LogUtils.scheme, LogUtils.interfaceHost, -1, "/",  null, null);
					url = uri.toString();
				}else {
					URI uri = URIUtils.createURI(LogUtils.scheme, LogUtils.homeServiceHost, -1, "/homeservice.jsp",  null, null);
					url = uri.toString();
				}
			} catch (URISyntaxException e) {
			    if (isNewInterfase) {
			        url = LogUtils.scheme + "://" + LogUtils.interfaceHost + "/";
                }else {
                    url = LogUtils.scheme + "://" + LogUtils.homeServiceHost + "/homeservice.jsp";
				}
				e.printStackTrace();
			}
		if (LogUtils.requestMode == 1) {
			// The logged parameters come from a separate buildRsaParams call, so each value is
			// encrypted once for the log and again for the body.
			LogUtils.log("posturl", getUrlWithQueryString(url, buildRsaParams(mInterfacename)));
			super.post(url, buildRsaParams(mInterfacename), callBack);
		}else if (LogUtils.requestMode == 2) {
			LogUtils.log("posturl", getUrlWithQueryString(url, encryptParams(mInterfacename)));
			super.post(url, encryptParams(mInterfacename), callBack);
		}
	}

	/**
	 * @param mGetInterfaceParams - getHandler
	 * @param mPostInterfaceParams - POSTHandler
	 * @param callBack
	 */
	public void postMixedParams(Map<String, String> mGetInterfaceParams, Map<String, String> mPostInterfaceParams,
			AjaxCallBack<? extends String> callBack) {
		ApiConstants.prepareRequest();
		addCommonHeaders();
		String url = null;
		try {
			URI uri = URIUtils.createURI(LogUtils.scheme, LogUtils.interfaceHost, -1, "/",  null, null);
			url = uri.toString();
		} catch (URISyntaxException e) {
			url = LogUtils.scheme + "://" + LogUtils.interfaceHost + "/";
			e.printStackTrace();
			}
		// Mode 1 merges the GET params, then the POST params, into one ordered map, so a POST
		// value replaces a GET value with the same key; the merged map is RSA-encrypted.
		if (LogUtils.requestMode == 1) {
			Map<String, String> params = new LinkedHashMap<String, String>(mGetInterfaceParams);
			params.putAll(mPostInterfaceParams);
			LogUtils.log("posturl", getUrlWithQueryString(url, buildRsaParams(params)));
			super.post(url, buildRsaParams(params), callBack);
		}else if (LogUtils.requestMode == 2) {
			// The log shows only the POST params DES-encrypted, which is not the body actually
			// sent below.
			LogUtils.log("posturl", getUrlWithQueryString(url, encryptParams(mPostInterfaceParams)));
			super.post(url, buildEncryptedParams(mGetInterfaceParams, mPostInterfaceParams), callBack);
		}
	}

	
	/**
	 * GET values are URL-encoded, then DES-encrypted with PasswordUtils and encoded; POST values
	 * are added unchanged. wirelesscode hashes only the GET pairs, then is encrypted the same way.
	 */
	private AjaxParams buildEncryptedParams(Map<String, String> mGetInterfaceParams,
			Map<String, String> mPostInterfaceParams) {
		AjaxParams aParams = new AjaxParams();
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		for (Entry<String, String> entry : mGetInterfaceParams.entrySet()) {
			if (!StringUtils.isNullOrEmpty(entry.getValue())) {
				try {
					qparams.add(new BasicNameValuePair(entry.getKey(), URLEncoder.encode(entry.getValue(), HTTP.UTF_8)));
					String temp = URLEncoder.encode(entry.getValue(), HTTP.UTF_8);
					aParams.put(entry.getKey(),
							PasswordUtils.encode(PasswordUtils.encrypt(temp, CipherKeyUtil.getDESCipherKey())));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		for (Entry<String, String> entry : mPostInterfaceParams.entrySet()) {
			if (!StringUtils.isNullOrEmpty(entry.getValue())) {
				aParams.put(entry.getKey(), entry.getValue());
			}
		}
		// qparams already holds URL-encoded values and format encodes them again, so "a b" becomes
		// "a+b" and then "a%2Bb" in the hash input.
		String temp =  StringUtils.hash(URLEncodedUtils.format(qparams, HTTP.UTF_8)+"soufunhttp");
		try {
			aParams.put("wirelesscode",PasswordUtils.encode(PasswordUtils.encrypt(temp, CipherKeyUtil.getDESCipherKey())));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return aParams;
	}
	
	/**
	 * Same per-value DES scheme as buildEncryptedParams, applied to every non-empty parameter,
	 * with a wirelesscode that is also encrypted.
	 */
	private AjaxParams encryptParams(Map<String, String> mInterfaceParams) {
		AjaxParams aParams = new AjaxParams();
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		for (Entry<String, String> entry : mInterfaceParams.entrySet()) {
			if (!StringUtils.isNullOrEmpty(entry.getValue())) {
				try {
					qparams.add(new BasicNameValuePair(entry.getKey(), URLEncoder.encode(entry.getValue(), HTTP.UTF_8)));
					String temp = URLEncoder.encode(entry.getValue(), HTTP.UTF_8);
					aParams.put(entry.getKey(),
							PasswordUtils.encode(PasswordUtils.encrypt(temp, CipherKeyUtil.getDESCipherKey())));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		String temp =  StringUtils.hash(URLEncodedUtils.format(qparams, HTTP.UTF_8)+"soufunhttp");
		try {
			aParams.put("wirelesscode",PasswordUtils.encode(PasswordUtils.encrypt(temp, CipherKeyUtil.getDESCipherKey())));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return aParams;
	}
	
	/**
	 * Encrypts each URL-encoded, non-empty value with an RSA public key, built once per call from
	 * CipherKeyUtil parts 0 and 1. In debug builds it also assembles a readable GET-style URL for
	 * the log.
	 */
	private AjaxParams buildRsaParams(Map<String, String> mInterfaceParams) {
		StringBuffer url=null;
		if (LogUtils.isDebug) {
			url = new StringBuffer();
			try {
				url.append(URIUtils.createURI(LogUtils.scheme, LogUtils.interfaceHost, -1, "/",  null, null).toString());
				url.append("?");
			} catch (Exception e) {}
		}
		AjaxParams aParams = new AjaxParams();
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		RSAPublicKey pubKey = RsaUtils.getPublicKey(CipherKeyUtil.getRSACipherKey(0),
				CipherKeyUtil.getRSACipherKey(1));
		for (Entry<String, String> entry : mInterfaceParams.entrySet()) {
			if (!StringUtils.isNullOrEmpty(entry.getValue())) {
				try {
					qparams.add(new BasicNameValuePair(entry.getKey(), URLEncoder.encode(entry.getValue(), HTTP.UTF_8)));
					String temp = URLEncoder.encode(entry.getValue(), HTTP.UTF_8);
					aParams.put(entry.getKey(),RsaUtils.encrypt(temp, pubKey));
					
					if (LogUtils.isDebug) {
						// In the logged URL only, POSTHandler is replaced by GetHandler in both
						// keys and values; each pair ends with "&", so the logged URL has a
						// trailing "&".
						url.append(entry.getKey().replace("POSTHandler", "GetHandler"));
						url.append("=");
						url.append(URLEncoder.encode(entry.getValue(), HTTP.UTF_8).replace("POSTHandler", "GetHandler"));
						url.append("&");
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// url is non-null only when LogUtils.isDebug was set at the top of this call.
		if (url!=null) {
			LogUtils.log("接口", url.toString());
		}
		// The hash covers the URL-encoded pairs, encoded again by format, and the result is
		// RSA-encrypted with the same key as the values.
		String temp = StringUtils.hash(URLEncodedUtils.format(qparams, HTTP.UTF_8)+"soufunhttp");
		try {
			aParams.put("wirelesscode",RsaUtils.encrypt(temp, pubKey));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return aParams;
	}
}
