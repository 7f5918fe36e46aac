/*
 * Gson maps a JSON object with status, message and a data array onto this class, turning each
 * array element into a data record whose string fields are bound by the @SerializedName keys
 * shown.
 */
package com.pelmetro.homecloud.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ConsultantEntity implements Serializable
{
	@SerializedName("status")
	public String status;
	@SerializedName("message")
	public String message;
	@SerializedName("data")
	public ArrayList<data> data = new ArrayList<data>();
	public static class data
	{
		@SerializedName("SalesName")
		public String SalesName;
		@SerializedName("SalesId")
		public String SalesId;
		@SerializedName("BindTime")
		public String BindTime;
		@SerializedName("Newcode")
		public String Newcode;
		@SerializedName("ProjName")
		public String ProjName;
		@SerializedName("SalesPhone")
		public String SalesPhone;
		@SerializedName("CanQiangKeHu")
		public String CanQiangKeHu;
		@SerializedName("ProductType")
		public String ProductType;
		@SerializedName("Type")
		public String Type;
		@SerializedName("CustomerNum")
		public String CustomerNum;
		@SerializedName("LoginNum")
		public String LoginNum;
		
		

	}
}
