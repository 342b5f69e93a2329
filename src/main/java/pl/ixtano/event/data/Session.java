/*
 * Holds one schedule session: its time window, its column placement in a grid, and lists of ids
 * for linked entries that are turned into object lists on demand through Data. Each ensure method
 * fills its object list or field once from the matching ids and skips the work when the value is
 * already set or there are no ids. The has methods are the null-and-empty checks those ensure
 * methods rely on. Column span and end column are computed on first read and cached. copy produces
 * a session that keeps ids but must resolve its objects again.
 */
package pl.ixtano.event.data;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;

import pl.ixtano.event.UIUtils;
import pl.ixtano.event.current.ConfApplication;

public class Session extends DataEntry {
	private static final long serialVersionUID = 2121424008874269015L;

	public String name;

	public Date from;
	public Date to;

	public boolean hidden;

	public int col;
	/**
	 * Any value below 1, including the default 0, is read as 1 by getColSpan.
	 */
	private int colSpan;
	/**
	 * -1 means not computed yet; after the first getColEnd call the value is cached and does not
	 * follow later changes to col or colSpan.
	 */
	private int colEnd = -1;

	public String affiliation;
	public String additionalText;

	public String idLocation;

	public ArrayList<String> idLecturers;
	public ArrayList<String> idThemes;
	public ArrayList<String> idSponsors;
	public ArrayList<String> idLectures;
	public ArrayList<String> idPaths;

	public ArrayList<Person> lecturers;
	public ArrayList<Theme> themes;
	public ArrayList<Sponsor> sponsors;
	public ArrayList<Lecture> lectures;
	public ArrayList<Path> paths;

	public Color color;
	public String idColor;

	public String roomName;
	public String dateAndLocation;

	public boolean hasColSpan() {
		// Because the span is clamped to at least 1, this is true only for spans of 2 or more.
		return getColSpan() != 1;
	}

	public int getColSpan() {
		// The clamp is written back to the field, so later reads see 1 directly.
		if (colSpan < 1)
			colSpan = 1;

		return colSpan;
	}

	public int getColEnd() {
		// The end column is inclusive: col 2 with span 3 gives 2 + 3 - 1 = 4, meaning columns 2, 3
		// and 4.
		if (colEnd == -1)
			colEnd = col + getColSpan() - 1;

		return colEnd;
	}

	public boolean inDay(Day day) {
		long dayStart = day.from.getTime();
		long dayEnd = day.to.getTime();

		return inDateRange(dayStart, dayEnd);
	}

	public boolean inDateRange(long dateStart, long dateEnd) {
		long sessionStart = from.getTime();
		long sessionEnd = to.getTime();

		// The session must lie wholly inside the range, with both ends inclusive. A session from
		// 9:30 to 10:30 checked against 10:00 to 18:00 gives false even though the two overlap.
		return (sessionEnd <= dateEnd) && (sessionStart >= dateStart);
	}

	public boolean hasAdditionalText() {
		return !TextUtils.isEmpty(additionalText);
	}

	public boolean hasIdLecturers() {
		return (idLecturers != null) && !idLecturers.isEmpty();
	}

	public boolean hasIdLectures() {
		return (idLectures != null) && !idLectures.isEmpty();
	}

	public boolean hasIdPaths() {
		return (idPaths != null) && !idPaths.isEmpty();
	}

	public boolean hasIdThemes() {
		return (idThemes != null) && !idThemes.isEmpty();
	}

	public boolean hasIdSponsors() {
		return (idSponsors != null) && !idSponsors.isEmpty();
	}

	public boolean hasIdColor() {
		return !TextUtils.isEmpty(idColor);
	}

	public boolean hasLecturers() {
		return (lecturers != null) && !lecturers.isEmpty();
	}

	public boolean hasLectures() {
		return (lectures != null) && !lectures.isEmpty();
	}

	public boolean hasPaths() {
		return (paths != null) && !paths.isEmpty();
	}

	public boolean hasThemes() {
		return (themes != null) && !themes.isEmpty();
	}

	public boolean hasSponsors() {
		return (sponsors != null) && !sponsors.isEmpty();
	}

	public boolean hasColor() {
		return color != null;
	}

