/*
 * Serializable parameter holder with String and int fields such as pageindex and pagesize, a long
 * timestamp, a signature string and a list of ItemList entries. Each entry pairs a selectid with
 * one int value and one String value.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class SelectItemParam implements Serializable {

	public String soufunid;

	public String api_key;

	public long timestamp;


	public int businesstype;


	public int orgid;

	public int pageindex;

	public int pagesize;

	public String signature;

	public String searchcontent;

	public List<ItemList> list;

	public static class ItemList implements Serializable {

		public int selectid;
		public int intvalue;
		public String stringvalue;
	}
}
