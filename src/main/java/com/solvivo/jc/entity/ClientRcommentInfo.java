/*
 * Holds a comment count for one object id, both as strings, with a toString showing the pair.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 评论数量的实体类
 * 
 */
public class ClientRcommentInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String count;
	public String objid;
	@Override
	public String toString() {
		return "ClientRcommentInfo [objid=" + objid + ", count=" + count + "]";
	}
	
	

}
