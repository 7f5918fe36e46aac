/*
 * Turns XML responses into beans. As a Callable it picks one of three XmlParserManager parse modes
 * from a flag, and a static helper fetches a response through NetManager and parses it into a
 * given class.
 */
package com.pelmetro.homecloud.net;

import com.pelmetro.homecloud.manager.XmlParserManager;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.UtilsLog;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.Callable;

class GetList<T> implements Callable {
	private String  xml;
	private String root;
	/**
	 * Only its runtime class is used, as the target type for parsing.
	 */
	private Object obj;
	/**
	 * Chooses the parse mode in call: 1 gives a list, 2 a query result and any other value a
	 * single bean.
	 */
	private int falg;
	public GetList(String xml,String root,Object obj, int falg) {
		this.xml = xml;
		this.root = root;
		this.obj = obj;
		this.falg = falg;
	}
	

	@Override
	public Object call() throws Exception {
		return falg == 1 ? XmlParserManager.getBeanList(xml, root, obj.getClass()): 
			( falg == 2 ? XmlParserManager.getQueryResult(xml, root, obj.getClass()) : XmlParserManager.getBean(xml, root, obj.getClass())) ;
	}
	
	
	/**
	 * Returns null when the request yields no stream; the manager is closed in the finally block
	 * whether parsing succeeds or throws.
	 */
	public static <T> T  getBeanPostByPullXml(String method,
			Map<String, String> pairs, Class<T> clazz) throws Exception {
		NetManager manager = null;
		try {
			manager = new NetManager();
			InputStream xml = manager.HandlerRequest(method, pairs);
			if (xml == null)
				return null;
			String xmls  = StringUtils.getStringByStream(xml);
			UtilsLog.e("msg", xmls);
			return XmlParserManager.getBean(xmls,
					clazz);
		} catch (Exception e) {
			throw e;
		} finally {
			manager.close();
		}
	}

}
