/*
 * Child category entry of two Strings, listed under MaterialRootType.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 建材子类
 * 
 */
public class MaterialSubType implements Serializable{
	public String subcategoryname;//"瓷砖",
	public String subcategoryid;//"1"

}
