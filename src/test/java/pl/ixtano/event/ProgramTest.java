/*
 * Robolectric tests of the program module: the program menu, sessions by day, theme and path, the
 * timetable grid, the user's own schedule and the lecturer list. Each test reinstalls the sample
 * event, enters through a home tile or a hand-built intent, and follows the started intents one
 * screen at a time with next() and open(). The static helpers turn lists into their row labels and
 * timetable cells into session ids and margins, and SessionTest imports them. Several tests change
 * live data-manager objects, such as the program bag, program settings or a session's column. They
 * do this before the screen that reads them is built.
 */
package pl.ixtano.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.ixtano.event.current.ConfApplication;
import pl.ixtano.event.data.Day;
import pl.ixtano.event.data.ModuleBag;
import pl.ixtano.event.data.Person;
import pl.ixtano.event.data.Session;
import pl.ixtano.event.zptchp.R;

/** Program by day, theme and path, the timetable, my schedule and the lecturers. */
@RunWith(RobolectricTestRunner.class)
public class ProgramTest {

	/**
	 * The application with the sample event, set up again before each test.
	 */
	ConfApplication app;

	@Before
	public void setUp() throws Exception {
		// The licence is marked accepted, so no dialog comes between the test and the home screen.
		app = HomeSupport.installSampleEvent(true);
	}

