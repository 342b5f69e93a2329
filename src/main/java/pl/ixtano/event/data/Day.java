/*
 * Serializable span between two Dates, passed to Session.inDay when sessions are filtered by day.
 */
package pl.ixtano.event.data;

import java.io.Serializable;
import java.util.Date;

public class Day implements Serializable {

	private static final long serialVersionUID = -3826012324061825942L;
	public Date from;
	public Date to;
	
}
