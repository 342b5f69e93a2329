/*
 * Holds the lists loaded for an event and answers the app's lookups over them: getting a list by
 * entry class, resolving id lists to entries, and filtering sessions, themes, abstracts, people
 * and forms. Model objects such as Abstract call back into these methods from their ensure...Set
 * helpers, and some methods here call Theme and Session helpers in turn, caching resolved lists on
 * shared entries. A recurring rule hides a session from calendar views only when it has exactly
 * one path and pathList marks that path hidden. Most filtering methods check their lists for null
 * and then return an empty result.
 */
package pl.ixtano.event.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.ixtano.event.UIUtils;
import pl.ixtano.event.current.ConfApplication;

public class Data {

	public DataEntryArrayList<Abstract> abstractList;
	public DataEntryArrayList<AbstractForm> abstractFormList;
	public DataEntryArrayList<Color> colorList;
	public DataEntryArrayList<EventSource> eventList;
	public DataEntryArrayList<Language> langList;
	public DataEntryArrayList<Lecture> lectureList;
	public DataEntryArrayList<Location> locationList;
	public NewsEntryList newsList;
	public PathList pathList;
	public DataEntryArrayList<Person> personList;
	public SessionList sessionList;
	public DataEntryArrayList<Sponsor> sponsorList;
	public DataEntryArrayList<Theme> themeList;
	
	/**
	 * Matches the class by identity, so subclasses of the listed classes fall through. An unmapped
	 * class gets a fresh empty list, but a mapped field that is still null comes back as null.
	 */
	@SuppressWarnings("unchecked")
	public <T extends DataEntry> ArrayList<T> get(Class<T> entryClass) {
		if (entryClass == Abstract.class)
			return (ArrayList<T>)abstractList;
		if (entryClass == AbstractForm.class)
			return (ArrayList<T>)abstractFormList;
		if (entryClass == Color.class)
			return (ArrayList<T>)colorList;
		if (entryClass == Lecture.class)
			return (ArrayList<T>)lectureList;
		if (entryClass == Location.class)
			return (ArrayList<T>)locationList;
		if (entryClass == Path.class)
			return (ArrayList<T>)pathList;
		if (entryClass == Person.class)
			return (ArrayList<T>)personList;
		if (entryClass == Session.class)
			return (ArrayList<T>)sessionList;
		if (entryClass == Sponsor.class)
			return (ArrayList<T>)sponsorList;
		if (entryClass == Theme.class)
			return (ArrayList<T>)themeList;
		if (entryClass == NewsEntry.class)
			return (ArrayList<T>)newsList;
		if (entryClass == EventSource.class)
			return (ArrayList<T>)eventList;
		return new ArrayList<T>();
		
	}
	
	/**
	 * True when the class's list holds at least one element, null elements included.
	 */
	public <T extends DataEntry> boolean has(Class<T> entryClass) {
		return get(entryClass).size() > 0;
	}
	
	/**
	 * 
	 * @param ids
	 * @return list of elements from dictionaries list that have id that is in ids list  
	 */
	public <T extends DataEntry> ArrayList<T> getByIds(Collection<String> ids, Class<T> entryClass) {
		// Walks the stored entries rather than the ids, so the result follows store order and each
		// entry appears once even if ids repeats: store [A,B,C] with ids ["c","a","a"] gives
		// [A,C]. Ids with no entry are dropped, as are entries with a null id. Cost is entries
		// times ids.
		ArrayList<T> list = new ArrayList<T>();
		ArrayList<T> entries = get(entryClass);
		for (T e: entries) {
			if (e == null) {
				continue;
			}
			if (e.id == null) {
				continue;
			}
			for (String s: ids) {
				if (e.id.equals(s)) {
					list.add(e);
					break;
				}
			}
		}
		return list;
	}
	
	/**
	 * Uses DataEntryArrayList's linear id search; null when no entry has that id.
	 */
	public <T extends DataEntry> T getById(final String id, final Class<T> entryClass) {
		return ((DataEntryArrayList<T>)get(entryClass)).getById(id);
	}
	
	/**
	 * Themes that reference at least one abstract id, in themeList order.
	 */
	public ArrayList<Theme> getThemesByAbstracts() {
		ArrayList<Theme> list = new ArrayList<Theme>();
		if (themeList == null) {
			return list;
		}
		for (Theme th: themeList) {
			if (th == null || !th.hasIdAbstracts()) {
				continue;
			}
			list.add(th);
		}
		return list;
	}
	
