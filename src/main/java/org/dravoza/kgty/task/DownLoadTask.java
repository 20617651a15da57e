/*
 * Base for file downloads: doInBackground reads a path and a channel index from params and returns
 * what NetWorkUtils.getFileByte yields, and subclasses handle that string in onPostExecute.
 */
package org.dravoza.kgty.task;

import android.content.Context;
import android.os.AsyncTask;

import org.dravoza.kgty.utils.NetWorkUtils;

public class DownLoadTask extends AsyncTask<String, Integer, String> {
	protected Context context;

	public DownLoadTask(Context c) {
		context = c;
	}

	@Override
	protected String doInBackground(String... params) {
		String path = "";
		int channelIndex = 0;
		String res = "";
		for (int i = 0; i < params.length; i++) {
			switch (i) {
			case 0:
				path = params[0];
				break;
			case 1:
				// Integer.valueOf throws on a non-numeric value; when this parameter is absent,
				// channel 0 is used.
				channelIndex = Integer.valueOf(params[1]);
				break;
			default:
				break;
			}
		}
		// Without a context nothing is downloaded and the result is an empty string.
		if (context != null) {
			res = NetWorkUtils.getFileByte(path, context, channelIndex);
		}
		return res;
	}
}
