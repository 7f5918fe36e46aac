/*
 * Wraps a list of Pay items in one field; there is no toString override.
 */
package com.solvivo.home.entity;

import java.io.Serializable;
import java.util.List;

/**
 * æ”¯ä»˜åˆ—è¡¨æ¥å£
 * 
 */
public class PayList implements Serializable {

	public List<Pay> pay;
}
