/*
 * Holds only a list of MyStyle entries and is the type of MyPackage.stlyes.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

public class MyStyles implements Serializable {
	public List<MyStyle> style;
}
