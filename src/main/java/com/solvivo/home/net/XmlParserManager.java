/*
 * Converts XML text or streams into instances of caller-supplied classes by reflection: a pull
 * parser walks the events, and each start tag whose name matches a public field of the object
 * being filled gets that element's text. Most of the String-based entry points first pass the raw
 * text to getVersion, which may show a toast on the top Activity. The single-object, list,
 * nested-list, filtered-list and QueryResult variants differ mainly in when a new instance is
 * created (document start or a named root tag) and when it is stored (at that root's end tag). A
 * per-call count of matched fields decides the result: if no tag matched a field, the method
 * returns null instead of an empty object or list. Parse failures are printed and rethrown as
 * SolviVoNetException.
 */
package com.solvivo.home.net;

import android.app.Activity;
import android.util.Xml;

import com.solvivo.home.AgentApp;
import com.solvivo.home.entity.IsNewVersionInfo;
import com.solvivo.jc.entity.QueryResult;
import com.solvivo.jc.net.SolviVoNetException;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlParserManager {
	/**
	 * Shared factory used by createXmlPullParser and some of the list methods; the other methods
	 * use Android's Xml.newPullParser instead.
	 */
	private static XmlPullParserFactory sFactory;

	static {
		try {
			sFactory = XmlPullParserFactory.newInstance();
		} catch (XmlPullParserException e) {
			// Failing here aborts class initialisation, so no method of this class can be used
			// without a factory.
			throw new IllegalStateException("Could not create a factory");
		}
	}

	/**
	 * Charset for getString and createXmlPullParser; getBeanList(InputStream, ...) passes the same
	 * name as a literal.
	 */
	protected static final String ENCODING = "UTF-8";

	/**
	 * 序列化单个Bean对象
	 * 
	 * @param in
	 * @param clazz
	 *            Bean类型
	 * @return 序列化后的实体类
	 * @throws Exception
	 */
	public static <T> T getBean(String in, Class<T> clazz) throws Exception {
		// Counts public fields found for tag names; it stays 0 when no tag name matched and then
		// turns the result into null.
		int nodecount = 0;
		getVersion(in);
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(in));
			Object item = null;
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// Created once at document start, so every matching tag anywhere in the
					// document writes into this one object, and a later tag with the same name
					// overwrites an earlier one.
					item = clazz.newInstance();
					break;
				case XmlPullParser.START_TAG:
					// Lower-cased before the field lookup, so the bean's public field names must
					// be lower case to match.
					String name = parser.getName().toLowerCase();
					if (item != null) {
						try {
							// getField finds only public fields, inherited ones included; a tag
							// with no such field raises NoSuchFieldException, which the empty
							// catch below turns into "skip this tag".
							Field field = item.getClass().getField(name);
							if (field != null) {
								nodecount++;
								try {
									// nextText reads a text-only element and leaves the parser on
									// its END_TAG, so the following next() steps past that
									// element's end tag; the value is a String, so the field must
									// accept a String.
									field.set(item, parser.nextText());
								} catch (Exception e) {
									// Fallback when nextText fails, for example on an element that
									// contains child elements.
									field.set(item, parser.getText());
								}
							}
						} catch (Exception e) {

						}
					}
					break;
				}
				eventType = parser.next();
			}
			// Example: "<r><id>7</id></r>" with a bean holding a public field id gives id="7" and
			// nodecount=1; if no tag matches a field, null is returned.
			return nodecount == 0 ? null : (T) item;
		} catch (Exception e) {
			e.printStackTrace();
			throw new SolviVoNetException(e.getMessage(), e);
		}
	}

	@SuppressWarnings("resource")
	public static <T> T getBean(InputStream in, String root, Class<T> clazz) throws Exception {
		int nodecount = 0;
		try {
			// The parser comes from createXmlPullParser, so in test mode the whole stream is first
			// read and logged.
			XmlPullParser parser = createXmlPullParser(in);
			Object item = null;
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = parser.getName().toLowerCase();
					if (item != null) {
						try {
							Field field = item.getClass().getField(name);
							if (field != null) {
								nodecount++;
								try {
									field.set(item, parser.nextText());
								} catch (Exception e) {
									field.set(item, parser.getText());
								}
							}
						} catch (Exception e) {

						}
					}
					// Runs after the field step, so the root tag itself is never stored as a
					// field; a later root tag replaces the object, and only the last one is
					// returned.
					if (name.equals(root)) {
						item = clazz.newInstance();
					}
					break;
				}
				eventType = parser.next();
			}
			// Only the most recent root object is returned, carrying the fields set since its root
			// tag up to document end.
			return nodecount == 0 ? null : (T) item;
		} catch (Exception e) {
			e.printStackTrace();
			throw new SolviVoNetException(e.getMessage(), e);
		} finally {
			// The stream is closed whether parsing succeeds or fails, so callers must not reuse
			// it.
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * 序列化单个Bean对象
	 * 
	 * @param in
	 * @param clazz
	 *            Bean类型
	 * @return 序列化后的实体类
	 * @throws Exception
	 */
	public static <T> T getBean(String in, String root, Class<T> clazz) throws Exception {
		getVersion(in);
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(in));
			Object item = null;
			int eventType = parser.getEventType();
			int nodecount = 0;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// Not lower-cased here: both the field names and root must match the tag's
					// exact case.
					String name = parser.getName();
					if (item != null) {
						try {
							Field field = item.getClass().getField(name);
							if (field != null) {
								nodecount++;
								try {
									field.set(item, parser.nextText());
								} catch (Exception e) {
									field.set(item, parser.getText());
								}
							}
						} catch (Exception e) {

						}
					}
					// The object is created only at the first root tag; tags before it are
					// ignored.
					if (name.equals(root)) {
						item = clazz.newInstance();
					}
					break;
				}
				eventType = parser.next();
			}
			return nodecount == 0 ? null : (T) item;
		} catch (Exception e) {
			e.printStackTrace();
			throw new SolviVoNetException(e.getMessage(), e);
		}
	}

	// 序列化集合
	// 以root节点为分割，root节点之间算作一条数据

	public static <T> ArrayList<T> getBeanList(InputStream in, String root, Class<T> clazz) throws Exception {
		int nodecount = 0;
		ArrayList<T> list = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			// The parser reads the stream directly with a fixed charset; the stream is closed in
			// the finally block.
			parser.setInput(in, "UTF-8");
			Object item = null;
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// The list exists from document start, but when nothing matched it is replaced
					// by null below rather than returned empty.
					list = new ArrayList<T>();
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName().toLowerCase();
					if (item != null) {
						try {
							Field field = item.getClass().getField(name);
							if (field != null) {
								nodecount++;
								try {
									field.set(item, parser.nextText());
								} catch (Exception e) {
									field.set(item, parser.getText());
								}
							}
						} catch (Exception e) {

						}
					}
					// Root is compared with the lower-cased name, so a root given with capitals
					// such as "Item" never matches, no object is created and the method returns
					// null.
					if (name.equals(root)) {
						item = clazz.newInstance();
					}
					break;
				case XmlPullParser.END_TAG:
					// The end tag is compared ignoring case. An object is added only when its root
					// end tag is seen as an event; a root element read through nextText as a field
					// never reaches this case.
					if (root.equalsIgnoreCase(parser.getName())) {
						if (item != null) {
							list.add((T) item);
							item = null;
						}
					}
					break;
				}
				eventType = parser.next();
			}
			// Example: root "item" over "<l><item><id>1</id></item><item><id>2</id></item></l>"
			// gives two beans and nodecount 2; with no matching fields the result is null, not an
			// empty list.
			if (nodecount == 0)
				list = null;
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			throw new SolviVoNetException(e.getMessage(), e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 序列化集合
	 * 
	 * @param in
	 *            待处理xml字符串
	 * @param root
	 *            以root节点为分割，root节点之间算作一条数据
	 * @param clazz
	 *            Bean类型
	 * @return 序列化后的ArrayList<T>
	 * @throws Exception
	 */
	public static <T> ArrayList<T> getBeanList(String in, String root, Class<T> clazz) throws Exception {
		getVersion(in);
		ArrayList<T> list = null;
		int nodecount = 0;
		Object item = null;
		try {
			// Uses the shared static factory; the event handling below matches the stream variant.
			XmlPullParser parser = sFactory.newPullParser();
			parser.setInput(new StringReader(in));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					list = new ArrayList<T>();
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName().toLowerCase();
					if (item != null) {
						try {
							Field field = item.getClass().getField(name);
							if (field != null) {
								nodecount++;
								try {
									field.set(item, parser.nextText());
								} catch (Exception e) {
									field.set(item, parser.getText());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (name.equals(root)) {
						item = clazz.newInstance();
					}
					break;
				case XmlPullParser.END_TAG:
					// At each root end tag the object is added and cleared, so tags between two
					// root elements set no fields.
					if (root.equalsIgnoreCase(parser.getName())) {
						if (item != null) {
							list.add((T) item);
							item = null;
						}
					}
					break;
				}
				eventType = parser.next();
			}
			if (nodecount == 0)
				list = null;
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			throw new SolviVoNetException(e.getMessage(), e);
		}
	}

	/**
	 * 序列化集合
	 * 
	 * @param in
	 *            待处理xml字符串
	 * @param root
	 *            以root节点为分割，root节点之间算作一条数据
	 * @param clazz
	 *            Bean类型
	 * @return 序列化后的ArrayList<ArrayList<T>>
	 * @throws Exception
	 */
	public static <T> ArrayList<ArrayList<T>> getDoubleBeanList(String in, String parent_root, String root,
			Class<T> clazz) throws Exception {
		getVersion(in);
		ArrayList<ArrayList<T>> mList = null;
		ArrayList<T> list = null;
		int nodecount = 0;
		Object item = null;
		try {
			// This local factory hides the static one, so a new factory is created on every call.
			XmlPullParserFactory sFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = sFactory.newPullParser();
			parser.setInput(new StringReader(in));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					mList = new ArrayList<ArrayList<T>>();
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName().toLowerCase();
					// Compared with the tag's original case, unlike root, which is matched against
					// the lower-cased name.
					if (parent_root.equals(parser.getName())) {
						list = new ArrayList<T>();
					}
					if (item != null) {
						try {
							Field field = item.getClass().getField(name);
							if (field != null) {
								nodecount++;
								try {
									field.set(item, parser.nextText());
								} catch (Exception e) {
									field.set(item, parser.getText());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (name.equals(root)) {
						item = clazz.newInstance();
					}
					break;
				case XmlPullParser.END_TAG:
					// Root objects are added to the inner list opened by the most recent
					// parent_root start; a root outside any parent_root finds that list still
					// null, and the resulting exception is rethrown as SolviVoNetException.
					if (root.equalsIgnoreCase(parser.getName())) {
						if (item != null) {
							list.add((T) item);
							item = null;
						}
					} else if (parent_root.equals(parser.getName())) {
						// The inner list is added at its parent's end tag, and the next
						// parent_root start replaces it with a fresh list.
						mList.add(list);
					}
					break;
				}
				eventType = parser.next();
			}
			if (nodecount == 0)
				mList = null;
			return mList;
		} catch (Exception e) {
			e.printStackTrace();
			throw new SolviVoNetException(e.getMessage(), e);
		}
	}

	/**
	 * 序列化中心节点child下的root的集合
	 * 
	 * @param in
	 *            待处理xml字符串
	 * @param root
	 *            以root节点为分割，root节点之间算作一条数据
	 * @param child
	 *            指定节点，如果有多个child出现，则用true标记以后返回的所有节点为有效信息
	 * @param clazz
	 *            Bean类型
	 * @return 序列化后的ArrayList<T>
	 * @throws Exception
	 */
	public static <T> ArrayList<T> getBeanList(String in, String root, String child, Class<T> clazz) throws Exception {
		ArrayList<T> list = null;
		int nodecount = 0;
		Object item = null;
		getVersion(in);
		try {
			XmlPullParser parser = sFactory.newPullParser();
			parser.setInput(new StringReader(in));
			// True only between a child start tag and its end tag; the first child end tag clears
			// it, even when child elements are nested.
			boolean flag = false;
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					list = new ArrayList<T>();
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					// Exact-case comparison, like the field and root comparisons in this method.
					if (name.equals(child)) {
						flag = true;
					}
					if (item != null) {
						try {
							Field field = item.getClass().getField(name);
							if (field != null) {
								nodecount++;
								try {
									field.set(item, parser.nextText());
								} catch (Exception e) {
									field.set(item, parser.getText());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (name.equals(root)) {
						item = clazz.newInstance();
					}
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equals(child)) {
						flag = false;
					}
					if (root.equalsIgnoreCase(parser.getName())) {
						if (item != null) {
							// Objects whose root ends outside a child element are still built and
							// still count in nodecount, but they are dropped rather than added.
							if (flag) {
								list.add((T) item);
							}
							item = null;
						}
					}
					break;
				}
				eventType = parser.next();
			}
			if (nodecount == 0)
				list = null;
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			throw new SolviVoNetException(e.getMessage(), e);
		}
	}

	// 序列化带有总的条数数据的集合
	/**
	 * 序列化带有总的条数数据的集合
	 * 
	 * @param in
	 *            待处理xml字符串
	 * @param root
	 *            每条数据以root节点为分割
	 * @param clazz
	 *            Bean类型
	 * @return 序列化后的QueryResult<T>
	 */
	public static <T> QueryResult<T> getQueryResult(String in, String root, Class<T> clazz) throws Exception {
		getVersion(in);
		QueryResult<T> qr = null;
		ArrayList<T> list = null;
		int nodecount = 0;
		Object item = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(in));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					qr = new QueryResult<T>();
					list = new ArrayList<T>();
					qr.setList(list);
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName().toLowerCase();
					try {
						// Each tag is first tried against the public fields of QueryResult itself,
						// so totals or similar top-level values land on qr wherever they appear in
						// the document.
						Field resultField = qr.getClass().getField(name);
						if (resultField != null) {
							nodecount++;
							resultField.set(qr, parser.nextText());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// If the tag already filled a qr field, nextText has moved the parser to the
					// end tag, so any item field of the same name gets only what the getText
					// fallback returns.
					if (item != null) {
						try {
							Field field = item.getClass().getField(name);
							if (field != null) {
								nodecount++;
								try {
									field.set(item, parser.nextText());
								} catch (Exception e) {
									field.set(item, parser.getText());
								}
							}
						} catch (Exception e) {

						}
					}
					if (name.equals(root)) {
						item = clazz.newInstance();
					}
					break;
				case XmlPullParser.END_TAG:
					if (root.equalsIgnoreCase(parser.getName())) {
						if (item != null) {
							list.add((T) item);
							item = null;
						}
					}
					break;
				}
				eventType = parser.next();
			}
			if (nodecount == 0)
				qr = null;
			return qr;
		} catch (Exception e) {
			e.printStackTrace();
			throw new SolviVoNetException(e.getMessage(), e);
		}
	}

	/**
	 * 带集合和bean的对象
	 * 
	 * @param in
	 *            待处理xml字符串
	 * @param clazz
	 *            集合每项实体类
	 * @param listRoot
	 *            集合每项实体根节点
	 * @param bean
	 *            实体类
	 * @param beanRoot
	 *            实体类根节点
	 * @return 序列化后的QueryResult<T>
	 */
	public static <T, T1> QueryResult<T> getQuery(String in, Class<T> clazz, String listRoot, Class<T1> bean,
			String beanRoot) {
		QueryResult<T> qr = null;
		ArrayList<T> list = null;
		int nodecount = 0;
		Object item = null;
		Object beanItem = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(in));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					qr = new QueryResult<T>();
					list = new ArrayList<T>();
					qr.setList(list);
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (item != null) {
						try {
							// Looks up fields on clazz, not on the instance's runtime class, and
							// the names keep the tag's original case.
							Field field = clazz.getField(name);
							if (field != null) {
								nodecount++;
								// setAccessible is applied only here; the bean branch below relies
								// on getField's public fields alone.
								field.setAccessible(true);
								field.set(item, parser.nextText());
							}
						} catch (Exception e) {

						}
					} else if (beanItem != null) {
						try {
							Field field = bean.getField(name);
							if (field != null) {
								nodecount++;
								field.set(beanItem, parser.nextText());
							}
						} catch (Exception e) {

						}
					}
					// An open list item takes priority: while item is non-null, tags go to it and
					// not to the bean.
					if (name.equals(listRoot)) {
						item = clazz.newInstance();
					}

					// The bean is created at its root tag but attached to qr only at the matching
					// end tag below.
					if (name.equals(beanRoot)) {
						beanItem = bean.newInstance();
					}
					break;
				case XmlPullParser.END_TAG:
					if (listRoot.equalsIgnoreCase(parser.getName())) {
						if (item != null) {
							list.add((T) item);
							item = null;
						}
					} else {
						// Checked only when the end tag is not the list root; the bean object
						// itself was created at the beanRoot start tag.
						if (beanRoot.equalsIgnoreCase(parser.getName())) {
							qr.setBean(beanItem);
						}
					}
					break;
				}
				eventType = parser.next();
			}
			if (nodecount == 0)
				qr = null;
			return qr;
		} catch (Exception e) {
			e.printStackTrace();
			// getQuery declares no checked exceptions, so SolviVoNetException must be unchecked
			// for this to compile.
			throw new SolviVoNetException(e.getMessage(), e);
		}
	}

	/**
	 * 以字符串形式返回InputStream
	 * 
	 * @param is
	 *            Http连接返回的InputStream
	 * @return xml字符串
	 */
	@SuppressWarnings("resource")
	public static String getString(InputStream is) throws Exception {
		// Decodes with ENCODING regardless of any charset the XML declares.
		BufferedReader in = new BufferedReader(new InputStreamReader(is, ENCODING));
		StringBuffer s = new StringBuffer("");
		String line = null;
		try {
			// readLine drops line terminators, so the lines are joined with no separator between
			// them.
			while ((line = in.readLine()) != null) {
				s.append(line);
			}
		} finally {
			try {
				// Only the raw stream is closed; any close failure is ignored.
				is.close();
			} catch (Exception e) {
			}
		}
		return s.toString();
	}

	/**
	 * 获InputStream并返回XmlPullParser供Pull解析
	 * 
	 * @param is
	 *            Http连接返回的InputStream
	 * @return 已赋值好的XmlPullParser
	 */
	public static final XmlPullParser createXmlPullParser(InputStream is) {
		try {
			XmlPullParser creator = sFactory.newPullParser();
			// In test mode the whole response is buffered and logged before parsing; otherwise the
			// parser reads the stream as it goes.
			if (UtilsLog.isTest) {
				StringBuffer sb = new StringBuffer();
				if (UtilsLog.isTest) {
					@SuppressWarnings("resource")
					BufferedReader in = new BufferedReader(new InputStreamReader(is, ENCODING));
					String line = null;
					while ((line = in.readLine()) != null) {
						sb.append(line);
					}
					is.close();
				}
				UtilsLog.e("parser", sb.toString());
				// The stream was already closed above, so parsing continues from the buffered
				// copy.
				creator.setInput(new StringReader(sb.toString()));
			} else {
				creator.setInput(is, ENCODING);
			}
			return creator;
		} catch (XmlPullParserException e) {
			// Both parser and I/O failures become an IllegalArgumentException that carries no
			// message or cause.
			throw new IllegalArgumentException();
		} catch (IOException e) {
			throw new IllegalArgumentException();
		}
	}

	public static void getVersion(String in) {
		IsNewVersionInfo info = null;
		// Cheap text check first: the document is parsed a second time only when this marker
		// appears, and a null input throws here before any parsing.
		if (in.contains("TrainsErrMsgAndroidIOS")) {
			int nodecount = 0;
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(new StringReader(in));
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						info = new IsNewVersionInfo();
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName().toLowerCase();
						if (info != null) {
							try {
								Field field = info.getClass().getField(name);
								if (field != null) {
									nodecount++;
									try {
										field.set(info, parser.nextText());
									} catch (Exception e) {
										field.set(info, parser.getText());
									}
								}
							} catch (Exception e) {

							}
						}
						break;
					}
					eventType = parser.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new SolviVoNetException(e.getMessage(), e);
			}
			// The toast appears only if at least one tag matched a field and the message field is
			// non-empty.
			if (nodecount == 0 || info == null || StringUtils.isNullOrEmpty(info.trainserrmsgandroidios))
				return;

			// 在最上层的Activity中提示消息
			List<Activity> activitys = AgentApp.getInstance().getActivities();
			if (activitys != null && activitys.size() > 0) {
				// The last Activity in the app's list is treated as the top one and receives the
				// message.
				Activity activity = activitys.get(activitys.size() - 1);
				Utils.toast(activity, info.trainserrmsgandroidios);
			}
		}
	}
}
