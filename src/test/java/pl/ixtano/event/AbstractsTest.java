/*
 * Robolectric tests for the abstracts module, reached through home tile 7: they walk from forms to
 * themes to abstracts, or from the persons row to one person's abstracts, then check the detail
 * screen, its star and its PDF. Every screen is opened from the intent the previous screen
 * started, so a click that targets the wrong activity fails in ContentTest.open. Downloads are
 * checked through the shadow DownloadManager's recorded requests, and completion is simulated by
 * handing a finished broadcast to the app's registered receivers. Opening a PDF needs a matching
 * activity, which installPdfViewer registers first.
 */
package pl.ixtano.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pl.ixtano.event.current.ConfApplication;
import pl.ixtano.event.zptchp.R;

@RunWith(RobolectricTestRunner.class)
public class AbstractsTest {

	static {
		TestServer.init(); // the app's server address is the stand-in's
	}

	/**
	 * Index of the abstracts tile in the sample event's home grid; ContentTest.fromTile clicks
	 * this position.
	 */
	private static final int ABSTRACTS_TILE = 7;

	/**
	 * Each call installs the sample event again and starts a new home screen, so no test shares a
	 * forms screen with another.
	 */
	private static AbstractFormsActivity forms() throws Exception {
		return ContentTest.open(AbstractFormsActivity.class, ContentTest.fromTile(ABSTRACTS_TILE));
	}

	/**
	 * Builds each row view from the adapter rather than reading visible children, so rows off
	 * screen are included and the list keeps adapter order.
	 */
	private static List<String> rows(android.app.Activity activity) {
		ListView list = ContentTest.list(activity);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(ContentTest.row(activity, i, R.id.firstLine));
		return titles;
	}

