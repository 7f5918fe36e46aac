/*
 * Wraps a list of GenjintagInfo tags returned together.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class ListGenjintagInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public List<GenjintagInfo> taglist;
}
