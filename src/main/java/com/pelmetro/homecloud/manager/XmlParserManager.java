package com.pelmetro.homecloud.manager;

import android.util.Xml;

import com.pelmetro.homecloud.entity.CQueryResult;
import com.pelmetro.homecloud.entity.QueryResult;
import com.pelmetro.homecloud.entity.QueryResultCKRecord;
import com.pelmetro.homecloud.entity.QueryResultCapitalPool;
import com.pelmetro.homecloud.entity.QueryResultChannelEBusiness;
import com.pelmetro.homecloud.entity.QueryResultComit;
import com.pelmetro.homecloud.entity.QueryResultCustomerDetails;
import com.pelmetro.homecloud.entity.QueryResultYiErShouContact;
import com.solvivo.jc.net.SolviVoNetException;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 接口返回的XML解析：单个对象与列表交给 nethome.XmlParserManager，带列表的各种返回结果在这里解析。
 * 标签名与字段名不区分大小写；根节点 root 下的每个节点解析成列表里的一个对象。
 */
public class XmlParserManager {

	/** 整个文档解析成一个对象：标签按字段名填(先找同名，再不区分大小写)，没有标签对上时返回null */
	public static <T> T getBean(String xml, Class<T> clazz) throws Exception {
		com.pelmetro.homecloud.nethome.XmlParserManager.getVersion(xml);
		Map<String, Field> fields = fieldsOf(clazz);
		int nodecount = 0;
		T bean;
		try {
			bean = clazz.newInstance();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tagName = parser.getName();
					Field field = fields.containsKey(tagName) ? fields.get(tagName) : fields.get(tagName.toLowerCase());
					if (field != null) {
						int depth = parser.getDepth();
						try {
							field.set(bean, parser.nextText());
							nodecount++;
						} catch (org.xmlpull.v1.XmlPullParserException e) {
							// 有子节点的标签不是这个字段的值，解析器已停在第一个子节点上
							if (parser.getDepth() > depth) {
								eventType = parser.getEventType();
								continue;
							}
						}
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SolviVoNetException(e.getMessage(), e);
		}
		return nodecount == 0 ? null : bean;
	}

	public static <T> T getBean(String xml, String root, Class<T> clazz) throws Exception {
		return com.pelmetro.homecloud.nethome.XmlParserManager.getBean(xml, root, clazz);
	}

	public static <T> ArrayList<T> getBeanList(String xml, String root, Class<T> clazz) throws Exception {
		return com.pelmetro.homecloud.nethome.XmlParserManager.getBeanList(xml, root, clazz);
	}

	public static <T> QueryResult<T> getQueryResult(String xml, String root, Class<T> clazz) throws Exception {
		return parse(xml, root, clazz, new QueryResult<T>());
	}

	public static <T> QueryResultComit<T> getQueryResultl(String xml, String root, Class<T> clazz) throws Exception {
		return parse(xml, root, clazz, new QueryResultComit<T>());
	}

	public static <T> CQueryResult<T> getCQueryResult(String xml, String root, Class<T> clazz) throws Exception {
		return parse(xml, root, clazz, new CQueryResult<T>());
	}

	public static <T> QueryResultCustomerDetails<T> getQueryResultCustomerDetails(String xml, String root,
			Class<T> clazz) throws Exception {
		return parse(xml, root, clazz, new QueryResultCustomerDetails<T>());
	}

	public static <T> QueryResultYiErShouContact<T> getQueryResultContact(String xml, String root, Class<T> clazz)
			throws Exception {
		return parse(xml, root, clazz, new QueryResultYiErShouContact<T>());
	}

	public static <T> QueryResultChannelEBusiness<T> getQueryResultChannelEBusiness(String xml, String root,
			Class<T> clazz) throws Exception {
		return parse(xml, root, clazz, new QueryResultChannelEBusiness<T>());
	}

	public static <T> QueryResultCKRecord<T> getQueryResultCKRecord(String xml, String root, Class<T> clazz)
			throws Exception {
		return parse(xml, root, clazz, new QueryResultCKRecord<T>());
	}

	public static <T> QueryResultCapitalPool<T> getQueryResultCapitalPool(String xml, String root, Class<T> clazz)
			throws Exception {
		return parse(xml, root, clazz, new QueryResultCapitalPool<T>());
	}

	/** 字段名(小写)到公有字段 */
	private static Map<String, Field> fieldsOf(Class<?> c) {
		Map<String, Field> map = new HashMap<String, Field>();
		Map<String, Field> exact = new HashMap<String, Field>();
		for (Field f : c.getFields()) {
			if (f.getType() == String.class) {
				map.put(f.getName().toLowerCase(), f);
				exact.put(f.getName(), f);
			}
		}
		// a tag spelled exactly like a field fills that field (ResultCode, not resultCode)
		map.putAll(exact);
		return map;
	}

	/**
	 * 结果对象的字段取不在列表节点里的同名标签；列表节点里的标签填进当前记录。
	 * 没有任何标签对上时返回null。
	 */
	private static <T, R> R parse(String xml, String root, Class<T> clazz, R result) throws Exception {
		com.pelmetro.homecloud.nethome.XmlParserManager.getVersion(xml);
		ArrayList<T> list = new ArrayList<T>();
		Method setList = result.getClass().getMethod("setList", ArrayList.class);
		setList.invoke(result, list);
		Map<String, Field> resultFields = fieldsOf(result.getClass());
		Map<String, Field> itemFields = fieldsOf(clazz);
		int nodecount = 0;
		T t = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					if (tagName.equalsIgnoreCase(root)) {
						t = clazz.newInstance();
						nodecount++;
					} else if (t != null) {
						Field field = itemFields.containsKey(tagName) ? itemFields.get(tagName) : itemFields.get(tagName.toLowerCase());
						if (field != null) {
							field.set(t, parser.nextText());
							nodecount++;
						}
					} else {
						Field field = resultFields.containsKey(tagName) ? resultFields.get(tagName) : resultFields.get(tagName.toLowerCase());
						if (field != null) {
							field.set(result, parser.nextText());
							nodecount++;
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if (root.equalsIgnoreCase(parser.getName()) && t != null) {
						list.add(t);
						t = null;
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SolviVoNetException(e.getMessage(), e);
		}
		return nodecount == 0 ? null : result;
	}
}
