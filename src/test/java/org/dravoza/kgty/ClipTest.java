/*
 * Tests the sound-clip and part screens reached from home. It covers searching clips and parts on
 * the stub server, paging results, and playing, saving and sending a clip or part onward. It also
 * covers what happens with no hits or no server. Helpers log in, open a screen, search and pick a
 * clip, after which the clip screen shows that clip; each helper waits with runUntil for lists to
 * fill and the loading dialog to close. Two tests check that only Back is kept by the screens and
 * that every receiver they register requires the app's permission.
 */
package org.dravoza.kgty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.dravoza.kgty.activity.KaguAudioActivity;
import org.dravoza.kgty.activity.KaguAudioListActivity;
import org.dravoza.kgty.activity.KaguMessageActivity;
import org.dravoza.kgty.activity.KaguMiniBlogActivity;
import org.dravoza.kgty.activity.KaguPartActivity;
import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.service.KaguMediaPlayService;
import org.dravoza.kgty.utils.DbUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Sound clips (KaguAudioActivity, KaguAudioListActivity, KaguMediaPlayService) and parts (KaguPartActivity), from the home screen. */
public class ClipTest extends AppTest {

	/**
	 * The stub's birthday greeting: the fourth default part and the first hit for 生日.
	 */
	private static final String BIRTHDAY = "今天是你的生日，祝你生日快乐，年年有今日，岁岁有今朝。";

	@Test
	public void recommendedClipSearched() {
		open(R.id.audio);
		// the recommendations of the server's version are fetched in the background
		device.runUntil(() -> !DbUtils.querySharedPreferences("audio_hot_tag", device.app, null).isEmpty(), 10000);
		device.click(R.id.recommendview);
		ListView list = device.front().findViewById(R.id.audioSearchList);
		assertEquals(9, rows(list));
		// Of the nine recommendations, the row reading 暴风雨 is clicked, which searches for it and
		// leaves one matching row.
		for (int i = 0; i < 9; i++) {
			if (((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.content)).getText().toString().equals("暴风雨")) {
				list.performItemClick(null, i, i);
			}
		}
		device.runUntil(() -> rows(list) == 1 && list.getAdapter().getItem(0).equals("暴风雨"), 10000);
	}

	@Test
	public void searchedClipHandedBack() {
		KaguAudioActivity audio = pick();
		// The clip screen shows the picked 关门声 as 关门.., and the first history row becomes visible.
		assertEquals("关门..", ((TextView) audio.findViewById(R.id.mainText)).getText().toString());
		assertEquals(View.VISIBLE, ((View) audio.findViewById(R.id.historyView1).getParent()).getVisibility());
	}

	@Test
	public void clipSearchPagedAndPickHandedBack() {
		open(R.id.audio);
		ListView list = searchClips("日常生活");
		// The first page holds 20 rows. Scrolling to the last row loads the next page, which is 4
		// more for this query.
		assertEquals(20, rows(list));
		// the first one listened to, more loaded, then back with it
		list.performItemClick(null, 0, 0);
		device.runUntil(() -> device.dialog() == null, 5000);
		list.smoothScrollToPosition(19);
		device.runUntil(() -> rows(list) == 24, 10000);
		device.click(R.id.title_home_button);
		device.runUntil(() -> device.front() instanceof KaguAudioActivity, 10000);
		// The clip listened to first (拔塞..) comes back, not one from the later page.
		assertEquals("拔塞..", ((TextView) device.front().findViewById(R.id.mainText)).getText().toString());
	}

	@Test
	public void clipPlayedAndPaused() {
		KaguAudioActivity audio = pick();
		// A tap on the main view starts playback in KaguMediaPlayService and a second tap pauses
		// it.
		tap(audio.findViewById(R.id.mainView));
		device.runUntil(() -> player() != null && player().isPlaying(), 5000);
		tap(audio.findViewById(R.id.mainView));
		device.runUntil(() -> !player().isPlaying(), 5000);
	}

	@Test
	public void clipSaved() {
		pick();
		device.click(R.id.collectbutton);
		// The saved file is named by the clip id 1004 plus 1988, with .mp3, in KAGU_AUDIO_DIR.
		assertTrue(new File(Constant.KAGU_AUDIO_DIR, (1004 + 1988) + ".mp3").isFile());
	}

	@Test
	public void clipSentToMiniBlog() {
		pick();
		device.click(R.id.sendmicreocobolbutton);
		Intent sent = device.front(KaguMiniBlogActivity.class).getIntent();
		assertEquals("audio/*", sent.getType());
		assertEquals("关门声", sent.getStringExtra("picTitle"));
		// The message ends with the clip's address. For id 1004 the path holds 1/4, that is
		// 1004/1000 and 1004%1000.
		assertTrue(sent.getStringExtra("smsTxt").endsWith("-关门声-" + server.url() + "/tage/103/1/4/tem.mp3"));
		// The clip is also handed over as a file that exists on the device.
		assertTrue(new File(sent.getData().getPath()).isFile());
	}

