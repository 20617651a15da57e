/*
 * Turns the HttpTask reply to a password or nickname change into a broadcast that stays inside
 * this app's package. The first constructor serves opType "0" and the second serves opType "1".
 * Each branch reads only the fields that its own constructor sets.
 */
package org.dravoza.kgty.task;

import android.content.Context;
import android.content.Intent;

public class KaguModifyUserInfoTask extends HttpTask {
	private Context context;
	private String opType;
	private String oldpass, newpass, phonenumber;
	private String newautograph;
	private String usrId;

	public KaguModifyUserInfoTask(Context context, String optype,
			String oldpass, String newpass, String phonenumber) {
		this.context = context;
		this.opType = optype;
		this.oldpass = oldpass;
		this.newpass = newpass;
		this.phonenumber = phonenumber;
	}


	public KaguModifyUserInfoTask(Context context, String optype, String newautograph,
			String usrId) {
		this.context = context;
		this.opType = optype;
		this.newautograph = newautograph;
		this.usrId = usrId;
	}
	@Override
	protected void onPostExecute(String result) {
		Intent i = new Intent();
		// opType 0: password change, 1: nickname change
		if (opType.equals("0")) {
			i.setAction("org.dravoza.kgty.action.action_update_password");
			i.putExtra("result", result);
			i.putExtra("newPass", newpass);
		}else if(opType.equals("1")){
			i.putExtra("usrId", usrId);
			i.putExtra("usrName", newautograph);
			i.setAction("org.dravoza.kgty.action.action_update_nickname");
			i.putExtra("result", result);
		}
		// setPackage limits delivery to this app's receivers; with an opType other than "0" or "1"
		// the Intent carries no action and no extras.
		i.setPackage(context.getPackageName());
		context.sendBroadcast(i);
		super.onPostExecute(result);
	}

}
