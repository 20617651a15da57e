/*
 * Drives the message composer, KaguMessageActivity, through the device harness inherited from
 * AppTest and checks what reaches the test server: recipients, text, MMS parts, costs and the
 * account balance. The helpers build the input side: picture writes JPEG files into the app's
 * files folder, composeWith and the inline intents open the composer the way other screens hand an
 * item on, galleryPicture and the camera test answer the app's outgoing picture requests, and
 * suggestion picks from the recipient field's drop-down. send clicks the title button and waits
 * for the toast that ends a send. It returns the server's whole message list, which grows with
 * each send, so a test that sends several times reads its newest message by the running index. The
 * balance assertions expect a start of 1000, 10 per SMS part and 30 per MMS.
 */
package org.dravoza.kgty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.RawContacts;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

import org.dravoza.kgty.activity.KaguAccActivity;
import org.dravoza.kgty.activity.KaguFriendsActivity;
import org.dravoza.kgty.activity.KaguMessageActivity;
import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.service.KaguMessageService;
import org.dravoza.kgty.stub.MessageApi.Message;
import org.dravoza.kgty.vo.KaguJsons;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

public class MessageTest extends AppTest {

	/**
	 * Looks the id up in whichever activity is in front at call time, so after a screen change it
	 * reaches the new screen's field; the cast throws if that view is not an EditText.
	 */
	private EditText field(int id) {
		return (EditText) device.front().findViewById(id);
	}

	/** Sends what the composer holds and waits for the server's answer to come back. */
	private List<Message> send() {
		// The wait below ends on any latest toast, so the old one is cleared first; otherwise a
		// toast left over from earlier would end the wait before this send answers. _toastTime is
		// zeroed before every click that is expected to toast.
		ShadowToast.reset();
		Constant._toastTime = 0;
		device.click(R.id.title_function_button);
		// Waits up to 10000 for the toast of success or refusal, then returns the list as it
		// stands; after n sends the newest message is at index n-1.
		device.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
		return server.messages.messages;
	}

	/** A picture file, as the app's channels leave them in its files folder. */
	private File picture(String name) throws Exception {
		return picture(name, 120, 80);
	}

	private File picture(String name, int width, int height) throws Exception {
		// A blank ARGB_8888 bitmap of the given size is written as a JPEG at quality 80, and the
		// stream is closed before the file is returned so its bytes are complete when the app
		// reads them.
		File pic = new File(device.app.getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(pic);
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		return pic;
	}

	private PopupWindow viewerMenu() {
		// Tapping the attachment thumbnail opens KaguAccActivity; its popup1 button raises the
		// menu, and the application's newest popup window is that menu, which holds the cancel,
		// change and delete buttons the tests click.
		device.click(R.id.picAcc);
		device.front(KaguAccActivity.class).findViewById(R.id.popup1).performClick();
		return shadowOf(device.app).getLatestPopupWindow();
	}

	/** Opens the composer with a picture of the collection, as KaguCollectActivity hands it on. */
	private void composeWith(File pic) {
		// Channel 101, the file path as data and an image type make up the intent a collected
		// picture arrives with.
		device.startActivity(new Intent(device.app, KaguMessageActivity.class).putExtra("channel", "101")
				.setDataAndType(Uri.parse(pic.getPath()), "image/*"));
	}

	@Test
	public void smsToTwoPickedContactsWithTheNameVariable() {
		// Only 张三 gets a nickname, so the name variable is expected to become 小三 for him and the
		// plain name 李四 for the other contact.
		long zhang = FriendsTest.contact(device.app.getContentResolver(), "张三", "13811112222");
		FriendsTest.data(device.app.getContentResolver(), zhang, Nickname.CONTENT_ITEM_TYPE, "小三");
		FriendsTest.contact(device.app.getContentResolver(), "李四", "13933334444");
		loginToHome();
		ListView friends = FriendsTest.openPicker(this);
		// Checking the first two picker rows picks both contacts; the field then joins them as
		// name<number>, comma-separated, in row order.
		friends.getChildAt(0).findViewById(R.id.phoneCheckBox).performClick();
		friends.getChildAt(1).findViewById(R.id.phoneCheckBox).performClick();
		device.click(R.id.sure);
		assertEquals("张三<13811112222>,李四<13933334444>", field(R.id.sendPhones).getText().toString());
		// nameBtn puts the name variable ahead of the greeting appended next, so each recipient's
		// message starts with that recipient's own name.
		device.click(R.id.nameBtn);
		field(R.id.smsContent).append("，新年快乐");
		List<Message> sent = send();
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, sent.size());
		assertEquals("13811112222 小三，新年快乐", sent.get(0).to + " " + sent.get(0).text);
		assertEquals("13933334444 李四，新年快乐", sent.get(1).to + " " + sent.get(1).text);
		// Two single-part messages at 10 each take 20 from 1000, leaving 980.
		assertEquals(1000 - 2 * 10, server.accounts.accounts.get(PHONE).balance);
	}

