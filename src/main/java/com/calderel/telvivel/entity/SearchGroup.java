package com.calderel.telvivel.entity;

import java.io.Serializable;

/** (fields below) */
public class SearchGroup implements Serializable {

	private static final long serialVersionUID = 1L;
}
