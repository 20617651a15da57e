/*
 * Parses the HttpTask reply into a list of picture hot tags and stores them in the pic_hot_tag
 * preferences through the application context.
 */
package org.dravoza.kgty.task;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dravoza.kgty.utils.DbUtils;
import org.dravoza.kgty.utils.JsonUtils;

public class GetPicHotTagTask extends HttpTask {

	Context context;

	public GetPicHotTagTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPostExecute(String res) {

		JsonUtils jsonUtils = new JsonUtils();
		List<String> picHotList = jsonUtils.parseHotTagJson(res);
		Map<String, String> values = new HashMap<String, String>();
		// Keys are the list indexes as strings, so ["a", "b"] is stored as {"0": "a", "1": "b"}.
		for (int i = 0; i < picHotList.size(); i++) {
			values.put(String.valueOf(i), picHotList.get(i));
		}
		DbUtils.insertSharedPreferences("pic_hot_tag", values,
				context.getApplicationContext());
	}

}
