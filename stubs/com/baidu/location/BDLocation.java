// Stand-in for the Baidu location SDK: one location result.
package com.baidu.location;

public class BDLocation {

	/** The result of a network (cell/wifi) fix. */
	public static final int TypeNetWorkLocation = 161;

	private double latitude;
	private double longitude;
	private int locType;
	private String city;
	private String addrStr;

	/**
	 * The device's fix as the setting solvivo.location gives it ("latitude,longitude,city,address";
	 * default the centre of Beijing, as an emulator's mock location); null for "none". The Mapbar
	 * location stand-in reports the same fix.
	 */
	public static BDLocation fromSetting() {
		String[] parts = System.getProperty("solvivo.location", "39.9087,116.3975,北京市,北京市东城区东长安街").split(",", 4);
		if (parts.length < 2) {
			return null;
		}
		BDLocation fix = new BDLocation();
		fix.latitude = Double.parseDouble(parts[0].trim());
		fix.longitude = Double.parseDouble(parts[1].trim());
		fix.locType = TypeNetWorkLocation;
		fix.city = parts.length > 2 ? parts[2] : null;
		fix.addrStr = parts.length > 3 ? parts[3] : null;
		return fix;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getLocType() {
		return locType;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
