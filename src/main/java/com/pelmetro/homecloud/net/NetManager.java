/*
 * Builds and sends HTTP GET and POST calls through one Apache HttpClient per instance, and returns
 * the response body as an InputStream when the status is 200 and null for other statuses. The
 * HandlerRequest-style entry methods assemble a URL from a base or host, a path and a parameter
 * map. The query builders drop empty values, URL-encode the rest and usually append a wirelesscode
 * MD5 signature over the query text plus a salt. The create*Request methods attach headers from
 * Apn or a caller map, execute the request and pass the entity through getUngzippedContent.
 * Failures abort the request and are rethrown wrapped in the imported net exception type.
 */
package com.pelmetro.homecloud.net;

import android.util.Log;

import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.solvivo.jc.net.SolviVoNetException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

@SuppressWarnings("deprecation")
public class NetManager {
	/**
	 * Set once in the constructor and used by every request method; close shuts down its
	 * connection manager.
	 */
	private HttpClient client;

	public NetManager() {
		client = HttpClientFactory.getHttpClient();
	}

	/**
	 * 默认服务接口请求
	 * 
	 * @param params
	 * @return
	 */
	public InputStream HandlerRequest(Map<String, String> params) {
		// The default path is relative, so the two-argument overload prefixes it with
		// NetConstants.HTTP_URL.
		return HandlerRequest("nhservice.jsp", params);
	}

	/**
	 * 云服务请求,参数按key值排序后MD5签名
	 * 
	 * @param params
	 * @return
	 */
	public InputStream HandlerFangRequest(Map<String, String> params, String uri) {
		// The base URL comes from a system property when set, otherwise from a test or release
		// default chosen by UtilsLog.isTest. It is followed by "/http/", the caller's path and the
		// key-sorted signed query from buildNewUrl. params must not be null, because buildNewUrl
		// calls size on it.
		String method = null;
		if (UtilsLog.isTest) {
			method = System.getProperty("solvivo.server", "http://203.0.113.11:9082") + "/http/" + uri + buildNewUrl(params);
		} else {
			method = System.getProperty("solvivo.server", "http://appcloud.example") + "/http/" + uri + buildNewUrl(params);
		}
		Log.e("url", "method=" + method);
		InputStream content = createGetNewRequest(method);
		return content;
	}

	// --------------------------------------检查有没有新版本------------------------------------------

	public InputStream HandlerUpdateRequest(Map<String, String> params) {
		// Uses the same system property override as the cloud request, but the release default
		// adds an "/app" path segment. The query is signed by buildUrl. createGetRequest
		// recognises these update URLs and sends only a fixed version header instead of the Apn
		// headers.
		String method = null;
		if (UtilsLog.isTest) {
			method = System.getProperty("solvivo.server", "http://update-test.example") + "/1.aspx" + buildUrl(params);
		} else {
			method = System.getProperty("solvivo.server", "https://update-api.example") + "/app/1.aspx" + buildUrl(params);
		}

		System.out.println("url-----" + method);
		return createGetRequest(method);
	}

	/**
	 * An absolute type is used unchanged; this includes any value starting with "http", so "https"
	 * counts too. A null or empty params map makes buildUrl return "", so the URL goes out with no
	 * query.
	 */
	public InputStream HandlerRequest(String type, Map<String, String> params) {
		if (StringUtils.isNullOrEmpty(type)) {
			return null;
		}
		if (!type.startsWith("http"))
			type = NetConstants.HTTP_URL + type;
		String url = type + buildUrl(params);

		InputStream content = createGetRequest(url);
		return content;
	}

	/**
	 * Sends the URL as given, with no query or signature added, but still with the header rules of
	 * createGetRequest.
	 */
	public InputStream HandlerRequest(String url) {
		if (StringUtils.isNullOrEmpty(url)) {
			return null;
		}
		InputStream content = createGetRequest(url);
		return content;
	}

	public InputStream HandlerRequest_XF(String type, Map<String, String> params) {
		if (StringUtils.isNullOrEmpty(type)) {
			return null;
		}
		String url;
		// Always prefixes HTTP_URL_XF, even when type is already absolute; a null params map
		// leaves the URL without a query.
		url = NetConstants.HTTP_URL_XF + type;
		UtilsLog.e("method", url);
		if (params != null) {
			url = url + buildUrl(params);
			UtilsLog.e("url", url);
		}
		System.out.println("url-----" + url);
		return createGetRequest(url);
	}

