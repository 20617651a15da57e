/*
 * Parses festival entries, labels each with the day it falls on, appends them to the shared
 * Constant._festivalUriList and broadcasts.
 */
package org.dravoza.kgty.task;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.utils.JsonUtils;
import org.dravoza.kgty.vo.HistoryJsons;

public class FestivalTask extends HttpTask {

	private Context context;
	private int date_index;

	public FestivalTask(Context context, int date_index) {
		super();
		this.context = context;
		this.date_index = date_index;
	}

	@Override
	protected void onPostExecute(String res) {
		JsonUtils jsonUtils = new JsonUtils();
		List<HistoryJsons> hj = jsonUtils.parseFestivalJson(res);
		if (hj.size() != 0) {
			for (int i = 0; i < hj.size(); i++) {
				// date_index 0, 1 and 2 set titles meaning "today is", "tomorrow is" and "the day
				// after tomorrow is"; any other value leaves the parsed titles unchanged.
				switch (date_index) {
				case 0:
					hj.get(i).setTitle("今天是");
					break;
				case 1:
					hj.get(i).setTitle("明天是");
					break;
				case 2:
					hj.get(i).setTitle("后天是");
					break;

				default:
					break;
				}
			}
			
		}
		Constant._festivalUriList.addAll(hj);
		Intent intent = new Intent("org.dravoza.kgty.action.action_festival_service");
		// The counter is raised before the broadcast, so receivers already see this task counted.
		Constant._festival_count++;
		context.sendBroadcast(intent);
	}
}
