/*
 * Response with result, message and total count as strings, plus a list of user rows; only the
 * list has a getter, which returns the same list object.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class CustomerUserInfoEntity implements Serializable
{

	public String Result;
	public List<Data> Data;
	public String Message;
	public String TotalCount;
	public List<Data> getData()
	{
		return Data;
	}

	public static class Data implements Serializable
	{
		public String oauserid;
		public String username;
		public String tel;
		public String projectname;

	}

}
