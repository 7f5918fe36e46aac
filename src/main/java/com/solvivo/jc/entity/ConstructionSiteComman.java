/*
 * Holds Message, Result and TotalCount as public strings, so TotalCount must be parsed before
 * arithmetic.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class ConstructionSiteComman implements Serializable {
	private static final long serialVersionUID = -8831418959905210172L;

	public String Message;
	public String Result;
	public String TotalCount;
}
