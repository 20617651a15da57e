/*
 * Updates one contact's nickname and birthday through the contact accessor on a worker thread. It
 * then counts how many contacts have a birthday and how many have a nickname, and stores both
 * counts against the logged-in user's id in the user center database. Constant._userInfo must be
 * set before the task runs. The returned string is always empty, and no onPostExecute is
 * overridden.
 */
package org.dravoza.kgty.task;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.contact.AbstractContactAccessor;
import org.dravoza.kgty.utils.StringUtils;
import org.dravoza.kgty.utils.UserCenterDBUtils;

public class ModfiyContactInfoTask extends AsyncTask<String, Integer, String> {

	private String nickName;
	private String brithday;
	private long id;
	private ContentResolver cr;
	private Context context;

	public ModfiyContactInfoTask(ContentResolver cr, String userName,
			String brithday, long id, Context context) {

		this.cr = cr;
		this.nickName = userName;
		this.brithday = brithday;
		this.id = id;
		this.context = context;

	};

	@Override
	protected String doInBackground(String... params) {

		// Both updates address the contact by id passed as a string.
		AbstractContactAccessor contactAccessor = AbstractContactAccessor
				.getInstance();

		// update nickname
		contactAccessor.updateNickName(nickName, String.valueOf(id), cr);
		// update birthday
		contactAccessor.updateBrithday(
				StringUtils.formatDate(brithday), String.valueOf(id), cr);
		
		UserCenterDBUtils userCenterDBUtils = new UserCenterDBUtils(context);
		// The counts are taken after both updates, so they already include this contact's new
		// values.
		int set_birth_count = contactAccessor.getHasBrithdayContactCount(cr);
		userCenterDBUtils.updatesetbirthday(Constant._userInfo.getId(),
				set_birth_count);
		userCenterDBUtils.openDataBase();
		
		int setNickname = contactAccessor.getHasNicknameContactCount(cr);
		userCenterDBUtils.updatesetautograph(Constant._userInfo.getId(), setNickname);
		return "";
	}

}
