/*
 * The start (README): runs the stub server, points the kagu.server setting at it and, under
 * Robolectric (the device's stand-in), starts the activity that the manifest's MAIN/LAUNCHER
 * intent names; lets start-up run, prints each screen that comes to the front and writes a PNG
 * of the screen reached to target/start.png. Run it with: mvn -B -ntp test -Dtest=Start
 */
package org.dravoza.kgty.host;

import java.io.File;

import org.dravoza.kgty.stub.StubServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The kagu.run system property, 6000 when unset, is passed to Device.run. The stub server is
 * stopped in finally, even when the launch or run throws.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		StubServer server = new StubServer(new File("stubs/content")).start(0);
		System.setProperty("kagu.server", server.url());
		System.out.println("stub server at " + server.url());
		try {
			Device device = new Device(System.out);
			device.launch();
			device.run(Long.getLong("kagu.run", 6000));
			device.screenshot(new File("target/start.png"));
		} finally {
			server.stop();
		}
	}
}
