/*
 * Tests the contact picker opened from the message composer. Contacts, numbers, groups and
 * memberships are written straight into the ContactsContract provider. The UI is then driven to
 * add, rename, fill, search, pick and delete groups, to set a nickname and birthday, and to choose
 * recipients. Results are read back through query and members and from the composer's recipient
 * field. contact, data, openPicker and list are static so any AppTest, such as HomeTest, can reuse
 * them. await and the runUntil calls cover work the app finishes asynchronously. The membership
 * assertions compare raw contact ids as strings in insertion order, so they rely on each test's
 * contacts being ids 1, 2 and 3.
 */
package org.dravoza.kgty;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.dravoza.kgty.activity.KaguFriendsActivity;
import org.dravoza.kgty.activity.KaguFriendsManageActivity;
import org.dravoza.kgty.activity.KaguMessageActivity;
import org.junit.Test;

public class FriendsTest extends AppTest {

	/** A contact as the phone's own contacts app keeps it: a raw contact, its name and numbers. */
	static long contact(ContentResolver cr, String name, String... phones) {
		// An empty ContentValues is enough to create the raw contact. Its id is the last segment
		// of the returned URI, and every name and number row is tied to it through data.
		long id = ContentUris.parseId(cr.insert(RawContacts.CONTENT_URI, new ContentValues()));
		data(cr, id, StructuredName.CONTENT_ITEM_TYPE, name);
		for (String p : phones) {
			// Each number becomes its own Phone row, so a contact with two numbers has two rows,
			// which searchAndSelectAllWithBothNumbersOfOneContact relies on.
			data(cr, id, Phone.CONTENT_ITEM_TYPE, p);
		}
		return id;
	}

	static void data(ContentResolver cr, long rawContact, String mimetype, String data1) {
		ContentValues v = new ContentValues();
		v.put(Data.RAW_CONTACT_ID, rawContact);
		v.put(Data.MIMETYPE, mimetype);
		// Only DATA1 is set. It is the display name for StructuredName, the number for Phone, and
		// the group's row id for GroupMembership.
		v.put(Data.DATA1, data1);
		cr.insert(Data.CONTENT_URI, v);
	}

	/** From the home screen to the composer's contact picker, its list shown. */
	static ListView openPicker(AppTest t) {
		t.device.click(R.id.sendSms);
		t.device.click(R.id.searchBtn);
		// Waits up to 10 s for the picker to be in front with at least one row laid out, so a test
		// with no contacts would time out here.
		t.device.runUntil(() -> t.device.front() instanceof KaguFriendsActivity
				&& list(t, R.id.linkmanList).getChildCount() > 0, 10000);
		return list(t, R.id.linkmanList);
	}

	static ListView list(AppTest t, int id) {
		return (ListView) t.device.front().findViewById(id);
	}

	/** Lets the app run until what it shows or keeps reads as expected. */
	private void await(String expected, Supplier<Object> actual) {
		try {
			// Both sides are compared as strings, so a child count of 2 matches "2" and a List
			// matches its toString form, e.g. "[老同学]".
			device.runUntil(() -> expected.equals(String.valueOf(actual.get())), 5000);
		} catch (AssertionError e) {
			// If runUntil gives up with an AssertionError, the value is read once more and
			// asserted, so the failure shows expected against actual rather than a timeout.
			assertEquals(expected, String.valueOf(actual.get()));
		}
	}

	private void click(ListView l, int row) {
		// performItemClick needs the row's child view, so only rows already laid out can be
		// clicked. The step lets the click's result run.
		l.performItemClick(l.getChildAt(row), row, 0);
		device.step();
	}

	private void type(int id, String text) {
		((EditText) device.dialog().findViewById(id)).setText(text);
	}

	private ContentResolver cr() {
		return device.app.getContentResolver();
	}

	/** The first column of the rows the selection finds. */
	private List<String> query(android.net.Uri uri, String column, String selection) {
		List<String> l = new ArrayList<String>();
		// Rows come back in _id order, i.e. insertion order, and a null selection reads every row.
		// Only the first projected column is collected, as a string.
		Cursor c = cr().query(uri, new String[] { column }, selection, null, "_id");
		while (c.moveToNext()) {
			l.add(c.getString(0));
		}
		c.close();
		return l;
	}

	private List<String> members() {
		// The selection quotes the GroupMembership MIME type and returns the raw contact id of
		// every membership row, in row order.
		return query(Data.CONTENT_URI, Data.RAW_CONTACT_ID, Data.MIMETYPE + "='" + GroupMembership.CONTENT_ITEM_TYPE + "'");
	}

