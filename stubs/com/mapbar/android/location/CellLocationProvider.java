// Stand-in for the Mapbar location SDK (a device's cell/wifi positioning): each enableLocation() reports, on the main
// thread, the fix that the setting solvivo.location gives (read by the Baidu stand-in's BDLocation.fromSetting; the
// city and address ride in the location's extras), or a null location when the setting is "none".
package com.mapbar.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;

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
				BDLocation setting = BDLocation.fromSetting();
				Location fix = null;
				if (setting != null) {
					fix = new Location("mapbar");
					fix.setLatitude(setting.getLatitude());
					fix.setLongitude(setting.getLongitude());
					Bundle extras = new Bundle();
					extras.putString("city", setting.getCity());
					extras.putString("address", setting.getAddrStr());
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