	@Test
	public void textOverSeventyCharactersGoesAsTwoParts() {
		loginToHome();
		device.click(R.id.sendSms);
		ShadowToast.reset();
		Constant._toastTime = 0;
		// Seventy copies of one character exactly fill one message and raise no toast; the 71st
		// makes the counter read (71/70) and raises the two-message warning.
		field(R.id.smsContent).setText(new String(new char[70]).replace('\0', '好'));
		assertNull(ShadowToast.getTextOfLatestToast());
		field(R.id.smsContent).append("!");
		assertEquals("(71/70)", ((TextView) device.front().findViewById(R.id.wordNumView)).getText().toString());
		assertEquals("一条短信70个字，将作为2条短信发送", ShadowToast.getTextOfLatestToast());
		field(R.id.sendPhones).setText("13811112222");
		// The two parts cost 10 each, so the one message sent carries a cost of 20.
		assertEquals(2 * 10, send().get(0).cost);
	}

	@Test
	public void mmsWithAPictureThenTheViewerDeletesIt() throws Exception {
		File pic = picture("pic.jpg");
		loginToHome();
		// a picture of the collection, as KaguCollectActivity hands it on
		device.startActivity(new Intent(device.app, KaguMessageActivity.class).putExtra("channel", "101")
				.setDataAndType(Uri.parse(pic.getPath()), "image/*"));
		field(R.id.sendPhones).setText("13811112222");
		field(R.id.smsContent).setText("看这张");
		// picCancel closes the menu but keeps the picture, so this send still goes as an MMS;
		// device.step lets the close run before sending.
		viewerMenu().getContentView().findViewById(R.id.picCancel).performClick();
		device.step();
		Message mms = send().get(0);
		assertTrue(mms.mms);
		// The subject is set by the app, the text is the body, and the picture is named after the
		// local file.
		assertEquals("咔咕彩信 看这张 pic.jpg", mms.subject + " " + mms.text + " " + mms.picture);
		// The bytes sent must equal the file on disk, so the picture goes without re-encoding.
		assertArrayEquals(Files.readAllBytes(pic.toPath()), mms.pictureBytes);
		// One MMS costs 30, so 970 remain.
		assertEquals(1000 - 30, server.accounts.accounts.get(PHONE).balance);

		// picDelete hides the thumbnail, and the second send, index 1 in the server's list, is a
		// plain SMS.
		viewerMenu().getContentView().findViewById(R.id.picDelete).performClick();
		device.step();
		assertEquals(android.view.View.GONE, device.front().findViewById(R.id.picAcc).getVisibility());
		assertFalse(send().get(1).mms);
	}

	@Test
	public void theViewerChangesTheWordsOfATemplatePicture() throws Exception {
		// Template id 12345 with word limit 20 is handed on as temInfo, together with the
		// picture's server address and the words smsTxt.
		KaguJsons tem = new KaguJsons();
		tem.setId("12345");
		tem.setWlim("20");
		File pic = picture("pic_temp.jpg");
		loginToHome();
		// a picture of the pictures channel, as KaguPicActivity hands it on
		device.startActivity(new Intent(device.app, KaguMessageActivity.class).putExtra("channel", "101")
				.putExtra("temInfo", tem).putExtra("picUrl", server.url() + "/12345.jpg").putExtra("smsTxt", "生日快乐")
				.setDataAndType(Uri.parse(pic.getPath()), "image/*"));
		field(R.id.sendPhones).setText("13811112222");
		viewerMenu().getContentView().findViewById(R.id.picChangeBtn).performClick();
		// The change dialog opens holding the smsTxt words handed on with the intent.
		assertEquals("生日快乐", ((EditText) device.dialog().findViewById(R.id.change_content)).getText().toString());
		EditText words = (EditText) device.dialog().findViewById(R.id.change_content);
		// With the cursor after the single character, the name variable lands at the end; the
		// recipient is no contact, so on sending the variable becomes the number itself, giving
		// words 祝13811112222 with template 12345.
		words.setText("祝");
		words.setSelection(1);
		device.dialog().findViewById(R.id.addNameParams).performClick();
		device.click(R.id.dialog_positive);
		Message mms = send().get(0);
		assertEquals("12345 祝13811112222", mms.template + " " + mms.words);
	}

