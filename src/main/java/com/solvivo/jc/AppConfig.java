package com.solvivo.jc;

/**
 * 应用的列表配置
 */
public class AppConfig {
	/** 列表每页的条数 */
	public static final int listPageSize = 20;
}