	@Test
	public void groupsAreCreatedRenamedFilledPickedAndDeleted() {
		contact(cr(), "张三", "13811112222");
		contact(cr(), "李四", "13933334444");
		loginToHome();
		openPicker(this);
		device.click(R.id.title_function_button);
		device.click(R.id.add_group);
		// This first sure has no name typed. The provider must end up holding only the named
		// group, so this empty add stores nothing.
		device.click(R.id.add_dialog_sure);
		device.click(R.id.add_group);
		type(R.id.group, "同学");
		device.click(R.id.add_dialog_sure);
		// Row 0 of groupList is not a stored group: after the last delete the list keeps one row
		// while no group remains. The new group is therefore row 1.
		await("2", () -> list(this, R.id.groupList).getChildCount());
		assertEquals("[同学]", query(Groups.CONTENT_URI, Groups.TITLE, null).toString());

		// both contacts join the group
		click(list(this, R.id.groupList), 1);
		device.click(R.id.group_manage);
		device.click(R.id.addMember);
		// Gives the member list time to fill before its rows are clicked.
		device.run(300);
		click(list(this, R.id.groupMemberList), 0);
		click(list(this, R.id.groupMemberList), 1);
		device.click(R.id.sure);
		device.click(R.id.dialog_positive);
		device.runUntil(() -> device.front() instanceof KaguFriendsActivity, 5000);
		// Ids 1 and 2 are the two raw contacts in the order they were created.
		assertEquals("[1, 2]", members().toString());

		click(list(this, R.id.groupList), 1);
		device.click(R.id.group_rename);
		type(R.id.group, "老同学");
		device.click(R.id.rename_dialog_sure);
		await("[老同学]", () -> query(Groups.CONTENT_URI, Groups.TITLE, null));

		// 张三 leaves it
		click(list(this, R.id.groupList), 1);
		device.click(R.id.group_manage);
		device.run(300);
		click(list(this, R.id.groupMemberList), 0);
		device.click(R.id.sure);
		device.click(R.id.dialog_positive);
		device.runUntil(() -> device.front() instanceof KaguFriendsActivity, 5000);
		assertEquals("[2]", members().toString());
		// The row shows the title followed by the member count in brackets, so one remaining
		// member gives "(1)".
		await("老同学(1)", () -> ((TextView) list(this, R.id.groupList).getChildAt(1).findViewById(R.id.grouptext)).getText());

		// the group's members become the recipients
		list(this, R.id.groupList).getChildAt(1).findViewById(R.id.groupCheckBox).performClick();
		// Ticking the group's box and pressing group_sure sends its members to the composer as
		// name<number>, joined by commas.
		device.click(R.id.group_sure);
		assertEquals("李四<13933334444>", ((EditText) device.front(KaguMessageActivity.class)
				.findViewById(R.id.sendPhones)).getText().toString());

		device.click(R.id.searchBtn);
		device.runUntil(() -> list(this, R.id.linkmanList).getChildCount() > 0, 10000);
		device.click(R.id.title_function_button);
		click(list(this, R.id.groupList), 1);
		device.click(R.id.group_delete);
		device.click(R.id.delete_dialog_sure);
		await("1", () -> list(this, R.id.groupList).getCount());
		// Only rows with DELETED=0 are read, so the check holds whether the group's row is removed
		// or only flagged. Its membership rows must be gone as well.
		assertEquals("[]", query(Groups.CONTENT_URI, Groups.TITLE, Groups.DELETED + "=0").toString());
		assertEquals("[]", members().toString());
	}

	@Test
	public void nicknameAndBirthdayGoToTheContact() {
		contact(cr(), "张三", "13811112222");
		loginToHome();
		click(openPicker(this), 0);
		type(R.id.edit_nick_name, "小三");
		// The birthday is typed as text, but the provider is expected to store it as epoch
		// milliseconds.
		type(R.id.edit_birthday, "1990-05-01");
		device.click(R.id.friends_dialog_sure);
		await("[小三]", () -> query(Data.CONTENT_URI, Nickname.NAME, Data.MIMETYPE + "='" + Nickname.CONTENT_ITEM_TYPE + "'"));
		// the task writes the nickname before the birthday
		String birthdays = Data.MIMETYPE + "='" + Event.CONTENT_ITEM_TYPE + "' AND " + Event.TYPE + "=" + Event.TYPE_BIRTHDAY;
		device.runUntil(() -> !query(Data.CONTENT_URI, Event.START_DATE, birthdays).isEmpty(), 10000);
		String birthday = query(Data.CONTENT_URI, Event.START_DATE, birthdays).get(0);
		// START_DATE is parsed as milliseconds and formatted in the default zone, and it must read
		// back as the day that was typed.
		assertEquals("1990-05-01", new java.text.SimpleDateFormat("yyyy-MM-dd").format(Long.parseLong(birthday)));
		ViewGroup row = (ViewGroup) list(this, R.id.linkmanList).getChildAt(0);
		// The row's text4 and text3 are joined with a space. This waits because the list refreshes
		// only after the writes finish.
		await("昵称：小三 生日：1990-05-01", () -> ((TextView) row.findViewById(R.id.text4)).getText() + " "
				+ ((TextView) row.findViewById(R.id.text3)).getText());
	}

