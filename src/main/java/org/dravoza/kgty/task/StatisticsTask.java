/*
 * Marks the statistics as submitted in the system_setup preferences when the HttpTask reply is "0"
 * or "101". Any other reply, including null, leaves whether_statistics unchanged.
 */
package org.dravoza.kgty.task;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.dravoza.kgty.utils.DbUtils;

public class StatisticsTask extends HttpTask {
	private static final String STATISTICS_SUCCESS = "0";
	private static final String STATISTICS_REPEAT = "101";
	Context context;

	public StatisticsTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPostExecute(String res) {
		// both a new and a repeated submission mark the statistics as done
        if(STATISTICS_SUCCESS.equals(res) || STATISTICS_REPEAT.equals(res)) {
        	Map<String, String> valuesParams = new HashMap<String, String>();
			valuesParams.put("whether_statistics", "1");
			// Only whether_statistics is written, as "1".
			DbUtils.insertSharedPreferences("system_setup", valuesParams, context);
        }
	}
}
