/*
 * Broadcasts the HttpTask reply to a share request, together with the share type given to the
 * constructor.
 */
package org.dravoza.kgty.task;

import android.content.Context;
import android.content.Intent;

public class ShareTask extends HttpTask {
	private Context context;
	private String type;
	private String res = "error";

	public ShareTask(Context context, String type) {
		this.context = context;
		this.type = type;
	}

	@Override
	protected void onPostExecute(String result) {
		// The "error" default is always replaced here before the broadcast, even when result is
		// null.
		res = result;
		Intent i = new Intent("org.dravoza.kgty.action.action_share_service");
		i.putExtra("type", type);
		i.putExtra("res", res);
		context.sendBroadcast(i);
	}
}
