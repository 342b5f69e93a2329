package pl.ixtano.event;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Starts the conference server stand-in (TestServer) and sets "conf.server" before Robolectric
 * makes the first application of the run, since ConfApplication reads ROOT_API_URL once, when
 * its class loads. Registered in META-INF/services.
 */
public class TestServerPlugin implements TestEnvironmentLifecyclePlugin {
	@Override
	public void onSetupApplicationState() {
		TestServer.init();
	}
}
