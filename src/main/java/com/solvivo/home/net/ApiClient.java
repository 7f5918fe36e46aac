package com.solvivo.home.net;

import com.solvivo.jc.entity.QueryResult;
import com.solvivo.jc.net.SolviVoNetException;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * H's blocking interface requests: type 0 goes to homeservice.jsp (AgentApi), type 1 to the
 * interface host's root; the reply comes back as text or, for a class, as a parsed bean.
 */
public class ApiClient {
	/** The interface host's root ("/") instead of homeservice.jsp. */
	public static final int TYPE_INTERFACE = 1;

	public static String request(Map<String, String> params) throws Exception {
		return AgentApi.getString(params);
	}

	/** A request to homeservice.jsp (request); the reply text. */
	public static String query(Map<String, String> params) throws Exception {
		return request(params);
	}

	public static String request(Map<String, String> params, int type) throws Exception {
		return requestWithFlag(params, false, type);
	}

	/** The reply's XML as one bean of the class. */
	public static <T> T request(Map<String, String> params, Class<T> clazz) throws Exception {
		return AgentApi.getBeanByPullXml(params, clazz);
	}

	/** A GET or (isPost) POST request of the given type; the reply text. */
	public static String requestWithFlag(Map<String, String> params, boolean isPost, int type) throws Exception {
		if (type != TYPE_INTERFACE) {
			return AgentApi.getStringPost(params, isPost);
		}
		List<NameValuePair> query = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (e.getValue() != null) {
				query.add(new BasicNameValuePair(e.getKey(), e.getValue()));
			}
		}
		String url = IAgentRequest.HTTP_SCHEME + "://" + IAgentRequest.HTTP_HOST + "/?"
				+ URLEncodedUtils.format(query, "UTF-8");
		AgentInputStream in = new AgentHttpClient().execute(url);
		if (in == null) {
			throw new SolviVoNetException("no reply for " + params.get("messagename"));
		}
		return XmlParserManager.getString(in.getImpl());
	}

	/** The reply's XML as a QueryResult whose list holds one bean per root element. */
	public static <T> QueryResult<T> getQueryResult(Map<String, String> params, String root, Class<T> clazz)
			throws Exception {
		return AgentApi.getQueryResultByPullXml(params, root, clazz);
	}

	/** The reply's XML as a list of beans, one per root element. */
	public static <T> java.util.ArrayList<T> getBeanList(Map<String, String> params, String root, Class<T> clazz)
			throws Exception {
		return AgentApi.getListByPullXml(params, root, clazz);
	}

	/** Uploads a picture as it is; its url, or null on failure. */
	public static String uploadImage(String path) {
		return com.solvivo.jc.net.ImageUploader.upload(path);
	}

	/** Shrinks a large picture, then uploads it; its url, or null on failure. */
	public static String uploadLargeImage(String path) {
		return com.solvivo.jc.net.ImageUploader.uploadLarge(path);
	}

	/** The reply's XML as a QueryResult (getQueryResult). */
	public static <T> QueryResult<T> requestQueryResult(Map<String, String> params, String root, Class<T> clazz)
			throws Exception {
		return getQueryResult(params, root, clazz);
	}

	/** A request to homeservice.jsp (request); the reply text. */
	public static String requestString(Map<String, String> params) throws Exception {
		return request(params);
	}
}
