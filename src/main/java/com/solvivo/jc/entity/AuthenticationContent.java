package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * Serializable verification outcome, with the flag and the attempt counter kept as strings and
 * both printed by toString.
 */
public class AuthenticationContent implements Serializable {
	// verifyflag 验证结果 0认证失败，1认证成功  counter 已经验证过的次数
	public String verifyflag, counter;
	@Override
	public String toString() {
		return "AuthenticationContent [verifyflag=" + verifyflag + ", counter="
				+ counter + "]";
	}
	
}
