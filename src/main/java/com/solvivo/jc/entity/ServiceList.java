/*
 * Groups service staff in two ways: by company, where each CompanyList holds its own personList,
 * and as a flat BCpersonList. Here issuccess is an int, so an unset value reads as 0.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

public class ServiceList  implements Serializable{

	public int issuccess;
	public String errormessage;
	public List<CompanyList>  CompanyList;
	public List<BCpersonList>  BCpersonList;


	public class CompanyList implements Serializable{
		public String companayid ;
		public String companyname ;
		public List<personList> personList ;
		
		/**
		 * Nested inside an inner class, so an instance needs a CompanyList, which in turn needs a
		 * ServiceList; serializing it writes both enclosing objects.
		 */
		public class personList implements Serializable{
			public String ServerFunctionID ;
			public String ServerFunctionName ;
			public String ServerRealName ;
			public String ServerSolvivoID ;
			public String ServerSolvivoName ;
			public String ServerTeamID ;
			public String ServerTeamName ;
		}
	}
	
	/**
	 * Has the same seven fields as personList but is a separate type, so a change to one is not
	 * carried over to the other.
	 */
	public class BCpersonList implements Serializable{
		
		public String ServerFunctionID ;
		public String ServerFunctionName ;
		public String ServerRealName ;
		public String ServerSolvivoID ;
		public String ServerSolvivoName ;
		public String ServerTeamID ;
		public String ServerTeamName ;
	}
	
}
