/*
 * Reply with a content title and text plus role groups, each titled and holding actions with an
 * id, name, expression and percent share.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

public class PercentRole implements Serializable {
	private static final long serialVersionUID = 1L;
	public String IsSuccess ;
	public String ErrorMessage	;
	public String ContentTitle;
	public String ContentTex ;
 	public List<AllRoleitem>ContentTexs;
 	public class AllRoleitem implements Serializable{
 		private static final long serialVersionUID = 1L;
 		public String RoleTitle;//": "客服角色",
 	    public 	List<PersonRole> ListAll;
	    public class PersonRole implements Serializable{
	    	private static final long serialVersionUID = 1L;
	    	public String ActionName	; //"抢单",
		    public String ActionExpression	; //"称号1+称号2+称号3",
		    /**
		     * Text such as "70%" with the percent sign included, so strip it before parsing a
		     * number.
		     */
		    public String percent	; //"70%",
		    public String ActionID	; //"3001"
	    }
   
	}
}
