/*
 * Builds and sends HTTP requests through one shared FinalHttp subclass instance. Each request path
 * first calls Apn.init and addHeaders to attach device, location and login headers, then picks a
 * host and path. UtilsLog.cipherType decides how parameters travel: with 1 each value is
 * RSA-encrypted and every get overload actually sends a POST; with 2 values are DES-encrypted in
 * POST bodies or sent as plain or DES query strings. Every parameter set gains a wirelesscode
 * entry, an MD5 of the URL-encoded non-empty pairs plus a fixed suffix. The static singleton and
 * the isGet flag are shared by all callers.
 */
package com.pelmetro.homecloud.nethome;

import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.Userinfo;
import com.pelmetro.homecloud.utils.CipherKeyUtil;
import com.pelmetro.homecloud.utils.DESLogin;
import com.pelmetro.homecloud.utils.RSAUtil;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.utils.UtilsVar;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Afinal 的封装类,GET,POST请求数据类
 * 
 */
public class AfinalHttpApi extends FinalHttp {
	/**
	 * Created lazily by getmHttpApi; addHeaders dereferences it, so getmHttpApi must have run
	 * before any header work, which the private constructor enforces for instance calls.
	 */
	private static AfinalHttpApi mHttpApi;
	private static boolean isGet = false;// 为 true 时请求头 RequestType 标为 get，每次加头后复位

	/**
	 * Private so that the only way to obtain an instance is getmHttpApi.
	 */
	private AfinalHttpApi() {

	}

