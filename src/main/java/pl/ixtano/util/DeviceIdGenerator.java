package pl.ixtano.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceIdGenerator {

	private static final String PREFS_NAME = "device_id";
	private static final String KEY_DEVICE_ID = "deviceId";

	/**
	 * A random id, made on the first call and kept in the app's preferences from then on.
	 */
	public static synchronized String readDeviceId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_DEVICE_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_DEVICE_ID, id).commit();
		}
		return id;
	}
}