	/**
	 * Matches ab.id against each theme's idAbstracts, so ab is dereferenced as soon as any theme
	 * has abstract ids.
	 */
	public ArrayList<Theme> getThemesByAbstract(final Abstract ab) {
		ArrayList<Theme> list = new ArrayList<Theme>();
		if (themeList == null) {
			return list;
		}
		for (Theme th: themeList) {
			if (th == null) {
				continue;
			}
			if (!th.hasIdAbstracts()) {
				continue;
			}
			if (th.idAbstracts.contains(ab.id)) {
				list.add(th);
			}			
		}
		return list;
	}
	
	/**
	 * The null lists check runs before the null form check, so with no abstracts even a null form
	 * gives an empty list. Otherwise a theme is kept when any of its resolved abstracts lists the
	 * form's id.
	 */
	public ArrayList<Theme> getThemesByAbstractsByAbstractForm(final AbstractForm af) {
		ArrayList<Theme> list = new ArrayList<Theme>();
		if (themeList == null || abstractList == null) {
			return list;
		}
		if (af == null) {
			return getThemesByAbstracts();
		}
		for(Theme th: themeList) {
			if (th == null) {
				continue;
			}
			// Side effect: fills th.abstracts on the shared Theme, so later calls reuse it.
			th.ensureAbstractsSet(this);
			if (!th.hasAbstracts()) {
				continue;
			}
			boolean found = false;
			for(Abstract a: th.abstracts) {
				if (a == null) {
					continue;
				}
				if (!a.hasIdAbstractForms()) {
					continue;
				}
				if (!a.idAbstractForms.contains(af.id)) {
					continue;
				}
				
				found = true;
				break;
			}
			if (found) {
				list.add(th);
			}
		}
		return list;
	}

	/**
	 * Collects theme ids from every session, duplicates included, and getByIds turns them into
	 * each referenced theme once, in themeList order.
	 */
	public ArrayList<Theme> getThemesBySessions() {
		if (themeList == null || sessionList == null) {
			return new ArrayList<Theme>();
		}
		ArrayList<String> themeIds = new ArrayList<String>();
		for (Session s: sessionList) {
			if (s == null || s.idThemes == null) {
				continue;
			}
			themeIds.addAll(s.idThemes);
		}
		return getByIds(themeIds, Theme.class);
	}
	
	/**
	 * 
	 * @param list sessions list
	 * @param day 
	 * @return session that are in given day from sessions list, or all sessions (optionally without hidden paths) if the day is null
	 */
	public SessionList getSessionsByDay(final SessionList list, Day day, final boolean hidePathsFromCalendar) {
		SessionList sessions = new SessionList();
		if (list == null) {
			return sessions;
		}
		// With no day and hiding off, the caller's own list object comes back, not a copy.
		if (day == null) {
			if (!hidePathsFromCalendar) {
				return list;
			}
			for(Session session: list) {
				if (session == null) {
					continue;
				}
				// Dropped only when the session has exactly one path and that path is hidden; a
				// session on two paths, one of them hidden, stays.
				if (pathList != null && session.idPaths != null && session.idPaths.size() == 1 && pathList.isHidden(session.idPaths.get(0))) {
					continue;
				}				
				sessions.add(session);
			}
			return sessions;
		}
		for (Session session: list) {
			if (session == null) {
				continue;
			}
			if (hidePathsFromCalendar && pathList != null && session.idPaths != null && session.idPaths.size() == 1 && pathList.isHidden(session.idPaths.get(0))) {
				continue;
			}
			// Unlike hasSessionsByDay, this branch does not skip sessions whose hidden flag is
			// set.
			if (session.inDay(day)) {
				sessions.add(session);
			}
		}
		return sessions;
	}
	
	/**
	 * Takes a from/to range instead of a Day and returns true at the first non-hidden session in
	 * range that passes the hidden-path rule; false for an empty or null list.
	 */
	public boolean hasSessionsByDay(final long from, final long to, final boolean hidePathsFromCalendar) {
		if (sessionList == null || sessionList.isEmpty()) {
			return false;
		}
		for (Session session: sessionList) {
			if (session == null) {
				continue;
			}
			if (session.hidden) {
				continue;
			}
			if (!session.inDateRange(from, to)) {
				continue;
			}
			// Negated form of the hidden-path test: passes unless hiding is on and the session's
			// only path is hidden.
			if (!hidePathsFromCalendar || pathList == null || session.idPaths == null || session.idPaths.size() != 1 || !pathList.isHidden(session.idPaths.get(0))) {
				return true;
			}
		}
		return false;
	}

