/*
 * City map reply: success flag, error text, a centre point, overall counts per work state and a
 * list of regions with their own coordinates and counts, all as strings.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

public class SearchCityOrderMapBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String IsSuccess;

	public String ErrorMessage;
	public String Lng;
	public String Lat;
	public String OverCount;
	public String WaitWorkCount;
	public String WorkingCount;
	public String ItemCount;

	public List<item> items;

	/**
	 * A non-static inner class, so creating an item needs an enclosing bean instance; each item
	 * holds one region's id, name, coordinates and counts per work state.
	 */
	public class item implements Serializable {

		public String RegionID;

		public String RegionName;

		public String IsSuccess;

		public String RegionLng;

		public String RegionLat;

		public String RegionWaitWorkCount;

		public String RegionWorkingCount;

		public String RegionOverCount;

		/**
		 * Lists all eight region fields, useful for logging a single region.
		 */
		@Override
		public String toString() {
			return "item [RegionID=" + RegionID + ", RegionName=" + RegionName + ", IsSuccess=" + IsSuccess + ", RegionLng=" + RegionLng
					+ ", RegionLat=" + RegionLat + ", RegionWaitWorkCount=" + RegionWaitWorkCount + ", RegionWorkingCount=" + RegionWorkingCount
					+ ", RegionOverCount=" + RegionOverCount + "]";
		}
		
	}
	
}
