/*
 * Response holder for a city's option catalogue: a code and message plus a data block that names a
 * city and company code and carries seven lists of options. Each option class has the same value,
 * name and code strings, so the lists differ only by element type. Every class is Serializable, so
 * the whole tree can be serialized together.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CityHuaxiangInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public String code;
	public String message;
	public DataInfo data;
	
	/**
	 * Nested types are static, so their instances do not need an enclosing CityHuaxiangInfo.
	 */
	public static class DataInfo implements Serializable{
		public String city;
		public String companycode;
		public ArrayList<HouseTypeInfo> houseType;
		public ArrayList<BudgetInfo> budget;
		public ArrayList<ProjectInfo> project;
		public ArrayList<HouseAreaInfo> houseArea;
		public ArrayList<WorkLocationInfo> workLocation;
		public ArrayList<HomeLocationInfo> homeLocation;
		public ArrayList<DesignStyleInfo> designStyle;
		
		public static class BudgetInfo implements Serializable{
			public String value;
			public String name;
			public String code;
		}
		public static class DesignStyleInfo implements Serializable{
			public String value;
			public String name;
			public String code;
		}
		public static class ProjectInfo implements Serializable{
			public String value;
			public String name;
			public String code;
		}
		public static class HouseAreaInfo implements Serializable{
			public String value;
			public String name;
			public String code;
		}
		public static class HouseTypeInfo implements Serializable{
			public String value;
			public String name;
			public String code;
		}
		public static class HomeLocationInfo implements Serializable{
			public String value;
			public String name;
			public String code;
		}
		public static class WorkLocationInfo implements Serializable{
			public String value;
			public String name;
			public String code;
		}
	}
}