	public SessionList getSessionsByPath(final Path path) {
		SessionList sessions = new SessionList();
		if (sessionList == null) {
			return sessions;
		}
		// A null path yields every session except those on a single hidden path. A given path
		// matches any session listing its id, with no hidden-path or hidden-flag filtering.
		if (path == null) {
			for(Session session: sessionList) {
				if (session == null) {
					continue;
				}
				if (pathList != null && session.idPaths != null && session.idPaths.size() == 1 && pathList.isHidden(session.idPaths.get(0))) {
					continue;
				}				
				sessions.add(session);
			}
			return sessions;
		}
		for (Session session: sessionList) {
			if (session == null) {
				continue;
			}
			if (session.idPaths == null) {
				continue;
			}
			if (session.idPaths.contains(path.id)) {
				sessions.add(session);
			}
		}
		return sessions;
	}
	
	/**
	 * With no theme and hiding off, the shared sessionList itself is returned. With a theme, the
	 * hidden-path rule applies before the theme id match.
	 */
	public SessionList getSessionsByTheme(final Theme theme, final boolean hidePathsFromCalendar) {
		SessionList sessions = new SessionList();
		if (sessionList == null) {
			return sessions;
		}
		if (theme == null) {
			if (!hidePathsFromCalendar) {
				return sessionList;
			}
			for(Session session: sessionList) {
				if (session == null) {
					continue;
				}
				if (pathList != null && session.idPaths != null && session.idPaths.size() == 1 && pathList.isHidden(session.idPaths.get(0))) {
					continue;
				}				
				sessions.add(session);
			}
			return sessions;
		}
		for (Session session: sessionList) {
			if (session == null) {
				continue;
			}
			if (hidePathsFromCalendar && pathList != null && session.idPaths != null && session.idPaths.size() == 1 && pathList.isHidden(session.idPaths.get(0))) {
				continue;
			}
			if (session.idThemes == null) {
				continue;
			}
			if (session.idThemes.contains(theme.id)) {
				sessions.add(session);
			}
		}
		return sessions;
	}
	
