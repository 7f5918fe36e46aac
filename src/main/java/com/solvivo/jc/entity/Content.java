/*
 * Holds balance figures, a lowest quantity and tips, all as strings, so callers parse them before
 * any arithmetic.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class Content implements Serializable {
	public String balance;
	public String balanceforfreeze;
	public String balanceforkiting;
	public String balancefortotal;
	public String lowestquantity;
	public String tips;

	@Override
	public String toString() {
		// Prints every field, though not in declaration order.
		return "Content [balance=" + balance + ", balanceforfreeze="
				+ balanceforfreeze + ", balancefortotal=" + balancefortotal
				+ ", balanceforkiting=" + balanceforkiting
				+ ", lowestquantity=" + lowestquantity + ", tips=" + tips + "]";
	}

}
