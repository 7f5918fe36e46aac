package com.solvivo.home.net;

import com.solvivo.jc.entity.QueryResult;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Pull parsing of H's XML replies into entities (through XmlParserManager: an element whose
 * lower-cased name is a public field of the class fills that field).
 */
public class JsonParser2 {

	/** The whole reply as one bean; null when no element matched a field. */
	public static <T> T parse(String xml, Class<T> clazz) throws Exception {
		return XmlParserManager.getBean(xml, clazz);
	}

	/** The first element named root as one bean. */
	public static <T> T parse(String xml, String root, Class<T> clazz) throws Exception {
		return XmlParserManager.getBean(xml, root, clazz);
	}

	public static <T> T parseObject(String xml, Class<T> clazz) throws Exception {
		return XmlParserManager.getBean(xml, clazz);
	}

	public static <T> T getBean(String xml, Class<T> clazz) throws Exception {
		return XmlParserManager.getBean(xml, clazz);
	}

	/** The first root element as one bean. */
	public static <T> T getBean(String xml, String root, Class<T> clazz) throws Exception {
		return XmlParserManager.getBean(xml, root, clazz);
	}

	/** The element named tag as one bean. */
	public static <T> T parseObjectByTag(String xml, String tag, Class<T> clazz) throws Exception {
		return XmlParserManager.getBean(xml, tag, clazz);
	}

	/** One bean per root element. */
	public static <T> ArrayList<T> parseList(String xml, String root, Class<T> clazz) throws Exception {
		return XmlParserManager.getBeanList(xml, root, clazz);
	}

	public static <T> ArrayList<T> parseList(InputStream in, String root, Class<T> clazz) throws Exception {
		return XmlParserManager.getBeanList(in, root, clazz);
	}

	public static <T> ArrayList<T> getBeanList(String xml, String root, Class<T> clazz) throws Exception {
		return XmlParserManager.getBeanList(xml, root, clazz);
	}

	public static <T> ArrayList<T> getList(String xml, String root, Class<T> clazz) throws Exception {
		return XmlParserManager.getBeanList(xml, root, clazz);
	}

	/** The reply's own fields plus one bean per root element in its list. */
	public static <T> QueryResult<T> parseQueryResult(String xml, String root, Class<T> clazz) throws Exception {
		return XmlParserManager.getQueryResult(xml, root, clazz);
	}
}
