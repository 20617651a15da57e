/*
 * Service that checks for a client update. onStart sends the installed versionName to
 * NetWorkUtils.updateServer on a new thread and broadcasts the reply under the result extra.
 */
package org.dravoza.kgty.task;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.dravoza.kgty.utils.NetWorkUtils;

/**
 * 检查客户端升级
 */
public class UpdateGrade extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service cannot be bound and is only started.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		new Thread() {
			@Override
			public void run() {
				String res = checkUpdate();
				Intent it = new Intent();
				it.setAction("org.dravoza.kgty.action.action_update_service");
				it.putExtra("result", res);
				sendBroadcast(it);
			}
		}.start();
		// stopSelf runs right after the thread starts and does not wait for the check to finish.
		stopSelf();
	}

	private String checkUpdate() {
		// Stays null if reading the package info or the request throws, so the broadcast result
		// can be null.
		String res = null;
		try {
			String version = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
			res = NetWorkUtils.updateServer(version);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
}
