/*
 * Declares a package-private callback carrying a clicked item's position and an int type.
 */
package com.solvivo.home.activity;

interface AdapterItemOnclickListener {
	void adapterItemOnclick(int position,int type);
}
