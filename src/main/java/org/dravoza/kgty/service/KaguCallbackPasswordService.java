/*
 * Requests a password-recovery PIN for the number in the sendnumber extra on a worker thread, then
 * broadcasts the reply as the result extra of action_find_password.
 */
package org.dravoza.kgty.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.dravoza.kgty.utils.NetWorkUtils;

/**
 * 找回密碼.
 */
public class KaguCallbackPasswordService extends Service{

	private String usernametext;
	private String res;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		usernametext = intent.getStringExtra("sendnumber");

		final Thread t = new Thread() {
			public void run() {
				KaguCallbackPasswordService.this.res = SendPin(usernametext);
				Intent i = new Intent(
						"org.dravoza.kgty.action.action_find_password");
				i.putExtra("result", KaguCallbackPasswordService.this.res);
				sendBroadcast(i);
			}
		};
		t.start();
		this.stopSelf();

	}

	private String SendPin(String usernametext) {
		// Stays "error" when the request returns null or throws, so receivers always get a
		// non-null result.
		String res = "error";
		String url = "http://user.service.example/MobileUserServlet?opType=3&phoneNum="
				+ usernametext;
		byte bb[];
		try {
			bb = NetWorkUtils.postReq(url);
			if (bb != null) {
				res = new String(bb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

}
