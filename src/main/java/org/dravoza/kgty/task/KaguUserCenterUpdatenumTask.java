/*
 * Maps the phone number change result code in the HttpTask reply to a broadcast action, with one
 * action for each code from "0" to "8" and a fallback failure action. The constructor keeps only
 * the context.
 */
package org.dravoza.kgty.task;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class KaguUserCenterUpdatenumTask extends HttpTask {
	private Context context;

	public KaguUserCenterUpdatenumTask(Context context, String oldphonenumber,
			String newphonenumber, String password, String authcode) {
		this.context = context;
	}

	@Override
	protected void onPostExecute(String result) {

		// result is dereferenced directly, so this callback expects a non-null reply.
		if (result.equals("8")) {// 更新成功
			// The message text is passed as the log tag and the code as the message.
			Log.i("updatenumber is sucess!", result);
			Intent i = new Intent();
			i.setAction("org.dravoza.kgty.action.action_updatenumbersucess");
			context.sendBroadcast(i);

		} else if (result.equals("0")) {
			Intent i = new Intent();
			i.setAction("org.dravoza.kgty.action.action_inputinfoisnull");
			context.sendBroadcast(i);

		} else if (result.equals("2")) {
			Intent i = new Intent();
			i.setAction("org.dravoza.kgty.action.action_inputauthcodeerror");
			context.sendBroadcast(i);
		} else if (result.equals("3")) {
			Intent i = new Intent();
			i.setAction("org.dravoza.kgty.action.action_inputauthcodetimeout");
			context.sendBroadcast(i);
		} else if (result.equals("4")) {
			Intent i = new Intent();
			i.setAction("org.dravoza.kgty.action.action_phonenumberexist");
			context.sendBroadcast(i);
		} else if (result.equals("5")) {
			Intent i = new Intent();
			i.setAction("org.dravoza.kgty.action.action_oldaccountnone");
			context.sendBroadcast(i);
		} else if (result.equals("6")) {
			Intent i = new Intent();
			i.setAction("org.dravoza.kgty.action.action_inputpasserror");
			context.sendBroadcast(i);
		} else if (result.equals("7")) {
			Intent i = new Intent();
			i.setAction("org.dravoza.kgty.action.action_phonenumberformaterror");
			context.sendBroadcast(i);
		} else {// 更新失败
			Intent i = new Intent();
			i.setAction("org.dravoza.kgty.action.action_updatephonenumberfail");
			context.sendBroadcast(i);

		}
	}
}
