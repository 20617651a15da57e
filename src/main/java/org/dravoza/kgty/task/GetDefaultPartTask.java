/*
 * Stores the parsed tag list as preferences under "part_default_content", one entry per item keyed
 * by its index ("0", "1", ...), then broadcasts an action without extras.
 */
package org.dravoza.kgty.task;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dravoza.kgty.utils.DbUtils;
import org.dravoza.kgty.utils.JsonUtils;

public class GetDefaultPartTask extends HttpTask {
	Context context;

	public GetDefaultPartTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPostExecute(String res) {
		JsonUtils jsonUtils = new JsonUtils();
		List<String> picHotList = jsonUtils.parseHotTagJson(res);

		Map<String, String> values = new HashMap<String, String>();
		for (int i = 0; i < picHotList.size(); i++) {
			values.put(String.valueOf(i), picHotList.get(i));
		}
		DbUtils.insertSharedPreferences("part_default_content", values, context.getApplicationContext());
		Intent intent = new Intent("org.dravoza.kgty.action.action_default_part_service");
		context.sendBroadcast(intent);
	}
}
