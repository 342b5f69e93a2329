/*
 * Gson-mappable holder for a single url string.
 */
package pl.ixtano.event.data;

public class Link {

	public String url;

}