	/**
	 *            未登录的情况
	 * */
	public InputStream HandlerVisitorRequest_XF(String type, Map<String, String> params) {
		// Same URL building as HandlerRequest_XF, but headers come from Apn.getVisitorHeads
		// through createVisitorGetRequest.
		if (StringUtils.isNullOrEmpty(type)) {
			return null;
		}
		String url;
		url = NetConstants.HTTP_URL_XF + type;
		UtilsLog.e("method", url);
		if (params != null) {
			url = url + buildUrl(params);
			UtilsLog.e("url", url);
		}
		System.out.println("url-----" + url);
		return createVisitorGetRequest(url);
	}

	/**
	 * 以传入的Header请求
	 * */
	public InputStream HandlerRequest_XF(String type, Map<String, String> params, Map<String, String> map) {
		// The map replaces the Apn headers entirely. It must not be null, since createGetRequest
		// iterates it; a null map surfaces as the wrapped net exception.
		if (StringUtils.isNullOrEmpty(type)) {
			return null;
		}
		String url;
		url = NetConstants.HTTP_URL_XF + type;
		UtilsLog.e("method", url);
		if (params != null) {
			url = url + buildUrl(params);
			UtilsLog.e("url", url);
		}
		System.out.println("url-----" + url);
		return createGetRequest(url, map);
	}

	public InputStream HandlerRequest_EBXF(String type, Map<String, String> params) {
		if (StringUtils.isNullOrEmpty(type)) {
			return null;
		}
		String url;
		// Same shape as HandlerRequest_XF but on the HTTP_URL_XFGZT base.
		url = NetConstants.HTTP_URL_XFGZT + type;
		UtilsLog.e("method", url);
		if (params != null) {
			url = url + buildUrl(params);
			UtilsLog.e("url", url);
		}
		System.out.println("url-----" + url);
		return createGetRequest(url);
	}

