package com.solvivo.home.entity;

/**
 * A name searched for on the attendance search screen, kept as a history row (FinalDb, one row per name).
 */
public class SearchNameInfo {

	public int id;
	public String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
