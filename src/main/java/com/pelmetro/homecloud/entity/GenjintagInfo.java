/*
 * Tag entry holding string st_key and st_title plus int st_imagid, which is 0 when unset.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class GenjintagInfo  implements Serializable {
	private static final long serialVersionUID = 1L;
	public String st_key;
	public String st_title;
	public int st_imagid;
}
