/*
 * Serializable holder of an int issuccess, an errormessage string and two lists: companies, each
 * with its own person list, and a flat BCpersonList.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class ServiceList implements Serializable{

	public String errormessage;

	public int issuccess;

	public List<CompanyList> CompanyList;

	public List<BCpersonList> BCpersonList;

	/**
	 * Inner, not static: a CompanyList needs an enclosing ServiceList, and its inner personList in
	 * turn needs a CompanyList, as in company.new personList().
	 */
	public  class CompanyList implements Serializable{

		public String companayid;

		public List<personList> personList;

		public String companyname;

		public  class personList implements Serializable{

			public String ServerFunctionID;

			public String ServerFunctionName;

			public String ServerRealName;

			public String ServerSolvivoID;

			public String ServerSolvivoName;

			public String ServerTeamID;

			public String ServerTeamName;

		}
	}
	/**
	 * Has the same seven String fields as personList but is a separate type, so entries cannot
	 * move between the two lists without copying.
	 */
	public  class BCpersonList implements Serializable{

		public String ServerFunctionID;

		public String ServerFunctionName;

		public String ServerRealName;

		public String ServerSolvivoID;

		public String ServerSolvivoName;

		public String ServerTeamID;

		public String ServerTeamName;
	}
}
