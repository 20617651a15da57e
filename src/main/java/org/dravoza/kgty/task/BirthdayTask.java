/*
 * Parses the server reply twice, appending birthday entries and their intro texts to two shared
 * lists in Constant, then broadcasts an action with no extras. Nothing here clears those lists, so
 * repeated runs accumulate.
 */
package org.dravoza.kgty.task;

import android.content.Context;
import android.content.Intent;

import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.utils.JsonUtils;

public class BirthdayTask extends HttpTask {
	Context context;

	public BirthdayTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPostExecute(String res) {
		JsonUtils jsonUtils = new JsonUtils();
		Constant._birthdayUriList.addAll(jsonUtils
				.parseBirthdayJson(res));
		Constant._birthdayIntroList.addAll(jsonUtils
				.parseBirthdayIntroJson(res));
		Intent intent = new Intent("org.dravoza.kgty.action.action_birthday_service");
		context.sendBroadcast(intent);
	}
}
