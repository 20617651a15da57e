/*
 * Compares the music recommendation version in the HttpTask reply with the one stored in
 * system_setup. When they differ, it starts GetAudioHotTagTask to reload the recommendation config
 * and stores the new version, so the reload runs once per change.
 */
package org.dravoza.kgty.task;

import android.content.Context;

import java.util.Map;

import org.dravoza.kgty.utils.DbUtils;

public class GetMusicVersionTask extends HttpTask {
	
	Context context;

	public GetMusicVersionTask(Context context){
		this.context = context;
	}

	@Override
	protected void onPostExecute(String res) {

		Map<String, String> musicValues;
		String[] elements = { "music_recommend_version" };
		musicValues = DbUtils.querySharedPreferences("system_setup",
				context, elements);
		String version = musicValues.get("music_recommend_version");
		// reload the music recommendations when the server version changed
		if (!version.equals(res)) {
			GetAudioHotTagTask myTask = new GetAudioHotTagTask(context);
			myTask.execute(new String[] { "http://203.0.113.10/storage2/Tmp/example/config/music.json" });
			// The queried map is reused for the write, so it is cleared first and then holds only
			// the new version.
			musicValues.clear();
			musicValues.put("music_recommend_version", res);
			DbUtils.insertSharedPreferences("system_setup", musicValues,
					context);

		}
	}

}
