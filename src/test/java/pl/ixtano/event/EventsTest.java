/*
 * Robolectric tests of switching to another event, both through the events tile's list and through
 * the chooser dialog shown at first start. The chosen event's code goes into the static
 * ConfApplication.EVENT_CODE, which is reset after each test because it outlives the test's
 * application. An event without an id only shows a toast and switches nothing; choosing one with
 * an id loads its modules and files and then restarts the home screen.
 */
package pl.ixtano.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.ixtano.event.TestServer.waitFor;
import static pl.ixtano.event.UpdateTest.tileTitles;
import static pl.ixtano.event.UpdateTest.waitForToast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import pl.ixtano.event.current.ConfApplication;
import pl.ixtano.event.data.EventSource;
import pl.ixtano.event.zptchp.R;

/** Choosing another event: the events tile's list and the chooser at first start. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
	/**
	 * The application of the current test, where the sample event is loaded and the chosen event's
	 * data ends up.
	 */
	private final ConfApplication app = (ConfApplication) RuntimeEnvironment.getApplication();

	@After
	public void restoreEventCode() {
		ConfApplication.EVENT_CODE = "zptchp2022"; // static: it outlives the test's application
	}

	@Test
	public void eventsTileListsEventsAndChoosingOneLoadsIt() throws Exception {
		TestServer.loadSample(app, "zptchp2022");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		// The events tile is found by its title, not a fixed index, so the test holds whatever
		// position the tile has.
		int tile = tileTitles(main).indexOf(app.getString(R.string.events));
		grid.performItemClick(grid.getAdapter().getView(tile, null, grid), tile, tile);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(EventsActivity.class.getName(), intent.getComponent().getClassName());

		EventsActivity events = Robolectric.buildActivity(EventsActivity.class, intent).setup().get();
		ListView list = (ListView) events.findViewById(R.id.mainListView);
		assertEquals(3, list.getAdapter().getCount());

		// Gdańsk has no id yet: a toast, the same event code, and no activity started.
		shadowOf(list).performItemClick(row(list.getAdapter(), "Gdańsk")); // no id yet
		assertEquals(app.getString(R.string.events_soon), ShadowToast.getTextOfLatestToast());
		assertEquals("zptchp2022", ConfApplication.EVENT_CODE);
		assertNull(shadowOf(events).peekNextStartedActivity());

		shadowOf(list).performItemClick(row(list.getAdapter(), "Warszawa"));
		// Loading the chosen event finishes later, so the test waits until the home screen is
		// started again.
		waitFor(() -> shadowOf(events).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(events).getNextStartedActivity().getComponent().getClassName());
		assertEquals("zptchp2023", ConfApplication.EVENT_CODE);
		// Module 1, right after the events tile, comes from the newly loaded event.
		assertEquals("Information", app.getDataManager().getModules().get(1).iconTitle); // after the events tile
		// The new event's files are stored under a directory named by its code.
		assertTrue(new File(app.getFilesDir(), "zptchp2023/files/ad1.png").isFile());
	}

	@Test
	public void firstStartChooserSwitchesToTheChosenEvent() throws Exception {
		TestServer.loadSample(app, "zptchp2022");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog chooser = null;
		// The chooser is the shown AlertDialog whose list uses a TwoLineAdapter; if several match,
		// the last one shown wins.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && ((AlertDialog) d).getListView() != null
					&& ((AlertDialog) d).getListView().getAdapter() instanceof TwoLineAdapter)
				chooser = (AlertDialog) d;
		assertNotNull(chooser);

		shadowOf(chooser).clickOnItem(row(chooser.getListView().getAdapter(), "Warszawa"));
		waitForToast(R.string.update_success);
		// Waits until the app records that the first event choice was made, after the update
		// toast.
		waitFor(() -> EventSelectorHelper.hasSelectedEventForFirstTime(app));
		assertEquals("zptchp2023", ConfApplication.EVENT_CODE);
		assertTrue(tileTitles(main).contains("Information"));
	}

	/**
	 * Finds the row whose EventSource tag has this city; a missing city throws an AssertionError
	 * naming it, so the test fails with a clear message.
	 */
	private static int row(ListAdapter adapter, String city) {
		for (int i = 0; i < adapter.getCount(); i++) {
			EventSource e = (EventSource) ((TwoLineAdapter.TwoLine) adapter.getItem(i)).tag;
			if (city.equals(e.city))
				return i;
		}
		throw new AssertionError(city);
	}
}
