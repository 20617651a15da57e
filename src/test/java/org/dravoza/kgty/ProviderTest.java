/*
 * Runs against the application's content resolver on the phone-book and group tables, once through
 * the calls of DB and once through row URIs of the group table, checking the values and counts
 * read back.
 */
package org.dravoza.kgty;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;

import org.dravoza.kgty.utils.DB;
import org.dravoza.kgty.utils.ProviderMetaData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The declared phone-book provider answers DB's calls on both its tables. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

	@Test
	public void phoneBookAndGroups() {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		DB db = new DB();
		db.insertInfo(cr, "张三", "13800138000", "小张", "");
		db.insertInfo(cr, "李四", "13900139000", "小李", "1990-01-02");
		db.updateUser(cr, "张三", "13700137000", "阿三", "1988-08-08");
		db.deleteInfo(cr, "李四");
		// The first row is expected to carry the values of the update, and only one row is
		// expected for 张三.
		HashMap<String, String> row = db.queryUser(cr, null, null, null).get(0);
		assertEquals("张三 13700137000 阿三 1988-08-08", row.get("userName") + " " + row.get("userNumber") + " "
				+ row.get("userNickname") + " " + row.get("userBirthday"));
		assertEquals(1, db.queryUserAllInfo(cr, "张三").size());

		db.insertGroup(cr, "13700137000", "家人");
		db.insertGroup(cr, "13600136000", "同事");
		db.updateGroupByNumber(cr, "13600136000", "朋友");
		db.deleteGroup(cr, "家人");
		// 13600136000 is expected under its new group 朋友, and one group row is expected to remain
		// once 家人 is gone.
		assertEquals("13600136000", db.queryLinkmanByGroup(cr, "朋友"));
		assertEquals(1, db.queryGroup(cr).size());
	}

	@Test
	public void aGroupRowByItsUri() {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues v = new ContentValues();
		v.put("userNumber", "13700137000");
		v.put("userGroup", "家人");
		Uri family = cr.insert(ProviderMetaData.CONTENT_URI2, v);
		// v still holds userGroup 家人, so the second insert also lands in 家人 until the update below
		// moves it to 同事.
		v.put("userNumber", "13600136000");
		Uri colleague = cr.insert(ProviderMetaData.CONTENT_URI2, v);
		v.put("userGroup", "同事");
		// Update, query and delete through a row URI each touch exactly that one row, as the
		// counts of 1 show.
		assertEquals(1, cr.update(colleague, v, null, null));
		Cursor c = cr.query(colleague, new String[] { "userGroup" }, null, null, null);
		c.moveToFirst();
		assertEquals("1 同事", c.getCount() + " " + c.getString(0));
		c.close();
		assertEquals(1, cr.delete(family, null, null));
		// With the family row deleted, only the colleague row is expected, holding its updated
		// group.
		HashMap<String, String> left = new DB().queryGroup(cr).get(0);
		assertEquals("1 13600136000 同事", new DB().queryGroup(cr).size() + " " + left.get("userNumber") + " "
				+ left.get("userGroup"));
	}
}
