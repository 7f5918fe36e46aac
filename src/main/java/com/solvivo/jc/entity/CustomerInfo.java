/*
 * Plain holder of a client listing record with public fields and no logic. It holds contact
 * details, location, price, a price range as both text and min/max numbers, room counts, status
 * ints and a modification Date.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.Date;

public class CustomerInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	public String clientId;
	public String name;
	public String phone;
	public String mobile;
	public String comarea;
	public String district;    
	public double price;
	public String  projname;
	public int agentId;
	public String agentname;
	public int roomNum;
	public int hallNum;
	public int toiletNum;
	public int area;
	public int infoType;
	public int hireType;    //出租方式
	public int clientstatus;
	public String priceType;
	public String priceRange;
	public double pricemax;
	public double pricemin;
	public String areaRange;
	public String purpose;
	public String infoCity;
	public Date modifyDate;
}
