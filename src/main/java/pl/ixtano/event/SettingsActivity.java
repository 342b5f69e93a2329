/*
 * Shows the app's preference screen from the settings XML, keeps the summaries of the
 * update-frequency and language lists in step with the stored values, and reacts to taps and
 * preference changes. onCreate applies the stored locale, inflates the preferences, removes the
 * language category and the license entry when the build flags turn them off, and registers this
 * activity as click listener. onResume and onPause register and unregister it as change listener,
 * so stored changes are handled only while the screen is in the foreground. A long press on one
 * list row opens a password-checked dialog that changes the event code.
 */
package pl.ixtano.event;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.splunk.mint.Mint;
import com.yariksoffice.lingver.Lingver;

import java.util.Arrays;
import java.util.List;

import pl.ixtano.event.current.ConfApplication;
import pl.ixtano.event.zptchp.BuildConfig;
import pl.ixtano.event.zptchp.R;
import pl.ixtano.util.Convert;
import pl.ixtano.util.EulaHelper;

public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener, SharedPreferences.OnSharedPreferenceChangeListener {


	Preference mHelpPreference, mAboutPreference, mLicensePreference, mSuggestionPreference;
	CheckBoxPreference mErrorsPreference;
	/**
	 * Kept as fields so onSharedPreferenceChanged can refresh their summaries; assigned in
	 * onCreate, which runs before the change listener is registered in onResume.
	 */
	ListPreference mFrequencyPreference, mLanguagePreference;
	
	/**
	 * Maps a stored value to display text by position: the value's index in the keys array selects
	 * the entry at the same index in the values array, e.g. a value at index 2 of the keys gives
	 * values[2]. Returns "-" when the value is not among the keys or the values array is too short
	 * for that index.
	 */
	private String getTranslation(String nameToTranslate, int keysArrayResourceId, int valuesArrayResourceId) {
		List<String> keysArray = Arrays.asList(getResources().getStringArray(keysArrayResourceId));
		List<String> valuesArray = Arrays.asList(getResources().getStringArray(valuesArrayResourceId));

		int indexToReturn = keysArray.indexOf(nameToTranslate);

		if (indexToReturn >= 0 && indexToReturn < valuesArray.size()) {
			return valuesArray.get(indexToReturn);
		}		
		return "-";
	}

	/**
	 * Retries with defaultValue when the first lookup gives "-" or an empty string; if the default
	 * is also unknown, the result is still "-".
	 */
	private String getTranslation(String nameToTranslate, String defaultValue, int keysArrayResourceId, int valuesArrayResourceId) {
		String localeName = getTranslation(nameToTranslate, keysArrayResourceId, valuesArrayResourceId);

		if (TextUtils.isEmpty(localeName) || localeName.equalsIgnoreCase("-")) {
			localeName = getTranslation(defaultValue, keysArrayResourceId, valuesArrayResourceId);
		}

		return localeName;
	}

	private String updateFrequencyToDisplayValue(String value, String defaultValue) {
		// "1" is passed by every caller as the fallback, so an unknown stored frequency shows the
		// display text for "1".
		return getTranslation(value, defaultValue, R.array.listUpdateFrequencyValue, R.array.listUpdateFrequencyDisplay);
	}

	private String updateLanguageToDisplayValue(String value, String defaultValue) {
		return getTranslation(value, defaultValue, R.array.listLanguageValue, R.array.listLanguageDisplay);
	}

	/**
	 * Builds a dialog from dialog_service with a password field and an event-code field prefilled
	 * with ConfApplication.EVENT_CODE. On OK the password goes to ConfAuthorize.isServicePassword;
	 * only on success is the typed code handed to app.changeEventCode, otherwise an error toast
	 * appears and nothing changes.
	 */
	private void showServiceDialog() {
		LayoutInflater li = LayoutInflater.from(this);
		View view = li.inflate(R.layout.dialog_service, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);

		final EditText txtPass = (EditText) view.findViewById(R.id.txtPassword);
		final EditText txtCode = (EditText) view.findViewById(R.id.txtCode);
		
		final ConfApplication app = (ConfApplication) getApplicationContext();
		txtCode.setText(ConfApplication.EVENT_CODE);
		
		// Not cancelable, so Back and outside taps do not close it; only the two buttons do.
		builder.setCancelable(false).setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// The password comparison ignores case, so any casing of the service
						// password is accepted.
						if (!ConfAuthorize.isServicePassword(SettingsActivity.this, txtPass.getText().toString())) {
							Toast.makeText(SettingsActivity.this, R.string.authorize_error_title, Toast.LENGTH_SHORT).show();
						} else {
							String code = txtCode.getText().toString();							
		        			app.changeEventCode(code);
		        			Toast.makeText(SettingsActivity.this, R.string.source_saved, Toast.LENGTH_SHORT).show();		        			
						}

					}
				}).setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();

		alert.show();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Detect selected language from settings
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);			
		// The stored language, or default_locale when keyLanguage has never been saved, is applied
		// before addPreferencesFromResource inflates any preference.
		UIUtils.setLocale(this,	preferences.getString("keyLanguage", getString(R.string.default_locale)));

		// Long click on the row after the last visible preference opens the service dialog
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				
				// 9 is the target row when both optional entries are present; each build flag that
				// is off lowers it by one, matching the removals made later in onCreate. With both
				// flags off the target row is 7.
				int pos = 9;
				
				if (!BuildConfig.HAS_LANGUAGE_SELECTION) {
					pos--;
				}
				
				if (!BuildConfig.HAS_EULA) {
					pos--;
				}
				
				if (position == pos) {
					showServiceDialog();
					// Returning true consumes the long press; every other row returns false and
					// keeps its normal behaviour.
					return true;
				}
				
				return false;
			}
		});

		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Load the settings from an XML resource
		addPreferencesFromResource(R.xml.settings);

		// frequency
		mFrequencyPreference = (ListPreference) getPreferenceScreen().findPreference("keyUpdateFrequency");
		// The summary shows the display text of the stored frequency rather than the raw value.
		mFrequencyPreference.setSummary(updateFrequencyToDisplayValue(getPreferenceScreen().getSharedPreferences().getString("keyUpdateFrequency", "1"), "1"));
		mFrequencyPreference.setOnPreferenceClickListener(this);
		
		// language
		mLanguagePreference = (ListPreference) getPreferenceScreen().findPreference("keyLanguage");
		mLanguagePreference.setSummary(updateLanguageToDisplayValue(getPreferenceScreen().getSharedPreferences().getString("keyLanguage", getString(R.string.default_locale)), getString(R.string.default_locale)));
		mLanguagePreference.setOnPreferenceClickListener(this);

		if (!BuildConfig.HAS_LANGUAGE_SELECTION) {
			// The whole language category is removed from the top-level screen found by
			// settings_preferencescreen_key, so none of its preferences are shown.
			PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference(getResources().getString(R.string.settings_preferencescreen_key));
			Preference preferenceCategory = preferenceScreen.findPreference(getString(R.string.settings_preferencecategory_key));
			preferenceScreen.removePreference(preferenceCategory);			 			
		}
				
		// errors
		mErrorsPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("keySendErrors");
		mErrorsPreference.setOnPreferenceClickListener(this);

		// license
		mLicensePreference = getPreferenceScreen().findPreference("keyLicense");
		
		// findPreference gives null when settings.xml has no keyLicense entry, so the listener is
		// attached only when it exists.
		if (mLicensePreference != null) {
			mLicensePreference.setOnPreferenceClickListener(this);
		}
		
		// Runs after the listener is attached; removal takes the entry off the screen.
		if (!BuildConfig.HAS_EULA) {
			PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference(getResources().getString(R.string.settings_preferencescreen_key));
			Preference license = preferenceScreen.findPreference("keyLicense");
			preferenceScreen.removePreference(license);
		}		
		
		// help
		mHelpPreference = getPreferenceScreen().findPreference("keyHelp");
		mHelpPreference.setOnPreferenceClickListener(this);

		// about		
		mAboutPreference = getPreferenceScreen().findPreference("keyAbout");
		// Fills the version name into the settings_info_version format string.
		mAboutPreference.setSummary(getString(R.string.settings_info_version, UIUtils.getVersionName(this)));
		mAboutPreference.setOnPreferenceClickListener(this);

		// suggestion
		mSuggestionPreference = getPreferenceScreen().findPreference("keySendSuggestion");
		mSuggestionPreference.setOnPreferenceClickListener(this);			
	}

	/**
	 * Dispatches on the key and returns true for handled clicks. The frequency, language and error
	 * preferences also route here but match no branch and fall through to false; their effects
	 * come from onSharedPreferenceChanged.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {

		String key = preference.getKey();

		if (key.equals("keyLicense")) {

			EulaHelper.showEula(true, this, null);
			return true;

		} else if (key.equals("keyHelp")) {

			final SharedPreferences preferences = getPreferenceScreen().getSharedPreferences();
			SharedPreferences.Editor editor = preferences.edit();
			// apply() updates the in-memory preferences at once and writes to disk later, so
			// MainActivity started just below already reads false.
			editor.putBoolean(MainActivity.PREFS_KEY_MAIN_HELP_DISPLAYED, false);
			editor.apply();
			
			Intent mainActivity = new Intent(this, MainActivity.class);
			startActivity(mainActivity);

			return true;

		} else if (key.equals("keyAbout")) {

			// The cast lets Linkify.addLinks add link spans to message itself.
			Spannable message = (Spannable) Html.fromHtml(getString(R.string.settings_info_about_content));

			// 10 dp converted to pixels for the current screen density, used on all four sides.
			int margin = Convert.dpToPx(10, this);
			TextView tv = new TextView(this);
			tv.setText(message);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			tv.setPadding(margin, margin, margin, margin);
			tv.setAutoLinkMask(-1);
			// LinkMovementMethod makes the link spans in the dialog text respond to taps.
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			Linkify.addLinks(message, Linkify.ALL);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.app_name) + " " + UIUtils.getVersionName(this));
			builder.setCancelable(true);
			builder.setNegativeButton(R.string.ok, null);
			builder.setView(tv);
			builder.show();

			return true;

		} else if (key.equals("keySendSuggestion")) {

			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);			
			// The message/rfc822 type limits the chooser to apps that handle that MIME type.
			emailIntent.setType("message/rfc822");
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@conference.example" });
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.settings_privacy_suggestion_email_subject, getString(R.string.app_name)));
			startActivity(Intent.createChooser(emailIntent, getString(R.string.settings_privacy_suggestion)));

		}

		return false;
	}

	/**
	 * Only receives calls while registered, between onResume and onPause.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
	{

		if (key.equals("keyUpdateFrequency")) {

			// Same fallback as in onCreate: unknown values display as frequency "1".
			mFrequencyPreference.setSummary(updateFrequencyToDisplayValue(sharedPreferences.getString(key, "1"), "1"));

		} else if (key.equals("keyLanguage")) {

			String localeValue = sharedPreferences.getString(key, getString(R.string.default_locale));
			mLanguagePreference.setSummary(updateLanguageToDisplayValue(localeValue, getString(R.string.default_locale)));

			ConfApplication app = (ConfApplication) getApplicationContext();			
			// Switching language also switches to that language's event code, when the event has
			// one (not before the first update), and marks data for an update.
			String eventCode = app.getDataManager().getData().getLanguageEventCode(localeValue);
			if (eventCode != null)
				app.changeEventCode(eventCode);			
			app.setUpdatePending(true);
			
			// Lingver stores and applies the new locale after the event code and pending-update
			// flag are set; the activity then finishes.
			Lingver.getInstance().setLocale(this, localeValue);
			
			finish();			
		} else if (key.equals("keySendErrors")) {
			// An unset value counts as true, so error reporting is on by default; switching it
			// starts or closes the Mint session immediately.
			if (sharedPreferences.getBoolean(key, true)) {
				Mint.initAndStartSession(this, ConfApplication.BUGSENSE_API_KEY);
			} else {
				Mint.closeSession(this);
			}
		}

	}

	@Override
	public void onResume() 
	{
		super.onResume();

		SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
		// Paired with the unregister call in onPause so the listener never outlives the visible
		// screen.
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);		
	}

	@Override
	public void onPause() 
	{
		super.onPause();

		SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
		sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
		case android.R.id.home:

			// Up starts MainActivity instead of finishing this one.
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);

			return true;
		default:

			return super.onOptionsItemSelected(item);
		}
	}	
}
