/*
 * Flattens the parsed audio hot-tag map into numbered preference entries stored under
 * "audio_hot_tag".
 */
package org.dravoza.kgty.task;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dravoza.kgty.utils.DbUtils;
import org.dravoza.kgty.utils.JsonUtils;

public class GetAudioHotTagTask extends HttpTask{
	
	Context context;
	
	public GetAudioHotTagTask(Context context){
		this.context = context;
	}

	@Override
	protected void onPostExecute(String res) {
		JsonUtils jsonUtils = new JsonUtils();	
		Map<String, List<String>> AudioHotList = jsonUtils.parseRingInfo(res);
		Map<String, String> values = new HashMap<String, String>();

		Iterator<Map.Entry<String, List<String>>> it = AudioHotList.entrySet()
				.iterator();
		int j = 0;
		int count = 0;
		// count runs across all tags: key n holds the tag and key "n|" its item, so {A:[x,y],
		// B:[z]} yields 0→A, 0|→x, 1→A, 1|→y, 2→B, 2|→z, in the map's iteration order.
		while (it.hasNext()) {
			Map.Entry<String, List<String>> entry = it.next();
			Object key = entry.getKey();
			List<String> content = AudioHotList.get(key);
			for (int i = 0; i < content.size(); i++) {
				values.put(String.valueOf(count), (String) key);
				values.put(String.valueOf(count) + "|",
						content.get(i));
				count++;
			}

			j++;
		}
		
		DbUtils.insertSharedPreferences("audio_hot_tag",
				values, context.getApplicationContext());
	}
}
