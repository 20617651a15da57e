package org.dravoza.kgty;

import java.io.File;

import org.dravoza.kgty.host.Device;
import org.dravoza.kgty.stub.StubServer;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test runs the app on the device stand-in against its own stub server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected StubServer server;
	protected Device device;

	@Before
	public void startServer() throws Exception {
		server = new StubServer(new File("stubs/content")).start(0);
		System.setProperty("kagu.server", server.url());
		device = new Device(null);
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("kagu.server");
	}
}
