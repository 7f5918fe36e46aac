/*
 * Holds a two-level product type tree: the response lists top-level types, each of which has its
 * own subtype list. Both levels carry an int UI state field that starts at 0.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductType implements Serializable{
	private static final long serialVersionUID = 1L;
    public String errormessage;//: 'aa';
    public int issuccess;//: 1;
    public int recordcount;//: 1;
    public ArrayList<ProductTypeItem> producttypeitemlist;
    public class ProductTypeItem implements Serializable {
    	private static final long serialVersionUID = 1L;
    	public int typeid;//: 1,
    	public String typename;//: '',
    	public int lineVisible = 0;//单品分类图标添加了一个小细橙线，
	    public ArrayList<SubTypeItem> subtypeitemlist;
	    /**
	     * This is an inner class of ProductTypeItem, so every SubTypeItem is bound to an enclosing
	     * ProductTypeItem instance.
	     */
	    public class SubTypeItem implements Serializable {
	    	private static final long serialVersionUID = 1L;
	    	public int subtypeid;//: '',
	    	public String subtypename;//: '',
	    	public int isClicked = 0;
	    }
    }
}
