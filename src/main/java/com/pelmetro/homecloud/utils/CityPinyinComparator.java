/*
 * Sorts city items by Code, with "@" always first and "#" always last. Other codes compare as
 * strings, and items with equal Code are ordered by Chinese-locale collation of Name.
 */
package com.pelmetro.homecloud.utils;

import com.pelmetro.homecloud.entity.SelectItemInfo.CityInfo.ItemListInfo;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class CityPinyinComparator implements Comparator<ItemListInfo>{
	public int compare(ItemListInfo c1, ItemListInfo c2) {
		int result = 0;
		// The special codes win only when the codes differ, e.g. c1 "@" vs c2 "B" gives -1 and c1
		// "#" vs c2 "B" gives 1, while "@" vs "@" falls through to the name comparison.
		if(!c1.Code.equals(c2.Code) && (c1.Code.equals("@") || c2.Code.equals("#"))){
			return -1;
		} else if(!c1.Code.equals(c2.Code) && (c1.Code.equals("#") || c2.Code.equals("@"))){
			return 1;
		} else{
			result = c1.Code.compareTo(c2.Code);
			Collator collator = Collator.getInstance(Locale.CHINA);
			if (result == 0) {  
				result=collator.compare(c1.Name, c2.Name);  
			}
			return result;
		}
		
	}
}
