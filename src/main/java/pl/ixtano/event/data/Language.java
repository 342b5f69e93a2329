/*
 * Data entry that adds a single lang string.
 */
package pl.ixtano.event.data;

public class Language extends DataEntry {
	private static final long serialVersionUID = 8863928204243772292L;
	
	public String lang;
}
