/*
 * Data entry with a name and a hidden flag.
 */
package pl.ixtano.event.data;

public class Path extends DataEntry {
	private static final long serialVersionUID = 4573447810700022278L;
	
	public String name;
	public boolean hidden;
	
}
