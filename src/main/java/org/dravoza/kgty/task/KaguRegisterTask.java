/*
 * Maps the registration result code in the HttpTask reply to one of six broadcast actions, each
 * sent with no extras. The constructor keeps only the context and drops the other arguments.
 */
package org.dravoza.kgty.task;

import android.content.Context;
import android.content.Intent;

public class KaguRegisterTask extends HttpTask {

	private Context context;
	private String actionsucess = "org.dravoza.kgty.action.action_register_sucess";
	private String actionfail2 = "org.dravoza.kgty.action.action_register_fail_authcodeerror";
	private String actionfail3 = "org.dravoza.kgty.action.action_register_fail_authcode"
			+ " failure";
	private String actionfail4 = "org.dravoza.kgty.action.action_register_fail";
	private String actionfail6 = "org.dravoza.kgty.action.action_register_fail_phonenumberexist";
	private String actionfail7 = "org.dravoza.kgty.action.action_register_fail_Invitecodenotexist";

	public KaguRegisterTask(Context context, String phonenum, String password,
			String validate, String sharenum) {
		this.context = context;

	}

	@Override
	protected void onPostExecute(String result) {
		// Codes: "5" success, "2" auth code error, "3" auth code failure, "6" phone number exists
		// and "7" invite code not found. Anything else, including null, falls through to the
		// generic failure, because the constant is always on the left of equals.
		if ("5".equals(result)) {// 注册成功
			Intent i = new Intent();
			i.setAction(actionsucess);
			context.sendBroadcast(i);
		} else if ("2".equals(result)) {
			Intent i = new Intent();
			i.setAction(actionfail2);
			context.sendBroadcast(i);
		} else if ("3".equals(result)) {
			Intent i = new Intent();
			i.setAction(actionfail3);
			context.sendBroadcast(i);

		}
		else if("6".equals(result)){
			Intent i = new Intent();
			i.setAction(actionfail6);
			context.sendBroadcast(i);
		}
		else if("7".equals(result)){
			Intent i = new Intent();
			i.setAction(actionfail7);
			context.sendBroadcast(i);
		}
		
		else {// 注册失败
			Intent i = new Intent();
			i.setAction(actionfail4);
			context.sendBroadcast(i);
		}

	}
}
