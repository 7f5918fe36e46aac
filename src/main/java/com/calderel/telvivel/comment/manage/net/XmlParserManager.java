package com.calderel.telvivel.comment.manage.net;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Parses the chat server's XML lists.
 */
public class XmlParserManager {

	/**
	 * One clazz instance per itemTag element, its public String fields filled from the child tags
	 * of the same name. Returns an empty list when no element was found.
	 */
	public static <T> ArrayList<T> getBeanList(String xml, String itemTag, Class<T> clazz) throws Exception {
		ArrayList<T> list = new ArrayList<T>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		T item = null;
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				if (itemTag.equals(tag)) {
					item = clazz.newInstance();
				} else if (item != null) {
					try {
						Field field = clazz.getField(tag);
						if (field.getType() == String.class) {
							field.set(item, parser.nextText());
						}
					} catch (NoSuchFieldException e) {
						// a tag the bean does not keep
					}
				}
			} else if (event == XmlPullParser.END_TAG && itemTag.equals(parser.getName()) && item != null) {
				list.add(item);
				item = null;
			}
			event = parser.next();
		}
		return list;
	}
}
