package com.solvivo.jc.net;

import com.solvivo.jc.entity.QueryResult;

import android.util.Xml;


import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * xml 解析: 节点名(小写)与实体类的公有字段同名时, 节点文本赋给该字段
 */
public class JsonParser2 {

	/** xml 转为单个实体, 没有节点对上字段时返回 null */
	@SuppressWarnings("unchecked")
	public static <T> T parse(String xml, Class<T> clazz) throws Exception {
		if (xml == null || xml.trim().length() == 0) {
			return null;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			T item = clazz.newInstance();
			int nodecount = 0;
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (setField(item, parser)) {
						nodecount++;
					}
				}
				eventType = parser.next();
			}
			return nodecount == 0 ? null : item;
		} catch (Exception e) {
			throw new SolviVoNetException(e.getMessage(), e);
		}
	}

	/** 以 root 节点为分割, 每个 root 节点为一条数据; 没有数据时返回 null */
	public static <T> ArrayList<T> parseList(InputStream in, String root, Class<T> clazz) throws Exception {
		ArrayList<T> list = new ArrayList<T>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			T item = null;
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (parser.getName().equalsIgnoreCase(root)) {
						item = clazz.newInstance();
					} else if (item != null) {
						setField(item, parser);
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (parser.getName().equalsIgnoreCase(root) && item != null) {
						list.add(item);
						item = null;
					}
				}
				eventType = parser.next();
			}
			return list.isEmpty() ? null : list;
		} catch (Exception e) {
			throw new SolviVoNetException(e.getMessage(), e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** 以 root 节点为分割, 每个 root 节点为一条数据 */
	public static <T> ArrayList<T> parseList(String xml, String root, Class<T> clazz) throws Exception {
		if (xml == null) {
			return null;
		}
		return parseList(new java.io.ByteArrayInputStream(xml.getBytes("UTF-8")), root, clazz);
	}

	/** xml 中第一个 root 节点转为实体, 没有时返回 null */
	public static <T> T parseBean(String xml, String root, Class<T> clazz) throws Exception {
		ArrayList<T> list = parseList(xml, root, clazz);
		return list == null ? null : list.get(0);
	}

	/** 以 root 节点为一条数据放进 list, root 以外的节点(issuccess、count 等)赋给 QueryResult 的同名字段 */
	public static <T> QueryResult<T> parseQueryResult(String xml, String root, Class<T> clazz) throws Exception {
		if (xml == null || xml.trim().length() == 0) {
			return null;
		}
		try {
			QueryResult<T> result = new QueryResult<T>();
			ArrayList<T> list = new ArrayList<T>();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			T item = null;
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (parser.getName().equalsIgnoreCase(root)) {
						item = clazz.newInstance();
					} else if (item != null) {
						setField(item, parser);
					} else {
						setField(result, parser);
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (parser.getName().equalsIgnoreCase(root) && item != null) {
						list.add(item);
						item = null;
					}
				}
				eventType = parser.next();
			}
			result.setList(list);
			return result;
		} catch (Exception e) {
			throw new SolviVoNetException(e.getMessage(), e);
		}
	}

	/** json 转为实体 */
	public static <T> T fromJson(String json, Class<T> clazz) {
		return JsonParser.parse(json, clazz);
	}

	/** 读出流的全部文本(UTF-8) */
	public static String readString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		try {
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toString("UTF-8");
	}

	/** 当前节点名对上字段时赋值, 对上时返回 true */
	private static boolean setField(Object item, XmlPullParser parser) {
		Field field;
		try {
			field = item.getClass().getField(parser.getName().toLowerCase());
		} catch (NoSuchFieldException e) {
			// 字段名带大写(如 TotalCount)时按不分大小写对上
			field = null;
			for (Field f : item.getClass().getFields()) {
				if (f.getName().equalsIgnoreCase(parser.getName())) {
					field = f;
				}
			}
			if (field == null) {
				return false;
			}
		}
		try {
			if (field.getType() == String.class) {
				field.set(item, parser.nextText());
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
