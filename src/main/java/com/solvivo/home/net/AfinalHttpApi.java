package com.solvivo.home.net;

import com.solvivo.home.utils.UtilsLog;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.util.Map;

/**
 * H's asynchronous HTTP client: sends a request's parameters (messagename and its values) to
 * the interface host (new interfaces) or to homeservice.jsp.
 */
public class AfinalHttpApi extends FinalHttp {
	private static AfinalHttpApi instance;

	private AfinalHttpApi() {
		configTimeout(20000);
		configCharset("utf-8");
		addHeader("app-name", "Android_home");
		addHeader("messagetype", "zxbapp");
	}

	public static AfinalHttpApi getInstance() {
		if (instance == null) {
			instance = new AfinalHttpApi();
		}
		return instance;
	}

	public static AfinalHttpApi getmHttpApi() {
		return getInstance();
	}

	private static String urlOf(boolean isNewInterface) {
		return "http://" + UtilsLog.HTTP_HOST + (isNewInterface ? "/" : "/homeservice.jsp");
	}

	private static AjaxParams paramsOf(Map<String, String> map) {
		AjaxParams params = new AjaxParams();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (entry.getValue() != null) {
				params.put(entry.getKey(), entry.getValue());
			}
		}
		return params;
	}

	/** GETs homeservice.jsp with the parameters as the query. */
	public void get(Map<String, String> map, AjaxCallBack<? extends Object> callBack) {
		super.get(urlOf(false), paramsOf(map), callBack);
	}

	/** GETs the interface host (isNewInterface) or homeservice.jsp with the parameters as the query. */
	public void get(Map<String, String> map, AjaxCallBack<? extends Object> callBack, Boolean isNewInterface) {
		super.get(urlOf(isNewInterface), paramsOf(map), callBack);
	}

	/** An interface request: GET of homeservice.jsp with the parameters. */
	public void request(Map<String, String> map, AjaxCallBack<? extends Object> callBack) {
		get(map, callBack, false);
	}

	/** An interface request: GET of the interface host (isNewInterface) or homeservice.jsp. */
	public void request(Map<String, String> map, AjaxCallBack<? extends Object> callBack, Boolean isNewInterface) {
		get(map, callBack, isNewInterface);
	}

	/** POSTs the parameters as a form. */
	public void post(Map<String, String> map, AjaxCallBack<? extends Object> callBack, Boolean isNewInterface) {
		super.post(urlOf(isNewInterface), paramsOf(map), callBack);
	}

	/** An interface request (request): GET of the interface host (isNewInterface) or homeservice.jsp. */
	public void send(Map<String, String> map, AjaxCallBack<? extends Object> callBack, Boolean isNewInterface) {
		request(map, callBack, isNewInterface);
	}
}
