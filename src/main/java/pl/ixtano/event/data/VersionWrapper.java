package pl.ixtano.event.data;

import com.google.gson.Gson;

public class VersionWrapper {
	/**
	 * Passes the string directly to Gson and returns whatever it parses.
	 */
	public static Version fromJson(String jsonString) {
		Version version = null;

		Gson gson = new Gson();
		version = gson.fromJson(jsonString, Version.class);

		return version;
	}
}