	@Test
	public void defaultPartsListed() {
		ListView list = openParts();
		assertEquals(BIRTHDAY, list.getAdapter().getItem(3));
	}

	@Test
	public void partSearched() {
		ListView list = searchParts("生日");
		assertEquals(BIRTHDAY, list.getAdapter().getItem(0));
	}

	@Test
	public void hotWordPartsPaged() throws Exception {
		ListView list = openParts();
		device.click(R.id.recommendview);
		// The first hot word, 问候, fills the search field and is searched. 20 rows arrive, and
		// scrolling then loads a second page of 2.
		shadowOf((AlertDialog) device.dialog()).clickOnItem(0);
		device.runUntil(() -> rows(list) == 20, 10000);
		assertEquals("问候", ((EditText) device.front().findViewById(R.id.collectedit)).getText().toString());
		list.smoothScrollToPosition(19);
		device.runUntil(() -> rows(list) == 22, 10000);
		// a part of the second page is collected under its own id
		list.performItemClick(null, 21, 21);
		device.click(R.id.collectbutton);
		File[] saved = new File(Constant.KAGU_PARTS_DIR).listFiles();
		// KAGU_PARTS_DIR holds exactly that one file, and its text equals row 21.
		assertEquals(1, saved.length);
		assertEquals(list.getAdapter().getItem(21), new String(Files.readAllBytes(saved[0].toPath()), "UTF-8"));
	}

	@Test
	public void partSentAsMessageAndToMiniBlog() {
		ListView list = searchParts("生日");
		list.performItemClick(null, 1, 1);
		device.click(R.id.sendsmsbutton);
		Intent sms = device.front(KaguMessageActivity.class).getIntent();
		assertEquals(list.getAdapter().getItem(1), sms.getStringExtra("smsTxt"));
		assertEquals("105", sms.getStringExtra("channel"));
		// The message screen is closed and the device stepped so the part screen is in front for
		// the next button.
		device.front().finish();
		device.step();
		device.click(R.id.sendmicreocobolbutton);
		Intent blog = device.front(KaguMiniBlogActivity.class).getIntent();
		assertEquals(list.getAdapter().getItem(1), blog.getStringExtra("smsTxt"));
		assertEquals("txt/*", blog.getType());
	}

	@Test
	public void partCollected() throws Exception {
		ListView list = searchParts("生日");
		list.performItemClick(null, 1, 1);
		device.click(R.id.collectbutton);
		assertEquals(list.getAdapter().getItem(1),
				new String(Files.readAllBytes(new File(Constant.KAGU_PARTS_DIR, (3024 + 1988) + ".txt").toPath()), "UTF-8"));
	}

	@Test
	public void noHitsAndFailedRequestsEndInMessage() {
		open(R.id.audio);
		ListView list = searchClips("没有这个");
		// A query with no hits leaves the list empty and shows no_resources.
		assertEquals(0, rows(list));
		assertEquals(device.app.getString(R.string.no_resources), ShadowToast.getTextOfLatestToast());
		// the server is gone
		System.setProperty("kagu.server", "http://127.0.0.1:1");
		Constant._toastTime = 0;
		// Counting toasts proves the failed request shows exactly one no_resources toast and
		// closes its loading dialog. AppTest clears the property afterwards.
		int shown = ShadowToast.shownToastCount();
		device.click(R.id.audioSubmit);
		device.runUntil(() -> device.dialog() == null, 10000);
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		assertEquals(device.app.getString(R.string.no_resources), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aOneCharacterClipIsPickedAndPlayedAgainFromTheHistory() {
		// 哞 has a single character yet still shows as 哞.. on the main view and in the first
		// history row. Picking that history row brings it back.
		KaguAudioActivity audio = pick("哞", 0);
		assertEquals("哞..", ((TextView) audio.findViewById(R.id.mainText)).getText().toString());
		assertEquals("哞..", ((TextView) audio.findViewById(R.id.historyText1)).getText().toString());
		device.click(R.id.historyView1);
		assertEquals("哞..", ((TextView) audio.findViewById(R.id.mainText)).getText().toString());
	}

	@Test
	public void aFailedDownloadOfTheNextClipClosesTheWaitAndKeepsTheClip() {
		KaguAudioActivity audio = pick();
		// the server is gone; a swipe to the left asks for the next clip
		System.setProperty("kagu.server", "http://127.0.0.1:1");
		Constant._toastTime = 0;
		View main = audio.findViewById(R.id.mainView);
		// Down at x 200 and up at x 100 on one line is a leftward swipe; tap() uses a single point
		// instead.
		main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 50, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 50, 0));
		device.runUntil(() -> device.dialog() == null, 10000);
		// The failure closes the wait and shows no_resources, while the screen keeps the current
		// clip.
		assertEquals(device.app.getString(R.string.no_resources), ShadowToast.getTextOfLatestToast());
		assertEquals("关门..", ((TextView) audio.findViewById(R.id.mainText)).getText().toString());
	}

