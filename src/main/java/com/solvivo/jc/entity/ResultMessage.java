/*
 * Minimal reply carrying only a result string and a message.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 结果对象
 */
public class ResultMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	public String result; // 结果

	public String message; // 消息

}
