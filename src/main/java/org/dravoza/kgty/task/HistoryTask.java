/*
 * Appends the history entries parsed from the HttpTask reply to the shared
 * Constant._historyUriList, then broadcasts a history action with no extras.
 */
package org.dravoza.kgty.task;

import android.content.Context;
import android.content.Intent;

import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.utils.JsonUtils;

public class HistoryTask extends HttpTask {
	Context context;

	public HistoryTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPostExecute(String res) {
		JsonUtils jsonUtils = new JsonUtils();
		// Entries are only added here and never cleared, so each run adds to what earlier runs
		// left.
		Constant._historyUriList.addAll(jsonUtils.parseHistoryJson(res));
		
		Intent intent = new Intent("org.dravoza.kgty.action.action_history_service");
		context.sendBroadcast(intent);
	}
}
