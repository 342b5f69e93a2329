package pl.ixtano.event;

import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import pl.ixtano.event.current.ConfApplication;

/** The sample event in the app's files folder, with the first-start questions the test doesn't look at answered. */
class HomeSupport {
	/** The service password; the app holds only its hash. */
	static final String SERVICE_PASSWORD = "serwis2022";

	static ConfApplication installSampleEvent(boolean eulaAccepted) throws Exception {
		ConfApplication app = (ConfApplication) RuntimeEnvironment.getApplication();
		TestServer.loadSample(app, ConfApplication.EVENT_CODE);
		// no event chooser and no automatic update at start
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("selected_Event", true)
				.putString("keyUpdateFrequency", "0").putBoolean("eulaAccepted", eulaAccepted).commit();
		return app;
	}
}
