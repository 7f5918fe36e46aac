/*
 * Wraps a single result string and prints it through toString.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 *  此类是豆芽命令行的返回 接口为 execute
 */
public class ExectResult implements Serializable
{

    public String result;

	@Override
	public String toString() {
		return "ExectResult [result=" + result + "]";
	}
}