	public void ensureRoomDateLocationSet(Context context, Data data) {
		// Runs only while dateAndLocation is empty, so the subtitle is built once. A roomName that
		// is already set is kept. Otherwise the room name comes from the Location found by
		// idLocation, or "-" when none is found.
		if (TextUtils.isEmpty(dateAndLocation)) {
			if (TextUtils.isEmpty(roomName)) {
				Location location = data.getById(idLocation, Location.class);

				if (location == null)
					roomName = "-";
				else
					roomName = location.name;
			}

			dateAndLocation = UIUtils.formatSessionSubtitle(from.getTime(),
					to.getTime(), ConfApplication.sdfDayName.format(from),
					roomName, context);
		}
	}

	public void ensureLecturersSet(Data data) {
		// Ids that match no Person are dropped, so the list can be shorter than idLecturers. If
		// every lookup fails, the list stays empty, hasLecturers stays false, and the next call
		// tries again.
		if (hasLecturers() || !hasIdLecturers())
			return;

		lecturers = new ArrayList<Person>(idLecturers.size());

		for (String idLecturer : idLecturers) {
			Person lecturer = data.getById(idLecturer, Person.class);

			if (lecturer != null)
				lecturers.add(lecturer);
		}
	}

	public void ensureSponsorsSet(Data data) {
		if (hasSponsors() || !hasIdSponsors())
			return;

		sponsors = new ArrayList<Sponsor>(idSponsors.size());

		for (String idSponsor : idSponsors) {
			Sponsor sp = data.getById(idSponsor, Sponsor.class);

			if (sp != null)
				sponsors.add(sp);
		}
	}

	public void ensureThemesSet(Data data) {
		if (hasThemes() || !hasIdThemes())
			return;

		themes = new ArrayList<Theme>(idThemes.size());

		for (String idTheme : idThemes) {
			Theme th = data.getById(idTheme, Theme.class);

			if (th != null)
				themes.add(th);
		}
	}

	public void ensureLecturesSet(Data data) {
		if (hasLectures() || !hasIdLectures())
			return;

		lectures = new ArrayList<Lecture>((idLectures == null) ? 0
				: idLectures.size());

		for (String idLecture : idLectures) {
			// Null ids are skipped before the lookup.
			if (idLecture == null)
				continue;

			Lecture lc = data.getById(idLecture, Lecture.class);

			if (lc != null)
				lectures.add(lc);
		}
	}
	
	public void ensurePathsSet(Data data) {
		if (hasPaths() || !hasIdPaths())
			return;
		
		paths = data.getByIds(idPaths, Path.class);
	}
	
	public boolean isAnyPathHidden(Data data) {
		// Paths are resolved first, so the answer can change once the ids resolve. It is false
		// when there are no paths.
		ensurePathsSet(data);
		
		if(!hasPaths())
			return false;
		
		for(Path p : paths) {
			if(p.hidden)
				return true;
		}
		
		return false;
	}
	
	public boolean isOnlyPathHidden(Data data) {
		ensurePathsSet(data);
		
		if(!hasPaths())
			return false;
		
		// True only when there is exactly one path and that path is hidden. Two paths that are
		// both hidden give false.
		if(paths.size() == 1) {
			return paths.get(0).hidden;
		}
		
		return false;
	}

	public void ensureColorSet(Data data) {
		if (hasColor() || !hasIdColor())
			return;

		// If the id matches no Color, color stays null and the lookup runs again on the next call.
		color = data.getById(idColor, Color.class);
	}
	
	/**
	 * Ids and scalar fields are copied; an unset id list stays unset. Resolved object lists and
	 * cached display strings are left unset so they are resolved again. colEnd is not copied, so it
	 * is recomputed from col and colSpan.
	 */
	public static Session copy(Session p) {
		Session s = new Session();

		s.id = p.id;
		s.name = p.name;
		s.affiliation = p.affiliation;
		s.additionalText = p.additionalText;
		s.from = p.from;
		s.to = p.to;
		s.hidden = p.hidden;
		s.col = p.col;
		s.colSpan = p.colSpan;
		s.idColor = p.idColor;
		s.idLocation = p.idLocation;		
		s.idLecturers = p.idLecturers == null ? null : new ArrayList<String>(p.idLecturers);
		s.idLectures = p.idLectures == null ? null : new ArrayList<String>(p.idLectures);
		s.idPaths = p.idPaths == null ? null : new ArrayList<String>(p.idPaths);
		s.idSponsors = p.idSponsors == null ? null : new ArrayList<String>(p.idSponsors);
		s.idThemes = p.idThemes == null ? null : new ArrayList<String>(p.idThemes);

		return s;
	}
}
