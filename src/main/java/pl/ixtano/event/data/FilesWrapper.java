/*
 * fromJson parses a Files object directly, not a wrapper; toString serializes the wrapper with
 * Gson.
 */
package pl.ixtano.event.data;

import com.google.gson.Gson;

public class FilesWrapper {

	public Files files;

	public static Files fromJson(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, Files.class);
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}

}
