/*
 * Pairs pictypeid with pcitypename as public Strings, with no toString override.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * è®¢å•ä¸Šä¼ å›¾ç‰‡type
 * 
 */
public class PicTypes implements Serializable {

	public String pictypeid;
	public String pcitypename;

}
