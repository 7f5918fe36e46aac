package com.calderel.telvivel.entity;

import java.io.Serializable;

public class GroupFlag implements Serializable {

	private static final long serialVersionUID = 1L;
	public String value;
}
