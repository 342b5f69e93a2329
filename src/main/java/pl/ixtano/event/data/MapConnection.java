/*
 * Data entry that adds a single dist value.
 */
package pl.ixtano.event.data;

public class MapConnection extends DataEntry {
	private static final long serialVersionUID = 2033255891938344658L;
	
	public double dist;

}
