/*
 * Holds a page of complaints with an int success flag, a record count and an error message.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ComplaintListBean implements Serializable {
	public String ErrorMessage;
	public int IsSuccess;
	public int RecordCount;
	/**
	 * Starts as an empty ArrayList, so it can be iterated before any data is assigned.
	 */
	public List<Complaint> ComplaintList = new ArrayList<Complaint>();

	public class Complaint implements Serializable {
		public String ComplaintID;
		public String ComplaintState;
		public String ComplaintStateName;
		public String Content;
		public String CreateTime;
		public String Frequency;
		public String OrderID;
		public String YzName;
	}
}
