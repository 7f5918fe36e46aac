/*
 * Serializable record of forty public String fields and no methods. Numeric-looking values such as
 * price and flatcount are kept as text, so callers must parse them before comparing or doing
 * arithmetic.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding or removing a
 * field changes it and breaks older serialized forms.
 */
public class SearchDFLoupanInfo implements Serializable {

	public String id;
	
	public String projname;
	
	public String purpose;
	
	public String community;
	
	public String price;
	
	public String category;
	
	public String nature;
	
	public String realname;
	
	public String flatcount;
	
	public String dsesfcount;
	
	public String dsrentcount;
	
	public String excellentesfcountdetails;
	
	public String excellentrentcountdetails;
	
	public String saleesfcount;
	
	public String esfcount;
	
	public String salerentcount;
	
	public String rentcount;
	
	public String centerflatcount;
	
	public String uncenterflatcount;
	
	public String mianyongjincount;
	
	public String n_or_e;
	
	public String ismianyongjin;
	
	/**
	 * esfcount1 to esfcount4 and rentcount1 to rentcount4 are eight independent fields, not an
	 * array, so each must be read by name.
	 */
	public String esfcount1;
	
	public String esfcount2;
	
	public String esfcount3;
	
	public String esfcount4;
	
	public String rentcount1;
	
	public String rentcount2;
	
	public String rentcount3;
	
	public String rentcount4;
	
	public String rentcountdetails;
	
	public String esfcountdetails;
	
	public String issalerent;
	
	public String issaleesf;
	
	public String district;
	
	public String dsesfcountdetails;
	
	public String dsrentcountdetails;
	
	public String communityprojcodes;
	
	public String comerce;
	
	public String stationstatus;
	
}
