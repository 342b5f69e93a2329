/*
 * Data entry that adds a city and a date.
 */
package pl.ixtano.event.data;

import java.util.Date;

public class EventSource extends DataEntry {
	private static final long serialVersionUID = 8550482649940746228L;
	public String city;
	public Date date;
}
