/*
 * News item with title, text, date and read flag, plus a comparator for newest-first order and a
 * Markdown export.
 */
package pl.ixtano.event.data;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

public class NewsEntry extends DataEntry implements Serializable {
	private static final long serialVersionUID = -3360257843270765561L;
	
	public String title;
	public String text;
	public Date date;
	public boolean isRead;
	
	public static final Comparator<NewsEntry> ByDateDescendingComparator = new Comparator<NewsEntry>() {
		@Override
		public int compare(NewsEntry lhs, NewsEntry rhs) {
			// Returns 0 when either date is null or both dates are equal; an earlier lhs returns
			// 1, which puts later dates first.
			int result = 0;
			if (lhs.date != null && rhs.date != null) {
				if (lhs.date.before(rhs.date)) result = 1;
				else if (lhs.date.after(rhs.date)) result = -1;
			}
			return result;
		}
    };
    
    public String toMD() {
    	// Produces a level-one heading from the title, then a blank line and the text with a
    	// leading space.
    	return "#" + title + "\n\n " + text;
    }
}