	/**
	 * 参数进行URL编码,并且进行MD5签名
	 * <p>
	 * Description:
	 * </p>
	 * 
	 * @param params
	 * @return
	 */
	public String buildUrl(Map<String, String> params) {
		// Keys are appended raw and only values are URL-encoded, in the map's own iteration order.
		// The same entries held in different map types can therefore produce different query
		// strings and signatures. A null map returns "".
		String queryParam = "";
		if (params != null) {
			StringBuilder queryParamSB = new StringBuilder();

			try {
				if (params.size() > 0) {
					// When every value is empty, only "?" is written here, and deleteCharAt below
					// removes it again. The builder ends empty, no signature is added and the
					// result is "".
					queryParamSB.append("?");
					for (Entry<String, String> entry : params.entrySet()) {
						String tmpV = entry.getValue();
						if (!StringUtils.isNullOrEmpty(tmpV)) {
							tmpV = URLEncoder.encode(tmpV, "UTF-8");
							queryParamSB.append(entry.getKey()).append("=").append(tmpV).append("&");
						}
					}
					// Drops the trailing "&", or the lone "?" when nothing was appended.
					queryParamSB.deleteCharAt(queryParamSB.length() - 1);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			if (!StringUtils.isNullOrEmpty(queryParamSB.toString()) || queryParamSB.toString().length() > 0) {
				// substring(1) strips the leading "?", so only the pairs plus the salt are hashed.
				// For {a:"1", b:"x y"} in that order, the hash covers "a=1&b=x+y" plus the salt
				// and the result is "?a=1&b=x+y&wirelesscode=<hash>". The signature is appended
				// after hashing, so it is never part of its own input.
				String tmp = queryParamSB.toString().substring(1, queryParamSB.toString().length())
						+ "<WIRELESS_SIGN_SALT>";
				tmp = StringUtils.getMD5Str(tmp);
				queryParamSB.append("&wirelesscode=" + tmp);
			}
			queryParam = queryParamSB.toString();
		}
		return queryParam;
	}

	/**
	 * Differs from buildUrl in three ways: entries are sorted by key first, a different salt is
	 * used, and the hash comes from this class's getMD5Str (uppercase hex). A null map throws
	 * NullPointerException at size().
	 */
	public String buildNewUrl(Map<String, String> params) {
		StringBuilder queryParamSB = new StringBuilder();
		String queryParam = "";

		try {
			if (params.size() > 0) {
				queryParamSB.append("?");
				// Copies the entries into a list so they can be sorted without touching the
				// caller's map.
				List<Entry<String, String>> mappingList = new ArrayList<Entry<String, String>>(params.entrySet());
				// ---通过匿名内部类定义排序规则
				Collections.sort(mappingList, new Comparator<Map.Entry<String, String>>() {
					public int compare(Entry<String, String> mapping1, Entry<String, String> mapping2) {
						// String.compareTo orders by UTF-16 code unit, so uppercase keys sort
						// before lowercase ones. {b:"2", a:"1"} becomes
						// "?a=1&b=2&wirelesscode=<hash>".
						return mapping1.getKey().compareTo(mapping2.getKey());
					}
				});
				// ---遍历排序后的列表
				for (Entry<String, String> entry : mappingList) {
					String tmpV = entry.getValue();
					if (!StringUtils.isNullOrEmpty(tmpV)) {
						if ("NULL".equals(tmpV)) {
							tmpV = URLEncoder.encode(tmpV, "UTF-8");
						} else {
							tmpV = URLEncoder.encode(tmpV, "UTF-8");
						}
						queryParamSB.append(entry.getKey()).append("=").append(tmpV).append("&");
					}
				}
				queryParamSB.deleteCharAt(queryParamSB.length() - 1);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if (!StringUtils.isNullOrEmpty(queryParamSB.toString()) || queryParamSB.toString().length() > 0) {
			String tmp = queryParamSB.toString().substring(1, queryParamSB.toString().length())
					+ "<CLOUD_SIGN_SALT>";
			tmp = getMD5Str(tmp);
			queryParamSB.append("&wirelesscode=" + tmp);
		}
		queryParam = queryParamSB.toString();
		return queryParam;
	}

	/**
	 * Hashes the UTF-8 bytes of str and renders the 16-byte digest as 32 uppercase hex characters.
	 */
	public static String getMD5Str(String str) {
		MessageDigest messageDigest = null;

		try {
			messageDigest = MessageDigest.getInstance("MD5");

			messageDigest.reset();

			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		byte[] byteArray = messageDigest.digest();

		StringBuffer md5StrBuff = new StringBuffer();

		for (int i = 0; i < byteArray.length; i++) {
			// Masking with 0xFF maps a negative byte into 0..255; (byte)-1 becomes 255 and renders
			// "ff". A value below 16, such as 0x0A, gives the single digit "a", so a "0" is
			// prepended to make "0a" before uppercasing.
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}

		return md5StrBuff.toString().toUpperCase();
	}

	/**
	 * 参数进行URL编码,不加签名
	 * <p>
	 * Description:
	 * </p>
	 * 
	 * @param params
	 * @return
	 */
	public String buildUrl_XF(Map<String, String> params) {
		String queryParam = "";
		StringBuilder queryParamSB = new StringBuilder();

		try {
			if (params.size() > 0) {
				queryParamSB.append("?");
				for (Entry<String, String> entry : params.entrySet()) {
					String tmpV = entry.getValue();
					if (!StringUtils.isNullOrEmpty(tmpV)) {
						tmpV = URLEncoder.encode(tmpV, "UTF-8");
						queryParamSB.append(entry.getKey()).append("=").append(tmpV).append("&");
					}
				}
				queryParamSB.deleteCharAt(queryParamSB.length() - 1);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		queryParam = queryParamSB.toString();
		return queryParam;
	}

	/**
	 * 将map<key,value>中的对象转化成UriEncode,会丢失部分键值对,以便在POST提交数据中使用
	 * <p>
	 * Description:
	 * </p>
	 * 
	 * @param params
	 * @return
	 */
	public UrlEncodedFormEntity buildFormEntity(Map<String, String> params) {
		UrlEncodedFormEntity entity = null;
		try {
			if (params.size() > 0) {
				List<NameValuePair> urlParams = new ArrayList<NameValuePair>();

				for (Entry<String, String> entry : params.entrySet()) {
					String tmpV = entry.getValue();
					if (!StringUtils.isNullOrEmpty(tmpV)) {
						urlParams.add(new BasicNameValuePair(entry.getKey(), tmpV));
					}
				}
				UtilsLog.e("solvivo", urlParams.toString());
				entity = new UrlEncodedFormEntity(urlParams, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * 创建一个GET请求,必须有http头的封装
	 * <p>
	 * Description:
	 * </p>
	 * 
	 * @param url
	 * @return
	 */
	public InputStream createGetRequest(String url) {
		if (StringUtils.isNullOrEmpty(url)) {
			return null;
		}
		UtilsLog.i("url", url);
		InputStream result = null;

		HttpGet request = new HttpGet(url);

		try {
			// Update-check URLs get only a fixed version header; every other URL gets the
			// Apn.getHeads set.
			if (url.contains("update-test.example") || url.contains("update-api.example/app")) {
				request.addHeader("version", "6.3.0");
			} else {
				Map<String, String> map = Apn.getHeads();
				for (Entry<String, String> entry : map.entrySet()) {
					String tmpV = entry.getValue();
					// The empty branch leaves the "sfyt" value unencoded; every other non-empty
					// value is URL-encoded before it becomes a header.
					if ("sfyt".equals(entry.getKey())) {
					} else {
						if (!StringUtils.isNullOrEmpty(tmpV)) {
							tmpV = URLEncoder.encode(tmpV, "UTF-8");
						}
					}
					request.addHeader(entry.getKey(), tmpV);

					// Logs the original value, not the encoded one actually sent.
					UtilsLog.e("header", entry.getKey() + " = " + entry.getValue());
				}
			}
			HttpResponse response = client.execute(request);

			switch (response.getStatusLine().getStatusCode()) {
			case 200:
				System.out.println("-*----------");
				System.out.println("-*----------");
				System.out.println("-*----------");
				result = getUngzippedContent(response.getEntity());
				break;
			default:
				// abort releases the connection without reading the body, and result stays null,
				// so callers see null for any non-200 status.
				request.abort();
				break;
			}
		} catch (Exception e) {
			request.abort();
			e.printStackTrace();
			throw new SolviVoNetException(e.getMessage(), e);
		}

		return result;
	}

	/**
	 * 访客
	 * 
	 * @param url
	 * @return
	 */
	public InputStream createVisitorGetRequest(String url) {
		if (StringUtils.isNullOrEmpty(url)) {
			return null;
		}
		UtilsLog.i("url", url);
		InputStream result = null;

		HttpGet request = new HttpGet(url);

		try {
			if (url.contains("update-test.example") || url.contains("update-api.example/app")) {
				request.addHeader("version", "6.3.0");
			} else {
				Map<String, String> map = Apn.getVisitorHeads();
				for (Entry<String, String> entry : map.entrySet()) {
					String tmpV = entry.getValue();
					if ("sfyt".equals(entry.getKey())) {
					} else {
						if (!StringUtils.isNullOrEmpty(tmpV)) {
							tmpV = URLEncoder.encode(tmpV, "UTF-8");
						}
					}
					request.addHeader(entry.getKey(), tmpV);

					UtilsLog.e("header", entry.getKey() + " = " + entry.getValue());
				}
			}
			HttpResponse response = client.execute(request);

			switch (response.getStatusLine().getStatusCode()) {
			case 200:
				System.out.println("-*----------");
				System.out.println("-*----------");
				System.out.println("-*----------");
				result = getUngzippedContent(response.getEntity());
				break;
			default:
				request.abort();
				break;
			}
		} catch (Exception e) {
			request.abort();
			e.printStackTrace();
			throw new SolviVoNetException(e.getMessage(), e);
		}

		return result;
	}

	/**
	 * 云服务GET请求,附带appname头
	 * 
	 * @param url
	 * @return
	 */
	public InputStream createGetNewRequest(String url) {
		if (StringUtils.isNullOrEmpty(url)) {
			return null;
		}
		UtilsLog.i("url", url);
		InputStream result = null;

		HttpGet request = new HttpGet(url);
		try {
			// Takes headers from Apn.getHeadsNoZip with the same "sfyt" rule. There is no
			// update-URL special case. A fixed appname header is added after all the others.
			Map<String, String> map = Apn.getHeadsNoZip();
			for (Entry<String, String> entry : map.entrySet()) {
				String tmpV = entry.getValue();
				if ("sfyt".equals(entry.getKey())) {
				} else {
					if (!StringUtils.isNullOrEmpty(tmpV)) {
						tmpV = URLEncoder.encode(tmpV, "UTF-8");
					}
				}
				request.addHeader(entry.getKey(), tmpV);

				UtilsLog.e("header", entry.getKey() + " = " + entry.getValue());
			}
			request.addHeader("appname", "jjycloud");
			HttpResponse response = client.execute(request);

			switch (response.getStatusLine().getStatusCode()) {
			case 200:
				result = getUngzippedContent(response.getEntity());
				break;
			default:
				request.abort();
				break;
			}
		} catch (Exception e) {
			request.abort();
			e.printStackTrace();
			throw new SolviVoNetException(e.getMessage(), e);
		}

		return result;
	}

	/**
	 * 创建一个GET请求,使用传入的http头
	 * <p>
	 * Description:
	 * </p>
	 * 
	 * @param url
	 * @return
	 */
	public InputStream createGetRequest(String url, Map<String, String> map) {
		if (StringUtils.isNullOrEmpty(url)) {
			return null;
		}
		UtilsLog.i("url", url);
		InputStream result = null;

		HttpGet request = new HttpGet(url);

		try {
			// Both "sfyt" and "sfut" are sent verbatim; other non-empty values are URL-encoded. A
			// null map throws inside the try and is rethrown wrapped.
			for (Entry<String, String> entry : map.entrySet()) {
				String tmpV = entry.getValue();
				if ("sfyt".equals(entry.getKey())) {
				} else if ("sfut".equals(entry.getKey())) {
				} else {
					if (!StringUtils.isNullOrEmpty(tmpV)) {
						tmpV = URLEncoder.encode(tmpV, "UTF-8");
					}
				}
				request.addHeader(entry.getKey(), tmpV);

				UtilsLog.e("header", entry.getKey() + " = " + entry.getValue());
			}
			HttpResponse response = client.execute(request);

			switch (response.getStatusLine().getStatusCode()) {
			case 200:
				System.out.println("-*----------");
				System.out.println("-*----------");
				System.out.println("-*----------");
				result = getUngzippedContent(response.getEntity());
				break;
			default:
				request.abort();
				break;
			}
		} catch (Exception e) {
			request.abort();
			e.printStackTrace();
			throw new SolviVoNetException(e.getMessage(), e);
		}

		return result;
	}

	/**
	 * 创建一个POST请求,必须有http头的封装
	 * <p>
	 * Description:
	 * </p>
	 * 
	 * @param url
	 * @return
	 */
	public InputStream createPostRequest(String url, Map<String, String> params) {
		if (StringUtils.isNullOrEmpty(url)) {
			return null;
		}
		InputStream result = null;
		HttpPost request = new HttpPost(url);
		// The query added here only appears in the log; the request URL itself gets no query, and
		// the parameters travel in the form body.
		UtilsLog.e("url", url + buildUrl(params));
		try {
			Map<String, String> heads = Apn.getHeads();
			for (Entry<String, String> entry : heads.entrySet()) {
				String tmpV = entry.getValue();
				if ("sfyt".equals(entry.getKey())) {
				} else {
					if (!StringUtils.isNullOrEmpty(tmpV)) {
						tmpV = URLEncoder.encode(tmpV, "UTF-8");
					}
				}
				request.addHeader(entry.getKey(), tmpV);
			}
			// buildFormEntity runs inside the first try, so a null params map, which throws at
			// size(), aborts the request and is wrapped before anything is sent.
			UrlEncodedFormEntity urlParams = buildFormEntity(params);
			if (urlParams != null) {
				request.setEntity(urlParams);
			}
		}

		catch (Exception e) {
			request.abort();
			e.printStackTrace();
			throw new SolviVoNetException(e.getMessage(), e);
		}
		// Executing in a separate try keeps setup failures and transport failures apart, though
		// both are handled the same way.
		try {
			HttpResponse response = client.execute(request);

			switch (response.getStatusLine().getStatusCode()) {
			case 200:
				result = getUngzippedContent(response.getEntity());
				break;
			default:
				request.abort();
				break;

			}

		} catch (Exception e) {
			request.abort();
			e.printStackTrace();
			throw new SolviVoNetException(e.getMessage(), e);
		}

		return result;
	}

	/**
	 * 如果内容为GZIP编码则解压
	 * <p>
	 * Description:
	 * </p>
	 * 
	 * @param entity
	 * @return
	 * @throws IOException
	 */
	public InputStream getUngzippedContent(HttpEntity entity) throws IOException {
		InputStream responseStream = entity.getContent();

		if (responseStream == null)
			return responseStream;

		Header header = entity.getContentEncoding();

		if (header == null)
			return responseStream;

		String contentEncoding = header.getValue();

		if (contentEncoding == null)
			return responseStream;

		if (contentEncoding.contains("gzip"))
			responseStream = new GZIPInputStream(responseStream);

		return responseStream;
	}

	/**
	 * 将返回流,转为string从返回流中,
	 * <p>
	 * Description:
	 * </p>
	 * 
	 * @param inputStream
	 * @return
	 * @throws IOException
	 */
	public String getContentByString(InputStream inputStream) throws IOException {
		// Decodes as UTF-8 and joins the lines without separators, so "a\nb" becomes "ab". A null
		// stream returns null.
		if (inputStream != null) {

			InputStreamReader isr = new InputStreamReader(inputStream,"UTF-8");
			BufferedReader br = new BufferedReader(isr);

			StringBuilder builder = new StringBuilder();
			while (true) {
				String readLine = br.readLine();
				if (readLine == null) {
					break;
				}
				builder.append(readLine);
			}

			UtilsLog.e("sb", builder.toString());

			return builder.toString();
		}
		return null;
	}

	/**
	 * 关闭连接
	 */
	public void close() {
		try {
			client.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建一个以JSON为请求体的POST请求
	 * <p>
	 * Description:
	 * </p>
	 * 
	 * @param url
	 * @return
	 */
	public InputStream createPostRequestJson(String url, String jsonParams) {
		if (StringUtils.isNullOrEmpty(url)) {
			return null;
		}
		InputStream result = null;

		UtilsLog.e("url", url);

		HttpPost request = new HttpPost(url);

		try {
			// If building the entity throws, for example on null jsonParams, the error is only
			// printed and the POST still goes out with no body. No Apn or caller headers are
			// added.
			StringEntity entity = new StringEntity(jsonParams, "UTF-8");
			request.setEntity(entity);

		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			HttpResponse response = client.execute(request);

			switch (response.getStatusLine().getStatusCode()) {
			case 200:
				result = getUngzippedContent(response.getEntity());
				break;

			default:
				request.abort();
				break;

			}

		} catch (Exception e) {
			request.abort();
			e.printStackTrace();
			throw new SolviVoNetException(e.getMessage(), e);
		}

		return result;
	}

	public InputStream HandlerRequest_XF1(String type, Map<String, String> param) {
		if (StringUtils.isNullOrEmpty(type)) {
			return null;
		} else {
			// type is used as a full URL. The unsigned query from buildUrl_XF is appended, and
			// createPostRequest then sends the same parameters again as the form body.
			String url = type + buildUrl_XF(param);
			Log.e("xml---map", url);

			return createPostRequest(url, param);

		}
	}

	/**
	 * httptype is the host, and type is the path. The scheme is http in test mode and https
	 * otherwise. Port -1 leaves the port out of the URI, so the scheme's default port applies.
	 */
	public InputStream HandlerRequest(String httptype, String type, boolean isPost, Map<String, String> param) {
		if (StringUtils.isNullOrEmpty(type)) {
			return null;
		} else {
			if (isPost) {
				URI uri = null;
				String http = UtilsLog.isTest ? "http" : "https";
				try {

					// The POST URI has no query; createPostRequestNew adds the signed buildUrl
					// query and a form body itself.
					uri = URIUtils.createURI(http, httptype, -1, type, null, null);
					return createPostRequestNew(uri.toString(), param);

				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			} else {
				URI uri = null;

				try {
					String scheme = UtilsLog.isTest ? "http" : "https";
					String path = type;
					// fillGetParams filters and signs the pairs, and URLEncodedUtils.format then
					// encodes both keys and values into the query.
					String query = URLEncodedUtils.format(fillGetParams(param), "UTF-8");
					// For the path "nebs/", the query passes through StringUtils.getDesUrl before
					// the URI is built. The "&imei=debug" suffix exists only in the log line.
					if ("nebs/".equals(path)) {
						uri = URIUtils.createURI(scheme, httptype, -1, path, StringUtils.getDesUrl(query), null);
						UtilsLog.e("url", uri.toString() + "&imei=debug");
					} else {
						uri = URIUtils.createURI(scheme, httptype, -1, path, query, null);
					}
					UtilsLog.e("url", uri.toString());
					InputStream content = createGetRequest(uri.toString());
					return content;
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
		}
		return null;

	}

	/**
	 * 未登录状态下的接口
	 * 
	 * @param httptype
	 * @param type
	 * @param isPost
	 * @param param
	 * @return
	 */
	public InputStream HandlerVisitorRequest(String httptype, String type, boolean isPost, Map<String, String> param) {
		if (StringUtils.isNullOrEmpty(type)) {
			return null;
		} else {
			if (isPost) {
				URI uri = null;
				String http = UtilsLog.isTest ? "http" : "https";
				try {

					uri = URIUtils.createURI(http, httptype, -1, type, null, null);
					return createPostRequestNew(uri.toString(), param);

				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			} else {
				URI uri = null;

				try {
					String scheme = UtilsLog.isTest ? "http" : "https";
					String path = type;
					String query = URLEncodedUtils.format(fillGetParams(param), "UTF-8");
					if ("nebs/".equals(path)) {
						uri = URIUtils.createURI(scheme, httptype, -1, path, StringUtils.getDesUrl(query), null);
						UtilsLog.e("url", uri.toString() + "&imei=debug");
					} else {
						uri = URIUtils.createURI(scheme, httptype, -1, path, query, null);
					}
					UtilsLog.e("url", uri.toString());
					InputStream content = createVisitorGetRequest(uri.toString());
					return content;
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	
	
}
	
	/**
	 * POST sends the json body with the caller's headers. GET ignores both header and json, has no
	 * "nebs/" special case and uses the Apn headers of createGetRequest.
	 */
	public InputStream HandlerRequest(String httptype, String type, boolean isPost, Map<String, String> param,
			Map<String, String> header, String json) {
		if (StringUtils.isNullOrEmpty(type)) {
			return null;
		} else {
			if (isPost) {
				URI uri = null;
				String http = UtilsLog.isTest ? "http" : "https";
				try {

					uri = URIUtils.createURI(http, httptype, -1, type, null, null);
					return createPostRequestNew(uri.toString(), param, header, json);

				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			} else {
				URI uri = null;

				try {
					String scheme = UtilsLog.isTest ? "http" : "https";
					String path = type;
					String query = URLEncodedUtils.format(fillGetParams(param), "UTF-8");

					uri = URIUtils.createURI(scheme, httptype, -1, path, query, null);

					InputStream content = createGetRequest(uri.toString());
					return content;
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
		}
		return null;

	}

	// -----------------get--------------------
	public InputStream getRequest(String val) {
		if (StringUtils.isNullOrEmpty(val)) {
			return null;
		}
		UtilsLog.i("url", val);
		InputStream result = null;

		HttpGet request = new HttpGet(val);

		try {
			HttpResponse response = client.execute(request);

			switch (response.getStatusLine().getStatusCode()) {
			case 200:
				System.out.println("-*----------");
				System.out.println("-*----------");
				System.out.println("-*----------");
				result = getUngzippedContent(response.getEntity());
				break;
			default:
				request.abort();
				break;
			}
		} catch (Exception e) {
			request.abort();
			e.printStackTrace();
			throw new SolviVoNetException(e.getMessage(), e);
		}

		return result;
	}

	/**
	 * 创建一个POST请求,必须有http头的封装
	 * <p>
	 * Description:
	 * </p>
	 * 
	 * @param url
	 * @return
	 */
	public InputStream createPostRequestNew(String url, Map<String, String> params) {
		if (StringUtils.isNullOrEmpty(url)) {
			return null;
		}
		InputStream result = null;
		// The signed buildUrl query is appended to the URL. fillGetParams below also puts the same
		// parameters, with their own wirelesscode, into the form body. A null params map gives ""
		// here but throws in fillGetParams, inside the try.
		url += buildUrl(params);
		HttpPost request = new HttpPost(url);
		UtilsLog.e("url", url + buildUrl(params));
		try {
			Map<String, String> heads = Apn.getHeads();
			for (Entry<String, String> entry : heads.entrySet()) {
				String tmpV = entry.getValue();
				if ("sfyt".equals(entry.getKey())) {
				} else {
					if (!StringUtils.isNullOrEmpty(tmpV)) {
						tmpV = URLEncoder.encode(tmpV, "UTF-8");
					}
				}
				request.addHeader(entry.getKey(), tmpV);
			}
			// 变成提交的表单
			List<NameValuePair> qparams = fillGetParams(params);
			UrlEncodedFormEntity uef = new UrlEncodedFormEntity(qparams, "UTF-8");
			UrlEncodedFormEntity urlParams = uef;
			if (urlParams != null) {
				request.setEntity(urlParams);
			}
		}

		catch (Exception e) {
			request.abort();
			e.printStackTrace();
			throw new SolviVoNetException(e.getMessage(), e);
		}
		try {
			HttpResponse response = client.execute(request);

			switch (response.getStatusLine().getStatusCode()) {
			case 200:
				result = getUngzippedContent(response.getEntity());
				break;
			default:
				request.abort();
				break;

			}

		} catch (Exception e) {
			request.abort();
			e.printStackTrace();
			throw new SolviVoNetException(e.getMessage(), e);
		}

		return result;
	}

	/**
	 * httpamp must not be null; iterating a null map throws inside the try and is rethrown
	 * wrapped.
	 */
	public InputStream createPostRequestNew(String url, Map<String, String> params, Map<String, String> httpamp,
			String j) {
		if (StringUtils.isNullOrEmpty(url)) {
			return null;
		}
		InputStream result = null;
		url += buildUrl(params);
		HttpPost request = new HttpPost(url);
		// The JSON content type is set first. Caller headers are added with addHeader, so a caller
		// "Content-Type" is sent as a second header rather than replacing this one.
		request.setHeader("Content-Type", "application/json; charset=utf-8");
		try {
			Map<String, String> heads = httpamp;
			for (Entry<String, String> entry : heads.entrySet()) {
				String tmpV = entry.getValue();
				if ("sfyt".equals(entry.getKey())) {
				} else {
					if (!StringUtils.isNullOrEmpty(tmpV)) {
						tmpV = URLEncoder.encode(tmpV, "UTF-8");
					}
				}
				request.addHeader(entry.getKey(), tmpV);
			}
			// a null body (e.g. fangcoin/getfangcoininfo) goes out as a POST with no body
			if (j != null) {
				StringEntity entity = new StringEntity(j, "utf-8");
				request.setEntity(entity);
			}

		}

		catch (Exception e) {
			request.abort();
			e.printStackTrace();
			throw new SolviVoNetException(e.getMessage(), e);
		}
		try {
			HttpResponse response = client.execute(request);

			switch (response.getStatusLine().getStatusCode()) {
			case 200:
				result = getUngzippedContent(response.getEntity());
				break;
			default:
				request.abort();
				break;

			}

		} catch (Exception e) {
			request.abort();
			e.printStackTrace();
			throw new SolviVoNetException(e.getMessage(), e);
		}

		return result;
	}

	/**
	 * 过滤空值参数,并追加wirelesscode签名
	 * 
	 * @param params
	 * @return
	 */
	private List<NameValuePair> fillGetParams(Map<String, String> params) {
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		Map<String, String> mParams = params;
		for (Entry<String, String> entry : mParams.entrySet()) {
			if (!StringUtils.isNullOrEmpty(entry.getValue())) {
				qparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}

		}
		String query = URLEncodedUtils.format(qparams, "UTF-8");
		// The wirelesscode pair is added after the hash is computed, so it is left out of its own
		// input, and it is always the last pair.
		qparams.add(new BasicNameValuePair("wirelesscode", StringUtils.getMD5Str(query + "<WIRELESS_SIGN_SALT>")));
		return qparams;
	}
}
