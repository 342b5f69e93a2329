package pl.ixtano.event;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import confserver.ConfServer;
import pl.ixtano.event.current.ConfApplication;

/**
 * Test helper: one ConfServer stand-in per test JVM, serving a temp copy of stubs/server/data,
 * on the port of "conf.server" (any port when unset), unless a server answers there already. ConfApplication.ROOT_API_URL is read
 * once, when the class loads, so TestServerPlugin calls init() before Robolectric makes each
 * test's application. Robolectric may load this class in several class loaders; the server and
 * its controls live in the first one, reached through a JDK-typed handle in the system
 * properties.
 */
public class TestServer {
	public static final String PASSWORD = "sekret";
	private static final String CONTROL = "conf.server.control";
	private static final Function<String, String> control = create();

	@SuppressWarnings("unchecked")
	private static synchronized Function<String, String> create() {
		Object existing = System.getProperties().get(CONTROL);
		if (existing != null)
			return (Function<String, String>) existing;
		try {
			final File dir = Files.createTempDirectory("confserver").toFile();
			copy(new File("stubs/server/data"), dir);
			final String wanted = System.getProperty("conf.server");
			final ConfServer[] server = { new ConfServer(dir, wanted == null ? 0 : URI.create(wanted).getPort(), PASSWORD) };
			try {
				server[0].start();
			} catch (BindException e) {
				server[0] = null; // a server answers at conf.server already: the tests use it
			}
			final String url = server[0] == null ? wanted : server[0].getUrl();
			Function<String, String> f = new Function<String, String>() {
				@Override
				public synchronized String apply(String cmd) {
					if (cmd.equals("url") || cmd.equals("dir"))
						return cmd.equals("url") ? url : dir.getPath();
					if (server[0] == null)
						throw new IllegalStateException(url + " is not this run's stand-in; run with -Dconf.server=http://127.0.0.1:<free port>/");
					try {
						if (cmd.equals("stop")) server[0].stop();
						else if (cmd.equals("start")) { server[0] = new ConfServer(dir, URI.create(url).getPort(), PASSWORD); server[0].start(); }
						else if (cmd.equals("token")) return server[0].getLastToken();
						else if (cmd.equals("reset")) { for (File c : dir.listFiles()) delete(c); copy(new File("stubs/server/data"), dir); }
						return null;
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
				}
			};
			System.getProperties().put(CONTROL, f);
			return f;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Starts the stand-in once per JVM and points "conf.server" at it again (a test may have
	 * changed it); TestServerPlugin calls this before each test's application is made.
	 */
	public static void init() {
		System.setProperty("conf.server", control.apply("url"));
	}

	/** The server's data folder (a temp copy of stubs/server/data); tests may change it, then reset(). */
	public static File dataDir() {
		return new File(control.apply("dir"));
	}

	/** Event folder of the stand-in, e.g. event("zptchp2022")/Assets. */
	public static File event(String code) {
		return new File(dataDir(), code);
	}

	/** Restores the sample data after a test changed it. */
	public static void reset() {
		control.apply("reset");
	}

	public static void stop() {
		control.apply("stop");
	}

	/** Starts again on the same port. */
	public static void start() {
		control.apply("start");
	}

	public static String lastPushToken() {
		return control.apply("token");
	}

	/**
	 * Puts the sample event (event.json and its Assets) of the given code into the app's event
	 * folder, as a finished update would, and makes the data manager read it again.
	 */
	public static void loadSample(ConfApplication app, String code) throws IOException {
		File root = new File(app.getFilesDir(), code);
		new File(root, "json").mkdirs();
		Files.copy(new File(event(code), "event.json").toPath(), new File(root, "json/event.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
		copy(new File(event(code), "Assets"), new File(root, "files"));
		app.getDataManager().event = null;
	}

	/** Idles the main looper in short steps until the condition holds; fails after 20 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("condition not met in 20 s");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private static void copy(File from, File to) throws IOException {
		if (from.isDirectory()) {
			to.mkdirs();
			for (File f : from.listFiles())
				copy(f, new File(to, f.getName()));
		} else {
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}
}