	@Test
	public void searchAndSelectAllWithBothNumbersOfOneContact() {
		contact(cr(), "张三", "13811112222");
		contact(cr(), "李四", "13933334444", "135-5556-6666");
		loginToHome();
		ListView friends = openPicker(this);
		((EditText) device.front().findViewById(R.id.edit_search_text)).setText("李");
		// getCount counts the adapter's rows, so one letter of a name must leave exactly one
		// contact.
		assertEquals(1, friends.getCount());
		((EditText) device.front().findViewById(R.id.edit_search_text)).setText("");
		// The search is cleared first so that select all covers both contacts.
		device.click(R.id.selectAll);
		// 李四 has two numbers: the picker asks which; both
		AlertDialog numbers = (AlertDialog) device.dialog();
		// The numbers list is the first child of the AlertDialog's custom view.
		ListView l = (ListView) ((ViewGroup) numbers.findViewById(android.R.id.custom)).getChildAt(0);
		device.run(300);
		click(l, 0);
		click(l, 1);
		numbers.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		device.click(R.id.sure);
		// The second contact's number was stored as "135-5556-6666" and must arrive with its
		// hyphens stripped, after the first number.
		assertEquals("张三<13811112222>,李四<13933334444>,李四<13555566666>", ((EditText) device
				.front(KaguMessageActivity.class).findViewById(R.id.sendPhones)).getText().toString());
	}

	private static long group(ContentResolver cr, String title) {
		ContentValues v = new ContentValues();
		v.put(Groups.TITLE, title);
		// Only the title is set, and the new group's row id comes from the returned URI.
		return ContentUris.parseId(cr.insert(Groups.CONTENT_URI, v));
	}

	private void search(int id, String text) {
		((EditText) device.front().findViewById(id)).setText(text);
		// Gives the filter time to apply before the list is read.
		device.run(300);
	}

	@Test
	public void aGroupSearchActsOnTheGroupsItShows() {
		contact(cr(), "张三", "13811112222");
		group(cr(), "同学");
		group(cr(), "同事");
		loginToHome();
		openPicker(this);
		device.click(R.id.title_function_button);
		// Three rows: row 0 plus the two stored groups.
		await("3", () -> list(this, R.id.groupList).getCount());
		// the one group found is the one renamed
		search(R.id.editSearchText, "事");
		await("2", () -> list(this, R.id.groupList).getCount());
		// With the filter on, row 1 is the one matching group, so the rename must hit it and leave
		// the other title alone, as the provider check confirms.
		click(list(this, R.id.groupList), 1);
		device.click(R.id.group_rename);
		type(R.id.group, "老同事");
		device.click(R.id.rename_dialog_sure);
		await("[同学, 老同事]", () -> query(Groups.CONTENT_URI, Groups.TITLE, null));
		// a cleared search shows every group again
		search(R.id.editSearchText, "");
		await("3", () -> list(this, R.id.groupList).getCount());
		// the one found is the one deleted, and it leaves the list
		search(R.id.editSearchText, "学");
		click(list(this, R.id.groupList), 1);
		device.click(R.id.group_delete);
		device.click(R.id.delete_dialog_sure);
		await("[老同事]", () -> query(Groups.CONTENT_URI, Groups.TITLE, Groups.DELETED + "=0"));
		// The search is still on, and the deleted group must leave the filtered list, which is
		// left with only row 0.
		await("1", () -> list(this, R.id.groupList).getCount());
		// after a cleared search, a new group is listed
		search(R.id.editSearchText, "");
		device.click(R.id.add_group);
		type(R.id.group, "家人");
		device.click(R.id.add_dialog_sure);
		// After clearing the search, the list shows row 0, the remaining group and the new one.
		await("3", () -> list(this, R.id.groupList).getCount());
	}

	@Test
	public void aGroupsMembersAreSearchedAndAddedByWhatTheScreenShows() {
		long zhang = contact(cr(), "张三", "13811112222");
		contact(cr(), "李四", "13933334444");
		contact(cr(), "王五", "13755556666");
		// The new group's row id is written as a membership DATA1, so the first contact starts as
		// the group's only member.
		data(cr(), zhang, GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(group(cr(), "同学")));
		loginToHome();
		openPicker(this);
		device.click(R.id.title_function_button);
		await("2", () -> list(this, R.id.groupList).getCount());
		click(list(this, R.id.groupList), 1);
		device.click(R.id.group_manage);
		device.run(300);
		// 王五 is no member: the members' search finds nobody
		search(R.id.edit_search_text, "王");
		// The members' search looks only among members, so a non-member's name finds nothing.
		assertEquals(0, list(this, R.id.groupMemberList).getCount());
		search(R.id.edit_search_text, "");
		assertEquals(1, list(this, R.id.groupMemberList).getCount());
		// 张三 ticked for removal, then the user adds 李四 instead
		click(list(this, R.id.groupMemberList), 0);
		device.click(R.id.addMember);
		device.run(300);
		click(list(this, R.id.groupMemberList), 0);
		device.click(R.id.sure);
		device.click(R.id.dialog_positive);
		device.runUntil(() -> device.front() instanceof KaguFriendsActivity, 5000);
		// Contact 1 is still a member and contact 2 has joined, so the earlier removal tick did
		// not carry over into the add.
		assertEquals("[1, 2]", members().toString());
	}
}
