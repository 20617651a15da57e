/*
 * Checks the app's start-up from a fresh launch: it must store auto_login as "0" under
 * system_setup and reach the login screen. With SDK_INT forced to API 32, the receivers for the
 * network-check and auto-login actions must be registered with the app's broadcast permission.
 * With update.version set to 2.0, the update dialog must appear, and its positive button must
 * start KaguUpdateService with the server's APK address. Each test launches first and then polls
 * for the screen or dialog it expects, with a ten-second limit.
 */
package org.dravoza.kgty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.widget.TextView;

import org.dravoza.kgty.activity.KaguLoginRegActivity;
import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.service.KaguUpdateService;
import org.dravoza.kgty.utils.DbUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

public class StartUpTest extends AppTest {

	@Test
	public void freshInstallWritesDefaultsAndReachesLogin() {
		device.launch();
		device.runUntil(() -> device.front() instanceof KaguLoginRegActivity, 10000);
		assertEquals("0", DbUtils.querySharedPreferences("system_setup", device.app,
				new String[] { "auto_login" }).get("auto_login"));
	}

	@Test
	public void beforeAndroid13StartUpHearsOnlyTheAppsOwnBroadcasts() {
		// S_V2 is API 32, the last level before Android 13; it is set before launch so that the
		// registrations checked below are made under it.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
		device.launch();
		int heard = 0;
		for (ShadowApplication.Wrapper w : shadowOf(device.app).getRegisteredReceivers()) {
			// Only receivers for these two actions are counted; other receivers registered at
			// start-up are not checked.
			if (w.intentFilter.hasAction(Constant.ACTION_CHECK_NETWORK) || w.intentFilter.hasAction(Constant.ACTION_LOGIN_AUTO)) {
				assertEquals(Constant.BROADCAST_PERMISSION, w.broadcastPermission);
				heard++;
			}
		}
		// A receiver whose filter holds both actions counts once, so this needs exactly two
		// matching registrations, each holding the permission.
		assertEquals(2, heard);
		// Start-up must still go on to the login screen after registering.
		device.runUntil(() -> device.front() instanceof KaguLoginRegActivity, 10000);
	}

	@Test
	public void newerVersionOffersUpdateAndStartsDownload() {
		// Set before launch, so the version check during start-up already sees 2.0.
		server.settings.setProperty("update.version", "2.0");
		device.launch();
		device.runUntil(() -> device.dialog() != null, 10000);
		assertEquals(device.app.getString(R.string.need_update_alert),
				((TextView) device.dialog().findViewById(R.id.dialog_content)).getText().toString());
		device.click(R.id.dialog_positive);
		// serviceStarts keeps every start in order, so this picks the first start of
		// KaguUpdateService; get() throws if the click started none.
		Intent download = device.serviceStarts.stream()
				.filter(i -> i.getComponent().getClassName().equals(KaguUpdateService.class.getName()))
				.findFirst().get();
		assertEquals(server.url() + "/apk/Kagu.apk", download.getStringExtra("down_load_url"));
	}
}
