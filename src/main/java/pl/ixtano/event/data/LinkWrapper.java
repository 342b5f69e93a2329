/*
 * Parses a Link with Gson, either from a JSON string or from an org.json JSONObject by first
 * turning it into text.
 */
package pl.ixtano.event.data;

import com.google.gson.Gson;

import org.json.JSONObject;

public class LinkWrapper {

	public static Link fromJson(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, Link.class);
	}

	public static Link fromJson(JSONObject data) {
		return fromJson(data.toString());
	}

}
