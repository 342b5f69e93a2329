package pl.ixtano.event.data;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class VersionWrapper {
	/**
	 * Passes the string directly to Gson and returns whatever it parses; null when the string is
	 * empty or can't be parsed.
	 */
	public static Version fromJson(String jsonString) {
		Version version = null;

		Gson gson = new Gson();
		try {
			version = gson.fromJson(jsonString, Version.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}

		return version;
	}
}
