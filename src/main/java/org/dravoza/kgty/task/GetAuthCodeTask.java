/*
 * Handles the result of a verification-code request. Type "1" and type "3" each broadcast their
 * own success action, a result of "0" or an empty result shows a failure toast, and any other type
 * does nothing.
 */
package org.dravoza.kgty.task;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import org.dravoza.kgty.utils.StringUtils;

public class GetAuthCodeTask extends HttpTask {

	private String type;
	private Context context;

	/**
	 * phonenum is accepted but not stored.
	 */
	public GetAuthCodeTask(String phonenum,String type,Context context) {
		super();
		this.type = type;
		this.context = context;
	}
	
	@Override
	protected void onPostExecute(String result) {
		Intent i = new Intent();
		if(type.equals("1")){
			if ("0".equals(result) || StringUtils.isEmpty(result)) {
				Toast.makeText(context, "对不起，获取验证码失败！", Toast.LENGTH_LONG).show();
			} else {
				i.setAction("org.dravoza.kgty.action.action_registerphoneauthcodesucess");
				//发广播
				context.sendBroadcast(i);
			}
		}else if(type.equals("3")){
			if ("0".equals(result) || StringUtils.isEmpty(result)) {
				Toast.makeText(context, "对不起，获取验证码失败！", Toast.LENGTH_LONG).show();
			} else {
				i.setAction("org.dravoza.kgty.action.action_updatephoneauthcodesucess");
				//发送广播
				context.sendBroadcast(i);
			}
		}
	}
}
