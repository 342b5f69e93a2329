/*
 * Data entry with a name, a scale and an image.
 */
package pl.ixtano.event.data;

public class MapLevel extends DataEntry {
	private static final long serialVersionUID = 2243395607315388754L;
	public String name;
	public double scale;
	public Image image;
}
