/*
 * Holds a single string value returned by a query.
 */
package com.solvivo.telvivel.entity;

public class QResult {
	public String value;
}
