/*
 * Holds code and message strings plus a nested Data object that carries fourteen String fields.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class RegisterResultEntity {

	public String code;

	public String message;

	public Data data;

	/**
	 * Inner, not static, class: each Data instance keeps a reference to an enclosing
	 * RegisterResultEntity and is created as outer.new Data().
	 */
	public class Data implements Serializable {
		public String alias;
		public String authenticateTime;
		public String authenticateComment;
		public String sfyt;
		public String type;
		public String status;
		public String contactName;
		public String contactTelphone;
		public String roleType;
		public String id;
		public String originSystem;
		public String passportId;
		public String passportMobile;
		public String passportUsername;
		
	}

}
