/*
 * Holds two strings and a list of inner ReservationItemList objects; each item is tied to an
 * enclosing instance and holds one yuyuetime string.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class ReservationList implements Serializable {

	public String issuccess;

	public String errormessage;

	public List<ReservationItemList> ReservationItemList;



	public class ReservationItemList implements Serializable {

		public String yuyuetime;
	}
}
