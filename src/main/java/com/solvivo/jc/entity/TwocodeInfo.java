/*
 * A reply holding a success flag, an error message and a twocode string.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class TwocodeInfo implements Serializable {
	public String issuccess;
	public String errormessage;
	public String twocode;
}
