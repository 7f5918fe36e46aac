package fang.transaction.entity;

import java.io.Serializable;

/**
 * Monthly city report bean (node ListInfo of newhouseandesfdealcheck); the home page reads none of
 * its fields.
 */
public class PingGuMonthCJHB implements Serializable {
	private static final long serialVersionUID = 1L;
}
