package com.solvivo.home.badge;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvivo.home.listener.BadgeListener;

/**
 * The main screen's badges: the numbers of new customers (messages tab), appointments and bids
 * kept in the "badge" preferences; a count above 0 shows its tab's badge, and opening a tab
 * counts its news as seen.
 */
public class BadgeManager {
	private static final String CUSTOMER = "customer";
	private static final String APPOINTMENT = "appointment";
	private static final String BID = "bid";

	private final SharedPreferences prefs;
	private final BadgeListener listener;

	public BadgeManager(Context context, BadgeListener listener) {
		this.prefs = context.getSharedPreferences("badge", Context.MODE_PRIVATE);
		this.listener = listener;
	}

	public void refreshCustomerCount() {
		listener.setCustomerBadge(prefs.getInt(CUSTOMER, 0) > 0);
	}

	public void refreshAppointmentCount() {
		listener.setAppointmentBadge(prefs.getInt(APPOINTMENT, 0) > 0);
	}

	public void refreshBidCount() {
		listener.setBidBadge(prefs.getInt(BID, 0) > 0);
	}

	/** The tab at index was opened: its news are seen (1: appointments and bids, 2: customers). */
	public void updateTabBadge(int index) {
		if (index == 1) {
			prefs.edit().putInt(APPOINTMENT, 0).putInt(BID, 0).commit();
			refreshAppointmentCount();
			refreshBidCount();
		} else if (index == 2) {
			prefs.edit().putInt(CUSTOMER, 0).commit();
			refreshCustomerCount();
		}
	}
}
