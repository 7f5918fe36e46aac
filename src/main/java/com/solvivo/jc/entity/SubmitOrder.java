/*
 * Wraps a list of OrderParameter entries, each holding an int categoryid, an int Auxiliary and a
 * double num.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

public class SubmitOrder implements Serializable{
	
	public List<OrderParameter> data ;
	
	public class OrderParameter implements Serializable{
		public int categoryid ;
		public int Auxiliary ;
		public double num ;
	}
	

}