	@Test
	public void clipAndPartScreensLeaveOtherKeysThanBackToTheSystem() {
		open(R.id.audio);
		// Volume up is never consumed on these screens, so it goes on to the system.
		assertFalse(volumeUp());
		searchClips("门");
		assertFalse(volumeUp());
		// Back leaves the clip list for the clip screen, a second Back leaves that, and Back on
		// the part screen leaves it too.
		device.back();
		assertTrue(device.front() instanceof KaguAudioActivity);
		device.back();
		device.click(R.id.part);
		assertTrue(device.front() instanceof KaguPartActivity);
		assertFalse(volumeUp());
		device.back();
		assertFalse(device.front() instanceof KaguPartActivity);
	}

	@Test
	public void clipAndPartScreensHearOnlyTheAppsOwnBroadcasts() {
		open(R.id.audio);
		// The clip screen registers 2 receivers, the list screen 3 and the part screen 1, all
		// requiring Constant.BROADCAST_PERMISSION.
		assertEquals(2, ownBroadcastsOnly("action_audio_service", "action_media_finish"));
		searchClips("门");
		assertEquals(3, ownBroadcastsOnly("action_audio_list", "action_audio_list_service", "action_medialist_finish"));
		device.back();
		device.back();
		device.click(R.id.part);
		assertEquals(1, ownBroadcastsOnly("action_part_service"));
	}

	/** The user presses volume up on the front screen: whether the screen kept the key. */
	private boolean volumeUp() {
		return device.front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
	}

	/** Counts the receivers registered for these actions, each of which only the app's own senders may reach. */
	private int ownBroadcastsOnly(String... actions) {
		int heard = 0;
		for (ShadowApplication.Wrapper w : shadowOf(device.app).getRegisteredReceivers()) {
			for (String action : actions) {
				// Actions are given without the shared org.dravoza.kgty.action. prefix, which is
				// added here. A receiver counts once per listed action it holds.
				if (w.intentFilter.hasAction("org.dravoza.kgty.action." + action)) {
					assertEquals(Constant.BROADCAST_PERMISSION, w.broadcastPermission);
					heard++;
				}
			}
		}
		return heard;
	}

	private Activity open(int button) {
		loginToHome();
		device.click(button);
		// Either screen ends the wait, so the same helper opens clips and parts.
		device.runUntil(() -> device.front() instanceof KaguAudioActivity || device.front() instanceof KaguPartActivity, 5000);
		return device.front();
	}

	/** Searches from the clip screen and waits for the result list. */
	private ListView searchClips(String q) {
		((EditText) device.front().findViewById(R.id.collectedit)).setText(q);
		device.click(R.id.expsubmitbutton);
		// Results are in once the list screen is in front and its loading dialog is gone.
		device.runUntil(() -> device.front() instanceof KaguAudioListActivity && device.dialog() == null, 10000);
		return device.front().findViewById(R.id.audioSearchList);
	}

	/** Searches 门, listens to the second clip (关门声, 1004) and goes back with it. */
	private KaguAudioActivity pick() {
		return pick("门", 1);
	}

	/** Searches, listens to the clip of the row and goes back with it. */
	private KaguAudioActivity pick(String q, int row) {
		open(R.id.audio);
		searchClips(q).performItemClick(null, row, row);
		// the stream plays: the loading dialog goes once it buffers
		device.runUntil(() -> device.dialog() == null, 5000);
		// title_home_button leaves the list and hands the clip listened to back to the clip
		// screen.
		device.click(R.id.title_home_button);
		device.runUntil(() -> device.front() instanceof KaguAudioActivity, 10000);
		return (KaguAudioActivity) device.front();
	}

	/** Opens the parts and waits for the default ones. */
	private ListView openParts() {
		ListView list = open(R.id.part).findViewById(R.id.partlistview);
		// Five rows are the default parts the stub serves.
		device.runUntil(() -> rows(list) == 5, 10000);
		return list;
	}

	private ListView searchParts(String q) {
		ListView list = openParts();
		((EditText) device.front().findViewById(R.id.collectedit)).setText(q);
		device.click(R.id.partsubmitbutton);
		// Waits both for the dialog to close and for the two hits for 生日 to replace the five
		// default rows.
		device.runUntil(() -> device.dialog() == null && rows(list) == 2, 10000);
		return list;
	}

	private MediaPlayer player() {
		KaguMediaPlayService s = device.service(KaguMediaPlayService.class);
		// Null until the service runs; the player sits in the service's private field player and
		// is read by reflection.
		return s == null ? null : ReflectionHelpers.getField(s, "player");
	}

	private void tap(View v) {
		// Down and up at the same point make a tap, not a swipe; one device step follows.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 50, 0));
		device.step();
	}

	private static int rows(ListView list) {
		// Footer views are not results, so they are subtracted, and the counts 20, 24 and 22 hold
		// results only.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}
}
