/*
 * Reservation query reply: a success flag, an error message and a list of entries, each holding
 * one yuyuetime string.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

public class ReservationList implements Serializable {

	public List<ReservationItemList> ReservationItemList;
	public String issuccess;
	public String errormessage;

	public class ReservationItemList implements Serializable {
		public String yuyuetime;

	}
}
