/*
 * Downloads a file through DownLoadTask, then broadcasts under the caller's action both the source
 * URL and the saved path, so a receiver can tell which request finished.
 */
package org.dravoza.kgty.task;

import android.content.Context;
import android.content.Intent;

public class AudioDownloadTask extends DownLoadTask{
	private String action;
	private String audioHttpUrl;
	public AudioDownloadTask(Context c,String audioHttpUrl,String action) {
		super(c);
		this.action = action;
		this.audioHttpUrl = audioHttpUrl;
	}

	@Override
	protected void onPostExecute(String res) {
		Intent intent = new Intent(action);
		intent.putExtra("audioHttpUrl", audioHttpUrl);
		intent.putExtra("download_filepath", res);
		context.sendBroadcast(intent);
	}
	
}
