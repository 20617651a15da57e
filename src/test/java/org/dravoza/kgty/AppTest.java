/*
 * Base class for the app's Robolectric tests. Before each test it starts a StubServer on a free
 * port, points the app at it through the kagu.server property, creates a fresh Device and resets
 * the app's static state. After each test it stops the server, ends the heartbeat threads and
 * clears the property. Subclasses use server and device plus the login helpers, which rely on the
 * PHONE/PASSWORD account.
 */
package org.dravoza.kgty;

import android.widget.EditText;

import java.io.File;
import java.util.Arrays;

import org.dravoza.kgty.activity.KaguActivity;
import org.dravoza.kgty.activity.KaguHomeActivity;
import org.dravoza.kgty.activity.KaguLoginRegActivity;
import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.service.KaguBootHreatService;

import org.dravoza.kgty.host.Device;
import org.dravoza.kgty.stub.StubServer;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Each test runs the app on the device stand-in against its own stub server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected StubServer server;
	protected Device device;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, so servers of different runs never collide;
		// server.url() then names it.
		server = new StubServer(new File("stubs/content")).start(0);
		System.setProperty("kagu.server", server.url());
		device = new Device(null);
		// each test is a new process of the app: its static state starts over (the tests share one JVM)
		Constant._httpflag = true;
		Constant._httpType = 0;
		Constant._userInfo = null;
		Constant.fileUriList.clear();
		Constant._birthdayUriList.clear();
		Constant._birthdayIntroList.clear();
		Constant._historyUriList.clear();
		Constant._festivalUriList.clear();
		Constant._isBeatStop = true;
		Constant._hide = 0;
		Constant._toastTime = 0;
		Constant._isLogin = false;
		Constant._isNeedRefresh = true;
		Constant._festival_count = 0;
		Constant._allContact.clear();
		// _isSmallWindow is private to KaguActivity, so it is set by reflection.
		ReflectionHelpers.setStaticField(KaguActivity.class, "_isSmallWindow", true);
	}

	/**
	 * Eleven digits and six characters, which pass the screens' own format checks before anything
	 * reaches the server.
	 */
	protected static final String PHONE = "13800138000";
	protected static final String PASSWORD = "abc123";

	/** Starts the app with an account on the server and logs in through the login screen. */
	protected KaguHomeActivity loginToHome() {
		server.accounts.add(PHONE, PASSWORD);
		device.launch();
		// logIn waits for the login screen itself, so it also serves after a logout or restart
		// where that screen comes back.
		return logIn();
	}

	/** Logs in from the login screen that start-up reaches. */
	protected KaguHomeActivity logIn() {
		device.runUntil(() -> device.front() instanceof KaguLoginRegActivity, 10000);
		((EditText) device.front().findViewById(R.id.inputusernametext)).setText(PHONE);
		((EditText) device.front().findViewById(R.id.inputsecrettext)).setText(PASSWORD);
		device.click(R.id.loginbutton);
		device.runUntil(() -> device.front() instanceof KaguHomeActivity, 10000);
		return device.front(KaguHomeActivity.class);
	}

	@After
	public void stopServer() {
		server.stop();
		// the heartbeat threads of this test's logins end with it
		Constant._isBeatStop = false;
		// Heartbeat threads are recognised by KaguBootHreatService frames in their stack and
		// interrupted, so none keeps running against the next test's server.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (Arrays.toString(t.getStackTrace()).contains(KaguBootHreatService.class.getName())) {
				t.interrupt();
			}
		}
		// Also undoes tests that pointed kagu.server at an unreachable address, so the next test
		// starts with its own server.
		System.clearProperty("kagu.server");
	}
}
