package com.calderel.telvivel.entity;

import java.io.Serializable;

/** The answer of the chat server, read by ChatHttpApi (nothing in the chat reads its fields). */
public class SearchGroup implements Serializable {

	private static final long serialVersionUID = 1L;
}
