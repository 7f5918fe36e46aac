package com.solvivo.jc.utils;

import com.solvivo.jc.db.ItemInfo;

import java.util.Comparator;

/** 城市按首字母(code)排序, "#" 排在最后 */
public class CityComparator implements Comparator<ItemInfo> {
	@Override
	public int compare(ItemInfo o1, ItemInfo o2) {
		String c1 = o1.code == null ? "#" : o1.code;
		String c2 = o2.code == null ? "#" : o2.code;
		if (c1.equals(c2)) {
			return 0;
		}
		if ("#".equals(c1)) {
			return 1;
		}
		if ("#".equals(c2)) {
			return -1;
		}
		return c1.compareTo(c2);
	}
}
