/*
 * Saves the parsed expression hot tags as preferences under "expression_hot_tag", keyed by list
 * index as strings so the first tag is stored under "0"; unlike GetDefaultPartTask, it sends no
 * broadcast.
 */
package org.dravoza.kgty.task;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dravoza.kgty.utils.DbUtils;
import org.dravoza.kgty.utils.JsonUtils;

public class GetExpHotTagTask extends HttpTask {
	
	Context context;

	public GetExpHotTagTask(Context context){
		this.context = context;
	}
	
	@Override
	protected void onPostExecute(String res) {
		// 解析并保存表情热门标签
		JsonUtils jsonUtils = new JsonUtils();	
		List<String> expHotList = jsonUtils.parseHotTagJson(res);
		Map<String, String> values = new HashMap<String, String>();
		for (int i = 0; i < expHotList.size(); i++) {
			values.put(String.valueOf(i), expHotList.get(i));
		}
		DbUtils.insertSharedPreferences("expression_hot_tag", values, context.getApplicationContext());
	}
}
