/*
 * ARGB colour entry; getInt packs its four channel fields into one Android colour int.
 */
package pl.ixtano.event.data;

public class Color extends DataEntry {
	private static final long serialVersionUID = 7283820040313434310L;

	public int a;
	public int r;
	public int g;
	public int b;
	
	public int getInt() {
		return android.graphics.Color.argb(a, r, g, b);
	}
	
}
