package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * Serializable binding settings: city and user name, two boolean switches and an int agent id.
 */
public class BinderInfo implements Serializable {
	private static final long serialVersionUID = -1511617368568555319L;
	public String city;
	public String username;
	public boolean synchronous;
	public boolean wifi;
	public int agentId;

}
