/*
 * Serializable type entry made of a typeid and a typename, both public strings.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * @category  监理处理问题部门
 *
 */
public class SupervisorProblemtype implements Serializable {

	
			private static final long serialVersionUID = 1L;
	
	public String typeid;//类型id
	public String typename;//类型名称

}
