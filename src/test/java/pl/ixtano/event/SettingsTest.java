/*
 * Drives the settings screen under Robolectric on the sample event and checks what its rows do:
 * value summaries and when an automatic update is due, Wi-Fi-only updates, a language change that
 * also moves the event code, the error-report session, the licence, help, about and suggestion
 * actions, and the service password dialog. setUp installs the event, builds SettingsActivity and
 * drains the main looper. tearDown puts back the static event code and the default locale, since
 * some tests change both and they outlive a single test. Rows are tapped through the list view, so
 * the activity's own click handling runs.
 */
package pl.ixtano.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.splunk.mint.Mint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import pl.ixtano.event.current.ConfApplication;
import pl.ixtano.event.zptchp.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private ConfApplication app;
	private SharedPreferences prefs;
	private SettingsActivity settings;
	/**
	 * Captured when the test instance is made, before any test switches the language, so tearDown
	 * can restore it.
	 */
	private final Locale locale = Locale.getDefault();

	@Before
	public void setUp() throws Exception {
		app = HomeSupport.installSampleEvent(true);
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Marks the home screen's help as already seen before any activity is built, so a help
		// container shown later comes from the help row.
		prefs.edit().putBoolean(MainActivity.PREFS_KEY_MAIN_HELP_DISPLAYED, true).commit();
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Runs whatever the activity posted to the main looper during setup, so the preference
		// rows are there before a test looks them up.
		idle();
	}

	@After
	public void tearDown() {
		// EVENT_CODE is static and outlives the test; the language and service tests set it to
		// "zptchp2023", so it is put back to the sample event's code.
		ConfApplication.EVENT_CODE = "zptchp2022";
		Locale.setDefault(locale);
	}

	private static void idle() {
		// Robolectric's main looper runs queued work only when told to; idle runs everything that
		// is due now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Preference pref(String key) {
		return settings.findPreference(key);
	}

	/** Taps the row of the preference, as the user does. */
	private void click(String key) {
		ListView list = settings.getListView();
		ListAdapter rows = list.getAdapter();
		// The adapter's items are the Preference objects, so rows are found by key and not by
		// position.
		for (int i = 0; i < rows.getCount(); i++) {
			// Calling equals on the wanted key means rows with a null key simply don't match.
			if (key.equals(((Preference) rows.getItem(i)).getKey())) {
				// The clicked view is null and the id is 0; the list's item click listener
				// dispatches to the preference at position i.
				list.performItemClick(null, i, 0);
				idle();
				return;
			}
		}
		// Reached only when no row has the key, for example a preference that is not on the
		// screen.
		fail("no row " + key);
	}

	private AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void summariesShowTheValuesAndUpdateFrequencyDecidesTheAutomaticUpdate() {
		ListPreference frequency = (ListPreference) pref("keyUpdateFrequency");
		assertEquals("Nigdy", frequency.getSummary());
		assertEquals("Polski", pref("keyLanguage").getSummary());
		assertEquals(app.getString(R.string.settings_info_version, "1.0"), pref("keyAbout").getSummary());
		// With the default frequency, no update is due.
		assertFalse(app.getDataManager().isTimeForUpdate());

		// lastUpdate is set to now, so under the daily value about 0 ms of the 86400000 ms day
		// have passed and no update is due.
		prefs.edit().putLong("lastUpdate", System.currentTimeMillis()).commit();
		frequency.setValue("86400000");
		assertEquals("Raz dziennie", frequency.getSummary());
		assertFalse(app.getDataManager().isTimeForUpdate());
		// "1" is the every-start value; it makes the update due even though lastUpdate was just
		// written.
		frequency.setValue("1");
		assertEquals("Przy każdym uruchomieniu", frequency.getSummary());
		assertTrue(app.getDataManager().isTimeForUpdate());
	}

	@Test
	public void wifiOnlyHoldsTheAutomaticUpdateBackWithoutWifi() throws Exception {
		((ListPreference) pref("keyUpdateFrequency")).setValue("1");
		HomeTest.start();
		// Gives background work time to finish before its callbacks run; lastUpdate still at 0
		// shows that no update happened while Wi-Fi-only was on.
		Thread.sleep(300);
		idle();
		assertEquals(0, prefs.getLong("lastUpdate", 0));

		// The row starts checked, so this tap turns Wi-Fi-only off, as the next assertion shows.
		click("keyUpdateOnlyWiFi");
		assertFalse(((CheckBoxPreference) pref("keyUpdateOnlyWiFi")).isChecked());
		HomeTest.start();
		// the version check answered
		TestServer.waitFor(() -> prefs.getLong("lastUpdate", 0) > 0);
		// the update ends here, not in a later test
		TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
	}

	@Test
	public void newLanguageSwitchesLocaleAndEventCodeAndUpdatesOnReturn() {
		// A home activity exists first, so the language change has a screen to return to.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		((ListPreference) pref("keyLanguage")).setValue("en");
		assertEquals("English", pref("keyLanguage").getSummary());
		assertEquals("zptchp2023", ConfApplication.EVENT_CODE);
		assertEquals("en", Locale.getDefault().getLanguage());
		// The language change only marks an update as pending and finishes the settings screen;
		// the update runs once the home screen comes back.
		assertTrue(app.isUpdatePending());
		assertTrue(settings.isFinishing());

		// Stopping and restarting the home activity plays the return from settings, which takes
		// the pending update.
		main.pause().stop().restart();
		assertFalse(app.isUpdatePending());
		TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
	}

	@Test
	public void newLanguageWithoutAnEventForItKeepsTheEventCode() {
		app.getDataManager().getData().langList = null; // as in the shipped event, before the first update
		((ListPreference) pref("keyLanguage")).setValue("en");
		assertEquals("zptchp2022", ConfApplication.EVENT_CODE);
		assertEquals("en", Locale.getDefault().getLanguage());
	}

	@Test
	public void errorReportsStartAndStopTheReportSession() {
		// Starts a session first, so the first tap has one to stop; the second tap starts it
		// again.
		Mint.initAndStartSession(app, "key");
		click("keySendErrors");
		assertFalse(Mint.isSessionActive());
		click("keySendErrors");
		assertTrue(Mint.isSessionActive());
	}

	@Test
	public void licenceShowsTheEulaAgain() {
		click("keyLicense");
		assertEquals(app.getString(R.string.eula_text), shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void helpMakesTheHomeScreenShowItsHelpAgain() {
		click("keyHelp");
		// The help row opens the home screen; building MainActivity from that same intent shows
		// whether the intent asks for help.
		Intent home = shadowOf(settings).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		assertEquals(View.VISIBLE, HomeTest.frame(main, R.id.helpContainer).getVisibility());
	}

	@Test
	public void aboutShowsTheVersion() {
		click("keyAbout");
		assertEquals(app.getString(R.string.app_name) + " 1.0", shadowOf(dialog()).getTitle().toString());
	}

	@Test
	public void suggestionOpensAnEmailChooserToSupport() {
		click("keySendSuggestion");
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent; its first recipient must be the support address.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@conference.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	private void longPressServiceRowAndEnter(String password, String code) {
		ListView list = settings.getListView();
		// Fails here if the service row is not at position 9, instead of long-pressing the wrong
		// row.
		assertEquals("keyService", ((Preference) list.getAdapter().getItem(9)).getKey());
		// Calls the long-click listener directly; true means the press was consumed and the dialog
		// opened.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 9, 9));
		AlertDialog dialog = dialog();
		((EditText) dialog.findViewById(R.id.txtPassword)).setText(password);
		((EditText) dialog.findViewById(R.id.txtCode)).setText(code);
		// The positive button submits both fields; idle then runs the toast and anything else it
		// posted.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void serviceRowChangesTheEventCodeOnlyForTheServicePassword() {
		// A wrong password gives the authorization error toast and leaves the event code
		// unchanged.
		longPressServiceRowAndEnter("zle", "inny");
		assertEquals(app.getString(R.string.authorize_error_title), ShadowToast.getTextOfLatestToast());
		assertEquals("zptchp2022", ConfApplication.EVENT_CODE);

		// With the service password the new code becomes current and is also stored under
		// "keyEventCode".
		longPressServiceRowAndEnter(HomeSupport.SERVICE_PASSWORD, "zptchp2023");
		assertEquals(app.getString(R.string.source_saved), ShadowToast.getTextOfLatestToast());
		assertEquals("zptchp2023", ConfApplication.EVENT_CODE);
		assertEquals("zptchp2023", prefs.getString("keyEventCode", null));
	}
}
