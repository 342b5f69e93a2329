/*
 * Robolectric tests of the session screen. They cover its details and numbered lectures, the two
 * switchable parts, starring into the user's schedule, and the ask and rate buttons that open web
 * pages. Sessions are opened with an intent carrying the live Session from the data manager, and
 * started activities are read with ProgramTest's next() and open(). Many tests change the live
 * ProgramSettings, or stored names, before opening a session, because the screen reads them while
 * it is built. A change made after that is seen only by later clicks.
 */
package pl.ixtano.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.ixtano.event.ProgramTest.cellIds;
import static pl.ixtano.event.ProgramTest.clickAt;
import static pl.ixtano.event.ProgramTest.clickRow;
import static pl.ixtano.event.ProgramTest.dialogList;
import static pl.ixtano.event.ProgramTest.list;
import static pl.ixtano.event.ProgramTest.next;
import static pl.ixtano.event.ProgramTest.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pl.ixtano.event.current.ConfApplication;
import pl.ixtano.event.data.Abstract;
import pl.ixtano.event.data.ProgramSettings;
import pl.ixtano.event.zptchp.R;

/** The session screen, starring, asking a lecturer and rating a lecture. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	/**
	 * The application with the sample event, set up again before each test.
	 */
	ConfApplication app;

	@Before
	public void setUp() throws Exception {
		// Reinstalling for each test discards stored names, starred sessions and settings changed
		// by an earlier test.
		app = HomeSupport.installSampleEvent(true);
	}

	/**
	 * The intent carries the same Session object the data manager holds, so changes made to it
	 * before this call are what the screen shows.
	 */
	SessionActivity openSession(String id) throws Exception {
		Intent intent = new Intent(app, SessionActivity.class);
		intent.putExtra(Intent.EXTRA_TITLE, app.getString(R.string.session_session));
		intent.putExtra("data", app.getDataManager().getData().sessionList.getById(id));
		return open(intent);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * The index-th child of the lectures container. The first test shows that child 0 is lecture
	 * "1. ".
	 */
	static View lecture(Activity session, int index) {
		return ((ViewGroup) session.findViewById(R.id.lectures)).getChildAt(index);
	}

	/**
	 * Throws NullPointerException if the view is absent. Absent parts are checked with
	 * findViewById directly.
	 */
	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Consumes the next started intent, requires it to be WebViewActivity and parses its "url"
	 * extra.
	 */
	static Uri webPage(Activity from) {
		Intent intent = next(from);
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		return Uri.parse(intent.getStringExtra("url"));
	}

	/**
	 * The live settings object: a change here affects every screen or click that reads it
	 * afterwards.
	 */
	ProgramSettings settings() {
		return app.getDataManager().getProgramSettings();
	}

	// ---- what a user does ----

	@Test
	public void sessionShowsItsDetailsAndNumberedLectures() throws Exception {
		// Reaches the session the way a user does, from the first day's list.
		SessionsActivity sessions = open(new Intent(app, SessionsActivity.class)
				.putExtra("day", app.getDataManager().getProgramDays(false).get(0)));
		clickRow(list(sessions), "Sesja chirurgiczna");
		SessionActivity s = open(next(sessions));
		View root = s.findViewById(R.id.workspace);

		// Details are checked with contains or startsWith, so only the parts that matter are
		// fixed.
		assertTrue(text(root, R.id.sessionSubtitle).contains("Sala A"));
		assertTrue(text(root, R.id.lecturers).startsWith("Prowadzący"));
		assertTrue(text(root, R.id.lecturers).contains("prof. dr hab. Jan Kowalski (Uniwersytet Jagielloński)"));
		assertTrue(text(root, R.id.themes).contains("Chirurgia"));
		ViewGroup sponsors = (ViewGroup) s.findViewById(R.id.sponsors);
		// The session has one sponsor, shown as an image.
		assertEquals(1, sponsors.getChildCount());
		assertTrue(sponsors.getChildAt(0) instanceof ImageView);
		assertEquals("Przewodniczący: prof. Kowalski", text(root, R.id.additionalText));

		View first = lecture(s, 0), second = lecture(s, 1);
		// Lectures are numbered from 1, with a trailing space after the dot.
		assertEquals("1. ", text(first, R.id.txtLectureIndex));
		assertEquals("Chirurgia małoinwazyjna", text(first, R.id.txtLectureTitle));
		assertTrue(text(first, R.id.txtLectureHours).length() > 0);
		assertEquals("prof. dr hab. Jan Kowalski (Uniwersytet Jagielloński)", text(first, R.id.txtLectureAuthors));
		assertEquals("2. ", text(second, R.id.txtLectureIndex));
		assertEquals("9:45 - 10:30", text(second, R.id.txtLectureHours));
		assertEquals("Z pokazem", text(second, R.id.txtLectureAdditional));

		// Each abstract becomes a clickable text in the lecture view. Clicking it starts
		// AbstractActivity with that abstract.
		ViewGroup abstracts = (ViewGroup) first.findViewById(R.id.llLectureAbstracts);
		assertEquals(1, abstracts.getChildCount());
		assertEquals("Plakat", ((TextView) abstracts.getChildAt(0)).getText().toString());
		abstracts.getChildAt(0).performClick();
		Intent intent = next(s);
		assertEquals(AbstractActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("a1", ((Abstract) intent.getSerializableExtra("data")).id);
	}

	@Test
	public void switchButtonsMoveBetweenTheScreensAndNoLecturesLeavesOnlyTheFirst() throws Exception {
		SessionActivity s = openSession("s1");
		// The details part is shown first, and the two switch buttons swap the parts.
		assertTrue(shown(s, R.id.detailsPart));
		assertFalse(shown(s, R.id.lecturesPart));
		s.findViewById(R.id.btnSwitchView1).performClick();
		assertTrue(shown(s, R.id.lecturesPart));
		assertFalse(shown(s, R.id.detailsPart));
		s.findViewById(R.id.btnSwitchView2).performClick();
		assertTrue(shown(s, R.id.detailsPart));
		assertFalse(shown(s, R.id.lecturesPart));

		// s2 has no lectures: the lectures part is never built and the first switch button is
		// hidden.
		SessionActivity none = openSession("s2");
		assertNull(none.findViewById(R.id.lecturesPart));
		assertFalse(shown(none, R.id.btnSwitchView1));
		assertTrue(shown(none, R.id.detailsPart));
	}

	@Test
	public void starSavesAndForgetsTheSessionAndTheScheduleFollows() throws Exception {
		// A session whose sponsor list is null must still open.
		app.getDataManager().getData().sessionList.getById("s2").idSponsors = null; // a list the JSON may leave out
		SessionActivity s = openSession("s2");
		// The test keeps its own menu, filled by the activity, so item visibility can be read
		// after each click.
		Menu menu = new RoboMenu(s);
		s.onCreateOptionsMenu(menu); // as the action bar builds it
		assertTrue(menu.findItem(R.id.action_star_off).isVisible());
		assertFalse(menu.findItem(R.id.action_star_on).isVisible());
		Intent schedule = new Intent(app, TimetableActivity.class).putExtra("mode", "userSessions");

		// Starring shows a toast and swaps the visible star item. The schedule opened afterwards
		// holds only s2.
		shadowOf(s).clickMenuItem(R.id.action_star_off);
		assertEquals(app.getString(R.string.session_added), ShadowToast.getTextOfLatestToast());
		assertTrue(menu.findItem(R.id.action_star_on).isVisible());
		assertEquals(java.util.Arrays.asList("s2"), cellIds(open(schedule)));

		// Removing the star empties the schedule, so opening it finishes at once.
		shadowOf(s).clickMenuItem(R.id.action_star_on);
		assertEquals(app.getString(R.string.session_removed), ShadowToast.getTextOfLatestToast());
		assertTrue(menu.findItem(R.id.action_star_off).isVisible());
		assertTrue(open(schedule).isFinishing());
	}

	@Test
	public void askGoesThroughTheLecturerListAndTheNameDialog() throws Exception {
		// s3's lecture has two lecturers; the settings require a name
		SessionActivity s = openSession("s3");
		// This lecture has two lecturers, so asking first shows a list. Index 1 picks the second
		// lecturer.
		lecture(s, 0).findViewById(R.id.btnAsk).performClick();
		clickAt(dialogList(), 1);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TextView name = (TextView) dialog.findViewById(R.id.txtName);
		// With a name required and no email required, only the name field is shown.
		assertEquals(View.VISIBLE, name.getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.txtEmail).getVisibility());
		// The spaces around the name must be trimmed from the fromName parameter.
		name.setText(" Jan Test ");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Uri page = webPage(s);
		assertTrue(page.getPath().endsWith("/Questions/Edit"));
		assertEquals("zptchps3lec3p1", page.getQueryParameter("tag"));
		assertEquals("Jan Test", page.getQueryParameter("fromName"));
		// An email that was not asked for is sent as an empty fromEmail parameter.
		assertEquals("", page.getQueryParameter("fromEmail"));
	}

	@Test
	public void rateOpensTheRatingPageOfTheLecture() throws Exception {
		SessionActivity s = openSession("s1");
		// Rating the second lecture of s1 opens its rating page with the lecture's tag.
		lecture(s, 1).findViewById(R.id.btnRate).performClick();
		Uri page = webPage(s);
		assertTrue(page.getPath().endsWith("/Ratings/Edit"));
		assertEquals("zptchps1lec2", page.getQueryParameter("tag"));
	}

	// ---- the rules behind them ----

	@Test
	public void askSkipsTheListAndDialogWhenNotNeededButAsksForAMissingRequiredField() throws Exception {
		// With a stored name and a single lecturer, asking skips both the list and the dialog and
		// opens the page directly.
		AskHelper.saveName(app, "Anna");
		SessionActivity s = openSession("s1"); // one lecturer, name stored
		lecture(s, 0).findViewById(R.id.btnAsk).performClick();
		Uri page = webPage(s);
		assertEquals("zptchps1lec1p1", page.getQueryParameter("tag"));
		assertEquals("Anna", page.getQueryParameter("fromName"));

		// Once an email is also required, the next click shows the dialog with the stored name
		// filled in and the email field visible, and opens no page.
		settings().useAskRequireEmail = true;
		lecture(s, 0).findViewById(R.id.btnAsk).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Anna", ((TextView) dialog.findViewById(R.id.txtName)).getText().toString());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.txtEmail).getVisibility());
		assertNull(next(s));
	}

	@Test
	public void askAndRateButtonsFollowTheSettingsAndSessionFirstPicksTheScreen() throws Exception {
		// These settings are read while the screen is built, so they are changed before the
		// session opens.
		settings().useAsk = false;
		settings().useRate = false;
		settings().sessionFirst = "Lectures";
		SessionActivity s = openSession("s1");
		assertEquals(View.GONE, lecture(s, 0).findViewById(R.id.btnAsk).getVisibility());
		assertEquals(View.GONE, lecture(s, 0).findViewById(R.id.btnRate).getVisibility());
		// sessionFirst set to "Lectures" opens on the lectures part.
		assertTrue(shown(s, R.id.lecturesPart));
		assertFalse(shown(s, R.id.detailsPart));

		// without lectures the first screen stays
		assertTrue(shown(openSession("s2"), R.id.detailsPart));
	}

	@Test
	public void withoutProgramSettingsEachScreensButtonHasItsDefaultTitle() throws Exception {
		// With no program settings at all, the switch buttons fall back to their default string
		// titles.
		app.getDataManager().getProgram().programSettings = null;
		SessionActivity s = openSession("s1");
		assertEquals(app.getString(R.string.session_info), text(s.findViewById(R.id.workspace), R.id.btnSwitchView1));
		assertEquals(app.getString(R.string.session_lectures), text(s.findViewById(R.id.workspace), R.id.btnSwitchView2));
	}
}
