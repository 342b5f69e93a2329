/*
 * Robolectric tests of the content module reached through home tile 1, plus helpers other test
 * classes share: fromTile, open, list, clickRow, row, page and find. A screen is only opened from
 * the intent the previous one started, and open fails when that intent targets another activity.
 * The tests cover the chapter list, how each kind of block renders, links to a map, the web and a
 * PDF, the web screen, and how MarkdownView turns bare addresses into links and decides which
 * links leave the view.
 */
package pl.ixtano.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import pl.ixtano.event.current.ConfApplication;
import pl.ixtano.event.zptchp.R;
import pl.ixtano.util.MarkdownView;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {

	/** Sample event installed, home screen started, tile clicked: the intent it starts. */
	static Intent fromTile(int position) throws Exception {
		// Installs the sample event on every call, so each caller starts from the same data.
		HomeSupport.installSampleEvent(true);
		MainActivity main = HomeTest.start();
		HomeTest.clickTile(main, position);
		return shadowOf(main).getNextStartedActivity();
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// Fails early with both class names when the intent targets another screen.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.mainListView);
	}

	/** Clicks a list row as the user does; returns the activity it starts (or null). */
	static Intent clickRow(Activity activity, int position) {
		ListView list = list(activity);
		// Builds a fresh row view and clicks it with its position and an id of 0, as a tap on the
		// list does.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		// Runs work the click posted before reading the started intent; null means nothing was
		// started.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	static String row(Activity activity, int position, int lineId) {
		ListView list = list(activity);
		// The row view is built afresh, so any position works even if that row is not laid out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(lineId)).getText().toString();
	}

	/** The page a MarkdownView was given. */
	static String page(Object webView) {
		// Returns the whole page last given to loadDataWithBaseURL, wrapper included, so tests can
		// also check the wrapper's style such as the text alignment.
		return shadowOf((WebView) webView).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * Depth-first, parent before children and children in order; returns the first match, or null
	 * when there is none.
	 */
	static <T extends View> T find(View root, Class<T> cls) {
		if (cls.isInstance(root))
			return cls.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), cls);
				if (found != null)
					return found;
			}
		return null;
	}

	private static ContentActivity chapters() throws Exception {
		return open(ContentActivity.class, fromTile(1));
	}

	@Test
	public void contentModuleListsItsChaptersAndAChapterOpensItsContent() throws Exception {
		ContentActivity info = chapters();
		ListAdapter rows = list(info).getAdapter();
		assertEquals(5, rows.getCount());
		String[] titles = { "O konferencji", "Plan sali", "Program w PDF", "Dojazd", "Strona WWW" };
		for (int i = 0; i < titles.length; i++)
			assertEquals(titles[i], row(info, i, R.id.firstLine));
		assertEquals("Tekst, HTML, obraz i linki", row(info, 0, R.id.secondLine));

		Intent next = clickRow(info, 0);
		assertEquals("O konferencji", next.getStringExtra(Intent.EXTRA_TITLE));
		// The first chapter opens as another ContentActivity whose list holds five blocks.
		assertEquals(5, list(open(ContentActivity.class, next)).getAdapter().getCount());
	}

	@Test
	public void eachBlockKindShows() throws Exception {
		ContentActivity info = chapters();
		ListAdapter blocks = list(open(ContentActivity.class, clickRow(info, 0))).getAdapter();
		// The adapter items are the block views themselves: a MarkdownView, an HTML block, an
		// ImageView, then two link blocks.
		assertTrue(page(blocks.getItem(0)).contains("<h1>Witamy</h1>"));
		String html = page(blocks.getItem(1));
		assertTrue(html.contains("text-align:center") && html.contains("<b>Towarzystwo</b>"));
		ImageView image = (ImageView) blocks.getItem(2);
		assertNotNull(image.getDrawable());
		// The image height is 90 dp turned into pixels by the display density, with a tolerance of
		// one pixel.
		assertEquals(90 * info.getResources().getDisplayMetrics().density, image.getLayoutParams().height, 1);
		assertTrue(page(blocks.getItem(3)).contains("href=\"mailto:biuro@example.org\">Napisz do biura</a>"));
		assertTrue(page(blocks.getItem(4)).contains("href=\"https://example.org/konferencja\">Strona konferencji</a>"));

		ContentActivity plan = open(ContentActivity.class, clickRow(info, 1));
		MarkdownView full = find(plan.getWindow().getDecorView(), MarkdownView.class);
		ConfApplication app = (ConfApplication) info.getApplication();
		assertTrue(page(full).contains("<img src='file://" + app.getConfAssetManager().getFilePath("files", "full.png") + "'"));
	}

	@Test
	public void blockImageWithInternalLinkOpensIt() throws Exception {
		ContentActivity page = open(ContentActivity.class, clickRow(chapters(), 0));
		ImageView image = (ImageView) list(page).getAdapter().getItem(2);
		// performClick returns true only when a click listener handled it.
		assertTrue(image.performClick());
		Intent view = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.org/partnerzy", view.getDataString());
	}

	@Test
	public void mapUrlAndPdfLinksReachGeoBrowserAndPdf() throws Exception {
		ContentActivity info = chapters();
		Intent geo = clickRow(info, 3);
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		// The map row gives a geo URI with six-decimal coordinates and the place name in
		// parentheses inside the encoded query.
		assertTrue(geo.getDataString(), geo.getDataString().startsWith("geo:50.061400,19.936600?q="));
		assertTrue(Uri.decode(geo.getDataString()).endsWith("(Centrum Kongresowe)"));

		Intent web = clickRow(info, 4);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://example.org/", web.getDataString());

		// no PDF app here: the web viewer is offered for the PDF
		assertEquals(null, clickRow(info, 2));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(info.getString(R.string.pdf_open_remote_question_title), shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent viewer = shadowOf(info).getNextStartedActivity();
		assertEquals("text/html", viewer.getType());
		// Confirming opens an HTML viewer with the PDF's address passed as its url parameter.
		assertTrue(viewer.getDataString().endsWith("?url=https://example.org/program.pdf"));
	}

	@Test
	public void votingOpensItsPageInTheWebScreen() throws Exception {
		WebViewActivity web = open(WebViewActivity.class, fromTile(10));
		WebView page = find(web.getWindow().getDecorView(), WebView.class);
		// Tile 10 opens the web screen, which loads the voting page by URL.
		assertEquals("https://example.org/glosowanie", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void linkifiedTextLinksBareAddressesAndPageLinksOpenOutsideButWebScreenLinksStayIn() throws Exception {
		ContentActivity page = open(ContentActivity.class, clickRow(chapters(), 0));
		ListAdapter blocks = list(page).getAdapter();
		assertTrue(page(blocks.getItem(0)).contains("<a href=\"http://www.example.org/zptchp\">www.example.org/zptchp</a>."));
		WebView mail = (WebView) blocks.getItem(3);
		// A link in shown text returns true and is sent to an ACTION_VIEW activity instead of the
		// view.
		assertTrue(shadowOf(mail).getWebViewClient().shouldOverrideUrlLoading(mail, "mailto:biuro@example.org"));
		assertEquals("mailto:biuro@example.org", shadowOf(page).getNextStartedActivity().getDataString());

		WebViewActivity.startActivity(page, Uri.parse("https://example.org/ankieta"), true);
		WebView web = find(open(WebViewActivity.class, shadowOf(page).getNextStartedActivity()).getWindow().getDecorView(), WebView.class);
		// A page loaded by URL keeps its http(s) links inside the view, so the client returns
		// false.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/ankieta/2"));
	}
}
