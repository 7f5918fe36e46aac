/*
 * A reply listing top pictures: an int success code, error text, and PicList entries that each
 * pair a picture URL with a request URL.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

public class TopPicBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public int issuccess;
	public String errormessage;
	public List<PicList> piclist;

	public class PicList implements Serializable {
		private static final long serialVersionUID = 1L;
		public String picurl;
		public String requesturl;
		@Override
		public String toString() {
			return "PicList [picurl=" + picurl + ", requesturl=" + requesturl
					+ "]";
		}

		
	}

	/**
	 * Prints errormessage before issuccess, unlike the field order, and prints each PicList
	 * through its own toString.
	 */
	@Override
	public String toString() {
		return "TopPicBean [errormessage=" + errormessage + ", issuccess="
				+ issuccess + ", piclist=" + piclist + "]";
	}
	

}
