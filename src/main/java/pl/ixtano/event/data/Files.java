/*
 * Holds a list of links, initialized to an empty list.
 */
package pl.ixtano.event.data;

import java.util.ArrayList;

public class Files {

	public ArrayList<Link> files = new ArrayList<Link>();

}
