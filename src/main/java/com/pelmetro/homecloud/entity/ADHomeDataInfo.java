/*
 * Carries a reply made of msg, status and success strings plus an obj holding two metrics, Clicks
 * and PV, each given as data, ratio and state strings.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class ADHomeDataInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String msg;
	public String status;
	public String success;
	public ObjEntity obj;
	
	
	public static class ObjEntity implements Serializable{
		public ClicksEntity Clicks;
		public PvEntity PV;
		
		public static class ClicksEntity implements Serializable{
			public String data;
			public String ratio;
			public String state;
		}
		
		public static class PvEntity implements Serializable{
			public String data;
			public String ratio;
			public String state;
		}
	}
}
