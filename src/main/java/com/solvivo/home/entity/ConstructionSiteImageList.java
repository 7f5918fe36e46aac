/*
 * Serializable pair of Strings, ImgID and ImgUrl, with no methods.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

public class ConstructionSiteImageList implements Serializable {
	private static final long serialVersionUID = 1029535354322588868L;
	public String ImgID;
	public String ImgUrl;
}
