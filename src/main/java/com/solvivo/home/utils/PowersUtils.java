package com.solvivo.home.utils;

import android.util.Xml;

import com.solvivo.jc.entity.ChildPowers;
import com.solvivo.jc.entity.ParentPowers;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The window powers of the login reply: each parentpowers element (fields as its child elements,
 * names compared without case) with the childpowers elements inside it.
 */
public class PowersUtils {

	/** The reply's parent powers with their children; null when the reply holds none. */
	public static List<ParentPowers> getPowerList(String xml) throws Exception {
		if (StringUtils.isNullOrEmpty(xml)) {
			return null;
		}
		List<ParentPowers> list = new ArrayList<ParentPowers>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		ParentPowers parent = null;
		ChildPowers child = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("parentpowers".equalsIgnoreCase(name)) {
					parent = new ParentPowers();
					parent.childPowers = new ArrayList<ChildPowers>();
				} else if ("childpowers".equalsIgnoreCase(name) && parent != null) {
					child = new ChildPowers();
				} else if (child != null) {
					set(child, name, parser.nextText());
				} else if (parent != null) {
					set(parent, name, parser.nextText());
				}
			} else if (event == XmlPullParser.END_TAG) {
				String name = parser.getName();
				if ("childpowers".equalsIgnoreCase(name) && child != null) {
					parent.childPowers.add(child);
					child = null;
				} else if ("parentpowers".equalsIgnoreCase(name) && parent != null) {
					list.add(parent);
					parent = null;
				}
			}
		}
		return list.isEmpty() ? null : list;
	}

	private static void set(Object bean, String name, String text) throws IllegalAccessException {
		for (Field field : bean.getClass().getFields()) {
			if (field.getName().equalsIgnoreCase(name)) {
				if (field.getType() == int.class) {
					if (!StringUtils.isNullOrEmpty(text)) {
						field.setInt(bean, Integer.parseInt(text.trim()));
					}
				} else if (field.getType() == String.class) {
					field.set(bean, text);
				}
				return;
			}
		}
	}
}
