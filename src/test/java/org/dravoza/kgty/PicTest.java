/*
 * Drives the picture and expression screens of KaguPicActivity from the home screen and checks
 * what they show, save and hand on to the composers. open logs in, taps a home button and waits
 * until the given hot-word key in shared preferences holds three words, taken as the screen being
 * ready; search and loaded then wait for the waiting dialog to close after each request. send
 * clicks a send button, checks which composer came up, finishes it and returns the intent it was
 * started with, so assertions read what the screen handed on. frames and animations look inside
 * GifView: its frame count through the gifCount field, and its live loops through the threads
 * running its run method.
 */
package org.dravoza.kgty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;

import java.io.File;
import java.util.Arrays;
import java.nio.file.Files;
import java.util.Comparator;

import org.dravoza.kgty.activity.KaguCollectActivity;
import org.dravoza.kgty.activity.KaguMessageActivity;
import org.dravoza.kgty.activity.KaguMiniBlogActivity;
import org.dravoza.kgty.activity.KaguPicActivity;
import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.utils.DbUtils;
import org.dravoza.kgty.views.GifView;
import org.dravoza.kgty.views.PreViewDialog;
import org.dravoza.kgty.vo.KaguJsons;
import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class PicTest extends AppTest {

	@Test
	public void pictureFromHomeShownChangedSavedAndSent() {
		KaguPicActivity pic = open(R.id.pic, "pic_hot_tag");
		// a hot word, chosen: two pictures hold 生日
		device.click(R.id.recommendview);
		// The first hot word of the dialog is chosen; loaded waits for its pictures before the
		// frame count is read.
		shadowOf((AlertDialog) device.dialog()).clickOnItem(0);
		loaded();
		assertEquals(3, frames(pic.findViewById(R.id.picGifView)));
		// the next one, then back to the first through the history
		swipe(pic, R.id.finger_area, -100);
		loaded();
		// Two pictures seen fill two history slots; tapping the image in slot 0 shows the first
		// picture again.
		assertEquals(View.VISIBLE, slot(pic, R.id.history_garlley, 1).getVisibility());
		slot(pic, R.id.history_garlley, 0).getChildAt(0).performClick();
		device.step();
		// preview, closed by a touch
		swipe(pic, R.id.finger_area, 0);
		// A tap (dx 0) on the finger area opens a PreViewDialog with the same three frames; an
		// ACTION_DOWN on it closes it.
		PreViewDialog preview = (PreViewDialog) device.dialog();
		assertEquals(3, frames(preview.findViewById(R.id.gallery_view)));
		preview.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// new words, at most the template's word limit (8)
		device.click(R.id.pic_change_word);
		EditText words = (EditText) device.dialog().findViewById(R.id.dialog_input);
		// Nine characters go in, eight stay: the field itself cuts the text at the limit.
		words.setText("我的生日快乐快乐啊");
		assertEquals("我的生日快乐快乐", words.getText().toString());
		device.click(R.id.dialog_positive);
		loaded();
		File saved = new File(Constant.KGTY_PICS_DIR);
		// The folder may not exist before the first save, so the count starts at 0 then; one save
		// must add exactly one file.
		int before = saved.exists() ? saved.list().length : 0;
		device.click(R.id.pic_save_collect);
		assertEquals(before + 1, saved.list().length);

		Intent sent = send(R.id.pic_send_message, KaguMessageActivity.class);
		// The message composer gets template 1001, its GIF address on the server, the hot word as
		// text, channel 101 and a local file as data.
		assertEquals("1001", ((KaguJsons) sent.getSerializableExtra("temInfo")).getId());
		assertTrue(sent.getStringExtra("picUrl").endsWith("/tem/101/1/1/1001.gif"));
		assertEquals("生日", sent.getStringExtra("smsTxt"));
		assertEquals("101", sent.getStringExtra("channel"));
		assertTrue(new File(sent.getData().getPath()).isFile());
		// The mini blog composer gets the same file URI and channel.
		Intent blog = send(R.id.pic_send_micreocobol, KaguMiniBlogActivity.class);
		assertEquals(sent.getData(), blog.getData());
		assertEquals("101", blog.getStringExtra("channel"));
	}

	@Test
	public void aNewSearchLeavesOneAnimationRunning() {
		open(R.id.expression, "expression_hot_tag");
		search("开心");
		// Each search runs 700 before counting so the GIF loop has started; an equal count after
		// the second search shows the new search ended the old loop instead of adding one.
		device.run(700);
		long running = animations();
		search("开心");
		device.run(700);
		assertEquals(running, animations());
	}

	/** The GIF animation loops alive. */
	private static long animations() {
		// Counts live threads whose stack, as text, contains GifView.run, that is, threads inside
		// the view's loop at this moment.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> Arrays.toString(t.getStackTrace()).contains(GifView.class.getName() + ".run")).count();
	}

	@Test
	public void expressionFromHomeShownSavedAndSent() {
		KaguPicActivity exp = open(R.id.expression, "expression_hot_tag");
		search("开心");
		assertEquals(3, frames(exp.findViewById(R.id.expGifView)));
		device.click(R.id.exp_save_collect);
		// The saved file is named 6989.gif, 5001 plus 1988.
		assertTrue(new File(Constant.KAGU_EXPRESSIONS_DIR, (5001 + 1988) + ".gif").isFile());
		Intent sent = send(R.id.exp_send_message, KaguMessageActivity.class);
		assertEquals("102", sent.getStringExtra("channel"));
		assertEquals("image/*", sent.getType());
		Intent blog = send(R.id.exp_send_micreocobol, KaguMiniBlogActivity.class);
		// The blog composer gets the path as the filePath extra instead of as data.
		assertEquals(sent.getData().getPath(), blog.getStringExtra("filePath"));
		// the saved expression shows in the collections
		device.click(R.id.title_home_button);
		device.click(R.id.myCollect);
		KaguCollectActivity collect = device.front(KaguCollectActivity.class);
		// Tab 2 of the collections holds the expression list; the one saved expression gives an
		// adapter count of 1.
		collect.getTabWidget().getChildTabViewAt(2).performClick();
		device.step();
		assertEquals(1, ((AbsListView) collect.findViewById(R.id.expressionCollectView)).getAdapter().getCount());
	}

	@Test
	public void noHitAndEmptyQueryGiveTheScreensMessages() {
		open(R.id.expression, "expression_hot_tag");
		// An empty query and a query with no hit each give their own string resource as a toast,
		// and the screen stays open.
		search("");
		assertEquals(device.app.getString(R.string.share_error_alert1), ShadowToast.getTextOfLatestToast());
		search("没有这个");
		assertEquals(device.app.getString(R.string.no_resources), ShadowToast.getTextOfLatestToast());
		assertTrue(device.front() instanceof KaguPicActivity);
	}

	@Test
	public void pictureScreenHearsOnlyTheAppsOwnBroadcasts() {
		open(R.id.pic, "pic_hot_tag");
		int heard = 0;
		// Of all registered receivers, exactly two hold one of these actions, and each must demand
		// Constant.BROADCAST_PERMISSION from senders.
		for (ShadowApplication.Wrapper w : shadowOf(device.app).getRegisteredReceivers()) {
			if (w.intentFilter.hasAction("org.dravoza.kgty.action.action_pic_service")
					|| w.intentFilter.hasAction("org.dravoza.kgty.action.action_pic_change_service")) {
				assertEquals(Constant.BROADCAST_PERMISSION, w.broadcastPermission);
				heard++;
			}
		}
		assertEquals(2, heard);
	}

	@Test
	public void savingWithTheCardTakenOutSaysThereIsNoCard() throws Exception {
		open(R.id.pic, "pic_hot_tag");
		device.click(R.id.recommendview);
		shadowOf((AlertDialog) device.dialog()).clickOnItem(0);
		loaded();
		// the SD card is taken out: its folders go with it
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Files.walk lists a folder before its contents, so the reverse order deletes files first
		// and each folder once empty; the whole parent of the pictures folder goes.
		Files.walk(new File(Constant.KGTY_PICS_DIR).getParentFile().toPath()).sorted(Comparator.reverseOrder())
				.forEach(f -> f.toFile().delete());
		Constant._toastTime = 0;
		device.click(R.id.pic_save_collect);
		assertEquals(device.app.getString(R.string.no_sdcard), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void otherKeysThanBackAreLeftToTheSystem() {
		KaguPicActivity exp = open(R.id.expression, "expression_hot_tag");
		// dispatchKeyEvent returns false for volume up, so the key is left unconsumed, while Back
		// finishes the screen.
		assertFalse(exp.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		device.back();
		assertTrue(exp.isFinishing());
	}

	private KaguPicActivity open(int button, String hotWords) {
		loginToHome();
		device.click(button);
		// Three hot words under the given preferences key mark the screen's first load as done;
		// the wait lasts up to 10000.
		device.runUntil(() -> DbUtils.querySharedPreferences(hotWords, device.app, null).size() == 3, 10000);
		return device.front(KaguPicActivity.class);
	}

	private void search(String words) {
		((EditText) device.front().findViewById(R.id.content_edit)).setText(words);
		Constant._toastTime = 0;
		device.click(R.id.submit);
		loaded();
	}

	/** Waits for the waiting dialog to close. */
	private void loaded() {
		// No dialog in front is taken as the request having finished.
		device.runUntil(() -> device.dialog() == null, 10000);
	}

	private static int frames(View gif) {
		// gifCount is read by reflection, and the generic result is unboxed to int.
		return ReflectionHelpers.getField(gif, "gifCount");
	}

	private static ViewGroup slot(Activity a, int gallery, int i) {
		return (ViewGroup) ((ViewGroup) a.findViewById(gallery)).getChildAt(i);
	}

	/** A finger along the area: dx 0 is a tap, below 0 a swipe to the next one. */
	private void swipe(Activity a, int area, int dx) {
		View v = a.findViewById(area);
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200 + dx, 100, 0));
		device.step();
	}

	/** Sends the item shown to a composer; answers the intent that the composer was opened with. */
	private Intent send(int button, Class<? extends Activity> composer) {
		device.click(button);
		Activity c = device.front();
		// Finishing the composer and stepping must bring back the sending screen, not finishing;
		// the composer's intent stays readable after it finished.
		assertEquals(composer, c.getClass());
		c.finish();
		device.step();
		assertFalse(device.front().isFinishing());
		return c.getIntent();
	}
}
