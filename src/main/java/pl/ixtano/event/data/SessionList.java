/*
 * Keeps a list of sessions with in-place sorts by start time, by start time then column, by
 * column, and by name. Each sort uses its own private comparator. Other methods look up hidden
 * state by id and find the widest column used.
 */
package pl.ixtano.event.data;

import java.util.Collections;
import java.util.Comparator;

import pl.ixtano.event.UIUtils;

public class SessionList extends DataEntryArrayList<Session> {
	private static final long serialVersionUID = -1790108855395971095L;

	public void sortByDateThenByColumn() {
		Collections.sort(this, new SessionDateThenColumnComparator());
	}

	public void sortByDate() {
		Collections.sort(this, new SessionDateComparator());
	}

	public void sortByName() {
		Collections.sort(this, new SessionNameComparator());
	}

	public void sortByColumn() {
		Collections.sort(this, new SessionColumnComparator());
	}

	/**
	 * An id with no matching session counts as not hidden.
	 */
	public boolean isHidden(String id) {
		Session s = getById(id);

		if (s == null)
			return false;

		return s.hidden;
	}

	public int getMaxCol() {
		// An empty list gives 0. Sessions at columns 1 to 2 and 3 to 5 give 5, because each
		// session's end column is inclusive.
		int maxCol = 0;

		for (Session s : this) {
			if (s.getColEnd() > maxCol)
				maxCol = s.getColEnd();
		}

		return maxCol;
	}

	private static class SessionDateThenColumnComparator implements
			Comparator<Session> {

		@Override
		public int compare(Session lhs, Session rhs) {
			if (lhs.from.before(rhs.from)) {
				return -1;
			}

			if (lhs.from.after(rhs.from)) {
				return 1;
			}

			// Sessions that start at the same time are ordered by column, lowest first.
			return lhs.col - rhs.col;
		}
	}

	private static class SessionDateComparator implements Comparator<Session> {

		@Override
		public int compare(Session lhs, Session rhs) {
			if (lhs.from.before(rhs.from)) {
				return -1;
			}

			if (lhs.from.after(rhs.from)) {
				return 1;
			}

			return 0;
		}
	}

	private static class SessionColumnComparator implements Comparator<Session> {

		@Override
		public int compare(Session lhs, Session rhs) {
			return lhs.col - rhs.col;
		}
	}

	private static class SessionNameComparator implements Comparator<Session> {

		@Override
		public int compare(Session lhs, Session rhs) {
			// Names are compared with the collator from UIUtils rather than by plain string order.
			return UIUtils.plCollator.compare(lhs.name, rhs.name);
		}
	}
}
