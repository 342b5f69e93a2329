package pl.ixtano.event;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import pl.ixtano.event.current.ConfApplication;
import pl.ixtano.util.IO;

/** Puts the sample event into the app's files folder, as an update would, and waits on the looper. */
class HomeSupport {

	static final File SAMPLE = new File("stubs/server/data/zptchp2022");

	static ConfApplication installSampleEvent(boolean eulaAccepted) throws Exception {
		ConfApplication app = (ConfApplication) RuntimeEnvironment.getApplication();
		File root = new File(app.getFilesDir(), ConfApplication.EVENT_CODE);
		IO.saveText(new String(java.nio.file.Files.readAllBytes(new File(SAMPLE, "event.json").toPath()), "UTF-8"),
				new File(root, "json/event.json"));
		new File(root, "files").mkdirs();
		for (File f : new File(SAMPLE, "Assets").listFiles())
			IO.copyFile(f, new File(root, "files/" + f.getName()));
		app.getDataManager().event = null; // loaded again from the new event.json
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// no event chooser, no automatic update at start
		prefs.edit().putBoolean("selected_Event", true).putString("keyUpdateFrequency", "0")
				.putBoolean("eulaAccepted", eulaAccepted).commit();
		return app;
	}

	/** Idles the main looper until the condition holds (AsyncHttpClient and image loading post from workers). */
	static boolean waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return true;
			Thread.sleep(50);
		}
		return false;
	}
}
