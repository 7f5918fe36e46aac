/*
 * Status entry of three String values plus an isSelect flag, which starts false on every new
 * instance.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 工长端,点亮/抢单状态
 * 
 * 
 */
public class GongZhangStatus implements Serializable {

	private static final long serialVersionUID = 1L;
	public String code;
	public String status;
	public String id;
	public boolean isSelect = false;
}
