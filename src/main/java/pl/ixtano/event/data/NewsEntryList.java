/*
 * List of news entries that sorts itself in place, newest date first, using the NewsEntry
 * comparator.
 */
package pl.ixtano.event.data;

import java.util.Collections;

public class NewsEntryList extends DataEntryArrayList<NewsEntry> {
	private static final long serialVersionUID = 7350355645007511803L;
	
	public void sortByDateDesc() {
		Collections.sort(this, NewsEntry.ByDateDescendingComparator);
	}
}
