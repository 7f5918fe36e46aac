/*
 * Single-field serializable result. The outcome is held as text, so callers compare strings rather
 * than booleans.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * 用户反馈结果
 * 
 * 
 */
public class FeedBackResult implements Serializable {

	private static final long serialVersionUID = 1L;
	public String result;// true、false

}
