/*
 * Status and message result; the int Status defaults to 0, and serialVersionUID is fixed.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class GWSZResult implements Serializable {

	private static final long serialVersionUID = 350954527188831321L;

	public int Status;
	public String Message;
}
