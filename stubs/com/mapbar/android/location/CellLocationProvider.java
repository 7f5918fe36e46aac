// Stand-in for the Mapbar location SDK (a device's cell/wifi positioning): each enableLocation() reports, on the main
// thread, the fix that the setting solvivo.location gives ("latitude,longitude,city,address"; default the centre of
// Beijing, as an emulator's mock location; the city and address ride in the location's extras), or a null location
// when the setting is "none".
package com.mapbar.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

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
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!enabled) {
					return;
				}
				String[] parts = System.getProperty("solvivo.location", "39.9087,116.3975,北京市,北京市东城区东长安街")
						.split(",", 4);
				Location fix = null;
				if (parts.length >= 2) {
					fix = new Location("mapbar");
					fix.setLatitude(Double.parseDouble(parts[0].trim()));
					fix.setLongitude(Double.parseDouble(parts[1].trim()));
					Bundle extras = new Bundle();
					extras.putString("city", parts.length > 2 ? parts[2] : null);
					extras.putString("address", parts.length > 3 ? parts[3] : null);
					fix.setExtras(extras);
				}
				for (LocationListener l : new ArrayList<LocationListener>(listeners)) {
					l.onLocationChanged(fix);
				}
			}
		});
	}

	public void disableLocation() {
		enabled = false;
	}
}
