/*
 * Covers the home screen and what hangs off it: the daily history panel fed by the stub server,
 * the birthday reminder read from the contacts provider, and the date list of StringUtils.getDate.
 * It also covers the update check with its download and notifications, the shortcut and boot
 * notification from settings, minimising to a notification, the buttons that open each screen with
 * their intent extras, the text pages and sharing, and key handling on the help page. Tests use
 * the device and server shared through AppTest. Some change the server first, through a new
 * StubServer, settings properties or files under server.content, and delete the files they add.
 */
package org.dravoza.kgty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.Data;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.dravoza.kgty.activity.KaguAudioActivity;
import org.dravoza.kgty.activity.KaguCollectActivity;
import org.dravoza.kgty.activity.KaguHomeActivity;
import org.dravoza.kgty.activity.KaguLoginRegActivity;
import org.dravoza.kgty.activity.KaguMessageActivity;
import org.dravoza.kgty.activity.KaguMiniBlogActivity;
import org.dravoza.kgty.activity.KaguPartActivity;
import org.dravoza.kgty.activity.KaguPicActivity;
import org.dravoza.kgty.activity.KaguSetUpActivity;
import org.dravoza.kgty.activity.KaguTextActivity;
import org.dravoza.kgty.activity.KaguUserCenterActivity;
import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.stub.StubServer;
import org.dravoza.kgty.utils.StringUtils;
import org.dravoza.kgty.vo.KaguJsons;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest {

	private String text(int id) {
		return ((TextView) device.front().findViewById(id)).getText().toString();
	}

	private NotificationManager notifications() {
		return (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void todayPanelShowsAndStepsThroughTheServersItems() throws Exception {
		// today's history on a server of its own
		File content = Files.createTempDirectory("content").toFile();
		// Element 0 of StringUtils.getDate() names today's history folder, and the picture is
		// copied from the shared server's content.
		File dir = new File(content, "storage1/FrontShow/History/" + StringUtils.getDate().get(0));
		dir.mkdirs();
		Files.copy(new File(server.content, "storage1/FrontShow/History/1216/1.png").toPath(), new File(dir, "1.png").toPath());
		// Two items: the first has a preview image, and the second has an empty prev. Their des
		// values are what the panel shows.
		Files.write(new File(dir, "index.json").toPath(), ("{\"temlist\":[{\"path\":\"h/1\",\"prev\":\"http://203.0.113.10/"
				+ "storage1/FrontShow/History/" + dir.getName() + "/1.png\",\"des\":\"one\",\"wlim\":\"9\"},"
				+ "{\"path\":\"h/2\",\"prev\":\"\",\"des\":\"two\",\"wlim\":\"9\"}]}").getBytes(StandardCharsets.UTF_8));
		// The shared server is replaced by one serving this directory. The kagu.server property
		// points the app at it, which must happen before loginToHome so the home screen fetches
		// from it.
		server.stop();
		server = new StubServer(content).start(0);
		System.setProperty("kagu.server", server.url());

		loginToHome();
		// Waits for the first item's picture before the counter and text are read.
		device.runUntil(() -> ((ImageView) device.front().findViewById(R.id.hisPic)).getDrawable() != null, 10000);
		// The counter reads current/total, so "1/2" is the first of two items.
		assertEquals("1/2", text(R.id.his_count));
		assertEquals("one", text(R.id.hisDes));
		device.click(R.id.hisNext);
		assertEquals("2/2", text(R.id.his_count));
		assertEquals("two", text(R.id.hisDes));
		// Stepping past the last item wraps back to the first.
		device.click(R.id.hisNext);
		assertEquals("one", text(R.id.hisDes));
		device.click(R.id.hisMessage);
		Intent sent = device.front(KaguMessageActivity.class).getIntent();
		// The message screen gets channel "109", the item's des as the SMS text, and the item
		// itself, whose path is checked.
		assertEquals("109", sent.getStringExtra("channel"));
		assertEquals("one", sent.getStringExtra("smsTxt"));
		assertEquals("h/1", ((KaguJsons) sent.getSerializableExtra("temInfo")).getPath());
	}

	/** A birthday row: as the phone's contacts app writes it (a date) or as this app does (epoch ms). */
	private void birthday(long rawContact, String data1) {
		ContentValues v = new ContentValues();
		v.put(Data.RAW_CONTACT_ID, rawContact);
		v.put(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
		v.put(Event.START_DATE, data1);
		// START_DATE carries whichever form is given, and TYPE_BIRTHDAY is what marks the row as a
		// birthday.
		v.put(Event.TYPE, Event.TYPE_BIRTHDAY);
		device.app.getContentResolver().insert(Data.CONTENT_URI, v);
	}

	@Test
	public void birthdayPanelCountsBirthdaysWrittenAsDatesAndAsMilliseconds() throws Exception {
		ContentResolver cr = device.app.getContentResolver();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 1);
		// Tomorrow in 1992, written as a date string. Only month and day can match today's window,
		// since the year differs.
		day.set(Calendar.YEAR, 1992);
		birthday(FriendsTest.contact(cr, "张三", "13811112222"), new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()));
		day = Calendar.getInstance();
		day.set(Calendar.YEAR, 1992);
		// Today in 1992 as epoch milliseconds. Both forms must count, giving the reminder string
		// with 2.
		birthday(FriendsTest.contact(cr, "李四", "13933334444"), String.valueOf(day.getTimeInMillis()));
		loginToHome();
		device.runUntil(() -> device.front().findViewById(R.id.birth_view).getVisibility() == View.VISIBLE, 10000);
		assertEquals(device.app.getString(R.string.birthdayRemind, 2), text(R.id.birthday_remind_text));
	}

	@Test
	public void onAMonthsLastDayTheDayAfterTomorrowIsTheSecond() {
		TimeZone zone = TimeZone.getDefault();
		try {
			// a zone in which now is noon of a month's last day: this month's, or the last one's if nearer
			long now = System.currentTimeMillis();
			Calendar end = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			// The UTC calendar moves to the last day of this month at hour 12, with minutes and
			// seconds kept from now.
			end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
			end.set(Calendar.HOUR_OF_DAY, 12);
			// If this month's end is more than 16 days ahead, the previous month's is nearer. For
			// example, at the 3rd the end is about 27 days ahead, so the offset becomes about
			// three days back instead.
			if (end.getTimeInMillis() - now > 16L * 24 * 3600 * 1000) {
				end.add(Calendar.MONTH, -1);
				end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
			}
			// Neither offset passes 16 days, which is 1,382,400,000 ms and under
			// Integer.MAX_VALUE, so the int cast keeps it. Local wall time then reads noon on that
			// last day.
			TimeZone.setDefault(new SimpleTimeZone((int) (end.getTimeInMillis() - now), "month's end"));
			Calendar after = Calendar.getInstance();
			after.add(Calendar.DATE, 2);
			// Two days after a month's last day is the 2nd of the next month; for example, 30 June
			// gives "0702". getDate().get(4) must produce that MMdd.
			assertEquals(new SimpleDateFormat("MMdd").format(after.getTime()), StringUtils.getDate().get(4));
		} finally {
			// The default zone is restored even on failure, so later tests see the real one.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void checkUpdateOffersTheNewVersionAndDownloadsIt() throws Exception {
		loginToHome();
		// an apk past 21 MB, whose percent must not overflow
		byte[] bytes = new byte[22 << 20];
		new Random(1).nextBytes(bytes);
		File big = new File(server.content, "apk/Big.apk");
		big.deleteOnExit();
		Files.write(big.toPath(), bytes);
		server.settings.setProperty("update.apk", "/apk/Big.apk");
		// The stub advertises this file and version 2.0, which the app must offer as an update.
		server.settings.setProperty("update.version", "2.0");
		device.click(R.id.checkUp);
		device.runUntil(() -> device.dialog() != null && device.dialog().findViewById(R.id.dialog_positive) != null, 10000);
		device.click(R.id.dialog_positive);
		File apk = new File(device.app.getFilesDir(), "Kagu.apk");
		// Done only when notification 1 shows the install ticker and the file has every byte; its
		// content is then compared in full.
		device.runUntil(() -> shadowOf(notifications()).getNotification(1) != null
				&& shadowOf(notifications()).getNotification(1).tickerText.equals(device.app.getString(R.string.notif_stat_title_install))
				&& apk.length() == bytes.length, 20000);
		assertArrayEquals(bytes, Files.readAllBytes(apk.toPath()));
		// Removed here, with deleteOnExit as a backstop if an assertion fails first.
		big.delete();

		server.settings.setProperty("update.version", "1.0");
		// With 1.0 advertised, the check must end in the no-update toast.
		device.click(R.id.checkUp);
		device.runUntil(() -> device.app.getString(R.string.unneed_update_alert).equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	@Test
	public void updateSentWithoutItsLengthStillEndsInTheInstallNotification() throws Exception {
		loginToHome();
		byte[] bytes = Files.readAllBytes(new File(server.content, "apk/Kagu.apk").toPath());
		server.settings.setProperty("update.version", "2.0");
		device.click(R.id.checkUp);
		device.runUntil(() -> device.dialog() != null && device.dialog().findViewById(R.id.dialog_positive) != null, 10000);
		// Set only after the offer dialog is up, so the check is answered normally and only the
		// download is sent without a length.
		server.settings.setProperty("chunked", "true");
		device.click(R.id.dialog_positive);
		File apk = new File(device.app.getFilesDir(), "Kagu.apk");
		device.runUntil(() -> shadowOf(notifications()).getNotification(1) != null
				&& shadowOf(notifications()).getNotification(1).tickerText.equals(device.app.getString(R.string.notif_stat_title_install)), 20000);
		assertArrayEquals(bytes, Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void updateAnsweredByAWapPageEndsInTheFailedNotification() throws Exception {
		loginToHome();
		File page = new File(server.content, "apk/gateway.wml");
		page.deleteOnExit();
		Files.write(page.toPath(), "<wml><card><p>error</p></card></wml>".getBytes(StandardCharsets.UTF_8));
		server.settings.setProperty("update.apk", "/apk/gateway.wml");
		server.settings.setProperty("update.version", "2.0");
		device.click(R.id.checkUp);
		device.runUntil(() -> device.dialog() != null && device.dialog().findViewById(R.id.dialog_positive) != null, 10000);
		device.click(R.id.dialog_positive);
		// A failed download still shows the install ticker on notification 1.
		device.runUntil(() -> shadowOf(notifications()).getNotification(1) != null
				&& shadowOf(notifications()).getNotification(1).tickerText.equals(device.app.getString(R.string.notif_stat_title_install)), 20000);
		// the failed one: tapping it installs nothing
		assertEquals(null, shadowOf(shadowOf(notifications()).getNotification(1).contentIntent).getSavedIntent().getAction());
		page.delete();
	}

	@Test
	public void settingsMakeTheShortcutAndTheBootNotificationThatStartTheApp() throws Exception {
		loginToHome();
		device.click(R.id.setUp);
		device.click(R.id.shortcut);
		Intent install = shadowOf(device.app).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).findFirst().get();
		Intent launch = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		// The shortcut must start the package's own launch component.
		assertEquals(device.app.getPackageManager().getLaunchIntentForPackage(device.app.getPackageName()).getComponent(),
				launch.getComponent());

		device.click(R.id.autostart);
		device.front(KaguSetUpActivity.class).finish();
		device.run(200);
		// Autostart is switched on and the settings screen closed before the boot broadcast is
		// sent by hand.
		device.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		device.runUntil(() -> shadowOf(notifications()).getNotification(Constant.NOTIFACTION_ID) != null, 5000);
		Intent opens = shadowOf(shadowOf(notifications()).getNotification(Constant.NOTIFACTION_ID).contentIntent).getSavedIntent();
		// The boot notification must open the same component as the shortcut.
		assertEquals(launch.getComponent(), opens.getComponent());
	}

	@Test
	public void leavingTheAppMinimisesToANotificationThatBringsItBack() throws Exception {
		// The account exists on the stub server before launch, so logIn can sign in after the
		// register screen is closed.
		server.accounts.add(PHONE, PASSWORD);
		device.launch();
		device.runUntil(() -> device.front() instanceof KaguLoginRegActivity, 10000);
		device.click(R.id.registernowbutton);
		assertEquals("opening a screen is no minimising", null, shadowOf(notifications()).getNotification(Constant.NOTIFACTION_ID));
		device.front().finish();
		device.run(200);
		assertEquals("closing a screen is no minimising", null, shadowOf(notifications()).getNotification(Constant.NOTIFACTION_ID));
		KaguHomeActivity home = logIn();
		// Only the home key counts as leaving, so only now is the notification posted.
		device.home();
		Notification small = shadowOf(notifications()).getNotification(Constant.NOTIFACTION_ID);
		assertNotNull(small);
		device.open(small.contentIntent);
		// Opening the notification brings back the same home instance and removes the
		// notification.
		assertEquals(home, device.front());
		assertEquals(null, shadowOf(notifications()).getNotification(Constant.NOTIFACTION_ID));
	}

	@Test
	public void homeOpensEachScreen() {
		loginToHome();
		int[] buttons = { R.id.pic, R.id.expression, R.id.audio, R.id.part, R.id.sendSms, R.id.sendMiniblog, R.id.myCollect,
				R.id.userCenter, R.id.setUp, R.id.help, R.id.about, R.id.smsShare, R.id.miniBlogShare };
		Class<?>[] screens = { KaguPicActivity.class, KaguPicActivity.class, KaguAudioActivity.class, KaguPartActivity.class,
				KaguMessageActivity.class, KaguMiniBlogActivity.class, KaguCollectActivity.class, KaguUserCenterActivity.class,
				KaguSetUpActivity.class, KaguTextActivity.class, KaguTextActivity.class, KaguTextActivity.class, KaguTextActivity.class };
		// Picture screens expect the int channel as a string. Text pages expect Constant._hide,
		// read fresh after each click, plus a space and the value extra when one is present, so "4
		// 0" means _hide is 4 and value is "0". Other screens expect null.
		String[] extras = { "101", "102", null, null, null, null, null, null, null, "1", "2", "4 0", "4 1" };
		for (int i = 0; i < buttons.length; i++) {
			device.click(buttons[i]);
			assertEquals(screens[i], device.front().getClass());
			Intent it = device.front().getIntent();
			assertEquals(extras[i], screens[i] == KaguPicActivity.class ? String.valueOf(it.getIntExtra("channel", 0))
					: screens[i] == KaguTextActivity.class ? Constant._hide + (it.hasExtra("value") ? " " + it.getStringExtra("value") : "")
					: null);
			// Each screen is closed and given time so home is in front for the next click.
			device.front().finish();
			device.run(100);
		}
	}

	@Test
	public void helpAboutAndShare() throws Exception {
		loginToHome();
		device.click(R.id.help);
		assertEquals(device.app.getText(R.string.help).toString(), text(R.id.text));
		device.front().finish();
		device.run(200);
		device.click(R.id.about);
		assertEquals(device.app.getText(R.string.about).toString(), text(R.id.text));
		device.front().finish();
		device.run(200);
		device.click(R.id.smsShare);
		// The SMS share page is opened with value "0".
		assertEquals("0", device.front(KaguTextActivity.class).getIntent().getStringExtra("value"));
		device.click(R.id.title_function_button);
		device.runUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
		// The function button sends the share, and the stub records share "1" against the test
		// account.
		assertEquals("1", server.accounts.accounts.get(PHONE).share);
	}

	@Test
	public void aVolumeKeyLeavesTheHelpPageOpenAndBackClosesIt() {
		loginToHome();
		device.click(R.id.help);
		KaguTextActivity help = device.front(KaguTextActivity.class);
		help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// A full down and up volume key pair must leave the help page open and in front.
		help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		device.step();
		assertFalse(help.isFinishing());
		assertEquals(help, device.front());
		// Back, by contrast, closes the page and returns to home.
		device.back();
		assertTrue(device.front() instanceof KaguHomeActivity);
	}
}
