/*
 * Turns lists of the event's data into lists of TwoLine rows, one row for each input entry and in
 * the same order; fromMapPoints can also add a leading row and skip some points. The static
 * methods share no state with each other. fromAbstracts is the only one that reads Data from the
 * application's data manager rather than from its arguments. Several methods first call an
 * ensure…Set method on each entry, filling a derived field that is then read for the row text, so
 * the entries themselves are changed as a side effect. Only fromEvents and fromMapPoints accept a
 * null list; the others call size() on it.
 */
package pl.ixtano.event;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import pl.ixtano.event.TwoLineAdapter.TwoLine;
import pl.ixtano.event.current.ConfApplication;
import pl.ixtano.event.data.Abstract;
import pl.ixtano.event.data.AbstractForm;
import pl.ixtano.event.data.Data;
import pl.ixtano.event.data.Day;
import pl.ixtano.event.data.EventSource;
import pl.ixtano.event.data.MapPoint;
import pl.ixtano.event.data.NewsEntry;
import pl.ixtano.event.data.NewsEntryList;
import pl.ixtano.event.data.Person;
import pl.ixtano.event.data.Session;
import pl.ixtano.event.data.SessionList;
import pl.ixtano.event.data.Theme;
import pl.ixtano.event.zptchp.R;
import pl.ixtano.util.RelativeDate;
import pl.ixtano.util.StringTools;

/**
 * Builds the rows of TwoLineAdapter from the event's data; each row keeps the entry it shows as
 * its tag.
 */
public class TwoLineConverter {

	public static ArrayList<TwoLine> fromDays(List<Day> days) {
		ArrayList<TwoLine> list = new ArrayList<TwoLine>(days.size());
		for (Day day : days) {
			// The title is the day name with its first letter upper-cased, and the subtitle is the
			// date; both are formatted from day.from.
			list.add(new TwoLine(StringTools.firstToUpper(ConfApplication.sdfDayName.format(day.from)),
					ConfApplication.sdfDate.format(day.from), true, day, false, false, false, ""));
		}
		return list;
	}

	public static ArrayList<TwoLine> fromThemes(List<Theme> themes) {
		ArrayList<TwoLine> list = new ArrayList<TwoLine>(themes.size());
		for (Theme theme : themes) {
			list.add(new TwoLine(theme.name, null, true, theme, false, false, false, ""));
		}
		return list;
	}

	public static ArrayList<TwoLine> fromSessions(Context context, Data data, ConfDataManager dataManager, SessionList sessions) {
		ArrayList<TwoLine> list = new ArrayList<TwoLine>(sessions.size());
		for (Session session : sessions) {
			// This fills session.dateAndLocation, which is read on the next line as the subtitle;
			// the fifth argument is whether the data manager has the session's id saved.
			session.ensureRoomDateLocationSet(context, data);
			list.add(new TwoLine(session.name, session.dateAndLocation, true, session,
					dataManager.isSessionSaved(session.id), false, false, ""));
		}
		return list;
	}

	public static ArrayList<TwoLine> fromLecturers(List<Person> lecturers) {
		ArrayList<TwoLine> list = new ArrayList<TwoLine>(lecturers.size());
		for (Person person : lecturers) {
			// displayStringWithoutAffiliation has to be set here, before it is read as the title.
			person.ensureDisplayStringWithoutAffiliationSet();
			list.add(new TwoLine(person.displayStringWithoutAffiliation, null, true, person, false, false, false, ""));
		}
		return list;
	}

	public static ArrayList<TwoLine> fromNews(NewsEntryList news, Set<String> readIds) {
		ArrayList<TwoLine> list = new ArrayList<TwoLine>(news.size());
		for (NewsEntry entry : news) {
			// An entry without a date gets a null subtitle. With a null readIds the seventh
			// argument is false for every entry.
			String date = entry.date == null ? null : RelativeDate.getRelativeDate(entry.date);
			list.add(new TwoLine(entry.title, date, true, entry, false, false,
					readIds != null && readIds.contains(entry.id), ""));
		}
		return list;
	}

	public static ArrayList<TwoLine> fromEvents(List<EventSource> events) {
		ArrayList<TwoLine> list = new ArrayList<TwoLine>();
		// A null list gives an empty list instead of throwing.
		if (events == null) {
			return list;
		}
		for (EventSource event : events) {
			String date = event.date == null ? null : ConfApplication.sdfFullDate.format(event.date);
			list.add(new TwoLine(event.city, date, true, event, false, false, false, ""));
		}
		return list;
	}

	public static ArrayList<TwoLine> fromAbstractForms(List<AbstractForm> forms) {
		ArrayList<TwoLine> list = new ArrayList<TwoLine>(forms.size());
		for (AbstractForm form : forms) {
			list.add(new TwoLine(form.name, null, true, form, false, false, false, ""));
		}
		return list;
	}

	public static ArrayList<TwoLine> fromAbstracts(List<Abstract> abstracts) {
		ArrayList<TwoLine> list = new ArrayList<TwoLine>(abstracts.size());
		// Authors are resolved against this Data, so each abstract's authors depend on the data
		// manager's current data.
		Data data = ((ConfApplication) ConfApplication.getAppContext()).getDataManager().getData();
		for (Abstract ab : abstracts) {
			ab.ensureAuthorsSet(data);
			// The subtitle falls back to the affiliation. When there are authors it becomes their
			// display strings joined by commas, so authors "A" and "B" give "A, B".
			String subtitle = ab.affiliation;
			if (ab.hasAuthors()) {
				StringBuilder authors = new StringBuilder();
				for (Person person : ab.authors) {
					person.ensureDisplayStringSet();
					// The separator goes only between names, so the subtitle never starts with a
					// comma.
					if (authors.length() > 0) {
						authors.append(", ");
					}
					authors.append(person.displayString);
				}
				subtitle = authors.toString();
			}
			list.add(new TwoLine(ab.title, subtitle, true, ab, false, ab.hasRewardText(), false, ""));
		}
		return list;
	}

	/**
	 * With showSelectByMap the first row has no tag and starts choosing on the map; the source point
	 * and hidden points are left out.
	 */
	public static ArrayList<TwoLine> fromMapPoints(Context context, List<MapPoint> points, MapPoint source, boolean showSelectByMap) {
		ArrayList<TwoLine> list = new ArrayList<TwoLine>();
		// This row is added before the null check, so a null points list still gives the
		// choose-on-map row.
		if (showSelectByMap) {
			list.add(new TwoLine(context.getString(R.string.map_choose_on_map)));
		}
		if (points == null) {
			return list;
		}
		for (MapPoint point : points) {
			// Points are matched to the source by id, using TextUtils.equals.
			if (point.hidden || (source != null && TextUtils.equals(source.id, point.id))) {
				continue;
			}
			// Map points pass their keywords as the last argument, where every other method passes
			// "".
			list.add(new TwoLine(point.name, point.zName, true, point, false, false, false, point.keywords));
		}
		return list;
	}
}
