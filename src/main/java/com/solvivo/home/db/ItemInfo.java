package com.solvivo.home.db;

import java.io.Serializable;

/**
 * One entry of a dictionary table (ToolsDatabaseManager): its id, display name and code.
 */
public class ItemInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public String code;
}
