// Stand-in for the vendor's user-tracking SDK (com.pelmetro.usertrack): the intent extra names it
// defines for the referring page.
package com.pelmetro.usertrack;

public class FUTAnalyticsConfig {
	public static final String REFERPAGENAME = "referPageName";
	public static final String BEFOREREFERPAGENAME = "beforeReferPageName";
}
