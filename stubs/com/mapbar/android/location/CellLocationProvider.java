// Stand-in for the Mapbar location SDK: a cell/wifi location provider with no positioning behind it; it never reports a fix.
package com.mapbar.android.location;

import android.content.Context;
import android.location.LocationListener;

import java.util.ArrayList;
import java.util.List;

public class CellLocationProvider {

	private final List<LocationListener> listeners = new ArrayList<LocationListener>();
	private boolean enabled;

	public CellLocationProvider(Context context) {
	}

	public void addLocationListener(LocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void enableLocation() {
		enabled = true;
	}

	public void disableLocation() {
		enabled = false;
	}
}
