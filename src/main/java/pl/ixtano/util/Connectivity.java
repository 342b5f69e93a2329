/*
 * Wraps the platform's ConnectivityManager in one static check that keeps no state of its own.
 */
package pl.ixtano.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Connectivity {

	/**
	 * True when the active network is a connected Wi-Fi network.
	 */
	@SuppressWarnings("deprecation")
	public static boolean hasWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without the service the answer is false.
		if (cm == null) {
			return false;
		}
		// With no active network this is null, and the method returns false.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
