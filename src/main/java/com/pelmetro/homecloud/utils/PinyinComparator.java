/*
 * Orders SortModel items by sort letter, putting "@" before any other letter and "#" after, then
 * breaks equal letters by comparing names with a Chinese-locale Collator.
 */
package com.pelmetro.homecloud.utils;

import com.pelmetro.homecloud.entity.SortModel;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		boolean sameLetters = o1.getSortLetters().equals(o2.getSortLetters());
		// Example: letters "@" and "A" give -1, and "#" and "A" give 1, before any string
		// comparison.
		if (!sameLetters && (o1.getSortLetters().equals("@")
				|| o2.getSortLetters().equals("#"))) {
			return -1;
		} else if (!sameLetters && (o1.getSortLetters().equals("#")
				|| o2.getSortLetters().equals("@"))) {
			return 1;
		} else {
			int value = o1.getSortLetters().compareTo(o2.getSortLetters());
			Comparator c =Collator.getInstance(Locale.CHINA);
			
			if (value == 0) {
				value =c.compare(o1.getName(), o2.getName());
			}
			return value;
		}
	}

}
