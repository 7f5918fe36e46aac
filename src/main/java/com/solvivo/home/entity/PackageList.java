/*
 * Wraps a list of MyPackage objects in a single Serializable field.
 */
package com.solvivo.home.entity;

import com.solvivo.jc.entity.MyPackage;

import java.io.Serializable;
import java.util.List;

public class PackageList implements Serializable {

	public List<MyPackage> packages;
}
