/*
 * Holds one integer version number, which VersionWrapper fills from JSON with Gson.
 */
package pl.ixtano.event.data;

public class Version {

	public int version;
}
