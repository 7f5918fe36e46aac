/*
 * Keeps remarkcontent and remarktime private behind getters and setters, unlike its public-field
 * siblings. toString prints remarktime first.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * è·éª§ç”ä¸šå¤‡æ³¨åˆ—è¡¨
 * 
 */
public class RemarkList implements Serializable {
	   /**
	    * A fixed serialVersionUID keeps older serialized forms readable as long as these two
	    * fields stay.
	    */
	   private static final long serialVersionUID = 1L;

	private String remarkcontent;
	
	private String remarktime;

	public String getRemarktime() {
		return remarktime;
	}

	public void setRemarktime(String remarktime) {
		this.remarktime = remarktime;
	}

	public String getRemarkcontent() {
		return remarkcontent;
	}

	public void setRemarkcontent(String remarkcontent) {
		this.remarkcontent = remarkcontent;
	}

	@Override
	public String toString() {
		return "RemarkList [remarktime=" + remarktime + ", remarkcontent="
				+ remarkcontent + "]";
	}


	
	
}
