/*
 * Holds eight profile values as public Strings, from msg and logo through companynamey and email.
 * toString prints all eight in declaration order.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * æˆ‘çš„ä¸­å¿ƒé¡µè¿”å›çš„å®ä½“ å­—æ®µä¸ä¼ æ•°ç»„ä¸éœ€è½¬ÖÖ€?
 */
public class MyCenterBean implements Serializable{
     public String msg;
     public String logo;
     public String reaname;

     public String soufunid;
     public String soufunname;
     public String area;
     public String companynamey;
     public String email;
     
     /**
      * A null field prints as the word null, because string concatenation converts it rather than
      * throwing.
      */
     @Override
	public String toString() {
		return "MyCenterBean [msg=" + msg + ", logo=" + logo + ", reaname="
				+ reaname + ", soufunid=" + soufunid + ", soufunname="
				+ soufunname + ", area=" + area + ", companynamey="
				+ companynamey + ", email=" + email + "]";
	}
}
