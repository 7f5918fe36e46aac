/*
 * Wraps a public list of MyItem entries; toString prints that list through the list's own
 * toString.
 */
package com.solvivo.home.entity;

import com.solvivo.jc.entity.MyItem;

import java.util.List;

/**
 * 实战明细 Content实体类
 * 
 *
 */
public class SZMXContent{

	public List<MyItem> item;

	@Override
	public String toString() {
		return "SZMXContent [item=" + item + "]";
	}



	


}
