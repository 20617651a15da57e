/*
 * Drives the collections screen reached from the home screen. Each test lays down the files and
 * media store rows that the picture, expression, part and audio screens would leave behind. It
 * then opens the collections, switches tabs and checks what the lists hold, that deletion leaves
 * the rest, that a pick goes back to the message composer, and that a part saved during a trip to
 * the composer shows up on return. The helpers share the device from AppTest, and showTab asks for
 * a KaguCollectActivity in front, so it must only be called while that screen is showing.
 */
package org.dravoza.kgty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentValues;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.dravoza.kgty.activity.KaguCollectActivity;
import org.dravoza.kgty.activity.KaguMessageActivity;
import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.utils.DbUtils;
import org.dravoza.kgty.utils.FileUtils;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class CollectTest extends AppTest {

	/**
	 * Decoded once when the class loads and written byte for byte as the expression file in
	 * savedItemsAppearInTheirTabs.
	 */
	private static final byte[] GIF = Base64.decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==", Base64.DEFAULT);

	/** A picture or expression saved as KaguPicActivity saves it: its file, and a media store row through DbUtils. */
	private String savePicture(String dir, String name, byte[] data) throws Exception {
		new File(dir).mkdirs();
		String path = dir + "/" + name;
		// Files.write creates or truncates the file, so saving the same name twice leaves one file
		// but inserts a second store row.
		Files.write(Paths.get(path), data);
		Map<String, String> values = new HashMap<String, String>();
		values.put(MediaStore.Images.Media.TITLE, name);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.DATE_TAKEN, String.valueOf(System.currentTimeMillis()));
		// The MIME subtype is everything after the first dot, so "1.png" gives "image/png" and
		// "1990.gif" gives "image/gif", while a name like "a.b.png" would give "image/b.png".
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + name.substring(name.indexOf(".") + 1));
		values.put("_data", path);
		DbUtils.insertExternalContentUri(values, device.app.getContentResolver());
		return path;
	}

	private String savePng(String name) throws Exception {
		// Every PNG reuses the app's icon bytes, read by a path relative to the project root. Two
		// calls with different names give two separate rows, which deleteRemovesOne counts.
		return savePicture(Constant.KGTY_PICS_DIR, name, Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png")));
	}

	private KaguCollectActivity showTab(int tab) {
		KaguCollectActivity collect = device.front(KaguCollectActivity.class);
		// Tab indexes as these tests use them: 0 parts, 1 pictures, 2 expressions, 3 audio. The
		// step lets the tab switch take effect before a list is read.
		collect.getTabWidget().getChildTabViewAt(tab).performClick();
		device.step();
		return collect;
	}

	private int count(int list) {
		// Counts the rows the adapter holds, not the child views laid out.
		return ((AbsListView) device.front().findViewById(list)).getAdapter().getCount();
	}

	@Test
	public void savedItemsAppearInTheirTabs() throws Exception {
		loginToHome();
		new File(Constant.KAGU_PARTS_DIR).mkdirs();
		FileUtils.saveFile("新年快乐".getBytes("UTF-8"), Constant.KAGU_PARTS_DIR + "/1989.txt");
		savePng("1.png");
		savePicture(Constant.KAGU_EXPRESSIONS_DIR, "1990.gif", GIF);
		// a clip as KaguAudioActivity saves it
		new File(Constant.KAGU_AUDIO_DIR).mkdirs();
		Files.write(Paths.get(Constant.KAGU_AUDIO_DIR, "1991.mp3"), new byte[] { 1 });
		ContentValues clip = new ContentValues();
		// The audio row goes straight into the resolver rather than through DbUtils, and its TITLE
		// is what the audio tab lists.
		clip.put(MediaStore.MediaColumns.DATA, Constant.KAGU_AUDIO_DIR + "/1991.mp3");
		clip.put(MediaStore.MediaColumns.TITLE, "祝福");
		clip.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		clip.put(MediaStore.Audio.Media.COMPOSER, "http://clip/1991/tem.mp3");
		device.app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, clip);

		device.click(R.id.myCollect);
		ListView parts = device.front().findViewById(R.id.partCollecList);
		assertEquals("新年快乐", ((TextView) parts.getChildAt(0).findViewById(R.id.item_1)).getText().toString());
		showTab(1);
		assertEquals(1, count(R.id.picCollectView));
		showTab(2);
		assertEquals(1, count(R.id.expressionCollectView));
		showTab(3);
		// The audio adapter's item is the title string itself, so it compares equal to the
		// inserted TITLE.
		assertEquals("祝福", ((ListView) device.front().findViewById(R.id.audiolist)).getAdapter().getItem(0));
	}

	@Test
	public void deleteRemovesOne() throws Exception {
		loginToHome();
		savePng("1.png");
		savePng("2.png");
		device.click(R.id.myCollect);
		showTab(1);
		device.click(R.id.picDeletCollec);
		// The confirmation dialog must be accepted before anything is removed; with two pictures
		// saved, one must remain.
		device.click(R.id.dialog_positive);
		assertEquals(1, count(R.id.picCollectView));
	}

	@Test
	public void pickReturnsOneToTheMessageComposer() throws Exception {
		loginToHome();
		String path = savePng("1.png");
		device.click(R.id.sendSms);
		device.click(R.id.collectBtn);
		// Opened from the composer's collectBtn, this layout must be hidden, and a tap on a
		// picture row hands it back instead.
		assertEquals(View.INVISIBLE, device.front().findViewById(R.id.picControllLayout).getVisibility());
		AbsListView pics = showTab(1).findViewById(R.id.picCollectView);
		pics.performItemClick(pics.getChildAt(0), 0, 0);
		device.step();
		KaguMessageActivity message = device.front(KaguMessageActivity.class);
		assertEquals(View.VISIBLE, ((ImageView) message.findViewById(R.id.picAcc)).getVisibility());
		// The composer's private filePath field is read by reflection and must be the exact path
		// that savePicture returned.
		assertEquals(path, ReflectionHelpers.getField(message, "filePath"));
	}

	@Test
	public void aPartSavedWhileTheCollectionsWereAwayCanBeDeletedOnReturn() throws Exception {
		loginToHome();
		savePng("1.png");
		device.click(R.id.myCollect);
		// no parts yet; a picture goes to the composer, and meanwhile a part is saved
		showTab(1);
		// This send button leaves the collections for the composer, and the part file is written
		// while the composer is in front.
		device.click(R.id.picSendCollecSms);
		new File(Constant.KAGU_PARTS_DIR).mkdirs();
		FileUtils.saveFile("新年快乐".getBytes("UTF-8"), Constant.KAGU_PARTS_DIR + "/1989.txt");
		device.front(KaguMessageActivity.class).finish();
		device.step();
		// Finishing the composer brings the collections back, and the parts list must already
		// count the part saved meanwhile.
		KaguCollectActivity collect = showTab(0);
		assertEquals(1, ((ListView) collect.findViewById(R.id.partCollecList)).getAdapter().getCount());
		// the user's finger on the delete button
		View delete = collect.findViewById(R.id.partDeletCollec);
		// A raw down and up pair at (5, 5) runs the button's touch handling rather than
		// performClick. The confirmation dialog appearing shows the delete reached the reloaded
		// part.
		delete.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		delete.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		device.step();
		assertNotNull(device.dialog());
	}
}
