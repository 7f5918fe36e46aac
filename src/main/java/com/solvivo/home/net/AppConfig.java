package com.solvivo.home.net;

/**
 * Device and app facts sent with H's requests.
 */
public class AppConfig {
	/** The installed version name (set by AgentApp at start). */
	public static String versionName;

	/** The application context the connection state is read from; null until set. */
	public static android.content.Context appContext;
	public static String imei = "";
	public static String phoneNumber = "";
	/** Whether the location succeeded (1) or not (0). */
	public static int positionState = 0;
	/** Whether a SIM card is in ("1") or not ("0"). */
	public static String isCard = "0";
	/** The mobile network operator. */
	public static String company = "";
	public static String deviceModel = android.os.Build.MODEL;
	public static String systemVersion = android.os.Build.VERSION.RELEASE;

	/** The current connection: "wifi", "mobile", "other" or "none" (also when there is no context). */
	public static String getConnMode(android.content.Context context) {
		if (context == null) {
			return "none";
		}
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		switch (info.getType()) {
		case android.net.ConnectivityManager.TYPE_WIFI:
			return "wifi";
		case android.net.ConnectivityManager.TYPE_MOBILE:
			return "mobile";
		default:
			return "other";
		}
	}
}
