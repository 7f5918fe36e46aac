/*
 * Sends the chat and app HTTP requests through Apache HttpClient and returns the response body as
 * a string, using a new, short-lived client for each call. Each call builds its URL from the
 * solvivo.server system property, which has a different default for the chat and app servers. It
 * then attaches headers and the map's contents as a query, form, JSON or multipart body. The GET
 * builder and the form POST sort parameters by key, while the notify variants keep the map's own
 * iteration order. A body comes back only on status 200, and the shared time_out sets both the
 * connect and read timeouts.
 */
package com.solvivo.chat.comment.manage.net;

import com.solvivo.chat.comment.ChatConstants;
import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.ChatLog;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.telvivel.chatmanager.tools.Tools;
import com.solvivo.telvivel.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class ChatHttp implements ChatConstants {
	/**
	 * doPost and doPostNotify return this text in place of a body when connecting times out, so a
	 * caller receives it as a string result, not as an exception.
	 */
	public static String TIME_OUT = "操作超时";
	/**
	 * Milliseconds, used as both the connection timeout and the socket read timeout; because it is
	 * public and not final, changing it affects every later request.
	 */
	public static int time_out = 10000;

	/**
	 * Uses the app server path, since isChat is false.
	 */
	public static String doGet(Map<String, String> map) throws Exception {
		return doGet(map, false);
	}

	/**
	 * Returns the body on status 200 and an empty string on any other status. Network and protocol
	 * exceptions propagate, and unlike in doPost a connect timeout is not turned into TIME_OUT.
	 */
	public static String doGet(Map<String, String> map, boolean isChat) throws Exception {
		String url = buildGetUrl(map, isChat);
		String result = "";
		if (url != null && !"".equals(url)) {
			LogUtils.log("geturl", url);
			HttpGet httpGet = new HttpGet(url);
			// Headers are read from ChatInit on each call, so whatever set it holds at that moment
			// is sent.
			Map<String, String> headers = ChatInit.getHttpHeaders();
			if (headers != null && headers.size() > 0) {
				for (String key : headers.keySet()) {
					httpGet.addHeader(key, headers.get(key));
					ChatLog.e("header:  key=" + key + "  value=" + headers.get(key));
				}
			}
			// Timeouts are set on the request's own params here, whereas doPost sets them on the
			// client's params.
			HttpParams param = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(param, time_out);
			HttpConnectionParams.setSoTimeout(param, time_out);
			httpGet.setParams(param);
			HttpClient client = new DefaultHttpClient();
			try {
				HttpResponse resp = client.execute(httpGet);
				if (resp.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(resp.getEntity(), "UTF-8");
					LogUtils.log("sss", result.toString());
				}
			} finally {
				// Each call creates its own client, so shutting its connection manager down in
				// finally releases the connection whether execute returned or threw.
				client.getConnectionManager().shutdown();
			}

		} else {
			return null;
		}
		return result;
	}

	/**
	 * Sends a GET to the chat /ClientInterface path without ChatInit headers, without sorting, and
	 * without skipping empty values. Unlike doGet it catches every exception, prints it and
	 * returns whatever result holds, normally an empty string, so a failure looks the same as a
	 * non-200 reply.
	 */
	public static String doGetNotify(Map<String, String> map) throws Exception {
		StringBuilder sb = new StringBuilder();
		String result = "";
		sb.append(System.getProperty("solvivo.server", "http://chat-service.example") + "/ClientInterface");
		try {
			if (map != null && map.size() > 0) {
				sb.append("?");
				List<Entry<String, String>> mapList = new ArrayList<Entry<String, String>>(map.entrySet());
				String value = "";
				for (Entry<String, String> entry : mapList) {
					value = entry.getValue();
					// A null value makes URLEncoder.encode throw, and the outer catch then turns
					// that into an empty result.
					sb.append(entry.getKey()).append("=").append(URLEncoder.encode(value, "UTF-8")).append("&");
				}
				// Drops the ampersand left after the last pair.
				sb.deleteCharAt(sb.length() - 1);
			}
			String url = sb.toString();
			if (url != null && !"".equals(url)) {
				LogUtils.log("geturl", url);
				HttpGet httpGet = new HttpGet(url);
				HttpParams param = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(param, time_out);
				HttpConnectionParams.setSoTimeout(param, time_out);
				httpGet.setParams(param);
				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					HttpResponse resp = httpClient.execute(httpGet);
					if (resp.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = resp.getEntity();
						// No charset is passed, so the entity's declared charset or HttpClient's
						// default decides the decoding, unlike the fixed UTF-8 in doGet.
						result = EntityUtils.toString(entity);
					}
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
				LogUtils.log("result", result);
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Both branches read solvivo.server and differ only in the default host and path, so once the
	 * property is set, chat and app requests go to the same host.
	 */
	private static String buildGetUrl(Map<String, String> map, boolean isChat) {
		StringBuilder sb = new StringBuilder();
		if (isChat) {
			sb.append(System.getProperty("solvivo.server", "http://chat-service.example"));
			sb.append("/ClientInterface");
		} else {
			sb.append(System.getProperty("solvivo.server", "http://api-service.example") + "/app/");
		}
		try {
			if (map != null && map.size() > 0) {
				sb.append("?");
				List<Entry<String, String>> mapList = new ArrayList<Entry<String, String>>(map.entrySet());
				// Sorting by key makes the query independent of the map's iteration order; for
				// example {b=x y, a=1} gives ?a=1&b=x+y, since URLEncoder writes a space as a plus
				// sign.
				Collections.sort(mapList, new Comparator<Entry<String, String>>() {
					@Override
					public int compare(Entry<String, String> mapping1, Entry<String, String> mapping2) {
						return mapping1.getKey().compareTo(mapping2.getKey());
					}
				});
				String value = "";
				for (Entry<String, String> entry : mapList) {
					value = entry.getValue();
					// A null or empty value leaves the whole pair out, key included.
					if (StringUtils.isNullOrEmpty(value))
						continue;
					// The literal NULL is how a caller sends a key with an empty value: {k=NULL}
					// becomes ?k=.
					if ("NULL".equals(value)) {
						value = URLEncoder.encode("", "UTF-8");
					} else {
						value = URLEncoder.encode(value, "UTF-8");
						ChatLog.e("utf-8==========>   " + value);
					}

					sb.append(entry.getKey()).append("=").append(value).append("&");
				}
				// Removes the trailing ampersand, or the question mark itself when every value was
				// skipped, so {a=} yields only the base URL.
				sb.deleteCharAt(sb.length() - 1);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Ignores the map, because the parameters travel in the request body instead; chat requests
	 * target /HttpConnection and others target /app/.
	 */
	private static String buildPostUrl(Map<String, String> map, boolean isChat) {
		StringBuilder sb = new StringBuilder();
		if (isChat) {
			sb.append(System.getProperty("solvivo.server", "http://chat-service.example"));
			sb.append("/HttpConnection");
		} else {
			sb.append(System.getProperty("solvivo.server", "http://api-service.example") + "/app/");
		}
		return sb.toString();
	}

	public static String doPost(Map<String, String> map) throws Exception {
		return doPost(map, false);
	}

	/**
	 * Returns the body on status 200, null on any other status and TIME_OUT on a connect timeout.
	 * Other exceptions propagate, including a read timeout, which arrives as a
	 * SocketTimeoutException rather than a ConnectTimeoutException.
	 */
	public static String doPost(Map<String, String> map, boolean isChat) throws Exception {
		String url = buildPostUrl(map, isChat);
		String result = null;
		if (url != null && !"".equals(url)) {
			LogUtils.log("posturl", url);
			HttpPost httpPost = new HttpPost(url);
			Map<String, String> headers = ChatInit.getHttpHeaders();
			if (headers != null && headers.size() > 0) {
				for (String key : headers.keySet()) {
					httpPost.addHeader(key, headers.get(key));
				}
			}
			// Chat requests carry the map as a JSON string built by Tools.getJsonStr, while other
			// requests send it as a UTF-8 form sorted by key.
			if (isChat) {
				String requeString = Tools.getJsonStr(map);
				StringEntity se = new StringEntity(requeString, HTTP.UTF_8);
				httpPost.setEntity(se);
			} else {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(fillPostParams(map), "UTF-8");
				httpPost.setEntity(entity);
			}
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, time_out);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, time_out);
			HttpResponse httpResp;
			try {
				httpResp = client.execute(httpPost);
				ChatLog.e("StatusCode==" + httpResp.getStatusLine().getStatusCode());
				if (httpResp.getStatusLine().getStatusCode() == 200) {
					ChatLog.e("StatusCode == 200");
					result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
				}
			} catch (ConnectTimeoutException e) {
				result = TIME_OUT;
			} finally {
				client.getConnectionManager().shutdown();
			}
		} else {
			return null;
		}
		return result;
	}

	/**
	 * Turns the map into key-sorted pairs for UrlEncodedFormEntity; an entry whose pair cannot be
	 * built is printed and left out instead of failing the request. A null map throws, because
	 * entrySet is called directly.
	 */
	private static List<NameValuePair> fillPostParams(Map<String, String> params) {
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		List<Entry<String, String>> mapList = new ArrayList<Entry<String, String>>(params.entrySet());
		Collections.sort(mapList, new Comparator<Entry<String, String>>() {
			@Override
			public int compare(Entry<String, String> mapping1, Entry<String, String> mapping2) {
				return mapping1.getKey().compareTo(mapping2.getKey());
			}
		});
		for (Entry<String, String> entry : mapList) {
			try {
				qparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		LogUtils.log("urlparams", qparams.toString());
		return qparams;
	}

	/**
	 * Performs the same key-sorted conversion as fillPostParams, but without the catch around each
	 * entry.
	 */
	private static List<NameValuePair> fillParams(Map<String, String> params) {
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		List<Entry<String, String>> mapList = new ArrayList<Entry<String, String>>(params.entrySet());
		Collections.sort(mapList, new Comparator<Entry<String, String>>() {
			@Override
			public int compare(Entry<String, String> mapping1, Entry<String, String> mapping2) {
				return mapping1.getKey().compareTo(mapping2.getKey());
			}
		});
		for (Entry<String, String> entry : mapList) {
			qparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		LogUtils.log("urlparams", qparams.toString());
		return qparams;
	}

	/**
	 * Posts the map as multipart form data to the chat /ClientInterface path, without ChatInit
	 * headers. Its results follow doPost: the body on 200, null otherwise, and TIME_OUT on a
	 * connect timeout.
	 */
	public static String doPostNotify(Map<String, String> map) throws Exception {
		String result = null;
		HttpPost httpPost = new HttpPost(System.getProperty("solvivo.server", "http://chat-service.example") + "/ClientInterface");
		MultipartEntity entity = getEntry(map);
		httpPost.setEntity(entity);
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, time_out);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, time_out);
		HttpResponse httpResp;
		try {
			httpResp = client.execute(httpPost);
			ChatLog.e("StatusCode==" + httpResp.getStatusLine().getStatusCode());
			if (httpResp.getStatusLine().getStatusCode() == 200) {
				ChatLog.e("StatusCode == 200");
				result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
			}
		} catch (ConnectTimeoutException e) {
			result = TIME_OUT;
		} finally {
			client.getConnectionManager().shutdown();
		}
		ChatLog.e("doPost=========" + result);
		return result;
	}

	/**
	 * Adds one UTF-8 text part for each entry, in the map's iteration order; a part that cannot be
	 * built is printed and skipped.
	 */
	public static MultipartEntity getEntry(Map<String, String> map) {
		MultipartEntity multiEntity = new MultipartEntity();
		List<Entry<String, String>> mapList = new ArrayList<Entry<String, String>>(map.entrySet());
		for (Entry<String, String> entry : mapList) {
			try {
				multiEntity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("UTF-8")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return multiEntity;
	}

}
