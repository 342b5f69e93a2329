package pl.ixtano.event.data;

import android.net.Uri;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Locale;

/**
 * A place on a world map that a module links to; opened as a geo: URI.
 */
public class MapLink implements Serializable {
	private static final long serialVersionUID = 3121735530517263465L;

	public double lat;
	public double lng;
	public String name;

	/**
	 * For example "geo:52.2297,21.0122?q=52.2297,21.0122(Hala)"; the name labels the pin when given.
	 */
	public Uri getIntentURI() {
		String position = String.format(Locale.US, "%f,%f", lat, lng);
		String query = TextUtils.isEmpty(name) ? position : position + "(" + name + ")";
		return Uri.parse("geo:" + position + "?q=" + Uri.encode(query));
	}
}
