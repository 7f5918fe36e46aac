/*
 * Serializable listing record of 48 String fields covering layout, price, location, photos and
 * fees. None of the fields is numeric, so price, floor or buildingarea must be parsed before any
 * arithmetic. Photos come in three separate forms for each kind: an ids field, a plural urls field
 * and a single url field. The class keeps these independent, so nothing keeps them in step.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 房源bean类
 * 
 */
public class HouseInfo implements Serializable {
	private static final long serialVersionUID = -4697698381261425486L;
	public String aimoperastion;
	public String leasestyle;
	public String payinfo;
	public String boardcontent;
	public String istransfer;
	public String paydetail;
	public String boardtitle;
	public String isincludefee;
	public String shopstatus;
	public String isdivisibility;
	public String shoptype;
	public String transferfee;
	public String propertysubtype;
	public String registdate;
	public String district;
	public String pricetype;
	public String city;
	public String totalfloor;
	public String subtype;
	public String floor;
	public String price;
	public String projname;
	public String housephotoids;
	public String htype;
	public String roompphotoids;
	public String comarea;
	public String createtime;
	public String housephotourls;
	public String propertygrade;
	public String baseservice;
	public String address;
	public String buildingarea;
	public String buildingtype;
	public String propertyfee;
	public String forward;
	public String projcode;
	public String housestructure;
	public String roomphotourls;
	public String room;
	public String housephotourl;
	public String houseurl;
	public String roomphotourl;
	public String toilet;
	public String purpose;
	public String inserttime;
	public String fitment;
	public String equitment;

	public String hall;

}
