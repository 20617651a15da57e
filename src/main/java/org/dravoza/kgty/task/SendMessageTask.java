/*
 * Logs the HttpTask reply and broadcasts it unchanged under the mms data action.
 */
package org.dravoza.kgty.task;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SendMessageTask extends HttpTask {
	Context context;

	public SendMessageTask(Context c) {
		this.context = c;
	}

	@Override
	protected void onPostExecute(String result) {

		// result is used as the log message, so this call expects a non-null reply.
		Log.i("SendMessageTask", result);
		Intent it = new Intent();
		it.putExtra("result", result);
		it.setAction("org.dravoza.kgty.action.action_mms_recvicer_data");
		context.sendBroadcast(it);

	}
}