	@Test
	public void noRecipientOrTooLowABalanceSendsNothing() {
		// A balance of 5 is below the 10 that one SMS costs.
		server.settings.setProperty("account.balance", "5");
		loginToHome();
		device.click(R.id.sendSms);
		field(R.id.smsContent).setText("你好");
		// With no recipient the send stops at a toast and never starts KaguMessageService.
		send();
		assertEquals("请输入要发送的有效联系人", ShadowToast.getTextOfLatestToast());
		assertFalse(device.serviceStarts.stream().anyMatch(
				i -> i.getComponent().getClassName().equals(KaguMessageService.class.getName())));
		field(R.id.sendPhones).setText("13811112222");
		// Now with a recipient, the low balance refuses the send: the server gets no message and
		// the balance stays 5.
		send();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您当前的余额不足"));
		assertEquals(0, server.messages.messages.size());
		assertEquals(5, server.accounts.accounts.get(PHONE).balance);
	}

	@Test
	public void cameraAndGalleryPicturesAttach() throws Exception {
		loginToHome();
		device.click(R.id.sendSms);
		device.click(R.id.cameraBtn);
		// the camera writes its picture where the intent says, then answers
		Uri output = device.outside.get(device.outside.size() - 1).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		OutputStream out = device.app.getContentResolver().openOutputStream(output);
		out.write(Files.readAllBytes(picture("shot.jpg").toPath()));
		out.close();
		// The reply carries no data intent, so the app has to find the picture at the EXTRA_OUTPUT
		// URI it gave the camera; the thumbnail showing proves it did.
		device.reply(Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, device.front().findViewById(R.id.picAcc).getVisibility());
		// Finishing the composer and running 200 brings the home screen back, so sendSms opens a
		// fresh composer for the gallery case.
		device.front().finish();
		device.run(200);

		device.click(R.id.sendSms);
		device.click(R.id.picBtn);
		// the gallery answers with a picture of the media store
		ContentValues row = new ContentValues();
		// The media-store row's DATA column points at a real file, and the URI returned by the
		// insert becomes the reply's data.
		row.put(MediaStore.MediaColumns.DATA, picture("gallery.jpg").getPath());
		row.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
		device.reply(Activity.RESULT_OK, new Intent().setData(
				device.app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row)));
		assertEquals(View.VISIBLE, device.front().findViewById(R.id.picAcc).getVisibility());
	}

	@Test
	public void theViewersMenuClosesByItselfAfterFiveSeconds() throws Exception {
		File pic = picture("pic.jpg");
		loginToHome();
		composeWith(pic);
		// After one step the menu is attached; it must detach by itself within 8000 while the
		// viewer stays in front, so the timer closes only the menu, not the activity.
		PopupWindow menu = viewerMenu();
		device.step();
		assertTrue(menu.getContentView().isAttachedToWindow());
		device.runUntil(() -> !menu.getContentView().isAttachedToWindow(), 8000);
		assertTrue(device.front() instanceof KaguAccActivity);
	}

	@Test
	public void aPictureWiderThanTheScreenFitsTheViewer() throws Exception {
		File pic = picture("wide.jpg", 600, 100);
		loginToHome();
		composeWith(pic);
		device.click(R.id.picAcc);
		KaguAccActivity viewer = device.front(KaguAccActivity.class);
		// The viewer's layout width for a 600 by 100 picture must not exceed the screen width.
		assertTrue(viewer.findViewById(R.id.picAccWebView).getLayoutParams().width
				<= viewer.getResources().getDisplayMetrics().widthPixels);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // a phone's decoder: no picture from a missing file
	public void theViewerOfAPictureGoneFromItsFolderStillDeletesIt() throws Exception {
		File pic = picture("pic.jpg");
		loginToHome();
		composeWith(pic);
		// The file is removed after the composer took it, so the viewer has nothing to decode;
		// deleting through the menu must still hide the thumbnail.
		pic.delete();
		viewerMenu().getContentView().findViewById(R.id.picDelete).performClick();
		device.step();
		assertEquals(View.GONE, device.front().findViewById(R.id.picAcc).getVisibility());
	}

	/** The gallery answers the picture button with a picture of the media store. */
	private void galleryPicture(String name) throws Exception {
		// Each call opens the gallery from the picture button and answers with a new media-store
		// row, so a second call replaces the attachment of the first.
		device.click(R.id.picBtn);
		ContentValues row = new ContentValues();
		row.put(MediaStore.MediaColumns.DATA, picture(name).getPath());
		row.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
		device.reply(Activity.RESULT_OK, new Intent().setData(
				device.app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row)));
	}

	@Test
	public void theMessageIsMmsWhileItShowsASubjectOrAnAttachment() throws Exception {
		File pic = picture("pic.jpg");
		loginToHome();
		// a picture of the pictures channel: its address on the server and the file saved
		device.startActivity(new Intent(device.app, KaguMessageActivity.class).putExtra("channel", "101")
				.putExtra("picUrl", server.url() + "/12345.jpg").setDataAndType(Uri.parse(pic.getPath()), "image/*"));
		field(R.id.sendPhones).setText("13811112222");
		// the subject button tapped twice shows one subject
		device.click(R.id.subjectBtn);
		device.click(R.id.subjectBtn);
		field(R.id.subject).setText("问候");
		// With a picUrl handed on, the picture sent is named after the server address, 12345.jpg,
		// rather than the local pic.jpg.
		assertTrue(send().get(0).picture.endsWith("12345.jpg"));
		// the picture deleted, the subject kept: an MMS without the picture
		viewerMenu().getContentView().findViewById(R.id.picDelete).performClick();
		device.step();
		Message mms = send().get(1);
		// The trailing space is an empty picture name: the subject alone keeps the message an MMS.
		assertEquals("true 问候 ", mms.mms + " " + mms.subject + " " + mms.picture);
		// the subject deleted too: an SMS
		device.click(R.id.deleteSubjectBtn);
		assertFalse(send().get(2).mms);
		// a second picture replaces the first; once it is deleted, an SMS again
		galleryPicture("first.jpg");
		galleryPicture("second.jpg");
		viewerMenu().getContentView().findViewById(R.id.picDelete).performClick();
		device.step();
		assertFalse(send().get(3).mms);
	}

	@Test
	public void anAudioAttachmentStaysAudioWhenContactsOrWordsArePicked() throws Exception {
		FriendsTest.contact(device.app.getContentResolver(), "张三", "13811112222");
		File clip = new File(device.app.getFilesDir(), "clip.mp3");
		Files.write(clip.toPath(), new byte[] { 1, 2, 3 });
		loginToHome();
		// a sound clip of the collections, as KaguCollectActivity hands it on
		device.startActivity(new Intent(device.app, KaguMessageActivity.class).putExtra("channel", "103")
				.setDataAndType(Uri.parse(clip.getPath()), "audio/*"));
		// searchBtn opens KaguFriendsActivity, whose list fills later; the wait ends once it has a
		// row to check.
		device.click(R.id.searchBtn);
		device.runUntil(() -> device.front() instanceof KaguFriendsActivity
				&& FriendsTest.list(this, R.id.linkmanList).getChildCount() > 0, 10000);
		FriendsTest.list(this, R.id.linkmanList).getChildAt(0).findViewById(R.id.phoneCheckBox).performClick();
		device.click(R.id.sure);
		// then a part of the collections, words without an attachment
		new File(Constant.KAGU_PARTS_DIR).mkdirs();
		Files.write(new File(Constant.KAGU_PARTS_DIR, "1989.txt").toPath(), "新年快乐".getBytes("UTF-8"));
		device.click(R.id.collectBtn);
		ListView parts = device.front().findViewById(R.id.partCollecList);
		// Picking the first row of the part list puts its words into the body.
		parts.performItemClick(parts.getChildAt(0), 0, 0);
		device.step();
		assertEquals("新年快乐", field(R.id.smsContent).getText().toString());
		// The viewer opened from the thumbnail receives the attachment's type as accType, which
		// must still be audio after a contact and a part were picked.
		device.click(R.id.picAcc);
		assertEquals("audio/*", device.front(KaguAccActivity.class).getIntent().getStringExtra("accType"));
	}

	/** Types into the recipient field and takes the contact it suggests first, once it is the one given. */
	private void suggestion(AutoCompleteTextView to, String typed, long contact) {
		to.append(typed);
		// The wait checks that row 0 belongs to the expected contact, not just that the adapter
		// has rows, so a row for another contact is never taken.
		device.runUntil(() -> to.getAdapter().getCount() > 0 && contact == ((Cursor) to.getAdapter().getItem(0))
				.getLong(((Cursor) to.getAdapter().getItem(0)).getColumnIndex(RawContacts.CONTACT_ID)), 5000);
		// the phone shows the list once its rows are in; under Robolectric no window is visible to
		// the window manager, so the field does not show it by itself
		to.showDropDown();
		ListView suggestions = (ListView) shadowOf(device.app).getLatestPopupWindow().getContentView();
		device.step();
		// The item id passed is the adapter's own id for row 0, as a real tap would give.
		suggestions.performItemClick(suggestions.getChildAt(0), 0, suggestions.getItemIdAtPosition(0));
	}

	@Test
	public void recipientsStayAsTheFieldShowsThemThroughSuggestionsAndAPickerLeft() {
		long zhang = FriendsTest.contact(device.app.getContentResolver(), "张三", "13811112222");
		long li = FriendsTest.contact(device.app.getContentResolver(), "李四", "13933334444");
		loginToHome();
		device.click(R.id.sendSms);
		AutoCompleteTextView to = (AutoCompleteTextView) field(R.id.sendPhones);
		// Taking a suggestion writes it as name<number> with a trailing comma, ready for the next
		// recipient.
		suggestion(to, "1393", li);
		assertEquals("李四<13933334444>,", to.getText().toString());
		// the user clears the field by hand and takes another suggestion
		to.setText("");
		suggestion(to, "1381", zhang);
		assertEquals("张三<13811112222>,", to.getText().toString());
		// the picker opened and left with Back
		device.click(R.id.searchBtn);
		device.runUntil(() -> device.front() instanceof KaguFriendsActivity, 10000);
		// Leaving the picker with Back must leave the recipients as the field shows them: clearing
		// the field dropped 李四, so only 张三's number is sent.
		device.back();
		List<Message> sent = send();
		assertEquals(1, sent.size());
		assertEquals("13811112222", sent.get(0).to);
	}

	@Test
	public void aRecipientUncheckedInTheEditDialogStaysUncheckedWhenScrolledBack() {
		loginToHome();
		device.click(R.id.sendSms);
		// Twenty numbers result: 13811112210 first, then 13811112211 through 13811112229, more
		// rows than the dialog shows at once, so scrolling to 19 and back lets the list reuse row
		// views.
		StringBuilder to = new StringBuilder("13811112210");
		for (int i = 11; i < 30; i++) {
			to.append(",138111122").append(i);
		}
		field(R.id.sendPhones).setText(to);
		device.click(R.id.editPhones);
		ListView rows = (ListView) device.dialog().findViewById(R.id.editPhonesList);
		device.step();
		// Tapping row 0 unchecks it; after the scroll there and back its check box must still read
		// unchecked, so the state has to survive the row's view being reused.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		rows.smoothScrollToPosition(19);
		device.run(1000);
		rows.smoothScrollToPosition(0);
		device.run(1000);
		assertEquals(0, rows.getFirstVisiblePosition());
		assertFalse(((CheckBox) rows.getChildAt(0).findViewById(R.id.phoneCheckBox)).isChecked());
		// tapped again, it is a recipient again
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		// Checked again, the number is added back after 13811112229 at the end of the field
		// instead of at its old first place.
		device.click(R.id.dialog_sure);
		assertTrue(field(R.id.sendPhones).getText().toString().endsWith(",13811112229,13811112210"));
	}
}
