/*
 * Data entry that adds a single name field.
 */
package pl.ixtano.event.data;

public class Location extends DataEntry {
	private static final long serialVersionUID = -7751887515855704212L;
	
	public String name;
}
