/*
 * Holds a role-and-permission response: an errormessage and an int issuccess flag, plus three
 * lists of nested records for cities, for all permissions and for the permissions granted to the
 * role. All fields are public and there are no setters, so whatever fills the object writes the
 * fields directly. The nested classes are non-static inner classes, so each nested record keeps a
 * reference to an enclosing GetAuthsjsonBean and can only be created through one.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 系统当前角色
 * 
 */
public class GetAuthsjsonBean implements Serializable {
	public String errormessage;
	public int issuccess;
	public List<Citylists> citylists;
	public List<Auths> auths;
	public List<Rolesubauths> rolesubauths;

	/**
	 * The three lists print through their elements' own toString methods. With a standard JDK
	 * list, one city gives "citylists=[Citylists [cityname=..., cityid=3]]".
	 */
	@Override
	public String toString() {
		return "GetAuthsjsonBean [errormessage=" + errormessage + ", issuccess=" + issuccess + ", citylists="
				+ citylists + ", auths=" + auths + ", rolesubauths=" + rolesubauths + "]";
	}

	/**
	 * 拥有的权限
	 */
	public class Rolesubauths implements Serializable {

		public String authname;// 权限名称
		public String constcode;// 权限code

		public int onlyview;// 权限点关联的信息是否只看自己的

		public int roleid;
		public String exstr;

		public int subauthid;
		public int exint;
		public int mintextlength;// 最少字数
		public int minimagecount;// 最少图片张数

		@Override
		public String toString() {
			return "Rolesubauths [authname=" + authname + ", constcode=" + constcode + ", onlyview=" + onlyview
					+ ", roleid=" + roleid + ", exstr=" + exstr + ", subauthid=" + subauthid + ", exint=" + exint
					+ ", mintextlength=" + mintextlength + ", minimagecount=" + minimagecount + "]";
		}

	}

	/**
	 * 所有的权限
	 */
	public class Auths implements Serializable {
		public int level;
		public int status;
		public String description;
		public String name;
		@Override
		public String toString() {
			return "Auths [level=" + level + ", status=" + status + ", description=" + description + ", name=" + name
					+ "]";
		}
		
	}

	/**
	 * 城市
	 */
	public class Citylists implements Serializable {
		public String cityname;
		public int cityid;
		@Override
		public String toString() {
			return "Citylists [cityname=" + cityname + ", cityid=" + cityid + "]";
		}
		
	}
}
