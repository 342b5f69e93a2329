/*
 * Serializable base for stored entries, giving each a string id.
 */
package pl.ixtano.event.data;

import java.io.Serializable;

public class DataEntry implements Serializable {
	private static final long serialVersionUID = -8744804614149820749L;
	public String id;
}