	/**
	 * 添加head请求参数
	 */
	private static void addHeaders() {
		mHttpApi.addHeader("version", UtilsLog.version);
		mHttpApi.addHeader("connmode", Apn.getApnName(Apn.M_APN_TYPE));
		mHttpApi.addHeader("imei", Apn.imei);
		mHttpApi.addHeader("phoneNumber", Apn.phoneNumber);
		mHttpApi.addHeader("posmode", "gps,wifi");
		mHttpApi.addHeader("ispos", Apn.ispos + "");
		mHttpApi.addHeader("iscard", Apn.iscard);
		mHttpApi.addHeader("company", Apn.APP_COMPANY);
		mHttpApi.addHeader("deviceAgentType", "2");
		mHttpApi.addHeader("lng", UtilsVar.LOCATION_X);
		mHttpApi.addHeader("lat", UtilsVar.LOCATION_Y);
		// The condition is a literal compared to null, so the value sent is always "Android_home~"
		// followed by the model and OS version.
		mHttpApi.addHeader("User-Agent", "Android_home" == null ? "Android_home" : "Android_home" + "~"
				+ Apn.model + "~" + Apn.osVersion);
		mHttpApi.addHeader("app-name", "Android_home");
		mHttpApi.addHeader("phonetype", Apn.model);
		mHttpApi.addHeader("osversion", Apn.osVersion);
		mHttpApi.addHeader("networktype",
				com.pelmetro.homecloud.net.Apn.getApnName(com.pelmetro.homecloud.net.Apn.M_APN_TYPE));
		mHttpApi.addHeader("messagetype", "zxbapp");
		// Only in cipherType 1 does a get overload become a POST, so this header is what records
		// which kind of call produced the request.
		if (UtilsLog.cipherType == 1) {
			mHttpApi.addHeader("RequestType", isGet ? "get" : "post");
		}
		try {
			// 如果已登录，加入sfut,sfyt及用户信息 (H、J 里打开的 HC 页面没有 SolviVoApplication)
			if (SolviVoApplication.getSelf() != null && SolviVoApplication.getSelf().getUserInfo() != null) {
				Userinfo info = SolviVoApplication.getSelf().getUserInfo();
				// Falls back to UtilsVar.CITY when the user's BCity is null or empty; either value
				// is URL-encoded as UTF-8 so non-ASCII city names survive in a header.
				if (!StringUtils.isNullOrEmpty(info.BCity)) {
					mHttpApi.addHeader("city", URLEncoder.encode(info.BCity, "utf-8"));
				} else {
					mHttpApi.addHeader("city", URLEncoder.encode(UtilsVar.CITY, "utf-8"));
				}
				if (!StringUtils.isNullOrEmpty(info.SfutCookie)) {
					mHttpApi.addHeader("sfut", info.SfutCookie);
				}
				if (!StringUtils.isNullOrEmpty(info.sfyt)) {
					mHttpApi.addHeader("sfyt", info.sfyt);
				}
				mHttpApi.addHeader("uuid", info.PassportID);
				mHttpApi.addHeader("username", URLEncoder.encode(info.PassportUserName, "utf-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Resetting here means isGet affects exactly one addHeaders call; any later request
		// reports post unless a get overload sets the flag again.
		isGet = false;
		UtilsLog.e(
				"message",
				Apn.version + "," + Apn.getApnName(Apn.M_APN_TYPE) + ","
						+ Apn.imei + "," + Apn.phoneNumber + "," + Apn.ispos + "," + Apn.APP_COMPANY);
	}

	/**
	 * Every call re-adds headers and reapplies a 20000 ms timeout and the utf-8 charset, so
	 * callers get current login and location values each time; in test mode it also installs the
	 * socket factory from SSLTrustAllSocketFactory.
	 */
	public static AfinalHttpApi getmHttpApi() {
		if (mHttpApi == null) {
			mHttpApi = new AfinalHttpApi();
		}
		addHeaders();
		mHttpApi.configTimeout(20000);
		mHttpApi.configCharset("utf-8");
		if (UtilsLog.isTest) {
			mHttpApi.configSSLSocketFactory(SSLTrustAllSocketFactory.getSocketFactory());
		}
		return mHttpApi;

	}

	/**
	 * des加密，Get方式
	 * 
	 * @param params
	 * @return String
	 */
	public String getDesZXBURL(Map<String, String> params) {
		// Builds a GET URL on HTTP_ZXB_HOME with path "/" whose whole query string is passed
		// through StringUtils.getDesUrl; returns null if the URI cannot be built.
		Apn.init();
		addHeaders();
		String fullURL = null;
		try {
			// In test mode the unencrypted form of the same query is logged first so the readable
			// parameters can be compared with the encrypted URL.
			if (UtilsLog.isTest) {
				URI uri = URIUtils.createURI(UtilsLog.SCHEME, UtilsLog.HTTP_ZXB_HOME, -1, "/",
						URLEncodedUtils.format(fillGetParams(params), "UTF-8"), null);
				UtilsLog.e("url", uri.toString() + "&imei=debug");
			}
			URI uri = URIUtils.createURI(UtilsLog.SCHEME, UtilsLog.HTTP_ZXB_HOME, -1, "/",
					StringUtils.getDesUrl(URLEncodedUtils.format(fillGetParams(params), "UTF-8")), null);
			UtilsLog.e("url", uri.toString() + "&imei=debug");
			fullURL = uri.toString();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return fullURL;
	}

	/**
	 * 没用加密，Get方式
	 * 
	 * @param params
	 * @return
	 */
	public String getURL(Map<String, String> params) {
		// Plain query on HTTP_HOST_Z under /homeservice.jsp; for params {a="1", b=""} the query
		// becomes a=1&wirelesscode=<MD5 of "a=1" plus the suffix>, since b is dropped.
		Apn.init();
		addHeaders();
		String fullURL = null;

		try {

			URI uri = URIUtils.createURI(UtilsLog.SCHEME, UtilsLog.HTTP_HOST_Z, -1, "/homeservice.jsp",
					URLEncodedUtils.format(fillGetParams(params), "UTF-8"), null);
			fullURL = uri.toString();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		return fullURL;
	}

	/**
	 * des加密接口,Get方式
	 * 
	 * @param params
	 * @return String
	 */
	public String getDesHomeURL(Map<String, String> params) {
		// Same shape as getDesZXBURL but targets HTTP_HOST_HOME.
		Apn.init();
		addHeaders();
		String fullURL = null;
		try {
			if (UtilsLog.isTest) {
				URI uri = URIUtils.createURI(UtilsLog.SCHEME, UtilsLog.HTTP_HOST_HOME, -1, "/",
						URLEncodedUtils.format(fillGetParams(params), "UTF-8"), null);
				UtilsLog.e("url", uri.toString() + "&imei=debug");
			}
			URI uri = URIUtils.createURI(UtilsLog.SCHEME, UtilsLog.HTTP_HOST_HOME, -1, "/",
					StringUtils.getDesUrl(URLEncodedUtils.format(fillGetParams(params), "UTF-8")), null);
			UtilsLog.e("url", uri.toString() + "&imei=debug");
			fullURL = uri.toString();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		return fullURL;
	}

	/**
	 * rsa加密接口,Get方式
	 * 
	 * @param params
	 * @return String
	 */
	public String getRsaHomeURL(Map<String, String> params) {
		// The formatted query, wirelesscode included, is handed to StringUtils.getRsaUrl; returns
		// null on a URI error.
		Apn.init();
		addHeaders();
		String fullURL = null;

		try {
			URI uri = URIUtils.createURI(UtilsLog.SCHEME, UtilsLog.HTTP_HOST_HOME, -1, "/",
					StringUtils.getRsaUrl(URLEncodedUtils.format(fillGetParams(params), "UTF-8")), null);
			fullURL = uri.toString();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		return fullURL;
	}

	/**
	 * 没用加密，过滤空值并加入wirelesscode校验参数
	 * 
	 * @param params
	 * @return List<NameValuePair>
	 */
	private List<NameValuePair> fillGetParams(Map<String, String> params) {
		// Pairs keep the map's iteration order, so the hash below matches the query only because
		// both are formatted from this same list.
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Null or empty values are omitted entirely, and because the hash is taken after
			// filtering, the server-side check covers only the pairs actually sent.
			if (!StringUtils.isNullOrEmpty(entry.getValue())) {
				qparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		// 添加key为wirelesscode的数据
		qparams.add(new BasicNameValuePair("wirelesscode", StringUtils.getMD5Str(URLEncodedUtils.format(qparams,
				"UTF-8") + "soufunhttp")));

		return qparams;
	}

	/**
	 * Get方式；cipherType为1时改用rsa加密的post请求
	 * 
	 * @param params
	 * @param callBack
	 */
	public void get(Map<String, String> params, AjaxCallBack<? extends String> callBack) {
		// getURL is called twice here, once for the log and once for the request, so Apn.init and
		// addHeaders run twice; any cipherType other than 1 or 2 sends nothing.
		UtilsLog.e("url", getURL(params));
		if (UtilsLog.cipherType == 1) {
			// Set after the logging call, because getURL runs addHeaders, which would otherwise
			// reset the flag before post reads it.
			isGet = true;
			post(params, callBack, false);

		} else if (UtilsLog.cipherType == 2) {
			super.get(getURL(params), callBack);
		}
	}

	/**
	 * 加密，post方式，请求homeservice.jsp
	 * 
	 * @param params
	 * @param callBack
	 */
	public void post(Map<String, String> params, AjaxCallBack<? extends String> callBack) {
		// Target is built by string concatenation rather than URIUtils, so no URISyntaxException
		// path exists here.
		String postURL = UtilsLog.SCHEME + "://" + UtilsLog.HTTP_HOST_Z + "/" + "homeservice.jsp";
		Apn.init();
		addHeaders();
		if (UtilsLog.cipherType == 1) {
			super.post(postURL, getRsaAjaxParams(params), callBack);
		} else if (UtilsLog.cipherType == 2) {
			super.post(postURL, getDesAjaxParams(params), callBack);
		}
	}

	/**
	 * 加密，Get方式，isNewInterface为true时请求新接口
	 * 
	 * @param params
	 * @param callBack
	 * @param isNewInterface
	 */
	public void get(Map<String, String> params, AjaxCallBack<? extends String> callBack, Boolean isNewInterface) {
		if (UtilsLog.cipherType == 1) {
			// getRsaHomeURL calls addHeaders and clears isGet, which is why isGet is set only
			// after it.
			UtilsLog.e("url", getRsaHomeURL(params));
			isGet = true;
			post(params, callBack, isNewInterface);
		} else if (UtilsLog.cipherType == 2) {
			// isNewInterface is a Boolean and is unboxed here, so a null argument throws a
			// NullPointerException.
			if (isNewInterface) {
				super.get(getDesHomeURL(params), callBack);
			} else {
				super.get(getURL(params), callBack);
			}
		}
	}

	/**
	 * 加密，Get方式，请求HTTP_ZXB_HOME
	 * 
	 * @param params
	 * @param callBack
	 * @param isZXB
	 */
	public void get(Map<String, String> params, AjaxCallBack<? extends String> callBack, int isZXB) {
		// Mutates the caller's map: OperType=0 stays in it after this call and is encrypted and
		// hashed like any other parameter.
		params.put("OperType", "0");
		if (UtilsLog.cipherType == 1) {
			UtilsLog.e("url", getRsaHomeURL(params));
			isGet = true;
			post(params, callBack, isZXB);
		} else if (UtilsLog.cipherType == 2 && isZXB == 0) {
			super.get(getDesZXBURL(params), callBack);
		}
	}

	/**
	 * 加密，post方式，请求HTTP_ZXB_HOME
	 * 
	 * @param params
	 * @param callBack
	 * @param isZXB
	 */
	public void post(Map<String, String> params, AjaxCallBack<? extends String> callBack, int isZXB) {
		Apn.init();
		addHeaders();
		String postURL;
		try {
			URI uri = URIUtils.createURI(UtilsLog.SCHEME, UtilsLog.HTTP_ZXB_HOME, -1, "/", null, null);
			postURL = uri.toString();
		} catch (URISyntaxException e) {
			postURL = UtilsLog.SCHEME + "://" + UtilsLog.HTTP_HOST_Z + "/";
		}
		if (UtilsLog.cipherType == 1) {
			// Parameters are encrypted once to build the logged URL and again for the request
			// itself.
			UtilsLog.e("posturl", getUrlWithQueryString(postURL, getRsaAjaxParams(params)));
			super.post(postURL, getRsaAjaxParams(params), callBack);
		} else if (UtilsLog.cipherType == 2) {
			UtilsLog.e("posturl-origin", postURL);
			UtilsLog.e("posturl", getUrlWithQueryString(postURL, getDesAjaxParams(params)));
			super.post(postURL, getDesAjaxParams(params), callBack);
		}
	}

	/**
	 * 加密，post方式，isNewInterfase为true时请求新接口，否则请求homeservice.jsp
	 * 
	 * @param params
	 * @param callBack
	 * @param isNewInterfase
	 */
	public void post(Map<String, String> params, AjaxCallBack<? extends String> callBack, Boolean isNewInterfase) {
		Apn.init();
		addHeaders();
		String postURL;
		try {
			// Unboxed like isNewInterface above, so null is not accepted; true selects
			// HTTP_HOST_HOME "/", false selects HTTP_HOST_Z "/homeservice.jsp".
			if (isNewInterfase) {
				URI uri = URIUtils.createURI(UtilsLog.SCHEME, UtilsLog.HTTP_HOST_HOME, -1, "/", null, null);
				postURL = uri.toString();
			} else {
				URI uri = URIUtils.createURI(UtilsLog.SCHEME, UtilsLog.HTTP_HOST_Z, -1, "/homeservice.jsp", null, null);
				postURL = uri.toString();
			}

		} catch (URISyntaxException e) {
			// The fallback URLs repeat the same two choices so a URI error does not change which
			// endpoint is hit.
			if (isNewInterfase) {
				postURL = UtilsLog.SCHEME + "://" + UtilsLog.HTTP_HOST_HOME + "/";
			} else {
				postURL = UtilsLog.SCHEME + "://" + UtilsLog.HTTP_HOST_Z + "/homeservice.jsp";
			}
			e.printStackTrace();
		}
		if (UtilsLog.cipherType == 1) {
			UtilsLog.e("posturl", getUrlWithQueryString(postURL, getRsaAjaxParams(params)));
			super.post(postURL, getRsaAjaxParams(params), callBack);
		} else if (UtilsLog.cipherType == 2) {
			UtilsLog.e("posturl", getUrlWithQueryString(postURL, getDesAjaxParams(params)));
			super.post(postURL, getDesAjaxParams(params), callBack);
		}
	}

	/**
	 * 加密，Post方式，des时第一组参数加密、第二组参数原样传递
	 * 
	 * @param notmyParams
	 * @param myParams
	 * @param callBack
	 */
	public void post(Map<String, String> notmyParams, Map<String, String> myParams,
			AjaxCallBack<? extends String> callBack) {
		Apn.init();
		addHeaders();
		String postURL;
		try {
			URI uri = URIUtils.createURI(UtilsLog.SCHEME, UtilsLog.HTTP_HOST_HOME, -1, "/", null, null);
			postURL = uri.toString();
		} catch (URISyntaxException e) {
			postURL = UtilsLog.SCHEME + "://" + UtilsLog.HTTP_HOST_HOME + "/";
			e.printStackTrace();
		}
		if (UtilsLog.cipherType == 1) {
			// Merged into a LinkedHashMap so notmyParams come first; a key present in both maps
			// takes the myParams value, and every merged value is RSA-encrypted.
			Map<String, String> params = new LinkedHashMap<String, String>(notmyParams);
			params.putAll(myParams);
			UtilsLog.e("posturl", getUrlWithQueryString(postURL, getRsaAjaxParams(params)));
			super.post(postURL, getRsaAjaxParams(params), callBack);
		} else if (UtilsLog.cipherType == 2) {
			// The logged URL is built from myParams alone, while the request sends the mixed set
			// from getMixtureParams.
			UtilsLog.e("posturl", getUrlWithQueryString(postURL, getDesAjaxParams(myParams)));
			super.post(postURL, getMixtureParams(notmyParams, myParams), callBack);
		}
	}

	/**
	 * 混合参数：第一组des加密，第二组不加密
	 * 
	 * @param notmyParams
	 * @param myParams
	 * @return
	 */
	private AjaxParams getMixtureParams(Map<String, String> notmyParams, Map<String, String> myParams) {
		// Values from notmyParams are URL-encoded, DES-encrypted and hex-encoded; values from
		// myParams are put as given.
		AjaxParams aParams = new AjaxParams();
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		String temp;
		for (Map.Entry<String, String> entry : notmyParams.entrySet()) {
			if (!StringUtils.isNullOrEmpty(entry.getValue())) {
				try {
					qparams.add(new BasicNameValuePair(entry.getKey(), URLEncoder.encode(entry.getValue(), "UTF-8")));
					temp = URLEncoder.encode(entry.getValue(), "UTF-8");
					aParams.put(entry.getKey(),
							DESLogin.toHexString(DESLogin.encrypt(temp, CipherKeyUtil.getDESCipherKey())));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// 不需要加密的数据
		for (Map.Entry<String, String> entry : myParams.entrySet()) {
			if (!StringUtils.isNullOrEmpty(entry.getValue())) {
				aParams.put(entry.getKey(), entry.getValue());
			}
		}
		// The wirelesscode hash covers only notmyParams, because qparams is filled only in the
		// first loop.
		temp = StringUtils.getMD5Str(URLEncodedUtils.format(qparams, "UTF-8") + "soufunhttp");
		try {
			aParams.put("wirelesscode", DESLogin.toHexString(DESLogin.encrypt(temp, CipherKeyUtil.getDESCipherKey())));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return aParams;
	}

	/**
	 * 获取des的加密参数
	 * 
	 * @param params
	 * @return
	 */
	private AjaxParams getDesAjaxParams(Map<String, String> params) {
		// For each non-empty value the UTF-8 URL-encoded form is DES-encrypted with
		// CipherKeyUtil.getDESCipherKey and sent as a hex string under its original key.
		AjaxParams aParams = new AjaxParams();
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		String temp;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (!StringUtils.isNullOrEmpty(entry.getValue())) {
				try {
					// The pair is added to qparams before encryption, so an entry whose encryption
					// throws still counts in the hash but is absent from the sent parameters.
					qparams.add(new BasicNameValuePair(entry.getKey(), URLEncoder.encode(entry.getValue(), "UTF-8")));
					temp = URLEncoder.encode(entry.getValue(), "UTF-8");
					aParams.put(entry.getKey(),
							DESLogin.toHexString(DESLogin.encrypt(temp, CipherKeyUtil.getDESCipherKey())));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Hashes the doubly encoded form: the value "a b" becomes "a+b" from URLEncoder, then
		// "a%2Bb" when formatted, and the MD5 is then DES-encrypted like the values.
		temp = StringUtils.getMD5Str(URLEncodedUtils.format(qparams, "UTF-8") + "soufunhttp");
		try {
			aParams.put("wirelesscode", DESLogin.toHexString(DESLogin.encrypt(temp, CipherKeyUtil.getDESCipherKey())));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return aParams;
	}

	/**
	 * 获取rsa的加密参数
	 * 
	 * @param params
	 * @return
	 */
	private AjaxParams getRsaAjaxParams(Map<String, String> params) {
		// Stays null outside test mode; the later null check is what keeps the debug log from
		// running then.
		StringBuffer URL = null;
		if (UtilsLog.isTest) {
			URL = new StringBuffer();
			try {
				URL.append(URIUtils.createURI(UtilsLog.SCHEME, UtilsLog.HTTP_HOST_HOME, -1, "/", null, null).toString());
				URL.append("?");
			} catch (Exception e) {
			}
		}
		AjaxParams aParams = new AjaxParams();
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		// One public key is built from the two CipherKeyUtil parts and reused for every value and
		// for wirelesscode.
		RSAPublicKey pubKey = RSAUtil.getPublicKey(CipherKeyUtil.getRSACipherKey(0), CipherKeyUtil
				.getRSACipherKey(1));
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (!StringUtils.isNullOrEmpty(entry.getValue())) {
				try {
					qparams.add(new BasicNameValuePair(entry.getKey(), URLEncoder.encode(entry.getValue(), "UTF-8")));

					String temp = URLEncoder.encode(entry.getValue(), "UTF-8");
					aParams.put(entry.getKey(), RSAUtil.encryptByPublicKey(temp, pubKey));
					if (UtilsLog.isTest) {
						// The debug URL carries unencrypted values and swaps "POSTHandler" for
						// "GetHandler" in keys and values, so the logged link points at the GET
						// form of the handler.
						URL.append(entry.getKey().replace("POSTHandler", "GetHandler"));
						URL.append("=");
						URL.append(URLEncoder.encode(entry.getValue(), "UTF-8").replace("POSTHandler", "GetHandler"));
						URL.append("&");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		if (URL != null) {
			UtilsLog.e("url", URL.toString());
		}
		// Same hash rule as the DES path, but the MD5 string is RSA-encrypted with the same public
		// key instead.
		String md5Str = StringUtils.getMD5Str(URLEncodedUtils.format(qparams, "UTF-8") + "soufunhttp");
		try {
			aParams.put("wirelesscode", RSAUtil.encryptByPublicKey(md5Str, pubKey));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return aParams;
	}

}
