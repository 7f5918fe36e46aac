package com.solvivo.home.net;

import com.solvivo.jc.entity.QueryResult;
import com.solvivo.jc.net.SolviVoNetException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * H's blocking calls to homeservice.jsp (through AgentHttpClient) and the parsing of their XML
 * replies; callers run them off the main thread.
 */
public class AgentApi {

	private static InputStream request(Map<String, String> params, boolean post) throws Exception {
		RequestEntity entity = new RequestEntity();
		entity.setMethod(post ? Task.METHOD_POST : Task.METHOD_GET);
		for (Map.Entry<String, String> e : params.entrySet()) {
			entity.addParam(e.getKey(), e.getValue());
		}
		AgentInputStream in = new AgentHttpClient().execute(entity);
		if (in == null) {
			throw new SolviVoNetException("no reply for " + params.get("messagename"));
		}
		return in.getImpl();
	}

	/** The reply stream of a GET request. */
	public static InputStream getInputStream(Map<String, String> params) throws Exception {
		return request(params, false);
	}

	/** The reply text of a GET request. */
	public static String getString(Map<String, String> params) throws Exception {
		return XmlParserManager.getString(request(params, false));
	}

	/** The reply text of a POST request (isPost false sends a GET). */
	public static String getStringPost(Map<String, String> params, boolean isPost) throws Exception {
		return XmlParserManager.getString(request(params, isPost));
	}

	/** The reply's XML as one bean of the class. */
	public static <T> T getBeanByPullXml(Map<String, String> params, Class<T> clazz) throws Exception {
		return XmlParserManager.getBean(getString(params), clazz);
	}

	/** The reply's XML as a list of beans, one per root element. */
	public static <T> ArrayList<T> getListByPullXml(Map<String, String> params, String root, Class<T> clazz)
			throws Exception {
		return XmlParserManager.getBeanList(getString(params), root, clazz);
	}

	/** The reply's XML as a QueryResult whose list holds one bean per root element. */
	public static <T> QueryResult<T> getQueryResultByPullXml(Map<String, String> params, String root,
			Class<T> clazz) throws Exception {
		return XmlParserManager.getQueryResult(getString(params), root, clazz);
	}

	/** POSTs the parameters as JSON to the chat relay and returns its reply text. */
	/** Uploads the picture compressed; returns its url, or null when the upload fails. */
	public static String uploadCompressImage(String path) {
		try {
			return com.pelmetro.homecloud.nethome.AgentApi.uploadCompressImage(path);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Uploads the file as it is; returns its url, or null when the upload fails. */
	public static String uploadFilen(String path) {
		try {
			return com.pelmetro.homecloud.nethome.AgentApi.uploadFilen(path);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getJson(HashMap<String, String> params) throws Exception {
		AgentInputStream in = new AgentHttpClient().execute(IAgentRequest.CHAT_URL, params);
		if (in == null) {
			throw new SolviVoNetException("no reply from the chat relay");
		}
		return XmlParserManager.getString(in.getImpl());
	}
}
