/*
 * Robolectric tests of the news module, opened from the home tile at position 3. The first test
 * marks news "n1" as read before the home starts. It then checks the list order and row colours,
 * and that the news tile's animation, present at start, is gone after the home is paused and
 * resumed. The second test opens an entry from the list and checks its title, relative date and
 * styled text. Opening activities, reading rows and clicking them go through ContentTest's
 * helpers.
 */
package pl.ixtano.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import pl.ixtano.event.current.ConfApplication;
import pl.ixtano.event.data.NewsEntry;
import pl.ixtano.event.zptchp.R;
import pl.ixtano.util.RelativeDate;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	/**
	 * Index of "Aktualności" in the home grid, the same order that HomeTest checks.
	 */
	private static final int NEWS_TILE = 3;

	/**
	 * Builds a new view for the news tile each call, so the animation read from it is whatever the
	 * adapter sets up at that moment.
	 */
	private static View newsTile(MainActivity main) {
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		return grid.getAdapter().getView(NEWS_TILE, null, grid);
	}

	/**
	 * Colour of a row's first line, built by the list adapter with no convertView.
	 */
	private static int textColour(NewsListActivity list, int position) {
		return ((TextView) ContentTest.list(list).getAdapter().getView(position, null, ContentTest.list(list))
				.findViewById(R.id.firstLine)).getCurrentTextColor();
	}

	@Test
	public void newsListShowsNewestFirstWithReadGreyedAndStopsTheWobble() throws Exception {
		ConfApplication app = HomeSupport.installSampleEvent(true);
		// Only "n1" is stored as read. Row 1 ("Rejestracja otwarta") is expected in body_text_2
		// and the unread row 0 in body_text_1.
		app.getDataManager().saveReadNews(Collections.singleton("n1"));
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		assertNotNull(newsTile(home.get()).getAnimation());

		HomeTest.clickTile(home.get(), NEWS_TILE);
		NewsListActivity list = ContentTest.open(NewsListActivity.class, shadowOf(home.get()).getNextStartedActivity());
		assertEquals("Zmiana sali", ContentTest.row(list, 0, R.id.firstLine));
		assertEquals("Rejestracja otwarta", ContentTest.row(list, 1, R.id.firstLine));
		assertEquals(list.getResources().getColor(R.color.body_text_1), textColour(list, 0));
		assertEquals(list.getResources().getColor(R.color.body_text_2), textColour(list, 1));

		// After the list has been opened, pausing and resuming the home must leave the news tile
		// without an animation.
		home.pause().resume();
		assertNull(newsTile(home.get()).getAnimation());
	}

	@Test
	public void newsEntryShowsTitleRelativeDateAndText() throws Exception {
		NewsListActivity list = ContentTest.open(NewsListActivity.class, ContentTest.fromTile(NEWS_TILE));
		// Row 1 is "Rejestracja otwarta". The started intent carries the entry under "data", read
		// back here so its date can be compared.
		Intent next = ContentTest.clickRow(list, 1);
		NewsEntry entry = (NewsEntry) next.getSerializableExtra("data");
		NewsActivity news = ContentTest.open(NewsActivity.class, next);
		assertEquals("Rejestracja otwarta", ((TextView) news.findViewById(R.id.txtNewsTitle)).getText().toString());
		String date = ((TextView) news.findViewById(R.id.txtNewsSubtitle)).getText().toString();
		// The expected date is computed from the entry's own date with the same helper, so the
		// test does not depend on the current time.
		assertEquals(RelativeDate.getRelativeDate(entry.date), date);
		assertTrue(date.length() > 0);
		CharSequence text = ((TextView) news.findViewById(R.id.txtNewsText)).getText();
		// trim() ignores whitespace around the text. Only the visible words are compared.
		assertEquals("Zapraszamy do rejestracji.", text.toString().trim());
		// The text must be a Spanned whose first StyleSpan is bold and covers exactly the word
		// "rejestracji".
		StyleSpan[] bold = ((Spanned) text).getSpans(0, text.length(), StyleSpan.class);
		assertEquals(Typeface.BOLD, bold[0].getStyle());
		assertEquals("rejestracji", text.subSequence(((Spanned) text).getSpanStart(bold[0]), ((Spanned) text).getSpanEnd(bold[0])).toString());
	}
}