	/**
	 * Gives null for a field that is hidden (GONE or INVISIBLE), so a test can assert a field is
	 * absent with assertNull instead of checking visibility separately.
	 */
	private static String text(android.app.Activity activity, int id) {
		TextView view = (TextView) activity.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	/** Plakat, Chirurgia, the abstract "Nowe metody w chirurgii". */
	private static AbstractActivity firstAbstract() throws Exception {
		// Always takes row 0 at each level: the first form, its first theme, then that theme's
		// first abstract.
		ThemesActivity themes = ContentTest.open(ThemesActivity.class, ContentTest.clickRow(forms(), 0));
		AbstractsActivity list = ContentTest.open(AbstractsActivity.class, ContentTest.clickRow(themes, 0));
		return ContentTest.open(AbstractActivity.class, ContentTest.clickRow(list, 0));
	}

	private static DownloadManager downloads(Context context) {
		return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	/**
	 * Probes request ids upward from 0, skipping ids with no request, until it has as many URLs as
	 * the shadow counts; the result is in id order, e.g. one enqueued request gives a one-element
	 * list.
	 */
	private static List<String> requestedUrls(Context context) {
		ShadowDownloadManager dm = shadowOf(downloads(context));
		List<String> urls = new ArrayList<String>();
		for (long id = 0; urls.size() < dm.getRequestCount(); id++)
			if (dm.getRequest(id) != null)
				urls.add(shadowOf(dm.getRequest(id)).getUri().toString());
		return urls;
	}

	/**
	 * Registers an activity that takes ACTION_VIEW for application/pdf on file: URIs, so the
	 * intent the app builds to show a downloaded PDF resolves and is recorded as started.
	 */
	private static void installPdfViewer(Context context) throws Exception {
		ShadowPackageManager pm = shadowOf(context.getPackageManager());
		ComponentName viewer = new ComponentName("pl.pdf.viewer", "pl.pdf.viewer.ViewActivity");
		pm.addActivityIfNotPresent(viewer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("file");
		filter.addDataType("application/pdf");
		pm.addIntentFilterForActivity(viewer, filter);
	}

	/**
	 * URL a PDF is fetched from: root data URL, event code, then "/Abstracts/" and the file, so
	 * "a1.pdf" gives ROOT_DATA_URL + EVENT_CODE + "/Abstracts/a1.pdf".
	 */
	private static String abstractsUrl(String file) {
		return ConfApplication.ROOT_DATA_URL + ConfApplication.EVENT_CODE + "/Abstracts/" + file;
	}

	@Test
	public void formsAreListedWithThePersonRowLast() throws Exception {
		AbstractFormsActivity forms = forms();
		// The three form rows come from the event data; the fourth, persons row is a fixed string
		// resource and stays last.
		assertEquals(List.of("Plakat", "Prezentacja ustna", "Warsztat", forms.getString(R.string.abstract_person_list)), rows(forms));
		// The persons row starts the lecturer list in "abstract" mode, which shows three people
		// for this event.
		Intent persons = ContentTest.clickRow(forms, 3);
		assertEquals("abstract", persons.getStringExtra("mode"));
		LecturersActivity list = ContentTest.open(LecturersActivity.class, persons);
		assertEquals(3, ContentTest.list(list).getAdapter().getCount());
	}

	@Test
	public void formLeadsToItsThemesAndThemeToItsAbstractsOrStraightToAll() throws Exception {
		AbstractFormsActivity forms = forms();
		ThemesActivity themes = ContentTest.open(ThemesActivity.class, ContentTest.clickRow(forms, 0));
		assertEquals(List.of("Chirurgia"), rows(themes));
		AbstractsActivity list = ContentTest.open(AbstractsActivity.class, ContentTest.clickRow(themes, 0));
		assertEquals(List.of("Nowe metody w chirurgii"), rows(list));
		assertEquals("Piotr Wiśniewski (GUMed)", ContentTest.row(list, 0, R.id.secondLine));
		ListView rows = ContentTest.list(list);
		View chalice = rows.getAdapter().getView(0, null, rows).findViewById(R.id.ivLeft);
		assertEquals(View.VISIBLE, chalice.getVisibility());

		// "Warsztat" has no themes: straight to all its abstracts
		ThemesActivity none = ContentTest.open(ThemesActivity.class, ContentTest.clickRow(forms, 2));
		// A form with no themes makes ThemesActivity finish at once and forward to the list of all
		// the form's abstracts, titled with the themes_all string.
		assertTrue(none.isFinishing());
		Intent all = shadowOf(none).getNextStartedActivity();
		assertEquals(none.getString(R.string.themes_all), all.getStringExtra(Intent.EXTRA_TITLE));
		assertEquals(List.of("Analiza przypadków"), rows(ContentTest.open(AbstractsActivity.class, all)));
	}

	@Test
	public void personLeadsToTheirAbstractsSortedByTitle() throws Exception {
		AbstractFormsActivity forms = forms();
		LecturersActivity persons = ContentTest.open(LecturersActivity.class, ContentTest.clickRow(forms, 3));
		assertEquals("prof. dr hab. Jan Kowalski", ContentTest.row(persons, 0, R.id.firstLine));
		AbstractsActivity list = ContentTest.open(AbstractsActivity.class, ContentTest.clickRow(persons, 0));
		// Both abstracts of this person appear, ordered by title alphabetically, not by form.
		assertEquals(List.of("Analiza przypadków", "Nowe metody w chirurgii"), rows(list));
	}

	@Test
	public void abstractShowsItsFields() throws Exception {
		AbstractActivity screen = firstAbstract();
		assertEquals("Nowe metody w chirurgii", text(screen, R.id.txtAbstractTitle));
		String subtitle = text(screen, R.id.txtAbstractSubtitle);
		// The subtitle must end with a time range and the room; the regex accepts any single
		// separator between the two times and anything before them, such as a date.
		assertTrue(subtitle, subtitle.matches(".*\\d\\d:\\d\\d.\\d\\d:\\d\\d, Sala A"));
		// Grouped fields show a heading line and the value line joined by a newline.
		assertEquals("Sesja\nSesja chirurgiczna", text(screen, R.id.txtAbstractSession));
		assertEquals("Nagroda za najlepszy plakat", text(screen, R.id.txtReward));
		assertEquals("Autorzy\nPiotr Wiśniewski (GUMed)", text(screen, R.id.txtAbstractAuthors));
		assertEquals("Prelegenci\nprof. dr hab. Jan Kowalski (Uniwersytet Jagielloński)", text(screen, R.id.txtAbstractLecturers));
		assertEquals("Tematy\nChirurgia", text(screen, R.id.txtAbstractThemes));
		assertEquals("Forma\nPlakat", text(screen, R.id.txtAbstractForm));
		// The extra-text field is hidden because this abstract has none.
		assertNull(text(screen, R.id.txtAdditional));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btnAbstractGet).getVisibility());
	}

	@Test
	public void abstractStarSavesItsSession() throws Exception {
		AbstractActivity screen = firstAbstract();
		Menu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu); // as the action bar builds it
		// Before the click only the unstarred item shows; clicking it must save the abstract's
		// session "s1" and switch the items in the same menu.
		assertFalse(menu.findItem(R.id.action_star_on).isVisible());
		shadowOf(screen).clickMenuItem(R.id.action_star_off);
		assertTrue(((ConfApplication) screen.getApplication()).getDataManager().isSessionSaved("s1"));
		assertTrue(menu.findItem(R.id.action_star_on).isVisible());
	}

