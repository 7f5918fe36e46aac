/*
 * Holds an int Success, a Message string and a list of static nested Data entries.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class SalerTelephoneEntity implements Serializable{
	
	public int Success;
	
	public String Message;
	
	public List<Data> Salers;

	
	/**
	 * Returns the list field itself, so callers share any later changes to it; it is null until
	 * Salers is assigned.
	 */
	public List<Data> getSalers() {
		return Salers;
	}
	/**
	 * A static nested class that implements Serializable.
	 */
	public static class Data implements Serializable{
		public String AgentName;

		public String AgentPhone;

		public String BID;

		public String Mobile;

		public String SalerCity;

		public String SalerOAId;

		public String SalerServiceName;


	}
}
