/*
 * Holds a region-list response: version and status strings, plus a three-level tree in which each
 * province lists its cities and each city lists its districts. Child records also repeat their
 * parent's ID. Every level is Serializable and overrides toString to print its own fields and
 * then, recursively, its child list.
 */
package com.solvivo.jc.client;

import java.io.Serializable;
import java.util.List;

public class ProvinceInfo implements Serializable {

	public String version;

	public String IsSuccess;

	public String ErrorMessage;

	/**
	 * This is the top of the tree and may be null; in that case toString prints the word null
	 * instead of calling into the list.
	 */
	public List<Province> ProvinceList;

	/**
	 * This is a non-static inner class, so each instance is tied to an enclosing ProvinceInfo
	 * instance; City and District are nested the same way.
	 */
	public class Province implements Serializable {

		public String ProvinceID;
		public String ProvinceName;
		public String ProvinceFirstChar;

		public List<City> CityList;

		public class City implements Serializable {

			public String CityID;
			public String ProvinceID;
			public String CityName;
			public String CityFirstChar;

			public List<District> DistrictList;

			public class District implements Serializable {

				public String DistrictID;
				public String CityID;
				public String DistrictName;
				public String DistrictFirstChar;

				@Override
				public String toString() {
					// Districts are the leaves, so unlike the other levels no child list is
					// printed.
					return "District{" +
							"DistrictID='" + DistrictID + '\'' +
							", DistrictName='" + DistrictName + '\'' +
							", DistrictFirstChar='" + DistrictFirstChar + '\'' +
							", CityID='" + CityID + '\'' +
							'}';
				}
			}

			@Override
			public String toString() {
				return "City{" +
						"CityID='" + CityID + '\'' +
						", CityName='" + CityName + '\'' +
						", CityFirstChar='" + CityFirstChar + '\'' +
						", ProvinceID='" + ProvinceID + '\'' +
						", District=" + (null == DistrictList? "null" : DistrictList.toString())+
						'}';
			}
		}

		@Override
		public String toString() {
			return "Province{" +
					"ProvinceID='" + ProvinceID + '\'' +
					", ProvinceName='" + ProvinceName + '\'' +
					", ProvinceFirstChar='" + ProvinceFirstChar + '\'' +
					", City=" + (null == CityList ? "null" : CityList.toString()) +
					'}';
		}
	}

	@Override
	public String toString() {
		return "ProvinceInfo{" +
				"version='" + version + '\'' +
				", IsSuccess='" + IsSuccess + '\'' +
				", ErrorMessage='" + ErrorMessage + '\'' +
				", Province=" + (null == ProvinceList ? "null" : ProvinceList.toString()) +
				'}';
	}
}
