/*
 * Serializable pair of strings, ssousername and salername.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class SalerItemEntity implements Serializable {

	public String ssousername;

	public String salername;

	/**
	 * Sets both fields; the no-argument constructor below leaves both null.
	 */
	public SalerItemEntity(String ssousername, String salername) {
		this.ssousername = ssousername;
		this.salername = salername;
	}

	public SalerItemEntity() {
	}
}
