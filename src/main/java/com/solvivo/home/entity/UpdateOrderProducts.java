/*
 * Serializable reply carrying issuccess, errormessage, soufunid and orderid strings, with a
 * toString that prints all four.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, the JVM derives one from the class shape, so any change to
 * the fields breaks reading older serialized forms.
 */
public class UpdateOrderProducts implements Serializable{
	public String issuccess;
	public String errormessage;
	public String soufunid;
	public String orderid;
	@Override
	public String toString() {
		return "UpdateOrderProducts [issuccess=" + issuccess + ", errormessage=" + errormessage
				+ ", soufunid=" + soufunid + ", orderid=" + orderid + "]";
	}
	

}
