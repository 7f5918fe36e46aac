/*
 * Serializable holder of three lists of static nested types (AuthInfo, RoleInfo and CityInfo) plus
 * IsSuccess and ErrorMessage strings.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class RoleAuthInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public ArrayList<AuthInfo> Auths;

	public ArrayList<RoleInfo> RoleSubAuthS;

	public ArrayList<CityInfo> CityLists;

	public String IsSuccess;

	public String ErrorMessage;

	/**
	 * Static nested types keep no reference to an enclosing RoleAuthInfo, so they can be created
	 * and serialized on their own.
	 */
	public static class AuthInfo implements Serializable {
		public String Name;
		public String DESCRIPTION;
		public String Status;
		public String Level;
	}

	public static class CityInfo implements Serializable {
		public String Cityname;
		public String Cityid;
	}

	/**
	 * All ten fields are Strings, including Sort and MinImageCount, so any ordering or counting
	 * must parse them first.
	 */
	public static class RoleInfo implements Serializable {
		public String RoleId;
		public String SubAuthId;
		public String AuthName;
		public String Sort;
		public String ExInt;
		public String ConstCode;
		public String ExStr;
		public String MinTextLength;
		public String MinImageCount;
		public String OnlyView;
	}
}
