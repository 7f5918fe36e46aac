package fang.transaction.entity;

import java.io.Serializable;

/**
 * Root bean of the deal answer (messagename newhouseandesfdealcheck); letters is the hint text
 * shown with the new-house figures.
 */
public class HomeDealInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String letters;
}