	/**
	 * For each non-hidden session, the lecture ids are resolved and the session is added once if
	 * any lecture cites the abstract's id. found stops the lecture loop after the first match, and
	 * list.contains guards against duplicates.
	 */
	public ArrayList<Session> getSessionsByAbstract(final Abstract ab) {
		ArrayList<Session> list = new ArrayList<Session>();
		if (ab == null) {
			return list;
		}
		if (sessionList == null) {
			return list;
		}
		for (Session session: sessionList) {
			if (session == null) {
				continue;
			}
			if (session.hidden) {
				continue;
			}
			if (!session.hasIdLectures()) {
				continue;
			}
			ArrayList<Lecture> lectures = getByIds(session.idLectures, Lecture.class); 
			boolean found = false;
			for (Lecture l: lectures) {
				if (l == null) {
					continue;
				}
				if (found) {
					break;
				}
				for (String s: l.idAbstracts) {
					if (TextUtils.isEmpty(s)) {
						continue;
					}
					if (s.equals(ab.id)) {
						if (list.contains(session)) {
							continue;
						}
						list.add(session);
						found = true;
						break;
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * Hidden sessions are skipped in every branch except a null lecturer with hiding off, where
	 * the whole sessionList is returned.
	 */
	public SessionList getSessionsByLecturer(final Person lecturer, final boolean hidePathsFromCalendar) {
		SessionList list = new SessionList();
		if (sessionList == null) {
			return list;
		}
		if (lecturer == null) {
			if (!hidePathsFromCalendar) {
				return sessionList;
			}
			for (Session session: sessionList) {
				if (session == null) {
					continue;
				}
				if (session.hidden) {
					continue;
				}
				if (pathList != null && session.idPaths != null && session.idPaths.size() == 1 && pathList.isHidden(session.idPaths.get(0))) {
					continue;
				}
				list.add(session);
			}
			return list;
		}
		for (Session session: sessionList) {
			if (session == null) {
				continue;
			}
			if (session.hidden) {
				continue;
			}
			if (hidePathsFromCalendar && pathList != null && session.idPaths != null && session.idPaths.size() == 1 && pathList.isHidden(session.idPaths.get(0))) {
				continue;
			}						
			// A direct lecturer id on the session is enough. Otherwise the session's lectures are
			// resolved and cached with ensureLecturesSet, then searched for the id.
			if (session.hasIdLecturers() && session.idLecturers.contains(lecturer.id)) {
				list.add(session);
				continue;
			}
			session.ensureLecturesSet(this);
			if (session.hasLectures()) {
				boolean found = false;
				for (Lecture l: session.lectures) {
					if (l == null) continue;
					if (l.idLecturers == null) continue;
					if (l.idLecturers.isEmpty()) continue;
					if (l.idLecturers.contains(lecturer.id)) {
						found = true;
						break;
					}
				}
				if (found) {
					list.add(session);
				}
			}
		}
		return list;
	}
	
	/**
	 * Keeps people flagged isLecturer and sorts them by surname with UIUtils.plCollator.
	 */
	public List<Person> getLecturersOrderedBySurname() {
		ArrayList<Person> list = new ArrayList<Person>();
		if (personList == null) {
			return list;
		}
		for (Person lecturer: personList) {
			if (lecturer == null) {
				continue;
			}
			if (!lecturer.isLecturer) {
				continue;
			}
			list.add(lecturer);
		}
		Collections.sort(list, new Comparator<Person>() {			
			@Override
			public int compare(Person lhs, Person rhs) {
				return UIUtils.plCollator.compare(lhs.surname, rhs.surname);
			}
		});
		return list;
	}
	
	public List<Person> getLecturersByAbstractOrderedBySurname() {
		if (personList == null) {
			return new ArrayList<Person>();
		}
		if (abstractList == null) {
			return new ArrayList<Person>();
		}
		// Distinct lecturer and author ids from non-hidden abstracts. getByIds returns each person
		// once in store order, and the sort by surname reorders them.
		ArrayList<String>personIds = new ArrayList<String>(); 
		for (Abstract ab: abstractList) {
			if (ab == null || ab.hidden) {
				continue;
			}
			if (ab.hasIdLecturers()) {				
				for(String s: ab.idLecturers) {
					if (personIds.contains(s)) {
						continue;
					}
					personIds.add(s);
				}
			}
			if (ab.hasIdAuthors()) {
				for(String s: ab.idAuthors) {
					if (personIds.contains(s)) {
						continue;
					}
					personIds.add(s);
				}				
			}
		}
		ArrayList<Person> list = getByIds(personIds, Person.class);
		Collections.sort(list, new Comparator<Person>() {
			@Override
			public int compare(Person lhs, Person rhs) {
				return UIUtils.plCollator.compare(lhs.surname, rhs.surname);
			}			
		});
		return list;
	}
	
	/**
	 * Static grid filter: keeps non-hidden sessions in the time range whose columns touch
	 * colMin..colMax. A single-column session must lie within that inclusive range.
	 */
	public static ArrayList<Session> getSessionsByDayAndColRange(final ArrayList<Session>sl, final long from, final long to, final int colMin, final int colMax) {
		SessionList list = new SessionList();
		if (sl == null) {
			return list;
		}
		for(Session s: sl) {
			if (s == null) {
				continue;
			}
			if (s.hidden) {
				continue;
			}
			if (!s.inDateRange(from, to)) {
				continue;
			}
			if (!s.hasColSpan()) {
				if (s.col >= colMin && s.col <= colMax) {
					list.add(s);
				}
				continue;
			} else {
				// Kept when its start or end column passes valueNotInRange's half-open check, or
				// when colMin or colMax falls inside col..colEnd. Example: col 1, colEnd 4, range
				// 2..3. Neither end is in range, but colMin 2 lies within 1..4, so the session is
				// kept.
				if (
						!valueNotInRange(s.col, colMin, colMax) ||
						!valueNotInRange(s.getColEnd(), colMin, colMax) ||
						colMin >= s.col && colMin <= s.getColEnd() ||
						colMax >= s.col && colMax <= s.getColEnd()
						) {
					list.add(s);
					continue;
				}
			}
		}
		return list;
	}
	
	/**
	 * Half-open: max itself counts as outside, so v equal to max returns true.
	 */
	private static boolean valueNotInRange(final int v, final int min, final int max) {
		return v < min || v >= max;
	}
	
	/**
	 * 
	 * @param theme if null then accept all themes
	 * @param form if null then accept all forms
	 */
	public ArrayList<Abstract> getAbstractsByThemeAndByForm(final Theme theme, final AbstractForm form) {
		ArrayList<Abstract> list = new ArrayList<Abstract>();
		if (abstractList == null || abstractList.isEmpty()) {
			return list;
		}
		// With both filters null, abstractList itself is returned, hidden abstracts included. A
		// theme alone resolves the theme's ids through getByIds.
		if (theme == null && form == null) {
			return abstractList;
		}
		if (theme != null && form == null) {
			return getByIds(theme.idAbstracts, Abstract.class);
		}
		if (theme == null && form != null) {
			for(Abstract abstr: abstractList) {
				if (abstr == null) {
					continue;
				}
				if (!abstr.hasIdAbstractForms())  {
					continue;
				}
				if (!abstr.idAbstractForms.contains(form.id)) {
					continue;
				}
				list.add(abstr);
			}
			return list;
		}		
		// With both filters, the abstract must list the form id and the theme must list the
		// abstract's id.
		if (theme != null && form != null) {
			for(Abstract abstr: abstractList) {
				if (abstr == null) {
					continue;
				}
				if (!abstr.hasIdAbstractForms())  {
					continue;
				}
				if (!abstr.idAbstractForms.contains(form.id)) {
					continue;
				}
				if (theme.idAbstracts.contains(abstr.id)) {
					list.add(abstr);
				}
			}
			return list;
		}		
		return list;		
	}
	
	/**
	 * Keeps non-hidden abstracts that name the person as author or lecturer; the continue after
	 * each match adds an abstract once even if the person holds both roles.
	 */
	public ArrayList<Abstract> getAbstractsByPerson(final Person person) {
		ArrayList<Abstract> list = new ArrayList<Abstract>();
		if (abstractList == null || abstractList.isEmpty()) {
			return list;
		}
		if (person == null) {
			return list;
		}
		for(Abstract a: abstractList) {
			if (a == null) {
				continue;
			}
			if (a.hidden) {
				continue;
			}
			boolean found = false;
			if (a.hasIdAuthors()) {
				if (a.idAuthors.contains(person.id)) {
					found = true;
				}
			}
			if (found) {
				list.add(a);
				continue;
			}
			if (a.hasIdLecturers()) {
				if (a.idLecturers.contains(person.id))  {
					found = true ;
				}
			}
			if (found) {
				list.add(a);
				continue;
			}
		}
		return list;
	}
	
	/**
	 * Forms referenced by at least one abstract, hidden ones included, in abstractFormList order.
	 * The break after the first referencing abstract adds each form once.
	 */
	public ArrayList<AbstractForm> getFormsByAbstracts() {
		ArrayList<AbstractForm> list = new ArrayList<AbstractForm>();
		if (abstractFormList == null || abstractFormList.isEmpty()) {
			return list;
		}
		if (abstractList == null || abstractList.isEmpty()) {
			return list;
		}
		for (AbstractForm af: abstractFormList) {
			if (af == null) {
				continue;
			}
			for (Abstract ab: abstractList) {
				if (ab == null) {
					continue;
				}
				if (!ab.hasIdAbstractForms()) {
					continue;
				}
				if (ab.idAbstractForms.contains(af.id)) {
					list.add(af);
					break;
				}
			}
		}
		return list;
	}
	
	// language
	
	public String getCurrentLanguage() {
		// Looks up the Language whose id equals ConfApplication.EVENT_CODE and returns its lang.
		// Falls back to "pl" when the list is empty, the entry is missing or its lang is empty.
		String s;
		if (langList == null || langList.isEmpty()) {
			s = "pl";
		} else {
			Language l = langList.getById(ConfApplication.EVENT_CODE);
			if (l == null || TextUtils.isEmpty(l.lang)) {
				s = "pl";
			} else {
				s = l.lang;
			}			
		}
		return s;
	}
	
	/**
	 * Exact, case-sensitive comparison with getCurrentLanguage, so a null lang gives false.
	 */
	public boolean isCurrentLanguage(String lang) {
		return getCurrentLanguage().equals(lang);
	}
	
	public String getLanguageEventCode(String lang) {
		
		// Returns the id of the first entry whose lang ends with the argument, so langList order
		// decides between several matches; null when nothing matches or the list is empty.
		if (langList == null || langList.isEmpty()) {
			return null;
		}
		for (Language l: langList) {
			if (l == null) {
				continue;
			}
			if (l.lang == null) {
				continue;
			}
			if (l.lang.endsWith(lang)) {
				return l.id;
			}
		}
		return null;
	}
	
}