	@Test
	public void getAsksForThePdfFromTheServerAndOpensIt() throws Exception {
		AbstractActivity screen = firstAbstract();
		installPdfViewer(screen);
		screen.findViewById(R.id.btnAbstractGet).performClick();
		// One click enqueues exactly one download, for this abstract's PDF, and does not open
		// anything yet.
		assertEquals(List.of(abstractsUrl("a1.pdf")), requestedUrls(screen));

		// the download service reports it done: the PDF opens in the viewer
		DownloadManager.Request request = shadowOf(downloads(screen)).getRequest(0);
		((ShadowDownloadManager.ShadowRequest) Shadow.extract(request)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// delivered as Android does, with the context that registered the receiver (Robolectric passes its base)
		Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
		// Only receivers whose filter has the completion action get the broadcast, with id 0, the
		// first request.
		for (ShadowApplication.Wrapper receiver : shadowOf(screen.getApplication()).getRegisteredReceivers())
			if (receiver.getIntentFilter().hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
				receiver.getBroadcastReceiver().onReceive(screen, done);
		// Lets work the receiver posts to the main looper run before the started activity is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals("application/pdf", view.getType());
		// Only the path is compared: the viewer must get a1.pdf in the app's external Downloads
		// directory.
		assertEquals(new File(screen.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "a1.pdf").toURI().getPath(),
				view.getData().getPath());
	}

	@Test
	public void saveAsksOnceThenRequestsEveryAbstractsPdf() throws Exception {
		AbstractFormsActivity forms = forms();
		// The save action sits in the forms screen's menu and must first ask for confirmation.
		shadowOf(forms).clickMenuItem(R.id.action_save);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(forms.getString(R.string.abstracts_download_title), shadowOf(ask).getTitle().toString());
		// Nothing is requested before the user confirms.
		assertTrue(requestedUrls(forms).isEmpty());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs work posted after the positive button, where the requests are enqueued.
		shadowOf(Looper.getMainLooper()).idle();
		// "Analiza przypadków" has no PDF
		assertEquals(List.of(abstractsUrl("a1.pdf"), abstractsUrl("a2.pdf")), requestedUrls(forms));
		// The latest dialog is still the confirmation, so confirming opens no second dialog.
		assertEquals(ask, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void abstractWithoutSessionOrPdfHidesThemAndHasNoStar() throws Exception {
		// Row 2 is the form without themes, so its started intent is the list of all its
		// abstracts.
		ThemesActivity none = ContentTest.open(ThemesActivity.class, ContentTest.clickRow(forms(), 2));
		AbstractsActivity list = ContentTest.open(AbstractsActivity.class, shadowOf(none).getNextStartedActivity());
		AbstractActivity screen = ContentTest.open(AbstractActivity.class, ContentTest.clickRow(list, 0));
		assertEquals("Analiza przypadków", text(screen, R.id.txtAbstractTitle));
		assertEquals("Autorzy\nprof. dr hab. Jan Kowalski (Uniwersytet Jagielloński)", text(screen, R.id.txtAbstractAuthors));
		// Every optional field of an abstract without session, reward, lecturers, themes or extra
		// text is hidden.
		for (int id : new int[] { R.id.txtAbstractSubtitle, R.id.txtAbstractSession, R.id.txtReward,
				R.id.txtAbstractLecturers, R.id.txtAbstractThemes, R.id.txtAdditional })
			assertNull(text(screen, id));
		// No PDF means the Get button is GONE, not just disabled.
		assertEquals(View.GONE, screen.findViewById(R.id.btnAbstractGet).getVisibility());
		Menu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		// Without a session the star items are not added to the menu at all.
		assertNull(menu.findItem(R.id.action_star_off));
	}

	@Test
	public void getOpensAnAlreadyDownloadedPdfWithoutDownloadingItAgain() throws Exception {
		AbstractActivity screen = firstAbstract();
		installPdfViewer(screen);
		File pdf = new File(screen.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "a1.pdf");
		// createNewFile returns true only if the file did not exist, so the test starts with
		// exactly this empty file in place.
		assertTrue(pdf.createNewFile());
		screen.findViewById(R.id.btnAbstractGet).performClick();
		// An existing file is opened directly: no download request, and the viewer gets
		// Uri.fromFile of that file.
		assertTrue(requestedUrls(screen).isEmpty());
		assertEquals(Uri.fromFile(pdf), shadowOf(screen).getNextStartedActivity().getData());
	}
}
