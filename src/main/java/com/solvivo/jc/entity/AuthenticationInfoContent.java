package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * Serializable verified identity, holding name, id number and verification time as strings, all
 * shown by toString.
 */
public class AuthenticationInfoContent  implements Serializable{
	public String name, idnumber,verifytime;
	@Override
	public String toString() {
		return "AuthenticationContent [name=" + name + ", idnumber="
				+ idnumber + ", verifytime=" + verifytime + "]";
	}
}
