/*
 * Robolectric tests of the home screen: the licence dialog, the tile grid, the first-start help
 * panel and a tile that needs a password. Each test first installs the sample event through
 * HomeSupport, then builds MainActivity with start() and drives it through views and dialogs.
 * After each click the main looper is idled, so that posted work, such as a started activity or a
 * new dialog, exists before the assertions run. The static helpers start, clickTile and
 * enterPassword keep these steps in one place, and NewsTest reuses clickTile.
 */
package pl.ixtano.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import pl.ixtano.event.current.ConfApplication;
import pl.ixtano.event.zptchp.R;
import pl.ixtano.util.EulaHelper;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * setup() runs create, start and resume, so the grid and any start-up dialog exist when this
	 * returns. Each call builds a new activity instance. Tests call it twice to check what the
	 * first run saved.
	 */
	static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Views of the frame (activity_base); the activity's own findViewById looks only inside its content. */
	static View frame(Activity activity, int id) {
		// The decor view is the root of the whole window, so this also reaches views outside the
		// activity's content view.
		return activity.getWindow().getDecorView().findViewById(id);
	}

	/**
	 * position is the adapter index. getView with a null convertView builds a new tile view to
	 * pass as the clicked view. Without the idle, the started activity or password dialog might
	 * not be recorded yet.
	 */
	static void clickTile(MainActivity main, int position) {
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Acts on the most recent AlertDialog and assumes its custom view is the EditText. The idle
	 * lets the positive button's handler finish before the caller checks the result.
	 */
	static void enterPassword(String password) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void licenceShowsOnceUntilAccepted() throws Exception {
		// Passing false leaves the licence unaccepted, so the first start must show the licence
		// dialog.
		ConfApplication app = HomeSupport.installSampleEvent(false);
		start();
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.eula_text), shadowOf(eula).getMessage().toString());
		eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(EulaHelper.hasAcceptedEula(app));

		// A second start must not create a new dialog, so the latest dialog is still the same
		// object as before.
		start();
		assertSame(eula, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void decliningTheLicenceClosesTheApp() throws Exception {
		// Declining must finish the activity and must not store acceptance.
		ConfApplication app = HomeSupport.installSampleEvent(false);
		MainActivity main = start();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		assertFalse(EulaHelper.hasAcceptedEula(app));
	}

	@Test
	public void homeShowsOneTilePerVisibleModuleWithIconColourAndTitle() throws Exception {
		// The expected titles are the sample event's visible modules in order, 12 in all, so the
		// count check also rules out extra or missing tiles.
		HomeSupport.installSampleEvent(true);
		MainActivity main = start();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		ListAdapter tiles = grid.getAdapter();
		// events chooser first, hidden and unknown modules and the ads left out, settings last
		String[] titles = { "Wydarzenia", "Informacje", "Dla uczestników", "Aktualności", "Program", "Mój plan",
				"Wykładowcy", "Streszczenia", "Mapa", "Partner", "Głosowanie", "Ustawienia" };
		// Each tile's view is built once and kept, so the colour checks below read the same views.
		assertEquals(titles.length, tiles.getCount());
		View[] views = new View[titles.length];
		for (int i = 0; i < titles.length; i++) {
			views[i] = tiles.getView(i, null, grid);
			assertEquals(titles[i], ((TextView) views[i].findViewById(R.id.text)).getText().toString());
			assertNotNull(((ImageView) views[i].findViewById(R.id.image)).getDrawable());
		}
		// each tile keeps its own colour: "Informacje" c_blue, the settings tile the colour "settings"
		assertEquals(Color.rgb(30, 90, 170), tileColour(views[1]));
		assertEquals(Color.rgb(90, 90, 90), tileColour(views[11]));
		// "Dla uczestników" has no colour, only the background "green"
		ImageView bg = (ImageView) views[2].findViewById(R.id.bg_image);
		// Robolectric records which resource a drawable was loaded from, so the test can check
		// that the green background resource was used.
		assertEquals(R.drawable.bg_icon_green, shadowOf(bg.getDrawable()).getCreatedFromResId());
	}

	/**
	 * Assumes a coloured tile's background is a GradientDrawable and reads the default colour of
	 * its ColorStateList. Any other drawable type throws ClassCastException.
	 */
	private static int tileColour(View tile) {
		ImageView bg = (ImageView) tile.findViewById(R.id.bg_image);
		return ((GradientDrawable) bg.getDrawable()).getColor().getDefaultColor();
	}

	@Test
	public void firstStartHelpShowsOnceAndItsButtonClosesIt() throws Exception {
		HomeSupport.installSampleEvent(true);
		MainActivity main = start();
		// The help panel is part of the frame layout, so it is looked up through frame() and not
		// main.findViewById.
		View help = frame(main, R.id.helpContainer);
		assertEquals(View.VISIBLE, help.getVisibility());
		help.findViewById(R.id.btnSkipHelp).performClick();
		assertEquals(View.GONE, help.getVisibility());

		// A new start keeps the panel hidden, which shows that dismissing it was stored.
		assertEquals(View.GONE, frame(start(), R.id.helpContainer).getVisibility());
	}

	@Test
	public void restrictedTileOpensForTheServicePassword() throws Exception {
		HomeSupport.installSampleEvent(true);
		MainActivity main = start();
		// Tile 2 is "Dla uczestników". Clicking it must start no activity until a password is
		// accepted.
		clickTile(main, 2);
		assertNull(shadowOf(main).getNextStartedActivity());
		// The password is sent in upper case, so this also checks that the local match ignores
		// case.
		enterPassword(HomeSupport.SERVICE_PASSWORD.toUpperCase());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ContentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Dla uczestników", next.getStringExtra(Intent.EXTRA_TITLE));
		// the app holds no readable copy of the password
		for (java.lang.reflect.Field f : R.string.class.getFields())
			assertFalse(f.getName(), main.getString(f.getInt(null)).toLowerCase().contains(HomeSupport.SERVICE_PASSWORD));
	}

	@Test
	public void restrictedTileAsksTheServerForOtherPasswords() throws Exception {
		HomeSupport.installSampleEvent(true);
		final MainActivity main = start();
		// Neither a wrong word nor an empty entry matches locally. Each must reach the server and
		// come back as the authorisation error dialog.
		for (String wrong : new String[] { "zle", "" }) {
			clickTile(main, 2);
			enterPassword(wrong);
			// The server answers off the main thread, so waitFor polls until the error dialog's
			// title appears.
			TestServer.waitFor(() -> main.getString(R.string.authorize_error_title).equals(
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
			assertNull(shadowOf(main).getNextStartedActivity());
		}
		// TestServer.PASSWORD is a password only the server accepts.
		clickTile(main, 2);
		enterPassword(TestServer.PASSWORD);
		// peekNextStartedActivity does not consume the intent, so the following
		// getNextStartedActivity still returns it.
		TestServer.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals("Dla uczestników", shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_TITLE));
	}
}