	// ---- helpers shared with SessionTest ----

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) throws Exception {
		// The activity class comes from the intent's component. The unchecked cast means the
		// caller's expected type must match, or a ClassCastException follows at the call site.
		assertNotNull("no activity started", intent);
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		// Idling lets work posted during setup, such as filling lists, finish before the caller
		// reads the views.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Consumes the recorded intent: a second call returns the next one started, or null if there
	 * is none.
	 */
	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Clicks the home screen tile with the given title; returns the home screen. */
	static Activity clickTile(String title) {
		// Builds a new home screen on every call, so changes made to the data manager are seen by
		// the grid built here.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Tiles are matched by their ModuleBag title, not by position. The first match is
			// clicked.
			if (title.equals(((ModuleBag) grid.getAdapter().getItem(i)).title)) {
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, 0);
				shadowOf(Looper.getMainLooper()).idle();
				return main;
			}
		}
		// No tile with that title is a test failure, not a silent miss.
		throw new AssertionError("no tile " + title);
	}

	/**
	 * Rows hold one of three item types. Any item that is neither a TwoLine nor a ModuleBag is
	 * cast to Person and labelled by its surname.
	 */
	static String label(Object item) {
		if (item instanceof TwoLineAdapter.TwoLine)
			return ((TwoLineAdapter.TwoLine) item).title;
		if (item instanceof ModuleBag)
			return ((ModuleBag) item).title;
		return ((Person) item).surname;
	}

	/**
	 * Labels in adapter order, read from getItem and not from built views.
	 */
	static List<String> rows(AdapterView<?> list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(label(list.getAdapter().getItem(i)));
		return rows;
	}

	static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.mainListView);
	}

	/**
	 * Day choosers appear as a dialog holding a list with the same id as an activity's main list.
	 */
	static ListView dialogList() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		return (ListView) dialog.findViewById(R.id.mainListView);
	}

	/**
	 * indexOf finds the first row with that label. The failure message lists every row to show
	 * what was there.
	 */
	static void clickRow(AdapterView<?> list, String label) {
		int i = rows(list).indexOf(label);
		assertTrue("no row " + label + " in " + rows(list), i >= 0);
		clickAt(list, i);
	}

	/**
	 * Builds the row view with no convertView, clicks it, then idles so the started intent or
	 * dialog is recorded.
	 */
	static void clickAt(AdapterView<?> list, int i) {
		list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The session cells of a timetable, in the order they were placed. */
	static List<View> cells(Activity timetable) {
		// The timetable's direct children include non-grid views. Only FrameLayout children are
		// treated as day grids, and their children are the cells.
		List<View> cells = new ArrayList<View>();
		ViewGroup days = (ViewGroup) timetable.findViewById(R.id.timetable);
		for (int d = 0; d < days.getChildCount(); d++) {
			if (days.getChildAt(d) instanceof FrameLayout) {
				ViewGroup grid = (ViewGroup) days.getChildAt(d);
				for (int i = 0; i < grid.getChildCount(); i++)
					cells.add(grid.getChildAt(i));
			}
		}
		return cells;
	}

	/**
	 * Each cell's tag is the Session it shows. A cell whose tag is not a Session throws
	 * ClassCastException.
	 */
	static View cell(Activity timetable, String sessionId) {
		for (View c : cells(timetable))
			if (((Session) c.getTag()).id.equals(sessionId))
				return c;
		// An id not present in the grid is a test failure.
		throw new AssertionError("no cell " + sessionId);
	}

	static List<String> cellIds(Activity timetable) {
		List<String> ids = new ArrayList<String>();
		for (View c : cells(timetable))
			ids.add(((Session) c.getTag()).id);
		return ids;
	}

	/**
	 * A cell's position is its margins inside the day's FrameLayout. Horizontal position is
	 * leftMargin.
	 */
	static int left(View cell) {
		return ((FrameLayout.LayoutParams) cell.getLayoutParams()).leftMargin;
	}

	/**
	 * Vertical position is topMargin, so a later start gives a larger value.
	 */
	static int top(View cell) {
		return ((FrameLayout.LayoutParams) cell.getLayoutParams()).topMargin;
	}

	/**
	 * Also asserts that the "Program" tile opens ProgramActivity and not one of its children
	 * directly.
	 */
	ProgramActivity openProgram() throws Exception {
		Intent intent = next(clickTile("Program"));
		assertEquals(ProgramActivity.class.getName(), intent.getComponent().getClassName());
		return open(intent);
	}

	// ---- what a user does ----

	@Test
	public void programListsItsChildrenAndASingleChildOpensAtOnce() throws Exception {
		// The rows are the program's children, with the by-path entry replaced by its visible
		// paths.
		ProgramActivity program = openProgram();
		// by path expands to the visible paths ("Techniczna" is hidden)
		assertEquals(Arrays.asList("Według dni", "Według tematów", "Kliniczna", "Naukowa", "Siatka programu"),
				rows(list(program)));

		ModuleBag bag = app.getDataManager().getProgram();
		// Keeps only the second child ("Według tematów"). The new home built by clickTile then
		// opens ThemesActivity directly, with no program list.
		bag.contents = new ArrayList<ModuleBag>(bag.contents.subList(1, 2));
		Intent intent = next(clickTile("Program"));
		assertEquals(ThemesActivity.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void byDayAsksForTheDayAndListsItsSessionsByTimeThenColumn() throws Exception {
		ProgramActivity program = openProgram();
		clickRow(list(program), "Według dni");
		// The day chooser lists the sample's 2 days.
		ListView days = dialogList();
		assertEquals(2, days.getAdapter().getCount());
		clickAt(days, 1);
		Intent intent = next(program);
		assertEquals(SessionsActivity.class.getName(), intent.getComponent().getClassName());
		// Days are compared by their from field, since the extra is a deserialised copy.
		assertEquals(app.getDataManager().getProgramDays(false).get(1).from, ((Day) intent.getSerializableExtra("day")).from);
		assertEquals(Arrays.asList("Warsztaty", "Zakończenie"), rows(list(open(intent))));

		// The same dialog list is clicked again for day 0. Its three sessions start together and
		// are ordered by column.
		clickAt(days, 0);
		// same start: column 0 before column 1
		assertEquals(Arrays.asList("Sesja chirurgiczna", "Sesja diagnostyczna", "Sesja plenarna"),
				rows(list(open(next(program)))));
	}

	@Test
	public void byThemeListsAllAndTheThemesAndLeadsToTheirSessions() throws Exception {
		ProgramActivity program = openProgram();
		clickRow(list(program), "Według tematów");
		ThemesActivity themes = open(next(program));
		// "Wszystkie" comes before the themes and lists every session of the sample.
		assertEquals(Arrays.asList("Wszystkie", "Chirurgia", "Diagnostyka"), rows(list(themes)));

		clickRow(list(themes), "Diagnostyka");
		assertEquals(Arrays.asList("Sesja diagnostyczna", "Sesja plenarna", "Warsztaty"),
				rows(list(open(next(themes)))));
		clickRow(list(themes), "Wszystkie");
		assertEquals(Arrays.asList("Sesja chirurgiczna", "Sesja diagnostyczna", "Sesja plenarna", "Warsztaty", "Zakończenie"),
				rows(list(open(next(themes)))));
	}

	@Test
	public void byPathLeadsToThePathsSessions() throws Exception {
		// A path row opens SessionsActivity directly, with only that path's sessions.
		ProgramActivity program = openProgram();
		clickRow(list(program), "Naukowa");
		Intent intent = next(program);
		assertEquals(SessionsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Arrays.asList("Sesja diagnostyczna", "Sesja plenarna", "Warsztaty"), rows(list(open(intent))));
	}

	@Test
	public void timetableShowsTheDaysSessionsInTheirColumns() throws Exception {
		ProgramActivity program = openProgram();
		clickRow(list(program), "Siatka programu");
		// The timetable also asks for a day first. Index 0 picks the first day.
		clickAt(dialogList(), 0);
		Intent intent = next(program);
		assertEquals(TimetableActivity.class.getName(), intent.getComponent().getClassName());
		TimetableActivity timetable = open(intent);

		// Cells are added per column, each column in time order: s1 and s3 in column 0, then s2 in
		// column 1.
		assertEquals(Arrays.asList("s1", "s3", "s2"), cellIds(timetable)); // column 0 in time order, then column 1
		View s1 = cell(timetable, "s1"), s2 = cell(timetable, "s2"), s3 = cell(timetable, "s3");
		// Every column has the width of one cell. s1 at left 0 and s2 at left width are side by
		// side, while s3 starts lower and spans 2 columns.
		int width = s1.getLayoutParams().width;
		assertEquals(0, left(s1));
		assertEquals(width, left(s2));
		assertEquals(top(s1), top(s2));
		assertTrue(top(s3) > top(s1));
		assertEquals(2 * width, s3.getLayoutParams().width); // spans both columns

		// Clicking a cell starts SessionActivity with that cell's session under "data".
		s2.performClick();
		Intent session = next(timetable);
		assertEquals(SessionActivity.class.getName(), session.getComponent().getClassName());
		assertEquals("s2", ((Session) session.getSerializableExtra("data")).id);
	}

	@Test
	public void scheduleShowsExactlyTheStarredSessionsOrSaysThereAreNone() throws Exception {
		// The "Mój plan" tile opens the timetable in "userSessions" mode.
		Intent intent = next(clickTile("Mój plan"));
		assertEquals("userSessions", intent.getStringExtra("mode"));
		TimetableActivity empty = open(intent);
		// With nothing starred, the screen shows the no-elements toast and finishes itself.
		assertEquals(app.getString(R.string.session_no_elements), ShadowToast.getTextOfLatestToast());
		assertTrue(empty.isFinishing());

		// Starred sessions are read when the screen is built, so the same intent opened again
		// shows s2 and s4.
		app.getDataManager().saveSession("s2");
		app.getDataManager().saveSession("s4");
		TimetableActivity schedule = open(intent);
		assertTrue(!schedule.isFinishing());
		assertEquals(Arrays.asList("s2", "s4"), cellIds(schedule));
	}

	@Test
	public void lecturersAreListedBySurnameAndLeadToTheirSessions() throws Exception {
		LecturersActivity lecturers = open(next(clickTile("Wykładowcy")));
		assertEquals(Arrays.asList("Kowalski", "Nowak", "Zielińska"), rows(list(lecturers)));

		clickRow(list(lecturers), "Nowak");
		// Nowak leads s4 and gives a lecture in s3
		assertEquals(Arrays.asList("Sesja plenarna", "Warsztaty"), rows(list(open(next(lecturers)))));
	}

	// ---- the rules behind them ----

	@Test
	public void dayChoosersAreSkippedWithSkipDays() throws Exception {
		ProgramActivity program = openProgram();
		// skipDays is changed after the program screen opened. It still applies, because the day
		// chooser is decided on each click.
		app.getDataManager().getProgramSettings().skipDays = true;
		Day first = app.getDataManager().getProgramDays(false).get(0);

		clickRow(list(program), "Według dni");
		Intent byDay = next(program);
		assertEquals(SessionsActivity.class.getName(), byDay.getComponent().getClassName());
		// Both entries go straight to their screens with the first day instead of opening the
		// chooser.
		assertEquals(first.from, ((Day) byDay.getSerializableExtra("day")).from);

		clickRow(list(program), "Siatka programu");
		Intent timetable = next(program);
		assertEquals(TimetableActivity.class.getName(), timetable.getComponent().getClassName());
		assertEquals(first.from, ((Day) timetable.getSerializableExtra("day")).from);
	}

	@Test
	public void timetableLeavesOutEmptyColumnsAndHiddenPaths() throws Exception {
		List<Day> days = app.getDataManager().getProgramDays(false);
		// Built by hand so a day can be chosen without the dialog.
		Intent intent = new Intent(app, TimetableActivity.class);

		// day 2: s5 is only in a hidden path; s6 spans columns 0-1
		intent.putExtra("day", days.get(1));
		TimetableActivity second = open(intent);
		// s5 belongs only to a hidden path and is left out. s6 spans columns 0 and 1, so it is
		// twice the width of s4.
		assertEquals(Arrays.asList("s4", "s6"), cellIds(second));
		assertEquals(2 * cell(second, "s4").getLayoutParams().width, cell(second, "s6").getLayoutParams().width);

		// day 1 with s2 moved to column 3: column 2 is empty and takes no room
		app.getDataManager().getData().sessionList.getById("s2").col = 3;
		intent.putExtra("day", days.get(0));
		TimetableActivity first = open(intent);
		View s2 = cell(first, "s2");
		assertEquals(2 * s2.getLayoutParams().width, left(s2));
	}

	@Test
	public void scheduleCompactsColumnsDayByDayAndFollowsForgetting() throws Exception {
		// Each starred session is in column 1 of its own day. The schedule is expected to drop the
		// empty column 0 on each day, so both appear at left 0.
		app.getDataManager().saveSession("s2"); // column 1 of day 1
		app.getDataManager().saveSession("s5"); // column 1 of day 2
		Intent intent = new Intent(app, TimetableActivity.class).putExtra("mode", "userSessions");
		// The controller is kept so the same activity can be paused and resumed later.
		ActivityController<TimetableActivity> controller = Robolectric.buildActivity(TimetableActivity.class, intent).setup();
		TimetableActivity schedule = controller.get();
		assertEquals(Arrays.asList("s2", "s5"), cellIds(schedule));
		assertEquals(0, left(cell(schedule, "s2")));
		assertEquals(0, left(cell(schedule, "s5")));

		// Forgetting s2 and cycling pause and resume must rebuild the grid of the same instance
		// without it.
		app.getDataManager().forgetSession("s2");
		controller.pause().resume();
		assertEquals(Arrays.asList("s5"), cellIds(schedule));
	}
}
