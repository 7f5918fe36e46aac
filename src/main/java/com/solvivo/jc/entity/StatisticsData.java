/*
 * A statistics reply: an int success code, error text, and Item rows that each pair a count with a
 * link for signings, customers, meetings, amounts, diaries, payments and no-shift data, plus a
 * control payment number.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

public class StatisticsData  implements  Serializable {
	private static final long serialVersionUID = 1L;
	public int issuccess;
	public String errormessage;
	public List<Item> items;
	public class Item implements Serializable {
		private static final long serialVersionUID = 1L;
		public int datatitlecode;
		public int signnum;
		public String signurl;
		public int customersnum;
		public String customerurl;
		public int meetnum;
		public String meetrul;
		public int amounthoustnum;
		public String amounturl;
		public int diarynum;
		public String controlurl;
		public int paymentnum;
		public String paymenturl;
		public int noshiftnum;
		public String noshifturl;
		/**
		 * The only double in Item; every other count is an int that defaults to 0 when unset.
		 */
		public double controlpaymentnum;
	}
}
