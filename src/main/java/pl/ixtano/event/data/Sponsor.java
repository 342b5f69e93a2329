/*
 * Holds a sponsor's name and image, and checks that the image has a non-empty URL.
 */
package pl.ixtano.event.data;

import android.text.TextUtils;

public class Sponsor extends DataEntry {
	private static final long serialVersionUID = -4938396338291494930L;

	public String name;

	public Image image;

	public boolean hasImage() {
		return (image != null) && !TextUtils.isEmpty(image.url);
	}
}
