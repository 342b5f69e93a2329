/*
 * Runs the app's update against the local conference server, which serves a copy of the sample
 * data. The update is started from the menu or by resuming on Wi-Fi, and the tests check the files
 * on disk, the home tiles and the toast that reports the result. Two REST client calls are also
 * made directly. waitForToast polls the main looper until the given text is the latest toast, then
 * clears the toasts so a later wait in the same test can't match an old one. Tests edit
 * version.json and assets in the server's data folder, so it is restored after each test.
 */
package pl.ixtano.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.ixtano.event.TestServer.waitFor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.loopj.android.http.TextHttpResponseHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import pl.ixtano.event.current.ConfApplication;
import pl.ixtano.event.data.ModuleBag;
import pl.ixtano.event.zptchp.R;

/** Update from the conference server (the stand-in) and the REST client's public calls. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * Robolectric makes a fresh application for each test; the field takes that test's instance.
	 */
	private final ConfApplication app = (ConfApplication) RuntimeEnvironment.getApplication();

	@After
	public void restoreServerData() {
		// Copies the sample data back, undoing a changed version.json, an added asset or a removed
		// one.
		TestServer.reset();
	}

	@Test
	public void menuUpdateFetchesEventAndFilesDeletesStaleOnesAndReloadsTiles() throws Exception {
		File files = new File(app.getFilesRootDir(), "files");
		files.mkdirs();
		// A file the server does not list; the update must delete it.
		File stale = new File(files, "old.png");
		assertTrue(stale.createNewFile());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(List.of("settings"), tileTitles(main)); // the shipped event has no modules

		shadowOf(main).clickMenuItem(R.id.action_update);
		waitForToast(R.string.update_success);

		File server = TestServer.event("zptchp2022");
		// The stored event.json must be byte-for-byte the server's.
		assertEquals(read(new File(server, "event.json")), read(new File(app.getFilesRootDir(), "json/event.json")));
		// Every asset the server lists must now exist locally under files.
		for (String name : new File(server, "Assets").list())
			assertTrue(name, new File(files, name).isFile());
		assertFalse(stale.exists());
		// Checks that these tiles are present without fixing their order or the full set.
		assertTrue(tileTitles(main).containsAll(List.of("Program", "Mapa", "Aktualności", "settings")));
	}

	@Test
	public void resumeUpdatesOnWifiWhenDueThenSaysUpToDate() {
		// Without a connected Wi-Fi network the automatic update is held back.
		onWifi();
		// setup() runs through resume, where the due update starts.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		waitForToast(R.string.update_success);
		assertTrue(tileTitles(controller.get()).contains("Program"));

		controller.pause().resume(); // same version on the server
		waitForToast(R.string.update_up_to_date);

		// The server now reports a newer version; the floor image deleted locally must come back,
		// which shows the files were fetched again.
		write(new File(TestServer.event("zptchp2022"), "version.json"), "{\"version\":4}");
		new File(app.getFilesRootDir(), "files/floor0.png").delete();
		controller.pause().resume(); // newer version: fetched again
		waitForToast(R.string.update_success);
		assertTrue(new File(app.getFilesRootDir(), "files/floor0.png").isFile());
	}

	@Test
	public void unreadableVersionAnswerStillUpdates() {
		// The version answer is not JSON; the update must still go ahead and succeed.
		write(new File(TestServer.event("zptchp2022"), "version.json"), "Service Unavailable");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.action_update);
		waitForToast(R.string.update_success);
		assertTrue(tileTitles(main).contains("Program"));
	}

	@Test
	public void failedFileDownloadKeepsTheOldVersionSoTheNextCheckFetchesAgain() throws Exception {
		onWifi();
		// listed, but its URL asks for "x": not found
		File broken = new File(TestServer.event("zptchp2022"), "Assets/x#y.png");
		Files.copy(new File(TestServer.event("zptchp2022"), "Assets/ad1.png").toPath(), broken.toPath());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The missing file makes the whole update fail.
		waitForToast(R.string.update_error);

		// With the broken entry gone, the next resume checks again and succeeds, which shows the
		// failed run did not record the new version.
		assertTrue(broken.delete());
		controller.pause().resume();
		waitForToast(R.string.update_success);
	}

	@Test
	public void stoppedServerGivesErrorAndKeepsTheData() throws Exception {
		// Local data is in place before the server goes down, so there is something the failure
		// must keep.
		TestServer.loadSample(app, "zptchp2022");
		File json = new File(app.getFilesRootDir(), "json/event.json");
		String before = read(json);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestServer.stop();
		try {
			shadowOf(main).clickMenuItem(R.id.action_update);
			waitForToast(R.string.update_error);
		} finally {
			// The server is shared by every test in the JVM, so it is started again even when the
			// wait fails.
			TestServer.start();
		}
		// A failed update leaves event.json, its files and the tiles as they were.
		assertEquals(before, read(json));
		assertTrue(new File(app.getFilesRootDir(), "files/floor0.png").isFile());
		assertTrue(tileTitles(main).contains("Program"));
	}

	@Test
	public void pushTokenAndModuleOrDataReachTheServer() {
		// One slot per request, each filled by its handler's callback; the wait below ends when
		// both are set.
		final String[] got = new String[2];
		ConfRestClient.setFCMToken("token-1", ConfApplication.PUSH_TOPIC, handler(got, 0));
		ConfRestClient.getModuleOrData("files", handler(got, 1));
		waitFor(() -> got[0] != null && got[1] != null);
		// The server answers "true" to a token registration and records the token it got.
		assertEquals("true", got[0]);
		assertEquals("token-1", TestServer.lastPushToken());
		// The body is also the assertion message, so a mismatch shows what the server sent.
		assertTrue(got[1], got[1].contains("\"url\":\"floor0.png\""));
	}

	private static TextHttpResponseHandler handler(final String[] got, final int i) {
		return new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int status, Header[] headers, String body) {
				got[i] = body;
			}

			@Override
			public void onFailure(int status, Header[] headers, String body, Throwable t) {
				// A failure also fills the slot, so the wait ends and the status shows in the
				// failed assertion.
				got[i] = "failure " + status;
			}
		};
	}

	/** Automatic updates run only on Wi-Fi. */
	private void onWifi() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes the active network a connected Wi-Fi network for the app's connectivity checks.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	static void waitForToast(int text) {
		final String expected = RuntimeEnvironment.getApplication().getString(text);
		waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
		// Clearing matters where a test waits twice for the same text, as the resume test does
		// with update_success: without it the second wait would match the first toast at once.
		ShadowToast.reset();
	}

	static List<String> tileTitles(MainActivity main) {
		// Each tile in the home grid is backed by a ModuleBag; its iconTitle is the tile's text.
		ListAdapter adapter = ((GridView) main.findViewById(R.id.gridview)).getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			titles.add(((ModuleBag) adapter.getItem(i)).iconTitle);
		return titles;
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	private static void write(File f, String text) {
		try {
			Files.write(f.toPath(), text.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
